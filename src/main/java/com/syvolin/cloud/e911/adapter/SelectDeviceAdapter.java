/*
 * Drives a device-picking list with four kinds of row: a select-all header at position 0, one row
 * per unlinked device, a second header, then one row per linked device. Unlinked entries carry a
 * selected flag that a tap toggles. The shared selectAllOffered flag decides whether the first
 * header shows the select label or the cancel label. Icons and nicknames come from
 * DeviceManager.findDevice by uid, and a device missing there is logged and its row left unbound.
 * Each selection change recomputes the header flag and redraws every row with
 * notifyDataSetChanged.
 */
package com.syvolin.cloud.e911.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.R;
import com.syvolin.cloud.e911.bean.AddressDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectDeviceAdapter extends BaseRecyclerAdapter {

    /**
     * Types 0 and 1 are device rows and types 2 and 3 are the two headers. Only the header types
     * get dedicated layouts in onCreateViewHolder.
     */
    private static final int TYPE_UNLINKED_DEVICE_SELECT_ALL = 2;
    private static final int TYPE_LINKED_DEVICE = 1;
    private static final int TYPE_UNLINKED_DEVICE = 0;
    private static final int TYPE_LINKED_DEVICE_HEAD2 = 3;
    private DeviceManager deviceManager;
    /**
     * True while the header should offer selecting all. It is false only when there is at least
     * one unlinked device and every one of them is selected.
     */
    private boolean selectAllOffered = true;

    /**
     * Linked devices are shown but never toggled here. Unlinked entries are map entries whose
     * values hold the selection state that the rows change.
     */
    private List<AddressDeviceInfo> linkedDevices = new ArrayList<>();
    private List<Map.Entry<String, AddressDeviceInfo>> unlinkedDevices = new ArrayList<>();

    public SelectDeviceAdapter(DeviceManager deviceManager) {
        super(R.layout.cl_layout_select_device_item);
        this.deviceManager = deviceManager;
    }

    /**
     * Sets every unlinked device to !selectAllOffered, so it must run after the flag is flipped;
     * flipping true to false selects them all.
     */
    private void applySelectAll() {
        for (Map.Entry<String, AddressDeviceInfo> data: unlinkedDevices) {
            data.getValue().setSelected(!selectAllOffered);
        }
    }
    // selectAllOffered stays true while any unlinked device is unselected, so the header offers "select"
    private void refreshSelectAll() {
        selectAllOffered = false;
        for (Map.Entry<String, AddressDeviceInfo> data: unlinkedDevices) {
            if (!data.getValue().getSelected()) {
                selectAllOffered = true;
                break;
            }
        }
        // With no unlinked devices the loop leaves the flag false, so it is forced back to true
        // and the disabled header keeps its select label.
        if (unlinkedDevices.size() == 0) {
            selectAllOffered = true;
        }
    }
    private void toggleSelectAll(View view) {
        // Flip first, then apply. Example: with three unlinked devices and one unselected, the
        // flag is true; flipping makes it false, and applySelectAll selects all three. From false,
        // the flip to true deselects all of them.
        selectAllOffered = !selectAllOffered;
        applySelectAll();
        notifyDataSetChanged();
    }

    private void bindDeviceIcon(DeviceStatus device, ImageView iconView) {
        // The battery level value is passed directly as the drawable resource id for the icon.
        iconView.setImageResource(device.getBatteryLevel());
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the headers, so an empty adapter still shows both. With 3
        // unlinked and 2 linked devices, the count is 7.
        return unlinkedDevices.size() + linkedDevices.size() + 2;
    }

    // Rows: select-all header, unlinked devices, linked header, linked devices
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_UNLINKED_DEVICE_SELECT_ALL;
        }
        // With 3 unlinked devices, positions 1 to 3 are unlinked rows, 4 is the second header, and
        // 5 onward are linked rows.
        if (position == unlinkedDevices.size() +1) {
            return TYPE_LINKED_DEVICE_HEAD2;
        }
        if (position > unlinkedDevices.size() +1) {
            return TYPE_LINKED_DEVICE;
        }
        return TYPE_UNLINKED_DEVICE;
    }

    public void setLinkedDevices(List<AddressDeviceInfo> linkedDevices) {
        // Stores the caller's list reference itself, so later changes to that list show up on the
        // next bind.
        this.linkedDevices = linkedDevices;
    }

    public void setUnlinkedDevices(List<Map.Entry<String, AddressDeviceInfo>> unlinkedDevices) {
        this.unlinkedDevices = unlinkedDevices;
        // Recomputes selectAllOffered from the new entries' own selected flags so the header label
        // matches them.
        refreshSelectAll();
    }

    @Override
    public void onBindViewData(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LINKED_DEVICE) {
            // Subtracts both headers and every unlinked row. With 3 unlinked devices, position 5
            // maps to linked index 0.
            int realPosition = position - 1 - 1 - unlinkedDevices.size();
            // An out-of-range index is logged and the holder's views are left as they were.
            if (realPosition < 0 || realPosition >= linkedDevices.size()) {
                AppLogger.error("linked list range out of bound " + realPosition);
                return;
            }
            // Display data comes from the DeviceManager looked up by uid, not from the
            // AddressDeviceInfo. An unknown uid is logged and the row is not rebound.
            DeviceStatus device = deviceManager.findDevice(linkedDevices.get(realPosition).getUid());
            if (device == null) {
                AppLogger.error("can't find linked device " + linkedDevices.get(realPosition).getUid());
                return;
            }
            ImageView iconView = holder.itemView.findViewById(R.id.ivDeviceIcon);
            bindDeviceIcon(device, iconView);

            TextView nameView = holder.itemView.findViewById(R.id.tvDeviceName);
            nameView.setText(device.getNickname());

            TextView statusView = holder.itemView.findViewById(R.id.tvDeviceStatus);
            ImageView checkView = holder.itemView.findViewById(R.id.ivDeviceCheck);

            // Linked rows are dimmed to 0.85 alpha, show the status text and hide the check mark.
            // No click listener is attached to them.
            iconView.setAlpha(0.85f);
            nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_333333));
            statusView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
        } else if (getItemViewType(position) == TYPE_UNLINKED_DEVICE) {
            // Skips only the select-all header, so position 1 is unlinked index 0.
            int realPosition = position - 1;
            if (realPosition < 0 || realPosition >= unlinkedDevices.size()) {
                AppLogger.error("unlinked list range out of bound " + realPosition);
                return;
            }
            AddressDeviceInfo device = unlinkedDevices.get(realPosition).getValue();
            // The AddressDeviceInfo holds the selection, while the DeviceStatus supplies the icon
            // and nickname.
            DeviceStatus deviceStatus = deviceManager.findDevice(device.getUid());
            if (deviceStatus == null) {
                AppLogger.error("can't find unlinked device " + unlinkedDevices.get(realPosition).getValue().getUid());
                return;
            }

            ImageView iconView = holder.itemView.findViewById(R.id.ivDeviceIcon);
            bindDeviceIcon(deviceStatus, iconView);

            TextView nameView = holder.itemView.findViewById(R.id.tvDeviceName);
            nameView.setText(deviceStatus.getNickname());

            TextView statusView = holder.itemView.findViewById(R.id.tvDeviceStatus);
            ImageView checkView = holder.itemView.findViewById(R.id.ivDeviceCheck);

            // Unlinked rows use full alpha, a darker name color, no status text and a visible
            // check mark.
            iconView.setAlpha(1.0f);
            nameView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.color_242424));
            statusView.setVisibility(View.GONE);
            checkView.setVisibility(View.VISIBLE);
            checkView.setSelected(device.getSelected());

            // A new listener is set on every bind and captures this entry, so a tap toggles
            // whichever entry was bound to the holder last.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    device.setSelected(!device.getSelected());
                    // After a toggle, the header flag is recomputed and all rows are redrawn so
                    // the header label follows the selection.
                    refreshSelectAll();
                    notifyDataSetChanged();
                }
            });
        } else if (getItemViewType(position) == TYPE_UNLINKED_DEVICE_SELECT_ALL) {
            TextView selectAll = holder.itemView.findViewById(R.id.tvSelectAll);
            // Shows a green select label while some unlinked device is unselected and a grey
            // cancel label once all are selected.
            if (selectAllOffered) {
                selectAll.setTextColor(selectAll.getResources().getColor(R.color.color_00BAAD));
                selectAll.setText(R.string.select_device_list_select);
            } else {
                selectAll.setTextColor(selectAll.getResources().getColor(R.color.color_383838));
                selectAll.setText(R.string.system_cancel);
            }

            // With no unlinked devices the header is disabled, so toggleSelectAll cannot run on an
            // empty list.
            if (unlinkedDevices.size() == 0) {
                selectAll.setEnabled(false);
            } else {
                selectAll.setEnabled(true);
            }

            selectAll.setOnClickListener(v->{
                toggleSelectAll(v);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two header types get their own layouts. Both device row types fall through to
        // the superclass.
        if (viewType == TYPE_UNLINKED_DEVICE_SELECT_ALL) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cl_layout_select_device_head1, parent, false);
            return new ViewHolder(view);
        }
        if (viewType == TYPE_LINKED_DEVICE_HEAD2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cl_layout_select_device_head2, parent, false);
            return new ViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
