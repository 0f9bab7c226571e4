/*
 * Adds an optional single header view in front of the rows of BaseRecyclerAdapter. Once
 * setHeaderView stores a view, position 0 reports view type 0, onCreateViewHolder wraps the stored
 * view for that type, and binding skips position 0. Every other position goes to the base class.
 */
package com.syvolin.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HeaderAdapter extends BaseRecyclerAdapter {
    private View headerView;

    public HeaderAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * Signals an insertion at index 0 so the list shows the new view at the top.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        notifyItemInserted(0);
    }

    @Override // com.syvolin.base.adapter.BaseRecyclerAdapter, androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        if (this.headerView == null) {
            return 1;
        }
        return position == 0 ? 0 : 1;
    }

    @Override // com.syvolin.base.adapter.BaseRecyclerAdapter, androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    @Override // com.syvolin.base.adapter.BaseRecyclerAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return (this.headerView == null || viewType != 0) ? super.onCreateViewHolder(viewGroup, viewType) : new BaseRecyclerAdapter.ViewHolder(this.headerView);
    }
}
