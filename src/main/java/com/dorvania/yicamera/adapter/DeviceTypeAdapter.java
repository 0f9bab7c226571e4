package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceAllType;

import java.util.List;

/**
 * The device column of the add-device screen: a category's title row, then its device types two
 * to a row (the left one carries the right one in pairedDevice), each its picture and name; a tap
 * on a device type tells the listener which.
 */
public class DeviceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(DeviceAllType.DeviceType type);
    }

    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_DEVICE = 1;

    private final Context context;
    private final List<DeviceAllType.ResourceIdProvider> items;
    private OnItemClickListener listener;

    public DeviceTypeAdapter(Context context, List<DeviceAllType.ResourceIdProvider> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof DeviceAllType.DeviceType ? TYPE_DEVICE : TYPE_CATEGORY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_DEVICE ? R.layout.item_device_type : R.layout.item_device_type_category;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceAllType.ResourceIdProvider item = items.get(position);
        if (item instanceof DeviceAllType.DeviceType) {
            DeviceAllType.DeviceType type = (DeviceAllType.DeviceType) item;
            bindModel(holder.itemView.findViewById(R.id.llDeviceType), type);
            bindModel(holder.itemView.findViewById(R.id.llPairedDeviceType), type.getPairedDevice());
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tvCategoryTitle)).setText(item.getCatalogResId());
            holder.itemView.setOnClickListener(null);
        }
    }

    /** One half of a row: the model's picture and name, tappable; an empty half when type is null. */
    private void bindModel(View half, DeviceAllType.DeviceType type) {
        half.setVisibility(type == null ? View.INVISIBLE : View.VISIBLE);
        if (type == null) {
            return;
        }
        ((ImageView) half.findViewById(R.id.ivDeviceType)).setImageResource(type.getIconRes());
        ((TextView) half.findViewById(R.id.tvDeviceType)).setText(type.getNameRes());
        half.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
