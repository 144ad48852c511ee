/*
 * STAND-IN, not the library: luizgrp's sectionedrecyclerviewadapter is served by no registry this
 * project can reach, so this small replacement (written from this app's calls, see README) does the
 * work: a RecyclerView adapter that lays its sections out one after another, in the order added.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LinkedHashMap<String, StatelessSection> sections = new LinkedHashMap<>();

    /** A section added under a tag already used replaces that section. */
    public void addSection(String tag, StatelessSection section) {
        sections.put(tag, section);
    }

    public StatelessSection getSection(String tag) {
        return sections.get(tag);
    }

    public void removeAllSections() {
        sections.clear();
    }

    public void notifyHeaderChangedInSection(StatelessSection section) {
        notifyItemChanged(firstRowOf(section));
    }

    public void notifyItemChangedInSection(StatelessSection section, int position) {
        notifyItemChanged(firstRowOf(section) + 1 + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections.values()) {
            count += 1 + section.getContentItemsTotal();
        }
        return count;
    }

    /** Even types are headers and odd ones items: the section's index times two, plus one for items. */
    @Override
    public int getItemViewType(int position) {
        int index = 0;
        for (StatelessSection section : sections.values()) {
            int rows = 1 + section.getContentItemsTotal();
            if (position < rows) {
                return index * 2 + (position == 0 ? 0 : 1);
            }
            position -= rows;
            index++;
        }
        throw new IndexOutOfBoundsException("no row " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = new ArrayList<>(sections.values()).get(viewType / 2);
        boolean isHeader = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                isHeader ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return isHeader ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections.values()) {
            int rows = 1 + section.getContentItemsTotal();
            if (position < rows) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - 1);
                }
                return;
            }
            position -= rows;
        }
    }

    private int firstRowOf(StatelessSection section) {
        int row = 0;
        for (StatelessSection each : sections.values()) {
            if (each == section) {
                return row;
            }
            row += 1 + each.getContentItemsTotal();
        }
        throw new IllegalArgumentException("section not in this adapter");
    }
}
