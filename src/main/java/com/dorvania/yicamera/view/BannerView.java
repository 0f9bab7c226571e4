package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorvania.yicamera.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list's banner card: shows one banner image at a time; a tap reports the banner's
 * pager position (with more than one banner the pager has a leading copy, so position = index + 1).
 */
public class BannerView extends FrameLayout {

    /** One banner: its image, the page it opens and, for video banners, the video. */
    public static class BannerItem {
        public String imageUrl;
        public String url;
        public String videoUrl;
        public String title;

        public BannerItem() {
        }

        public BannerItem(String imageUrl, String url, String videoUrl, String title) {
            this.imageUrl = imageUrl;
            this.url = url;
            this.videoUrl = videoUrl;
            this.title = title;
        }
    }

    public interface OnPagerItemClickListener {
        void onItemClick(View view, int position, BannerItem model);
    }

    private final ImageView imageView;
    private List<BannerItem> bannerInfoList;
    private OnPagerItemClickListener listener;
    private int index;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(v -> {
            if (listener == null || bannerInfoList == null || bannerInfoList.isEmpty()) return;
            int position = bannerInfoList.size() > 1 ? index + 1 : index;
            listener.onItemClick(v, position, bannerInfoList.get(index));
        });
    }

    public List<BannerItem> getBannerInfoList() {
        return bannerInfoList;
    }

    public void setupBanner(List<BannerItem> items) {
        setBannerList(items);
    }

    public void setBannerList(List<BannerItem> items) {
        bannerInfoList = new ArrayList<>(items);
        showItem(0);
    }

    /** Shows the banner at index (wrapping around). */
    public void showItem(int i) {
        if (bannerInfoList == null || bannerInfoList.isEmpty()) return;
        index = ((i % bannerInfoList.size()) + bannerInfoList.size()) % bannerInfoList.size();
        ImageLoader.loadUrl(getContext(), bannerInfoList.get(index).imageUrl, imageView, 0);
    }

    public void setOnPagerItemClickListener(OnPagerItemClickListener listener) {
        this.listener = listener;
    }
}
