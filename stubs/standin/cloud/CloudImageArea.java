// Stand-in for the vendor's cloud server (see CloudServer): the area of a camera's cloud images.
// It keeps, by camera uid, the images (when taken, event type, picture) that a test gives it, in
// memory; addVideo hands a video to download to the recordings of CloudVideoArea.
//
// GET /v4/cloud/get_cloud_images (unsigned, as the app sends it: the user named by userid; uid,
// start_time and end_time in seconds, expire): the camera's images taken in [start_time,
// end_time), as {"images": [{type, url, password}], "iv"}. Each url names the picture by when it
// was taken, ".../cloud/images/UID/yyyyMMddHHmmss.jpg" (the JVM's time zone), followed by
// "?Expires=" and ten digits: expire, or a day from now when expire is 0. The file at that url
// is the picture encrypted with AES-128 (ECB, PKCS5 padding) under the first 16 characters of its
// 32-character password, as ThumbnailLoader decrypts it.
//
// A camera the account does not hold is NOT_FOUND.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CloudImageArea {
    private static final class Image {
        final long time;
        final int type;
        final String password;

        Image(long time, int type, String password) {
            this.time = time;
            this.type = type;
            this.password = password;
        }
    }

    private final CloudServer server;
    private final Map<String, List<Image>> images = new HashMap<>();

    private CloudImageArea(CloudServer server) {
        this.server = server;
    }

    static CloudImageArea install(CloudServer server) {
        CloudImageArea area = new CloudImageArea(server);
        server.user("GET", "/v4/cloud/get_cloud_images", area::cloudImages);
        server.onReset(area::forget);
        return area;
    }

    private synchronized void forget() {
        images.clear();
    }

    private static String imagePath(String uid, long time) {
        return "/cloud/images/" + uid + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time))
                + ".jpg";
    }

    /**
     * A picture of camera uid taken at time (ms), of the event type given; served encrypted.
     */
    public void addImage(String uid, long time, int type, byte[] picture) throws Exception {
        String password = String.format(Locale.US, "%016x%016x", time, (long) uid.hashCode() * 31 + type);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(password.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        server.serveFile(imagePath(uid, time), "image/jpeg", cipher.doFinal(picture));
        synchronized (this) {
            images.computeIfAbsent(uid, key -> new ArrayList<>()).add(new Image(time, type, password));
        }
    }

    /**
     * A cloud video of camera uid from start (seconds), made of the segments in order, as
     * CloudVideoArea records it (10 s a segment).
     */
    public void addVideo(String uid, long start, byte[]... segments) {
        CloudVideoArea.addRecording(uid, start * 1000, segments);
    }

    private synchronized JSONObject cloudImages(Account account, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        Long start = number(params.get("start_time"));
        Long end = number(params.get("end_time"));
        Long expire = number(params.get("expire"));
        if (start == null || end == null || expire == null) {
            return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
        }
        if (!account.devices.contains(uid)) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        long expires = expire > 0 ? expire : System.currentTimeMillis() / 1000 + 86400;
        JSONArray list = new JSONArray();
        for (Image image : images.getOrDefault(uid, new ArrayList<>())) {
            if (image.time >= start * 1000 && image.time < end * 1000) {
                list.put(new JSONObject().put("type", image.type).put("password", image.password)
                        .put("url", server.url() + imagePath(uid, image.time).substring(1) + "?Expires=" + expires));
            }
        }
        return CloudServer.envelope(CloudServer.OK, new JSONObject().put("images", list).put("iv", ""));
    }

    private static Long number(String text) {
        try {
            return text == null ? null : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
