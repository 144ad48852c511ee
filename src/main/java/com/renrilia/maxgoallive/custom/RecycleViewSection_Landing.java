/*
 * A section for the sectioned-RecyclerView library's adapter. The library asks
 * getContentItemsTotal for the row count and builds holders from the header and item layouts given
 * to the constructor. It then calls the bind methods with positions counted from the start of this
 * section. Taps on a row or on its bookmark button go to the listener as the pair (section,
 * position), and the screen decides what follows. The public fields are set from outside after
 * construction and read only at bind or click time, so a change to them shows once the adapter
 * rebinds.
 */
package com.renrilia.maxgoallive.custom;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.model.ModelAd;
import com.renrilia.maxgoallive.model.ModelMatchSummary;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * One titled group of matches on Activity_Landing. The header shows the title, and the middle ad
 * when adsObj is set; each row shows a match and its bookmark, or a spinner while its bookmark
 * call runs.
 */
public class RecycleViewSection_Landing extends StatelessSection {

    /** The index of this section's matches in Activity_Landing's list. */
    public int section;
    /**
     * The ad in this section's header; when it is null, the ad view is hidden.
     */
    public ModelAd adsObj;
    /** The number of rows in the sections above this one. */
    public int accumulatedItem;
    /** True at a row whose bookmark call runs; null until the first bookmark call. */
    public List<Boolean> bookmarkLoadingList;

    private final String title;
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it change the row
     * count and contents on the next bind.
     */
    private final List<ModelMatchSummary> matchList;
    private final onRecycleViewItemActionListener listener;

    public interface onRecycleViewItemActionListener {
        /**
         * The position is the row's index within this section, not its position in the whole
         * adapter.
         */
        void onRecycleViewBtnBookmarkClicked(int section, int position);

        void onRecycleViewClicked(int section, int position);

        void onRecycleViewRefresh(ModelMatchSummary modelMatchSummary);
    }

    public RecycleViewSection_Landing(Context context, String title, List<ModelMatchSummary> matchList,
                                      onRecycleViewItemActionListener listener) {
        // The first layout is inflated for the header and the second for each row.
        super(R.layout.layout_section_landing_header, R.layout.layout_section_landing_item);
        this.title = title;
        this.matchList = matchList;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return matchList.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.txtViewSectionTitle.setText(title);
        // Both branches set the visibility because RecyclerView reuses holders. Without the GONE
        // branch, a header could keep an ad from an earlier bind.
        if (adsObj != null) {
            headerViewHolder.imgViewMiddleAds.setVisibility(View.VISIBLE);
            headerViewHolder.imgViewMiddleAds.setAdsDetails(adsObj);
        } else {
            headerViewHolder.imgViewMiddleAds.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        ModelMatchSummary match = matchList.get(position);

        itemViewHolder.txtViewTeams.setText(match.getHome() + " vs " + match.getAway());
        itemViewHolder.txtViewLeague.setText(match.getLeagueName());
        itemViewHolder.txtViewTime.setText(match.getDateOfMatch() + " " + match.getMatchStartTimeStr());

        // When bookmarkLoadingList is null, no row is loading. Otherwise it needs an entry for
        // each row, or get(position) throws. A null entry throws when it is unboxed.
        boolean isBookmarkLoading = bookmarkLoadingList != null && bookmarkLoadingList.get(position);
        itemViewHolder.pgBookmark.setVisibility(isBookmarkLoading ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the button's space in the layout, which GONE would remove, so the
        // spinner shows without the row's layout changing.
        itemViewHolder.imgBtnBookmark.setVisibility(isBookmarkLoading ? View.INVISIBLE : View.VISIBLE);
        itemViewHolder.imgBtnBookmark.setImageResource(match.isBookmark() ? R.drawable.bookmark_on : R.drawable.bookmark_off);

        // Listeners are set again on each bind. The position is captured from this bind, while
        // section is a field and is read only when the button is clicked.
        itemViewHolder.imgBtnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecycleViewBtnBookmarkClicked(section, position);
            }
        });
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecycleViewClicked(section, position);
            }
        });
    }

    /**
     * Holders look up their views once per inflated layout, so binds only set values.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtViewSectionTitle;
        private final AdsImageView imgViewMiddleAds;

        HeaderViewHolder(View view) {
            super(view);
            txtViewSectionTitle = view.findViewById(R.id.txtViewSectionTitle);
            imgViewMiddleAds = view.findViewById(R.id.imgViewMiddleAds);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtViewTeams, txtViewLeague, txtViewTime;
        private final ImageButton imgBtnBookmark;
        private final ProgressBar pgBookmark;

        ItemViewHolder(View view) {
            super(view);
            txtViewTeams = view.findViewById(R.id.txtViewTeams);
            txtViewLeague = view.findViewById(R.id.txtViewLeague);
            txtViewTime = view.findViewById(R.id.txtViewTime);
            imgBtnBookmark = view.findViewById(R.id.imgBtnBookmark);
            pgBookmark = view.findViewById(R.id.pgBookmark);
        }
    }
}
