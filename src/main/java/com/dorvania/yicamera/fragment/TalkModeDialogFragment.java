/*
 * Dialog for picking a talk mode, intercom (0) or conversation (1), starting from initialMode.
 * Tapping either row only moves currentMode and the selected state of its views; the right button
 * reports to the listener only when currentMode differs from initialMode, then dismisses. Choosing
 * conversation for a locked or unsupported device, or with no DeviceInfo, first asks the camera
 * for its realtime state. A plugged-in charger, a query error or a missing camera switches the
 * mode; otherwise the listener's onChargeRequired runs and the mode stays. show is overridden so
 * the fragment transaction executes before show returns.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.util.DisplayUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

public class TalkModeDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView intercomModeText;
    private TextView conversationModeText;
    private ImageView intercomModeIcon;
    private ImageView conversationModeIcon;
    private Button leftButton;
    private Button rightButton;
    private View rootView;
    private TextView intercomDesc;
    private TextView conversationDesc;

    /**
     * May be null; every call through it is guarded.
     */
    private OnTalkModeListener modeListener;
    private int initialMode;// 0 = intercom, 1 = conversation
    private int currentMode;// 0 = intercom, 1 = conversation
    private DeviceInfo deviceInfo;
    private AntsCamera camera;

    /**
     * Both modes start equal, so confirming without a change reports nothing.
     */
    public static TalkModeDialogFragment newInstance(int initialMode, AntsCamera antsCamera, DeviceInfo deviceInfo, OnTalkModeListener modeListener, boolean cancelable) {
        TalkModeDialogFragment dialogFragment = new TalkModeDialogFragment();
        dialogFragment.setModeListener(modeListener);
        dialogFragment.initialMode = initialMode;
        dialogFragment.currentMode = initialMode;
        dialogFragment.deviceInfo = deviceInfo;
        dialogFragment.camera = antsCamera;
        dialogFragment.setCancelable(cancelable);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme while removing the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the window's default background so only the inflated layout draws.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_talk_mode, container);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up and the selection drawn here, before any click can reach onClick or
        // updateModeViews.
        super.onActivityCreated(savedInstanceState);
        intercomModeIcon = (ImageView) rootView.findViewById(R.id.icon_intercom_mode);
        conversationModeIcon = (ImageView) rootView.findViewById(R.id.icon_conversation_mode);
        intercomModeText = (TextView) rootView.findViewById(R.id.tv_intercom_mode);
        conversationModeText = (TextView) rootView.findViewById(R.id.tv_conversation_mode);
        intercomDesc = (TextView) rootView.findViewById(R.id.tvDesIntercom);
        conversationDesc = (TextView) rootView.findViewById(R.id.tvDesConversion);
        leftButton = (Button) rootView.findViewById(R.id.btnAntsDialogLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnAntsDialogRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rootView.findViewById(R.id.llConversation).setOnClickListener(this);
        rootView.findViewById(R.id.llIntercom).setOnClickListener(this);

        updateModeViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Fixed width of 306 dp with wrapped height, set in onStart once the dialog exists.
            dialog.getWindow().setLayout(DisplayUtil.dpToPx(306.0f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setModeListener(OnTalkModeListener modeListener) {
        this.modeListener = modeListener;
    }

    /**
     * Exactly one row's icon, text and description are selected; any value other than 0 selects
     * the conversation row.
     */
    private void updateModeViews() {
        if (currentMode == 0) {
            intercomModeIcon.setSelected(true);
            intercomModeText.setSelected(true);
            intercomDesc.setSelected(true);
            conversationModeIcon.setSelected(false);
            conversationModeText.setSelected(false);
            conversationDesc.setSelected(false);
        } else {
            intercomModeIcon.setSelected(false);
            intercomModeText.setSelected(false);
            intercomDesc.setSelected(false);
            conversationModeIcon.setSelected(true);
            conversationModeText.setSelected(true);
            conversationDesc.setSelected(true);
        }
    }

    private void applyConversationMode() {
        currentMode = 1;
        updateModeViews();
    }

    private void queryChargerAndSwitch() {
        if (camera == null) {
            applyConversationMode();
            return;
        }

        camera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp result) {
                // A null result counts the same as no charger, so the listener is asked to prompt
                // for charging.
                if (result != null && result.charger_plugin == 1) {
                    applyConversationMode();
                } else {
                    if (modeListener != null) {
                        modeListener.onChargeRequired();
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                // A failed query does not block the switch.
                applyConversationMode();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAntsDialogLeft:
                dismiss();
                break;
            case R.id.btnAntsDialogRight:
                // For example, starting at 0, tapping conversation and then intercom leaves
                // currentMode at 0, so no callback fires.
                if (currentMode != initialMode && modeListener != null) {
                    modeListener.onModeConfirmed(currentMode == 1);
                }
                dismiss();
                break;
            case R.id.llIntercom:
                if (currentMode != 0) {
                    currentMode = 0;
                    updateModeViews();
                }
                break;
            case R.id.llConversation:
                if (currentMode != 1) {
                    // Locked or unsupported devices, or a missing deviceInfo, switch only through the
                    // charger check. The return has the same effect as break here.
                    if (deviceInfo == null || deviceInfo.isTalkModeLocked() || deviceInfo.isTalkModeUnsupported()) {
                        queryChargerAndSwitch();
                        return;
                    }
                    currentMode = 1;
                    updateModeViews();
                }
                break;
        }
    }

    public void show(FragmentManager manager) {
        show(manager, "TalkModeDialogFragment");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int backStackId = super.show(transaction, tag);
        // Runs the pending transaction at once, so the dialog's views exist when show returns.
        getFragmentManager().executePendingTransactions();
        return backStackId;
    }

    public interface OnTalkModeListener {
        /**
         * @param changeToConversation true to change to conversation mode
         */
        void onModeConfirmed(boolean changeToConversation);

        /**
         * Called when a conversation selection is refused because the charger check did not report
         * a plugged-in charger.
         */
        void onChargeRequired();
    }
}
