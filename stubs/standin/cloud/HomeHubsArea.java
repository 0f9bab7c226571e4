// Stand-in for the vendor's cloud server, the store tab's path that StoreFragment calls through
// network.StoreApi: the store's items (GET /v2/store/list, for the user named by "userid", with the
// user's "language" and "country"), in the order they were added. The hub list and the gateway
// details read the account's devices from v2/device/list (CloudServer.addDevice): a hub is a
// device whose configName is "n10", its sub-devices those named in its "subDeviceIds". It is part
// of CloudServer (installed by its constructor) and keeps its state in memory until
// CloudServer.reset(); a failed request is made with CloudServer.failNext.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeHubsArea {
    /** The store's items ({id, name, iconUrl, mallUrl, createdTime}). */
    private static final JSONArray storeItems = new JSONArray();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (storeItems) {
                while (storeItems.length() > 0) {
                    storeItems.remove(0);
                }
            }
        });
        server.user("GET", "/v2/store/list", (account, params) -> {
            synchronized (storeItems) {
                return CloudServer.envelope(CloudServer.OK, new JSONArray(storeItems.toString()));
            }
        });
    }

    /** Adds an item to the store list. */
    public static void addStoreItem(String id, String name, String iconUrl, String mallUrl) throws Exception {
        synchronized (storeItems) {
            storeItems.put(new JSONObject().put("id", id).put("name", name).put("iconUrl", iconUrl)
                    .put("mallUrl", mallUrl).put("createdTime", System.currentTimeMillis()));
        }
    }
}
