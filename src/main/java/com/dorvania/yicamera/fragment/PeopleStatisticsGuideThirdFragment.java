/*
 * Lets the user mark a rectangular region on a camera snapshot and returns that region to the
 * hosting activity as its result. onCreateView reads the device uid and any saved region corners
 * from the activity's intent, sets a default box, looks up the device, then calls setupCropView,
 * which loads the snapshot and places the crop box. Saved and returned regions use a 1280x720
 * space with y values negated, so setupCropView and confirmCrop convert in opposite directions.
 * The back button needs setViewPager to have been called first.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.ImageUrlHelper;
import com.dorvania.yicamera.util.DisplayUtil;
import com.edmodo.cropper.CropImageView;
import com.syvolin.base.ui.BaseFragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PeopleStatisticsGuideThirdFragment extends BaseFragment {
    private CropImageView cropImageView;
    private View rootView;

    private int screenHeight;
    private int screenWidth;
    private String uid;
    private DeviceInfo deviceInfo;
    private ViewPager viewPager;

    /**
     * All four zero means no saved region, which makes setupCropView use the default box;
     * confirmCrop later overwrites them with clamped 1280x720 values whose y is not negated.
     */
    private int cropTopLeftX = 0;
    private int cropTopLeftY = 0;
    private int cropBottomRightX = 0;
    private int cropBottomRightY = 0;

    /**
     * Default crop box in screen pixels: the middle fifth of the width over the full height, e.g.
     * a 1080-wide screen gives left 432 and right 648.
     */
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;

    private void setupCropView() {
        cropImageView = (CropImageView) rootView.findViewById(R.id.CropImageView);
        cropImageView.setScreenDensity(DisplayUtil.density);


        final ImageView btnCrop = (ImageView) rootView.findViewById(R.id.btnCrop);
        final ImageView btnBack = (ImageView) rootView.findViewById(R.id.btnBack);


        // Any failure here, including a missing file or a null deviceInfo, is caught and leaves
        // bitmap null.
        FileInputStream in = null;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(deviceInfo.getSnapshotPath());
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // decodeStream also returns null for unreadable data, so both cases fall back to the
        // bundled drawable.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_help_play);
        }

        screenWidth = DisplayUtil.screenWidth;
        screenHeight = DisplayUtil.screenHeight;

        // The image is sized to the screen dimensions, the same ones both 1280x720 conversions
        // divide by.
        Bitmap cropBitmap = ImageUrlHelper.resizeBitmap(bitmap, screenWidth, screenHeight);
        cropImageView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        cropImageView.setImageBitmap(cropBitmap);
        cropImageView.setFixedAspectRatio(false);
        cropImageView.f(10, 10);
        cropImageView.setGuidelines(0);

        List<String> list = new ArrayList<>();
        list.add(getString(R.string.cloud_PCS_operate));
        list.add(getString(R.string.cloud_PCS_region));
        list.add(getString(R.string.cloud_PCS_regionSet));

        cropImageView.setPromptText(list);


        // Example: on a 1920x1080 screen both scales are 1.5, so a stored top-left of (400, -200)
        // becomes (600, 300) on screen.
        if(cropTopLeftX == 0 && cropTopLeftY == 0 && cropBottomRightX == 0 && cropBottomRightY == 0) {
            cropImageView.e(cropLeft, cropTop, cropRight, cropBottom);
        } else {
            // the stored region is in 1280x720 coordinates with negated y values
            float scaleX = screenWidth / 1280f;
            float scaleY = screenHeight / 720f;

            float startYNew = (float) (0 - cropTopLeftY) * scaleY;
            float endYNew = (float) (0 - cropBottomRightY) * scaleY;

            float startXNew = (float) cropTopLeftX * scaleX;
            float endXNew = (float) (cropBottomRightX) * scaleX;

            cropImageView.e(startXNew, startYNew, endXNew, endYNew);
        }

        // Confirm delivers the region; back jumps to page 1 without animation, and does nothing
        // when no ViewPager was set.
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCrop();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }
    private void confirmCrop() {
        final Rect rect = new Rect();
        cropImageView.getDrawingRect(rect);

        RectF cropRectF = cropImageView.getActualCropRect();

        //转化为实际的的坐标
        float scaleX = 1280.0f/screenWidth;
        float scaleY = 720.0f/screenHeight;

        float cropRectFLeft = cropRectF.left * 1f;
        float cropRectFTop = cropRectF.top * 1f;
        float cropRectFRight= cropRectF.right * 1f;
        float cropRectFBottom = cropRectF.bottom * 1f;

        // Casting truncates toward zero and results are clamped to the 1280x720 bounds; e.g. on a
        // 1920-wide screen a right edge of 1950 gives 1300, clamped to 1280.
        cropTopLeftY = Math.max(0, (int) (cropRectFTop * scaleY));
        cropBottomRightY = Math.min(720, (int) (cropRectFBottom * scaleY));
        cropTopLeftX = Math.max(0, (int) (cropRectFLeft * scaleX));
        cropBottomRightX = Math.min(1280, (int) (cropRectFRight * scaleX));

        Intent intent = new Intent();
        intent.putExtra("alarm_region_crop_top_left_x", cropTopLeftX);
        // Y values are negated on output, the same convention setupCropView undoes when a region
        // is passed back in; nothing is returned if the fragment is detached.
        intent.putExtra("alarm_region_crop_top_left_y", 0 - cropTopLeftY);
        intent.putExtra("alarm_region_crop_bottom_right_x", cropBottomRightX);
        intent.putExtra("alarm_region_crop_bottom_right_y", 0 - cropBottomRightY);
        if(getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Intent extras and the default box must be set before setupCropView runs, since it
        // branches on them; without an activity uid stays null.
        rootView = inflater.inflate(R.layout.activity_cloud_people_statistics_monitor_area, null);

        if(getActivity() != null) {
            uid = getActivity().getIntent().getStringExtra("uid");
            cropTopLeftX = getActivity().getIntent().getIntExtra("alarm_region_crop_top_left_x", 0);
            cropTopLeftY = getActivity().getIntent().getIntExtra("alarm_region_crop_top_left_y", 0);
            cropBottomRightX = getActivity().getIntent().getIntExtra("alarm_region_crop_bottom_right_x", 0);
            cropBottomRightY= getActivity().getIntent().getIntExtra("alarm_region_crop_bottom_right_y", 0);
        }

        cropLeft = DisplayUtil.screenWidth * 2.0f / 5.0f;
        cropTop = 0;
        cropRight = DisplayUtil.screenWidth * 3.0f / 5.0f;
        cropBottom = DisplayUtil.screenHeight;

        deviceInfo = DeviceManager.getInstance().getDeviceInfo(uid);
        setupCropView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
