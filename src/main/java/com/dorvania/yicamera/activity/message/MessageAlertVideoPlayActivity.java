/*
 * Shows one camera alert taken from the intent's "alertInfo" extra: its video, its alert images as
 * pages with navigation dots, and any detected faces as a tappable row, on top of the playback
 * handled by BaseAlertVideoPlayActivity. initImageViews builds these views. Face thumbnails come
 * either from numbered files next to the alert's face image path (type 24 alerts) or from a
 * FaceTask run on an I/O thread, and the results are cached in faceImages. For US users viewing
 * their own device, updateE911Views picks which emergency and security-service prompts appear, and
 * it runs again on resume, on portrait layout and on each RefreshEvent. The save, share and delete
 * hooks treat page 0 as the video whenever a video path is present.
 */
package com.dorvania.yicamera.activity.message;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.CoveBuyActivity;
import com.dorvania.yicamera.activity.album.FaceViewerActivity;
import com.dorvania.yicamera.activity.cove.CoveDisarmingActivity;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.download.AlertImageLoader;
import com.dorvania.yicamera.facetag.FaceImage;
import com.dorvania.yicamera.facetag.FaceTagItem;
import com.dorvania.yicamera.facetag.FaceTag;
import com.dorvania.yicamera.facetag.FaceTagListener;
import com.dorvania.yicamera.facetag.FaceTagManager;
import com.dorvania.yicamera.facetag.FaceTask;
import com.dorvania.yicamera.facetag.FaceTaskFactory;
import com.dorvania.yicamera.facetag.view.FaceTagActivity;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.FileProviderUtil;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.SlideLockView;
import com.dorvania.yicamera.view.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.event.RefreshEvent;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.CircularImageView;
import com.syvolin.cloud.e911.E911Manager;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.E911Info;
import com.syvolin.cloud.newCloud.image.AppUpgradeApi;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageAlertVideoPlayActivity extends BaseAlertVideoPlayActivity<Alert> {
    public static final String TAG = MessageAlertVideoPlayActivity.class.getSimpleName();
    /**
     * Created on first use by showCoveBuyPopup and then reused; the close, cancel and bypass
     * handlers dismiss it, so they only run after it exists.
     */
    private PopupWindow coveBuyPopup = null;
    /**
     * Holds the RefreshEvent subscription from onCreate so that onDestroy can dispose it.
     */
    private Disposable refreshSubscription;
    /**
     * Cache of faces for the current alert. While it is non-empty, loadFaceImages redraws from it
     * instead of running face detection again.
     */
    public List<FaceImage> faceImages;
    /**
     * Added in initImageViews only for face alerts that are not type 24, and removed in onDestroy.
     * Only the face-tag-item callback does anything: it rebuilds the face row so that new names
     * show up.
     */
    private FaceTagListener faceTagListener = new FaceTagListener() {
        @Override
        public void onFaceTagItemsLoaded(List<FaceTagItem> records) {
            // The callback may arrive off the main thread, and loadFaceImages changes views, so
            // the rebuild is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFaceImages();
                }
            });
        }

        @Override
        public void onFaceTagsLoaded(List<FaceTag> faceIds) {
        }

        @Override
        public void onFaceImagesLoaded(List<FaceImage> faceImages) {
        }
    };

    /**
     * Builds one column for a face, with a round thumbnail above a single-line label, and appends
     * it to faceListLayout. The FaceImage is stored as the column's tag so the click handler can
     * read it back.
     */
    private void addFaceView(FaceImage faceImage) {
        // Five columns fit in the screen width minus the horizontal margins on both sides. For
        // example, with a 1080 px screen and 45 px margins: (1080 - 90) / 5 = 198 px per column.
        int columnWidth = (DisplayUtil.screenWidth - getResources().getDimensionPixelSize(R.dimen.layout_margin_15dp) * 2) / 5;
        LinearLayout layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(linearLayoutParams);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a face opens tagging only when the device supports face tags. Request
                // code 10003 is matched in onActivityResult, which refreshes tags and rebuilds
                // this row.
                if (deviceInfo != null && deviceInfo.isSupportFaceTag()) {
                    FaceImage faceImage = (FaceImage) v.getTag();
                    Intent intent = new Intent(MessageAlertVideoPlayActivity.this, FaceTagActivity.class);
                    intent.putExtra("key_face_image", faceImage);
                    intent.putExtra("key_alert_id", item.getAlertId());
                    intent.putExtra("uid", item.getUid());
                    startActivityForResult(intent, 10003);
                }
            }
        });

        ImageView imageView = new CircularImageView(getApplicationContext());
        int width = getResources().getDimensionPixelSize(R.dimen.layout_margin_58dp);
        // The thumbnail is 58dp but never wider than its column. With a 198 px column and 58dp =
        // 174 px, it stays 174 px; on a narrower screen it shrinks to the column width.
        width = columnWidth < width ? columnWidth : width;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
        imageView.setLayoutParams(layoutParams);
        ImageLoader.displayImage(MessageAlertVideoPlayActivity.this, faceImage.imagePath, imageView, new RequestOptions().placeholder(R.drawable.img_camera_pic_def), null);

        TextView textView = new TextView(getApplicationContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A face that already matches a known tag shows the tag's name in white and takes on the
        // tag's face id. An unmatched face shows the "edit name" prompt in the title-bar colour.
        FaceTag faceTag = FaceTagManager.getInstance().findFaceTag(faceImage);
        if (faceTag != null) {
            textView.setText(faceTag.getFacename());
            textView.setTextColor(getResources().getColor(R.color.white));
            faceImage.faceid = faceTag.getFaceid();
        } else {
            textView.setText(R.string.face_edit_name);
            textView.setTextColor(getResources().getColor(R.color.titleBar_color));
        }
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        layout.addView(imageView);
        layout.addView(textView);
        layout.setTag(faceImage);
        faceListLayout.addView(layout);
    }

    /**
     * Reports a human-detection alert with no person in it. The statistics event carries only the
     * video file name, and the report row is then hidden so it can be sent once per view.
     */
    private void onHumanReportClick(View v) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String path = item.getVideoUrl();
            // Drops any query string and keeps the last path segment. For example,
            // "dir/sub/clip.mp4?t=1" becomes "dir/sub/clip.mp4" and then "clip.mp4". A failure
            // here is only logged, and the event is still sent without videoUrl.
            String[] split = path.split("\\?")[0].split("/");
            String fileName = split[split.length - 1];
            map.put("videoUrl", fileName);
        } catch (Exception e) {
            AntsLog.E("video stastics error " + e.toString());
        }
        StatisticHelper.onEvent(getBaseContext(), true, "NoHuman_in_Human_Alert", map, item.getUid());
        getHelper().showMessage(R.string.alarts_humanReport_success);
        personView.setVisibility(View.GONE);
    }

    private void onCoveCloseClick(View v) {
        coveBuyPopup.dismiss();
    }

    private void onCoveCancelClick(View v) {
        coveBuyPopup.dismiss();
    }

    /**
     * Dismisses the popup, then opens the dialer with the stored service number. If none is
     * stored, it uses the fixed number below.
     */
    private void onCoveBypassClick(View v) {
        coveBuyPopup.dismiss();
        String coveMobile = DeviceManager.getInstance().getCoveMobile();
        if (TextUtils.isEmpty(coveMobile)) {
            coveMobile = "555-010-0100";
        }
        dialPhone(coveMobile);
    }

    /**
     * Restores full window opacity when the cove popup closes, undoing the 0.5 dim that
     * showCoveBuyPopup sets.
     */
    private void onPopupDismiss() {
        getHelper().setWindowAlpha(1.0f, false);
    }

    /**
     * Opens the in-app purchase page only when a purchase URL is configured and no order code is
     * recorded yet. In every other case it shows the cove popup instead.
     */
    private void onCoveBuyClick(View v) {
        String coveBuyUrl = AppUpgradeApi.getInstance().getCoveBuyUrl().trim();
        if (!TextUtils.isEmpty(coveBuyUrl) && TextUtils.isEmpty(DeviceManager.getInstance().getOrderCode())) {
            try {
                Intent intent = new Intent(MessageAlertVideoPlayActivity.this, CoveBuyActivity.class);
                intent.putExtra("path", coveBuyUrl);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showCoveBuyPopup();
        }
    }

    private void onDisarmingClick(View v) {
        Intent intent = new Intent(MessageAlertVideoPlayActivity.this, CoveDisarmingActivity.class);
        // Opens the disarming screen with state scene 1 and no arm cancellation.
        intent.putExtra("DEVICE_STATE_SCENE", 1);
        intent.putExtra("SCENE_ARM_CANCEL", false);
        startActivity(intent);
    }

    /**
     * Both E911 tip texts start the same flow without a device uid or callback. The slide lock in
     * updateE911Views is the path that passes the alert's uid and reacts to the result.
     */
    private void onE911Click(View v) {
        E911Manager.instance.handleE911Click(this, null, null, 1);
    }

    private void onE911SecondClick(View v) {
        E911Manager.instance.handleE911Click(this, null, null, 1);
    }

    /**
     * Shows alert image number index in its page view. A file already on disk is shown directly;
     * otherwise the image is fetched through AlertImageLoader using the (signId, agentDeviceId)
     * pair stored for that index. Locking on the activity keeps calls from overlapping while
     * alertItems may be replaced.
     */
    private void loadAlertImage(final int index) {
        synchronized (this) {
            final String path = item.getImagePath(getApplicationContext(), index);
            File file = new File(path);
            if (file.exists()) {
                ImageLoader.displayImageWithPlaceholder(getApplicationContext(), path, imageViews.get(index), R.drawable.img_camera_pic_def);
            } else {
                // With no local file and no image source for this index, nothing is loaded and the
                // view stays empty.
                Pair<String, String> imageSource = alertItems.get(index);
                if (imageSource != null) {
                    String signId = imageSource.first;
                    String agentDeviceId = imageSource.second;
                    if (item.needUpdate()) {
                        // The local path is shown first, with its placeholder, so the page is not
                        // blank while the refresh runs.
                        ImageLoader.displayImageWithPlaceholder(getApplicationContext(), path, imageViews.get(index), R.drawable.img_camera_pic_def);
                        // Image sources may be stale: reload the alert before fetching the image
                        AlertManager.INSTANCE.refreshAlert(item)
                                .as(AutoDispose.autoDisposable(getScopeProvider()))
                                .subscribe(new Consumer<Alert>() {
                                    @Override
                                    public void accept(Alert refreshedAlert) throws Exception {
                                        // The refreshed sources replace alertItems for the whole
                                        // activity, so later calls to this method also use the new
                                        // signIds.
                                        alertItems = refreshedAlert.getImageSources();
                                        if (alertItems != null && alertItems.size() > 0) {
                                            Pair<String, String> imageSource = alertItems.get(index);
                                            if (imageSource != null) {
                                                String signId = imageSource.first;
                                                String agentDeviceId = imageSource.second;
                                                AlertImageLoader alertImageLoader = new AlertImageLoader();
                                                alertImageLoader.loadImage(getApplicationContext(), signId, agentDeviceId, path, imageViews.get(index), null);

                                            }
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        AntsLog.d(TAG, "refreshAlert throwable.getMessage() = " + throwable.getMessage());
                                    }
                                });
                    } else {
                        // Sources that do not need an update are fetched straight away into the
                        // file path that was checked above.
                        AlertImageLoader alertImageLoader = new AlertImageLoader();
                        alertImageLoader.loadImage(getApplicationContext(), signId, agentDeviceId, path, imageViews.get(index), null);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds faceListLayout from scratch. It uses faceImages when that cache already holds
     * faces; otherwise it builds a FaceTask from the alert's face source and detail and runs it on
     * an I/O thread. Clearing first keeps repeated calls (from the tag listener or after tagging)
     * from adding duplicate columns.
     */
    private synchronized void loadFaceImages() {
        faceListLayout.removeAllViews();
        final String localPath = item.getFaceImagePath(this);
        AntsLog.d(TAG, "------------------------- imagePath = " + localPath);
        File file = new File(localPath);
        // The existence check only writes a log line and does not change which branch runs.
        if (new File(localPath).exists()) {
            AntsLog.d(TAG, "------------------------- File exists ");
        }
        if (faceImages != null && faceImages.size() !=0) {
            // faceCount is shared with the base activity and with showFaceCount, so it is set
            // before the face section is shown.
            faceCount = faceImages.size();
            if (faceCount != 0) {
                findView(R.id.llAlarmFace).setVisibility(View.VISIBLE);
                showFaceCount(faceCount);

                for (int i = 0; i < faceCount; i++) {
                    FaceImage faceImage = faceImages.get(i);
                    AntsLog.d(TAG, "-------------faceImageList------------ faceImage.imagePath " + faceImage.imagePath);
                    addFaceView(faceImage);
                }
            }
        } else {
            final FaceTask faceLoader = FaceTaskFactory.createTask(item.getFaceSource(), item.getFaceDetail(), localPath, item.getAlertId());
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    faceLoader.loadImage();
                    faceLoader.detectFaces();
                    // Success or failure is only signalled; the observer below reads
                    // faceLoader.faceImages either way, so a failed run shows whatever faces the
                    // task collected.
                    if (faceLoader.loadImage() && faceLoader.detectFaces()) {
                        e.onSuccess(true);
                    } else {
                        e.onSuccess(false);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // Results are cached in faceImages, so the next rebuild skips
                            // detection. When no faces are found, the face section stays as it
                            // was.
                            faceImages = faceLoader.faceImages;
                            faceCount = faceImages.size();
                            if (faceCount == 0) {
                                return;
                            }
                            findView(R.id.llAlarmFace).setVisibility(View.VISIBLE);
                            showFaceCount(faceCount);

                            for (int i = 0; i < faceCount; i++) {
                                FaceImage faceImage = faceLoader.faceImages.get(i);
                                AntsLog.d(TAG, "-------------faceImageList------------ faceImage.imagePath " + faceImage.imagePath);
                                addFaceView(faceImage);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            AntsLog.d(TAG, "throwable.getMessage() = " + throwable.getMessage());
                        }
                    });
        }
    }


    /**
     * Loads the index-th face crop into imageViews.get(index). Crops live next to the alert's face
     * image as numbered JPEGs. For example, "/d/face.png" gives "/d/face", and index 2 gives
     * "/d/face_2.jpg". The crop is shown with 22dp rounded corners.
     */
    private void loadFaceImageByIndex(final int index) {
        String path = item.getFaceImagePath(getApplicationContext());
        String imagePath = path.split(".png")[0];
        Log.i("VideoPlayActivity", "loadFaceImageByIndex: " + imagePath);
        Glide.with(this)
                .asBitmap()
                .load(imagePath + "_" + index + ".jpg")
                .apply(new RequestOptions().placeholder(R.drawable.img_camera_pic_def).transform(new RoundedCorners(DisplayUtil.dpToPx(22.0F))))
                .into(imageViews.get(index));
    }

    @Override
    protected void deleteVideo() {
        // Deleting first asks for confirmation. The delete itself happens in onDeleteConfirmed.
        showConfirmDialog(R.string.alert_hint_deleteVideo);
    }

    @Override
    protected long getAlertTime() {
        return item.getTime();
    }

    @Override
    protected String getDeviceUid() {
        return item.getUid();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10003 is the request code used when a face column opens FaceTagActivity. Tags are
        // reloaded before the row is rebuilt so new names appear.
        if (resultCode == RESULT_OK && requestCode == 10003) {
            FaceTagManager.getInstance().refresh();
            loadFaceImages();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes at creation so that RefreshEvents arriving at any time update the E911 and
        // cove prompts.
        subscribeDeviceEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the event subscription and drops the face-tag listener so the activity is not
        // called back after it is gone.
        disposeSubscription();
        FaceTagManager.getInstance().removeListener(faceTagListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The E911 and cove data is fetched only in portrait and only for US users viewing their
        // own device, because the landscape layout hides those views.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (E911Manager.instance.isUsUser() && item.isMy()) {
                // The E911 info result is not used here; the request only starts the fetch.
                E911Manager.instance.fetchE911Info()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new ResultObserver<E911Info>() {
                            @Override
                            public void onNext(E911Info e911Info) {

                            }

                        });
            }

            if (E911Manager.instance.isUsUser() && item.isMy()) {
                // Once the cove status arrives on the main thread, the prompts are recomputed from
                // DeviceManager's state.
                DeviceManager.getInstance().fetchCoveInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(getScopeProvider()))
                        .subscribe(new ResultObserver<JSONObject>() {
                            @Override
                            public void onNext(JSONObject result) {
                                updateE911Views();
                            }
                        });
            }
        }
    }

    @Override
    protected void initImageViews() {
        // Sets the alert first, because every later step, including loadAlertImage, reads item.
        // The "from_push" extra becomes isLandscapeLocked.
        item = Alert.from((AlertInfo) getIntent().getSerializableExtra("alertInfo"));
        AntsLog.d(TAG + "bindAlert", "-----1------- info = " + item);
        AntsLog.d(TAG + "bindAlert", "-----2------- info.isFaceAlert = " + item.getClass().getName());
        AntsLog.d(TAG + "bindAlert", "-----3------- info.isFaceAlert = " + item.isFaceAlert());
        videoPath = getIntent().getStringExtra("path");
        isLandscapeLocked = getIntent().getBooleanExtra("from_push", false);
        // The human-report row is shown only for type 4 alerts opened from a push.
        if (item.getType() == 4 && isLandscapeLocked) {
            personView.setVisibility(View.VISIBLE);
            personView.findViewById(R.id.tvReport).
                    setOnClickListener(this::onHumanReportClick);
        }
        if (isLandscapeLocked) {
            // For alerts opened from a push, the device's cloud info is queried. The result is
            // ignored here.
            CloudRepository.getInstance().queryDeviceCloud(item.getUid())
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(new ResultObserver<DeviceCloudInfo>() {
                        @Override
                        public void onNext(DeviceCloudInfo result) {

                        }
                    });
        }

        alertItems = item.getImageSources();
        // Alerts from devices the user does not own cannot be deleted from this screen.
        if (!item.isMy()) {
            deleteButton.setEnabled(false);
        }
        if (alertItems != null && alertItems.size() > 0) {
            // One zoomable page per image source, each loaded at once through loadAlertImage with
            // its own index.
            imageViews = new ArrayList<>(item.getImageSources().size());
            for (int i = 0; i < item.getImageSources().size(); i++) {
                imageViews.add(new TouchImageView(getApplicationContext()));
                imageViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                loadAlertImage(i);
            }
            navigationDots = new ArrayList<>();
            if (imageViews.size() > 1) {
                navigationDotsLayout.setVisibility(View.VISIBLE);
                // Adds one dot more than there are image sources. downloadImage and shareImage
                // likewise treat page 0 as the video and shift image indices by one when a video
                // path is present. The first dot starts highlighted.
                for (int i = 0; i < alertItems.size() + 1; i++) {
                    navigationDots.add(new ImageView(this));
                }
                for (ImageView iv : navigationDots) {
                    iv.setImageResource(R.drawable.alert_navigation_dot_normal);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = DisplayUtil.dpToPx(5.0F);
                    lp.rightMargin = DisplayUtil.dpToPx(5.0F);
                    navigationDotsLayout.addView(iv, lp);
                }
                navigationDots.get(0).setImageResource(R.drawable.alert_navigation_dot_highlight);
            }
        }

        // Type 24 alerts show numbered face crops instead of running face detection. imageViews is
        // reassigned to hold these thumbnails, replacing the list built above. A face count of 0
        // ends the method before the face section is shown.
        if (item.getType() == 24) {
            faceCount = item.getFaceCount();
            if (faceCount == 0) {
                return;
            }
            findView(R.id.llAlarmFace).setVisibility(View.VISIBLE);
            showFaceCount(faceCount);
            // The capacity is only a sizing hint; the list holds exactly faceCount thumbnails.
            imageViews = new ArrayList<>(faceCount + 1);

            int size = DisplayUtil.dpToPx(50.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DisplayUtil.dpToPx(8.0F);
            for (int i = 0; i < faceCount; i++) {
                TouchImageView imageViewPager = new TouchImageView(getApplicationContext());
                imageViews.add(imageViewPager);
                imageViews.get(i).setLayoutParams(new LinearLayout.LayoutParams(size, size));
                imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the view's place in imageViews and not from the
                        // loop variable, so the handler finds the index of whichever thumbnail was
                        // tapped.
                        int position = imageViews.indexOf(v);
                        if (position == -1) {
                            return;
                        }
                        String path = item.getFaceImagePath(getApplicationContext());
                        // Builds the same numbered crop path that loadFaceImageByIndex uses, then
                        // opens the viewer at that position with the total count.
                        String photoPath = path.split(".png")[0];
                        photoPath = photoPath + "_" + position + ".jpg";
                        Intent intent = new Intent(MessageAlertVideoPlayActivity.this, FaceViewerActivity.class);
                        intent.putExtra("uid", item.getUid());
                        intent.putExtra("position", position);
                        intent.putExtra("photopath", photoPath);
                        intent.putExtra("count", faceCount);
                        intent.putExtra("alert_time", item.getAlertTimeText(MessageAlertVideoPlayActivity.this));
                        startActivity(intent);
                    }
                });
                loadFaceImageByIndex(i);
                faceListLayout.addView(imageViews.get(i), params);
            }
        } else {
            // Other face alerts listen for tag updates before the first load, so the face names
            // refresh once tag items arrive.
            if (item.isFaceAlert()) {
                FaceTagManager.getInstance().addListener(faceTagListener);
                loadFaceImages();
            }
        }
    }

    /**
     * Maps a page index to what gets saved. With a video path, index 0 saves the video and index 3
     * saves alert image 2. Without one, index 3 saves alert image 3 directly. A negative index
     * with a video path does nothing.
     */
    @Override
    protected void downloadImage(int index) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (index == 0) {
                saveVideo(getAlertTime());
            } else {
                if (index > 0) {
                    saveAlertImage(index - 1);
                }
            }
        } else {
            saveAlertImage(index);
        }
    }

    /**
     * Copies an image into the album directory, creating the directory if needed. The file name is
     * the alert's formatted time plus "_index.jpg", so saving the same image twice is caught by
     * isPhotoSaved and only a message is shown.
     */
    private void saveFaceImage(String srcPath, int index) {
        String dirPath = FileUtil.getAlbumPath() + "/";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        String targetPath = dirPath + TimeUtil.formatFileTime(item.getTime()) + "_" + index + ".jpg";
        if (AlbumUtil.getInstance().isPhotoSaved(targetPath)) {
            getHelper().showMessage(R.string.profile_album_save_picture);
        } else {
            if (FileUtil.copyFile(srcPath, targetPath)) {
                // 更新相册
                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(targetPath));
                i.setData(uri);
                sendBroadcast(i);
                getHelper().showMessage(R.string.profile_album_save_video);
            } else {
                getHelper().showMessage(R.string.save_failed);
            }
        }
    }

    /**
     * Saves only images already on disk; one that was never downloaded reports a save failure.
     */
    private void saveAlertImage(int index) {
        String path = item.getImagePath(getApplicationContext(), index);
        File file = new File(path);
        if (file.exists()) {
            saveFaceImage(path, index);
        } else {
            getHelper().showMessage(R.string.save_failed);
        }
    }

    @Override
    protected void setupViewInLandscapeLayout() {
        // All E911 and cove prompts are hidden before the base class lays out landscape mode.
        slideLockView.setVisibility(View.GONE);
        e911TipText.setVisibility(View.GONE);
        e911RegisterTipText.setVisibility(View.GONE);
        e911SuccessTipText.setVisibility(View.GONE);
        coveTipLayout.setVisibility(View.GONE);
        super.setupViewInLandscapeLayout();
    }

    @Override
    protected void setupViewInPortraitLayout() {
        // In portrait, the prompts are recomputed only for US users viewing their own device;
        // otherwise they keep their current visibility.
        if (E911Manager.instance.isUsUser() && item.isMy()) {
            updateE911Views();
        }
        super.setupViewInPortraitLayout();
    }

    /**
     * Uses the same index mapping as downloadImage. Page 0 shares the video when a video path
     * exists; later pages share alert image index - 1.
     */
    @Override
    protected void shareImage(int index) {
        if (!TextUtils.isEmpty(videoPath)) {
            if (index == 0) {
                shareVideo(videoPath);
            } else {
                if (index > 0) {
                    shareImageFile(item.getImagePath(getApplicationContext(), index - 1));
                }
            }
        } else {
            shareImageFile(item.getImagePath(getApplicationContext(), index));
        }
    }

    @Override
    protected void onDeleteConfirmed() {
        // Deletes this single alert. On success it sets the "isDeleteAlertVideo" flag, records the
        // event and finishes with RESULT_CANCELED. A false result or an error only hides the
        // loading view and shows a failure message.
        showLoading();
        Alert[] items = new Alert[]{item};
        AlertManager.INSTANCE.deleteAlerts(items)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean deleted) throws Exception {
                        if (deleted) {
                            dismissLoading();
                            PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", true);
                            getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                            StatisticHelper.trackAlertDelete(MessageAlertVideoPlayActivity.this);
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            dismissLoading();
                            getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading();
                        getHelper().showMessage(R.string.cameraSetting_delete_hint_failed);
                    }
                });
    }

    private void shareImageFile(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        File file = new File(path);
        Uri uri = FileProviderUtil.getUriForFile(MessageAlertVideoPlayActivity.this, file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(intent);
    }

    /**
     * Inflates and wires the popup only once. Showing it again while it is visible is skipped, so
     * the window is not dimmed twice.
     */
    private void showCoveBuyPopup() {
        if (coveBuyPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_cove_buy, null);
            contentView.findViewById(R.id.coveClose).setOnClickListener(this::onCoveCloseClick);
            contentView.findViewById(R.id.coveCancel).setOnClickListener(this::onCoveCancelClick);
            contentView.findViewById(R.id.coveByPass).setOnClickListener(this::onCoveBypassClick);
            coveBuyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            coveBuyPopup.setOnDismissListener(() -> onPopupDismiss());
        }
        if (!coveBuyPopup.isShowing()) {
            getHelper().setWindowAlpha(0.5F, true);
            coveBuyPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    private void showFaceCount(int count) {
        // Counts below 2, including 0 and 1, use the singular string.
        if (count < 2) {
            ((TextView) (findView(R.id.face_des))).setText(getString(R.string.alert_video_singleface, count));
        } else {
            ((TextView) (findView(R.id.face_des))).setText(getString(R.string.alert_video_face, count));
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void dialPhone(String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    private void subscribeDeviceEvents() {
        // AutoDispose also ends this subscription with the activity's scope; the stored Disposable
        // lets onDestroy end it explicitly.
        refreshSubscription = EventBus.getInstance()
                .toObservable(RefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<RefreshEvent>() {
                    @Override
                    public void accept(RefreshEvent refreshEvent) throws Exception {
                        updateE911Views();
                    }
                });
    }

    private void disposeSubscription() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
    }

    /**
     * Chooses which single E911 or cove prompt is visible. With an active cove service: alert
     * enabled shows the disarm view; otherwise an alert in progress shows the register tip, E911
     * in use shows the slide lock, and anything else hides them all. Without the service: E911 in
     * use shows the slide lock, otherwise the cove purchase tip. The listeners are set again on
     * every call.
     */
    private void updateE911Views() {
        if (DeviceManager.getInstance().isCoveServiceActive()) {
            coveTipLayout.setVisibility(View.GONE);
            if (DeviceManager.getInstance().isAlertEnabled()) {
                coveDisarmView.setVisibility(View.VISIBLE);
                slideLockView.setVisibility(View.GONE);
                e911RegisterTipText.setVisibility(View.GONE);
                e911TipText.setVisibility(View.GONE);
            } else {
                if (E911Manager.instance.isAlertInProgress()) {
                    coveDisarmView.setVisibility(View.GONE);
                    slideLockView.setVisibility(View.GONE);
                    e911TipText.setVisibility(View.GONE);
                    e911RegisterTipText.setVisibility(View.VISIBLE);
                } else if (E911Manager.instance.isInUsing()) {
                    coveDisarmView.setVisibility(View.GONE);
                    slideLockView.setVisibility(View.VISIBLE);
                    e911TipText.setVisibility(View.GONE);
                    e911RegisterTipText.setVisibility(View.GONE);
                } else {
                    coveDisarmView.setVisibility(View.GONE);
                    slideLockView.setVisibility(View.GONE);
                    e911RegisterTipText.setVisibility(View.GONE);
                    e911TipText.setVisibility(View.GONE);
                }
            }
        } else {
            if (E911Manager.instance.isInUsing()) {
                coveTipLayout.setVisibility(View.GONE);
                coveDisarmView.setVisibility(View.GONE);
                slideLockView.setVisibility(View.VISIBLE);
                e911TipText.setVisibility(View.GONE);
                e911RegisterTipText.setVisibility(View.GONE);
            } else {
                coveTipLayout.setVisibility(View.VISIBLE);
                coveDisarmView.setVisibility(View.GONE);
                slideLockView.setVisibility(View.GONE);
                e911RegisterTipText.setVisibility(View.GONE);
                e911TipText.setVisibility(View.GONE);
            }
        }
        coveTipLayout.setOnClickListener(this::onCoveBuyClick);
        coveDisarmView.setOnClickListener(this::onDisarmingClick);
        e911TipText.setOnClickListener(this::onE911Click);
        e911RegisterTipText.setOnClickListener(this::onE911SecondClick);
        // Sliding the lock starts the E911 flow for this alert's device. Both results hide the
        // loading view. On failure the success tip is hidden and a dialog that cannot be cancelled
        // is shown. On success the tip is shown and a dialog with no buttons that can be cancelled
        // is shown.
        slideLockView.setmLockListener(new SlideLockView.LockListener() {
            @Override
            public void onLocked() {
                E911Manager.instance.handleE911Click(MessageAlertVideoPlayActivity.this, item.getUid(), new E911Manager.AlertCallback() {
                    @Override
                    public void onError() {
                        e911SuccessTipText.setVisibility(View.GONE);
                        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance();
                        simpleDialogFragment.setMessage(getString(R.string.e911_send_fail));
                        simpleDialogFragment.setGravity(0);
                        simpleDialogFragment.setRightText(getString(R.string.ok));
                        simpleDialogFragment.setLeftText(getString(R.string.cancel));
                        simpleDialogFragment.setCancelable2(false);
                        simpleDialogFragment.show(getSupportFragmentManager());
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess() {
                        e911SuccessTipText.setVisibility(View.VISIBLE);
                        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.newInstance();
                        simpleDialogFragment.setMessage(getString(R.string.e911_send_success));
                        simpleDialogFragment.setGravity(0);
                        simpleDialogFragment.setRightText(getString(R.string.ok));
                        simpleDialogFragment.hideButtons();
                        simpleDialogFragment.setCancelable2(true);
                        simpleDialogFragment.show(getSupportFragmentManager());
                        dismissLoading();
                    }
                }, 1);
            }
        });
    }

}
