/*
 * Feeds a sticky-header grid of cloud images grouped by each item's headerId. getHeaderId returns
 * that id, so neighbouring items that share it fall under one header. getHeaderView splits the id
 * into a day (headerId / 10) and one of four six-hour periods (headerId % 10), and shows the day
 * title only when the day differs from the previous item's day. getView binds only the thumbnail,
 * from a cached local file or otherwise through ThumbnailLoader. The day comparison looks only at
 * position - 1, so the titles depend on the list's order.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.ThumbnailLoader;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.view.StickyHeaderAdapter;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.io.File;
import java.util.List;

public class CloudImageIndexAdapter extends BaseAdapter implements StickyHeaderAdapter {
	private Context mContext;
	private List<CloudImageInfo> cloudImageInfoList;

	public CloudImageIndexAdapter(Context con, List<CloudImageInfo> list) {
		mContext = con;
		cloudImageInfoList = list;
	}

	@Override
	public long getHeaderId(int position) {
		// Items with equal headerId share one header; the id encodes both the day and the part of
		// the day.
		return cloudImageInfoList.get(position).headerId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		//复用                                                                                        
		TitleViewHolder holder;
		if (convertView == null) {
			holder = new TitleViewHolder();
			// Inflating with a null parent means the root's layout_* attributes from the XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_grid_item_cloud_title, null);

			holder.titleText = (TextView) convertView.findViewById(R.id.cloudImageTitle);
			holder.subtitleText = (TextView) convertView.findViewById(R.id.cloudImageSubtitle);
			holder.timeRangeText = (TextView)convertView.findViewById(R.id.cloudImageSubtitle2);
			
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder) convertView.getTag();
		}
		
		CloudImageInfo imageInfo = cloudImageInfoList.get(position);
		
		// headerId / 10 identifies the day, headerId % 10 the part of that day
		if(position > 0){
			CloudImageInfo perInfo = cloudImageInfoList.get(position - 1);
			
			// Example: headerIds 52 and 51 share day 5 (52 / 10 == 51 / 10), so the second header
			// hides its title; 60 after 53 gives days 6 and 5, so the title is shown.
			if(imageInfo.headerId / 10 == perInfo.headerId / 10){
				holder.titleText.setVisibility(View.GONE);
			}else{
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(TimeUtils.formatDayTitle(imageInfo.createTime));
			}
		}else{
			// The first item has no predecessor, so its header always shows the day title.
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(TimeUtils.formatDayTitle(imageInfo.createTime));
		}
		
		// Example: headerId 53 gives dayPart 3, which shows the evening label and "18:00 --
		// 24:00". Remainders 4 to 9 match no branch and leave a recycled header's previous
		// subtitle and range.
		long dayPart = imageInfo.headerId % 10;
		
		if(dayPart == 0){
			holder.subtitleText.setText(R.string.system_date_midnight);
			holder.timeRangeText.setText("00:00 -- 06:00");
		}else if(dayPart == 1){
			holder.subtitleText.setText(R.string.system_date_morning);
			holder.timeRangeText.setText("06:00 -- 12:00");
		}else if(dayPart == 2){
			holder.subtitleText.setText(R.string.system_date_afternoon);
			holder.timeRangeText.setText("12:00 -- 18:00");
		}else if(dayPart == 3){
			holder.subtitleText.setText(R.string.system_date_evening);
			holder.timeRangeText.setText("18:00 -- 24:00");
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return cloudImageInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cloudImageInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        
        CloudImageInfo imageInfo = cloudImageInfoList.get(position);
        
        if(convertView == null){
            holder=new ImageViewHolder();  
            // Inflated with a null parent like the header, so the root's XML layout params are not
            // applied here either.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_grid_item_cloud_image, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivImage);

            convertView.setTag(holder);  
        }else {  
            holder = (ImageViewHolder)convertView.getTag();  
        }
		
		String path = imageInfo.getVideoThumbnailLocalPath(mContext);
		
		// A null path, an empty path or a missing file sends the item to the server load.
		if ( path!= null && path.isEmpty() == false && (new File(path).exists())){
			ImageLoader.display(mContext, path, holder.thumbnail, R.drawable.ic_message_pic);
		}else{
			loadCloudImageFromServer(imageInfo,holder.thumbnail);
		}
		
		return convertView;
	}
	
	/**
	 * Same flow as CloudImageAdapter's loader, except that it does not set ImageLoader's
	 * placeholder before calling ThumbnailLoader.
	 */
	private void loadCloudImageFromServer(CloudImageInfo item, final ImageView imgView) {
        try {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                String path = item.getVideoThumbnailLocalPath(mContext.getApplicationContext());
                new ThumbnailLoader().load(mContext.getApplicationContext(), item.imageUrl, item.imagePassword, path, imgView, null);
            } else {
                ImageLoader.display(mContext, "", imgView, R.drawable.ic_message_pic);
            }
        } catch (Exception e) {
            // Failures are only logged, and the thumbnail keeps its previous content.
            AppLogger.error("load cloud image error " + e.toString());
        }
        
    }

	private final class ImageViewHolder {
		public ImageView thumbnail;
	}

	/**
	 * Holds the day title, period name and time range views of a header.
	 */
	private final class TitleViewHolder {
		public TextView titleText, subtitleText, timeRangeText;
	}
}
