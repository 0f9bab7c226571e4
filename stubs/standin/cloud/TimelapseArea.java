// Stand-in for the vendor's cloud server (see CloudServer): the cameras' timelapses, as the
// app's base.HttpClient registers them before a camera starts recording and ends them after it
// stops.
//
// Paths (CloudApi's signed paths):
//   POST /v2/timelapse/start  uid, end_time (epoch s), interval (the video's seconds) → the
//        camera's timelapse {end_time, interval, running: true}.
//   POST /v2/timelapse/stop   uid, type → the camera's timelapse is no longer running.
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TimelapseArea {
    /** Each camera's latest timelapse, by uid. */
    private static final Map<String, JSONObject> timelapses = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(timelapses::clear);
        server.signed("POST", "/v2/timelapse/start", (account, params) -> {
            String uid = params.get("uid");
            Long end = CloudServer.longNumber(params.get("end_time"));
            Integer interval = CloudServer.number(params.get("interval"));
            if (uid == null || end == null || interval == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            timelapses.put(uid, new JSONObject().put("end_time", end).put("interval", interval).put("running", true));
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v2/timelapse/stop", (account, params) -> {
            JSONObject timelapse = timelapses.get(params.get("uid"));
            if (timelapse != null) {
                timelapse.put("running", false);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    /** Camera uid's latest timelapse {end_time, interval, running}, or null. */
    public static synchronized JSONObject of(String uid) {
        return timelapses.get(uid);
    }
}
