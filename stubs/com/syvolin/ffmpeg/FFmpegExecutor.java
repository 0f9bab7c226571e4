// Stand-in for the native FFmpeg runner behind com.syvolin.ffmpeg.FFmpegExecutor (the app's
// FFmpeg library, which no registry serves). It encodes nothing: on a thread of its own it runs
// the commands in order, writing each command's output (its last argument) plainly from its
// inputs (the values after "-i"): a "concat:a|b" input joins its files one after another, any
// other command copies its first input. It reports onProgress after each command and onSuccess at
// the end, or onError(1) at the first input it cannot read or output it cannot write; cancel stops
// the run between commands (no callback). Callbacks arrive on the main looper. history() lists
// the command lines it has started.
package com.syvolin.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FFmpegExecutor {

    public interface Callback {
        void onSuccess();

        void onError(int rc);

        /** percent of the commands done */
        default void onProgress(int percent) {
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> HISTORY = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static volatile int generation;

    public static void execute(final Callback callback, final FFmpegCommand... commands) {
        final int current = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < commands.length; i++) {
                    if (current != generation) {
                        return;
                    }
                    try {
                        HISTORY.add(commands[i].toString());
                        runCommand(commands[i].getArgs());
                    } catch (IOException e) {
                        post(current, () -> callback.onError(1));
                        return;
                    }
                    final int percent = (i + 1) * 100 / commands.length;
                    post(current, () -> callback.onProgress(percent));
                }
                post(current, callback::onSuccess);
            }
        }, "FFmpegExecutor").start();
    }

    /** The command lines started so far, oldest first (what a test checks). */
    public static List<String> history() {
        return new ArrayList<>(HISTORY);
    }

    public static void cancel() {
        generation++;
    }

    private static void post(final int current, final Runnable runnable) {
        MAIN.post(() -> {
            if (current == generation) {
                runnable.run();
            }
        });
    }

    private static void runCommand(String[] args) throws IOException {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < args.length - 1; i++) {
            if ("-i".equals(args[i])) {
                inputs.add(args[i + 1]);
            }
        }
        if (inputs.isEmpty()) {
            throw new IOException("no input");
        }
        String first = inputs.get(0);
        List<String> parts = new ArrayList<>();
        if (first.startsWith("concat:")) {
            for (String part : first.substring("concat:".length()).split("\\|")) {
                parts.add(part);
            }
        } else {
            parts.add(first);
        }
        try (OutputStream out = new FileOutputStream(args[args.length - 1])) {
            byte[] buffer = new byte[8192];
            for (String part : parts) {
                try (InputStream in = new FileInputStream(part)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
