/*
 * Lets the user of a camera shared with them remove it from their account. The view shows the
 * device nickname and a remove button. The button opens a confirmation dialog, and confirming
 * sends a delete request through DeviceApiManager. When the server reports success, or one of two
 * listed error codes, the device is removed from the local DeviceManager, a DeviceRefreshEvent is
 * posted, and the app returns to MainActivity. The device field is loaded once in onViewCreated
 * and is what the confirm callback later deletes.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.DeviceApiManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.DeviceRefreshEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.log.AntsLog;

public class CameraSettingShareFragment extends SimpleBarRootFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated from the uid lookup and read when the confirm dialog's right button is
     * tapped.
     */
    private DeviceInfo device;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_camera_setting_share;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.system_settings);
        // The uid is read from the host activity's intent extra "uid", so the hosting activity
        // must carry it. The device must also be found, because nickName is read with no null
        // check.
        String uid = getActivity().getIntent().getStringExtra("uid");
        device = DeviceManager.getInstance().getDeviceByUid(uid);
        LabelLayout llDeviceName = (LabelLayout) findView(R.id.llCameraName);
        TextView nameTextView = (TextView) llDeviceName.getDescriptionView();
        // Caps the nickname's width at ten ems so a long name stays within the label row.
        nameTextView.setMaxEms(10);
        nameTextView.setText(device.nickName);
        Button btnDeviceRemove = (Button) findView(R.id.btnCameraRemove);
        btnDeviceRemove.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCameraRemove) {
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        // Only the right button deletes; the left button closes the dialog and does nothing else.
        getHelper().showConfirmDialog(R.string.share_hint_cancleSharedBy, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                deleteDevice(device);
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }
        });
    }


    private void deleteDevice(final DeviceInfo device) {
        // The loading indicator stays up until the server callback, which dismisses it on every
        // outcome before branching.
        showLoading();
        //删除设备
        DeviceApiManager.getInstance().deleteDevice(device.uid, new DeviceApiManager.Callback<Boolean>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, Boolean result) {
                dismissLoading();
                // The callback can arrive after the fragment has left its activity; only the
                // navigation needs a live activity.
                if (isSuccess) {
                    // Local removal and the refresh event happen before the activity check, so the
                    // device list is updated even when the fragment is already detached.
                    DeviceManager.getInstance().removeDeviceByUid(device.uid);
                    EventBus.getInstance().post(new DeviceRefreshEvent());
                    if (getActivity() == null) return;
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in
                    // the task and closes the activities above it, instead of stacking a new
                    // MainActivity on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    AntsLog.E("delete failed " + errorCode);
                    // These two codes are handled like success: the device is dropped locally and
                    // the user goes back to MainActivity. Any other code only shows a failure
                    // message and keeps the device.
                    if (errorCode == 41406 || errorCode == 20243) {
                        DeviceManager.getInstance().removeDeviceByUid(device.uid);
                        EventBus.getInstance().post(new DeviceRefreshEvent());
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the uid in the fragment arguments under the "uid" key.
     */
    public static CameraSettingShareFragment newInstance(String uid) {
        CameraSettingShareFragment fragment = new CameraSettingShareFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        fragment.setArguments(arguments);
        return fragment;
    }
}
