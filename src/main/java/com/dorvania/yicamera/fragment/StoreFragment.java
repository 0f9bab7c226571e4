/*
 * Shows a two-column grid of store entries fetched from a remote store list; tapping an entry that
 * has a link records a click statistic and opens that link in an H5Activity. onViewCreated runs
 * initViews before loadStoreList, because the response callback writes to connectFailLayout and
 * storeAdapter, which initViews creates. storeItems is shared: the success callback refills it,
 * and the adapter reads its size and items by position. A non-success code or a request failure
 * dismisses the loading view and shows the connection-failure layout instead of the grid.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.network.StoreApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * YI商店
 */
public class StoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Backing list for storeAdapter, read directly rather than copied, so any change to it must be
     * followed by notifyDataSetChanged.
     */
    private List<StoreItem> storeItems = new ArrayList<>();

    private BaseDeviceAdapter storeAdapter;

    private RelativeLayout connectFailLayout;

    /**
     * Side margins are 4% and grid spacing 1.3% of screen width; on a 1080 px screen that gives 43
     * px margins and 14 px spacing. The cast requires the RecyclerView to sit inside a
     * RelativeLayout.
     */
    private void setupRecyclerMargins(RecyclerView recyclerView) {
        double screenWidth = DisplayUtil.screenWidth;
        int horizontalMargin = (int) (screenWidth * 0.04);
        int verticalSpacing = (int) (screenWidth * 0.013);
        // The first argument, 2, matches the span count of the GridLayoutManager built in
        // initViews.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                2,
                verticalSpacing,
                false
        ));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Image height is 45.3% of screen width, so a 1080 px screen gives 489 px. It runs once per
     * created view holder, so every recycled cell keeps the height.
     */
    private void adjustImageHeight(View rootView) {
        final double imageScale = 0.453;
        int imageHeight = (int) (imageScale * DisplayUtil.screenWidth);
        ImageView imageView = rootView.findViewById(R.id.store_iv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = imageHeight;
        imageView.setLayoutParams(layoutParams);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadStoreList();
    }

    // Region code sent with the store list request
    private String getStoreCountryCode() {
        return RegionConfig.getCountryCode();
    }

    /**
     * 加载商店列表
     */
    public void loadStoreList() {
        // The failure layout is hidden up front, so a repeated call acts as a retry.
        showLoading();
        connectFailLayout.setVisibility(View.GONE);
        // Needs UserManager to hold a logged-in user, because the user ID, token and language come
        // from it.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        StoreApi storeApi = new StoreApi(userInfo.getUserId(), userInfo.getToken());
        int language = userInfo.getLanguage();
        final String countryCode = getStoreCountryCode();
        storeApi.fetchStoreList(language, countryCode, new YiResponseCallback() {
            @Override
            public void onSuccess(int requestCmd, JSONObject jsonObject) {
                // A missing "code" defaults to -1 and falls into the failure branch; only 20000
                // counts as success.
                int code = jsonObject.optInt("code", -1);
                if (code == 20000) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    dismissLoading();
                    // A success with a missing or empty "data" array leaves the old items and the
                    // hidden failure layout as they are.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        storeItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.optJSONObject(i);
                            StoreItem storeItem = new StoreItem();
                            // optString yields "" for absent keys, which the bind and click code
                            // treat as empty through TextUtils.isEmpty.
                            storeItem.id = itemJson.optString("id");
                            String createdTime = itemJson.optString("createdTime");
                            storeItem.iconUrl = itemJson.optString("iconUrl");
                            storeItem.mallUrl = itemJson.optString("mallUrl");
                            storeItem.name = itemJson.optString("name");
                            createdTime = itemJson.optString("createdTime");
                            storeItems.add(storeItem);
                        }
                        connectFailLayout.setVisibility(View.GONE);
                        // The list was cleared and fully refilled above, so a full data-set
                        // refresh is used rather than per-item notifications.
                        storeAdapter.notifyDataSetChanged();
                    }
                } else {
                    dismissLoading();
                    connectFailLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                dismissLoading();
                connectFailLayout.setVisibility(View.VISIBLE);
            }
        });

    }


    private void initViews(View rootView) {
        connectFailLayout = (RelativeLayout) findView(R.id.connect_fail_rl);
        findView(R.id.back_iv).setOnClickListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.store_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        setupRecyclerMargins(recyclerView);

        // The layout passed here is also inflated again in onCreateViewHolder, which is overridden
        // so the image height can be adjusted before the holder is built.
        storeAdapter = new BaseDeviceAdapter(R.layout.store_item) {
            @Override
            public void onBindItem(ItemViewHolder holder, int position) {
                ImageView storeIv = holder.getView(R.id.store_iv);
                String iconUrl = storeItems.get(position).iconUrl;
                // Entries without an icon show the default store background; the same drawable is
                // handed to ImageLoader for use while loading.
                if (!TextUtils.isEmpty(iconUrl)) {
                    ImageLoader.load(getActivity(), iconUrl, storeIv, R.drawable.default_store_bg);
                } else {
                    storeIv.setImageResource(R.drawable.default_store_bg);
                }

            }

            @Override
            public int getItemCount() {
                return storeItems.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View storeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
                adjustImageHeight(storeItemView);
                return new ItemViewHolder(storeItemView);
            }
        };
        storeAdapter.setOnItemClickListener(new BaseDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Entries without a mall URL ignore taps, and no statistic is recorded for them.
                String url = storeItems.get(position).mallUrl;
                if (!TextUtils.isEmpty(url)) {
                    StatisticHelper.recordStoreClick(getActivity(), storeItems.get(position).id, url, storeItems.get(position).name);
                    H5Activity.launch(getActivity(), url);
                }
            }
        });
        recyclerView.setAdapter(storeAdapter);
    }

    @Override
    public void onClick(View v) {
        // getActivity is checked because the fragment may already be detached when the click
        // arrives.
        if (v.getId() == R.id.back_iv && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Plain holder for one parsed entry of the store list response.
     */
    private class StoreItem {
        String id;//商品id
        String iconUrl;//商品图片地址
        String mallUrl;//商品跳转地址
        String name;//商品标题
    }
}
