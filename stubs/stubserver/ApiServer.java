/*
 * Stand-in for the app's API server (the endpoints UrlConfig names under /api/), the SMS gateway
 * that UrlConfig.yanzhengmaCode posts to (/sms/send), WeChat's OAuth service (/wechat/sns/...) and
 * the storage cloud that the profile's avatar is uploaded to (the upload SDK's form upload, POST /;
 * the stored files at /image/<key>, where UrlConfig.getImage points).
 * None of them exists here; this small server keeps everything in memory and answers in the JSON
 * shapes the app's callers parse. Start it with: java stubserver.ApiServer [port]  (default 18080).
 *
 * Error codes, as the callers' texts read them:
 *   0     success
 *   -1    wrong sign (sign != md5(account + "quaneno_watch")) or a request it cannot read
 *   4002  no such account, or (updatePassword) a wrong old password
 *   4003  wrong password (login)
 *   4007  already there: account taken, record already uploaded, check-in already done
 * Times are epoch seconds everywhere.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    static final String SIGN = "quaneno_watch";
    /** Daily steps target ("meter") of a user who never set one: the app's own default (FragmentStatu). */
    static final String DEFAULT_METER = "10000";

    /** One account and everything kept for it. */
    static class User {
        String password;                                            // null for QQ and WeChat accounts
        JSONObject info = new JSONObject();                         // nickname, headimgurl, sex, height, weight, birthday
        TreeMap<Long, JSONObject> steps = new TreeMap<>();          // starttime -> {starttime, endtime, count, type}
        TreeMap<Long, JSONObject> goals = new TreeMap<>();          // day -> {drinking, weighting, walking, meter}
        Map<String, JSONObject> selfgoals = new LinkedHashMap<>();  // id -> {id, goal_name, freq, date}
        TreeMap<String, JSONObject> states = new TreeMap<>();       // day/id -> {date, selfgoal_id, finish}
    }

    private final Map<String, User> users = new HashMap<>();
    private final List<JSONObject> outbox = new ArrayList<>();
    private final Map<String, String> wechatTokens = new HashMap<>();  // access_token -> openid
    private final Map<String, byte[]> files = new HashMap<>();         // storage: key -> bytes
    private final SecureRandom random = new SecureRandom();
    private int nextGoalId = 1;
    private HttpServer http;

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.start();  // one dispatcher thread handles every request, so state needs no locks
        return s;
    }

    /** The port bound (useful after start(0)). */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("API stand-in listening on http://127.0.0.1:" + s.port()
                + "  (/api/*, /sms/send, /sms/outbox?mobile=, /wechat/sns/*, upload POST /, /image/<key>)");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        byte[] raw = read(ex.getRequestBody());
        String body = new String(raw, "UTF-8");
        if (path.startsWith("/image/") && files.containsKey(path.substring(7))) {
            send(ex, 200, "application/octet-stream", files.get(path.substring(7)));
            return;
        }
        int status = 200;
        JSONObject answer;
        try {
            if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                // The request id the upload SDK asks for. The JDK server writes the name as X-reqid, which
                // that SDK does not match: it takes the answer for another server's and sends the file
                // once more (stored again under its key); the app reads only the key and the body.
                ex.getResponseHeaders().set("X-Reqid", hex(8));
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), raw);
                status = answer.optInt("status", 200);
                answer.remove("status");
            } else if (path.startsWith("/api/")) {
                answer = api(path.substring(5), query, body);
            } else if (path.equals("/sms/send")) {
                answer = smsSend(form(body));
            } else if (path.equals("/sms/outbox")) {
                answer = smsOutbox(query.get("mobile"));
            } else if (path.equals("/wechat/sns/oauth2/access_token")) {
                answer = wechatToken(query.get("code"));
            } else if (path.equals("/wechat/sns/userinfo")) {
                answer = wechatUserInfo(query.get("access_token"));
            } else {
                status = 404;  // /image/<key> of a key not stored, too
                answer = code("-1");
            }
        } catch (Exception e) {
            answer = code("-1");
        }
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---------------------------------------------------------------- storage

    /**
     * The form upload: token, key and file as multipart/form-data. The token is accessKey:sign:policy,
     * the policy URL-safe Base64 JSON with scope and deadline (epoch seconds); a malformed or expired
     * one is refused with 401. The file is stored under its key (its hash when no key is given); the
     * answer is the policy's returnBody filled in for the file, or {hash, key}.
     */
    private JSONObject upload(String contentType, byte[] raw) throws Exception {
        Map<String, byte[]> parts = multipart(contentType, raw);
        String[] token = new String(parts.containsKey("token") ? parts.get("token") : new byte[0], "UTF-8").split(":");
        JSONObject policy;
        try {
            policy = new JSONObject(new String(Base64.getUrlDecoder().decode(token[2]), "UTF-8"));
            policy.getString("scope");
            policy.getLong("deadline");
        } catch (Exception e) {
            policy = null;
        }
        if (token.length != 3 || policy == null) {
            return new JSONObject().put("status", 401).put("error", "bad token");
        }
        if (policy.getLong("deadline") < System.currentTimeMillis() / 1000) {
            return new JSONObject().put("status", 401).put("error", "expired token");
        }
        byte[] file = parts.get("file");
        if (file == null) {
            return new JSONObject().put("status", 400).put("error", "file not specified");
        }
        String hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(file));
        String key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : hash;
        files.put(key, file);
        if (!policy.has("returnBody")) {
            return new JSONObject().put("hash", hash).put("key", key);
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
        String fname = parts.containsKey("fname") ? new String(parts.get("fname"), "UTF-8") : "";
        return new JSONObject(policy.getString("returnBody")
                .replace("$(fname)", JSONObject.quote(fname)).replace("$(fsize)", String.valueOf(file.length))
                .replace("$(imageInfo.width)", image == null ? "" : String.valueOf(image.getWidth()))
                .replace("$(imageInfo.height)", image == null ? "" : String.valueOf(image.getHeight()))
                .replace("$(etag)", JSONObject.quote(hash)).replace("$(key)", JSONObject.quote(key)));
    }

    /** The fields of a multipart/form-data body by name; a file field's file name goes under "fname". */
    private static Map<String, byte[]> multipart(String contentType, byte[] raw) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        for (String part : new String(raw, "ISO-8859-1").split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String head = end < 0 ? "" : part.substring(0, end);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), part.substring(end + 4, part.length() - 2).getBytes("ISO-8859-1"));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    parts.put("fname", file.group(1).getBytes("ISO-8859-1"));
                }
            }
        }
        return parts;
    }

    // ---------------------------------------------------------------- API

    private JSONObject api(String name, Map<String, String> q, String body) throws JSONException {
        boolean isGet = name.startsWith("get") || name.equals("delSelfGoals");
        JSONObject in = isGet ? new JSONObject() : parse(body);
        String account = isGet ? str(q.get("user_account"))
                : (name.equals("qqlogin") || name.equals("wechatlogin")) ? in.optString("openid")
                : in.optString("user_account");
        if (!md5(account + SIGN).equals(q.get("sign"))) {
            return code("-1");
        }
        if (name.equals("register")) {
            return register(account, in);
        }
        if (name.equals("qqlogin") || name.equals("wechatlogin")) {
            return thirdPartyLogin(account, in);
        }
        User u = users.get(account);
        if (u == null) {
            return code("4002");
        }
        switch (name) {
            case "login":
                return code(in.optString("user_password").equals(u.password) ? "0" : "4003");
            case "updatePassword":
                if (!in.optString("user_password").equals(u.password) || in.optString("new_password").isEmpty()) {
                    return code("4002");
                }
                u.password = in.optString("new_password");
                return code("0");
            case "resetPassword":
                if (in.optString("user_password").isEmpty()) {
                    return code("-1");
                }
                u.password = in.optString("user_password");
                return code("0");
            case "saveUserInfo":
                return saveUserInfo(u, in.getJSONObject("user_info"));
            case "getUserInfo":
                return code("0").put("user_info", u.info);
            case "updateSteps":
                return updateSteps(u, in.optJSONArray("steps"));
            case "getSteps":
                return getSteps(u, Long.parseLong(q.get("starttime")), Long.parseLong(q.get("endtime")));
            case "setGoals":
                return setGoals(u, in.getLong("date"), in.getJSONObject("goals"));
            case "getGoals":
                return code("0").put("goals", dayGoals(u, Long.parseLong(q.get("date1"))));
            case "getAllGoals":
                return getAllGoals(u, Long.parseLong(q.get("date1")), Long.parseLong(q.get("date2")));
            case "addGoals":
                return addGoal(u, in);
            case "updateSelfGoals":
                return updateSelfGoal(u, in);
            case "delSelfGoals":
                return delSelfGoal(u, str(q.get("id")));
            case "getSelfGoals":
                return code("0").put("selfgoals", new JSONArray(u.selfgoals.values()));
            case "setSelfGoalsState":
                return setSelfGoalState(u, in);
            case "getSelfGoalsState":
                return getSelfGoalStates(u, Long.parseLong(q.get("date1")), Long.parseLong(q.get("date2")));
            default:
                return code("-1");
        }
    }

    private JSONObject register(String account, JSONObject in) throws JSONException {
        String password = in.optString("user_password");
        if (account.isEmpty() || password.isEmpty()) {
            return code("-1");
        }
        if (users.containsKey(account)) {
            return code("4007");
        }
        User u = newUser(account, in.optString("nickname"), "");
        u.password = password;
        return code("0");
    }

    /** qqlogin and wechatlogin: the account is the openid; the first sign-in creates it. */
    private JSONObject thirdPartyLogin(String openid, JSONObject in) throws JSONException {
        if (openid.isEmpty()) {
            return code("-1");
        }
        if (!users.containsKey(openid)) {
            newUser(openid, in.optString("nickname"), in.optString("headimgurl"));
        }
        return code("0");
    }

    /**
     * A new profile: the given nickname and avatar, sex and birthday unset (JSON null, which the
     * profile screen shows as 未填写), height 180 and weight 50 as the sign-in screen presets them
     * (the personal screen computes BMI from both).
     */
    private User newUser(String account, String nickname, String headimgurl) throws JSONException {
        User u = new User();
        u.info.put("nickname", nickname).put("headimgurl", headimgurl)
                .put("sex", JSONObject.NULL).put("birthday", JSONObject.NULL)
                .put("height", "180").put("weight", "50");
        users.put(account, u);
        return u;
    }

    /** Merges the given fields into the profile. */
    private JSONObject saveUserInfo(User u, JSONObject info) throws JSONException {
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            String k = it.next();
            u.info.put(k, info.get(k));
        }
        return code("0");
    }

    /** Stores each record by its starttime; 4007 when every record sent was already stored. */
    private JSONObject updateSteps(User u, JSONArray steps) throws JSONException {
        if (steps == null) {
            return code("-1");
        }
        int added = 0;
        for (int i = 0; i < steps.length(); i++) {
            JSONObject s = steps.getJSONObject(i);
            long start = s.getLong("starttime");
            if (!u.steps.containsKey(start)) {
                u.steps.put(start, new JSONObject().put("starttime", String.valueOf(start))
                        .put("endtime", String.valueOf(s.getLong("endtime")))
                        .put("count", String.valueOf(s.getLong("count")))
                        .put("type", String.valueOf(s.optInt("type"))));
                added++;
            }
        }
        return code(added == 0 && steps.length() > 0 ? "4007" : "0");
    }

    /** The records whose starttime lies in [starttime, endtime), in time order. */
    private JSONObject getSteps(User u, long start, long end) throws JSONException {
        JSONArray a = new JSONArray();
        if (start < end) {
            for (JSONObject s : u.steps.subMap(start, true, end, false).values()) {
                a.put(s);
            }
        }
        return code("0").put("steps", a);
    }

    /**
     * Sets the given fields (drinking, weighting, walking: 1 when checked in; meter: the daily
     * steps target) on that day; 4007 when the day already held exactly those values.
     */
    private JSONObject setGoals(User u, long day, JSONObject goals) throws JSONException {
        JSONObject stored = u.goals.get(day);
        if (stored == null) {
            stored = new JSONObject();
            u.goals.put(day, stored);
        }
        boolean changed = false;
        for (Iterator<String> it = goals.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = String.valueOf(goals.get(k));
            if (!v.equals(stored.optString(k, null))) {
                stored.put(k, v);
                changed = true;
            }
        }
        return code(changed ? "0" : "4007");
    }

    /**
     * A day's goals: its check-ins ("0" where none was made) and the steps target in force that
     * day (the day's own, else the latest set before it, else DEFAULT_METER).
     */
    private JSONObject dayGoals(User u, long day) throws JSONException {
        JSONObject stored = u.goals.get(day);
        JSONObject g = new JSONObject().put("date", String.valueOf(day));
        for (String k : new String[]{"drinking", "weighting", "walking"}) {
            g.put(k, stored == null ? "0" : stored.optString(k, "0"));
        }
        String meter = DEFAULT_METER;
        for (JSONObject earlier : u.goals.headMap(day, true).descendingMap().values()) {
            if (earlier.has("meter")) {
                meter = earlier.getString("meter");
                break;
            }
        }
        return g.put("meter", meter);
    }

    /**
     * The stored days in [date1, date2] in order; after a gap of more than a day one day of no
     * check-ins is put in, so the badge wall's runs of check-ins break where days were missed.
     */
    private JSONObject getAllGoals(User u, long date1, long date2) throws JSONException {
        JSONArray a = new JSONArray();
        Long previous = null;
        NavigableMap<Long, JSONObject> days = date1 <= date2 ? u.goals.subMap(date1, true, date2, true)
                : new TreeMap<Long, JSONObject>();
        for (long day : days.keySet()) {
            if (previous != null && day - previous > 86400) {
                a.put(dayGoals(u, previous + 86400));
            }
            a.put(dayGoals(u, day));
            previous = day;
        }
        return code("0").put("goals", a);
    }

    private JSONObject addGoal(User u, JSONObject in) throws JSONException {
        String name = in.optString("goal_name");
        String freq = in.optString("freq");
        if (name.isEmpty() || freq.isEmpty()) {
            return code("-1");
        }
        String id = String.valueOf(nextGoalId++);
        u.selfgoals.put(id, new JSONObject().put("id", id).put("goal_name", name).put("freq", freq)
                .put("date", in.optString("date")));
        return code("0");
    }

    private JSONObject updateSelfGoal(User u, JSONObject in) throws JSONException {
        JSONObject g = u.selfgoals.get(in.optString("id"));
        if (g == null || in.optString("goal_name").isEmpty()) {
            return code("-1");
        }
        g.put("goal_name", in.optString("goal_name"));
        if (!in.optString("freq").isEmpty()) {
            g.put("freq", in.optString("freq"));
        }
        return code("0");
    }

    /** Deletes the goal and its check-ins. */
    private JSONObject delSelfGoal(User u, String id) {
        if (u.selfgoals.remove(id) == null) {
            return code("-1");
        }
        for (Iterator<JSONObject> it = u.states.values().iterator(); it.hasNext(); ) {
            if (it.next().optString("selfgoal_id").equals(id)) {
                it.remove();
            }
        }
        return code("0");
    }

    /** A custom goal's check-in on a day; 4007 when that day already holds the same finish. */
    private JSONObject setSelfGoalState(User u, JSONObject in) throws JSONException {
        String id = in.optString("selfgoal_id");
        if (!u.selfgoals.containsKey(id)) {
            return code("-1");
        }
        long day = in.getLong("date");
        String finish = in.optString("finish");
        String key = String.format("%012d/%s", day, id);
        JSONObject old = u.states.get(key);
        if (old != null && old.optString("finish").equals(finish)) {
            return code("4007");
        }
        u.states.put(key, new JSONObject().put("date", String.valueOf(day)).put("selfgoal_id", id)
                .put("finish", finish));
        return code("0");
    }

    /** The custom goals' check-ins whose day lies in [date1, date2], in day order. */
    private JSONObject getSelfGoalStates(User u, long date1, long date2) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject s : u.states.values()) {
            long day = s.getLong("date");
            if (day >= date1 && day <= date2) {
                a.put(s);
            }
        }
        return code("0").put("goals", a);
    }

    // ---------------------------------------------------------------- SMS gateway

    /** Sends nothing: records the message (and prints it) so the code can be read. */
    private JSONObject smsSend(Map<String, String> f) throws JSONException {
        JSONObject m = new JSONObject().put("mobile", str(f.get("mobile"))).put("msg", str(f.get("msg")))
                .put("time", System.currentTimeMillis() / 1000);
        outbox.add(m);
        System.out.println("SMS to " + m.getString("mobile") + ": " + m.getString("msg"));
        return code("0");
    }

    /** {"errcode":"0","messages":[{mobile, msg, time}]}, oldest first; all of them without mobile. */
    private JSONObject smsOutbox(String mobile) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : outbox) {
            if (mobile == null || mobile.equals(m.getString("mobile"))) {
                a.put(m);
            }
        }
        return code("0").put("messages", a);
    }

    // ---------------------------------------------------------------- WeChat OAuth

    /**
     * Exchanges an authorisation code for a token. The WeChat SDK stand-in makes codes as
     * "<install id>.<random>", so the same install always gets the same openid.
     */
    private JSONObject wechatToken(String code) throws JSONException {
        if (code == null || code.isEmpty()) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        int dot = code.lastIndexOf('.');
        String openid = "ow" + md5(dot > 0 ? code.substring(0, dot) : code).substring(0, 26);
        String token = hex(16);
        wechatTokens.put(token, openid);
        return new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("refresh_token", hex(16)).put("openid", openid).put("scope", "snsapi_userinfo");
    }

    private JSONObject wechatUserInfo(String token) throws JSONException {
        String openid = token == null ? null : wechatTokens.get(token);
        if (openid == null) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        return new JSONObject().put("openid", openid)
                .put("nickname", "微信用户" + openid.substring(openid.length() - 4)).put("headimgurl", "");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject code(String errcode) {
        try {
            return new JSONObject().put("errcode", errcode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();  // an empty or form body: no account, so the sign check refuses it
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    /** Decodes a query string or an x-www-form-urlencoded body. */
    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
