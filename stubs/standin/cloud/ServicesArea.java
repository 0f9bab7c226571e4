// Stand-in for the vendor's cloud server (see CloudServer): the doorbell voice messages, the
// v8/voice paths of soundfile.VoiceApi (VoiceManager) on BabyHttp's client. Every path is signed:
// the GET and DELETE queries as BabyHttp signs them, the POST bodies (save, rename) as Voice's
// VoiceBean and NameBody sign themselves; CloudServer reads a JSON body's fields as parameters.
// It keeps each account's messages (VoiceApi's JSON: id, name, duration, contentLength, url,
// refId, description, createTime, serviceType) in memory, forgotten on reset. The upload URL it
// gives is a PUT path of its own that keeps the bytes put there (uploaded()).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ServicesArea {
    private static final Map<CloudServer, ServicesArea> AREAS = new WeakHashMap<>();

    private final CloudServer server;
    /** Each account's voice messages by userId, in the order saved. */
    private final Map<String, List<JSONObject>> voices = new HashMap<>();
    /** The upload paths that were PUT to. */
    private final List<String> uploaded = new ArrayList<>();
    private long nextId = 1;

    private ServicesArea(CloudServer server) {
        this.server = server;
    }

    static void install(CloudServer server) {
        ServicesArea area = new ServicesArea(server);
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.onReset(() -> {
            area.voices.clear();
            area.uploaded.clear();
        });
        server.signed("GET", "/v8/voice/list", (account, params) -> {
            JSONArray list = new JSONArray();
            for (JSONObject voice : area.voicesOf(account.userId)) {
                if (voice.optString("serviceType").equals(params.get("serviceType"))) {
                    list.put(voice);
                }
            }
            return CloudServer.envelope(CloudServer.OK, list);
        });
        server.signed("DELETE", "/v8/voice/delete", (account, params) -> {
            JSONObject voice = area.find(account.userId, params.get("id"));
            if (voice == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            area.voicesOf(account.userId).remove(voice);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v8/voice/uploadurl", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("url", server.url() + "voice/upload?key=" + account.userId + "-" + area.nextId)));
        server.route("PUT", "/voice/upload", params -> {
            synchronized (server) {
                area.uploaded.add(params.get("key"));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v8/voice/save", (account, params) -> {
            if (!area.uploaded.contains(uploadKey(params.get("url")))) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            JSONObject voice = new JSONObject().put("id", area.nextId++).put("name", params.get("name"))
                    .put("duration", Integer.parseInt(params.get("duration")))
                    .put("contentLength", Integer.parseInt(params.get("contentLength")))
                    .put("url", params.get("url")).put("refId", params.get("refId"))
                    .put("description", params.get("description")).put("serviceType", params.get("serviceType"))
                    .put("createTime", Long.parseLong(params.get("timestamp")));
            area.voicesOf(account.userId).add(voice);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v8/voice/name", (account, params) -> {
            JSONObject voice = area.find(account.userId, params.get("id"));
            if (voice == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            voice.put("name", params.get("name"));
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    /** The area installed on server. */
    public static ServicesArea of(CloudServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    /** The names of the account's voice messages, in the order saved. */
    public List<String> voiceNamesOf(String userId) {
        synchronized (server) {
            List<String> names = new ArrayList<>();
            for (JSONObject voice : voicesOf(userId)) {
                names.add(voice.optString("name"));
            }
            return names;
        }
    }

    /** A voice message of the account (VoiceApi's fields; "id" and "serviceType" among them). */
    public void addVoice(String userId, JSONObject voice) {
        synchronized (server) {
            voicesOf(userId).add(voice);
        }
    }

    private static String uploadKey(String url) {
        int at = url == null ? -1 : url.indexOf("key=");
        return at < 0 ? null : url.substring(at + 4);
    }

    private List<JSONObject> voicesOf(String userId) {
        return voices.computeIfAbsent(userId, key -> new ArrayList<>());
    }

    private JSONObject find(String userId, String id) {
        for (JSONObject voice : voicesOf(userId)) {
            if (String.valueOf(voice.opt("id")).equals(id)) {
                return voice;
            }
        }
        return null;
    }
}
