// Stand-in for the vendor's cloud server, the cloud-services paths (v4/cloud/*) that the cloud
// module's management, my-cloud, pending-service and charge-code screens call through
// api.CloudRepository: the account's services and the cloud state of its cameras, binding cameras
// to a service, charge cards, the free trial, banners. It is part of CloudServer (installed by its
// constructor) and keeps its state in memory, per account, until CloudServer.reset().
//
// A service is the JSON api.CloudRepository reads as ServiceInfo; "serviceStatus" 20 is in
// service, "uidList" the cameras bound to it. A camera's cloud state (DeviceCloudInfo) is made
// from the in-service service it is bound to ("state" 1); a camera bound to none has no cloud
// state: query_device_cloud_info refuses it with NO_CLOUD (50004) and query_device_cloud_list
// lists it unbound ("state" 0, "serviceStatus" 0). "videoFlag" tells whether the camera has
// recordings (CloudVideoArea), "maxVideoActiveDays" the service's days of recordings.
//
// Charge cards are held by code (addChargeCard). query_charge_card tells a held card (its "status"
// is 1 once it has expired, "used" 1 once it was spent) and refuses an unknown code with
// UNKNOWN_CARD (60044); post_charge_card (a signed path) spends a held, unused, unexpired card:
// with "orderCode" it extends that service of the account by the card's period, without it adds a
// new service of the card's loop days, camera count and period; other cards are refused (60044 for
// an unknown code, CARD_SPENT for a used or expired one).
//
// get_banner_all_list names the page that sells the Cove service as "coveUrl" (setCoveUrl).
//
// The paths answer the account named by "userid"; only post_charge_card checks a signature, as
// only its request is signed (ParamsSigner).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CloudServiceArea {
    /** A camera that no in-service service holds. */
    public static final int NO_CLOUD = 50004;
    /** A charge code the server does not hold. */
    public static final int UNKNOWN_CARD = 60044;
    /** A charge card already used or past its expiry. */
    public static final int CARD_SPENT = 60045;
    /** A service that cannot take the change: more cameras than it allows, or it is in service. */
    public static final int REFUSED = 60046;

    private static final int IN_SERVICE = 20;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<CloudServer, CloudServiceArea> AREAS = new WeakHashMap<>();

    private final CloudServer server;
    /** Each account's services in the order they were added, by userId. */
    private final Map<String, List<JSONObject>> services = new HashMap<>();
    /** Upload switch and mode of each camera ({cssFlag, cssMode}), by uid. */
    private final Map<String, JSONObject> uploads = new HashMap<>();
    /** Free trials offered to cameras (FreeCloudInfo's fields), by uid. */
    private final Map<String, JSONObject> freeTrials = new HashMap<>();
    /** Charge cards by code (ChargeCardInfo's fields). */
    private final Map<String, JSONObject> cards = new LinkedHashMap<>();
    private int nextId = 1;
    /** The page that sells the Cove service, which the banners name ("coveUrl"; setCoveUrl). */
    private String coveUrl = "";

    private CloudServiceArea(CloudServer server) {
        this.server = server;
    }

    static void install(CloudServer server) {
        CloudServiceArea area = new CloudServiceArea(server);
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.onReset(area::forget);
        server.user("GET", "/v4/cloud/query_service_list", area::serviceList);
        server.user("GET", "/v4/cloud/query_device_cloud_list", area::deviceCloudList);
        server.user("GET", "/v4/cloud/query_device_cloud_info", area::deviceCloudInfo);
        server.user("POST", "/v4/cloud/set_device_bind", area::setDeviceBind);
        server.user("POST", "/v4/cloud/delete_service", area::deleteService);
        server.user("POST", "/v4/cloud/set_cloud_flag", area::setCloudFlag);
        server.user("GET", "/v4/cloud/get_pending_order", area::pendingOrder);
        server.user("GET", "/v4/cloud/query_charge_card", area::queryChargeCard);
        server.signed("POST", "/v4/cloud/post_charge_card", area::postChargeCard);
        server.user("GET", "/v4/cloud/get_cloud_free_info", (account, params) ->
                CloudServer.envelope(CloudServer.OK, freeInfo(area, params.get("uid"))));
        server.user("GET", "/v4/cloud/get_active_info", area::activeInfo);
        server.user("POST", "/v4/cloud/activate_device_cloud", area::activateFreeTrial);
        server.user("GET", "/v4/cloud/get_cloud_trial", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("trial", area.hasFreeTrial(account) ? 1 : 0)
                        .put("subscription", area.of(account).isEmpty() ? 0 : 1)));
        server.user("GET", "/v4/cloud/get_cloud_new_user", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("newuser", area.of(account).isEmpty() ? 1 : 0)));
        server.user("GET", "/v4/cloud/get_banner_all_list", (account, params) ->
                CloudServer.envelope(CloudServer.OK, new JSONObject().put("banners", new JSONArray())
                        .put("coveUrl", area.coveUrl)));
        server.user("GET", "/v4/cloud/get_banner_statistics", (account, params) ->
                CloudServer.envelope(CloudServer.OK, "ok"));
    }

    /** The area of server (each CloudServer installs one). */
    public static CloudServiceArea of(CloudServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    private void forget() {
        services.clear();
        uploads.clear();
        freeTrials.clear();
        cards.clear();
        nextId = 1;
        coveUrl = "";
    }

    /** The Cove page the banners name from now on. */
    public void setCoveUrl(String url) {
        synchronized (server) {
            coveUrl = url;
        }
    }

    /**
     * Gives the account a service in service from a day ago for days more days, of loopDays of
     * recordings for up to maxCameras cameras, holding uids; returns its businessOrderCode.
     */
    public String addService(String userId, int loopDays, int maxCameras, int days, String... uids) throws Exception {
        synchronized (server) {
            long now = System.currentTimeMillis();
            JSONObject service = newService(loopDays, maxCameras, 12, now - DAY, now + days * DAY, 10);
            service.put("uidList", new JSONArray(Arrays.asList(uids)));
            services.computeIfAbsent(userId, k -> new ArrayList<>()).add(service);
            return service.getString("businessOrderCode");
        }
    }

    /** Changes fields of the account's service with businessOrderCode (serviceStatus, endTime, ...). */
    public void updateService(String userId, String businessOrderCode, JSONObject fields) throws Exception {
        synchronized (server) {
            JSONObject service = byBusinessCode(userId, businessOrderCode);
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                service.put(key, fields.get(key));
            }
        }
    }

    /** The account's services as the server holds them now (copies). */
    public List<JSONObject> services(String userId) throws Exception {
        synchronized (server) {
            List<JSONObject> copies = new ArrayList<>();
            for (JSONObject service : services.getOrDefault(userId, new ArrayList<>())) {
                copies.add(new JSONObject(service.toString()));
            }
            return copies;
        }
    }

    /** Whether one of the account's services is in service. */
    boolean inService(String userId) throws Exception {
        synchronized (server) {
            for (JSONObject service : services.getOrDefault(userId, new ArrayList<>())) {
                if (service.getInt("serviceStatus") == IN_SERVICE) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds a charge card: code, loopDays of recordings for maxCameras cameras, for cycleMonths
     * months (12: a year) and extraDays days, of product skuId, usable until expiresAt (ms).
     */
    public void addChargeCard(String code, int loopDays, int maxCameras, int cycleMonths, int extraDays, long skuId,
                              long expiresAt) throws Exception {
        synchronized (server) {
            cards.put(code, new JSONObject().put("pw", code).put("serviceLoop", loopDays).put("serviceMax", maxCameras)
                    .put("serviceCycle", cycleMonths).put("serviceDay", extraDays).put("skuId", skuId)
                    .put("serviceType", 1).put("activeTime", 0L).put("expiredTime", expiresAt).put("used", 0)
                    .put("status", 0));
        }
    }

    /** Whether the charge card of code has been spent. */
    public boolean isCardUsed(String code) {
        synchronized (server) {
            JSONObject card = cards.get(code);
            return card != null && card.optInt("used") == 1;
        }
    }

    /** Offers uid a free trial of loopDays of recordings for cycleMonths months, to activate before expiresAt. */
    public void offerFreeTrial(String uid, int loopDays, int cycleMonths, long expiresAt) throws Exception {
        synchronized (server) {
            freeTrials.put(uid, new JSONObject().put("uid", uid).put("isActive", 1).put("serviceLoop", loopDays)
                    .put("serviceCycle", cycleMonths).put("serviceMax", 1).put("serviceType", 1)
                    .put("expiredTime", expiresAt).put("description", "free trial"));
        }
    }

    private List<JSONObject> of(Account account) {
        return services.computeIfAbsent(account.userId, k -> new ArrayList<>());
    }

    private JSONObject newService(int loopDays, int maxCameras, int cycle, long start, long end, int payType)
            throws Exception {
        int id = nextId++;
        return new JSONObject().put("id", id).put("businessOrderCode", "B" + id).put("orderCode", "O" + id)
                .put("businessType", 1).put("clientChannel", 2).put("createTime", start).put("updateTime", start)
                .put("deviceMaxCnt", maxCameras).put("deviceWorkMode", 0).put("startTime", start).put("endTime", end)
                .put("memo", "").put("payAmount", 0.0).put("payStatus", 1).put("payType", payType)
                .put("productId", 1).put("productName", loopDays + "-day cloud").put("serviceCycle", cycle)
                .put("skuId", 1).put("skuInfo", new JSONObject()).put("subscribeStatus", 0)
                .put("serviceStatus", IN_SERVICE).put("subtype", loopDays).put("uidList", new JSONArray())
                .put("userId", 1).put("gradedServiceStartTime", -1).put("afterOrderCode", "")
                .put("beforeOrderCode", "").put("appPlatform", "yihome");
    }

    private JSONObject byBusinessCode(String userId, String code) {
        for (JSONObject service : services.getOrDefault(userId, new ArrayList<>())) {
            if (service.optString("businessOrderCode").equals(code)) {
                return service;
            }
        }
        return null;
    }

    /** The in-service service of the account that holds uid, or null. */
    private JSONObject serviceOf(Account account, String uid) throws Exception {
        for (JSONObject service : of(account)) {
            if (service.getInt("serviceStatus") == IN_SERVICE && uids(service).contains(uid)) {
                return service;
            }
        }
        return null;
    }

    private static List<String> uids(JSONObject service) throws Exception {
        List<String> uids = new ArrayList<>();
        JSONArray list = service.getJSONArray("uidList");
        for (int i = 0; i < list.length(); i++) {
            uids.add(list.getString(i));
        }
        return uids;
    }

    /** uid's cloud state under service, or its unbound state when service is null. */
    private JSONObject cloudInfo(String uid, JSONObject service) throws Exception {
        JSONObject upload = uploads.getOrDefault(uid, new JSONObject().put("cssFlag", 1).put("cssMode", 0));
        JSONObject info = new JSONObject().put("devUid", uid).put("cssFlag", upload.getInt("cssFlag"))
                .put("cssMode", upload.getInt("cssMode")).put("sumVideoDuration", 0L).put("todayVideoDuration", 0L)
                .put("videoFlag", CloudVideoArea.recordings(uid).isEmpty() ? 0 : 1)
                .put("maxVideoActiveDays", service == null ? 30 : service.getInt("subtype")).put("desc", "");
        List<String> copied = Arrays.asList("businessOrderCode", "deviceMaxCnt", "deviceWorkMode", "endTime", "id",
                "orderCode", "payAmount", "payStatus", "payType", "productId", "productName", "serviceCycle", "skuId",
                "startTime", "serviceStatus", "subtype", "userId");
        for (String key : copied) {
            info.put(key, service == null ? (key.endsWith("Code") || key.equals("productName") ? "" : 0)
                    : service.get(key));
        }
        return info.put("state", service == null ? 0 : 1);
    }

    private JSONObject serviceList(Account account, Map<String, String> params) throws Exception {
        List<String> platforms = Arrays.asList(String.valueOf(params.get("appPlatform")).split(","));
        JSONArray list = new JSONArray();
        for (JSONObject service : of(account)) {
            if (platforms.contains(service.getString("appPlatform"))) {
                list.put(service);
            }
        }
        return CloudServer.envelope(CloudServer.OK, list);
    }

    private JSONObject deviceCloudList(Account account, Map<String, String> params) throws Exception {
        JSONArray list = new JSONArray();
        for (String uid : account.devices) {
            list.put(new JSONObject().put("eiNumber", uid).put("deviceCloudStatus", cloudInfo(uid, serviceOf(account, uid))));
        }
        return CloudServer.envelope(CloudServer.OK, list);
    }

    private JSONObject deviceCloudInfo(Account account, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        if (!account.devices.contains(uid)) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        JSONObject service = serviceOf(account, uid);
        return service == null ? CloudServer.envelope(NO_CLOUD, null)
                : CloudServer.envelope(CloudServer.OK, cloudInfo(uid, service));
    }

    /**
     * state 1 makes devUid (a comma-separated list, maybe empty) the service's cameras; state 2
     * takes those cameras off it. A camera goes off any other service of the account it was on.
     */
    private JSONObject setDeviceBind(Account account, Map<String, String> params) throws Exception {
        JSONObject service = byBusinessCode(account.userId, params.get("businessOrderCode"));
        if (service == null) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        List<String> given = new ArrayList<>();
        for (String uid : String.valueOf(params.get("devUid")).split(",")) {
            if (!uid.trim().isEmpty()) {
                given.add(uid.trim());
            }
        }
        if (!account.devices.containsAll(given)) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        List<String> uids = uids(service);
        if ("2".equals(params.get("state"))) {
            uids.removeAll(given);
        } else if ("1".equals(params.get("state"))) {
            if (service.getInt("serviceStatus") != IN_SERVICE || given.size() > service.getInt("deviceMaxCnt")) {
                return CloudServer.envelope(REFUSED, null);
            }
            for (JSONObject other : of(account)) {
                if (other != service) {
                    List<String> rest = uids(other);
                    rest.removeAll(given);
                    other.put("uidList", new JSONArray(rest));
                }
            }
            uids = given;
        } else {
            return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
        }
        service.put("uidList", new JSONArray(uids));
        return CloudServer.envelope(CloudServer.OK, "ok");
    }

    private JSONObject deleteService(Account account, Map<String, String> params) throws Exception {
        JSONObject service = byBusinessCode(account.userId, params.get("businessOrderCode"));
        if (service == null) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        if (service.getInt("serviceStatus") == IN_SERVICE) {
            return CloudServer.envelope(REFUSED, null);
        }
        of(account).remove(service);
        return CloudServer.envelope(CloudServer.OK, "ok");
    }

    private JSONObject setCloudFlag(Account account, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        Integer state = CloudServer.number(params.get("state"));
        Integer mode = CloudServer.number(params.get("mode"));
        if (!account.devices.contains(uid) || state == null || mode == null) {
            return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
        }
        if (serviceOf(account, uid) == null) {
            return CloudServer.envelope(NO_CLOUD, null);
        }
        uploads.put(uid, new JSONObject().put("cssFlag", state).put("cssMode", mode));
        return CloudServer.envelope(CloudServer.OK, "ok");
    }

    /** The order that follows the service of orderCode (its afterOrderCode), as OrderInfo. */
    private JSONObject pendingOrder(Account account, Map<String, String> params) throws Exception {
        for (JSONObject service : of(account)) {
            if (service.getString("orderCode").equals(params.get("orderCode"))) {
                for (JSONObject next : of(account)) {
                    if (!service.getString("afterOrderCode").isEmpty()
                            && next.getString("orderCode").equals(service.getString("afterOrderCode"))) {
                        return CloudServer.envelope(CloudServer.OK, new JSONObject()
                                .put("orderCode", next.getString("orderCode")).put("changeStatus", 0)
                                .put("description", next.getString("productName"))
                                .put("serviceCycle", next.getInt("serviceCycle")).put("serviceType", 1)
                                .put("serviceLoop", next.getInt("subtype")).put("startTime", next.getLong("startTime"))
                                .put("serviceMax", next.getInt("deviceMaxCnt")).put("orderType", 1)
                                .put("endTime", next.getLong("endTime")));
                    }
                }
            }
        }
        return CloudServer.envelope(CloudServer.NOT_FOUND, null);
    }

    private JSONObject queryChargeCard(Account account, Map<String, String> params) throws Exception {
        JSONObject card = cards.get(params.get("cardPw"));
        if (card == null) {
            return CloudServer.envelope(UNKNOWN_CARD, null);
        }
        JSONObject reply = new JSONObject(card.toString());
        reply.put("status", card.getLong("expiredTime") < System.currentTimeMillis() ? 1 : 0);
        return CloudServer.envelope(CloudServer.OK, reply);
    }

    private JSONObject postChargeCard(Account account, Map<String, String> params) throws Exception {
        JSONObject card = cards.get(params.get("chargeCardPwd"));
        if (card == null) {
            return CloudServer.envelope(UNKNOWN_CARD, null);
        }
        if (card.getInt("used") == 1 || card.getLong("expiredTime") < System.currentTimeMillis()) {
            return CloudServer.envelope(CARD_SPENT, null);
        }
        String orderCode = params.get("orderCode");
        if (orderCode != null) {
            JSONObject service = null;
            for (JSONObject candidate : of(account)) {
                if (candidate.getString("orderCode").equals(orderCode)) {
                    service = candidate;
                }
            }
            if (service == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            service.put("endTime", extend(service.getLong("endTime"), card));
        } else {
            long now = System.currentTimeMillis();
            JSONObject service = newService(card.getInt("serviceLoop"), card.getInt("serviceMax"),
                    card.getInt("serviceCycle"), now, extend(now, card), 50);
            service.put("skuId", card.getLong("skuId"));
            of(account).add(service);
        }
        card.put("used", 1).put("activeTime", System.currentTimeMillis());
        return CloudServer.envelope(CloudServer.OK, "ok");
    }

    /** from plus the card's period: its months (12: one year) and then its days. */
    private static long extend(long from, JSONObject card) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        if (card.getInt("serviceCycle") != 12) {
            calendar.add(Calendar.MONTH, card.getInt("serviceCycle"));
        } else {
            calendar.add(Calendar.YEAR, 1);
        }
        calendar.add(Calendar.DAY_OF_YEAR, card.getInt("serviceDay"));
        return calendar.getTimeInMillis();
    }

    private static JSONObject freeInfo(CloudServiceArea area, String uid) throws Exception {
        JSONObject trial = area.freeTrials.get(uid);
        return trial != null ? trial : new JSONObject().put("uid", uid).put("isActive", 0).put("serviceLoop", 0)
                .put("serviceCycle", 0).put("serviceMax", 0).put("serviceType", 0).put("expiredTime", 0L)
                .put("description", "");
    }

    private boolean hasFreeTrial(Account account) {
        for (String uid : account.devices) {
            JSONObject trial = freeTrials.get(uid);
            if (trial != null && trial.optInt("isActive") == 1) {
                return true;
            }
        }
        return false;
    }

    private JSONObject activeInfo(Account account, Map<String, String> params) throws Exception {
        JSONArray list = new JSONArray();
        for (String uid : String.valueOf(params.get("uid")).split(",")) {
            if (account.devices.contains(uid.trim())) {
                list.put(freeInfo(this, uid.trim()));
            }
        }
        return CloudServer.envelope(CloudServer.OK, list);
    }

    /** Activates uid's free trial: a free service (payType 80) holding uid. */
    private JSONObject activateFreeTrial(Account account, Map<String, String> params) throws Exception {
        String uid = params.get("uid");
        JSONObject trial = freeTrials.get(uid);
        if (!account.devices.contains(uid) || trial == null || trial.getInt("isActive") != 1) {
            return CloudServer.envelope(CloudServer.NOT_FOUND, null);
        }
        long now = System.currentTimeMillis();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(now);
        end.add(Calendar.MONTH, trial.getInt("serviceCycle"));
        JSONObject service = newService(trial.getInt("serviceLoop"), 1, trial.getInt("serviceCycle"), now,
                end.getTimeInMillis(), 80);
        service.put("uidList", new JSONArray().put(uid));
        of(account).add(service);
        trial.put("isActive", 0);
        return CloudServer.envelope(CloudServer.OK, "ok");
    }
}
