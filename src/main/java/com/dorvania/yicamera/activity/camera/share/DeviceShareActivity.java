/*
 * Sends invitations and removals for "uid" through DeviceShareManager. After a successful invite,
 * the returned invitation code is drawn as a QR image. Every invite and removal ends by querying
 * the share list again, so the rows always show the server's answer rather than a local edit. Each
 * query rebuilds the list from its JSON array, one inflated row per account, each with its own
 * remove button.
 */
package com.dorvania.yicamera.activity.camera.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The owner shares camera "uid" (from the camera settings, or a share push): invites an account
 * by its name, shows the invitation's code as a QR code for the invitee to scan, and lists the
 * accounts the camera is shared with, each with a button that removes its share.
 */
public class DeviceShareActivity extends SimpleBarRootActivity {
    /**
     * The uid is read once in onCreate and used for every invite, query and removal.
     */
    private String uid;
    private EditText accountView;
    private ImageView qrCodeView;
    private LinearLayout usersView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);
        setTitle(getString(R.string.share_title));
        uid = getIntent().getStringExtra("uid");
        accountView = findViewById(R.id.etShareAccount);
        qrCodeView = findViewById(R.id.ivShareQRCode);
        usersView = findViewById(R.id.llShareUsers);
        findViewById(R.id.btnShareInvite).setOnClickListener(v -> invite());
        // The list is filled on opening; the QR image is made visible only after an invite
        // succeeds.
        loadShareUsers();
    }

    private void invite() {
        // The text is trimmed, so blank input sends nothing.
        String account = accountView.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            return;
        }
        showLoading();
        DeviceShareManager.getInstance().invite(uid, account, (success, code, invitationCode) -> {
            dismissLoading();
            if (!success) {
                getHelper().showMessage(R.string.share_failed);
                return;
            }
            getHelper().showMessage(R.string.share_invite_sent);
            qrCodeView.setImageBitmap(qrCode(invitationCode));
            qrCodeView.setVisibility(View.VISIBLE);
            // The list is reloaded so the new invitee appears, normally as pending.
            loadShareUsers();
        });
    }

    private void loadShareUsers() {
        DeviceShareManager.getInstance().queryShareUsers(uid, (success, code, users) -> {
            // When the query fails, the rows already shown are left as they are.
            if (success) {
                showShareUsers(users);
            }
        });
    }

    private void showShareUsers(JSONArray users) {
        // Old rows are cleared first so that repeated loads do not stack duplicates.
        usersView.removeAllViews();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            final String account = user.optString("account");
            View row = LayoutInflater.from(this).inflate(R.layout.item_device_share, usersView, false);
            ((TextView) row.findViewById(R.id.tvShareName)).setText(account);
            ((TextView) row.findViewById(R.id.tvShareState)).setText(
                    user.optInt("status") == InvitationInfoInvitee.STATUS_ACCEPTED
                            ? R.string.share_state_accepted : R.string.share_state_pending);
            TextView remove = row.findViewById(R.id.btnShareAction);
            remove.setText(R.string.share_remove);
            // Each row captures its own account, so its button removes that share only.
            remove.setOnClickListener(v -> removeShare(account));
            usersView.addView(row);
        }
    }

    private void removeShare(String account) {
        showLoading();
        DeviceShareManager.getInstance().removeShare(uid, account, (success, code, removed) -> {
            dismissLoading();
            if (!success) {
                getHelper().showMessage(R.string.share_failed);
            }
            // The list is reloaded after a failure as well, so the rows match the server either
            // way.
            loadShareUsers();
        });
    }

    /** The QR code of text, black on white, 400 pixels square; null when ZXing cannot encode it. */
    static Bitmap qrCode(String text) {
        try {
            // ZXing returns a module matrix sized to the requested 400 by 400, and the bitmap
            // takes that matrix's size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            // RGB_565 has no alpha channel, which is enough for pure black and white.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    // Each set module becomes a black pixel and each clear one a white pixel, one
                    // pixel at a time.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
