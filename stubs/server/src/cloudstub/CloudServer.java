/*
 * Stand-in for the app's cloud server (the real one cannot be had). A small working replacement on the
 * JDK's com.sun.net.httpserver: it routes on the path only (any host, an optional "selnorex/" or "vendor/"
 * prefix), keeps users, tokens, goals, reminders, switches, band bindings, hourly sport and sleep records
 * in memory, and answers from them in the envelope the app parses: HTTP 200 with
 * {"result":"0"|code,"message":..,"data":..}. Start: CloudServer.start() (127.0.0.1:80) or main [port].
 */
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    private static final String[] GOALS = {"steps_target", "distance_target", "calories_target", "sleep_target", "active_target"};
    private static final long DAY = 86400000L;
    private static final long BEIJING = 8 * 3600000L;

    private final HttpServer server;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();       // userId -> profile
    private final Map<String, String> tokens = new HashMap<>();                         // token -> userId
    private final Map<String, Map<String, Object>> goals = new HashMap<>();             // userId -> property -> value
    private final Map<String, Map<String, Object>> settings = new HashMap<>();          // userId -> notify/sync/...
    private final Map<Integer, Map<String, Object>> reminders = new TreeMap<>();        // id -> reminder
    private final Map<String, Map<String, Object>> bindings = new LinkedHashMap<>();    // watchId -> binding
    private final Map<String, TreeMap<String, double[]>> sport = new HashMap<>();       // userId -> yyyyMMddHH -> steps,cal,dist
    private final Map<String, Set<Long>> sportStarts = new HashMap<>();                  // userId -> start times received
    private final Map<String, TreeMap<Long, Map<String, Object>>> sleep = new HashMap<>(); // userId -> first stamp -> record
    private int nextId = 1;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CloudServer start() throws IOException {
        return start(80);
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("cloud server stand-in on 127.0.0.1:" + s.port());
    }

    // ---- transport ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object json = null;
        Map<String, Object> reply;
        try {
            if (body.trim().startsWith("{")) json = Json.parse(body);
            else form(body, p);
            String caller = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("access_token")));
            reply = route(ex.getRequestURI().getPath(), p, json, caller);
        } catch (RuntimeException e) {
            reply = env("1", "bad request: " + e.getMessage(), null);
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> env(String result, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        m.put("data", data == null ? new LinkedHashMap<>() : data);
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return env("0", "success", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> route(String path, Map<String, String> p, Object json, String caller) {
        String r = path.replaceAll("^/+", "").replaceAll("/+$", "").replaceFirst("^(selnorex|vendor)/", "");
        String tail = "";
        for (String pre : new String[]{"api/token/", "api/sport-info/target/set/", "api/sport-info/target/", "api/sleep/target/"}) {
            if (r.startsWith(pre) && !r.equals("api/sport-info/target/set")) {
                tail = r.substring(pre.length());
                r = pre.substring(0, pre.length() - 1) + "/{id}";
                break;
            }
        }
        switch (r) {
            case "sport/api/login": case "selnorex-wap/login/submit": return login(p);
            case "sport/api/reg_for_france": return reg(p);
            case "api/token/{id}": return token(tail, p);
            case "sport/api/forgot_passwd": return byMail(p.get("email")) == null ? env("1102", "no such account", null) : ok(null);
            case "sport/api/set_user_info": return setUserInfo(p);
            case "sport/api/modify_password": return modifyPassword(p);
            case "api/sport-info/target/{id}": return getGoal(tail);
            case "api/sport-info/target/set/{id}": return setGoal(tail, p);
            case "api/sport-info/target/set": return p.containsKey("stepsTarget") ? setGoal(p.get("personId"), p) : setting(p, "inactivity", "status", "interval", "startTime", "endTime", "repeat");
            case "api/sleep/target/{id}": return setSleepGoal(tail, p);
            case "sport/api/get_notify_info": return getSetting(p, "notify", map("status", "0000000"));
            case "sport/api/set_notify_info": return p.getOrDefault("status", "").matches("[01]{7}") ? setting(p, "notify", "status") : env("1", "bad status", null);
            case "sport/api/get_sync_switch": return getSetting(p, "sync", map("status", "0"));
            case "sport/api/set_sync_switch": return setting(p, "sync", "status");
            case "sport/api/get_sleep_remind": return getSetting(p, "sleepRemind", null);
            case "sport/api/set_sleep_remind": return setting(p, "sleepRemind", "startTime", "endTime", "status");
            case "sport/api/get_remind_info": return getReminds(p);
            case "sport/api/add_remind_info": return addRemind(p);
            case "sport/api/delete_remind_info": return deleteReminds(p);
            case "sport/api/modify_remind_status": return modifyRemind(p);
            case "sport/api/get_binddevices": return checkBind(p, caller);
            case "sport/api/device_bind": return bind(p);
            case "sport/api/device_unbind": return unbind(p);
            case "sport/api/get_devices": return devices(p);
            case "common/api/get_firmware_info": return env("1", "no firmware published", null);
            case "api/comm/api/sportdataupload": return uploadSport(p, json, caller);
            case "sport/api/get_sport_total": return sportTotal(p, caller);
            case "api/sleep/record/upload": return uploadSleep(json, caller);
            case "api/sleep/total": return sleepTotal(p, caller);
            case "api/sleep/record": return sleepRecords(p, caller);
            default: return env("404", "unknown path " + path, null);
        }
    }

    // ---- account ----

    private Map<String, Object> byMail(String mail) {
        for (Map<String, Object> u : users.values()) if (String.valueOf(u.get("mail")).equalsIgnoreCase(String.valueOf(mail))) return u;
        return null;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Map<String, Object> u = byMail(p.get("account"));
        if (u == null) return env("1102", "no such account", null);
        if (!u.get("password").equals(p.get("password"))) return env("1101", "wrong password", null);
        Map<String, Object> d = new LinkedHashMap<>(u);
        String watch = "";
        for (Map.Entry<String, Map<String, Object>> b : bindings.entrySet()) if (b.getValue().get("userId").equals(u.get("userId"))) watch = b.getKey();
        d.put("watchId", watch);
        d.put("isBind", watch.isEmpty() ? "0" : "1");
        return ok(d);
    }

    private static String number(String s) {
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(s == null ? "" : s);
        if (!m.find()) throw new IllegalArgumentException("not a number: " + s);
        return m.group();
    }

    private static String birth(String s) {
        String[] ymd = s.split("-");
        return String.format("%04d-%02d-%02d", Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    }

    private Map<String, Object> reg(Map<String, String> p) {
        String mail = p.getOrDefault("email", ""), pwd = p.getOrDefault("password", "");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return env("1", "bad e-mail", null);
        if (pwd.length() < 6 || pwd.length() > 16) return env("1", "bad password length", null);
        if (byMail(mail) != null) return env("1105", "e-mail already registered", null);
        int id = nextId++;
        String userId = String.valueOf(10000 + id);
        Map<String, Object> u = map("id", id, "userId", userId, "password", pwd, "nickName", p.getOrDefault("userName", ""),
                "mail", mail, "userName", p.getOrDefault("userName", ""), "birthDate", birth(p.getOrDefault("birthDay", "1990-1-1")),
                "gender", p.getOrDefault("gender", "0"), "height", number(p.get("height")), "weight", number(p.get("weight")),
                "heightUnit", p.getOrDefault("heightUnit", "0"), "weightUnit", p.getOrDefault("weightUnit", "0"),
                "imgUrl", "", "countryId", 0, "language", p.getOrDefault("language", "english"));
        users.put(userId, u);
        goals.put(userId, map(GOALS[0], 7000, GOALS[1], 5, GOALS[2], 350, GOALS[3], 8, GOALS[4], 30));
        return ok(map("id", id, "userId", userId));
    }

    private Map<String, Object> token(String userId, Map<String, String> p) {
        Map<String, Object> u = users.get(userId);
        if (u == null) return env("1102", "no such account", null);
        if (p.getOrDefault("appId", "").isEmpty() || !u.get("password").equals(p.get("applyCode"))) return env("1101", "applyCode refused", null);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return ok(token);
    }

    private Map<String, Object> setUserInfo(Map<String, String> p) {
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) Json.parse(p.getOrDefault("userInfo", "{}"));
        Map<String, Object> u = users.get(String.valueOf(info.get("userId")));
        if (u == null) return env("1", "no such user", null);
        Map<String, Object> other = byMail(String.valueOf(info.get("email")));
        if (info.get("email") != null && other != null && other != u) return env("4001", "e-mail used by another account", null);
        for (Map<String, Object> o : users.values())
            if (o != u && o.get("nickName").equals(info.get("nickName"))) return env("7794", "nickname already used", null);
        if (info.get("email") != null && !"".equals(info.get("email"))) u.put("mail", info.get("email"));
        if (info.get("birthDay") != null) u.put("birthDate", birth(String.valueOf(info.get("birthDay"))));
        if (info.get("height") != null) u.put("height", number(String.valueOf(info.get("height"))));
        if (info.get("weight") != null) u.put("weight", number(String.valueOf(info.get("weight"))));
        for (String k : new String[]{"userName", "nickName", "gender", "heightUnit", "weightUnit", "imgUrl"})
            if (info.get(k) != null) u.put(k, String.valueOf(info.get(k)));
        return ok(null);
    }

    private Map<String, Object> modifyPassword(Map<String, String> p) {
        for (Map<String, Object> u : users.values()) {
            if (!String.valueOf(u.get("id")).equals(p.get("accountId"))) continue;
            if (!u.get("password").equals(p.get("oldPassword"))) return env("1111", "old password incorrect", null);
            String pwd = p.getOrDefault("newPassword", "");
            if (pwd.length() < 6 || pwd.length() > 16) return env("1", "bad password length", null);
            u.put("password", pwd);
            return ok(null);
        }
        return env("1", "no such account", null);
    }

    // ---- goals and settings ----

    private Map<String, Object> getGoal(String userId) {
        Map<String, Object> g = goals.get(userId);
        if (g == null) return env("1", "no such user", null);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : g.entrySet()) list.add(map("property", e.getKey(), "value", e.getValue()));
        return ok(list);
    }

    private static Object num(String s) {
        double d = Double.parseDouble(s);
        return d == Math.rint(d) ? (Object) (int) d : (Object) d;
    }

    private Map<String, Object> setGoal(String userId, Map<String, String> p) {
        Map<String, Object> g = goals.get(userId);
        if (g == null) return env("1", "no such user", null);
        String[] keys = {"stepsTarget", "distanceTarget", "caloriesTarget", "sleepTarget", "activeTimeTarget"};
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) if (p.containsKey(keys[i])) values.put(GOALS[i], num(p.get(keys[i])));
        g.putAll(values);
        return ok(null);
    }

    private Map<String, Object> setSleepGoal(String userId, Map<String, String> p) {
        Map<String, Object> g = goals.get(userId);
        if (g == null) return env("1", "no such user", null);
        g.put(GOALS[3], num(p.get("target")));
        return ok(null);
    }

    private Map<String, Object> setting(Map<String, String> p, String name, String... keys) {
        String userId = p.get("userId");
        if (!users.containsKey(userId)) return env("1", "no such user", null);
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : keys) v.put(k, p.getOrDefault(k, ""));
        settings.computeIfAbsent(userId, k -> new HashMap<>()).put(name, v);
        return ok(null);
    }

    private Map<String, Object> getSetting(Map<String, String> p, String name, Map<String, Object> dflt) {
        String userId = p.get("userId");
        if (!users.containsKey(userId)) return env("1", "no such user", null);
        Object v = settings.getOrDefault(userId, Map.of()).getOrDefault(name, dflt);
        return v == null ? env("1", "not set", null) : ok(v);
    }

    // ---- reminders ----

    private Map<String, Object> getReminds(Map<String, String> p) {
        if (!users.containsKey(p.get("userId"))) return env("1", "no such user", null);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : reminders.values()) if (p.get("userId").equals(r.get("userId"))) list.add(r);
        return ok(list);
    }

    private Map<String, Object> addRemind(Map<String, String> p) {
        if (!users.containsKey(p.get("userId"))) return env("1", "no such user", null);
        if (!p.getOrDefault("time", "").matches("\\d{1,2}:\\d{2}") || !p.getOrDefault("repeat", "").matches("[01]{7}"))
            return env("1", "bad time or repeat", null);
        int id = nextId++;
        reminders.put(id, map("id", String.valueOf(id), "userId", p.get("userId"), "watchId", p.getOrDefault("watchId", ""),
                "repeat", p.get("repeat"), "time", p.get("time"), "type", p.getOrDefault("type", ""), "text", p.getOrDefault("text", ""),
                "detail", p.getOrDefault("detail", ""), "status", p.getOrDefault("status", "1")));
        return ok(map("id", id));
    }

    private Map<String, Object> deleteReminds(Map<String, String> p) {
        if (!users.containsKey(p.get("userId"))) return env("1", "no such user", null);
        for (Object o : (List<?>) Json.parse(p.getOrDefault("id", "[]"))) {
            Map<String, Object> r = reminders.get(Integer.parseInt(String.valueOf(((Map<?, ?>) o).get("id"))));
            if (r != null && p.get("userId").equals(r.get("userId"))) reminders.remove(Integer.parseInt(String.valueOf(r.get("id"))));
        }
        return ok(null);
    }

    private Map<String, Object> modifyRemind(Map<String, String> p) {
        int id = Integer.parseInt(p.get("id"));
        String status = p.getOrDefault("status", "");
        if (!status.matches("[01]")) return env("1", "bad status", null);
        reminders.computeIfAbsent(id, k -> map("id", String.valueOf(k))).put("status", status);
        return ok(null);
    }

    // ---- bands ----

    private Map<String, Object> checkBind(Map<String, String> p, String caller) {
        Map<String, Object> b = bindings.get(p.getOrDefault("watchId", ""));
        if (b != null && !b.get("userId").equals(caller)) return ok(map("watchId", p.get("watchId")));
        return env("7789", "band not bound to another account", null);
    }

    private Map<String, Object> bind(Map<String, String> p) {
        String userId = p.get("userId"), watch = p.getOrDefault("watchId", "");
        if (!users.containsKey(userId) || watch.isEmpty()) return env("1", "no such user or band", null);
        Map<String, Object> b = bindings.get(watch);
        if (b != null && !b.get("userId").equals(userId)) return env("7782", "band bound to another account", map("mail", users.get(b.get("userId")).get("mail")));
        for (Map.Entry<String, Map<String, Object>> e : bindings.entrySet())
            if (!e.getKey().equals(watch) && e.getValue().get("userId").equals(userId) && e.getValue().get("watchType").equals(p.get("watchType")))
                return env("7795", "a band of this type is already bound", null);
        bindings.put(watch, map("userId", userId, "watchId", watch, "watchType", p.getOrDefault("watchType", ""), "watchTime", p.getOrDefault("watchTime", "")));
        return ok(null);
    }

    private Map<String, Object> unbind(Map<String, String> p) {
        Map<String, Object> b = bindings.get(p.getOrDefault("watchId", ""));
        if (b == null || !b.get("userId").equals(p.get("userId"))) return env("7784", "band not bound to this account", null);
        bindings.remove(p.get("watchId"));
        return ok(null);
    }

    private Map<String, Object> devices(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : bindings.values()) if (b.get("userId").equals(p.get("userId"))) list.add(b);
        return ok(list);
    }

    // ---- sport ----

    /** The token's user, else the userId/personId given, else the owner of the band. */
    private String owner(String caller, Map<String, String> p, String watch) {
        if (caller != null) return caller;
        for (String k : new String[]{"userId", "personId"}) if (users.containsKey(p.get(k))) return p.get(k);
        Map<String, Object> b = bindings.get(watch);
        return b == null ? null : (String) b.get("userId");
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private Map<String, Object> uploadSport(Map<String, String> p, Object json, String caller) {
        Map<?, ?> d = (Map<?, ?>) (json != null ? json : Json.parse(p.getOrDefault("sportDatas", "{}")));
        String userId = owner(caller, p, String.valueOf(d.get("watchId")));
        if (userId == null || !(d.get("values") instanceof List)) return env("1", "no such user or no values", null);
        TreeMap<String, double[]> hours = sport.computeIfAbsent(userId, k -> new TreeMap<>());
        int n = 0;
        for (Object o : (List<?>) d.get("values")) {
            Map<?, ?> v = (Map<?, ?>) o;
            long t = Long.parseLong(String.valueOf(v.get("startTime")));
            // the band keeps its records until deleted, so a record may come again: it counts once
            if (!sportStarts.computeIfAbsent(userId, k -> new HashSet<>()).add(t)) continue;
            double[] h = hours.computeIfAbsent(utc("yyyyMMddHH").format(new Date(t > 100000000000L ? t : t * 1000)), k -> new double[3]);
            h[0] += Double.parseDouble(String.valueOf(v.get("steps")));
            h[1] += Double.parseDouble(String.valueOf(v.get("cal")));
            h[2] += Double.parseDouble(String.valueOf(v.get("dist")));
            n++;
        }
        return ok(map("count", n));
    }

    private Map<String, Object> sportTotal(Map<String, String> p, String caller) {
        String userId = owner(caller, p, p.get("watchId"));
        if (userId == null) return env("1", "no such user", null);
        String type = p.getOrDefault("queryType", "1");
        String key = type.equals("2") ? "hours" : type.equals("3") ? "weeks" : "days";
        Date from, to;
        try {
            from = utc("yyyy-MM-dd HH:mm:ss").parse(p.get("startTime"));
            to = utc("yyyy-MM-dd HH:mm:ss").parse(p.get("endTime"));
        } catch (ParseException | NullPointerException e) {
            return env("1", "bad startTime/endTime", null);
        }
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : sport.getOrDefault(userId, new TreeMap<>()).entrySet()) {
            Date hour;
            try {
                hour = utc("yyyyMMddHH").parse(e.getKey());
            } catch (ParseException x) {
                continue;
            }
            if (hour.before(from) || hour.after(to)) continue;
            String g = type.equals("2") ? e.getKey() : type.equals("3") ? utc("EEEE").format(hour) : e.getKey().substring(0, 8);
            double[] s = groups.computeIfAbsent(g, k -> new double[3]);
            for (int i = 0; i < 3; i++) s[i] += e.getValue()[i];
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : groups.entrySet())
            list.add(map(key, e.getKey(), "steps", (int) e.getValue()[0], "cal", e.getValue()[1], "dist", e.getValue()[2]));
        Map<String, Object> r = ok(list);
        long now = System.currentTimeMillis();
        r.put("servertime", (now + TimeZone.getDefault().getOffset(now)) / 1000);
        return r;
    }

    // ---- sleep ----

    private Map<String, Object> uploadSleep(Object json, String caller) {
        if (!(json instanceof Map)) return env("1", "JSON body expected", null);
        Map<String, Object> rec = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) rec.put(String.valueOf(e.getKey()), e.getValue());
        String userId = users.containsKey(String.valueOf(rec.get("personId"))) ? String.valueOf(rec.get("personId")) : caller;
        if (userId == null || !(rec.get("details") instanceof List) || ((List<?>) rec.get("details")).isEmpty())
            return env("1", "no such user or no details", null);
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        List<Object> details = new ArrayList<>();
        for (Object o : (List<?>) rec.get("details")) {
            long t = Long.parseLong(String.valueOf(((Map<?, ?>) o).get("startTime")));
            // uploads carry the wall clock read as UTC; the server takes it as Beijing time (GMT+8, the zone the app shows sleep in)
            details.add(map("id", nextId++, "status", Integer.parseInt(String.valueOf(((Map<?, ?>) o).get("status"))), "startTime", t - BEIJING));
            first = Math.min(first, t);
            last = Math.max(last, t);
        }
        rec.put("details", details);
        rec.put("first", first);
        rec.put("last", last);
        sleep.computeIfAbsent(userId, k -> new TreeMap<>()).put(first, rec);
        return ok(map("id", ((Map<?, ?>) details.get(0)).get("id")));
    }

    private static long ms(Object o) {
        return (long) Double.parseDouble(String.valueOf(o));
    }

    /** The day a night belongs to: sleepDate when sent, else the end of the night (wall clock taken as UTC). */
    private static long dayOf(Map<String, Object> rec) {
        Object at = rec.get("sleepDate") != null ? rec.get("sleepDate") : rec.get("endTime") != null && ms(rec.get("endTime")) > 0 ? rec.get("endTime") : rec.get("last");
        return Math.floorDiv(ms(at), DAY);
    }

    private Map<String, Object> sleepTotal(Map<String, String> p, String caller) {
        String userId = owner(caller, p, null);
        if (userId == null) return env("1", "no such user", null);
        long from = Math.floorDiv(Long.parseLong(p.get("startDate")) + DAY / 2, DAY), to = Math.floorDiv(Long.parseLong(p.get("endDate")) + DAY / 2, DAY);
        boolean week = "2".equals(p.get("qryType"));
        String[] fields = {"sleepDuration", "lightDuration", "deepDuration", "awakeDuration"};
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (Map<String, Object> rec : sleep.getOrDefault(userId, new TreeMap<>()).values()) {
            long day = dayOf(rec);
            if (day < from || day >= to) continue;
            double[] s = groups.computeIfAbsent(utc(week ? "EEEE" : "yyyyMMdd").format(new Date(day * DAY)), k -> new double[5]);
            for (int i = 0; i < 4; i++) s[i] += rec.get(fields[i]) == null ? 0 : ms(rec.get(fields[i]));
            s[4] += rec.get("awakeCount") == null ? 0 : ms(rec.get("awakeCount"));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : groups.entrySet()) {
            Map<String, Object> m = map(week ? "weeks" : "days", e.getKey());
            for (int i = 0; i < 4; i++) m.put(fields[i], e.getValue()[i] / 60); // minutes uploaded, hours answered
            m.put("awakeCount", (int) e.getValue()[4]);
            list.add(m);
        }
        return ok(list);
    }

    private Map<String, Object> sleepRecords(Map<String, String> p, String caller) {
        String userId = owner(caller, p, null);
        if (userId == null) return env("1", "no such user", null);
        long from = Long.parseLong(p.get("startDate")), to = Long.parseLong(p.get("endDate"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> rec : sleep.getOrDefault(userId, new TreeMap<>()).values()) {
            long noon = dayOf(rec) * DAY + DAY / 2; // a night belongs to its day, as in the totals
            if (noon >= from && noon < to) list.add(rec);
        }
        return ok(list);
    }

    // ---- JSON ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing text in JSON");
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char next() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            return s.charAt(i);
        }

        private Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                i++;
                boolean obj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                if (next() != (obj ? '}' : ']')) {
                    do {
                        if (obj) {
                            String k = string();
                            if (next() != ':') throw new IllegalArgumentException("':' expected in JSON");
                            i++;
                            m.put(k, value());
                        } else l.add(value());
                    } while (next() == ',' && ++i > 0);
                    if (next() != (obj ? '}' : ']')) throw new IllegalArgumentException("bad JSON at " + i);
                }
                i++;
                return obj ? m : l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
            if (t.equals("null")) return null;
            return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private String string() {
            if (next() != '"') throw new IllegalArgumentException("string expected in JSON");
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c == '\\') {
                    c = s.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
                b.append(c);
            }
            i++;
            return b.toString();
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                    b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return b.length() == 0 ? "{}" : b.append('}').toString();
            }
            if (o instanceof Collection) {
                for (Object e : (Collection<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(e));
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            return b.append('"').toString();
        }
    }
}
