// TEMP shared: stand-in for the first-commit CloudImageAdapter (part "image" brings the real one
// in): a list of the images' times. Dropped at merge.
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.util.List;

public class CloudImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<CloudImageInfo> imageInfoList;

    public CloudImageAdapter(Context context, List<CloudImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
    }

    @Override
    public int getCount() {
        return imageInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(imageInfoList.get(position).createTime));
        return view;
    }
}
