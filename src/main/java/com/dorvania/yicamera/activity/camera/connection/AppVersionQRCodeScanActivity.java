/*
 * Scans a pairing QR code with the camera and decides, from the code's text, the login region and
 * the user, what happens next. handleResult rejects empty codes and codes that are not 20
 * characters long. It then either only applies a locale (intentFrom 1) or runs checkScanResult.
 * checkScanResult sets the shared failureType and message fields, with checkRegionAllowed also
 * writing message, and logs the outcome through reportScanResult. It then either shows a dialog
 * whose buttons act on failureType or hands the code to routeToDevice, which stores the model
 * globally, opens the next pairing screen for that model and finishes.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.kami_h5.KamiH5Activity;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class AppVersionQRCodeScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    private boolean flashOn;
    private boolean autoFocus;
    private ArrayList<Integer> selectedFormats;
    private ZXingScannerView scannerView;
    /**
     * Read from the INTENT_FROM extra. 1 makes a scan only set the locale, and 2 sends n20/n30
     * codes with a gateway to the H5 bind page instead of returning them as a result. Any other
     * value, 0 by default, takes the normal path.
     */
    private int intentFrom = 0;
    private Intent launchIntent;
    /**
     * Dialog text built by checkScanResult or, for a region mismatch, by checkRegionAllowed; it
     * keeps its value between scans until something overwrites it.
     */
    private String message;
    /**
     * Outcome code of the last checked scan. 0 and 6 lead to routing; 2, 3, 4, 5 and 7 show a
     * dialog, and the dialog's right button reads this field at click time to pick its action.
     */
    private int failureType;

    private void applyLocaleAndFinish(String rawQrCode) {
        // RESULT_OK is set whether or not selectLocale found a matching locale.
        selectLocale(rawQrCode);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void selectLocale(String rawQrCode) {
        // Characters 2 and 3 of the code select the locale, the same two characters the region
        // checks use. For example a code with "US" there picks the locale whose code is "US", and
        // "S1" is looked up as "ID". If nothing matches, the current locale is left unchanged.
        String localeCode = rawQrCode.substring(2, 4);
        if ("S1".equals(localeCode)) {
            localeCode = "ID";
        }
        for (LocaleInfo localeInfo : RegionConfig.locales) {
            if (localeInfo.code.equals(localeCode)) {
                RegionConfig.setLocale(localeInfo);
                break;
            }
        }
    }

    /**
     * The parameter is the whole scanned code, and DeviceInfo.modelFromUid derives the model from it.
     * Every path finishes the activity except the empty-code return. The dialog path finishes it
     * from either button.
     */
    private void routeToDevice(String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        String model = DeviceInfo.modelFromUid(qrCode);
        // Only a yunyi.camera.v1 code in the China region from a user whose type is not "1" stops
        // here; either dialog button ends the activity without storing the model.
        if ("yunyi.camera.v1".equals(model) && RegionConfig.isChina() && !UserManager.getInstance().getUser().getUserType().equals("1")) {
            getHelper().showMessageDialog(R.string.pairing_step_MI, R.string.ok, new DialogButtonListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
                    finish();
                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                    finish();
                }
            });
            return;
        }
        // These values are stored globally for the later pairing screens; BarcodeTipsActivity
        // picks its animation from model. bindFlag is reset on every routed scan.
        CameraModelConfig.model = model;
        CameraModelConfig.bindFlag = false;
        // n20 and n30 need a gateway already known to DeviceManager (hasTnpDevice); without one
        // the no-gateway H5 page opens instead.
        if (model.equals("n20") || model.equals("n30")) {
            boolean hasTnpDevice = DeviceManager.getInstance().hasTnpDevice();
            if (hasTnpDevice) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.uid = qrCode;
                deviceInfo.configName = model;
                // From entry point 2 the H5 bind page opens; otherwise the DeviceInfo goes back to
                // the caller in the "DeviceInfo" extra.
                if (intentFrom == 2) {
                    KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                    companion.launch(this, deviceInfo, companion.getPageNDeviceBind());
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("DeviceInfo", deviceInfo));
                }
            } else {
                KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                companion.launch(this, null, companion.getPageNoGateWay());
            }
        } else if (model.equals("w10")) {
            boolean hasTnpDevice = DeviceManager.getInstance().hasTnpDevice();
            if (hasTnpDevice) {
                boolean hasDevicesWithFewSubs = DeviceManager.getInstance().hasDevicesWithFewSubs();
                if (hasDevicesWithFewSubs) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.uid = "UID";
                    deviceInfo.configName = "w10";
                    KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                    companion.launch(this, deviceInfo, companion.getPageWDeviceBind());
                } else {
                    KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                    companion.launch(this, null, companion.getPageMuchW10());
                }
            } else {
                KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                companion.launch(this, null, companion.getPageNoGateWay());
            }
        } else if (model.equals("n10")) {
            // The remaining models set RESULT_OK and open a native screen: n10 the gateway
            // tutorial, w102/w102s ChargeConnectionActivity, anything else WaitConnectionActivity.
            setResult(RESULT_OK);
            toActivity(GatewayBindTutorialActivity.class);
        } else if (model.equals("w102") || model.equals("w102s")) {
            setResult(RESULT_OK);
            toActivity(ChargeConnectionActivity.class);
        } else {
            setResult(RESULT_OK);
            toActivity(WaitConnectionActivity.class);
        }
        // Every branch above reaches this. The H5 branches never call setResult, so the caller
        // then gets Android's default cancelled result.
        finish();
    }

    private void checkScanResult(String qrCode) {
        String model = DeviceInfo.modelFromUid(qrCode);

        boolean isSpecialCode = isSpecialRegionCode(qrCode);
        // checkRegionAllowed runs on every path and writes message when it returns false. All
        // later paths except failureType 5 overwrite message, so only the login-region mismatch
        // dialog shows that text.
        boolean isAllowRegion = checkRegionAllowed(qrCode);
        // Default title and right-button text; setting okBtn to 0 later makes the right button
        // read OK.
        int title = R.string.pairing_failed_deviceApp1;
        int okBtn = R.string.system_appDownload;
        if (RegionConfig.isChina()) {
            // In China, a code whose characters 2-3 appear in the region list is refused as type
            // 3, and its right button opens a store page.
            if (isSpecialCode) {
                failureType = 3;
                message = getString(R.string.pairing_failed_deviceApp2);
            } else {

                // A user of type "1" skips the model check and gets type 0, which routes the code
                // directly.
                boolean isMiDeviceDisabled = UserManager.getInstance().getUser().getUserType().equals("1");

                title = R.string.pairing_step_deviceMatch;
                if (isMiDeviceDisabled) {
                    failureType = 0;
                    message = getString(R.string.pairing_failed_deviceApp4);
                } else {
                    // For other users, yunyi.camera.v1 and yunyi.camera.mj1 give type 2, a
                    // one-button dialog that finishes the activity; any other model routes as type
                    // 0.
                    switch (model) {
                        case "yunyi.camera.v1":
                            message = getString(R.string.pairing_failed_mi);
                            failureType = 2;
                            title = R.string.pairing_failed_deviceCollect;
                            break;
                        case "yunyi.camera.mj1":
                            message = getString(R.string.paring_connect_app_version_scan_device_choose_m10_yi);
                            failureType = 2;
                            title = R.string.pairing_failed_deviceCollect;
                            break;
                        default:
                            failureType = 0;
                            message = getString(R.string.pairing_failed_deviceApp4);
                            break;
                    }
                }
                okBtn = 0;
            }
        } else {
            // Outside China the order matters. A code starting with "A" is type 7 even if its
            // region is listed, an unlisted region is then type 4, and only listed regions reach
            // the region and model checks.
            if (qrCode.startsWith("A")) {
                failureType = 7;
                message = getString(R.string.connect_app_version_scan_device_app_is_iot_device_prompt);
            } else if (!isSpecialCode) {
                failureType = 4;
                message = getString(R.string.pairing_failed_deviceApp3);
            } else {
                // A region match with a supported model counts as success (6). Anything else is a
                // login-region mismatch (5).
                if (isAllowRegion && isModelSupported(model, qrCode)) {
                    failureType = 6;
                    title = R.string.pairing_step_deviceCollect;
                    message = getString(R.string.paring_connect_app_version_scan_device_choose_success_international_prompt);
                } else {
                    // When the region check failed, message holds what checkRegionAllowed wrote.
                    // For example, a "US" code scanned while logged in outside the USA region
                    // shows login_country_name entry 0 in both placeholders.
                    failureType = 5;
                    title = R.string.paring_connect_app_version_scan_device_login_select_error_title;
                }
                okBtn = 0;
            }
        }
        // Logged once per checked scan, before any dialog or routing, so the report matches the
        // failureType just set.
        reportScanResult();
        DialogButtonListener listener = new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
                // Cancel (left) restarts the camera so the user can scan again.
                resumeScanning();
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                if (failureType == 1) {
                    toActivity(CameraTypeSelectActivity.class);
                    finish();
                } else if (failureType == 2) {
                    finish();
                } else if (failureType == 3) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dorvania.yicamera.international"));
                    startActivity(intent);
                } else if (failureType == 4) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://app.mi.com/details?id=com.dorvania.yicamera"));
                    startActivity(intent);
                } else if (failureType == 5) {
                    // Type 5 logs out, switches the locale to the code's region, and restarts at
                    // the login screen in a new task that clears the existing one.
                    UserManager.getInstance().logout(getApplicationContext());
                    selectLocale(qrCode);
                    Intent intent = new Intent(AppVersionQRCodeScanActivity.this, LoginPlatformInternationalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (failureType == 7) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.yunyi.smartcamera"));
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        };
        // Types 0 and 6 skip the dialog. Type 2 uses a full dialog with only an OK button, and the
        // other types use a titled dialog with Cancel on the left.
        if (failureType != 6 && failureType != 0) {
            if (failureType == 2) {
                getHelper().showFullDialog(getString(title), message, 0, getString(R.string.ok), false, listener);
            } else {
                getHelper().showTitledDialog(getString(title), message, getString(R.string.cancel), getString(okBtn == 0 ? R.string.ok : okBtn), false, listener);
            }
        } else {
            routeToDevice(qrCode);
        }
    }

    private boolean isModelSupported(String model, String qrCode) {
        // An empty model or code counts as supported.
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(qrCode)) {
            // Characters 14-19 are the last six of the 20-character code that handleResult
            // guarantees, so this substring cannot run past the end.
            String season = qrCode.substring(14, 20);
            if (model.equals("yunyi.camera.v1") && qrCode.charAt(1) != '7') return false;
            // The comparison is on strings: "170822" sorts below "170823", so a yunyi.camera.htwo1
            // code ending in it is unsupported.
            if (model.equals("yunyi.camera.htwo1") && season.compareTo("170823") < 0) return false;
        }
        return true;
    }

    private boolean isSpecialRegionCode(String codeStr) {
        String regionAllow = "TW,KR,KP,US,IL,PL,RU,NL,CZ,EU,PH,ID,S1,JP";
        String regionCode = codeStr.substring(2, 4);
        // A substring test on the comma-joined list; it holds the same codes that
        // checkRegionAllowed groups.
        if (regionAllow.contains(regionCode)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the code's region group matches the current login region. Otherwise
     * it formats pairing_failed_region with one login_country_name entry used for both
     * placeholders: US 0, IL 1, KR/KP 2, TW 3, other Europe 4, PH/ID/S1 5, JP 6. A code in no
     * group returns false and leaves message unchanged.
     */
    private boolean checkRegionAllowed(String qrCode) {
        String regionCode = qrCode.substring(2, 4);
        String[] regionNameArray = getResources().getStringArray(R.array.login_country_name);
        if (regionCode.equals("US")) {
            if (RegionConfig.isUsa()) {
                return true;
            } else {
                message = String.format(getString(R.string.pairing_failed_region), regionNameArray[0], regionNameArray[0]);
            }
        } else if (regionCode.equals("IL") || regionCode.equals("EU") || regionCode.equals("PL") || regionCode.equals("RU") || regionCode.equals("NL") || regionCode.equals("CZ")) {
            if (RegionConfig.isEurope()) {
                return true;
            } else {
                if (regionCode.equals("IL")) {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[1], regionNameArray[1]);
                } else {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[4], regionNameArray[4]);
                }
            }
        } else if (regionCode.equals("TW") || regionCode.equals("KR") || regionCode.equals("KP") || regionCode.equals("PH") || regionCode.equals("ID") || regionCode.equals("S1") || regionCode.equals("JP")) {
            // This group accepts any of four login regions, so a TW code passes while logged into
            // Japan.
            if (RegionConfig.isTaiwan() || RegionConfig.isKorea() || RegionConfig.isSoutheastAsia() || RegionConfig.isJapan()) {
                return true;
            } else {
                if (regionCode.equals("TW")) {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[3], regionNameArray[3]);
                } else if (regionCode.equals("KR") || regionCode.equals("KP")) {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[2], regionNameArray[2]);
                } else if (regionCode.equals("JP")) {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[6], regionNameArray[6]);
                } else {
                    message = String.format(getString(R.string.pairing_failed_region), regionNameArray[5], regionNameArray[5]);
                }
            }
        } else if (regionCode.equals("JP")) {
            if (RegionConfig.isJapan()) {
                return true;
            } else {
                message = String.format(getString(R.string.pairing_failed_region), regionNameArray[6], regionNameArray[6]);
            }
        }
        return false;
    }

    /**
     * Restarts the camera and reapplies the saved focus setting. onResume and the dialog buttons
     * that let the user scan again both call it.
     */
    private void resumeScanning() {
        scannerView.startCamera();
        scannerView.setAutoFocus(autoFocus);
    }

    private void reportScanResult() {
        HashMap<String, String> hashMap = new HashMap<>();
        // 0 and 6 are the routed outcomes and count as success. Each failure type gets a fixed
        // failedReason, and any type not listed is reported as other.
        if (failureType == 0 || failureType == 6) {
            hashMap.put("result", "success");
        } else {
            hashMap.put("result", "failed");
            if (failureType == 4 || failureType == 3) {
                hashMap.put("failedReason", "appCountryNotMatch");
            } else if (failureType == 2) {
                hashMap.put("failedReason", "deviceTypeNotMatch");
            } else if (failureType == 5) {
                hashMap.put("failedReason", "loginAreaNotMatch");
            } else if (failureType == 7) {
                hashMap.put("failedReason", "IOTDeviceNotMatch");
            } else {
                hashMap.put("failedReason", "other");
            }
        }
        StatisticHelper.onEventWithParams(this, YiEvent.BindQRCodeScanResult, hashMap);
    }

    public void applyScanFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // A missing or empty selection is replaced by every index of ZXingScannerView.ALL_FORMATS.
        // That list is kept in selectedFormats, so onSaveInstanceState stores it.
        if (selectedFormats == null || selectedFormats.isEmpty()) {
            selectedFormats = new ArrayList<>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                selectedFormats.add(i);
            }
        }
        for (int index : selectedFormats) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if (scannerView != null) {
            scannerView.setFormats(formats);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        launchIntent = getIntent();
        if (launchIntent != null) {
            intentFrom = launchIntent.getIntExtra("INTENT_FROM", 0);
        }

        // Saved state restores the flash, focus and format choices; a fresh start uses flash off,
        // autofocus on and all formats.
        if (state != null) {
            flashOn = state.getBoolean("FLASH_STATE", false);
            autoFocus = state.getBoolean("AUTO_FOCUS_STATE", true);
            selectedFormats = state.getIntegerArrayList("SELECTED_FORMATS");
        } else {
            flashOn = false;
            autoFocus = true;
            selectedFormats = null;

        }
        // Keeps the screen on while the scanner is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_connection_app_qrcode_scan);
        ImageView btnClose = (ImageView) findViewById(R.id.btnBack);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);
        // scannerView must already be assigned, or applyScanFormats skips setFormats.
        applyScanFormats();
        scannerView.setResultHandler(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing the camera on pause pairs with resumeScanning in onResume.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeScanning();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("FLASH_STATE", flashOn);
        state.putBoolean("AUTO_FOCUS_STATE", autoFocus);
        state.putIntegerArrayList("SELECTED_FORMATS", selectedFormats);
    }

    @Override
    public void handleResult(Result result) {
        final String qrCode = result.getText();
        // An empty result returns without a dialog and without restarting the camera.
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        // The substring calls at indices 2-4 and 14-20 rely on this length check. The dialog's
        // right button restarts scanning, and the left one does nothing.
        if (qrCode.length() != 20) {
            getHelper().showMessageDialog(R.string.system_invalidQRCode, R.string.ok, new DialogButtonListener() {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
                }

                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                    resumeScanning();
                }
            });
            return;
        }
        if (intentFrom == 1) {
            applyLocaleAndFinish(qrCode);
        } else {
            checkScanResult(qrCode);
        }
    }


}
