package com.syvolin.ffmpeg;

import java.util.Arrays;

/**
 * One FFmpeg command line (without the leading "ffmpeg"), built for the video clip screens;
 * FFmpegExecutor runs a list of them in order. Each names its inputs after "-i" and its output
 * last.
 */
public class FFmpegCommand {
    private final String[] args;

    private FFmpegCommand(String... args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args.clone();
    }

    /**
     * A still image shown for seconds, as an MPEG-TS video of size ("1920x1080").
     */
    public static FFmpegCommand imageToTs(String image, int seconds, String output, String size) {
        return new FFmpegCommand("-y", "-loop", "1", "-i", image, "-t", String.valueOf(seconds), "-s", size,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-f", "mpegts", output);
    }

    /**
     * The part of input from start ("12.345" seconds) lasting duration (whole seconds), copied
     * without re-encoding.
     */
    public static FFmpegCommand clip(String input, String output, String start, String duration) {
        return new FFmpegCommand("-y", "-ss", start, "-t", duration, "-i", input, "-c", "copy", output);
    }

    /**
     * An MP4 remuxed as MPEG-TS, so that it can be joined.
     */
    public static FFmpegCommand mp4ToTs(String input, String output) {
        return new FFmpegCommand("-y", "-i", input, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", output);
    }

    /**
     * MPEG-TS files joined one after another into an MP4 (the last argument is the output).
     */
    public static FFmpegCommand concat(String... inputsAndOutput) {
        String[] inputs = Arrays.copyOf(inputsAndOutput, inputsAndOutput.length - 1);
        String output = inputsAndOutput[inputsAndOutput.length - 1];
        return new FFmpegCommand("-y", "-i", "concat:" + String.join("|", inputs), "-c", "copy",
                "-bsf:a", "aac_adtstoasc", output);
    }

    /**
     * The video of video with the sound of audio, as long as the video.
     */
    public static FFmpegCommand addMusic(String video, String audio, String output) {
        return new FFmpegCommand("-y", "-i", video, "-i", audio, "-map", "0:v", "-map", "1:a", "-c:v", "copy",
                "-af", "apad", "-shortest", output);
    }

    @Override
    public String toString() {
        return "ffmpeg " + String.join(" ", args);
    }
}
