/*
 * Gives every screen fragment shared behaviour: it logs each lifecycle step, and it tells the rest
 * of the app which screen is current. On create, and again whenever a hidden fragment becomes
 * visible, it stores its concrete class name in preferences and posts a ChatbotSwitchEvent.
 * Permission results go on to PermissionManager. Loading indicators are handed to the host
 * BaseActivity. The class also offers main-thread posting and child-fragment replacement. The host
 * activity is captured only in onAttach, so getHelper and the status-bar setup in onViewCreated
 * depend on attachment having happened first.
 */
package com.syvolin.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.EventBus;
import com.syvolin.base.event.ChatbotSwitchEvent;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionManager;

public class BaseFragment extends AutoDisposeFragment {

    /** Runs the fragment's delayed work on the main thread. */
    protected final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Set only when the host is a BaseActivity. For any other host it stays null, and getHelper
     * and onViewCreated then pass null on.
     */
    protected BaseActivity mActivity;
    private DialogHelper mHelper;
    private Handler mHandler;
    protected boolean needTransparent = true;

    private String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Builds the DialogHelper once, around whatever mActivity holds at the first call. If this is
     * called before onAttach, the helper keeps a null activity for as long as this fragment lives.
     */
    public DialogHelper getHelper() {
        if (mHelper == null) {
            mHelper = new DialogHelper(mActivity);
        }
        return mHelper;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.d(getClassName() + ":onAttach");
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d(getClassName() + ":onCreate");
        // getClassName gives the concrete subclass's simple name, so each screen records itself
        // rather than BaseFragment. Listeners to ChatbotSwitchEvent can then read that key to
        // learn which screen has just come forward.
        PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT_CLASS_NAME", getClassName());
        EventBus.getInstance().post(new ChatbotSwitchEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.d(getClassName() + ":onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.d(getClassName() + ":onDestroyView");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.d(getClassName() + "onHiddenChanged: hidden: " + hidden);
        // Show/hide transactions do not re-run onCreate. Without this branch, a fragment brought
        // back with show() would not mark itself current again. Hiding records nothing.
        if (!hidden) {
            PreferenceHelper.getInstance().putString("KEY_CONST_CHATBOT_CLASS_NAME", getClassName());
            EventBus.getInstance().post(new ChatbotSwitchEvent());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        AppLogger.d(getClassName() + ":onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends the result to the PermissionManager singleton so that requests started through it
        // from a fragment get their callbacks.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.d(getClassName() + ":onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger.d(getClassName() + ":onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.d(getClassName() + ":onViewCreated");
        // The status bar is first forced black. Light-status-bar styling is applied only when the
        // host reports that it needs transparency.
        DisplayUtils.setStatusBarBlack(mActivity);
        if(mActivity != null && mActivity.isNeedTransparent()) {
            DisplayUtils.setLightStatusBar(this, true);
        }
    }

    /**
     * Returns null before the view exists or after onDestroyView. The generic cast is unchecked,
     * so asking for the wrong type fails with ClassCastException where the caller assigns the
     * result.
     */
    public <V extends View> V findView(int id) {
        View rootView = getView();
        return rootView != null ? rootView.<V>findViewById(id) : null;
    }

    /**
     * This and the other loading methods do nothing when the fragment is detached or the host is
     * not a BaseActivity.
     */
    public void showLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    protected void showLoading(int txtRes) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(txtRes);
        }
    }

    public void dismissLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    protected void dismissLoading(int waitTime) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading(waitTime);
        }
    }

    protected void dismissAllLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissAllLoading();
        }
    }

    /**
     * Creates a main-looper handler on first use. It is separate from the handler field.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * runOnUiThread runs the action at once if already on the main thread, otherwise it posts it.
     * When the fragment is detached, the action is dropped.
     */
    protected void doInUI(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Unlike the one-argument form, this does not need attachment. The runnable runs after time
     * milliseconds even if the fragment has been detached in the meantime.
     */
    protected void doInUI(Runnable runnable, long time) {
        if (getHandler() != null) {
            getHandler().postDelayed(runnable, time);
        }
    }

    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Works in the parent's child fragment manager. It is skipped when the parent has no activity.
     * commit is asynchronous, so the new fragment is attached later.
     */
    protected void replaceFragment(Fragment parentFragment, int containerId, Fragment contentFragment) {
        if (parentFragment != null && parentFragment.getActivity() != null) {
            FragmentTransaction ft = parentFragment.getChildFragmentManager()
                    .beginTransaction();
            ft.replace(containerId, contentFragment);
            ft.commit();
        }
    }

}
