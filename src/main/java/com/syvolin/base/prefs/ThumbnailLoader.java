package com.syvolin.base.prefs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an encrypted cloud thumbnail: fetches url, decrypts it with the image's password (AES-128
 * with the password's 16 UTF-8 bytes as key, ECB, PKCS5 padding; an empty password means the file
 * is plain), keeps the picture at path and shows it in the view (ImageLoader's placeholder while
 * it comes and if it fails). The fetch runs on a background thread; the view and the listener are
 * served on the main thread.
 */
public class ThumbnailLoader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface LoadListener {
        void onLoaded(String path);

        void onFailed();
    }

    public void load(Context context, String url, String password, String path, ImageView view,
                     LoadListener listener) {
        int placeholder = ImageLoader.getPlaceholder();
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        // The view may be recycled for another row before the picture comes.
        view.setTag(url);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            boolean loaded = fetch(url, password, path);
            main.post(() -> {
                if (loaded && url.equals(view.getTag())) {
                    ImageLoader.display(context, path, view, placeholder);
                }
                if (listener != null) {
                    if (loaded) {
                        listener.onLoaded(path);
                    } else {
                        listener.onFailed();
                    }
                }
            });
        });
    }

    private static boolean fetch(String url, String password, String path) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                AppLogger.error("thumbnail " + url + " answered " + response.code());
                return false;
            }
            byte[] bytes = response.body().bytes();
            if (!TextUtils.isEmpty(password)) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES"));
                bytes = cipher.doFinal(bytes);
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return true;
        } catch (IOException | java.security.GeneralSecurityException | RuntimeException e) {
            AppLogger.error("thumbnail " + url + " failed " + e);
            return false;
        }
    }
}
