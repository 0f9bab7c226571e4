// Stand-in for the vendor's cloud server, the binding paths of gateways and cable cameras: a
// gateway found on the LAN binds itself to the user the app hands it (bindGateway, as the
// gateway's own request would), which puts it in the user's device list (v2/device/list, a hub:
// configName "n10"), and the app asks whether it is bound yet (GET /v2/gateway/bind_status,
// "uid"); a cable camera reaches the cloud by itself (plugCable) and the
// app polls for it (GET /v2/cable/bind_status: bound and its uid). Both are signed. It is part of
// CloudServer (installed by its constructor) and keeps its state in memory until
// CloudServer.reset().
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayArea {
    /** The servers of this process, whose accounts' device lists the gateways join. */
    private static final List<CloudServer> servers = new CopyOnWriteArrayList<>();
    /** The cable camera bound to each user, by userId. */
    private static final Map<String, String> cables = new HashMap<>();
    /** How often the cable bind status was asked. */
    private static int cablePolls;

    static void install(CloudServer server) {
        servers.add(server);
        server.onReset(() -> {
            synchronized (GatewayArea.class) {
                cables.clear();
                cablePolls = 0;
            }
        });
        server.signed("GET", "/v2/gateway/bind_status", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("bound", account.devices.contains(params.get("uid")))));
        server.signed("GET", "/v2/cable/bind_status", (account, params) -> {
            synchronized (GatewayArea.class) {
                cablePolls++;
                String uid = cables.get(account.userId);
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("bound", uid != null)
                        .put("uid", uid == null ? "" : uid));
            }
        });
    }

    /**
     * Gateway uid binds itself to user userId: it joins the user's device list, named "N10" (on
     * no server when no account is the user's).
     */
    public static void bindGateway(String userId, String uid) {
        try {
            for (CloudServer server : servers) {
                Account account = server.byUserId(userId);
                if (account != null && !account.devices.contains(uid)) {
                    server.addDevice(userId, new JSONObject().put("uid", uid).put("configName", "n10").put("nickName", "N10"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cable camera uid, plugged in, reaches the cloud and is bound to user userId. */
    public static synchronized void plugCable(String userId, String uid) {
        cables.put(userId, uid);
    }

    public static synchronized int cablePolls() {
        return cablePolls;
    }
}
