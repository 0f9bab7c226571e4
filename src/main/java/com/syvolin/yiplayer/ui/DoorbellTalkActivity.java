/*
 * Runs the doorbell ring screen. A DoorbellTalkFragment placed in rlPlayer carries the live
 * session, and Ignore, Talk and Message buttons plus a ring-time label sit around it. onCreate
 * reads the uid and alert time from the intent, looks up the device, sizes the player, wires the
 * buttons, starts a one-second label timer and adds the fragment. Talk is either tap-to-toggle
 * through onClick or push-to-talk through talkTouchListener, and the fragment's device-info
 * callback switches it to tap mode. playingMessage blocks talking while a chosen reply plays, and
 * onConfigurationChanged rearranges the views for landscape or portrait.
 */
package com.syvolin.yiplayer.ui;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerInjector;
import com.syvolin.yiplayer.R;
import com.syvolin.yiplayer.RingMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class DoorbellTalkActivity extends BaseActivity implements View.OnClickListener {

    protected String deviceUid;
    protected DeviceStatus deviceInfo;
    private RelativeLayout playerLayout;
    private LinearLayout functionLayout;
    private TextView messageText;
    private TextView closeText;
    private TextView talkButtonText;
    private RelativeLayout titleLayout, landLayout;
    private LinearLayout portLayout;
    private ImageView blockIcon;
    private TextView talkTipText;
    private TextView portTitleText, landTitleText;
    private TextView portTimeText, landTimeText;
    protected DeviceManager deviceManager;
    private Disposable timerDisposable;
    private RingMessage playingMessage;
    private TextView talkLabel;
    private DoorbellTalkFragment talkFragment;
    /**
     * Ring time in milliseconds from the "alert_time" extra; it defaults to the moment onCreate
     * runs.
     */
    private long alertTime = 0;
    /**
     * Portrait stretch applied to the 16:9 player height, so the player ends up 1.26 times taller
     * than a 16:9 frame.
     */
    private float heightScale = 126.0f / 100.0f;
    /**
     * Mirrors the value last returned by toggleTalk in tap mode.
     */
    private boolean talking = true;
    /**
     * Seconds since the ring; the timer advances it once per tick only while it is at most 60.
     */
    private long ringElapsed = 0;
    /**
     * When above zero, this fixed moment replaces the current clock in the label after the first
     * minute.
     */
    private long fixedTime = 0;
    /**
     * Asked for before push-to-talk may start recording.
     */
    private String[] audioPermissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Builds a new formatter on each call with the default locale and time zone; format accepts
     * the Long as epoch milliseconds.
     */
    public static String formatTimestamp(long timestamp){
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sf.format(timestamp);
    }

    /**
     * Seeds ringElapsed in whole seconds, e.g. now minus ring = 5,500 ms gives 5. A ring time
     * later than now gives a negative value, which becomes 1.
     */
    private void startRingTimer(long nowTime, long ringTime) {
        ringElapsed = (nowTime - ringTime) / 1000;//s
        if (ringElapsed < 0) {
            ringElapsed = 1;
        }
        // interval first emits after one second, so the labels stay unset until then. Ticks are
        // switched to the main thread because they write TextViews, and AutoDispose ends the
        // subscription with the screen's scope.
        timerDisposable = io.reactivex.Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.<Long>autoDisposable(getScopeProvider())).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    String time;
                    // Starting at 58, ticks show 58, 59 and 60 seconds. Then ringElapsed is 61,
                    // stops increasing, and every later tick shows a timestamp instead.
                    if (ringElapsed <= 60) {
                        AntsLog.d("ringTime", "---1----- diffTime = " + ringElapsed);
                        int diff = (int) ringElapsed;
                        // Keeps the label at one second or more. With the default alert time the
                        // value starts at 0, so the first two ticks both read 1.
                        if (diff <= 0) {
                            diff = 1;
                        }
                        time = getString(R.string.since_ring_s, diff);
                        ringElapsed++;
                    } else {
                        AntsLog.d("ringTime", "---2----- diffTime = " + ringElapsed);
                        if(fixedTime > 0){
                            time = formatTimestamp(fixedTime);
                        }else{
                            time = formatTimestamp(System.currentTimeMillis());
                        }
                    }
                    // Both orientation labels are updated together, so either layout is current
                    // after a rotation.
                    landTimeText.setText(time);
                    portTimeText.setText(time);
                }
            }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles Ignore, tap-mode Talk, Message and the landscape back arrow.
        int id = view.getId();
        if (id == R.id.llIgnore) {
            finish();
        } else if (id == R.id.llTalk) {
            // Talking cannot be toggled while a reply message is still playing; a toast is shown
            // instead.
            if (playingMessage == null) {
                // toggleTalk returns the new state. While talking, the label offers Stop, the
                // block icon shows, Message is hidden and Ignore reads as Close; the else branch
                // restores all four.
                talking = talkFragment.toggleTalk();
                if (talking) {
                    talkLabel.setText(R.string.camera_doorbell_live_stop);
                    blockIcon.setVisibility(View.VISIBLE);
                    findViewById(R.id.llMessage).setVisibility(View.INVISIBLE);
                    closeText.setText(R.string.camera_doorbell_live_close);
                } else {
                    talkLabel.setText(R.string.camera_doorbell_live_talk);
                    blockIcon.setVisibility(View.INVISIBLE);
                    findViewById(R.id.llMessage).setVisibility(View.VISIBLE);
                    closeText.setText(R.string.camera_doorbell_live_ignore);
                }
            } else {
                getHelper().showToast(R.string.doorbell_message_playing);
            }
        } else if (id == R.id.llMessage) {
            // Opens the reply picker for this device. A picked message sets playingMessage, and a
            // handler post clears it after getDuration seconds, e.g. 3 gives 3,000 ms.
            Bundle bundle = new Bundle();
            bundle.putString("uid", deviceUid);
            ResponseMessageFragment fragment = new ResponseMessageFragment();
            fragment.setArguments(bundle);
            fragment.setVoiceSelectListener(new ResponseMessageFragment.VoiceSelectListener() {
                @Override
                public void onVoiceSelected(RingMessage message) {
                    playingMessage = message;
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playingMessage = null;
                        }
                    }, (playingMessage.getDuration() * 1000));
                }
            });
            fragment.show(getSupportFragmentManager());
        } else if (id == R.id.landBack) {
            // Forces portrait; the portrait branch of onConfigurationChanged holds the matching
            // layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fits the largest 16:9 box on screen and centres it. On 2340×1080, 2340×9/16 =
        // 1316 exceeds 1080, so the box becomes 1920×1080 with a left margin of 210 and a top
        // margin of 0.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = DisplayUtils.getScreenMaxSide(DoorbellTalkActivity.this);
            int height = width * 9 / 16;
            int maxHeight = DisplayUtils.getScreenMinSide(DoorbellTalkActivity.this);
            if (height > maxHeight) {
                height = maxHeight;
                width = height * 16 / 9;
            }
            int leftMargin = (DisplayUtils.getScreenMaxSide(DoorbellTalkActivity.this) - width) / 2;
            int topMargin = (DisplayUtils.getScreenMinSide(DoorbellTalkActivity.this) - height) / 2;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = topMargin;
            AntsLog.d("onConfigurationChanged", "---1--- leftMargin = " + leftMargin);
            AntsLog.d("onConfigurationChanged", "---1--- topMargin = " + topMargin);
            playerLayout.setLayoutParams(layoutParams);
            // Landscape hides the status bar; the portrait branch clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The buttons drop their equal weights and text labels, and llSpace is shown to
            // separate the buttons.
            functionLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_40dp),
                    0,
                    getResources().getDimensionPixelSize(R.dimen.layout_margin_40dp),
                    getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp));
            LinearLayout.LayoutParams ignoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ignoreParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            ignoreParams.weight = 0;
            findViewById(R.id.llIgnore).setLayoutParams(ignoreParams);
            LinearLayout.LayoutParams talkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            talkParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp);
            talkParams.weight = 0;
            findViewById(R.id.llTalk).setLayoutParams(talkParams);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            messageParams.weight = 0;
            findViewById(R.id.llMessage).setLayoutParams(messageParams);
            findViewById(R.id.llSpace).setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            closeText.setVisibility(View.GONE);
            talkButtonText.setVisibility(View.GONE);

            landLayout.setVisibility(View.VISIBLE);
            portLayout.setVisibility(View.GONE);
            titleLayout.setPadding(0,0,0,0);
            // Gives the tip a width of the talk button's width plus twice its left x. A
            // left-aligned view of that width is centred over the button. The position comes from
            // the last completed layout pass.
            int[]location=new int[2];
            findViewById(R.id.llTalk).getLocationInWindow(location);
            int talkWidth=findViewById(R.id.llTalk).getWidth();
            RelativeLayout.LayoutParams tipParams=new RelativeLayout.LayoutParams(talkWidth+location[0]*2,RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipParams.addRule(RelativeLayout.ABOVE, R.id.llFunction);

            talkTipText.setLayoutParams(tipParams);
        } else {
            // Portrait uses the short side*9/16 scaled by heightScale (1.26) as the player's
            // height, while its width fills the parent. A 1080 short side gives 607, then
            // (int)(607*1.26) = 764 px tall.
            int height = DisplayUtils.getScreenMinSide(DoorbellTalkActivity.this) * 9 / 16;
            int scaledHeight = (int) (height * heightScale);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledHeight);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            playerLayout.setLayoutParams(layoutParams);
            // Undoes the landscape fullscreen flag.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            functionLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp), 0,
                    getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp),
                    getResources().getDimensionPixelSize(R.dimen.layout_margin_60dp));
            LinearLayout.LayoutParams ignoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ignoreParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            ignoreParams.gravity = Gravity.CENTER_HORIZONTAL;
            // Weight 1 on all three buttons splits the row equally in portrait.
            ignoreParams.weight = 1;
            findViewById(R.id.llIgnore).setLayoutParams(ignoreParams);
            LinearLayout.LayoutParams talkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            talkParams.gravity = Gravity.CENTER_HORIZONTAL;
            talkParams.weight = 1;
            findViewById(R.id.llTalk).setLayoutParams(talkParams);
            // As the talk button leaves it, the message button is hidden only while talking; it
            // regains its landscape params when rotated.
            findViewById(R.id.llMessage).setVisibility(talkFragment.isTalking() ? View.INVISIBLE : View.VISIBLE);
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            messageParams.topMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
            messageParams.gravity = Gravity.CENTER_HORIZONTAL;
            messageParams.weight = 1;
            findViewById(R.id.llMessage).setLayoutParams(messageParams);
            findViewById(R.id.llSpace).setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            closeText.setVisibility(View.VISIBLE);
            talkButtonText.setVisibility(View.VISIBLE);

            landLayout.setVisibility(View.GONE);
            portLayout.setVisibility(View.VISIBLE);
            // Restores the title's top padding, which is removed in landscape.
            titleLayout.setPadding(0,getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp),0,0);

            RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tipParams.addRule(RelativeLayout.ABOVE, R.id.llFunction);

            talkTipText.setLayoutParams(tipParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerInjector.playerComponent.injectDoorbellTalkActivity(this);

        // The layout must be set before any findView or findViewById call below.
        setContentView(R.layout.activity_doorbell_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceUid = getIntent().getStringExtra("uid");
        alertTime = getIntent().getLongExtra("alert_time", System.currentTimeMillis());
        // May be null for an unknown uid. The title texts are then left as the layout defines
        // them, and push-to-talk is used.
        deviceInfo = deviceManager.findDevice(deviceUid);

        playerLayout = (RelativeLayout) findView(R.id.rlPlayer);
        // The first layout uses the portrait sizing, the same formula as the portrait branch of
        // onConfigurationChanged.
        int height = DisplayUtils.getScreenMinSide(DoorbellTalkActivity.this) * 9 / 16;
        int scaledHeight = (int) (height * heightScale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scaledHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        playerLayout.setLayoutParams(layoutParams);
        AntsLog.d("DoorbellTalkActivity2", "---------------- height 1 = " + scaledHeight);

        findViewById(R.id.llIgnore).setOnClickListener(this);
        functionLayout = (LinearLayout) findView(R.id.llFunction);
        talkButtonText = (TextView) findView(R.id.tvTalk);
        closeText = (TextView) findView(R.id.tvClose);
        messageText = (TextView) findView(R.id.tvMessage);
        blockIcon = (ImageView) findView(R.id.ivBlock);
        // Both this field and talkButtonText point at the same tvTalk view.
        talkLabel = (TextView) findView(R.id.tvTalk);
        findViewById(R.id.llMessage).setOnClickListener(this);
        findViewById(R.id.landBack).setOnClickListener(this);

        titleLayout = findView(R.id.rlTitle);
        landLayout = findView(R.id.llLand);
        portLayout =findView(R.id.llPort);
        portTitleText = (TextView) findView(R.id.portTitle);
        landTitleText = findView(R.id.landTitle);
        landTimeText = (TextView) findView(R.id.landTime);
        portTimeText = (TextView) findView(R.id.portTime);
        talkTipText = findView(R.id.talkTip);
        if (deviceInfo != null) {
            portTitleText.setText(deviceInfo.getNickname());
            landTitleText.setText(deviceInfo.getNickname());
        }

        // The fragment gets the uid and a FROM_DOORBELL flag before it is added.
        talkFragment = new DoorbellTalkFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", deviceUid);
        bundle.putBoolean("FROM_DOORBELL", true);
        talkFragment.setArguments(bundle);
        // When the device reports its info, Talk leaves push-to-talk for tap mode. The touch
        // listener always consumes events, so it must be removed before clicks can reach onClick.
        talkFragment.setOnDeviceInfoListener(new DoorbellTalkFragment.OnDeviceInfoListener() {
            @Override
            public void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp displayDevice) {
                findViewById(R.id.llTalk).setOnTouchListener(null);
                findViewById(R.id.llTalk).setOnClickListener(DoorbellTalkActivity.this);
            }
        });
        // An enabled device starts in tap mode; any other device, or no device, starts with
        // push-to-talk.
        if (deviceInfo != null && deviceInfo.isEnabled()) {
            findViewById(R.id.llTalk).setOnClickListener(this);
        } else {
            findViewById(R.id.llTalk).setOnTouchListener(talkTouchListener);
        }
        // Elapsed time is measured against the intent's alert time.
        startRingTimer(System.currentTimeMillis(), alertTime);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added after its listener is set, so an early device-info callback is not
        // lost.
        transaction.add(R.id.rlPlayer, talkFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the timer at once rather than waiting for the scope to end it.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // Drops any pending playingMessage reset and hideTipRunnable so neither runs after
        // destroy.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only logs the player's measured height.
        AntsLog.d("DoorbellTalkActivity2", "---------------- rlPlayer.getHeight() = " + playerLayout.getHeight());
    }

    /**
     * Push-to-talk: pressing starts a talk session and releasing ends it. Every event is consumed,
     * so the view never produces a click while this listener is installed.
     */
    private View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                AntsLog.d("touch", "down");
                try {
                    // A press during a session does nothing.
                    if (talkFragment.isTalking()) {
                        return true;
                    } else {
                        if (PermissionHelper.getInstance(DoorbellTalkActivity.this)
                                .hasPermissions(audioPermissions)) {
                            talkTipText.setVisibility(View.VISIBLE);
                            blockIcon.setVisibility(View.VISIBLE);
                            // Removing before posting makes each press restart the full two-second
                            // tip window.
                            getHandler().removeCallbacks(hideTipRunnable);
                            getHandler().postDelayed(hideTipRunnable, 2000);
                            talkFragment.startTalk();
                        } else {
                            // Without the audio permission the press only asks for it, with
                            // request code 108, and no talking starts.
                            PermissionHelper.getInstance(DoorbellTalkActivity.this).requestPermissions(
                                    DoorbellTalkActivity.this, 108, null,
                                    audioPermissions);
                        }
                    }
                } catch (Exception e) {
                    AntsLog.d("DoorbellTalkActivity2", "speak down error:" + e.toString());
                }
            } else if (action == MotionEvent.ACTION_UP) {
                AntsLog.d("touch", "speak up");
                try {
                    // Release always hides the tip and block icon, even if no session started,
                    // e.g. after the permission prompt.
                    getHandler().removeCallbacks(hideTipRunnable);
                    talkTipText.setVisibility(View.GONE);
                    blockIcon.setVisibility(View.INVISIBLE);
                    if (talkFragment.isTalking() == false) {
                        return true;
                    }
                    // Recording is stopped first, then the talk session.
                    talkFragment.stopRecording();
                    talkFragment.stopTalk();
                } catch (Exception e) {
                    AntsLog.d("DoorbellTalkActivity2", "speak up error:" + e.toString());
                }
            }
            return true;
        }
    };
    /**
     * Hides the hold-to-talk tip two seconds after a press.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if(talkTipText !=null) {
                talkTipText.setVisibility(View.GONE);
            }
        }
    };
}
