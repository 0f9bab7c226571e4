// Stand-in for the vendor's cloud server (see CloudServer): the cloud recordings of the cameras,
// as the cloud video screens read them (CloudApi's v4/cloud paths). A camera's cloud service is
// the services area's (CloudServiceArea, query_device_cloud_info); subscribe gives it one there.
//
// Each camera's recordings are 10-second segments, kept by start time (ms), each with its bytes.
// Paths (unsigned, the account named by "userid"; a uid that is not one of its cameras gets
// NOT_FOUND; times in seconds):
//   GET  /v4/cloud/get_cloud_video_days  uid, start_time, end_time → one entry per stretch of
//        recording that overlaps the window: {ts: the UTC day its start falls on, start, end}.
//   GET  /v4/cloud/get_cloud_video  uid, start_time, end_time, pincode → {viewUrl, viewUrlX4,
//        viewUrlX16}, the URLs of an HLS playlist of the segments that start in the window, or
//        NOT_FOUND when none does. The
//        playlist and its segments are then served as files under /cloud/video/<uid>/; segment
//        names carry their UTC start time (yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'), and the playlist
//        says the video is RESOLUTION=1920x1080 in a comment.
//   POST /v4/cloud/delete_cloud_video  uid, start_time, end_time → removes the segments that
//        start in the window; answers "ok".
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class CloudVideoArea {
    /** Length of one recorded segment, in milliseconds. */
    public static final long SEGMENT_MS = 10_000L;

    private static final long DAY_SECONDS = 86_400L;
    /** The segments of each camera's recordings by start time (ms), by uid. */
    private static final Map<String, TreeMap<Long, byte[]>> recordings = new HashMap<>();
    private static CloudServer server;

    static void install(CloudServer cloudServer) {
        // The state stays with the first server made (the tests' SERVER): a second one that a
        // test makes (CustomUrlActivityTest's) must not take it over.
        if (server == null) {
            server = cloudServer;
        }
        cloudServer.onReset(recordings::clear);
        cloudServer.user("GET", "/v4/cloud/get_cloud_video_days", CloudVideoArea::videoDays);
        cloudServer.user("GET", "/v4/cloud/get_cloud_video", CloudVideoArea::video);
        cloudServer.user("POST", "/v4/cloud/delete_cloud_video", (account, params) -> {
            long[] window = window(params);
            if (window == null || !account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(window == null ? CloudServer.BAD_PARAMS : CloudServer.NOT_FOUND, null);
            }
            segments(params.get("uid")).subMap(window[0] * 1000, window[1] * 1000).clear();
            return CloudServer.envelope(CloudServer.OK, "ok");
        });
    }

    /**
     * Records seconds of video (rounded up to whole segments) from startMillis on camera uid.
     */
    public static synchronized void addRecording(String uid, long startMillis, int seconds) {
        byte[] segment = new byte[188 * 4];
        Arrays.fill(segment, (byte) 0x47);
        for (long at = startMillis; at < startMillis + seconds * 1000L; at += SEGMENT_MS) {
            segments(uid).put(at, segment);
        }
    }

    /** Records the given segments, one after another, from startMillis on camera uid. */
    public static synchronized void addRecording(String uid, long startMillis, byte[]... segments) {
        for (int i = 0; i < segments.length; i++) {
            segments(uid).put(startMillis + i * SEGMENT_MS, segments[i]);
        }
    }

    /** The start times (ms) of camera uid's segments, oldest first. */
    public static synchronized List<Long> recordings(String uid) {
        return new ArrayList<>(segments(uid).keySet());
    }

    /**
     * Gives camera uid a cloud service on the services area, in service and bound to it, that
     * keeps days of video, for a month.
     */
    public static void subscribe(String uid, int days) throws Exception {
        CloudServiceArea.of(server).addService(server.ownerOf(uid).userId, days, 1, 30, uid);
    }

    private static TreeMap<Long, byte[]> segments(String uid) {
        return recordings.computeIfAbsent(uid, key -> new TreeMap<>());
    }

    private static long[] window(Map<String, String> params) {
        Long start = CloudServer.longNumber(params.get("start_time"));
        Long end = CloudServer.longNumber(params.get("end_time"));
        return start == null || end == null ? null : new long[]{start, end};
    }

    private static JSONObject videoDays(Account account, Map<String, String> params) throws Exception {
        long[] window = window(params);
        String uid = params.get("uid");
        if (window == null || !account.devices.contains(uid)) {
            return CloudServer.envelope(window == null ? CloudServer.BAD_PARAMS : CloudServer.NOT_FOUND, null);
        }
        JSONArray days = new JSONArray();
        long runStart = -1;
        long runEnd = -1;
        List<Long> starts = new ArrayList<>(segments(uid).keySet());
        starts.add(Long.MAX_VALUE);
        for (long start : starts) {
            if (runStart >= 0 && start > runEnd) {
                if (runEnd / 1000 > window[0] && runStart / 1000 < window[1]) {
                    days.put(new JSONObject().put("ts", runStart / 1000 / DAY_SECONDS * DAY_SECONDS)
                            .put("start", runStart / 1000).put("end", runEnd / 1000));
                }
                runStart = -1;
            }
            if (start == Long.MAX_VALUE) {
                break;
            }
            if (runStart < 0) {
                runStart = start;
            }
            runEnd = start + SEGMENT_MS;
        }
        return CloudServer.envelope(CloudServer.OK, days);
    }

    private static JSONObject video(Account account, Map<String, String> params) throws Exception {
        long[] window = window(params);
        String uid = params.get("uid");
        if (window == null || !account.devices.contains(uid)) {
            return CloudServer.envelope(window == null ? CloudServer.BAD_PARAMS : CloudServer.NOT_FOUND, null);
        }
        SimpleDateFormat name = new SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
        name.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n")
                .append("#EXT-X-MEDIA-SEQUENCE:0\n# RESOLUTION=1920x1080\n");
        String folder = "/cloud/video/" + uid + "/";
        Map<Long, byte[]> found = segments(uid).subMap(window[0] * 1000, window[1] * 1000);
        if (found.isEmpty()) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        for (Map.Entry<Long, byte[]> segment : found.entrySet()) {
            String file = "seg_" + name.format(segment.getKey()) + ".ts";
            server.serveFile(folder + file, "video/mp2t", segment.getValue());
            playlist.append("#EXTINF:").append(SEGMENT_MS / 1000).append(".0,\n").append(file).append('\n');
        }
        playlist.append("#EXT-X-ENDLIST\n");
        String path = folder + window[0] + "_" + window[1] + ".m3u8";
        server.serveFile(path, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        String url = server.url() + path.substring(1);
        return CloudServer.envelope(CloudServer.OK, new JSONObject().put("viewUrl", url).put("viewUrlX4", url)
                .put("viewUrlX16", url));
    }
}
