/*
 * Stand-in for the school's web service (https://school-portal.example/school_admin/webservice/...
 * and https://school.example/... for change_pass), written from the app's callers: the
 * ServiceHandler.makeServiceCall URLs and the Retrofit AppInterface paths, answering with the keys
 * those callers read. HTTPS on 127.0.0.1:443. Every
 * answer comes from the data file (school.data) and what was stored during the run (device
 * tokens, passwords, feedback, replies, photos); the data file itself is never written.
 */
package schoolservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class SchoolService {
    static final String FILES_URL = "https://school-portal.example/files/";
    static final String WS = "/school_admin/webservice/";
    static final String[] PROFILE_KEYS = {"usercode", "user_type_id", "master_code", "username", "name", "emailid",
            "phone_no", "country", "state", "first_name", "middle_name", "sur_name", "admission_dt", "bloodgrop",
            "student_address", "birthdt", "gender", "city", "student_code", "student_yearly_code", "standard_code",
            "standard_name", "division_name", "guardian_first_name", "guardian_middle_name", "guardian_sur_name",
            "guardian_mobile_no", "guardian_phone_no", "guardian_email", "g_country_code", "g_state_code",
            "g_city_code", "guardian_address", "image", "image_name"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpsServer server;
    private static JsonObject data;
    private static Path filesDir, uploadDir;
    private static int uploads;

    /** Starts the service once per JVM; its threads are daemons, so the JVM can still exit. */
    public static synchronized void start() {
        if (server != null) return;
        Path dataFile = Paths.get(System.getProperty("school.data", "stubs/service/data/school.json"));
        Path keyFile = Paths.get(System.getProperty("school.keystore", "stubs/service/tls/keystore.p12"));
        char[] pass = "changeit".toCharArray();
        try {
            try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) {
                data = GSON.fromJson(r, JsonObject.class);
            }
            filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyFile)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Initialises the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
            // security providers (Conscrypt can't describe every curve those tables list).
            ssl.createSSLEngine();
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            uploadDir = Files.createTempDirectory("school-uploads");
            uploadDir.toFile().deleteOnExit();
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "school-service");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", SchoolService::handle);
            // The server's dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            throw new IllegalStateException("School service stand-in cannot bind 127.0.0.1:443"
                    + " (port in use, or a port below 1024 needs root): " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException("School service stand-in failed to start (data " + dataFile.toAbsolutePath()
                    + ", keystore " + keyFile.toAbsolutePath() + "): " + e, e);
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                Path f = file(path.substring(7));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, type(f.getFileName().toString()), Files.readAllBytes(f));
                return;
            }
            JsonElement answer = null;
            if (path.startsWith(WS)) {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, p);
                else form(new String(body, UTF_8), p);
                synchronized (data) {
                    answer = answer(path.substring(WS.length()), p);
                }
            }
            if (answer == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static JsonElement answer(String endpoint, Map<String, String> p) throws IOException {
        JsonObject u = find("users", "usercode", p.get("usercode"));
        JsonArray out = new JsonArray();
        switch (endpoint) {
            case "login": {
                JsonObject user = find("users", "username", p.get("username"));
                if (user == null || !str(user, "password").equals(p.get("password"))) return flag(false);
                user.addProperty("device_token", p.getOrDefault("device_token", ""));
                return profile(user);
            }
            case "get_profile":
                return profile(u);
            case "change_pass": {
                boolean ok = u != null && str(u, "password").equals(p.get("oldpass")) && !blank(p.get("newpass"));
                if (ok) u.addProperty("password", p.get("newpass"));
                return flag(ok);
            }
            case "send_feedback": {
                boolean ok = u != null && !blank(p.get("feedback"));
                if (ok) {
                    if (!data.has("feedback")) data.add("feedback", new JsonArray());
                    JsonObject f = new JsonObject();
                    f.addProperty("usercode", str(u, "usercode"));
                    f.addProperty("feedback", p.get("feedback"));
                    f.addProperty("date", now());
                    data.getAsJsonArray("feedback").add(f);
                }
                return flag(ok);
            }
            case "get_events":
                for (JsonObject e : items("events", forStandard(u))) {
                    JsonObject o = copy(e, "event_dt", "event_title", "event_code");
                    o.addProperty("cover_img", url(str(e, "cover_img")));
                    o.addProperty("validation", "true");
                    out.add(o);
                }
                return out.size() == 0 ? list(flag(false)) : out;
            case "get_event_photo": {
                JsonObject e = find("events", "event_code", p.get("event_code"));
                if (e != null) for (JsonElement photo : e.getAsJsonArray("photos")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("image", url(photo.getAsString()));
                    out.add(o);
                }
                return out;
            }
            case "get_news":
                for (JsonObject n : items("news", forStandard(u))) {
                    JsonObject o = copy(n, "news_dt", "news_code", "news_title", "news_desc");
                    o.addProperty("cover_img", url(str(n, "cover_img")));
                    out.add(o);
                }
                return out;
            case "get_notification":
                for (JsonObject n : items("notifications", forStandard(u))) out.add(copy(n, "title", "date", "desc", "language"));
                return out;
            case "get_food_menu_new":
                for (JsonObject f : items("food_menu", forStandard(u))) out.add(copy(f, "date", "day", "breakfast", "lunch"));
                return out;
            case "exam_schedule_new_android":
                for (JsonObject s : items("exam_schedule", x -> true)) {
                    JsonObject o = copy(s, "id", "exam_title", "s_date", "e_date", "file_type");
                    o.addProperty("file_url", url(str(s, "file")));
                    out.add(o);
                }
                return out;
            case "get_student_result_new": {
                String code = p.get("student_yearly_code");
                JsonObject r = find("exam_results", "student_yearly_code", code), s = find("users", "student_yearly_code", code);
                JsonObject o = new JsonObject();
                if (r == null || s == null) {
                    o.addProperty("validation", "false");
                    o.add("mark", out);
                    return o;
                }
                JsonObject student = new JsonObject();
                student.addProperty("student_name", str(s, "first_name") + " " + str(s, "sur_name"));
                student.addProperty("standard", str(s, "standard_name") + " " + str(s, "division_name"));
                student.addProperty("exam_name", str(r, "exam_name"));
                o.add("student", student);
                for (JsonElement m : r.getAsJsonArray("mark")) out.add(copy(m.getAsJsonObject(), "exam_title", "subject_name", "total_marks", "marks"));
                o.add("mark", out);
                return o;
            }
            case "get_online_material":
                for (JsonObject m : items("study_material", x -> str(x, "standard_code").equals(p.get("standard_code")))) {
                    JsonObject o = copy(m, "standard_name", "title", "description");
                    o.addProperty("file_path", url(str(m, "file")));
                    out.add(o);
                }
                return out;
            case "get_complain":
                for (JsonObject c : items("complaints", x -> str(x, "student_code").equals(p.get("student_code")))) {
                    JsonObject o = copy(c, "date", "title", "description", "complaint_to", "first_name", "complaint_code");
                    o.addProperty("sr_no", String.valueOf(out.size() + 1));
                    o.addProperty("validation", "true");
                    out.add(o);
                }
                return out.size() == 0 ? list(flag(false)) : out;
            case "get_complain_by_code": {
                JsonObject c = find("complaints", "complaint_code", p.get("complaint_code"));
                if (c == null) return list(flag(false));
                for (JsonElement m : c.getAsJsonArray("messages")) {
                    JsonObject o = copy(m.getAsJsonObject(), "description", "date", "sender_code", "first_name");
                    o.addProperty("validation", "true");
                    out.add(o);
                }
                return out;
            }
            case "send_complaint": {
                JsonObject c = find("complaints", "complaint_code", p.get("complaint_code"));
                boolean ok = c != null && !blank(p.get("description"));
                if (ok) {
                    JsonObject parent = find("users", "student_code", str(c, "student_code"));
                    JsonObject m = new JsonObject();
                    m.addProperty("description", p.get("description"));
                    m.addProperty("date", now());
                    m.addProperty("sender_code", "1");
                    m.addProperty("first_name", parent == null ? "" : str(parent, "name"));
                    c.getAsJsonArray("messages").add(m);
                }
                return list(flag(ok));
            }
            case "get_timetable_month_year":
                for (JsonObject t : items("timetables", x -> str(x, "standard_code").equals(p.get("standard_code"))
                        && str(x, "division_name").equals(p.get("division_name")))) {
                    JsonObject o = copy(t, "id", "month_year");
                    o.addProperty("validation", "true");
                    out.add(o);
                }
                return out;
            case "get_timetable": {
                JsonObject t = find("timetables", "id", p.get("id"));
                JsonObject o = flag(t != null && t.has("file"));
                o.addProperty("file_path", t == null ? "" : url(str(t, "file")));
                return o;
            }
            case "update_student_photo": {
                String photo = p.get("student_photo"), fileName = p.get("student_photo#filename");
                if (u == null || photo == null || photo.isEmpty() || fileName == null) return out;
                Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(fileName);
                String name = "photo_" + str(u, "usercode") + "_" + System.currentTimeMillis() + "_" + (++uploads)
                        + (ext.find() ? ext.group().toLowerCase() : ".jpg");
                Files.write(uploadDir.resolve(name), photo.getBytes(ISO_8859_1));
                uploadDir.resolve(name).toFile().deleteOnExit();
                u.addProperty("image_name", name);
                JsonObject o = new JsonObject();
                o.addProperty("image_path", url(name));
                o.addProperty("image_name", name);
                out.add(o);
                return out;
            }
            default:
                return null;
        }
    }

    /** The login/profile answer: every key the app reads; an unknown user gets them all empty. */
    static JsonObject profile(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : PROFILE_KEYS)
            o.addProperty(k, u == null ? "" : k.equals("image") ? url(str(u, "image_name")) : str(u, k));
        o.addProperty("validation", u == null ? "false" : "true");
        if (u == null) o.addProperty("msg", "No profile found");
        return o;
    }

    /** Rows meant for the user's standard (or for every standard, standard_code ""). */
    static Predicate<JsonObject> forStandard(JsonObject u) {
        return x -> u != null && (str(x, "standard_code").isEmpty() || str(x, "standard_code").equals(str(u, "standard_code")));
    }

    static List<JsonObject> items(String list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(list)) for (JsonElement e : data.getAsJsonArray(list))
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject find(String list, String key, String value) {
        List<JsonObject> l = value == null ? List.of() : items(list, x -> str(x, key).equals(value));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The given keys of a data item; a key the item lacks is left out, as a server sends what it has. */
    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.addProperty(k, str(src, k));
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject flag(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("validation", ok ? "true" : "false");
        return o;
    }

    static JsonArray list(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String url(String name) {
        return name.isEmpty() ? "" : FILES_URL + name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            else if (!kv.isEmpty()) p.put(URLDecoder.decode(kv, UTF_8), "");
        }
    }

    /** multipart/form-data: text parts as UTF-8 values; a file part keeps its bytes (as ISO-8859-1) and name+"#filename". */
    static void multipart(byte[] body, String contentType, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return;
        String s = new String(body, ISO_8859_1), delim = "--" + bm.group(1);
        int at = s.indexOf(delim);
        while (at >= 0 && !s.startsWith("--", at + delim.length())) {
            int next = s.indexOf("\r\n" + delim, at + delim.length());
            if (next < 0) break;
            String part = s.substring(at + delim.length() + 2, next);
            int h = part.indexOf("\r\n\r\n");
            String name = h < 0 ? null : attr(part.substring(0, h), "name"), file = h < 0 ? null : attr(part.substring(0, h), "filename");
            if (name != null && file != null) {
                p.put(name, part.substring(h + 4));
                p.put(name + "#filename", file);
            } else if (name != null) {
                p.put(name, new String(part.substring(h + 4).getBytes(ISO_8859_1), UTF_8));
            }
            at = next + 2;
        }
    }

    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A served file: an uploaded photo or one of the data folder's files; null when there is none. */
    static Path file(String name) {
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) return null;
        for (Path dir : new Path[]{uploadDir, filesDir})
            if (Files.isRegularFile(dir.resolve(name))) return dir.resolve(name);
        return null;
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }
}
