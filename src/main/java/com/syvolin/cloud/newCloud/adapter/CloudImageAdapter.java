/*
 * Supplies rows for an AdapterView list of cloud event images, each showing an event-type label, a
 * thumbnail and the formatted creation time. getView reuses convertView through an ImageViewHolder
 * stored as its tag, maps the numeric event type to a string resource, and then loads the
 * thumbnail. It uses a cached local file when one exists, otherwise loadCloudImageFromServer hands
 * the URL, password and the same local path to ThumbnailLoader. Item ids are plain positions, so
 * they do not follow items when the list changes.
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
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.io.File;
import java.util.List;

public class CloudImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Created once from the constructor's context and reused for every row inflation.
	 */
	private LayoutInflater inflater;  
    private List<CloudImageInfo> imageInfoList;
    
	public CloudImageAdapter(Context context,List<CloudImageInfo> imageInfoList){
		this.context = context;
		this.imageInfoList = imageInfoList;
		this.inflater = LayoutInflater.from(context);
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
		ImageViewHolder holder = null;
        
        CloudImageInfo imageInfo = imageInfoList.get(position);
        
        // A row is inflated only when no recycled view is offered; otherwise the holder comes from
        // the tag, which assumes every recycled view came from cl_item_cloud_image.
        if(convertView == null){
            holder=new ImageViewHolder();  
            convertView = inflater.inflate(R.layout.cl_item_cloud_image ,parent, false);
            holder.typeText = (TextView)convertView.findViewById(R.id.itemTypeInfo);
            holder.timeText = (TextView)convertView.findViewById(R.id.itemCloudImageTime);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.itemCloudImageSrc);
            
            convertView.setTag(holder);  
        }else {  
            holder = (ImageViewHolder)convertView.getTag();  
        }
		
        // map the alarm type of the event to its description
        int type = imageInfo.type;
        // Types 104 and 106 both map to the face label. Any unlisted type, such as 2 or 99, leaves
        // the label untouched, so a recycled row keeps the previous row's text.
        if (type == 1) {
        	holder.typeText.setText(R.string.alert_detected_human);
        } else if (type == 100){
        	holder.typeText.setText(R.string.alert_detected_motion);
        }else if (type == 101){
        	holder.typeText.setText(R.string.alert_detected_trackMotion);
        } else if (type == 102){
        	holder.typeText.setText(R.string.checked_baby_crying);
        } else if (type == 103){
        	holder.typeText.setText(R.string.alert_detetcted_sound);
        } else if (type == 104){
        	holder.typeText.setText(R.string.alert_detected_face);
        } else if (type == 105){
        	holder.typeText.setText(R.string.alert_detected_pir);
        } else if (type == 106){
        	holder.typeText.setText(R.string.alert_detected_face);
        } else if (type == 107){
        	holder.typeText.setText(R.string.alert_detected_doorbell);
        } else if (type == 108){
        	holder.typeText.setText(R.string.alert_detected_gsensor);
        }
		
		// The path is computed from the item and checked for existence on every bind, on the UI
		// thread that runs getView.
		String path = imageInfo.getVideoThumbnailLocalPath(context);
		
		// A null path, an empty path or a missing file each fall back to the server load.
		if(path != null && path.isEmpty() == false && (new File(path)).exists()){
			ImageLoader.display(context, path, holder.thumbnail, R.drawable.ic_message_pic);
		}else{
			loadCloudImageFromServer(imageInfo,holder.thumbnail);
		}  
		    
		holder.timeText.setText(TimeUtils.formatDateTime(imageInfo.createTime));

		return convertView;
	}
	
	/**
	 * With a non-empty imageUrl, this sets ImageLoader's shared placeholder and passes the URL,
	 * imagePassword and the local thumbnail path to ThumbnailLoader. Otherwise it displays an
	 * empty source with the placeholder drawable.
	 */
	private void loadCloudImageFromServer(CloudImageInfo item,final ImageView imgView) {
        try {
            if (!TextUtils.isEmpty(item.imageUrl)) {
                // The placeholder is set through a static setter before the load;
                // CloudImageIndexAdapter's copy of this method does not do this.
                ImageLoader.setPlaceholder(R.drawable.ic_message_pic);
                String path = item.getVideoThumbnailLocalPath(context.getApplicationContext());
                new ThumbnailLoader().load(context.getApplicationContext(), item.imageUrl, item.imagePassword, path, imgView, null);
            } else {
                ImageLoader.display(context, "", imgView, R.drawable.ic_message_pic);
            }
        } catch (Exception e){
            AppLogger.error("load cloud image error " + e.toString());
        }
        
    }
	
	/**
	 * Caches the three child views so recycled rows skip findViewById.
	 */
	private final class ImageViewHolder {  
        public TextView typeText, timeText;
        public ImageView thumbnail;
	}
}
