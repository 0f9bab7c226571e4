/*
 * Adapts a list to RecyclerView rows that are all inflated from one layout id, while subclasses
 * build the holders and fill them. onCreateViewHolder inflates the layout and passes the view to
 * buildViewHolder. onBindViewHolder attaches a click handler that reports the row position to an
 * optional listener, then calls the three-argument bindView, which by default forwards to the
 * two-argument one.
 */
package com.dorvania.yicamera.soundfile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder,T> extends RecyclerView.Adapter<VH> {

    /**
     * Held by reference, not copied, so removeData and setData change the caller's list object.
     */
    private List<T> items;
    private int layoutId;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener = null;
    protected BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract VH buildViewHolder(View itemView);

    public abstract void bindView(VH holder, T item);

    /**
     * Subclasses override this form when they need the position; by default it drops the position
     * and calls the abstract two-argument form.
     */
    public void bindView(VH holder, T item, int position) {
        bindView(holder, item);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and items.get is never reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Each bind replaces the row's click handler, and the reported index is the position at
        // bind time.
        final int index = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("SimpleRecyclerAdapter", "item is onClick: " + index);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(index);
                }
            }
        });
        bindView(holder, items.get(position), position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve against it.
        return buildViewHolder(inflater.inflate(layoutId, parent, false));
    }

    public void removeData(T item) {
        // List.remove(Object) drops only the first equal element; with no match the list is
        // unchanged, yet every row is still redrawn.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void setData(List<T> items) {
        // The held list is cleared before it is replaced. It is the caller's own list object, so
        // passing the list already held keeps it as it is.
        if (this.items != null && this.items != items) {
            this.items.clear();
            this.items = null;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void onItemClick(int index);
    }
}
