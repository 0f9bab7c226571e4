package com.dorvania.yicamera.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A message-list adapter whose position 0 is a header view given whole (setHeaderView); rows
 * from position 1 inflate the layout given to the constructor and are bound in bindViewHolder.
 * The subclass counts the header in getItemCount.
 */
public abstract class HeaderRecyclerAdapter extends MessageAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private View headerView;

    public HeaderRecyclerAdapter(int layoutId) {
        super(layoutId);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /** A long press on a row goes to listener, as BaseDeviceAdapter's item press does. */
    public void setOnItemLongClickListener(OnItemPressListener listener) {
        setOnItemPressListener(listener);
    }

    public abstract void bindViewHolder(ItemViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header may have been shown by an earlier RecyclerView: it is detached first.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new ItemViewHolder(headerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindItem(ItemViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bindViewHolder(holder, position);
        }
    }
}
