/*
 * Extends DialogFragment with a loading overlay that is counted by key and drawn over the dialog
 * window's decor view, plus a main-thread Handler created on first use. Each show adds its key to
 * an ArrayList stored as the overlay's tag. dismissLoading(key) removes one occurrence and
 * detaches the overlay only once the list is empty, while dismissAllLoading clears the list and
 * detaches it at once. showLoading also schedules a 20-second timeout that dismisses everything,
 * and each call restarts that timeout.
 */
package com.dorvania.yicamera.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.yicamera.R;

import java.util.ArrayList;

public class BaseDialogFragment extends androidx.fragment.app.DialogFragment {
    private View loadingView;
    /**
     * Null until ensureHandler runs, so subclasses should obtain it through getHandler.
     */
    protected Handler handler;

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissAllLoading();
        }
    };

    public void dismissAllLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            // The key list is cleared so the next show starts counting from empty.
            ArrayList<?> hasLoadingKeys = (ArrayList<?>) loadingView.getTag();
            hasLoadingKeys.clear();
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    public void dismissLoading(int key) {
        if (loadingView != null && loadingView.getParent() != null) {
            ArrayList<Integer> hasLoadingKeys = (ArrayList<Integer>) loadingView.getTag();
            // Integer.valueOf makes this remove(Object), dropping one matching key rather than an
            // index. For example, keys [1, 1] become [1] after one dismissLoading(1), so the
            // overlay stays visible.
            hasLoadingKeys.remove(Integer.valueOf(key));
            if (hasLoadingKeys.isEmpty()) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
        }
    }

    public Handler getHandler(){
        ensureHandler();
        return handler;
    }

    protected View createLoadingView() {
        View loadingView = getLayoutInflater().inflate(R.layout.progress_loading, null);
        // The overlay consumes touches so the dialog content underneath cannot be used while
        // loading.
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingView.setTag(new ArrayList<Integer>());
        return loadingView;
    }

    public void showLoadingView(int key, String text) {
        if (loadingView == null) {
            loadingView = createLoadingView();
        }
        // A null text leaves the previous message in place.
        if (text != null) {
            TextView textView = (TextView) loadingView.findViewById(R.id.loadingMessage);
            if (textView != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
        ArrayList<Integer> hasLoadingKeys = (ArrayList<Integer>) loadingView.getTag();
        hasLoadingKeys.add(key);
        // If the overlay is already attached, the call only adds its key.
        if (loadingView.getParent() != null) {
            return;
        }
        ((ViewGroup) getDialog().getWindow().getDecorView()).addView(loadingView);
    }

    public void showLoading(int key) {
        showLoadingView(key, null);
        ensureHandler();
        // Removing the pending task first keeps only one timeout queued. Each call restarts the 20
        // 000 ms window.
        handler.removeCallbacks(hideLoadingTask);
        handler.postDelayed(hideLoadingTask, 20 * 1000);
    }

    public void showLoading() {
        // Uses key 0, which the no-argument dismissLoading also uses.
        showLoading(0);
    }

    public void dismissLoading() {
        dismissLoading(0);
    }
}
