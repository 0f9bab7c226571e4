// Stand-in for the vendor's cloud server (see CloudServer): the files of the alerts (their videos
// and images, as the alert list's videoUrl and imageUrl name them) and the face tags of the
// account.
//
// Files: serveAlertFile puts a file under /alert/files/NAME (a plain GET, no signature) and gives
// its URL. With a key the file is served encrypted as the app's PacketCipherUtil reads it: the
// plain length (4 bytes, little-endian), then the plain bytes padded with zeros to whole 16-byte
// blocks and encrypted with AES (ECB, no padding) under the key's first 16 characters.
package standin.cloud;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FaceTagArea {
    private static CloudServer server;
    /** The face tags of each account, by userId. */
    private static final Map<String, List<JSONObject>> tags = new HashMap<>();
    /** The faces found in each alert {featureMd5, imageUrl}, by alertId. */
    private static final Map<String, List<JSONObject>> faces = new HashMap<>();
    private static long nextFaceId = 1;

    private FaceTagArea() {
    }

    static void install(CloudServer cloudServer) {
        // The state stays with the first server made (the tests' SERVER): a second one that a
        // test makes (CustomUrlActivityTest's) must not take it over.
        if (server == null) {
            server = cloudServer;
        }
        server.onReset(() -> {
            synchronized (FaceTagArea.class) {
                tags.clear();
                faces.clear();
                nextFaceId = 1;
            }
        });
        server.signed("GET", "/v2/face/tags", (account, params) -> {
            synchronized (FaceTagArea.class) {
                return CloudServer.envelope(CloudServer.OK, new JSONArray(tagsOf(account.userId)));
            }
        });
        server.signed("POST", "/v2/face/tag/add", (account, params) -> {
            String name = params.get("facename");
            String md5 = params.get("feature_md5");
            if (name == null || name.isEmpty() || md5 == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (FaceTagArea.class) {
                String url = "";
                for (JSONObject face : faces.getOrDefault(params.get("alert_id"), new ArrayList<>())) {
                    if (md5.equals(face.optString("featureMd5"))) {
                        url = face.optString("imageUrl");
                    }
                }
                long faceId = nextFaceId++;
                tagsOf(account.userId).add(new JSONObject().put("faceid", faceId).put("facename", name)
                        .put("faceurl", url).put("facepwd", "").put("uid", params.get("uid"))
                        .put("alertid", params.get("alert_id")).put("features", new JSONArray().put(md5)));
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("faceid", faceId));
            }
        });
        server.signed("POST", "/v2/face/tag/rename", (account, params) -> {
            synchronized (FaceTagArea.class) {
                JSONObject tag = tagOf(account.userId, params.get("faceid"));
                String name = params.get("facename");
                if (tag == null || name == null || name.isEmpty()) {
                    return CloudServer.envelope(tag == null ? CloudServer.NOT_FOUND : CloudServer.BAD_PARAMS, null);
                }
                tag.put("facename", name);
                return CloudServer.envelope(CloudServer.OK, null);
            }
        });
        server.signed("POST", "/v2/face/tag/delete", (account, params) -> {
            synchronized (FaceTagArea.class) {
                JSONObject tag = tagOf(account.userId, params.get("faceid"));
                if (tag == null) {
                    return CloudServer.envelope(CloudServer.NOT_FOUND, null);
                }
                tagsOf(account.userId).remove(tag);
                return CloudServer.envelope(CloudServer.OK, null);
            }
        });
        server.signed("GET", "/v2/face/images", (account, params) -> {
            synchronized (FaceTagArea.class) {
                return CloudServer.envelope(CloudServer.OK,
                        new JSONArray(faces.getOrDefault(params.get("alert_id"), new ArrayList<>())));
            }
        });
    }

    private static List<JSONObject> tagsOf(String userId) {
        return tags.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    private static JSONObject tagOf(String userId, String faceId) {
        for (JSONObject tag : tagsOf(userId)) {
            if (String.valueOf(tag.optLong("faceid")).equals(faceId)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * A face found in alert alertId: its feature md5 and its crop, served plain as a PNG (the face
     * images) and as the alert image's i-th crop, /alert/files/<alertId>_<i>.jpg beside the image
     * /alert/files/<alertId>.png.
     */
    public static synchronized void addFace(String alertId, String featureMd5, byte[] crop) throws Exception {
        String url = serveAlertFile(alertId + "_" + featureMd5 + ".png", "image/png", crop, null);
        List<JSONObject> found = faces.computeIfAbsent(alertId, id -> new ArrayList<>());
        serveAlertFile(alertId + "_" + found.size() + ".jpg", "image/jpeg", crop, null);
        found.add(new JSONObject().put("featureMd5", featureMd5).put("imageUrl", url));
    }

    /** How many faces alert alertId has (the alert list's faceCount). */
    static synchronized int faceCountOf(String alertId) {
        return faces.getOrDefault(alertId, new ArrayList<>()).size();
    }

    /** The names of the account userId's face tags, in the order they were made. */
    public static synchronized List<String> tagNamesOf(String userId) {
        List<String> names = new ArrayList<>();
        for (JSONObject tag : tagsOf(userId)) {
            names.add(tag.optString("facename"));
        }
        return names;
    }

    /**
     * Serves plain (content type type) at /alert/files/name, encrypted with key unless key is
     * null or empty; gives the file's URL.
     */
    public static String serveAlertFile(String name, String type, byte[] plain, String key) throws Exception {
        byte[] body = plain;
        if (key != null && !key.isEmpty()) {
            String aesKey = key.length() > 16 ? key.substring(0, 16) : key;
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.US_ASCII), "AES"));
            byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            byte[] encrypted = cipher.doFinal(padded);
            body = ByteBuffer.allocate(4 + encrypted.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(plain.length).put(encrypted).array();
        }
        server.serveFile("/alert/files/" + name, type, body);
        return server.url() + "alert/files/" + name;
    }
}
