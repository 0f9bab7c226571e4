package com.dorvania.yicamera.activity.album;

import android.os.Bundle;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AlbumPhotoBean;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.List;

/**
 * Shows one photo of the local album: the one at the "position" extra of the album's photo list
 * (the list PhotoFragment shows; "isShowItemCount" says it ends with the count entry, which is no
 * photo), titled with its time.
 */
public class PhotoViewerActivity extends SimpleBarRootActivity {
    private AlbumPhotoBean photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        int position = getIntent().getIntExtra("position", 0);
        List<AlbumPhotoBean> photos = AlbumUtil.getInstance().getPhotoList();
        if (position < 0 || position >= photos.size() || photos.get(position).path == null) {
            finish();
            return;
        }
        photo = photos.get(position);
        setTitle(photo.displayTime);
        ImageView imageView = findView(R.id.ivPhoto);
        ImageLoader.loadImage(this, photo.path, imageView, R.drawable.img_camera_pic_def);
    }
}
