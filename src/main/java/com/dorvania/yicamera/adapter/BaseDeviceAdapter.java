package com.dorvania.yicamera.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter whose rows inflate the one layout given to the constructor. Subclasses give the count
 * and bind each row in onBindItem (or override onBindViewHolder); a tap on a row goes to the
 * OnItemClickListener with the row's position at tap time. The tap is wired at every bind, so a
 * subclass that builds its own holders in onCreateViewHolder keeps it. Its holders are
 * ItemViewHolders, also where a subclass's onCreateViewHolder declares RecyclerView.ViewHolder.
 */
public abstract class BaseDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int layoutId;
    private OnItemClickListener onItemClickListener;
    private OnItemPressListener onItemPressListener;

    public BaseDeviceAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemPressListener(OnItemPressListener listener) {
        this.onItemPressListener = listener;
    }

    /**
     * Binds the row at position; does nothing unless overridden.
     */
    public void onBindItem(ItemViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, adapterPosition);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (onItemPressListener == null || adapterPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            onItemPressListener.onItemPress(v, adapterPosition);
            return true;
        });
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ItemViewHolder) holder, position);
    }

    public void onBindViewHolder(@Nullable ItemViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemPressListener {
        void onItemPress(View view, int position);
    }

    /**
     * Finds the row's child views by id, once each.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Null when the row has no view with that id; the cast is unchecked.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        public TextView getTextView(int id) {
            return getView(id);
        }

        public ImageView getImageView(int id) {
            return getView(id);
        }
    }
}
