package com.dorvania.yicamera.activity.camera.connection;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.View;

import com.dorvania.yicamera.R;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

/**
 * The base of the camera pairing screens: a title-bar screen that measures how long it was shown.
 * pageDuration is the time in ms from the last onResume to onPause, set before a subclass's
 * onPause reads it after super.onPause().
 */
public class CameraConnectionRootActivity extends SimpleBarRootActivity {
    protected long pageDuration;
    private long resumedAt;

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageDuration = SystemClock.elapsedRealtime() - resumedAt;
    }

    /**
     * Colour of the title bar, a colour resource. Call after setContentView.
     */
    public void setTitleBarBackground(int colorRes) {
        setBaseLineTitleBarColor(getResources().getColor(colorRes));
    }

    /**
     * Hides or shows the line under the title bar. Call after setContentView.
     */
    public void hideBaseLine(boolean hide) {
        findViewById(R.id.baseLine).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The page's background, a colour value.
     */
    public void setBackgroundColor(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /**
     * Asks whether to leave the set-up (message); on yes this screen closes, and with exitAll
     * the other pairing screens too (ConnectionExitEvent).
     */
    public void showExitDialog(int message, final boolean exitAll) {
        getHelper().showConfirmDialog(message, R.string.cancel, R.string.ok, true, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                if (exitAll) {
                    EventBus.getInstance().post(new ConnectionExitEvent());
                }
                finish();
            }
        });
    }

    /**
     * Plays a raw sound resource once (the pairing's voice prompts); a sound the device cannot
     * play is skipped.
     */
    public void playSound(int rawRes) {
        try {
            MediaPlayer player = MediaPlayer.create(this, rawRes);
            if (player == null) return;
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (RuntimeException e) {
            AntsLog.d("CameraConnectionRootActivity", "sound not played: " + e);
        }
    }
}
