package com.syvolin.yiplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.util.List;

/**
 * The player's list of events: the cloud module's event rows, whose thumbnails can be hidden
 * (the SD card's events have no picture).
 */
public class CloudImageAdapter extends com.syvolin.cloud.newCloud.adapter.CloudImageAdapter {
    private boolean imageHidden;

    public CloudImageAdapter(Context context, List<CloudImageInfo> imageInfoList) {
        super(context, imageInfoList);
    }

    public void hideImage(boolean hide) {
        imageHidden = hide;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.itemCloudImageSrc).setVisibility(imageHidden ? View.GONE : View.VISIBLE);
        return view;
    }
}
