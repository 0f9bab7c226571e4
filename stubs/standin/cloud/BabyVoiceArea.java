// Stand-in for the vendor's cloud server (see CloudServer): the baby service's recorded lullabies,
// the bs/v8/voice paths of BabyVoiceApi (BabyVoiceManager). The GET and DELETE paths are signed
// as BabyHttp signs them: the query's userid, seq, timestamp and hmac, checked like CloudApi's
// signed paths; the POST bodies (save, rename, set mode) sign themselves under the same key
// (PostBody), and CloudServer reads their fields as parameters. It keeps each account's voices (as
// BabyVoice's JSON: id, name, length, url, userid, createTime) and each camera's play mode, in
// memory, forgotten on reset. The upload URL it gives is a PUT path of its own that keeps the
// bytes put there (uploaded) and serves them back at that URL; a voice is saved only with a URL
// uploaded to, under the account's next id.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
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
    /** The bytes put to each upload URL. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long nextUpload = 1;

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
            area.uploads.clear();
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
                new JSONObject().put("fileUrl", server.url() + "bs/voice/upload/" + account.userId + "-" + area.nextUpload++)));
        server.route("PUT", "/bs/voice/upload/*", params -> {
            byte[] bytes = params.getOrDefault("_bytes", "").getBytes(StandardCharsets.ISO_8859_1);
            area.uploads.put(server.url() + server.path().substring(1), bytes);
            server.serveFile(server.path(), "audio/aac", bytes);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/bs/v8/voice/save", (account, params) -> {
            if (!area.uploads.containsKey(params.get("url"))) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            long id = 1;
            for (JSONObject held : area.voicesOf(account.userId)) {
                id = Math.max(id, held.getLong("id") + 1);
            }
            JSONObject voice = new JSONObject().put("id", id).put("name", params.get("name"))
                    .put("length", Integer.parseInt(params.get("length"))).put("url", params.get("url"))
                    .put("userid", account.userId).put("createTime", Long.parseLong(params.get("createTime")));
            area.voicesOf(account.userId).add(voice);
            return CloudServer.envelope(CloudServer.OK, voice);
        });
        server.signed("POST", "/bs/v8/voice/name", (account, params) -> {
            JSONObject voice = area.find(account.userId, params.get("id"));
            if (voice == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            voice.put("name", params.get("name"));
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/bs/v8/voice/mode", (account, params) -> {
            if (!account.devices.contains(params.get("devUid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            area.modes.put(params.get("devUid"), Integer.parseInt(params.get("mode")));
            return CloudServer.envelope(CloudServer.OK, null);
        });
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

    /** The camera's play mode (1 when never set). */
    public int playModeOf(String uid) {
        synchronized (server) {
            return modes.getOrDefault(uid, 1);
        }
    }

    /** The account's voices (BabyVoice's fields), in the order added. */
    public List<JSONObject> voices(String userId) {
        synchronized (server) {
            return new ArrayList<>(voicesOf(userId));
        }
    }

    /** The bytes put to an upload URL, null when none were. */
    public byte[] uploaded(String url) {
        synchronized (server) {
            return uploads.get(url);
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
