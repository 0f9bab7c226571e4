package com.dorvania.yicamera.facetag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the faces of one alert: loadImage brings the alert's face image (faceSource, a URL) to
 * localPath, detectFaces cuts out each face the alert's face detail lists (a JSON array of
 * {"x","y","w","h"} boxes in image pixels) into localPath's name with "_i.jpg" (i from 0), as the
 * alert viewer reads them, and lists them in faceImages. Both block: run them off the main thread.
 */
public class FaceTask {
    private static final String TAG = "FaceTask";
    public List<FaceImage> faceImages = new ArrayList<>();
    private final String faceSource;
    private final String faceDetail;
    private final String localPath;
    private final String alertId;

    FaceTask(String faceSource, String faceDetail, String localPath, String alertId) {
        this.faceSource = faceSource;
        this.faceDetail = faceDetail;
        this.localPath = localPath;
        this.alertId = alertId;
    }

    /** True when the image is at localPath (already, or now downloaded). */
    public boolean loadImage() {
        File file = new File(localPath);
        if (file.exists()) {
            return true;
        }
        if (TextUtils.isEmpty(faceSource)) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new URL(faceSource).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "face image not loaded: " + e);
            file.delete();
            return false;
        }
    }

    /** True when every listed face was cut out; faceImages holds those that were. */
    public boolean detectFaces() {
        faceImages = new ArrayList<>();
        Bitmap image = BitmapFactory.decodeFile(localPath);
        if (image == null || TextUtils.isEmpty(faceDetail)) {
            return false;
        }
        String base = localPath.split(".png")[0];
        try {
            JSONArray boxes = new JSONArray(faceDetail);
            for (int i = 0; i < boxes.length(); i++) {
                JSONObject box = boxes.getJSONObject(i);
                int x = Math.max(0, box.optInt("x"));
                int y = Math.max(0, box.optInt("y"));
                int w = Math.min(box.optInt("w"), image.getWidth() - x);
                int h = Math.min(box.optInt("h"), image.getHeight() - y);
                if (w <= 0 || h <= 0) {
                    continue;
                }
                String path = base + "_" + faceImages.size() + ".jpg";
                try (OutputStream out = new FileOutputStream(path)) {
                    Bitmap.createBitmap(image, x, y, w, h).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                FaceImage face = new FaceImage();
                face.imagePath = path;
                face.alertId = alertId;
                face.setPosition(faceImages.size());
                faceImages.add(face);
            }
            return faceImages.size() == boxes.length();
        } catch (Exception e) {
            AntsLog.d(TAG, "faces not cut out: " + e);
            return false;
        }
    }
}
