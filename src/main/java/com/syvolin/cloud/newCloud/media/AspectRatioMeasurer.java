/*
 * Computes the size a video view should take during measurement from the parent's measure specs,
 * the video's visible size, its sample aspect ratio, its rotation and a scale mode. Callers set
 * those inputs through the setters, call onMeasure with the view's specs, and then read
 * getMeasuredWidth and getMeasuredHeight. The results stay in fields until the next onMeasure. For
 * rotation 90 or 270 the two specs are swapped first, so all later math runs in the video's own
 * orientation. Only when both specs are AT_MOST does the scale mode choose the ratio and whether
 * to fit, fill or wrap; the other spec combinations use the raw video width-to-height ratio, and
 * AR_MATCH_PARENT returns before any of this.
 */
package com.syvolin.cloud.newCloud.media;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {

    public static final int AR_ASPECT_FIT_PARENT = 0; // without clip
    public static final int AR_ASPECT_FILL_PARENT = 1; // may clip
    public static final int AR_MATCH_PARENT = 3;
    public static final int AR_16_9_FIT_PARENT = 4;
    public static final int AR_4_3_FIT_PARENT = 5;

    /**
     * Default mode. Any value other than the fit and fill constants and AR_MATCH_PARENT lands in
     * the wrap-content branch of onMeasure, which also caps the result at the video's own size.
     */
    private int scaleMode = AR_ASPECT_FIT_PARENT;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Degrees. Only 90 and 270 swap the measure specs and flip the 16:9 and 4:3 ratios; any other
     * value behaves like 0.
     */
    private int rotation;
    /**
     * Used only when both specs are AT_MOST and the mode takes its ratio from the video, and only
     * when numerator and denominator are both positive; otherwise the pixel ratio is used as is.
     */
    private int sarNum; // sar = sample aspect ratio
    private int sarDen;

    /**
     * A zero or negative width or height makes onMeasure keep the View.getDefaultSize results.
     */
    private int videoWidth; // visible width
    private int videoHeight;

    public AspectRatioMeasurer(View view) {
        new WeakReference<>(view);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rotatedWidthMeasureSpec = widthMeasureSpec;
        int rotatedHeightMeasureSpec = heightMeasureSpec;

        if (rotation == 90 || rotation == 270) {
            rotatedWidthMeasureSpec = heightMeasureSpec;
            rotatedHeightMeasureSpec = widthMeasureSpec;
        }

        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED; these values are final only when the video size is unknown.
        int width = View.getDefaultSize(videoWidth, rotatedWidthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, rotatedHeightMeasureSpec);
        if (scaleMode == AR_MATCH_PARENT) {
            // match parent keeps the (rotated) measure specs as they are
            this.measuredWidth = rotatedWidthMeasureSpec;
            this.measuredHeight = rotatedHeightMeasureSpec;
            return;
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            // no video size yet, keep the default sizes
        } else {
            int widthSpecMode = View.MeasureSpec.getMode(rotatedWidthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(rotatedWidthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(rotatedHeightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(rotatedHeightMeasureSpec);

            if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (heightSpecMode == View.MeasureSpec.AT_MOST)) {
                width = widthSpecSize;
                height = heightSpecSize;

                // for compatibility, we adjust size based on aspect ratio
                float specAspectRatio = (float) width / (float) height;
                float displayAspectRatio;
                float targetAspectRatio;
                switch (scaleMode) {
                case AR_16_9_FIT_PARENT:
                    if (rotation == 90 || rotation == 270) {
                        displayAspectRatio = 9f / 16f;
                    } else {
                        displayAspectRatio = 16f / 9f;
                    }
                    targetAspectRatio = displayAspectRatio;
                    break;
                case AR_4_3_FIT_PARENT:
                    if (rotation == 90 || rotation == 270) {
                        displayAspectRatio = 3f / 4f;
                    } else {
                        displayAspectRatio = 4f / 3f;
                    }
                    targetAspectRatio = displayAspectRatio;
                    break;
                default:
                    // Example: a 720x576 video with sample ratio 16:15 gives 1.25 * 16 / 15, about
                    // 1.333.
                    displayAspectRatio = (float) videoWidth / (float) videoHeight;
                    if (sarNum > 0 && sarDen > 0)
                        displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                    targetAspectRatio = displayAspectRatio;
                }
                // True when the content is wider than the available box; a 1000x1000 box and 16:9
                // content give 1.78 > 1.0.
                boolean shouldBeWider = targetAspectRatio > specAspectRatio;

                switch (scaleMode) {
                // Fill grows the short side so the content covers the box: 1000x1000 with 16:9
                // gives width (int)(1000 * 1.7778) = 1777, and height stays 1000.
                case AR_ASPECT_FILL_PARENT:
                    if (shouldBeWider) {
                        // not high enough, fix height
                        width = (int) (height * displayAspectRatio);
                    } else {
                        // not wide enough, fix width
                        height = (int) (width / displayAspectRatio);
                    }
                    break;
                // Fit shrinks the long side so the content sits inside the box: 1000x1000 with
                // 16:9 gives height (int)(1000 / 1.7778) = 562, and width stays 1000.
                case AR_ASPECT_FIT_PARENT:
                case AR_16_9_FIT_PARENT:
                case AR_4_3_FIT_PARENT:
                    if (shouldBeWider) {
                        // too wide, fix width
                        height = (int) (width / displayAspectRatio);
                    } else {
                        // too high, fix height
                        width = (int) (height * displayAspectRatio);
                    }
                    break;
                // Like fit, but the fixed side is first capped at the video's own size, so a
                // 640x360 video in a 1000x1000 box measures 640x360 and is not enlarged.
                default: // wrap content
                    if (shouldBeWider) {
                        // too wide, fix width
                        width = Math.min(videoWidth, width);
                        height = (int) (width / displayAspectRatio);
                    } else {
                        // too high, fix height
                        height = Math.min(videoHeight, height);
                        width = (int) (height * displayAspectRatio);
                    }
                    break;
                }
            } else if ((widthSpecMode == View.MeasureSpec.EXACTLY) && (heightSpecMode == View.MeasureSpec.EXACTLY)) {
                // the size is fixed
                width = widthSpecSize;
                height = heightSpecSize;

                // for compatibility, we adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight) {
                    width = videoWidth * height / videoHeight;
                } else if ((videoWidth * height) > (width * videoHeight)) {
                    height = videoHeight * width / videoWidth;
                }
            } else if ((widthSpecMode == View.MeasureSpec.EXACTLY)) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                width = widthSpecSize;
                // Integer math truncates: width 1000 with a 1920x1080 video gives 562. The height
                // spec limits the result only when it is AT_MOST; under UNSPECIFIED the computed
                // height is kept.
                int newHeight = videoHeight * width / videoWidth;
                if ((heightSpecMode == View.MeasureSpec.AT_MOST) && (newHeight > heightSpecSize)) {
                    // couldn't match aspect ratio within the constraints
                    newHeight = heightSpecSize;
                }
                height = newHeight;
            } else if ((heightSpecMode == View.MeasureSpec.EXACTLY)) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                height = heightSpecSize;
                // Same as the width case with the roles swapped: height 562 with a 1920x1080 video
                // gives 1920*562/1080 = 999.
                int newWidth = videoWidth * height / videoHeight;
                if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (newWidth > widthSpecSize)) {
                    // couldn't match aspect ratio within the constraints
                    newWidth = widthSpecSize;
                }
                width = newWidth;
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                height = videoHeight;
                // Height is limited first and width is then checked against the already scaled
                // width. The width step recomputes height from the original video size, so when
                // both limits apply, the width limit sets the final ratio.
                if ((heightSpecMode == View.MeasureSpec.AT_MOST) && (height > heightSpecSize)) {
                    // scale down to the in
                    width = heightSpecSize * width / height;
                    height = heightSpecSize;
                }
                if ((widthSpecMode == View.MeasureSpec.AT_MOST) && (width > widthSpecSize)) {
                    // also scale down because too wide
                    height = videoHeight * widthSpecSize / videoWidth;
                    width = widthSpecSize;
                }
            }
        }

        // Every path except AR_MATCH_PARENT ends here, including the one where the video size is
        // unknown.
        this.measuredWidth = width;
        this.measuredHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setRotation(int degree) {
        this.rotation = degree;
    }

    public void setSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }
}
