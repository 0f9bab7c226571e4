/*
 * Renders one card per cloud service order. Each card shows a title from the subtype and work
 * mode, the device limit, a state/renew view, the expiry date, a round progress bar of remaining
 * time and a nested list of that order's bound online cameras. Every clickable part of a card,
 * including rows of the nested list, reports to the outer adapter's click or long-click listener
 * with the card's position, so the listener must tell parts apart by the View it receives. Bound
 * devices are looked up in the DeviceCloudRepository singleton on each bind, and the progress uses
 * the clock at bind time, so it only changes when the card is re-bound.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.prefs.ClickUtils;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.view.RoundProgressBar;
import com.syvolin.cloud.R;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceAdapter extends BaseRecyclerAdapter {
	private List<ServiceInfo> serviceList;
	private Context context;

	public CloudServiceAdapter(Context context, List<ServiceInfo> serviceList) {
		super(R.layout.cl_cloud_management_service_item_layout);
		this.context = context;
		this.serviceList = serviceList;
	}

	@Override
	public int getItemCount() {
		return serviceList.size();
	}

	@Override
	public void onBindViewData(ViewHolder holder,final int position) {
		final ServiceInfo info = serviceList.get(position);
		TextView tvGrad = holder.getTextView(R.id.tvChangeServiceTip);

		// Long presses on the progress area and the camera list report the card position.
		// Returning false leaves the press unconsumed, so on release the view's own click handler
		// bound below can also run.
		holder.getView(R.id.rl_pb).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getItemLongClickListener()!=null){
					getItemLongClickListener().onItemLongClick(v,position);
				}
				return false;
			}
		});

		holder.getView(R.id.rv_camera).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getItemLongClickListener()!=null){
					getItemLongClickListener().onItemLongClick(v,position);
				}
				return false;
			}
		});

		// The grading tip appears only when an afterOrderCode exists and getGradedServiceStartTime
		// is zero or more; that number fills the cloud_servicechange_remain text.
		if (!TextUtils.isEmpty(info.getAfterOrderCode()) && info.getGradedServiceStartTime() >= 0) {
			tvGrad.setText(context.getString(R.string.cloud_servicechange_remain,info.getGradedServiceStartTime()));
			tvGrad.setVisibility(View.VISIBLE);

			// The click is bound only in this branch; when the tip is hidden, a recycled holder
			// keeps any earlier binding on the gone view.
			ClickUtils.bind(view -> onExpireTipClick(position,view),tvGrad);
		}else {
			tvGrad.setVisibility(View.GONE);
		}

		holder.getTextView(R.id.tv_max_camera_num_title).setText(context.getString(R.string.camera_max_camera_in_order, info.getDeviceMaxCnt()));


		// Work mode 0 appends the motion service name to the subtype; any other mode appends the
		// all-day name.
		if (info != null && info.getDeviceWorkMode() == 0) {
			holder.getTextView(R.id.tv_cloud_order_title).setText(info.getSubtype() + context.getString(R.string.cloud_manager_service_name_move));
		} else {
			holder.getTextView(R.id.tv_cloud_order_title).setText(info.getSubtype() + context.getString(R.string.cloud_manager_service_name_allday));
		}


		ClickUtils.bind(view -> onStateClick(position, view),holder.getView(R.id.tv_state));

		bindRenewVisibility(holder.getTextView(R.id.tv_state),holder.getTextView(R.id.tv_expire_time),info);

		holder.getTextView(R.id.tv_camera_num).setText(R.string.camera_in_service_num_title);
		ClickUtils.bind(view -> onCameraAreaClick(position, view), holder.getView(R.id.rl_camera));
		ClickUtils.bind(view -> onEmptyClick(position, view), holder.getView(R.id.llEmpty));
		ClickUtils.bind(view -> onProgressClick(position, view), holder.getView(R.id.rl_pb));
		bindProgress(holder, info);
		// Holds only devices the repository knows and reports online. For example, 3 uids with 2
		// online and a device limit of 4 produce "(2/4)" below.
		List<DeviceStatus> list = loadBoundDevices(info);
		if (!list.isEmpty()) {
			StringBuilder sb = new StringBuilder(this.context.getString(R.string.camera_in_service_num_title)).append(" (").append(list.size()).append("/").append(info.getDeviceMaxCnt()).append(")");
			holder.getTextView(R.id.tv_camera_num).setText(sb.toString());
		} else {
			holder.getTextView(R.id.tv_camera_num).setText(R.string.camera_in_service_num_title);
		}
		// In-service cards show the manager icon at full opacity, plus the empty prompt and red
		// dot when no device is listed. Other cards are dimmed to 0.5, and show tvEmpty instead of
		// the list only when the list is empty.
		if (info.isInService()) {
			holder.getImageView(R.id.ivManager).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.tv_camera_num).setAlpha(1f);
			holder.getView(R.id.rv_camera).setAlpha(1f);
			holder.getView(R.id.llEmpty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			holder.getView(R.id.redDot).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			holder.getView(R.id.tvEmpty).setVisibility(View.GONE);
			holder.getView(R.id.rv_camera).setVisibility(View.VISIBLE);
		} else {
			holder.getImageView(R.id.ivManager).setVisibility(View.GONE);
			holder.getTextView(R.id.tv_camera_num).setAlpha(0.5f);
			holder.getView(R.id.rv_camera).setAlpha(0.5f);
			holder.getView(R.id.llEmpty).setVisibility(View.GONE);
			holder.getView(R.id.redDot).setVisibility(View.GONE);

			if (list.isEmpty()) {
				holder.getView(R.id.tvEmpty).setVisibility(View.VISIBLE);
				holder.getView(R.id.rv_camera).setVisibility(View.GONE);
			} else {
				holder.getView(R.id.tvEmpty).setVisibility(View.GONE);
				holder.getView(R.id.rv_camera).setVisibility(View.VISIBLE);
			}
		}

		// A new layout manager and adapter are attached on every bind. Nested scrolling is off so
		// the outer list handles scrolling.
		final RecyclerView rvList = (RecyclerView) holder.getView(R.id.rv_camera);
		rvList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		rvList.setHasFixedSize(true);
		rvList.setNestedScrollingEnabled(false);
		ClickUtils.bind(view -> onCameraListClick(position, view), rvList);

		// The inner adapter reads the bound-device list captured from this bind, so it stays fixed
		// until the card is bound again.
		BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(R.layout.cl_item_camera_in_service) {
			@Override
			public int getItemCount() {
				return list.size();
			}

			@Override
			public void onBindViewData(ViewHolder holder, int position) {
				DeviceStatus status = list.get(position);
				String deviceName = status.getNickname();

				holder.getTextView(R.id.tv_camera_name).setText(deviceName);
				holder.getImageView(R.id.iv_camera).setImageResource(status == null ? R.drawable.choose_camera_type_g1 : status.getBatteryLevel());
			}
		};

		rvList.setAdapter(adapter);

		// clicks inside the camera list report the position of the service item
		((BaseRecyclerAdapter) rvList.getAdapter()).setItemClickListener(new ConnectionListener() {
			@Override
			public void onItemClick(View v, int cameraPosition) {
				// Reports the RecyclerView itself and the card position; cameraPosition is
				// ignored, so the listener cannot tell which camera was tapped.
				if (getItemClickListener()!=null){
					getItemClickListener().onItemClick(rvList,position);
				}
			}
		});

		((BaseRecyclerAdapter) rvList.getAdapter()).setItemLongClickListener(new LongClickListener() {
			@Override
			public void onItemLongClick(View v, int cameraPosition) {
				// Unlike the click above, this passes the tapped camera row's view, still paired
				// with the card position.
				if (getItemLongClickListener()!=null){
					getItemLongClickListener().onItemLongClick(v,position);
				}
			}
		});

	}

	/**
	 * Each of these handlers forwards the same way, with the clicked view and the card position,
	 * so the outer listener separates them by view.
	 */
	private void onExpireTipClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}

	private void onStateClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}

	private void onCameraAreaClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}

	private void onEmptyClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}


	private void onProgressClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}

	private void onCameraListClick(int position, View view) {
		if (getItemClickListener() != null) {
			getItemClickListener().onItemClick(view,position);
		}
	}

	/**
	 * Sets whether tv_state is visible. Orders where isFromApple is true hide it. Auto-renew
	 * orders hide it when in service and not canceled or expired, or when manual renew is
	 * unsupported, and otherwise show it only without an afterOrderCode. On the default platform
	 * with a recurring order, it depends on the app package and the order's app platform. All
	 * remaining orders show it unless they are one-time.
	 */
	private void bindRenewVisibility(TextView tvState, TextView tvExpire, ServiceInfo info) {
		tvState.setTextColor(tvState.getContext().getResources().getColor(R.color.color_cloud_manage));
		// The expiry date text is set for every order, whatever the state view does.
		tvExpire.setText(context.getString(R.string.cloud_expire_date, TimeUtils.formatDate(info.getEndTime())));
		if (info.isFromApple()) {
			tvState.setVisibility(View.GONE);
		} else if (info.isAutoRenew()) {
			// && binds tighter than ||, so this reads (in service and not canceled or expired) or
			// manual renew unsupported.
			if (info.isInService() && !info.isCanceledOrExpired() || info.isNotSupportManualRenew()) {
				tvState.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(info.getAfterOrderCode())){
				tvState.setVisibility(View.VISIBLE);
			}else{
				tvState.setVisibility(View.GONE);
			}
		} else if (CloudFacade.moduleConfig.getPlatform().equals(CloudConfig.PARAMS.getDefaultPlatform()) && !info.isOneTime()) {
			// For this one application package, the other-platform rule is reversed compared with
			// every other package.
			if (tvState.getContext().getPackageName().equals("com.yitechnology.kamihome")) {
				if (info.getAppPlatform().equals(CloudConfig.PARAMS.getOtherPlatform())) {
					tvState.setVisibility(View.VISIBLE);
				} else {
					tvState.setVisibility(View.GONE);
				}
			} else {
				if (info.getAppPlatform().equals(CloudConfig.PARAMS.getOtherPlatform())) {
					tvState.setVisibility(View.GONE);
				} else {
					tvState.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (!info.isOneTime()){
				tvState.setVisibility(View.VISIBLE);
			}else {
				tvState.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The percentage is (end - now) * 100 / (end - start) in long arithmetic, truncated. Example:
	 * start 0, end 1000 and now 250 give 750 * 100 / 1000 = 75. Orders not in service, zero-length
	 * periods and times past the end all end up at 0.
	 */
	private void bindProgress(ViewHolder holder, ServiceInfo info) {
		// remaining share of the service period, in percent
		long progress = 0;
		if (info.isInService() && info.getEndTime() - info.getStartTime() > 0) {
			progress = (info.getEndTime() - System.currentTimeMillis()) * 100 / (info.getEndTime() - info.getStartTime());
		}

		StringBuilder sb = new StringBuilder();

		// progress is a whole number, so this branch covers 2 and above and the next covers
		// exactly 1. For 1, the BigDecimal at scale 1 rounded down still yields 1.
		if (progress > 1) {
			long newProgress = progress;
			sb.append(Long.valueOf(newProgress).intValue());
		} else if (progress > 0) {
			BigDecimal bd1 = new BigDecimal(progress);
			BigDecimal bd2 = bd1.setScale(1, BigDecimal.ROUND_DOWN);
			sb.append(bd2.longValue());
		} else {
			sb.append("0");
			progress = 0;
		}

		sb.append("%");


		RoundProgressBar bar = (RoundProgressBar) holder.getView(R.id.rpb);

		// Values up to 15, including 0, use color_FF910C; for 0 the bar colour is then replaced by
		// a fixed literal colour below.
		if (progress <= 15) {
			bar.setCircleProgressColor(this.context.getResources().getColor(R.color.color_FF910C));
			holder.getTextView(R.id.tv_progress).setTextColor(this.context.getResources().getColor(R.color.color_FF910C));
		} else {
			bar.setCircleProgressColor(this.context.getResources().getColor(R.color.color_cloud_manage));
			holder.getTextView(R.id.tv_progress).setTextColor(this.context.getResources().getColor(R.color.color_cloud_manage));
		}

		// A zero value shows the expired label with no percent resizing. Otherwise the last
		// character, the "%", is shrunk to 8dp because the span's second argument makes the size
		// density-independent.
		if (progress == 0) {
			bar.setProgress(0);
			SpannableString ss = new SpannableString(sb.toString());
			holder.getTextView(R.id.tv_progress).setText(ss);
			bar.setCircleProgressColor(Color.parseColor("#FF6931"));
			holder.getTextView(R.id.tv_bottom).setText(R.string.h5_cloud_order_stateExpired);
		} else {
			holder.getTextView(R.id.tv_bottom).setText(R.string.cloud_service_left);
			bar.setProgress(progress);
			SpannableString ss = new SpannableString(sb.toString());
			ss.setSpan(new AbsoluteSizeSpan(8, true), ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.getTextView(R.id.tv_progress).setText(ss);
		}

	}

	/**
	 * A null uid list returns an empty list without touching the repository. Otherwise each uid is
	 * looked up, unknown or offline devices are skipped, and a repeated uid yields a repeated
	 * entry.
	 */
	private List<DeviceStatus> loadBoundDevices(ServiceInfo serviceInfo) {
		if (serviceInfo.getUidList() == null) {
			return new ArrayList<>();
		}
		List<DeviceStatus> list = new ArrayList<>(serviceInfo.getUidList().size());

		for (String uid : serviceInfo.getUidList()) {
			DeviceStatus informationEntity = DeviceCloudRepository.getInstance().getDeviceInfo(uid);
			if (informationEntity != null && informationEntity.isOnline()) {
				list.add(informationEntity);
			}
		}

		// Runs on every bind of every card, passing the repository the filtered list of whichever
		// card was bound.
		DeviceCloudRepository.getInstance().updateDeviceList(list);

		return list;
	}


}
