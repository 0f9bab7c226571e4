package com.syvolin.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.syvolin.base.EventBus;
import com.syvolin.base.event.ChatbotSwitchEvent;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionManager;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for the app's activities: a DialogHelper for dialogs and toasts, an AutoDispose scope that
 * ends at ON_DESTROY, a keyed loading overlay, and the foreground flag that DialogHelper checks
 * before showing anything.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * True between onResume and onPause. DialogHelper shows nothing while it is false.
     */
    public boolean isForegroundRunning = false;

    /**
     * When true, the status bar is made transparent with dark icons once onCreate has finished,
     * so subclasses may set it anywhere in their onCreate. Fragments read it through
     * isNeedTransparent().
     */
    protected boolean needTransparent = true;

    private DialogHelper helper;
    private Handler handler;
    private AndroidLifecycleScopeProvider scopeProvider;
    private View loadingView;
    private final Set<Integer> loadingKeys = new HashSet<>();

    private String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * A handler on the main looper, made on first use.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public DialogHelper getHelper() {
        if (helper == null) {
            helper = new DialogHelper(this);
        }
        return helper;
    }

    /**
     * Streams bound to this scope are disposed at ON_DESTROY.
     */
    public AndroidLifecycleScopeProvider getScopeProvider() {
        if (scopeProvider == null) {
            scopeProvider = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY);
        }
        return scopeProvider;
    }

    public boolean isNeedTransparent() {
        return needTransparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(getClassName() + ":onCreate");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (needTransparent) {
            DisplayUtils.setLightStatusBar(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.d(getClassName() + ":onResume");
        isForegroundRunning = true;
        // As in BaseFragment, the page name is stored before the event goes out, so listeners
        // read the new value.
        PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT_CLASS_NAME", getClassName());
        EventBus.getInstance().post(new ChatbotSwitchEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.d(getClassName() + ":onPause");
        isForegroundRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.d(getClassName() + ":onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns null when no view has that id. The cast to V is unchecked, so a wrong type fails at
     * the caller.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    /**
     * Starts the activity cls.
     */
    public void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Runs the action on the main thread: at once when called there, otherwise posted.
     */
    public void doInUI(Runnable action) {
        runOnUiThread(action);
    }

    /**
     * Same as showLoading(0).
     */
    public void showLoading() {
        showLoading(0);
    }

    /**
     * Shows the loading overlay for key. The overlay covers the content (not the action bar) and
     * swallows touches until every shown key has been dismissed. Showing a key that is already
     * shown changes nothing.
     */
    public void showLoading(int key) {
        loadingKeys.add(key);
        if (loadingView == null) {
            loadingView = createLoadingView();
        }
        if (loadingView.getParent() == null) {
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Same as dismissLoading(0).
     */
    public void dismissLoading() {
        dismissLoading(0);
    }

    /**
     * Drops key; the overlay goes away once no key is left. Dismissing a key that is not shown
     * does nothing to the others.
     */
    public void dismissLoading(int key) {
        loadingKeys.remove(key);
        if (loadingKeys.isEmpty()) {
            removeLoadingView();
        }
    }

    /**
     * Drops every key and removes the overlay.
     */
    public void dismissAllLoading() {
        loadingKeys.clear();
        removeLoadingView();
    }

    private void removeLoadingView() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    private View createLoadingView() {
        FrameLayout overlay = new FrameLayout(this);
        // Clickable so that taps stop here instead of reaching the content underneath.
        overlay.setClickable(true);
        ProgressBar progressBar = new ProgressBar(this);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return overlay;
    }

    /**
     * Runs the action on the main thread after delayMillis.
     */
    public void doInUI(Runnable action, long delayMillis) {
        getHandler().postDelayed(action, delayMillis);
    }

    /**
     * Runs the action on the main thread after delayMillis.
     */
}
