// Stand-in for the vendor's cloud server: the sign-in service that also commands the cameras,
// which no registry serves. It is an HTTP server on 127.0.0.1 (a free port, see url()) that
// answers each path the app's request layer calls (CloudApi, HttpClient, BaseApiClient,
// E911Api), from what it keeps in memory: accounts, their cameras, messages, scene, E911
// addresses, the app config and versions, and what the app posts to it.
//
// Replies are the envelope {"code", "message", "data"} with Content-Type application/json and
// HTTP 200; code 20000 is success, and refusals carry one of the codes below. The Google-style
// place paths under /vas/v8/e911/place answer without the envelope. An unknown path gets 404, a
// known path with another verb 405. A route whose path ends in "/*" answers every path under it
// (path() gives the path asked for). A JSON object body's top-level fields are read as parameters
// (as text), as a form body's are. Every request is kept (received()), except the GETs of the
// files it serves as they are (serveFile: pages, images, video segments).
//
// Sign-in (POST /v2/auth/login, BaseApiClient.login): a sign-in with account and password sends
// the account as "name" and the password as "token"; the other fields are not checked.
//
// Signatures are checked as the app makes them: HmacSHA256 under the UTF-8 bytes of the
// account's token and tokenSecret joined by '&', over "key=value" pairs sorted by key and joined
// by '&' (values decoded), Base64 with padding, sent as "hmac"; the account is the one whose
// userId is "userid". CloudApi's signed paths sign every other parameter; the E911 /users paths
// sign only the keys the server lists for the path (E911_KEYS) that the request carries.
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    /** The request succeeded. */
    public static final int OK = 20000;
    /** Sign-in with an account the server does not hold, or with a wrong password. */
    public static final int WRONG_PASSWORD = 40001;
    /** A parameter the path needs is missing or is not a number. */
    public static final int BAD_PARAMS = 40002;
    /** What was asked for is not held (an account's region, an address, an app). */
    public static final int NOT_FOUND = 40004;
    /** A signed request whose hmac is missing or wrong, or whose userid is not an account. */
    public static final int BAD_SIGNATURE = 40101;

    /** The keys that the E911 /users paths sign (E911Api's "hmac:" headers). */
    private static final Map<String, List<String>> E911_KEYS = new HashMap<>();

    static {
        List<String> base = Arrays.asList("userid", "seq", "timestamp");
        E911_KEYS.put("/users/address/query", base);
        E911_KEYS.put("/users/address/devices", base);
        E911_KEYS.put("POST /users/address/devices", withBase("addressId", "deleteUids", "insertUids"));
        E911_KEYS.put("/users/address/add", withBase("line1", "line2", "city", "state", "zip"));
        E911_KEYS.put("/users/address/delete", withBase("addressId"));
        E911_KEYS.put("/users/address/update", withBase("addressId", "line1", "line2", "city", "state", "zip"));
    }

    /** One request as it arrived: verb, path and its parameters (query and form body, decoded). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    interface Answer {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    interface UserAnswer {
        JSONObject answer(Account account, Map<String, String> params) throws Exception;
    }

    private final Map<String, Answer> routes = new HashMap<>();
    private HttpServer server;
    /** The path of the request being answered (see path()). */
    private String path;

    private final List<Account> accounts = new ArrayList<>();
    /** The region of an account in a country, by account + " " + country. */
    private final Map<String, String> regions = new HashMap<>();
    private JSONObject appConfig = defaultAppConfig();
    /** What each area kept on this server (see onReset) forgets on reset(). */
    private final List<Runnable> resets = new ArrayList<>();
    /** The version each app (by appId) is offered: {versionCode, name, content}. */
    private final Map<String, JSONObject> appVersions = new HashMap<>();
    /** Places the E911 address search finds: {place_id, description, address_components}. */
    private final List<JSONObject> places = new ArrayList<>();
    private int nextAddressId = 1;
    private final Map<String, Integer> nextStatus = new HashMap<>();
    private final List<Request> received = new ArrayList<>();
    /** Files served as they are (pages, images, video segments), by path: {type, bytes}. */
    private final Map<String, Object[]> files = new HashMap<>();
    /** Cloud images (CloudImageArea). */
    private final CloudImageArea imageArea;

    public CloudServer() {
        CloudPurchaseArea.install(this);
        imageArea = CloudImageArea.install(this);
        CloudVideoArea.install(this);
        BabyInfoArea.install(this);
        HomeSceneArea.install(this);
        route("POST", "/v2/auth/login", this::login);
        CloudServiceArea.install(this);
        HomeHubsArea.install(this);
        FaceTagArea.install(this);
        AccountCodeArea.install(this);
        DoorbellArea.install(this);
        DeviceSettingsArea.install(this);
        SettingsPageArea.install(this);
        CameraScreensArea.install(this);
        TimelapseArea.install(this);
        AccountArea.install(this);
        BindArea.install(this);
        PlayerArea.install(this);
        GatewayArea.install(this);
        DeviceListArea.install(this);
        route("POST", "/v5/app/config", params -> envelope(OK, appConfig));
        route("GET", "/v2/app/version", this::appVersion);
        BabyDiaryArea.install(this);
        route("GET", "/v2/user/region", this::region);
        signed("POST", "/v2/user/region", this::setRegion);
        UserArea.install(this);
        signed("GET", "/v2/message/list", this::messages);
        signed("POST", "/v2/push/bind", (account, params) -> envelope(OK, null));
        signed("POST", "/v2/push/arrival", (account, params) -> envelope(OK, null));
        signed("GET", "/v2/device/list", (account, params) -> {
            JSONArray list = new JSONArray();
            for (String uid : account.devices) {
                JSONObject device = new JSONObject(account.deviceDetails.getOrDefault(uid, new JSONObject().put("uid", uid)).toString());
                // the TNP server a camera is reached through, and its licence ("key:check")
                if (!device.has("tnpServerString")) {
                    device.put("tnpServerString", "TNP-STANDIN").put("tnpLicense", "LIC-" + uid + ":0");
                }
                list.put(device);
            }
            return envelope(OK, list);
        });
        signed("GET", "/v2/scene/status", (account, params) -> envelope(OK, new JSONObject()
                .put("scene_id", account.sceneId).put("uids", account.sceneUids)));
        signed("POST", "/v2/scene/devices", (account, params) -> {
            account.sceneUids = params.containsKey("uids") ? params.get("uids") : "";
            return envelope(OK, null);
        });
        e911("GET", "/users/address/query", (account, params) ->
                envelope(OK, new JSONArray(account.addresses.values())));
        e911("GET", "/users/address/devices", this::addressDevices);
        e911("POST", "/users/address/devices", this::setAddressDevices);
        e911("POST", "/users/address/add", this::addAddress);
        e911("POST", "/users/address/update", this::updateAddress);
        e911("POST", "/users/address/delete", (account, params) -> {
            Integer id = number(params.get("addressId"));
            if (id == null || account.addresses.remove(id) == null) {
                return envelope(NOT_FOUND, null);
            }
            account.addressDevices.remove(id);
            return envelope(OK, "ok");
        });
        route("GET", "/vas/v8/e911/place/autocomplete/json", this::autocomplete);
        route("GET", "/vas/v8/e911/place/details/json", this::placeDetails);
        route("GET", "/vas/v8/e911/place/nearbysearch/json", params -> {
            JSONArray results = new JSONArray();
            for (JSONObject place : places) {
                results.put(new JSONObject().put("name", place.getString("description"))
                        .put("place_id", place.getString("place_id")));
            }
            return new JSONObject().put("results", results);
        });
        // No path lets the app subscribe to E911, so an account is unsubscribed (progress 0, no
        // service, no phone) unless a test subscribed it (subscribeE911: in use, state 20, and set
        // up, progress 2); the authorize page itself is not served (404).
        user("GET", "/vas/v8/e911/noonlight/getAuthorizeUrl", (account, params) -> envelope(OK,
                new JSONObject().put("authorizeUrl", url() + "noonlight/authorize?userid=" + account.userId)));
        user("GET", "/vas/v8/e911/users/state", (account, params) -> envelope(OK, new JSONObject()
                .put("progress", account.e911 ? 2 : 0)
                .put("service", new JSONObject().put("startTime", 0).put("endTime", 0).put("state", account.e911 ? 20 : 0))
                .put("noonlight", new JSONObject().put("phone", ""))));
        user("POST", "/vas/v8/e911/noonlight/alarms", (account, params) -> {
            Integer id = number(params.get("addressId"));
            boolean known = id != null && account.addresses.containsKey(id)
                    && account.devices.contains(params.get("uid"));
            return known ? envelope(OK, "ok") : envelope(NOT_FOUND, null);
        });
        BabyVoiceArea.install(this);
        MainArea.install(this);
        ServicesArea.install(this);
        DeviceShareArea.install(this);
        MeArea.install(this);
    }

    /** The area of cloud images and downloaded cloud video, where tests give cameras theirs. */
    public CloudImageArea imageArea() {
        return imageArea;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The server's base URL, "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets everything held and received. */
    public synchronized void reset() {
        accounts.clear();
        regions.clear();
        appConfig = defaultAppConfig();
        appVersions.clear();
        places.clear();
        nextAddressId = 1;
        nextStatus.clear();
        received.clear();
        files.clear();
        resets.forEach(Runnable::run);
    }

    /** Runs forget on each reset(), for state an area keeps outside the accounts. */
    void onReset(Runnable forget) {
        resets.add(forget);
    }

    public synchronized void addAccount(String account, String password, String userId, String token,
                                        String tokenSecret) {
        accounts.add(new Account(account, password, userId, token, tokenSecret));
    }

    /** Subscribes the account to the E911 service, set up and in use. */
    public synchronized void subscribeE911(String userId) {
        byUserId(userId).e911 = true;
    }

    /** Gives the account a new token secret, as when the server renews its key. */
    public synchronized void renewTokenSecret(String userId, String tokenSecret) {
        byUserId(userId).tokenSecret = tokenSecret;
    }

    public synchronized void addDevice(String userId, String uid) {
        byUserId(userId).devices.add(uid);
    }

    /** A camera with what the device list tells of it: DeviceInfo's fields, "uid" among them. */
    public synchronized void addDevice(String userId, JSONObject device) throws Exception {
        Account account = byUserId(userId);
        account.devices.add(device.getString("uid"));
        account.deviceDetails.put(device.getString("uid"), device);
    }

    /** message holds the fields v2/message/list returns; "time" orders and selects it. */
    public synchronized void addMessage(String userId, JSONObject message) {
        byUserId(userId).messages.add(message);
    }

    public synchronized void setAppConfig(JSONObject config) {
        appConfig = config;
    }

    /** The app config served until a test sets one: the names the agreement texts show. */
    private static JSONObject defaultAppConfig() {
        try {
            return new JSONObject().put("userAgreement", new JSONObject().put("appName", "Camera")
                    .put("serviceName", "Camera Cloud"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** version holds "versionCode", "name" and "content". */
    public synchronized void setAppVersion(String appId, JSONObject version) {
        appVersions.put(appId, version);
    }

    /** components as Google's address_components: [{long_name, short_name, types}]. */
    public synchronized void addPlace(String placeId, String description, JSONArray components) throws Exception {
        places.add(new JSONObject().put("place_id", placeId).put("description", description)
                .put("address_components", components));
    }

    /** Serves body with Content-Type type to a GET of path (from the root, "/h5/page.html"). */
    public synchronized void serveFile(String path, String type, byte[] body) {
        files.put(path, new Object[]{type, body});
    }

    /** The next request on path gets HTTP status (and an envelope with that code), once. */
    public synchronized void failNext(String path, int status) {
        nextStatus.put(path, status);
    }

    public synchronized List<Request> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object[] file;
        synchronized (this) {
            file = "GET".equals(exchange.getRequestMethod()) ? files.get(exchange.getRequestURI().getPath()) : null;
        }
        if (file != null) {
            byte[] bytes = (byte[]) file[1];
            exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        int status = 200;
        JSONObject reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            decodeInto(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decodeInto(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("application/json") && body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.isNull(key) ? "" : String.valueOf(json.get(key)));
                }
            }
            // What the answer gets besides the parameters: a JSON body as "_body", and for a
            // route "METHOD /prefix/*" the rest of the path as "_path".
            Map<String, String> given = new LinkedHashMap<>(params);
            if (type != null && type.startsWith("application/json")) {
                given.put("_body", new String(body, StandardCharsets.UTF_8));
            } else if (body.length > 0 && (type == null || !type.startsWith("application/x-www-form-urlencoded"))) {
                // Any other body (a file PUT to an upload URL) as "_bytes", a char for each byte.
                given.put("_bytes", new String(body, StandardCharsets.ISO_8859_1));
            }
            synchronized (this) {
                received.add(new Request(method, path, Collections.unmodifiableMap(params)));
                Integer forced = nextStatus.remove(path);
                Answer answer = routes.get(method + " " + path);
                this.path = path;
                String under = null;
                for (String key : routes.keySet()) {
                    if (answer == null && key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))
                            && (under == null || key.length() > under.length())) {
                        under = key;
                    }
                }
                if (under != null) {
                    answer = routes.get(under);
                    given.put("_path", (method + " " + path).substring(under.length() - 1));
                }
                if (forced != null) {
                    status = forced;
                } else if (answer == null) {
                    status = routes.keySet().stream().anyMatch(key -> key.endsWith(" " + path)) ? 405 : 404;
                }
                reply = forced == null && answer != null ? answer.answer(given) : envelope(status, null);
            }
        } catch (Exception e) {
            status = 500;
            reply = new JSONObject();
            try {
                reply = envelope(500, null).put("message", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
        send(exchange, status, reply);
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void decodeInto(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static JSONObject envelope(int code, Object data) throws Exception {
        return new JSONObject().put("code", code).put("message", code == OK ? "success" : message(code))
                .put("data", data);
    }

    private static String message(int code) {
        switch (code) {
            case WRONG_PASSWORD:
                return "wrong account or password";
            case BAD_PARAMS:
                return "missing or bad parameter";
            case NOT_FOUND:
                return "not found";
            case BAD_SIGNATURE:
                return "signature check failed";
            case 404:
                return "no such path";
            case 405:
                return "method not allowed";
            default:
                return "error " + code;
        }
    }

    /** The path of the request being answered, for a "/*" route. */
    String path() {
        return path;
    }

    void route(String method, String path, Answer answer) {
        routes.put(method + " " + path, answer);
    }

    /** A CloudApi signed path: every parameter but hmac is signed. */
    void signed(String method, String path, UserAnswer answer) {
        route(method, path, params -> {
            Account account = signer(params, null);
            return account == null ? envelope(BAD_SIGNATURE, null) : answer.answer(account, params);
        });
    }

    /** An E911 /users path: only its listed keys are signed. */
    void e911(String method, String path, UserAnswer answer) {
        List<String> keys = E911_KEYS.containsKey(method + " " + path)
                ? E911_KEYS.get(method + " " + path) : E911_KEYS.get(path);
        route(method, path, params -> {
            Account account = signer(params, keys);
            return account == null ? envelope(BAD_SIGNATURE, null) : answer.answer(account, params);
        });
    }

    /** An unsigned path of a user, named by "userid". */
    void user(String method, String path, UserAnswer answer) {
        route(method, path, params -> {
            Account account = byUserId(params.get("userid"));
            return account == null ? envelope(NOT_FOUND, null) : answer.answer(account, params);
        });
    }

    /**
     * The account of "userid" if "hmac" is its signature of the parameters (keys null: all but
     * hmac and the server's own "_..."; else only those of keys present), null otherwise.
     */
    private Account signer(Map<String, String> params, List<String> keys) throws Exception {
        Account account = byUserId(params.get("userid"));
        String hmac = params.get("hmac");
        if (account == null || hmac == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Not the hmac itself, nor what the server adds to the parameters ("_body", "_path").
            if (entry.getKey().equals("hmac") || entry.getKey().startsWith("_")
                    || (keys != null && !keys.contains(entry.getKey()))) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((account.token + "&" + account.tokenSecret).getBytes(StandardCharsets.UTF_8),
                "HmacSHA256"));
        byte[] expected = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
        byte[] given = hmac.getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(Base64.getEncoder().encodeToString(expected).getBytes(StandardCharsets.UTF_8),
                given) ? account : null;
    }

    /** The account holding camera uid, null when none does. */
    synchronized Account ownerOf(String uid) {
        for (Account account : accounts) {
            if (account.devices.contains(uid)) {
                return account;
            }
        }
        return null;
    }

    Account byUserId(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** The account signing in as name, null when none does. */
    Account byAccount(String name) {
        for (Account account : accounts) {
            if (account.account.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject login(Map<String, String> params) throws Exception {
        for (Account account : accounts) {
            if (account.account.equals(params.get("name"))) {
                return account.password.equals(params.get("token"))
                        ? envelope(OK, account.user(this)) : envelope(WRONG_PASSWORD, null);
            }
        }
        return envelope(WRONG_PASSWORD, null);
    }

    private JSONObject appVersion(Map<String, String> params) throws Exception {
        JSONObject version = appVersions.get(params.get("appId"));
        return version == null ? envelope(NOT_FOUND, null) : envelope(OK, version);
    }

    private JSONObject region(Map<String, String> params) throws Exception {
        String region = regions.get(params.get("account") + " " + params.get("country"));
        return region == null ? envelope(NOT_FOUND, null)
                : envelope(OK, new JSONObject().put("country", params.get("country")).put("region", region));
    }

    private JSONObject setRegion(Account signer, Map<String, String> params) throws Exception {
        String account = params.get("account");
        String country = params.get("country");
        String region = params.get("region");
        // uid names the signed-in user who reports the region.
        if (account == null || country == null || region == null || !signer.userId.equals(params.get("uid"))) {
            return envelope(BAD_PARAMS, null);
        }
        regions.put(account + " " + country, region);
        return envelope(OK, null);
    }

    /** The messages with begin_time <= time <= end_time, newest first, page 1 first. */
    private JSONObject messages(Account account, Map<String, String> params) throws Exception {
        Long begin = longNumber(params.get("begin_time"));
        Long end = longNumber(params.get("end_time"));
        Integer page = number(params.get("page"));
        Integer size = number(params.get("page_size"));
        if (begin == null || end == null || page == null || size == null || page < 1 || size < 1) {
            return envelope(BAD_PARAMS, null);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : account.messages) {
            long time = message.optLong("time");
            if (time >= begin && time <= end) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        int from = Math.min(found.size(), (page - 1) * size);
        int to = Math.min(found.size(), from + size);
        return envelope(OK, new JSONObject().put("list", new JSONArray(found.subList(from, to)))
                .put("hasMore", to < found.size()));
    }

    /**
     * Each address with the cameras placed there (the app reads each list as the address's
     * cameras: the E911 address list, device selection and alert), each marked selected.
     */
    private JSONObject addressDevices(Account account, Map<String, String> params) throws Exception {
        JSONArray list = new JSONArray();
        for (int id : account.addresses.keySet()) {
            JSONArray devices = new JSONArray();
            for (String uid : account.devicesAt(id)) {
                devices.put(new JSONObject().put("uid", uid).put("selected", true));
            }
            list.put(new JSONObject().put("addressId", id).put("devices", devices));
        }
        return envelope(OK, list);
    }

    private JSONObject setAddressDevices(Account account, Map<String, String> params) throws Exception {
        Integer id = number(params.get("addressId"));
        if (id == null || !account.addresses.containsKey(id)) {
            return envelope(NOT_FOUND, null);
        }
        List<String> delete = uids(params.get("deleteUids"));
        List<String> insert = uids(params.get("insertUids"));
        if (!account.devices.containsAll(insert)) {
            return envelope(NOT_FOUND, null);
        }
        account.devicesAt(id).removeAll(delete);
        account.devicesAt(id).addAll(insert);
        return envelope(OK, "ok");
    }

    private JSONObject addAddress(Account account, Map<String, String> params) throws Exception {
        JSONObject address = address(nextAddressId++, params);
        account.addresses.put(address.getInt("addressId"), address);
        return envelope(OK, address);
    }

    private JSONObject updateAddress(Account account, Map<String, String> params) throws Exception {
        Integer id = number(params.get("addressId"));
        if (id == null || !account.addresses.containsKey(id)) {
            return envelope(NOT_FOUND, null);
        }
        account.addresses.put(id, address(id, params));
        return envelope(OK, "ok");
    }

    private static JSONObject address(int id, Map<String, String> params) throws Exception {
        JSONObject address = new JSONObject().put("addressId", id);
        for (String key : Arrays.asList("city", "line1", "line2", "state", "zip")) {
            address.put(key, params.containsKey(key) ? params.get(key) : "");
        }
        return address;
    }

    private JSONObject autocomplete(Map<String, String> params) throws Exception {
        String input = String.valueOf(params.get("input")).toLowerCase();
        JSONArray predictions = new JSONArray();
        for (JSONObject place : places) {
            if (place.getString("description").toLowerCase().contains(input)) {
                predictions.put(new JSONObject().put("place_id", place.getString("place_id"))
                        .put("description", place.getString("description")));
            }
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private JSONObject placeDetails(Map<String, String> params) throws Exception {
        for (JSONObject place : places) {
            if (place.getString("place_id").equals(params.get("placeid"))) {
                return new JSONObject().put("result", new JSONObject()
                        .put("address_components", place.getJSONArray("address_components"))).put("status", "OK");
            }
        }
        return new JSONObject().put("result", new JSONObject().put("address_components", new JSONArray()))
                .put("status", "NOT_FOUND");
    }

    private static List<String> uids(String list) {
        List<String> uids = new ArrayList<>();
        if (list != null) {
            for (String uid : list.split(",")) {
                if (!uid.trim().isEmpty()) {
                    uids.add(uid.trim());
                }
            }
        }
        return uids;
    }

    static Integer number(String text) {
        Long number = longNumber(text);
        return number == null ? null : number.intValue();
    }

    static Long longNumber(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> withBase(String... keys) {
        List<String> all = new ArrayList<>(Arrays.asList("userid", "seq", "timestamp"));
        all.addAll(Arrays.asList(keys));
        return all;
    }
}
