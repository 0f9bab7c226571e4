/*
 * Shows a pull-to-refresh list of gateway devices. Each gateway card holds a four-column grid of
 * its sub-devices, and a single help card takes the place of the list when there are no gateways.
 * The fragment listens for DeviceListEvent from onCreate until onDestroy. Each event ends the
 * refresh indicator, rebuilds deviceList from a copy of DeviceManager's list keeping only
 * gateways, and then notifies the adapter through doInUI. Pulling the header only posts a
 * RefreshRequestEvent. Tapping a gateway card, its sub-device grid or any sub-device opens
 * GatewayDetailsActivity with that gateway's uid, and tapping the help card reports a statistic.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.n10.GatewayDetailsActivity;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.event.RefreshRequestEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class HubListFragment extends BaseFragment implements RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseDeviceAdapter.OnItemClickListener {
    private RecyclerViewPullToRefresh refreshLayout;
    private RecyclerView recyclerView;
    private BaseDeviceAdapter adapter;
    /**
     * Shared with the anonymous adapter, which reads this same instance. loadDevices clears and
     * refills it in place, so the adapter never needs a new list.
     */
    private List<DeviceInfo> deviceList=new ArrayList<>();
    /**
     * Set by subscribeEvents in onCreate and disposed in onDestroy.
     */
    Disposable disposable;
    /**
     * Shared by the touch listeners of every sub-device grid. onSingleTapUp is the only callback
     * here that returns true, so onTouchEvent reports true only for the up event that ends a
     * single tap. Down, scroll and fling events report false.
     */
    GestureDetector gestureDetector=new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // This true return is the one signal the grid touch listener treats as a tap.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.emptyView);
        refreshLayout = (RecyclerViewPullToRefresh) findView(com.yitechnology.kamihome.R.id.recyclerRefresh);
        // A pull on the header calls onHeaderRefresh.
        refreshLayout.setOnHeaderRefreshListener(this);
        recyclerView = (RecyclerView) findView(com.syvolin.babycam.R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        initAdapter();
        // initAdapter must run first because it is what assigns adapter.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unsubscribeEvents in onDestroy, so the subscription lasts as long as the
        // fragment instance.
        subscribeEvents();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.devices_list_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
    }

    private void updateEmptyState(List<DeviceInfo> deviceList) {
    }

    private void initAdapter() {
        // view type 2 is the help card shown while there are no gateways
        adapter = new BaseDeviceAdapter(R.layout.layout_gateway_item) {
            @Override
            public void onBindItem(ItemViewHolder holder, int position) {
                // The help card is fully set up in onCreateViewHolder, so it has nothing to bind.
                if (getItemViewType(position) == 2){
                    return;
                }
                bindGatewayItem(holder, position);
            }

            @Override
            public int getItemCount() {
                // With no gateways the list holds exactly one row, the help card. For example, 0
                // gateways gives a count of 1 and 3 gateways give 3.
                return (deviceList == null || deviceList.isEmpty()) ? 1 : deviceList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // The type depends only on whether the list is empty and not on position. Every
                // row is type 1 when gateways exist, and the lone row is type 2 when none do.
                return (deviceList == null || deviceList.isEmpty()) ? 2 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == 2) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_help, parent, false);
                    ImageView img = view.findViewById(R.id.ivCameraPic);
                    img.setImageResource(R.drawable.help_tutorial_hub_bg);
                    return new ItemViewHolder(view);
                }
                // Gateway rows use the layout passed to the constructor, layout_gateway_item.
                return super.onCreateViewHolder(parent, viewType);
            }
        };
    }

    private void subscribeEvents() {
        // observeOn moves delivery to the main thread, so onDeviceListChanged may touch views
        // directly.
        disposable = EventBus.getInstance().toObservable(DeviceListEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeviceListChanged);
    }

    private void onDeviceListChanged(DeviceListEvent event) throws Exception {
        // The indicator is stopped on every event, whether or not a pull started it.
        refreshLayout.onHeaderRefreshComplete();
        loadDevices();
        refreshUI();
    }

    private void loadDevices() {
        // The filter works on a copy and keeps only gateways, in their original order. For
        // example, a copy of [camera, gateway A, gateway B] leaves deviceList as [A, B].
        List<DeviceInfo> originDeviceList = DeviceManager.getInstance().getDeviceListCopy();
        deviceList.clear();
        if (originDeviceList != null && originDeviceList.size() > 0) {
            for (DeviceInfo deviceInfo : originDeviceList) {
                if (deviceInfo.isGateway()) {
                    deviceList.add(deviceInfo);
                }
            }
        }
        updateEmptyState(deviceList);
    }

    private void unsubscribeEvents() {
        // The null check covers a fragment that is destroyed before subscribeEvents assigned the
        // disposable.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }


    }

    private void bindGatewayItem(BaseDeviceAdapter.ItemViewHolder holder, int position) {
        // A position outside deviceList leaves the holder as it was.
        if (position>=0 && position < deviceList.size()){
            // Only the first card gets the distinct first-card background.
            if (position==0) {
                holder.itemView.setBackgroundResource(R.drawable.device_first_card_bg);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.device_card_bg);
            }
            final DeviceInfo device = deviceList.get(position);
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.rvGatewaySub);
            TextView tvName = holder.itemView.findViewById(R.id.tvGatewayName);
            TextView tvEmpty = holder.itemView.findViewById(R.id.tvEmpty);
            TextView tvDes = holder.itemView.findViewById(R.id.tvDes);

            tvName.setText(device.nickName);
            // Online state is shown through the selected state of the name text.
            if (device.online){
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }

            List<DeviceInfo> subDeviceList = device.getSubDevices();
            if (subDeviceList != null && !subDeviceList.isEmpty()) {
                tvEmpty.setVisibility(View.GONE);
                // The online count and the total fill the status string. For example, 4
                // sub-devices with 3 online pass 3 and 4.
                tvDes.setText(getString(R.string.hub_childDeviceStatus, getOnlineCount(subDeviceList), subDeviceList.size()));
                holder.itemView.findViewById(R.id.line).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
                recyclerView.setLayoutManager(gridLayoutManager);
                // Recycled holders keep their grid adapter. On rebind, that adapter gets the new
                // gateway and list instead of being replaced. A new adapter copies the list it is
                // given.
                if (recyclerView.getAdapter()==null){
                    ChildDeviceAdapter childDeviceAdapter = new ChildDeviceAdapter(R.layout.item_text_view, subDeviceList);
                    recyclerView.setAdapter(childDeviceAdapter);
                    childDeviceAdapter.setSelectedDevice(device);
                    childDeviceAdapter.notifyDataSetChanged();
                }else {
                    ChildDeviceAdapter adapter = (ChildDeviceAdapter) recyclerView.getAdapter();
                    adapter.setSelectedDevice(device);
                    adapter.updateDevices(subDeviceList);
                }
            } else {
                // With no sub-devices, the card shows the empty text and a count of 0 of 0, and it
                // hides the divider and the grid.
                tvEmpty.setVisibility(View.VISIBLE);
                tvDes.setText(getString(R.string.hub_childDeviceStatus, 0, 0));
                holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.setTag(device);

            // a touch on the sub-device grid opens the gateway details
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The details screen opens only once the touch is known to be a completed
                    // single tap. It uses the gateway captured at this bind.
                    boolean tapped = gestureDetector.onTouchEvent(event);
                    // Returning true consumes only the completed tap. Every other event returns
                    // false, so the grid still handles scrolls and item clicks itself.
                    if (tapped){
                        Intent intent = new Intent(getActivity(), GatewayDetailsActivity.class);
                        intent.putExtra("uid", device.uid);
                        startActivity(intent);
                    }
                    return tapped;
                }
            });
        }
    }
    /**
     * Counts the entries whose online flag is set and logs each flag as it goes.
     */
    private int getOnlineCount(List<DeviceInfo> deviceInfoList) {
        int onlineCount = 0;
        for (DeviceInfo deviceInfo : deviceInfoList) {
            AntsLog.D("------getOnlineCount:deviceInfo.online=" + deviceInfo.online);
            if (deviceInfo.online){
                onlineCount++;
            }
        }
        return onlineCount;
    }

    @Override
    public void onHeaderRefresh(RecyclerViewPullToRefresh recyclerView) {
        // Only a request is posted here. The list changes only when a DeviceListEvent arrives.
        EventBus.getInstance().post(new RefreshRequestEvent());
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on the lone row while the list is empty lands on the help card.
        if (adapter.getItemViewType(position)==2){
            StatisticHelper.onPlayHelpClicked(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), GatewayDetailsActivity.class);
            // Card positions match deviceList indexes one to one, so the position is used
            // directly.
            intent.putExtra("uid", deviceList.get(position).uid);
            startActivity(intent);
        }
    }

    public void refreshUI() {
        // Skipped once the fragment has no activity.
        if (getActivity()!=null){
            doInUI(new Runnable() {
                @Override
                public void run() {
                    AntsLog.d("HubListFragment", " refreshUI post");
                    // A full notify rebinds every card, and rebinding refreshes each grid through
                    // updateDevices.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * One instance per gateway grid. It keeps its own copy of the sub-device list and the gateway
     * that every item click opens.
     */
    private class ChildDeviceAdapter extends BaseDeviceAdapter {
        /**
         * This is its own list, so later changes to the gateway's sub-device list appear only
         * after updateDevices.
         */
        private List<DeviceInfo> devices= new ArrayList<>();
        private DeviceInfo selectedDevice;
        public ChildDeviceAdapter(int layoutId,List<DeviceInfo> deviceInfoList) {
            super(layoutId);
            devices.addAll(deviceInfoList);
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position) {
            final DeviceInfo device = devices.get(position);
            TextView tvText = holder.getTextView(R.id.tvText);
            tvText.setText(device.nickName);
            FrameLayout flBg=(FrameLayout) holder.getView(R.id.flIconBg);
            // Online state is shown through the selected state on both the icon background and the
            // label.
            if (device.online){
                flBg.setSelected(true);
                tvText.setSelected(true);
            } else {
                flBg.setSelected(false);
                tvText.setSelected(false);
            }
            ImageView ivIcon=holder.getImageView(R.id.ivIcon);
            ivIcon.setImageResource(device.getSubDeviceIcon());
            // Any sub-device click opens the parent gateway and not the sub-device. Nothing opens
            // until setSelectedDevice has supplied that gateway.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedDevice!=null){
                        Intent intent = new Intent(getActivity(), GatewayDetailsActivity.class);
                        intent.putExtra("uid", selectedDevice.uid);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list gives zero rows.
            if(devices==null||devices.isEmpty()){
                return 0;
            }
            AntsLog.d("HubListFragment","-----dataSet.size()="+devices.size());
            return devices.size();
        }

        public void setSelectedDevice(DeviceInfo deviceInfo){
            this.selectedDevice=deviceInfo;
        }

        /**
         * Replaces the whole copy and redraws every row.
         */
        public void updateDevices(List<DeviceInfo> deviceInfoList) {
            devices.clear();
            devices.addAll(deviceInfoList);
            notifyDataSetChanged();
        }
    }
}
