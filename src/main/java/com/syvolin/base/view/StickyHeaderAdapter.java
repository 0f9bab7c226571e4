package com.syvolin.base.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The adapter of a StickyGridHeadersGridView: its items, and for each item the id of the group it
 * falls in and the header view of that group. Items of one group must be next to each other.
 */
public interface StickyHeaderAdapter extends ListAdapter {
    long getHeaderId(int position);

    /**
     * The header of the group of the item at position; convertView is an earlier header to reuse.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
