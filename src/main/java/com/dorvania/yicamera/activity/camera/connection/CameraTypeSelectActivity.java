/*
 * Shows a list of device types grouped under category headers, next to a narrow category menu that
 * stays in sync with it, and sends a tapped device type to a pairing path chosen by its bind
 * approach. Tapping a category scrolls the list to that category's header by adding up fixed row
 * heights. Once the user drags the list, the list position decides which category is highlighted.
 * As the app bar collapses, the QR-scan header fades and a toolbar scan icon appears; both request
 * the camera permission before opening a QR scanner.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.adapter.CategoryMenuAdapter;
import com.dorvania.yicamera.adapter.DeviceTypeAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceAllType;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.kami_h5.KamiH5Activity;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.view.decoration.ItemPositionDecoration;
import com.google.android.material.appbar.AppBarLayout;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.SwitchToMainEvent;
import com.syvolin.base.prefs.permission.PermissionCallback;
import com.syvolin.base.prefs.permission.PermissionHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@Route(path = "/camera/type_select")
public class CameraTypeSelectActivity extends CameraConnectionRootActivity {
    private RecyclerView cameraTypeList;
    private RecyclerView categoryList;
    /**
     * Flat list of category headers and device types in display order; position callbacks index
     * into it directly, so it must match the adapter's positions.
     */
    private List<DeviceAllType.ResourceIdProvider> items;
    private List<DeviceAllType.CategoryMenu> categoryMenus;
    private DeviceTypeAdapter cameraTypeAdapter;
    private CategoryMenuAdapter categoryAdapter;
    /**
     * Fixed pixel heights used instead of measured rows to compute scroll distances; they must
     * match the row layouts or category jumps land off target.
     */
    private int deviceItemHeight = 0;
    private int categoryItemHeight = 0;
    private LinearLayout scanLayout;
    /**
     * Read once after the first layout; while it is 0 the offset listener keeps the header fully
     * opaque.
     */
    private int scanLayoutHeight = 0;
    private AppBarLayout appBarLayout;
    /**
     * Index into categoryMenus of the highlighted category; it starts at 0 to match
     * loadDeviceTypes.
     */
    private int selectedCategory = 0;
    private String[] cameraPermissions = new String[]{android.Manifest.permission.CAMERA};
    /**
     * Set when the user starts a drag and cleared by a category tap, so scrolls started by code do
     * not change the highlighted category.
     */
    private boolean userScrolling = false;

    private void openGatewayTutorial() {
        toActivity(GatewayBindTutorialActivity.class);
    }

    /**
     * With a TNP device present, opens the device QR page with a new DeviceInfo whose configName
     * is the type code; otherwise opens the no-gateway page.
     */
    private void openKamiH5WithUid(String uid) {
        if (DeviceManager.getInstance().hasTnpDevice()) {
            DeviceInfo bindDevice = new DeviceInfo();
            bindDevice.uid = "UID";
            bindDevice.configName = uid;
            KamiH5Activity.Companion.launch(this, bindDevice, KamiH5Activity.Companion.getPageNDeviceQrcode());
        } else {
            KamiH5Activity.Companion.launch(this, null, KamiH5Activity.Companion.getPageNoGateWay());
        }
    }

    /**
     * No TNP device leads to the no-gateway page; if devices with few subdevices exist, the bind
     * page opens with configName w10; otherwise the MuchW10 page opens.
     */
    private void openDeviceH5Page() {
        if (!DeviceManager.getInstance().hasTnpDevice()) {
            KamiH5Activity.Companion.launch(this, null, KamiH5Activity.Companion.getPageNoGateWay());
        } else {
            if (DeviceManager.getInstance().hasDevicesWithFewSubs()) {
                DeviceInfo bindDevice = new DeviceInfo();
                bindDevice.uid = "UID";
                bindDevice.configName = "w10";
                KamiH5Activity.Companion.launch(this, bindDevice, KamiH5Activity.Companion.getPageWDeviceBind());
            } else {
                KamiH5Activity.Companion.launch(this, null, KamiH5Activity.Companion.getPageMuchW10());
            }
        }
    }

    /**
     * Must run before initView, whose adapters are built from items and categoryMenus. It clears
     * every selection flag and then selects menu 0, so categoryMenus must not be empty.
     */
    private void loadDeviceTypes() {
        items = DeviceAllType.Companion.buildMenuItems();

        categoryMenus = DeviceAllType.Companion.getCategoryMenus();
        for (DeviceAllType.CategoryMenu categoryMenu : categoryMenus) {
            categoryMenu.setSelected(false);
        }
        categoryMenus.get(0).setSelected(true);

        deviceItemHeight = getResources().getDimensionPixelSize(R.dimen.height_140dp);
        categoryItemHeight = getResources().getDimensionPixelSize(R.dimen.height_40dp);
    }

    /**
     * True only when the user type string equals "1"; openConnectFlow uses it to choose the
     * statistics event name.
     */
    private boolean isMiSelectEnabled() {
        if (UserManager.getInstance().getUser().getUserType().equals("1")) return true;
        return false;
    }

    /**
     * Chooses by DeviceInfo.bindApproachOf: 0 starts the in-app connection flow, 1 the gateway
     * tutorial, 2 the H5 QR page with the code, 3 the H5 device page, and any other value does
     * nothing; hasSubstance is always false from here.
     */
    private void onDeviceTypeSelected(DeviceAllType.DeviceType type) {
        if (type == null) return;
        boolean hasSubstance = false;
        switch (DeviceInfo.bindApproachOf(type.getCode())) {
            case 0:
                openConnectFlow(type.getModel(), type.getCode(), hasSubstance);
                break;
            case 1:
                openGatewayTutorial();
                break;
            case 2:
                openKamiH5WithUid(type.getCode());
                break;
            case 3:
                openDeviceH5Page();
                break;
            default:
                break;
        }
    }

    private void initView() {
        addMenu(R.id.save, R.drawable.ic_qrcode_scan_small);
        cameraTypeList = (RecyclerView) findView(R.id.rvCameraType);
        cameraTypeList.setLayoutManager(new LinearLayoutManager(this));
        cameraTypeList.addItemDecoration(new ItemPositionDecoration(new ItemPositionDecoration.Callback() {
            @Override
            public void onItemPositionChanged(int position) {
                // Position changes are ignored until the user drags, so the list scroll that
                // follows a category tap cannot override the tapped selection.
                if (!userScrolling) return;

                // Highlights the menu whose catalog resource id matches the item now at this
                // position and records its index; for example, if the item belongs to the second
                // catalog, selectedCategory becomes 1.
                DeviceAllType.ResourceIdProvider type = items.get(position);
                for (DeviceAllType.CategoryMenu categoryMenu : categoryMenus) {
                    if (type.getCatalogResId() == categoryMenu.getType().getCatalogResId()) {
                        categoryMenu.setSelected(true);
                        selectedCategory = categoryMenus.indexOf(categoryMenu);
                    } else {
                        categoryMenu.setSelected(false);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
            }
        }));
        cameraTypeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a drag sets the flag, and no later scroll state clears it; only a category
                // tap resets it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });
        cameraTypeAdapter = new DeviceTypeAdapter(this, items);
        cameraTypeAdapter.setOnItemClickListener(this::onDeviceTypeSelected);
        cameraTypeList.setAdapter(cameraTypeAdapter);

        categoryList = (RecyclerView) findView(R.id.rvCategoryType);
        // The menu width scales with screen width against 375; on a 1080px screen, 90*1080/375 =
        // 259px after integer division, and the multiplication comes first to keep precision.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(90 * DisplayUtil.screenWidth / 375, LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryList.setLayoutParams(layoutParams);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryMenuAdapter(categoryMenus);
        categoryAdapter.setOnItemClickListener(this::onCategorySelected);
        categoryList.setAdapter(categoryAdapter);

        // Both scan entries go to onClick, which requests the camera permission.
        findView(R.id.ivCameraTypeQrcode).setOnClickListener(this);
        findView(R.id.tvCameraTypeQrScan).setOnClickListener(this);

        scanLayout = findViewById(R.id.llScan);
        // Reads the header height after the first layout pass, then unregisters so the value is
        // taken only once.
        scanLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanLayoutHeight = scanLayout.getHeight();
                scanLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        CoordinatorLayout coordinatorLayout = findViewById(com.syvolin.cloud.R.id.coordinatorLayout);
        appBarLayout = findViewById(com.syvolin.cloud.R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fade the scan header out and the scan menu in while the app bar collapses
                float alpha = 1;
                if (scanLayoutHeight == 0){
                    alpha = 1;
                } else {
                    // verticalOffset runs from 0 when expanded down to -scanLayoutHeight when
                    // collapsed; with height 200 and offset -50, alpha = 150/200 = 0.75, so the
                    // menu icon shows at 0.25 and becomes clickable because alpha is below 1.
                    alpha = (float) (verticalOffset + scanLayoutHeight) * 1.0f / scanLayoutHeight;
                }

                scanLayout.setAlpha(alpha);
                getMenu(R.id.save).setAlpha(1.0f - alpha);
                getMenu(R.id.save).setEnabled(alpha < 1.0f);
            }
        });
    }

    /**
     * Stores the type code and hasSubstance in the static CameraModelConfig for later pairing
     * screens, records a selection statistic, opens the screen for that code and closes this one.
     */
    private void openConnectFlow(String model, String type, boolean hasSubstance) {
        CameraModelConfig.model = type;
        CameraModelConfig.hasSubstance = hasSubstance;
        if (RegionConfig.isChina() && isMiSelectEnabled())
            StatisticHelper.trackEventValue(this, "MiSelectCamera", model);
        else
            StatisticHelper.trackEventValue(this, "YiSelectCamera", model);

        // The choice uses the type code stored above, not the model argument, which only feeds
        // statistics; w102 and w12ga pass the code to the charge screen as an extra.
        switch (CameraModelConfig.model) {
            case "h30":
            case "h30ga":
                toActivity(PreConnectActivity.class);
                break;
            case "w102":
            case "w12ga":
                Intent intent = new Intent();
                intent.putExtra("INTENT_KEY_DEVICE_MODEL", CameraModelConfig.model);
                intent.setClass(this, ChargeConnectionActivity.class);
                startActivity(intent);
                break;
            case "d201":
                toActivity(PreConnectDoorbellActivity.class);
                break;
            default:
                toActivity(WaitConnectionActivity.class);
                break;
        }
        // Finishing here means Back from the next screen does not return to this selector.
        finish();
    }

    Disposable disposable;

    /**
     * Finishes this screen when a SwitchToMainEvent arrives, handled on the main thread; onDestroy
     * releases the subscription.
     */
    private void registerRxBus() {

        disposable = EventBus.getInstance()
                .toObservable(SwitchToMainEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SwitchToMainEvent>() {
                    @Override
                    public void accept(SwitchToMainEvent event) throws Exception {
                        finish();
                    }
                });
    }

    // Scroll distance of the list, summed from the item heights above the given position
    public int computeScrollOffset() {

        // Uses the last completely visible item: adds up the heights of every item before it, then
        // subtracts that view's current top to get the scrolled distance.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) cameraTypeList.getLayoutManager();
        int lastCompletedVisibleItemPos = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        View lastVisibleView = linearLayoutManager.findViewByPosition(lastCompletedVisibleItemPos);

        int top = 0;
        for (int i = 0; i <= lastCompletedVisibleItemPos - 1; i++) {
            // The sum is only taken when that position lies within items; otherwise top stays 0.
            if (lastCompletedVisibleItemPos <= items.size()-1) {
                DeviceAllType.ResourceIdProvider type = items.get(i);
                if (type instanceof DeviceAllType.CategoryType) {
                    top += categoryItemHeight;
                } else if (type instanceof DeviceAllType.DeviceType) {
                    top += deviceItemHeight;
                }
            }
        }

        // For example, a header and two devices above the item give 40dp+140dp+140dp in pixels; if
        // the item's view top is 100px, the list has scrolled that sum minus 100.
        return top - lastVisibleView.getTop();
    }

    public void onCategorySelected(View view, int position) {
        // Tapping the category that is already selected does nothing.
        if (selectedCategory != position) {
            // Cleared before scrolling so the position callback ignores the scroll below.
            userScrolling = false;
            collapseAppBar();
            if (null != categoryMenus && !categoryMenus.isEmpty()) {
                for (DeviceAllType.CategoryMenu categoryMenu:categoryMenus) {
                    categoryMenu.setSelected(false);
                }
                DeviceAllType.CategoryMenu categoryMenu = categoryMenus.get(position);
                categoryMenu.setSelected(true);
                categoryAdapter.notifyDataSetChanged();

                //find the category and scroll list
                int top = 0;
                // Adds up the heights of the items before the first one that shares the tapped
                // menu's catalog id; for example, one header and three devices before it give
                // 40dp+3×140dp in pixels.
                for (DeviceAllType.ResourceIdProvider deviceType : items) {
                    if (deviceType.getCatalogResId() == categoryMenu.getType().getCatalogResId()) break;
                    if (deviceType instanceof DeviceAllType.CategoryType) {
                        top += categoryItemHeight;
                    } else if (deviceType instanceof DeviceAllType.DeviceType) {
                        top += deviceItemHeight;
                    }
                }

                int topOfRecycleView = computeScrollOffset();
                // Scrolls by the target offset minus the current offset; a negative difference
                // scrolls up.
                cameraTypeList.scrollBy(0, top - topOfRecycleView);
            }
            selectedCategory = position;
        }
    }

    /**
     * Sets the behavior's offset straight to minus the header height, collapsing the bar at once;
     * it does nothing unless the bar sits in a CoordinatorLayout with an AppBarLayout.Behavior.
     */
    public void collapseAppBar() {
        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
        if (lp != null) {
            if (lp instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) lp).getBehavior();
                AppBarLayout.Behavior appBarLayoutBehavior = null;
                if (behavior instanceof AppBarLayout.Behavior)
                    appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                if (appBarLayoutBehavior != null) {
                    appBarLayoutBehavior.setTopAndBottomOffset(-scanLayoutHeight);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the QR scanner started from permissionCallback; a successful scan
        // closes this screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The header text, header icon and toolbar scan menu all take this path; the result of
        // request 103 goes to permissionCallback.
        if (v.getId() == R.id.tvCameraTypeQrScan ||
                v.getId() == R.id.ivCameraTypeQrcode ||
                v.getId() == R.id.save) {
            PermissionHelper.getInstance(this).requestPermissions(this, 103,
                    permissionCallback,
                    cameraPermissions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_type_select);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        setTitle(R.string.pairing_step_selectDevice02);

        // Order matters: the lists must exist before initView builds adapters, and the
        // subscription is released in onDestroy.
        loadDeviceTypes();
        initView();
        registerRxBus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null)
            if (!disposable.isDisposed())
                disposable.dispose();
    }

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {

            // Once the camera permission is granted, opens the QR scanner for a result under
            // request code 1, passes INTENT_FROM 2 and records a scan statistic.
            Intent intent = new Intent(CameraTypeSelectActivity.this, AppVersionQRCodeScanActivity.class);
            intent.putExtra("INTENT_FROM", 2);
            startActivityForResult(intent, 1);
            StatisticHelper.trackEvent(CameraTypeSelectActivity.this, YiEvent.BindTypeQRCodeScan);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {

        }
    };

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
        // Sends toolbar menu clicks to onClick, so the save menu item triggers the same permission
        // request as the scan header.
        onClick(view);
    }

    @Override
    public void onNavigationIconClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageDuration comes from the parent class; the page's duration is reported on each pause.
        StatisticHelper.trackPageDuration(this, YiEvent.PageCameraTypeSelect, pageDuration);
    }
}
