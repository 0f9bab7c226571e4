// Stand-in for the vendor's baby-service server (see CloudServer), the part that the baby
// monitor's babies live on: the bs/v8 paths of BabyInfoApi that the baby info part calls (babies,
// the cameras that watch each baby, the baby service and its diary storage), answered from what
// it keeps in memory and forgets on reset.
//
// Signatures are checked as BabyHttp makes them. A GET or DELETE is signed in its query like
// CloudServer's signed paths (every parameter but hmac). A POST carries in its JSON body an hmac
// over the body's other fields.
//
// A baby is {id, name, gender, birth, headImg, userId}; a camera watches one baby at most, so
// binding it to a baby takes it from any other. Every account has no baby service until a test
// gives it one (setBabyService).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BabyInfoArea {
    /** The babies of all accounts, by id. */
    private static final Map<Long, JSONObject> babies = new LinkedHashMap<>();
    /** The uids of the cameras that watch each baby, by baby id. */
    private static final Map<Long, Set<String>> cameras = new HashMap<>();
    /** Each account's baby service, by userId: {subscribeStatus, endTime}. */
    private static final Map<String, JSONObject> services = new HashMap<>();
    /** The bytes each account's baby diary holds, by userId. */
    private static final Map<String, Long> storage = new HashMap<>();
    private static long nextBabyId = 1;

    private BabyInfoArea() {
    }

    static void install(CloudServer server) {
        server.onReset(BabyInfoArea::forget);
        bodySigned(server, "/bs/v8/baby/save", (account, params) -> {
            JSONObject baby = baby(nextId(), params).put("userId", account.userId);
            synchronized (BabyInfoArea.class) {
                babies.put(baby.getLong("id"), baby);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("id", baby.getLong("id")));
        });
        bodySigned(server, "/bs/v8/baby/update", (account, params) -> {
            JSONObject held = own(account, CloudServer.longNumber(params.get("id")));
            if (held == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONObject baby = baby(held.getLong("id"), params).put("userId", account.userId);
            if (!params.containsKey("headImg")) {
                baby.put("headImg", held.getString("headImg"));
            }
            synchronized (BabyInfoArea.class) {
                babies.put(baby.getLong("id"), baby);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("DELETE", "/bs/v8/baby/*", (account, params) -> {
            Long id = CloudServer.longNumber(last(server.path()));
            if (own(account, id) == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (BabyInfoArea.class) {
                babies.remove(id);
                cameras.remove(id);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/bs/v8/baby/list/*", (account, params) -> {
            JSONArray list = new JSONArray();
            for (JSONObject baby : babiesOf(last(server.path()))) {
                if (account.userId.equals(baby.getString("userId"))) {
                    list.put(baby);
                }
            }
            return CloudServer.envelope(CloudServer.OK, list);
        });
        bodySigned(server, "/bs/v8/baby/equipment/bind", (account, params) -> {
            Long id = CloudServer.longNumber(params.get("babyId"));
            String uid = params.get("uid");
            if (own(account, id) == null || !account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (BabyInfoArea.class) {
                cameras.values().forEach(uids -> uids.remove(uid));
                cameras.computeIfAbsent(id, key -> new LinkedHashSet<>()).add(uid);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("DELETE", "/bs/v8/baby/equipment/*", (account, params) -> {
            Long id = CloudServer.longNumber(last(server.path()));
            if (own(account, id) == null || !camerasOf(id).contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (BabyInfoArea.class) {
                cameras.get(id).remove(params.get("uid"));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/bs/v8/baby/equipment", (account, params) -> {
            for (JSONObject baby : babiesOf(account.userId)) {
                if (camerasOf(baby.getLong("id")).contains(params.get("uid"))) {
                    return CloudServer.envelope(CloudServer.OK, baby);
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/bs/v8/baby/equipment/*", (account, params) -> {
            Long id = CloudServer.longNumber(last(server.path()));
            if (own(account, id) == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONArray list = new JSONArray();
            for (String uid : camerasOf(id)) {
                list.put(new JSONObject().put("uid", uid));
            }
            return CloudServer.envelope(CloudServer.OK, list);
        });
        server.signed("GET", "/bs/v8/storage/status", (account, params) -> {
            synchronized (BabyInfoArea.class) {
                JSONObject service = services.get(account.userId);
                return CloudServer.envelope(CloudServer.OK, service != null ? new JSONObject(service.toString())
                        : new JSONObject().put("subscribeStatus", 0).put("endTime", 0));
            }
        });
        server.signed("GET", "/bs/v8/diary/getDiaryStorage", (account, params) -> {
            synchronized (BabyInfoArea.class) {
                return CloudServer.envelope(CloudServer.OK, new JSONObject()
                        .put("storageSize", storage.getOrDefault(account.userId, 0L)));
            }
        });
    }

    /** Gives the account the baby service: subscribeStatus 1 active, 2 expired; until endTime (ms). */
    public static synchronized void setBabyService(String userId, int subscribeStatus, long endTime) throws Exception {
        services.put(userId, new JSONObject().put("subscribeStatus", subscribeStatus).put("endTime", endTime));
    }

    /** The bytes the account's baby diary holds. */
    public static synchronized void setDiaryStorage(String userId, long bytes) {
        storage.put(userId, bytes);
    }

    /** Copies of the account's babies, oldest first. */
    public static synchronized List<JSONObject> babiesOf(String userId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject baby : babies.values()) {
            if (userId.equals(baby.getString("userId"))) {
                list.add(new JSONObject(baby.toString()));
            }
        }
        return list;
    }

    /** The uids of the cameras that watch the baby. */
    public static synchronized Set<String> camerasOf(long babyId) {
        return new LinkedHashSet<>(cameras.getOrDefault(babyId, new LinkedHashSet<>()));
    }

    private static synchronized void forget() {
        babies.clear();
        cameras.clear();
        services.clear();
        storage.clear();
        nextBabyId = 1;
    }

    private static synchronized long nextId() {
        return nextBabyId++;
    }

    /** The account's baby with this id, null if it has none. */
    private static synchronized JSONObject own(Account account, Long id) throws Exception {
        JSONObject baby = id == null ? null : babies.get(id);
        return baby != null && account.userId.equals(baby.getString("userId")) ? baby : null;
    }

    private static JSONObject baby(long id, Map<String, String> params) throws Exception {
        return new JSONObject().put("id", id).put("name", params.getOrDefault("name", ""))
                .put("gender", CloudServer.number(params.get("gender")) == null ? 0 : CloudServer.number(params.get("gender")))
                .put("birth", CloudServer.longNumber(params.get("birth")) == null ? 0 : CloudServer.longNumber(params.get("birth")))
                .put("headImg", params.getOrDefault("headImg", ""));
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A POST whose JSON body carries the hmac of its other fields. */
    private static void bodySigned(CloudServer server, String path, CloudServer.UserAnswer answer) {
        server.route("POST", path, params -> {
            Account account = server.byUserId(params.get("userid"));
            Map<String, String> signed = new TreeMap<>(params);
            signed.remove("hmac");
            // What the server adds to the parameters ("_body") is no part of the signature.
            signed.keySet().removeIf(key -> key.startsWith("_"));
            if (account == null || params.get("hmac") == null || !signature(account, signed).equals(params.get("hmac"))) {
                return CloudServer.envelope(CloudServer.BAD_SIGNATURE, null);
            }
            return answer.answer(account, params);
        });
    }

    private static String signature(Account account, Map<String, String> signed) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((account.token + "&" + account.tokenSecret).getBytes(StandardCharsets.UTF_8),
                "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
