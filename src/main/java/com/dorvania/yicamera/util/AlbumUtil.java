/*
 * Keeps a media-store view of the current user's album folder under DCIM: it lists, caches, counts
 * and deletes the .jpg photos and .mp4 videos there, and attaches thumbnail paths from the media
 * store's thumbnail tables. init must run before any query or delete, because it supplies the
 * context and ContentResolver. getInstance rebuilds the folder path from the current user on every
 * call. photoCount and videoCount hold -1 until loaded; the count getters load lazily on that
 * value, deletes lower the counts and full loads set them to the list sizes.
 */
package com.dorvania.yicamera.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlbumPhotoBean;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.ConfigDbHelper;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 照片和视频获取工具类
 */
public class AlbumUtil {

    private static final String TAG = "AlbumUtil";
    private static AlbumUtil instance;
    /**
     * -1 means not counted yet: getPhotoCount calls loadPhotos only on that value, deletePhotos
     * leaves it at -1, and resetCounts returns it there.
     */
    public int photoCount = -1;
    /**
     * Same -1 rule for videos, driven by getVideoCount, deleteVideos and loadVideos.
     */
    public int videoCount = -1;
    private Context context;

    /**
     * Static and rewritten by every getInstance call from the current user's id; loads match it as
     * a substring of file paths, and loadPhotos also uses it as a regex prefix.
     */
    private static String dirPath;

    /**
     * Set by init; every query and delete goes through it, so init must come first.
     */
    private ContentResolver resolver;

    /**
     * Shared list that loadPhotos clears and refills in place, so a caller holding it sees each
     * reload.
     */
    private List<AlbumPhotoBean> photoList = new ArrayList<>();
    /**
     * Shared list that loadVideos fills only when called without a path; path lookups use a fresh
     * list.
     */
    private List<VideoInfo> videoList = new ArrayList<>();

    /**
     * Both must be granted before loads, deletes and saved checks run; removeFromAlbum alone skips
     * the check.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AlbumUtil() {
    }

    public static AlbumUtil getInstance() {
        if (instance == null) {
            instance = new AlbumUtil();
        }
        // Re-read on every call, so after the user changes, the next getInstance points loads at
        // the new user's folder.
        dirPath = "DCIM/YiCamera/" + UserManager.getInstance().getUser().getUserId();
        return instance;
    }

    private boolean hasStoragePermission(){
        return PermissionHelper.hasPermissions(context,permissions);
    }

    /**
     * 格式化时间
     */
    private String formatDateString(String date) {
        // Parses a file-name stem laid out as yyyyMMddHHmmssSSS and reformats it to minutes for
        // display; a stem that does not parse prints the exception and yields an empty string,
        // which both loaders treat as skip this file.
        SimpleDateFormat formatOld = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date updateDate = null;
        try {
            updateDate = formatOld.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format;
        // The region flag only chooses the order: day first when euEnabled is set, year first
        // otherwise.
        if (!RegionFlags.euEnabled) {
            format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        } else {
            format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        }
        String result = "";
        if (updateDate != null) {
            result = format.format(updateDate);
        }
        return result;
    }

    /**
     * 显示权限不允许的提示
     */
    private void showNoPermissionToast() {
        Toast.makeText(context, context.getResources().getString(R.string.others_authority_sd), Toast.LENGTH_SHORT).show();
    }

    public void increasePhotoCount() {
        photoCount++;
    }

    public void increaseVideoCount() {
        videoCount++;
    }

    /**
     * Both counts go back to -1, so the next getPhotoCount and getVideoCount query the media store
     * again.
     */
    public void resetCounts() {
        videoCount = -1;
        photoCount = -1;
    }

    /**
     * 删除照片
     *
     * @param ids 照片ID列表
     */
    public void deletePhotos(String ids) {
        // ids is a comma-separated list of media-store row ids; "12,15" issues two deletes.
        String[] idArray = ids.split(",");
        if (!hasStoragePermission()) {
            showNoPermissionToast();
            return;
        }
        int deleted = 0;
        for (String id : idArray) {
            // Each id is bound as a selection argument; a failing delete here is not caught and
            // ends the loop.
            int rowsDeleted = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns._ID + " = ?", new String[]{id});
            AntsLog.d(TAG, "deletePhoto deleteId : " + rowsDeleted);
            deleted += rowsDeleted;
        }
        // Lowered by the rows actually removed and floored at 0: a count of 5 with 2 rows removed
        // gives 3, and a count of 1 with 3 rows removed gives 0; an unloaded -1 is left alone.
        if (photoCount != -1) {
            photoCount = Math.max(0, photoCount - deleted);
        }
    }

    /**
     * 删除视频
     *
     * @param ids 视频ID列表
     */
    public void deleteVideos(String ids, boolean isCloud) {
        int rowsDeleted;
        int deleted = 0;
        String[] idArray = ids.split(",");
        if (!hasStoragePermission()) {
            showNoPermissionToast();
            return;
        }
        // Each delete is caught on its own, so a failing id counts 0 and the remaining ids still
        // run.
        for (String id : idArray) {
            rowsDeleted = 0;
            try {
                rowsDeleted = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns._ID + " = ?", new String[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            }
            AntsLog.d(TAG, "deleteVideo deleteId : " + rowsDeleted);
            deleted += rowsDeleted;
        }
        if (videoCount != -1) {
            videoCount = Math.max(0, videoCount - deleted);
        }
    }

    /**
     * 获取本地照片列表
     */
    public List<AlbumPhotoBean> getPhotoList() {
        return photoList;
    }


    /**
     * 获取本地照片数量
     */
    public int getPhotoCount() {
        // After the first load the cached value is returned even if the store changed, until
        // resetCounts or a full load.
        if (photoCount == -1) {
            loadPhotos();
        }
        AntsLog.d(TAG, "getPhotoSize photoSize : " + photoCount);
        return photoCount;
    }

    /**
     * 获取本地所有照片(按时间排序)
     */
    public List<AlbumPhotoBean> loadPhotos() {
        // Cleared before the permission check, so without permission callers get an empty list
        // while photoCount keeps its old value.
        photoList.clear();
        StringBuilder photoIds = new StringBuilder();
        if (!hasStoragePermission()) {
            return photoList;
        }
        // Matches every image whose path contains the album folder, sorted by path descending;
        // with timestamp names in one folder that puts the newest first.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null
                , MediaStore.Images.Media.DATA + " like ?", new String[]{"%" + dirPath + "%"}, MediaStore.Images.ImageColumns.DATA + " desc");

        if (cursor != null) {
            // Ids are appended as "(12,15," and trimmed to "(12,15)" after the loop for the
            // thumbnail IN clause; with no ids, "(" trims to ")", but the thumbnail query is then
            // skipped because the list is empty.
            photoIds.append("(");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Skip photos stored in sub folders of the album directory
                if (!TextUtils.isEmpty(path) && path.endsWith(".jpg") && !Pattern.compile(dirPath + "/[^/]+/").matcher(path).find()) {
                    int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Ids of files skipped below still enter the IN list; their thumbnails match
                    // no entry and change nothing.
                    photoIds.append(photoId + ",");
                    // Stem between the last slash and the last dot; date then keeps its first 8
                    // digits as a long in yyyyMMdd form.
                    String date = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    String groupDate = formatDateString(date);
                    if (TextUtils.isEmpty(groupDate)) {
                        continue;
                    }
                    AlbumPhotoBean photo = new AlbumPhotoBean();
                    photo.id = photoId;
                    photo.displayTime = groupDate;
                    photo.date = Long.valueOf(date.substring(0, 8));
                    photo.path = path;
                    photo.selected = false;
                    photoList.add(photo);
                }
            }
            cursor.close();
            photoIds.deleteCharAt(photoIds.length() - 1);
            photoIds.append(")");
        }

        if (photoList.size() > 0) {
            // Thumbnail rows are matched by image id; rows whose file no longer exists are
            // skipped, and a match sets the thumbnail of the first photo with that id.
            Cursor thumbCursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null
                    , MediaStore.Images.Thumbnails.IMAGE_ID + " in " + photoIds, null, null);
            while (thumbCursor.moveToNext()) {
                String path = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                int photoId = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                if (!(new File(path)).exists()) {
                    continue;
                }
                for (AlbumPhotoBean photoBean : photoList) {
                    if (photoBean.id == photoId) {
                        photoBean.thumbnailPath = path;
                        break;
                    }
                }
            }
            thumbCursor.close();
        }
        // Counts listed photos, not cursor rows, so skipped files are not counted.
        photoCount = photoList.size();
        AntsLog.d(TAG, "getAllPhotosInfo photoList.SIZE : " + photoCount);
        return photoList;
    }

    /**
     * Passes filePath straight to the callback on the calling thread.
     */
    public void checkPhotoPath(String filePath, boolean isCloud, PathCallback pathCallback) {
        pathCallback.onResult(filePath);
    }

    public void checkVideoPath(String filePath, boolean isCloud, boolean isNoYiDevice, PathCallback pathCallback) {
        pathCallback.onResult(filePath);
    }

    /**
     * 获取本地视频列表
     */
    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    /**
     * 获取本地视频数量
     */
    public int getVideoCount() {
        if (videoCount == -1) {
            loadAllVideos();
        }
        AntsLog.d(TAG, "getVideoSize videoSize : " + videoCount);
        return videoCount;
    }

    /**
     * 获取视频信息
     *
     * @param filePath      文件路径
     * @param isDownloading 是否下载中
     */
    public VideoInfo getVideoInfo(String filePath, boolean isDownloading) {
        String videoPath = "";
        if (isDownloading) {
            ConfigDbHelper.getInstance().getDao().queryByColumn("video_file_path", filePath);
            throw null;
        } else {
            videoPath = filePath;
        }
        // A fresh list of videos whose path contains videoPath is loaded and its first entry
        // returned, or null when none match; an empty videoPath makes loadVideos scan the whole
        // album into the shared list instead.
        List<VideoInfo> videoList = loadVideos(videoPath);
        if (videoList == null || videoList.size() == 0) {
            return null;
        }
        return videoList.get(0);
    }

    /**
     * 获取本地所有视频(按时间排序)
     */
    public List<VideoInfo> loadAllVideos() {
        return loadVideos(null);
    }

    /**
     * Without a path it refills the shared list for the album folder and sets videoCount; with a
     * path it fills a new list of matching videos and leaves videoCount as it was.
     */
    public List<VideoInfo> loadVideos(String videoPath) {
        // The list is chosen before videoPath is replaced by dirPath, since afterwards emptiness
        // no longer tells a full load from a lookup.
        List<VideoInfo> videoList = TextUtils.isEmpty(videoPath) ? this.videoList : new ArrayList<VideoInfo>();
        if (TextUtils.isEmpty(videoPath)) {
            videoPath = dirPath;
        }
        videoList.clear();
        // Unlike loadPhotos, missing permission also shows a toast here.
        if (!hasStoragePermission()) {
            showNoPermissionToast();
            return videoList;
        }
        StringBuilder videoIds = new StringBuilder();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null
                , MediaStore.Video.Media.DATA + " like ?", new String[]{"%" + videoPath + "%"}, MediaStore.Video.VideoColumns.DATA + " desc");
        if (cursor != null) {
            videoIds.append("(");
            VideoInfo videoInfo;
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // Only .mp4 files pass; unlike photos, files in subfolders of the album are
                // included.
                if (!TextUtils.isEmpty(path) && path.endsWith(".mp4")) {
                    int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    videoIds.append(videoId + ",");
                    String date = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                    String groupDate = formatDateString(date);
                    AntsLog.d(TAG, "dateStr=" + date + " dateResult=" + groupDate);

                    if (TextUtils.isEmpty(groupDate)) {
                        continue;
                    }
                    videoInfo = new VideoInfo();
                    videoInfo.id = videoId;
                    videoInfo.path = path;
                    videoInfo.displayTime = groupDate;
                    videoInfo.date = Long.valueOf(date.substring(0, 8));
                    videoInfo.fileSize = PathUtil.getFileSize(path);
                    // The media store gives durations in milliseconds; anything under 1000 is
                    // raised to 1000, so 350 becomes 1000 and every listed video shows at least
                    // one second.
                    if (duration < 1000) {
                        duration = 1000;
                    }
                    videoInfo.duration = duration;
                    videoInfo.selected = false;
                    videoList.add(videoInfo);
                }
            }

            cursor.close();
            videoIds.deleteCharAt(videoIds.length() - 1);
            videoIds.append(")");
        }

        if (videoList.size() > 0) {
            Cursor thumbCursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null
                    , MediaStore.Video.Thumbnails.VIDEO_ID + " in " + videoIds, null, null);

            while (thumbCursor.moveToNext()) {
                String path = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                int videoId = thumbCursor.getInt(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                if (!(new File(path)).exists()) {
                    continue;
                }
                for (VideoInfo info : videoList) {
                    if (info.id == videoId) {
                        info.thumbnailPath = path;
                        break;
                    }
                }
            }
            thumbCursor.close();
        }
        // Identity check: only a load into the shared list updates videoCount.
        if (videoList == this.videoList) {
            videoCount = videoList.size();
        }
        AntsLog.d(TAG, "getVideosInfo videoList.SIZE : " + videoCount);
        return videoList;
    }

    public List<VideoInfo> reloadVideos(boolean isCloud) {
        return loadAllVideos();
    }

    /**
     * Must run before any query or delete; the context is kept for permission checks and toasts.
     */
    public void init(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
    }

    public boolean isPhotoSaved(String photoName) {
        if (!hasStoragePermission()) {
            showNoPermissionToast();
            return false;
        }
        Cursor cursor = null;
        try {
            // True when any image path contains photoName, so a short name can match longer file
            // names; errors give false, and the finally block closes the cursor on every return
            // path.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null
                    , MediaStore.Images.Media.DATA + " like ?", new String[]{"%" + photoName + "%"}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isVideoSaved(String videoName, boolean isCloudVideo) {
        if (!hasStoragePermission()) {
            showNoPermissionToast();
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null
                    , MediaStore.Video.Media.DATA + " like ?", new String[]{"%" + videoName + "%"}, null);
            AntsLog.d(TAG, "isSaved  filePath : " + videoName);
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 通知相册更新
     */
    public void scanMediaFile(Context context, String path) {
        // Broadcasts a scan request so the media store indexes the file and later loads can find
        // it; the broadcast returns before the scan is done.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Receives the path from checkPhotoPath, checkVideoPath and generateThumbnail, called on the
     * caller's thread.
     */
    public interface PathCallback {
        void onResult(String filePath);
    }

    /**
     * The picture of a file in the album for its thumbnail: a photo is its own; a video's is its
     * file too (the album's pictures are read from the media store). The callback gets the path.
     */
    public void generateThumbnail(String filePath, boolean isCloud, boolean isVideo, PathCallback pathCallback) {
        pathCallback.onResult(filePath);
    }

    /** Drops what the album has cached (nothing is held between calls). */
    public void clear() {
    }

    /** Drops the album's entry of the video file at path (a file deleted behind its back). */
    public void removeFromAlbum(String path, boolean isCloud) {
        try {
            // Matches the exact stored path, unlike the substring lookups; there is no permission
            // check, and failures are only printed.
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
