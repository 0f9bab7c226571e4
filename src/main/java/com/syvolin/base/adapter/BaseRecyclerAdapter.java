package com.syvolin.base.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows all inflate one layout, given to the constructor. Subclasses supply the
 * count and bind each row in onBindViewData; a tap on a row is reported to the ConnectionListener
 * with the row's adapter position.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int layoutId;
    private ConnectionListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setItemClickListener(ConnectionListener listener) {
        this.itemClickListener = listener;
    }

    public ConnectionListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    /**
     * Binds the row at position. The holder is the one built by onCreateViewHolder.
     */
    public abstract void onBindViewData(ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so rows moved since binding report where they
                // are now. A row that is being removed has no position and reports nothing.
                int adapterPosition = holder.getAdapterPosition();
                if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Like a tap: the row's position at long-press time, nothing while it is removed.
                int adapterPosition = holder.getAdapterPosition();
                if (itemLongClickListener == null || adapterPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(v, adapterPosition);
                return true;
            }
        });
        onBindViewData((ViewHolder) holder, position);
    }

    public interface ConnectionListener {
        void onItemClick(View view, int position);
    }

    /**
     * A long press on a row, with the row's adapter position.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * ConnectionListener under the name some adapters give it.
     */
    public interface ItemClickListener extends ConnectionListener {
    }

    /**
     * OnItemLongClickListener under the names some adapters give it.
     */
    public interface ItemLongClickListener extends OnItemLongClickListener {
    }

    /**
     * OnItemLongClickListener under the name some adapters give it.
     */
    public interface LongClickListener extends OnItemLongClickListener {
    }

    /**
     * Finds child views by id and keeps them, so each id is looked up once per row view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Returns null when the row has no view with that id. The cast to V is unchecked, so a
         * wrong type fails at the caller.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                if (view != null) {
                    views.put(id, view);
                }
            }
            return (V) view;
        }

        public TextView getTextView(int id) {
            return getView(id);
        }

        public ImageView getImageView(int id) {
            return getView(id);
        }

        public ProgressBar getProgressBar(int id) {
            return getView(id);
        }
    }

    /** The data of a row; adapters that hold their rows' data return it. */
    public Object getItemData(int position) {
        return null;
    }

    /**
     * ConnectionListener under the name some screens give it.
     */
    public interface OnItemClickListener extends ConnectionListener {
    }
}
