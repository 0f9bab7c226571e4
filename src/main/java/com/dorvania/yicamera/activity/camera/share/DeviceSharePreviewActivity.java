/*
 * Lists share invitations addressed to the signed-in user. onCreate finds the list container and
 * calls loadInvitations. That method asks DeviceShareManager for the cloud list, and on success
 * rewrites the InvitationDao store from it. Whether or not the query succeeds, showInvitations
 * then draws rows from the store. A row's accept button runs accept, whose reply triggers
 * loadInvitations again, so every change goes back through the same query, store and redraw.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.db.InvitationDao;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.List;

/**
 * Share management (from the "Me" tab): the cameras other accounts shared with the user. The
 * invitations come from the cloud, are marked seen and stored (InvitationDao); without a reply
 * the stored ones show. A pending one has a button that accepts it, after which the camera is in
 * the device list.
 */
public class DeviceSharePreviewActivity extends SimpleBarRootActivity {
    /**
     * Container whose rows showInvitations clears and rebuilds on each load.
     */
    private LinearLayout invitationsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_preview);
        setTitle(getString(R.string.share_management_title));
        invitationsView = findViewById(R.id.llInvitations);
        loadInvitations();
    }

    private void loadInvitations() {
        DeviceShareManager.getInstance().queryInvitations((success, code, invitations) -> {
            if (success) {
                for (InvitationInfoInvitee invitation : invitations) {
                    // Set before saving so the stored copies carry the seen state.
                    invitation.displayState = InvitationInfoInvitee.DISPLAY_SEEN;
                }
                // Clearing first makes the store hold just this reply's list instead of adding it
                // to older rows.
                InvitationDao.getInstance().clear();
                InvitationDao.getInstance().saveAll(invitations);
            }
            // Read from the store even after a failed query, so the last saved list still shows
            // when the cloud does not answer.
            showInvitations(InvitationDao.getInstance().getAll());
        });
    }

    private void showInvitations(List<InvitationInfoInvitee> invitations) {
        // Needed because loading runs again after every accept; without it each reload would
        // append a second copy of the rows.
        invitationsView.removeAllViews();
        findViewById(R.id.tvShareNone).setVisibility(invitations.isEmpty() ? View.VISIBLE : View.GONE);
        for (final InvitationInfoInvitee invitation : invitations) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_device_share, invitationsView, false);
            // A null or empty deviceName falls back to the uid. For example, deviceName "Porch"
            // and fromUser "u1" give "Porch (u1)".
            String name = TextUtils.isEmpty(invitation.deviceName) ? invitation.uid : invitation.deviceName;
            ((TextView) row.findViewById(R.id.tvShareName)).setText(name + " (" + invitation.fromUser + ")");
            // Any status other than STATUS_PENDING is labelled as accepted.
            boolean pending = invitation.status == InvitationInfoInvitee.STATUS_PENDING;
            ((TextView) row.findViewById(R.id.tvShareState)).setText(
                    pending ? R.string.share_state_pending : R.string.share_state_accepted);
            TextView accept = row.findViewById(R.id.btnShareAction);
            accept.setText(R.string.share_accept);
            accept.setVisibility(pending ? View.VISIBLE : View.GONE);
            // The listener is set on every row, but the button is hidden unless the invitation is
            // pending. Each lambda captures its own invitation's code.
            accept.setOnClickListener(v -> accept(invitation.code));
            invitationsView.addView(row);
        }
    }

    private void accept(String code) {
        showLoading();
        // Loading is dismissed and the list reloaded whether or not the accept succeeded.
        DeviceShareManager.getInstance().accept(code, (success, result, accepted) -> {
            dismissLoading();
            getHelper().showMessage(success ? R.string.share_accepted : R.string.share_failed);
            loadInvitations();
        });
    }
}
