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
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FaceTagArea {
    private static CloudServer server;

    private FaceTagArea() {
    }

    static void install(CloudServer cloudServer) {
        server = cloudServer;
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
