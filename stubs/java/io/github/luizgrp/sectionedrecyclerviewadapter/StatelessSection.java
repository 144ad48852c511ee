/*
 * STAND-IN, not the library: luizgrp's sectionedrecyclerviewadapter is served by no registry this
 * project can reach, so this small replacement (written from this app's calls, see README) does the
 * work. A section is a header row followed by its item rows.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {

    private final int headerResourceId;
    private final int itemResourceId;

    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public final int getHeaderResourceId() {
        return headerResourceId;
    }

    public final int getItemResourceId() {
        return itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
