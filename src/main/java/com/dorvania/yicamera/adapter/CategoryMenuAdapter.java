/*
 * Binds each category menu entry to a row and reports taps. The selection lives in the menu
 * objects and the adapter never changes it, so the caller updates the selected flags and notifies.
 */
package com.dorvania.yicamera.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceAllType;

import java.util.List;

/**
 * The category column of the add-device screen: one row a category, the selected one
 * highlighted; a tap tells the listener the row's view and position.
 */
public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Kept as given, not copied, so the caller's changes to the list or its selected flags show
     * after a notify.
     */
    private final List<DeviceAllType.CategoryMenu> menus;
    private OnItemClickListener listener;

    public CategoryMenuAdapter(List<DeviceAllType.CategoryMenu> menus) {
        this.menus = menus;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DeviceAllType.CategoryMenu menu = menus.get(position);
        holder.title.setText(menu.getTitleRes());
        // The selected flag drives both the row's selected state and the title colour: one colour
        // for the selected row and another for the rest.
        holder.itemView.setSelected(menu.getSelected());
        holder.title.setTextColor(holder.itemView.getResources().getColor(
                menu.getSelected() ? R.color.color_23CA7A : R.color.color_969696));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after rows move; taps before a listener is set are ignored.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvCategoryMenu);
        }
    }
}
