/*
 * Fetches an HLS playlist for a stream into a file on external storage, then parses it and returns
 * the parser to a callback on the main thread. downloadPlaylist writes the file on a shared
 * ten-thread pool and, on success, calls parsePlaylist. That method loads the file into a
 * CloudVideoParser kept per stream number, so repeat loads of one stream reuse one parser. Every
 * failure, whether in creating the folder, downloading or parsing, reaches the callback as
 * onError(0). Static helpers empty or delete directories.
 */
package com.syvolin.cloud.newCloud.image;

import android.os.Environment;

import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.newCloud.util.CloudVideoParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlaylistLoader {

    private static PlaylistLoader instance;
    private String tag = PlaylistLoader.class.getSimpleName();
    /**
     * Holds one parser per stream number for the life of the singleton, reused by every later
     * parse of that stream.
     */
    private Map<String, CloudVideoParser> parserCache = new HashMap<>();
    /**
     * Both the download and the parse steps run here, so at most ten of them execute at once.
     */
    private Scheduler scheduler;

    private PlaylistLoader() {
        scheduler = Schedulers.from(Executors.newFixedThreadPool(10));
    }

    public interface ParseCallback<T> {
        void onSuccess(T t);

        void onError(int type);
    }

    /**
     * Empties a directory but keeps the directory itself. A plain file, a missing path or an empty
     * listing is left untouched.
     */
    public static void clearDirectory(String path) {
        File directory = new File(path);
        if (directory.isFile()) {
            return;
        }

        File[] files = directory.listFiles();
        if (null == files || files.length == 0) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            deleteRecursively(files[i]);
        }
    }

    /**
     * Works depth first, removing children before their directory, because File.delete fails on a
     * directory that still has entries.
     */
    public static void deleteRecursively(File directory) {
        if (directory == null) {
            return;
        }
        if (directory.isFile()) {
            directory.delete();
            return;
        }
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (null == files || files.length == 0) {
                directory.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            directory.delete();
        }
    }


    /**
     * Synchronized because parse jobs for different streams run on several pool threads and share
     * the map. A null entry is replaced just like a missing one.
     */
    private synchronized CloudVideoParser getParser(String cacheKey) {
        CloudVideoParser parser;
        if (parserCache.containsKey(cacheKey) && parserCache.get(cacheKey) != null) {
            parser = parserCache.get(cacheKey);
        } else {
            parser = new CloudVideoParser();
            parserCache.put(cacheKey, parser);
        }
        return parser;
    }

    public static synchronized PlaylistLoader getInstance() {
        if (instance == null) {
            instance = new PlaylistLoader();
        }
        return instance;
    }

    private void parsePlaylist(String cacheKey, String path, boolean isPartial, boolean needDownload, int videoSpeed, ServerInfo.ServerLocation selectServer, ParseCallback<CloudVideoParser> callback) {
        Observable.create(new ObservableOnSubscribe<CloudVideoParser>() {
            @Override
            public void subscribe(final ObservableEmitter<CloudVideoParser> e) throws Exception {
                AppLogger.debug("get cloud video info start parsing m3u8");
                final CloudVideoParser parser = getParser(cacheKey);
                try {
                    AppLogger.debugTagged("timing", "time1:" + System.currentTimeMillis());
                    parser.loadPlaylist(path, isPartial, needDownload, videoSpeed, selectServer);
                    AppLogger.debugTagged("timing", "time4:" + System.currentTimeMillis());
                    e.onNext(parser);
                } catch (IOException | CloudVideoParser.ParserException e1) {
                    e1.printStackTrace();
                    // The caught exception is only printed. Downstream sees a bare
                    // RuntimeException, and the callback gets type 0 either way.
                    e.onError(new RuntimeException());
                }
            }
        })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<CloudVideoParser>() {
                    @Override
                    public void onNext(CloudVideoParser cloudVideoParser) {
                        AppLogger.debug("get cloud video info start parse m3u8 success");
                        callback.onSuccess(cloudVideoParser);
                    }

                    public void onError(Throwable e) {
                        super.onError(e);
                        AppLogger.error("get cloud video info start parse m3u8 fail");
                        callback.onError(0);
                    }
                });
    }

    public void downloadPlaylist(final String StreamNo, final String m3u8Url, final boolean isPartial, final boolean needDownload, final int videoSpeed, final ServerInfo.ServerLocation selectServer, final ParseCallback<CloudVideoParser> callback) {

        // If the folder can't be made, the error is reported synchronously on the caller's thread,
        // before any background work starts.
        final File f = new File(Environment.getExternalStorageDirectory() + "/.ants/home/cloud_storage/");
        if (!f.exists()) {
            if (!f.mkdirs()) {
                AppLogger.debugTagged(tag, "Create directory fail");
                callback.onError(0);
                return;
            }
        }
        AppLogger.debug("get cloud video info start download m3u8");
        // Files are named by stream number, so stream "12" writes "12_playlist.m3u8" or
        // "12_partialplaylist.m3u8" in that folder.
        final String playlistPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/cloud_storage/" + StreamNo + "_playlist.m3u8";
        final String partialPlaylistPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ants/home/cloud_storage/" + StreamNo + "_partialplaylist.m3u8";
        // Only this stream's earlier playlists are deleted; another stream's may still wait to be
        // parsed.
        new File(playlistPath).delete();
        new File(partialPlaylistPath).delete();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                InputStream is = null;
                FileOutputStream fos = null;
                File file = null;
                HttpURLConnection conn = null;
                try {
                    // Allows 5 seconds to connect and 15 seconds between reads.
                    final URL url = new URL(m3u8Url);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(15000);
                    // For an HTTP error status, getInputStream throws an IOException, which lands
                    // in the catch and reports failure.
                    conn.getResponseCode();
                    is = conn.getInputStream();
                    // Partial and full playlists go to separate files, so one kind never
                    // overwrites the other for the same stream.
                    file = new File(isPartial ? partialPlaylistPath : playlistPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);

                    // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                    // stream.
                    byte[] b = new byte[2048];
                    int len = 0;
                    while ((len = is.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fos.flush();

                    // The emitted value carries nothing. It only signals that the file is
                    // complete, and onNext picks the path again from isPartial.
                    e.onNext("");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                    // A half-written playlist is deleted so that a later parse cannot read a
                    // truncated file.
                    if (null != file && file.exists()) {
                        file.delete();
                    }
                } finally {
                    // The streams are closed and the connection dropped on both success and
                    // failure. An error while closing is only printed.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != is) {
                        try {
                            is.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        })
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        AppLogger.debug("get cloud video info download m3u8 success ");
                        // Parses the same file this download wrote, with the stream number as the
                        // cache key so that stream's parser is reused.
                        if (!isPartial) {
                            parsePlaylist(StreamNo, playlistPath, false, needDownload, videoSpeed, selectServer, callback);
                        } else {
                            parsePlaylist(StreamNo, partialPlaylistPath, true, needDownload, videoSpeed, selectServer, callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        AppLogger.error("get cloud video info download m3u8 fail " + e.toString());
                        callback.onError(0);
                    }
                });
    }

}
