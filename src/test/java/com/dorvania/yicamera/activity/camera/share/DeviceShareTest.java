/*
 * Plays out camera sharing between two accounts through the app's screens. ann's share screen
 * sends an invitation and shows a QR code, which is decoded from its bitmap with ZXing, and bob
 * then passes that text to the scan screen or accepts from the preview screen. Results are checked
 * on both sides: bob's device list through DeviceManager, the invitations stored by InvitationDao,
 * and the accepted shares kept by DeviceShareArea. signIn switches the process to one account at a
 * time, so each step must run after the sign-in of the user it acts for.
 */
package com.dorvania.yicamera.activity.camera.share;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.db.InvitationDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.cloud.CloudServer;
import standin.cloud.DeviceShareArea;

/**
 * Sharing camera CAM1 of ann with bob, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceShareTest {
    @Before
    public void twoAccounts() throws Exception {
        // Both accounts use the same password; their ids 10001 and 10002 keep them apart.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addAccount("bob@example.com", "pw", "10002", "tok-2", "secret-2");
        // CAM1 is listed only under ann's id, so bob can see it only through a share.
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Porch"));
    }

    private DeviceShareActivity shareScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceShareActivity.class);
        intent.putExtra("uid", "CAM1");
        // Each call builds a new instance, so its user list is loaded afresh for whoever is signed
        // in.
        return Robolectric.buildActivity(DeviceShareActivity.class, intent).setup().get();
    }

    /** ann invites bob on her share screen; returns the text of the QR code it then shows. */
    private String annInvitesBob() throws Exception {
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceShareActivity share = shareScreen();
        ((EditText) share.findViewById(R.id.etShareAccount)).setText("bob@example.com");
        // The invitation goes out asynchronously, so the test waits for bob's row to appear.
        share.findViewById(R.id.btnShareInvite).performClick();
        LinearLayout users = share.findViewById(R.id.llShareUsers);
        idleUntil(() -> users.getChildCount() == 1);
        assertEquals("bob@example.com", ((TextView) users.getChildAt(0).findViewById(R.id.tvShareName)).getText().toString());
        // Reads the QR code's pixels from the ImageView's bitmap and decodes them; decode throws
        // if it finds no code, which fails the test.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivShareQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    private static Result scanned(String text) {
        // A Result as a scanner would report it, carrying only the text and the QR format, with no
        // raw bytes or points.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /** bob signs in and scans the invitation's code, which accepts it. */
    private void bobScans(String code) throws Exception {
        assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        DeviceShareQRCodeScanActivity scan = Robolectric.buildActivity(DeviceShareQRCodeScanActivity.class).setup().get();
        // Hands the text over as if the camera had scanned it; the wait then runs until the scan
        // screen finishes.
        scan.handleResult(scanned(code));
        idleUntil(scan::isFinishing);
    }

    @Test
    public void bobScansAnnsInvitationThenSeesTheCameraUntilAnnRemovesTheShare() throws Exception {
        bobScans(annInvitesBob());
        // After the scan the camera is in bob's device list, marked as shared and as coming from
        // ann.
        DeviceInfo camera = DeviceManager.getInstance().getDeviceByUid("CAM1");
        assertTrue(camera.isShare);
        assertEquals("ann@example.com", camera.fromUser);

        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceShareActivity share = shareScreen();
        LinearLayout users = share.findViewById(R.id.llShareUsers);
        idleUntil(() -> users.getChildCount() == 1);
        View bob = users.getChildAt(0);
        // ann's list now shows bob as accepted; the row's action button then removes him, and the
        // cloud's accepted list for CAM1 becomes empty.
        assertEquals(share.getString(R.string.share_state_accepted), ((TextView) bob.findViewById(R.id.tvShareState)).getText().toString());
        bob.findViewById(R.id.btnShareAction).performClick();
        idleUntil(() -> users.getChildCount() == 0);
        assertEquals(Collections.emptyList(), DeviceShareArea.acceptedBy("CAM1"));

        assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        // A one-element array lets the subscriber lambda set a flag, and the wait runs the looper
        // until the fetch emits.
        boolean[] fetched = new boolean[1];
        DeviceManager.getInstance().fetchMyDevices().subscribe(devices -> fetched[0] = true);
        idleUntil(() -> fetched[0]);
        assertNull(DeviceManager.getInstance().getDeviceByUid("CAM1"));
    }

    @Test
    public void bobOpensTheSharedCamerasSettingsFromTheHomeTabAndLeavesTheShare() throws Exception {
        bobScans(annInvitesBob());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvDeviceList);
        View[] gear = new View[1];
        // Each wait round measures the list and lays it out in a 1080 by 5000 frame so its rows
        // get bound, then looks for a row carrying the settings gear and keeps the last one found.
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.ivCameraSetting) != null) {
                    gear[0] = list.getChildAt(i).findViewById(R.id.ivCameraSetting);
                }
            }
            return gear[0] != null;
        });
        gear[0].performClick();
        // For a camera shared with bob, the gear opens the shared-camera settings screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraSharedSettingActivity.class.getName(), next.getComponent().getClassName());
        CameraSharedSettingActivity settings = Robolectric.buildActivity(CameraSharedSettingActivity.class, next).setup().get();
        // Remove opens a confirmation dialog; clicking the right button of each
        // SimpleDialogFragment shown confirms leaving the share.
        settings.findViewById(R.id.btnCameraRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                ((SimpleDialogFragment) shown).getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
            }
        }
        idleUntil(settings::isFinishing);
        assertEquals(Collections.emptyList(), DeviceShareArea.acceptedBy("CAM1"));
        // the home tab's list, loaded again once the share is left, no longer has the camera
        idleUntil(() -> DeviceManager.getInstance().getDeviceByUid("CAM1") == null);
        assertNull(DeviceManager.getInstance().getDeviceByUid("CAM1"));
    }

    @Test
    public void aScannedCodeOfNoInvitationIsRefusedAndScanningGoesOn() throws Exception {
        // The invitation is created but never scanned; bob scans a code that matches no
        // invitation.
        annInvitesBob();
        assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        DeviceShareQRCodeScanActivity scan = Robolectric.buildActivity(DeviceShareQRCodeScanActivity.class).setup().get();
        scan.handleResult(scanned("share-999"));
        String refused = scan.getString(R.string.share_failed);
        // The refusal shows up as a toast with the share_failed text, and the scan screen stays
        // open with no camera added.
        idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        assertNull(DeviceManager.getInstance().getDeviceByUid("CAM1"));
    }

    @Test
    public void theSharesReceivedAreStoredAsSeenAndAPendingOneIsAcceptedWithItsButton() throws Exception {
        annInvitesBob();
        assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        // Opening the preview loads bob's received invitations into the list and stores them
        // locally.
        DeviceSharePreviewActivity preview = Robolectric.buildActivity(DeviceSharePreviewActivity.class).setup().get();
        LinearLayout invitations = preview.findViewById(R.id.llInvitations);
        idleUntil(() -> invitations.getChildCount() == 1);
        InvitationInfoInvitee stored = InvitationDao.getInstance().getAll().get(0);
        assertEquals(InvitationInfoInvitee.STATUS_PENDING, stored.status);
        // The stored invitation is still pending but is marked as seen.
        assertEquals(InvitationInfoInvitee.DISPLAY_SEEN, stored.displayState);

        // Accepting from the row adds CAM1 to bob's devices; the row stays but its action button
        // is hidden, and the stored status turns to accepted.
        invitations.getChildAt(0).findViewById(R.id.btnShareAction).performClick();
        idleUntil(() -> DeviceManager.getInstance().getDeviceByUid("CAM1") != null);
        idleUntil(() -> invitations.getChildCount() == 1
                && invitations.getChildAt(0).findViewById(R.id.btnShareAction).getVisibility() == View.GONE);
        assertEquals(InvitationInfoInvitee.STATUS_ACCEPTED, InvitationDao.getInstance().getAll().get(0).status);
    }
}
