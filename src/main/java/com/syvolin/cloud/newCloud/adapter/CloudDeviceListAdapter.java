/*
 * Binds a list of DeviceStatus entries into RecyclerView rows that show each camera's name, image
 * and cloud subscription state. onCreateViewHolder chooses a linear or grid row layout from
 * viewMode, so setViewMode only affects holders created after it is called. onBindViewData looks
 * up the device's ServiceOrder in the CloudRepository singleton and derives the label text, colour
 * and expiry date from it. The adapter keeps the caller's list reference, so later edits to that
 * list change getItemCount.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import java.util.List;

public class CloudDeviceListAdapter extends BaseRecyclerAdapter {
	private List<DeviceStatus> deviceList;
	private Context context;
	/**
	 * 1 selects the linear row layout with no background; any other value selects the grid layout
	 * with rounded corners.
	 */
	private int viewMode = 1;

	public CloudDeviceListAdapter(int layoutResId, Context context, List<DeviceStatus> data) {
		super(layoutResId);
		this.context = context;
		this.deviceList = data;
	}

	/**
	 * Null or unbound orders map to cloud_subscription, bound orders out of service map to
	 * cloud_couponExpired, and bound in-service orders map to cloud_subscription_inService.
	 */
	private int getSubscriptionTextRes(ServiceOrder info) {
		int stringId = R.string.cloud_subscription;
		if (info == null) {
			stringId = R.string.cloud_subscription;
		}else {
			if (!info.hasBind()) {
				stringId = R.string.cloud_subscription;
			}else if (!info.isInService()){
				stringId = R.string.cloud_couponExpired;
			} else {
				stringId = R.string.cloud_subscription_inService;
			}
		}

		return  stringId;
	}

	public void setViewMode(int mode){
		this.viewMode = mode;
	}

	@Override
	public int getItemCount() {
		return deviceList.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout is fixed when the holder is created; existing holders keep their layout until
		// RecyclerView creates new ones.
		return new ViewHolder(
				LayoutInflater.from(parent.getContext())
						.inflate(this.viewMode == 1 ? R.layout.cl_item_cloud_management_device_list_linear : R.layout.cl_item_cloud_management_device_list_grid,
								parent,
								false));
	}

	@Override
	public void onBindViewData(ViewHolder holder, int position) {

		// Reset on every bind because holders are recycled; resource 0 clears the background in
		// linear mode.
		holder.itemView.setBackgroundResource(this.viewMode == 1 ? 0 : R.drawable.bg_round_corners);

		DeviceStatus status = deviceList.get(position);
		String deviceName = status.getNickname();

		holder.getImageView(R.id.iv_camera).setImageResource(status == null ? R.drawable.choose_camera_type_g1 : status.getBatteryLevel());
		holder.getTextView(R.id.tv_camera_name).setText(deviceName);

		// The lookup is keyed by getDeviceName, while the row shows getNickname.
		ServiceOrder serviceOrderInfo = CloudRepository.getInstance().getDeviceCloudInfo(status.getDeviceName());
		// Used only for the colour: in-service rows get black40, and all others, including rows
		// with no order, get a fixed literal colour.
		boolean inService = serviceOrderInfo != null && serviceOrderInfo.isInService();
		holder.getTextView(R.id.tv_cloud_state).setText(context.getString(getSubscriptionTextRes(serviceOrderInfo)));
		holder.getTextView(R.id.tv_cloud_state).setTextColor(inService ? context.getResources().getColor(R.color.black40) : Color.parseColor("#ffff9238"));

		// Devices without the cloudSupport feature show the tip view instead of the state text.
		if (status.supportsFeature(DeviceFeature.cloudSupport)) {
			holder.getTextView(R.id.tv_cloud_state).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.tv_cloud_tip).setVisibility(View.GONE);
		} else {
			holder.getTextView(R.id.tv_cloud_state).setVisibility(View.GONE);
			holder.getTextView(R.id.tv_cloud_tip).setVisibility(View.VISIBLE);
		}

		TextView tvExpireTime = holder.getTextView(R.id.tv_expire_time);

		if (tvExpireTime!=null){
				// The date is visible only for a bound order, but its text is set whenever an
				// order exists, so an unbound order's date is filled in while hidden.
				tvExpireTime.setVisibility(serviceOrderInfo != null && serviceOrderInfo.hasBind() ? View.VISIBLE : View.GONE);
			if (serviceOrderInfo!=null){
				tvExpireTime.setText(context.getString(R.string.cloud_expire_date,TimeUtils.formatDate(serviceOrderInfo.endTime())));
			}
		}

		if (status == null){
			holder.getView(R.id.iv_share).setVisibility(View.GONE);
		}else {
			// The share icon is shown only for devices that are not online.
			holder.getView(R.id.iv_share).setVisibility(status.isOnline() ? View.GONE : View.VISIBLE);
		}
	}
}
