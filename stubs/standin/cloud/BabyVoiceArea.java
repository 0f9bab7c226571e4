// Stand-in for the vendor's cloud server (see CloudServer): the baby service's recorded lullabies,
// the bs/v8/voice paths of BabyVoiceApi (BabyVoiceManager). The GET and DELETE paths are signed
// as BabyHttp signs them: the query's userid, seq, timestamp and hmac, checked like CloudApi's
// signed paths. It keeps each account's voices (as BabyVoice's JSON: id, name, length, url,
// userid, createTime) and each camera's play mode, in memory, forgotten on reset. The POST paths
// (save, rename, set mode) carry JSON bodies, which CloudServer does not read, so they are not
// served (404).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BabyVoiceArea {
    private static final Map<CloudServer, BabyVoiceArea> AREAS = new WeakHashMap<>();

    private final CloudServer server;
    /** Each account's voices by userId, in the order added. */
    private final Map<String, List<JSONObject>> voices = new HashMap<>();
    /** The play mode of each camera, by uid (1 when never set). */
    private final Map<String, Integer> modes = new HashMap<>();

    private BabyVoiceArea(CloudServer server) {
        this.server = server;
    }

    static void install(CloudServer server) {
        BabyVoiceArea area = new BabyVoiceArea(server);
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.onReset(() -> {
            area.voices.clear();
            area.modes.clear();
        });
        server.signed("GET", "/bs/v8/voice/list", (account, params) ->
                CloudServer.envelope(CloudServer.OK, new JSONArray(area.voicesOf(account.userId))));
        server.signed("GET", "/bs/v8/voice/info", (account, params) -> {
            JSONObject voice = area.find(account.userId, params.get("id"));
            return voice == null ? CloudServer.envelope(CloudServer.NOT_FOUND, null)
                    : CloudServer.envelope(CloudServer.OK, voice);
        });
        server.signed("DELETE", "/bs/v8/voice/delete", (account, params) -> {
            JSONObject voice = area.find(account.userId, params.get("id"));
            if (voice == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            area.voicesOf(account.userId).remove(voice);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/bs/v8/voice/uploadurl", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("fileUrl", server.url() + "voice/upload/" + account.userId)));
        server.signed("GET", "/bs/v8/voice/mode", (account, params) -> {
            String uid = params.get("uid");
            if (uid == null || !account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("mode", area.modes.getOrDefault(uid, 1)));
        });
    }

    /** The area installed on server. */
    public static BabyVoiceArea of(CloudServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    /** A recorded voice of the account: the fields of BabyVoice ("id" among them). */
    public void addVoice(String userId, JSONObject voice) {
        synchronized (server) {
            voicesOf(userId).add(voice);
        }
    }

    public void setPlayMode(String uid, int mode) {
        synchronized (server) {
            modes.put(uid, mode);
        }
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
