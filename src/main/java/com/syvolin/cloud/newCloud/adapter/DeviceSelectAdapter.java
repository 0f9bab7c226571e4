/*
 * Feeds a RecyclerView from a private copy of the caller's list. updateData swaps in the rows, the
 * single-select position and the mode together, and the caller then calls notifyDataSetChanged.
 * onBindViewHolder reads that shared state for each row it draws, so a new mode or position shows
 * only after a rebind. Taps go back out through the one listener as adapter positions.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.DeviceSelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of PayResultActivity's popup, one row each: name, whether it already has a cloud
 * service, and a check mark. In single-select mode the row at the selected position is checked;
 * in multi-select mode each item's own checked flag is. A tap reports the row's position.
 */
public class DeviceSelectAdapter extends RecyclerView.Adapter<DeviceSelectAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    private final List<DeviceSelectItem> items = new ArrayList<>();
    /**
     * -1 checks no row in single-select mode, since no adapter position is negative.
     */
    private int selectedPosition = -1;
    private boolean multiSelect;
    private OnItemClickListener listener;

    public DeviceSelectAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows; the caller calls notifyDataSetChanged. */
    public void updateData(List<DeviceSelectItem> items, int selectedPosition, boolean multiSelect) {
        // Skips the clear when handed its own list, which clear() would empty before addAll could
        // copy from it.
        if (items != this.items) {
            this.items.clear();
            // A null list leaves the adapter with no rows.
            if (items != null) {
                this.items.addAll(items);
            }
        }
        this.selectedPosition = selectedPosition;
        this.multiSelect = multiSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cl_item_pay_result_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceSelectItem item = items.get(position);
        holder.name.setText(item.getNickname());
        // Only a bound state of 1 reads as in service; any other value shows the no-service text.
        holder.state.setText(item.getBoundState() == 1 ? R.string.pay_result_device_in_service
                : R.string.pay_result_device_no_service);
        // Example: in single-select mode with selectedPosition 2, only row 2 shows checked,
        // whatever its item's flag says; in multi-select mode selectedPosition is ignored.
        boolean checked = multiSelect ? item.isChecked() : position == selectedPosition;
        holder.check.setImageResource(checked ? R.drawable.cl_pay_result_checked : R.drawable.cl_pay_result_unchecked);
        // The position is read at tap time rather than captured at bind time, so it stays right
        // after rows move; a tap before any listener is set is dropped.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final ImageView check;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_deviceName);
            state = view.findViewById(R.id.tv_deviceState);
            check = view.findViewById(R.id.iv_check);
        }
    }
}
