/*
 * Wraps one BaseActivity with shortcuts for dialogs, toasts, preferences, connectivity, storage
 * and audio checks. Each dialog method ends in one of five builders: showDialogWithOptions,
 * showTitledDialog, showFullDialog, showViewDialog or showCustomViewDialogWithOptions. Each
 * builder returns early when the activity is not flagged as in the foreground; otherwise it
 * configures a SimpleDialogFragment and shows it through the activity's support fragment manager.
 * Toasts use the application context, and preference calls forward to the PreferenceHelper
 * singleton. The remaining checks query system services from the activity or from a passed
 * Context, and many methods are alternate names that forward unchanged to another.
 */
package com.syvolin.base.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.syvolin.base.R;
import com.syvolin.base.prefs.PreferenceHelper;

import java.util.List;

public class DialogHelper {

    /**
     * The activity that every dialog, string lookup, window change and service query goes through;
     * dialogs use its support fragment manager and its isForegroundRunning flag.
     */
    private BaseActivity activity;

    public DialogHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes false for cancellation, though the fragment still makes the dialog cancellable when
     * listener is null.
     */
    public void showDialog(CharSequence content, String leftText, String rightText, DialogButtonListener listener) {
        showDialogWithOptions(content, leftText, rightText, false, listener);
    }

    /**
     * cancelOnClick reaches setCancelable2, which decides whether back or an outside tap cancels
     * the dialog; button taps dismiss it anyway because the fragment's dismissOnClick defaults to
     * true. A null leftText or rightText is replaced in the fragment by its default cancel and
     * confirm labels.
     */
    public void showDialogWithOptions(CharSequence content, String leftText, String rightText, boolean cancelOnClick, DialogButtonListener listener) {
        // When the activity is not flagged as in the foreground the request is dropped; nothing is
        // queued, so the caller gets no dialog and its listener is never called.
        if (!activity.isForegroundRunning) {
            return;
        }
        // Any exception while building or showing, such as a fragment commit after the activity
        // saved its state, is printed and swallowed, so the caller cannot tell the dialog failed.
        try {
            SimpleDialogFragment dialogFragment = SimpleDialogFragment
                    .newInstance(listener);
            dialogFragment.setMessage(content);
            dialogFragment.setLeftText(leftText);
            dialogFragment.setRightText(rightText);
            dialogFragment.setCancelable2(cancelOnClick);
            dialogFragment.show(activity.getSupportFragmentManager());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showDialogWithOptions plus a title; in the fragment a title also switches the message
     * to 16sp, black70 and left alignment, since no gravity is set here.
     */
    public void showTitledDialog(String title, CharSequence content, String leftText, String rightText, boolean cancelOnClick,
                                 DialogButtonListener listener) {
        if (!activity.isForegroundRunning) {
            return;
        }
        try {
            SimpleDialogFragment dialogFragment = SimpleDialogFragment
                    .newInstance(listener);
            dialogFragment.setTitle(title);
            dialogFragment.setMessage(content);
            dialogFragment.setLeftText(leftText);
            dialogFragment.setRightText(rightText);
            dialogFragment.setCancelable2(cancelOnClick);
            dialogFragment.show(activity.getSupportFragmentManager());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog with the title, message and the two buttons' texts given as string resources.
     */
    public void showConfirmDialog(int title, int content, int leftText, int rightText, DialogButtonListener listener) {
        // All four resources go through getString, so any styling in the content resource is
        // flattened, unlike the overload below that uses getText; cancellation is passed as false.
        showTitledDialog(activity.getString(title), activity.getString(content), activity.getString(leftText),
                activity.getString(rightText), false, listener);
    }

    /**
     * A message (text) with two buttons, leftText and rightText.
     */
    public void showConfirmDialog(int text, int leftText, int rightText, boolean cancelOnClick, DialogButtonListener listener) {
        // getText keeps the resource's styled text, which getString would flatten.
        showDialogWithOptions(activity.getText(text), activity.getString(leftText), activity.getString(rightText),
                cancelOnClick, listener);
    }

    /**
     * Toasts use the application context, so they do not depend on the activity window staying
     * alive.
     */
    public void showShortToastRes(int resId) {
        Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(String text) {
        Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showLongToastRes(int resId) {
        Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    public void showTwoButtonDialog(int title, int rightText, DialogButtonListener listener) {
        showTwoButtonDialogWithOptions(title, rightText, false, listener);
    }

    public void showTwoButtonDialogWithOptions(int title, int rightText, boolean cancelOnClick, DialogButtonListener listener) {
        // title is used as the message, not as a dialog title, and showFullDialog hides the left
        // button, so the dialog shows one button labelled rightText.
        showFullDialog(null, activity.getText(title), 0, activity.getString(rightText), cancelOnClick, listener);
    }

    /**
     * One button, rightText, under the message content.
     */
    public void showSingleButtonDialog(CharSequence content, int rightText, DialogButtonListener listener) {
        showFullDialog(null, content, 0, activity.getString(rightText), false, listener);
    }

    public void showMessageDialog(int text, DialogButtonListener listener) {
        showMessageDialogWithOptions(text, false, listener);
    }

    public void showMessageDialogWithOptions(int text, boolean cancelCanClick, DialogButtonListener listener) {
        // A null rightText makes the fragment use its default confirm label; with a null listener
        // the fragment also forces the dialog cancellable whatever cancelCanClick says.
        showFullDialog(null, activity.getText(text), 0, null, cancelCanClick, listener);
    }

    public void showTitledDialogRes(String title, int text, int gravity, boolean cancelCanClick, DialogButtonListener listener) {
        // gravity takes effect here only because a title can be passed: the fragment reads 1 as
        // centre, 2 as right and any other value as left, and ignores gravity when title is null.
        showFullDialog(title, activity.getText(text), gravity, null, cancelCanClick, listener);
    }

    /**
     * The content argument is used as the message body. No title is set.
     */
    public void showTitledDialogRes(String content, int rightText, DialogButtonListener listener) {
        showFullDialog(null, content, 0, activity.getString(rightText), false, listener);
    }

    /**
     * Single-button builder: hideButtons removes the left button and the divider and gives the
     * right button the bottom background, leaving only rightText, or the default confirm label
     * when it is null. A tap dismisses the dialog, then calls listener.onDialogRightBtnClick if a
     * listener is set.
     */
    public void showFullDialog(String title, CharSequence text, int gravity, String rightText, boolean cancelCanClick, DialogButtonListener listener) {
        if (!activity.isForegroundRunning) {
            return;
        }
        try {
            // The listener is attached later with setListener; the order is harmless because the
            // fragment reads every field only in onCreateView.
            SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance();
            dialogFragment.setTitle(title);
            dialogFragment.setMessage(text);
            dialogFragment.setGravity(gravity);
            dialogFragment.setRightText(rightText);
            dialogFragment.hideButtons();
            dialogFragment.setCancelable2(cancelCanClick);
            dialogFragment.setListener(listener);
            dialogFragment.show(activity.getSupportFragmentManager());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preference reads and writes forward to the PreferenceHelper singleton with the same key and,
     * where given, the same default.
     */
    public int getIntPref(String key, int defaultValue) {
        return PreferenceHelper.getInstance().getInt(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue) {
        return PreferenceHelper.getInstance().getLong(key, defaultValue);
    }

    public String getStringPref(String key) {
        return PreferenceHelper.getInstance().getString(key);
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return PreferenceHelper.getInstance().getBoolean(key, defaultValue);
    }

    /**
     * True when an active network exists and reports isAvailable, which can hold before a
     * connection is fully up; a missing ConnectivityManager or no active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Uses isConnected and then checks the type, so a connected Wi-Fi network returns false and
     * only a connected mobile network returns true.
     */
    public boolean isMobileConnected() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return false;
    }


    /**
     * Only the exact MEDIA_MOUNTED state counts; a read-only mount reports MEDIA_MOUNTED_READ_ONLY
     * and yields false.
     */
    public boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Scans the installed-package list for one fixed package name and stops at the first match; a
     * null PackageManager or list gives false. isWechatInstalled below asks the SDK instead.
     */
    public boolean isWeChatInstalled() {
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // Flags 0 asks for bare PackageInfo entries, which is enough because only packageName is
        // compared.
        List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);
        if (packageInfo == null) {
            return false;
        }
        boolean match = false;
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pInfo = packageInfo.get(i);
            if (pInfo.packageName.equals("com.tencent.mm")) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Mirror of isMobileConnected for TYPE_WIFI: a connected mobile network returns false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /**
     * focusIn true requests transient focus on the music stream and false abandons it; both pass a
     * null listener, so the app is not told of later focus changes. The result is true only when
     * the call answers AUDIOFOCUS_REQUEST_GRANTED, which abandonAudioFocus also returns on
     * success.
     */
    public boolean setAudioFocus(Context context, boolean focusIn) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = 0;
        if (focusIn) {
            // request audio focus
            result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            result = am.abandonAudioFocus(null);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void removePref(String key) {
        PreferenceHelper.getInstance().remove(key);
    }

    public void putIntPref(String key, int value) {
        PreferenceHelper.getInstance().putInt(key, value);
    }

    public void putLongPref(String key, long value) {
        PreferenceHelper.getInstance().putLong(key, value);
    }

    public void putBooleanPref(String key, boolean value) {
        PreferenceHelper.getInstance().putBoolean(key, value);
    }

    /**
     * rate is the window alpha, from 0 transparent to 1 opaque. dimBehind adds or clears the
     * dim-behind flag.
     */
    public void setWindowAlpha(float rate, boolean dimBehind) {
        // rate is written into the live attributes, and setAttributes is what makes the window
        // apply it; the dim flag is changed afterwards. For example (0.5f, true) leaves the window
        // half transparent with the dim flag on, and (1f, false) restores full opacity without it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = rate;
        activity.getWindow().setAttributes(lp);
        if (dimBehind) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showMessageDialogRes(int messageRes) {
        // Null listener: showFullDialog shows only the default confirm button, and the fragment
        // forces the dialog cancellable.
        showMessageDialog(messageRes, null);
    }

    public void showTitledDialogWithButtons(int titleRes, int contentRes, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showTitledDialogWithOptions(titleRes, contentRes, leftTextRes, rightTextRes, false, listener);
    }

    public void showTitledDialogWithOptions(int titleRes, int contentRes, int leftTextRes, int rightTextRes, boolean cancelOnClick,
                                            DialogButtonListener listener) {
        // Content goes through getText and keeps styled text, while the title and the button
        // labels use getString.
        showTitledDialog(activity.getString(titleRes), activity.getText(contentRes), activity.getString(leftTextRes), activity.getString(rightTextRes),
                cancelOnClick, listener);
    }

    public void showDialogRes(int contentRes, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showDialogResWithOptions(contentRes, leftTextRes, rightTextRes, false, listener);
    }

    public void showDialogResWithOptions(int contentRes, int leftTextRes, int rightTextRes, boolean cancelOnClick, DialogButtonListener listener) {
        showDialogWithOptions(activity.getText(contentRes), activity.getString(leftTextRes), activity.getString(rightTextRes), cancelOnClick, listener);
    }

    public void showMessageDialogRes(int contentRes, DialogButtonListener listener) {
        // getText keeps any styled text in the resource.
        showMessageDialog(activity.getText(contentRes), listener);
    }

    public void showViewDialogRes(View view, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showViewDialog(view, activity.getString(leftTextRes), activity.getString(rightTextRes), listener);
    }

    public void showCustomViewDialog(View contentView, View rightCustomView, View leftCustomView, DialogButtonListener listener) {
        // The given listener becomes the secondary one and receives taps on the custom views,
        // while the primary listener is null; the call sets dismiss-on-click true, cancellation
        // false and buttons shown. The custom views hide both built-in buttons, and a non-null
        // secondary listener keeps the dialog non-cancellable.
        showCustomViewDialogWithOptions(contentView, rightCustomView, leftCustomView, true, false, false, null, listener);
    }

    public void showCustomViewDialogWithOptions(View contentView, View rightCustomView, View leftCustomView,
                                                boolean cancelOnClick, boolean cancelCanClick, boolean hideButtons,
                                                DialogButtonListener listener, DialogButtonListener secondaryListener) {
        if (!activity.isForegroundRunning) {
            return;
        }
        try {
            // listener drives the built-in buttons and secondaryListener the custom views; either
            // may be null.
            SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(listener);
            dialogFragment.setButtonsHidden(hideButtons);
            dialogFragment.setContentView(contentView);
            dialogFragment.setLeftCustomView(leftCustomView);
            dialogFragment.setRightCustomView(rightCustomView);
            dialogFragment.setSecondaryListener(secondaryListener);
            // cancelOnClick only governs the built-in buttons, while cancelCanClick decides
            // whether back or an outside tap cancels; taps on custom views never dismiss by
            // themselves.
            dialogFragment.setDismissOnClick(cancelOnClick);
            dialogFragment.setCancelable2(cancelCanClick);
            dialogFragment.show(activity.getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view replaces the scrollable message area and may grow to the screen's longer side;
     * cancellation and dismiss-on-click keep the fragment defaults, both on.
     */
    public void showViewDialog(View view, String leftText, String rightText, DialogButtonListener listener) {
        if (!activity.isForegroundRunning) {
            return;
        }
        try {
            SimpleDialogFragment dialogFragment = SimpleDialogFragment.newInstance(listener);
            dialogFragment.setContentView(view);
            dialogFragment.setLeftText(leftText);
            dialogFragment.setRightText(rightText);
            dialogFragment.show(activity.getSupportFragmentManager());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * showToast, showMessage, showMessageText, showToastText and showToastRes all end in a short
     * toast via showShortToast or showShortToastRes.
     */
    public void showToast(int resId) {
        showShortToastRes(resId);
    }

    public void showToast(String text) {
        showShortToast(text);
    }

    public void showMessage(int resId) {
        showShortToastRes(resId);
    }

    public void showMessageText(String text) {
        showShortToast(text);
    }

    /**
     * The question with Cancel and OK buttons.
     */
    public void showConfirmDialog(String content, DialogButtonListener listener) {
        // The left label comes from the cancel resource and the right from album_ok; cancellation
        // is false unless listener is null.
        showDialog(content, activity.getString(R.string.cancel), activity.getString(R.string.album_ok), listener);
    }

    public void showConfirmDialog(int contentRes, DialogButtonListener listener) {
        showConfirmDialog(activity.getString(contentRes), listener);
    }

    public void showToastText(String text) {
        showShortToast(text);
    }

    public void showConfirmDialog(int contentRes, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showDialogRes(contentRes, leftTextRes, rightTextRes, listener);
    }

    public void showDialog(int contentRes, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showDialogRes(contentRes, leftTextRes, rightTextRes, listener);
    }

    /**
     * One button, rightTextRes, under the message.
     */
    public void showMessageDialog(int text, int rightTextRes, DialogButtonListener listener) {
        // Goes through showTwoButtonDialog to showFullDialog, with no title and cancellation
        // false; text is read with getText.
        showTwoButtonDialog(text, rightTextRes, listener);
    }

    public void showMessageDialog(CharSequence content, DialogButtonListener listener) {
        // Null button texts make the fragment show two buttons with its default cancel and confirm
        // labels when listener is set, and only the confirm button, cancellable, when listener is
        // null.
        showDialog(content, null, null, listener);
    }


    /**
     * True when the app may write to the phone's shared storage.
     */
    public boolean hasStoragePermission() {
        // Compares the result with PERMISSION_GRANTED, so a denied or never-requested permission
        // returns false.
        return activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Dims the screen behind a popup (alpha below 1, dim true) or lifts the dimming (alpha 1).
     */
    public void setBackgroundAlpha(float alpha, boolean dim) {
        // Here the dim flag changes first and setAttributes writes the alpha back last, the
        // reverse of setWindowAlpha.
        android.view.WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        if (dim) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    /**
     * A titled dialog; leftTextRes 0 leaves it without a left button.
     */
    public void showConfirmDialog(String title, String content, int leftTextRes, String rightText, boolean cancelOnClick,
                                  DialogButtonListener listener) {
        // A 0 resource becomes null, and the fragment then labels the left button with its default
        // cancel text, so a left button still appears whenever listener is non-null.
        showTitledDialog(title, content, leftTextRes == 0 ? null : activity.getString(leftTextRes), rightText,
                cancelOnClick, listener);
    }

    /** A short toast of a string resource (the same as showShortToastRes). */
    public void showToastRes(int resId) {
        showShortToastRes(resId);
    }

    /** A message of text (the same as showMessageText). */
    public void showMessage(String text) {
        showMessageText(text);
    }

    /**
     * The question with the given button texts.
     */
    public void showConfirmDialog(String content, String leftText, String rightText, DialogButtonListener listener) {
        showDialog(content, leftText, rightText, listener);
    }

    /**
     * A one-button message with a title (showFullDialog).
     */
    public void showMessageDialog(String title, CharSequence content, int gravity, String rightText, boolean cancelOnClick, DialogButtonListener listener) {
        showFullDialog(title, content, gravity, rightText, cancelOnClick, listener);
    }

    /**
     * A one-button dialog asking for a permission (showFullDialog).
     */
    public void showPermissionDialog(String title, CharSequence content, int gravity, String rightText, boolean cancelOnClick, DialogButtonListener listener) {
        showFullDialog(title, content, gravity, rightText, cancelOnClick, listener);
    }

    /**
     * The agreement with its title and two buttons (showTitledDialog).
     */
    public void showAgreementDialog(String title, CharSequence content, String leftText, String rightText, boolean cancelOnClick, DialogButtonListener listener) {
        showTitledDialog(title, content, leftText, rightText, cancelOnClick, listener);
    }

    /**
     * The question whether to rate the app, with two buttons.
     */
    public void showRateDialog(CharSequence content, String leftText, String rightText, DialogButtonListener listener) {
        showDialog(content, leftText, rightText, listener);
    }

    /**
     * contentView with two buttons (showViewDialog).
     */
    public void showCustomDialog(View contentView, int leftTextRes, int rightTextRes, DialogButtonListener listener) {
        showViewDialog(contentView, activity.getString(leftTextRes), activity.getString(rightTextRes), listener);
    }

    // Under the names the live-view screen (CameraPlayerFragment) calls.
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanPref(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        putBooleanPref(key, value);
    }

    public boolean isMobileNetwork() {
        return isMobileConnected();
    }

    /** Whether viewing time is counted under the flagged statistic (the "STATISTIC_FLAG" preference). */
    public boolean isStatisticFlagSet() {
        // A missing key reads as false.
        return getBooleanPref("STATISTIC_FLAG", false);
    }

    /** The last snapshot of a camera is kept only with storage permission. */
    public boolean shouldSaveSnapshot() {
        // Only the storage-permission check decides; nothing about the camera is consulted.
        return hasStoragePermission();
    }

    /** Conversation (call) audio mode on or off, for two-way talk. */
    public void setAudioMode(Context context, boolean communication) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // true selects MODE_IN_COMMUNICATION and false MODE_NORMAL; the mode applies to the
        // device's audio routing until it is set back.
        audio.setMode(communication ? android.media.AudioManager.MODE_IN_COMMUNICATION : android.media.AudioManager.MODE_NORMAL);
    }

    /** The loudspeaker on or off while talking. */
    public void setSpeaking(Context context, boolean speaking) {
        android.media.AudioManager audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Routes call audio to the loudspeaker when true and away from it when false.
        audio.setSpeakerphoneOn(speaking);
    }

    public void showLongToast(int resId) {
        showLongToastRes(resId);
    }

    /* The camera settings page's names for the helpers above. */

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        // Alias of getBooleanPref; removePreference below does what removePref does, calling
        // PreferenceHelper directly.
        return getBooleanPref(key, defaultValue);
    }

    public void removePreference(String key) {
        PreferenceHelper.getInstance().remove(key);
    }

    /** Whether WeChat is on this phone (the WeChat SDK's answer). */
    public boolean isWechatInstalled() {
        // A new SDK API object is created on every call with a null app id and signature checking
        // off; only its isWXAppInstalled answer is kept.
        return com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activity, null, false).isWXAppInstalled();
    }

    /** A message with one button. */
    public void showAlertDialog(int text, DialogButtonListener listener) {
        // Route: showMessageDialog, showMessageDialogWithOptions, showFullDialog, so one default
        // confirm button, not cancellable unless listener is null.
        showMessageDialog(text, listener);
    }

    /** A message with two buttons, leftText and rightText. */
    public void showChoiceDialog(int text, int leftText, int rightText, DialogButtonListener listener) {
        // Route: showDialog(int...), showDialogRes, showDialogWithOptions; text goes through
        // getText and cancellation is false.
        showDialog(text, leftText, rightText, listener);
    }

    /** A message with one button, rightText. */
    public void showConfirmDialog(int text, int rightText, DialogButtonListener listener) {
        // Route: showMessageDialog(int, int) to showFullDialog, so the message has a single right
        // button labelled rightText.
        showMessageDialog(text, rightText, listener);
    }
}
