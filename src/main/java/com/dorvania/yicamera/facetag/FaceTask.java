package com.dorvania.yicamera.facetag;

import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the faces of one alert: loadImage brings the alert's face image (faceSource, a URL) to
 * localPath, detectFaces takes the faces the cloud found in the alert (FaceTagManager, as the face
 * manager lists them), keeps each one's picture beside localPath with "_i.jpg" (i from 0), as the
 * alert viewer reads them, and lists them in faceImages. Both block: run them off the main thread.
 */
public class FaceTask {
    private static final String TAG = "FaceTask";
    public List<FaceImage> faceImages = new ArrayList<>();
    private final String faceSource;
    private final String localPath;
    private final String alertId;

    FaceTask(String faceSource, String localPath, String alertId) {
        this.faceSource = faceSource;
        this.localPath = localPath;
        this.alertId = alertId;
    }

    /** True when the image is at localPath (already, or now downloaded). */
    public boolean loadImage() {
        return download(faceSource, new File(localPath));
    }

    /** True when the alert has faces and each one's picture was kept; faceImages holds those that were. */
    public boolean detectFaces() {
        faceImages = new ArrayList<>();
        List<FaceImage> faces = FaceTagManager.getInstance().faceImagesOf(alertId);
        String base = localPath.split(".png")[0];
        int i = 0;
        for (FaceImage face : faces) {
            if (download(face.imagePath, new File(base + "_" + i++ + ".jpg"))) {
                faceImages.add(face);
            }
        }
        return !faces.isEmpty() && faceImages.size() == faces.size();
    }

    /** True when file is there (already, or now downloaded from url). */
    private static boolean download(String url, File file) {
        if (file.exists()) {
            return true;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "not loaded: " + url + " " + e);
            file.delete();
            return false;
        }
    }
}
