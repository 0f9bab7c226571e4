// Stand-in for the vendor's cloud server, its purchase part: the orders a purchase page makes and
// the paths the purchase screens call to pay them (Alipay and WeChat Pay parameters, the payment
// results the app reports, the order status). No payment is ever taken here: the pay parameters
// lead only to the payment SDK stand-ins, which never pay, and every order stays unpaid (status
// "10"); only a test's own call (markPaid) makes one paid (status "30"). Reporting a result
// (set_alipay_result, set_wechat_pay_result) changes nothing and answers the order's status.
//
// Orders belong to an account (by userId) and are made as the purchase page would make them
// (addOrder). Paths: GET /v4/cloud/query_order (unsigned, "code"); GET /v4/cloud/get_alipay_info
// (unsigned, by "userid"); the others signed as CloudApi signs them. An order the account does not
// hold is refused with NOT_FOUND.
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class CloudPurchaseArea {
    /** Status of an unpaid order. */
    public static final String UNPAID = "10";
    /** Status of a paid order. */
    public static final String PAID = "30";

    private static final Map<CloudServer, CloudPurchaseArea> AREAS = new WeakHashMap<>();

    /** Each order's owner (userId) and status, by order code. */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, String> statuses = new HashMap<>();

    static CloudPurchaseArea install(CloudServer server) {
        CloudPurchaseArea area = new CloudPurchaseArea();
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.onReset(() -> {
            area.owners.clear();
            area.statuses.clear();
        });
        server.route("GET", "/v4/cloud/query_order", params -> {
            String status = area.statuses.get(params.get("code"));
            return status == null ? CloudServer.envelope(CloudServer.NOT_FOUND, null)
                    : CloudServer.envelope(CloudServer.OK, status);
        });
        server.user("GET", "/v4/cloud/get_alipay_info", (account, params) ->
                area.owned(account, params, area.alipayInfo(params.get("orderCode"), false)));
        server.signed("GET", "/v4/cloud/get_alipay_renew_info", (account, params) ->
                area.owned(account, params, area.alipayInfo(params.get("orderCode"), true)));
        server.signed("GET", "/v4/cloud/get_wechat_pay_info", (account, params) ->
                area.owned(account, params, area.wechatInfo(params.get("orderCode"))));
        server.signed("GET", "/v4/cloud/get_wechat_renew_pay_info", (account, params) ->
                area.owned(account, params, area.wechatInfo(params.get("orderCode"))));
        server.signed("GET", "/v4/cloud/get_wechat_auto_renew_info", (account, params) ->
                area.owned(account, params, "entrust-" + params.get("orderCode")));
        server.signed("POST", "/v4/cloud/set_alipay_result", (account, params) ->
                area.owned(account, params, area.statuses.get(params.get("orderCode"))));
        server.signed("POST", "/v4/cloud/set_wechat_pay_result", (account, params) ->
                area.owned(account, params, area.statuses.get(params.get("orderCode"))));
        return area;
    }

    /** The purchase area of server. */
    public static CloudPurchaseArea of(CloudServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    /** An unpaid order of the account, as the purchase page makes it. */
    public synchronized void addOrder(String userId, String orderCode) {
        owners.put(orderCode, userId);
        statuses.put(orderCode, UNPAID);
    }

    /** Marks the order paid; only a test calls this. */
    public synchronized void markPaid(String orderCode) {
        statuses.put(orderCode, PAID);
    }

    public synchronized String status(String orderCode) {
        return statuses.get(orderCode);
    }

    private JSONObject owned(Account account, Map<String, String> params, Object data) throws Exception {
        return account.userId.equals(owners.get(params.get("orderCode")))
                ? CloudServer.envelope(CloudServer.OK, data) : CloudServer.envelope(CloudServer.NOT_FOUND, null);
    }

    /** The order string Alipay's SDK is handed. */
    private String alipayInfo(String orderCode, boolean autoRenew) {
        return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + orderCode
                + (autoRenew ? "&agreement_sign=1" : "");
    }

    /** WeChat Pay's parameters for the order, under WeChat's keys. */
    private JSONObject wechatInfo(String orderCode) throws Exception {
        return new JSONObject().put("appid", "wx-standin").put("partnerid", "standin-partner")
                .put("prepayid", "prepay-" + orderCode).put("noncestr", "nonce-" + orderCode)
                .put("timestamp", "0").put("package", "Sign=WXPay").put("sign", "standin");
    }
}
