// Stand-in for the vendor's cloud server (see CloudServer): the baby service's diary and reports,
// the bs/v8 paths that BabyInfoApi's diary members and BabyReportApi call, kept in memory per
// account and baby.
//
// Replies are CloudServer's envelope with the message also as "msg" (BaseResponse's name).
// Requests are checked as BabyHttp signs them: a GET or DELETE carries userid, seq, timestamp and
// "hmac" in its query, the HMAC (as CloudServer checks it) of all its other query parameters
// under the account's token and tokenSecret joined by '&'; a POST is not signed in its URL, so
// its JSON body carries its own userid, seq, timestamp and hmac over the body's other fields.
//
// Diary entries: {id, babyId, uid, description, imageUrl, nonce, createTime (ms)}. The list
// (bs/v8/diary/list) gives a baby's entries newest first, those with startTime <= createTime <
// endTime when both are given, "limit" at a time; "nextId" is the id of the last entry given when
// more follow (the next page starts after it), else -1. The calendar gives each day (its start in
// this process's time zone) with its number of entries. Reports are kept per baby and day start:
// the night report's "reportData" and the environment report's, each served as a one-element list.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BabyDiaryArea {
    private static final Map<CloudServer, BabyDiaryArea> AREAS = new WeakHashMap<>();

    private final CloudServer server;
    /** Diary entries by userId, then babyId. */
    private final Map<String, Map<Long, List<JSONObject>>> diaries = new HashMap<>();
    /** Night and environment reports ("reportData") by babyId + " " + day start. */
    private final Map<String, JSONObject> nightReports = new HashMap<>();
    private final Map<String, JSONObject> environmentReports = new HashMap<>();
    /** Night videos by userId: {videoSummaryId, videoSummaryUrl, cdate}. */
    private final Map<String, List<JSONObject>> videos = new HashMap<>();

    private BabyDiaryArea(CloudServer server) {
        this.server = server;
    }

    static void install(CloudServer server) {
        BabyDiaryArea area = new BabyDiaryArea(server);
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.onReset(area::clear);
        area.signedQuery("GET", "/bs/v8/diary/calendar", area::calendar);
        area.signedQuery("GET", "/bs/v8/diary/list", area::list);
        area.signedQuery("DELETE", "/bs/v8/diary/*", area::delete);
        area.signedBody("POST", "/bs/v8/diary/edit", area::edit);
        area.signedQuery("GET", "/bs/v8/report/night", (account, params) -> area.report(area.nightReports, params));
        area.signedQuery("GET", "/bs/v8/report/environment", (account, params) -> area.report(area.environmentReports, params));
        area.signedQuery("GET", "/bs/v8/videoSummary/list", (account, params) -> envelope(CloudServer.OK,
                new JSONArray(area.videos.getOrDefault(account.userId, new ArrayList<>()))));
    }

    /** The area installed on server. */
    public static BabyDiaryArea of(CloudServer server) {
        synchronized (AREAS) {
            return AREAS.get(server);
        }
    }

    private void clear() {
        diaries.clear();
        nightReports.clear();
        environmentReports.clear();
        videos.clear();
    }

    /** Adds a diary entry of the user's baby: {id, description, imageUrl, nonce, createTime, ...}. */
    public void addDiary(String userId, long babyId, JSONObject diary) throws Exception {
        synchronized (server) {
            diary.put("babyId", babyId);
            entries(userId, babyId).add(diary);
        }
    }

    /** The user's baby's diary entries as the server holds them now. */
    public List<JSONObject> diaries(String userId, long babyId) {
        synchronized (server) {
            return new ArrayList<>(entries(userId, babyId));
        }
    }

    /**
     * subscribeStatus as BabyServiceStatus has it: 0 unavailable, 1 available, 2 expired; the
     * service is BabyInfoArea's (storage/status), ending in 30 days.
     */
    public void setServiceStatus(String userId, int subscribeStatus) throws Exception {
        BabyInfoArea.setBabyService(userId, subscribeStatus, System.currentTimeMillis() + 30 * 86_400_000L);
    }

    /** The night report (its "reportData": actives, crys, rests, aways) of the baby's day. */
    public void setNightReport(long babyId, long dayStart, JSONObject reportData) {
        synchronized (server) {
            nightReports.put(babyId + " " + dayStart, reportData);
        }
    }

    /** The environment report (its "reportData": humidityData, temperatureData) of the baby's day. */
    public void setEnvironmentReport(long babyId, long dayStart, JSONObject reportData) {
        synchronized (server) {
            environmentReports.put(babyId + " " + dayStart, reportData);
        }
    }

    /** A night video of the user: {videoSummaryId, videoSummaryUrl, cdate}. */
    public void addVideo(String userId, JSONObject video) {
        synchronized (server) {
            videos.computeIfAbsent(userId, key -> new ArrayList<>()).add(video);
        }
    }

    private List<JSONObject> entries(String userId, long babyId) {
        return diaries.computeIfAbsent(userId, key -> new HashMap<>()).computeIfAbsent(babyId, key -> new ArrayList<>());
    }

    private JSONObject calendar(Account account, Map<String, String> params) throws Exception {
        Long babyId = CloudServer.longNumber(params.get("babyId"));
        if (babyId == null) {
            return envelope(CloudServer.BAD_PARAMS, null);
        }
        long start = longOr(params.get("startTime"), Long.MIN_VALUE);
        long end = longOr(params.get("endTime"), Long.MAX_VALUE);
        TreeMap<Long, Integer> days = new TreeMap<>();
        for (JSONObject diary : entries(account.userId, babyId)) {
            long time = diary.getLong("createTime");
            if (time >= start && time <= end) {
                days.merge(dayStart(time), 1, Integer::sum);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Integer> day : days.entrySet()) {
            list.put(new JSONObject().put("date", day.getKey()).put("count", day.getValue()));
        }
        return envelope(CloudServer.OK, list);
    }

    private JSONObject list(Account account, Map<String, String> params) throws Exception {
        Long babyId = CloudServer.longNumber(params.get("babyId"));
        Long nextId = CloudServer.longNumber(params.get("nextId"));
        Integer limit = CloudServer.number(params.get("limit"));
        if (babyId == null || nextId == null || limit == null || limit < 1) {
            return envelope(CloudServer.BAD_PARAMS, null);
        }
        long start = longOr(params.get("startTime"), Long.MIN_VALUE);
        long end = longOr(params.get("endTime"), Long.MAX_VALUE);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject diary : entries(account.userId, babyId)) {
            long time = diary.getLong("createTime");
            if (time >= start && time < end) {
                found.add(diary);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        int from = 0;
        if (nextId != -1) {
            for (int i = 0; i < found.size(); i++) {
                if (found.get(i).getLong("id") == nextId) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(found.size(), from + limit);
        List<JSONObject> page = found.subList(Math.min(from, to), to);
        long next = to < found.size() ? page.get(page.size() - 1).getLong("id") : -1;
        return envelope(CloudServer.OK, new JSONObject().put("nextId", next).put("list", new JSONArray(page)));
    }

    private JSONObject delete(Account account, Map<String, String> params) throws Exception {
        Long id = CloudServer.longNumber(params.get("_path"));
        for (List<JSONObject> list : diaries.getOrDefault(account.userId, new HashMap<>()).values()) {
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                if (id != null && it.next().getLong("id") == id) {
                    it.remove();
                    return envelope(CloudServer.OK, "ok");
                }
            }
        }
        return envelope(CloudServer.NOT_FOUND, null);
    }

    private JSONObject edit(Account account, JSONObject body) throws Exception {
        Long id = CloudServer.longNumber(body.optString("id"));
        for (List<JSONObject> list : diaries.getOrDefault(account.userId, new HashMap<>()).values()) {
            for (JSONObject diary : list) {
                if (id != null && diary.getLong("id") == id) {
                    diary.put("description", body.optString("description"));
                    return envelope(CloudServer.OK, "ok");
                }
            }
        }
        return envelope(CloudServer.NOT_FOUND, null);
    }

    private JSONObject report(Map<String, JSONObject> reports, Map<String, String> params) throws Exception {
        Long babyId = CloudServer.longNumber(params.get("babyId"));
        Long date = CloudServer.longNumber(params.get("date"));
        if (babyId == null || date == null) {
            return envelope(CloudServer.BAD_PARAMS, null);
        }
        JSONObject report = reports.get(babyId + " " + dayStart(date));
        JSONArray list = new JSONArray();
        if (report != null) {
            list.put(new JSONObject().put("babyId", babyId).put("date", dayStart(date)).put("reportData", report));
        }
        return envelope(CloudServer.OK, list);
    }

    interface BodyAnswer {
        JSONObject answer(Account account, JSONObject body) throws Exception;
    }

    /** A path signed in its query as BabyHttp signs a GET or DELETE. */
    private void signedQuery(String method, String path, CloudServer.UserAnswer answer) {
        server.route(method, path, params -> {
            Account account = signer(params);
            return account == null ? envelope(CloudServer.BAD_SIGNATURE, null) : answer.answer(account, params);
        });
    }

    /** A POST whose JSON body is signed (its userid, seq, timestamp and hmac with its fields). */
    private void signedBody(String method, String path, BodyAnswer answer) {
        server.route(method, path, params -> {
            JSONObject body = new JSONObject(params.getOrDefault("_body", "{}"));
            Map<String, String> fields = new HashMap<>();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, body.isNull(key) ? "" : String.valueOf(body.get(key)));
            }
            Account account = signer(fields);
            return account == null ? envelope(CloudServer.BAD_SIGNATURE, null) : answer.answer(account, body);
        });
    }

    /** The account of "userid" if "hmac" signs the other parameters (not those the server adds, "_..."). */
    private Account signer(Map<String, String> params) throws Exception {
        Account account = server.byUserId(params.get("userid"));
        String hmac = params.get("hmac");
        if (account == null || hmac == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("hmac") || entry.getKey().startsWith("_")) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((account.token + "&" + account.tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        return expected.equals(hmac) ? account : null;
    }

    private static JSONObject envelope(int code, Object data) throws Exception {
        JSONObject envelope = CloudServer.envelope(code, data);
        return envelope.put("msg", envelope.getString("message"));
    }

    private static long longOr(String text, long otherwise) {
        Long number = CloudServer.longNumber(text);
        return number == null ? otherwise : number;
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
