/*
 * Shows a one-time, tap-to-dismiss guide overlay over the playback screen, placing its icons,
 * arrows and text by computing pixel margins from the screen size, several dimension resources and
 * the activity-scoped view model's width. onViewCreated reads two arguments, lays out every tip
 * group, then picks which tip to show from three stored preference flags, and closes at once if
 * none applies. Each tap in onClick hides the current tip, clears its flag so it is not offered
 * again, and either reveals the next tip or closes the dialog. One flag covers both the timing and
 * the cloud tips, which are shown one after the other.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseDialogFragment;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel;

public class PlaybackGuideFragment extends BaseDialogFragment implements View.OnClickListener {

    private RelativeLayout timingTipLayout;
    private RelativeLayout timingIconLayout;
    private ImageView timingArrow;
    private LinearLayout timingTextLayout;
    private RelativeLayout cloudTipLayout;
    private ImageView cloudIcon;
    private ImageView cloudArrow;
    private LinearLayout cloudTextLayout;
    private RelativeLayout liveTipLayout;
    private ImageView liveIcon;
    private ImageView liveArrow;
    private TextView liveText;
    private RelativeLayout timingSupportTipLayout;
    private PlaybackMenuViewModel viewModel;
    private int screenWidth;
    private int screenHeight;
    private int videoWidth;
    /**
     * Selects one of four live-tip placements (0 to 3) in positionLiveViews; stays 0 when the
     * argument is absent, and a negative value keeps the live tip hidden.
     */
    private int backLiveTipIndex = 0;
    /**
     * Set from the TIMING_SELECT_CLICK argument; the timing-support tip is only shown when this is
     * true and its preference flag is still set.
     */
    private boolean timingSelectClicked = false;

    public PlaybackGuideFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playback_guide_dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each key is checked with containsKey first, so a missing argument leaves the field's
        // default in place.
        if (getArguments() != null && getArguments().containsKey("SHOW_BACK_LIVE_TIP_INDEX")) {
            backLiveTipIndex = getArguments().getInt("SHOW_BACK_LIVE_TIP_INDEX", 0);
        }
        if (getArguments() != null && getArguments().containsKey("TIMING_SELECT_CLICK")) {
            timingSelectClicked = getArguments().getBoolean("TIMING_SELECT_CLICK", false);
        }
        // 获取屏幕宽高
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        timingTipLayout = view.findViewById(R.id.rlTimingTip);
        timingTipLayout.setOnClickListener(this);
        timingIconLayout = view.findViewById(R.id.rlTimingIcon);
        timingArrow = view.findViewById(R.id.ivTimingArrow);
        timingTextLayout = view.findViewById(R.id.llTimingText);

        cloudTipLayout = view.findViewById(R.id.rlCloudTip);
        cloudTipLayout.setOnClickListener(this);
        cloudIcon = view.findViewById(R.id.ivCloudIcon);
        cloudArrow = view.findViewById(R.id.ivCloudArrow);
        cloudTextLayout = view.findViewById(R.id.llCloudText);

        liveTipLayout = view.findViewById(R.id.rlLiveTip);
        liveTipLayout.setOnClickListener(this);
        liveIcon = view.findViewById(R.id.ivLiveIcon);
        liveArrow = view.findViewById(R.id.ivLiveArrow);
        liveText = view.findViewById(R.id.tvLiveText);

        timingSupportTipLayout = view.findViewById(R.id.rlTimingSupportTip);
        timingSupportTipLayout.setOnClickListener(this);

        // Layout params are applied to every group before any is made visible; the live group uses
        // backLiveTipIndex, and a negative index takes that method's default branch.
        positionTimingViews();
        positionCloudViews();
        positionLiveViews(backLiveTipIndex);

        // Priority order: the timing tip (which leads to the cloud tip) while the cloud flag is
        // set; else the live tip, optionally with the timing-support tip; else the timing-support
        // tip alone; else the dialog closes. All flags default to true, so on first use the timing
        // tip comes first.
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_CLOUD_TIP", true)) {
            positionTimingViews();
            positionCloudViews();
            timingTipLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Both the live and the timing-support tips can be visible together here; tapping the live
        // tip then clears both flags.
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_LIVE_TIP", true) && backLiveTipIndex >= 0) {
            positionLiveViews(backLiveTipIndex);
            liveTipLayout.setVisibility(View.VISIBLE);
            if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_TIMING_TIP", true) && timingSelectClicked) {
                timingSupportTipLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (PreferenceHelper.getInstance().getBoolean("PREF_KEY_MULTI_TIMING_TIP", true) && timingSelectClicked) {
            timingSupportTipLayout.setVisibility(View.VISIBLE);
        } else {
            // No tip qualifies, so the dialog is closed immediately instead of being left as an
            // empty overlay.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity so it shares that activity's view model; onCreate runs
        // before onViewCreated, so videoWidth is ready when positionLiveViews uses it in cases 1
        // and 3.
        viewModel = ViewModelProviders.of(getActivity()).get(PlaybackMenuViewModel.class);
        videoWidth = viewModel.getWidth();
        viewModel.getHeight();
    }

    /**
     * Places the timing icon as a square of the height_60dp size at the parent's right edge, the
     * arrow to its left and half an icon down, and the text under the arrow with the icon's right
     * margin so the text's right edge lines up with the icon.
     */
    private void positionTimingViews() {
        // 定时播放指引相关View
        // 定时图标为 60dp 见方，靠右放置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.height_60dp), getResources().getDimensionPixelSize(R.dimen.height_60dp));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 右边距为 78dp 加上 78dp 与 60dp 差值的一半
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.height_78dp) + (getResources().getDimensionPixelSize(R.dimen.height_78dp) - getResources().getDimensionPixelSize(R.dimen.height_60dp)) / 2;
        // For example, with height_78dp at 234 px and height_60dp at 180 px, the right margin is
        // 234 + (234 - 180) / 2 = 261 px.
        timingIconLayout.setLayoutParams(params);

        // 设置箭头显示位置
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.rlTimingIcon);
        arrowLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.height_60dp) / 2;
        timingArrow.setLayoutParams(arrowLayoutParams);

        // 设置文字显示
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textLayoutParams.addRule(RelativeLayout.BELOW, R.id.ivTimingArrow);
        textLayoutParams.rightMargin = params.rightMargin;
        timingTextLayout.setLayoutParams(textLayoutParams);
    }

    /**
     * Places the cloud icon by left and top margins measured from the screen centre, while the
     * arrow and text are anchored to the right edge by right margins, so both sides are measured
     * from the same centre line. The (height_30dp - height_50dp) / 2 term is integer division and
     * truncates toward zero when negative.
     */
    private void positionCloudViews() {
        // 云录服务相关View设置
        // 以屏幕中心为基准摆放云录图标
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Worked example on a 1920 x 1080 screen with height_30dp at 90 px and height_50dp at 150
        // px: top = 540 - 90 + (90 - 150) / 2 = 420 and left = 960 - 180 - 30 = 750.
        params.topMargin = (screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        params.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        cloudIcon.setLayoutParams(params);

        // 设置云录箭头显示位置
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Same example: right margin = 960 + 180 = 1140 and top = 540 - (90 + 150 - 30) = 330.
        arrowLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
        arrowLayoutParams.topMargin = screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) + getResources().getDimensionPixelSize(R.dimen.height_50dp) - (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);
        cloudArrow.setLayoutParams(arrowLayoutParams);

        // 设置文字显示
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Same example: top = 540 - 180 - 150 = 210 and right margin = 960 + 90 - 30 = 1020.
        textLayoutParams.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 - getResources().getDimensionPixelSize(R.dimen.height_50dp);
        textLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
        cloudTextLayout.setLayoutParams(textLayoutParams);
    }

    /**
     * Places the live-tip icon, arrow and text for index current; each case fills the same three
     * params, which are applied together after the switch.
     */
    private void positionLiveViews(int current) {
        // 回看回放相关View设置
        // 设置回看回放图标位置摆放
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置回看回放箭头显示位置
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 设置文字显示
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 0、1 以屏幕高度一半为基准，2、3 以屏幕底部为基准；1、3 再按宽度值的一半水平偏移
        switch (current) {
            // Case 0 matches the cloud layout except that the text's top margin subtracts
            // layout_height_10dp instead of a second height_30dp.
            case 0:
                params.topMargin = (screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                params.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;

                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                arrowLayoutParams.topMargin = screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) + getResources().getDimensionPixelSize(R.dimen.height_50dp) - (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);

                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayoutParams.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                textLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            // Case 1 shifts every horizontal value by videoWidth / 2: the icon's left margin grows
            // by it and both right margins shrink by it, so all three views move right together.
            // With videoWidth at 960 px in the earlier example, left = 960 + 480 - 180 - 30 = 1230
            // and the arrow's right margin = 960 - 480 + 180 = 660.
            case 1:
                params.topMargin = (screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp)) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                params.leftMargin = screenWidth / 2 + videoWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;

                // 设置回看回放箭头显示位置
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.rightMargin = screenWidth / 2 - videoWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                arrowLayoutParams.topMargin = (screenHeight / 2 - (getResources().getDimensionPixelSize(R.dimen.height_30dp) + getResources().getDimensionPixelSize(R.dimen.height_50dp) - (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2));

                // 设置文字显示
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayoutParams.topMargin = screenHeight / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                textLayoutParams.rightMargin = screenWidth / 2 - videoWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            // Cases 2 and 3 repeat cases 0 and 1 but measure every vertical margin from the full
            // screen height instead of its half.
            case 2:
                params.topMargin = (screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp)) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                params.leftMargin = screenWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;

                // 设置回看回放箭头显示位置
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                arrowLayoutParams.topMargin = screenHeight - (getResources().getDimensionPixelSize(R.dimen.height_30dp) + getResources().getDimensionPixelSize(R.dimen.height_50dp) - (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);

                // 设置文字显示
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayoutParams.topMargin = screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                textLayoutParams.rightMargin = screenWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            case 3:
                params.topMargin = (screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp)) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                params.leftMargin = screenWidth / 2 + videoWidth / 2 - getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2 + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;

                // 设置回看回放箭头显示位置
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.rightMargin = screenWidth / 2 - videoWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) * 2;
                arrowLayoutParams.topMargin = screenHeight - (getResources().getDimensionPixelSize(R.dimen.height_30dp) + getResources().getDimensionPixelSize(R.dimen.height_50dp) - (getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.height_30dp)) / 2);

                // 设置文字显示
                textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                textLayoutParams.topMargin = screenHeight - getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp) - getResources().getDimensionPixelSize(R.dimen.layout_height_10dp);
                textLayoutParams.rightMargin = screenWidth / 2 - videoWidth / 2 + getResources().getDimensionPixelSize(R.dimen.height_30dp) + (getResources().getDimensionPixelSize(R.dimen.height_30dp) - getResources().getDimensionPixelSize(R.dimen.height_50dp)) / 2;
                break;
            // Any other index, negative ones included, leaves all three params with no rules or
            // margins, so the views sit at the parent's top-left corner; onViewCreated only shows
            // the live tip for non-negative indices.
            default:
                break;
        }

        // Applied after the switch so a single setLayoutParams per view covers every branch.
        liveIcon.setLayoutParams(params);
        liveArrow.setLayoutParams(arrowLayoutParams);
        liveText.setLayoutParams(textLayoutParams);
    }


    @Override
    public void onClick(View v) {
        // The timing tip leads straight into the cloud tip; the shared cloud flag is cleared here,
        // so the pair is not offered again even if the cloud tip is never tapped.
        if (v.getId() == R.id.rlTimingTip) {
            // 切换到云录指引
            timingTipLayout.setVisibility(View.GONE);
            cloudTipLayout.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_CLOUD_TIP", false);
        } else if (v.getId() == R.id.rlCloudTip) {
            cloudTipLayout.setVisibility(View.GONE);
            dismissAllowingStateLoss();
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_CLOUD_TIP", false);
        } else if (v.getId() == R.id.rlLiveTip) {
            liveTipLayout.setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_LIVE_TIP", false);
            // The timing-support tip may be showing together with the live tip; one tap closes
            // both, so its flag is cleared only when it was actually visible.
            if (timingSupportTipLayout.getVisibility() == View.VISIBLE) {
                timingSupportTipLayout.setVisibility(View.GONE);
                PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_TIMING_TIP", false);
            }
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.rlTimingSupportTip) {
            // Tapping this tip clears only the timing flag and closes the dialog, even when the
            // live tip is also visible, which leaves the live flag set.
            timingSupportTipLayout.setVisibility(View.GONE);
            PreferenceHelper.getInstance().putBoolean("PREF_KEY_MULTI_TIMING_TIP", false);
            dismissAllowingStateLoss();
        }
    }
}
