package com.dorvania.yicamera.db;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvania.yicamera.view.AnniversaryDialog;
import com.dorvania.yicamera.view.BannerView;
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo;
import com.syvolin.cloud.newCloud.image.BannerManager;
import com.uber.autodispose.ScopeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of the device list: the top banners as the banner card's items, a tap on one, and
 * the banner window MainActivity shows over the list.
 */
public class BannerDeviceDao {

    private static final BannerDeviceDao INSTANCE = new BannerDeviceDao();

    public static BannerDeviceDao getInstance() {
        return INSTANCE;
    }

    /** The top banners as banner card items (none when the reply has no top banners). */
    public List<BannerView.BannerItem> getBannerItems(BannerDetailInfo info) {
        List<BannerView.BannerItem> items = new ArrayList<>();
        if (info == null || info.getTopBanner() == null) return items;
        for (BannerDetailInfo.BannerDetailBean bean : info.getTopBanner()) {
            items.add(new BannerView.BannerItem(bean.getImageUrl(), bean.getUrl(), bean.getVideoUrl(), bean.getTitle()));
        }
        return items;
    }

    /** A tapped banner opens its page (a video banner its video). */
    public static void handleBannerClick(ScopeProvider scope, Activity activity, BannerDetailInfo.BannerDetailBean bean) {
        if (activity == null || bean == null) return;
        String link = !TextUtils.isEmpty(bean.getVideoUrl()) ? bean.getVideoUrl() : bean.getUrl();
        if (TextUtils.isEmpty(link)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(bean.getVideoUrl())) {
                intent.setDataAndType(Uri.parse(link), "video/mp4");
            } else {
                intent.setData(Uri.parse(link));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the first window banner of the last banners loaded, if it is due today. */
    public void showBanner(Activity activity) {
        BannerDetailInfo info = BannerManager.getInstance().getBannerInfo();
        if (!(activity instanceof androidx.fragment.app.FragmentActivity) || info == null
                || info.getWindow() == null || info.getWindow().isEmpty()) {
            return;
        }
        BannerDetailInfo.BannerDetailBean bean = info.getWindow().get(0);
        if (!com.dorvania.yicamera.util.TimeUtil.isBannerValid(bean)) return;
        new AnniversaryDialog(null, activity, bean)
                .show(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), "TAG");
        com.syvolin.base.prefs.PreferenceHelper.getInstance()
                .putString("banner_window_is_today", com.dorvania.yicamera.util.TimeUtil.getCurrentDate());
    }
}
