/*
 * Stand-in for the church backend, the payment site and the Twitter timeline (servers that can't
 * be had here). It listens on 127.0.0.1, port 80 for http and 443 for https, for the app's fixed
 * host names, which stubs/hosts points at this machine. State lives in memory, seeded from
 * stubs/server/seed.json: users register, verify and log in, and their token key and secret make
 * later requests theirs; profiles, comments, view counts, forum posts, loves, pastor messages and
 * payments change what later reads return.
 *
 * Run on its own: see README.md.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final int CONTENT_PAGE = 30, FORUM_PAGE = 15;
    static final DateTimeFormatter CONTENT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter FORUM_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");

    private static StubServer running;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final SecureRandom random = new SecureRandom();
    final Map<String, JsonObject> churches = new LinkedHashMap<>();
    /** Everything that can be viewed or commented, by id: media, albums, pictures, messages. */
    final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    final List<JsonObject> events = new ArrayList<>();
    final List<JsonObject> tweets = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final List<ForumPost> forum = new ArrayList<>();
    final List<JsonObject> pastorMessages = new ArrayList<>();
    final Map<Integer, JsonObject> transactions = new LinkedHashMap<>();
    /** What the server sent out by e-mail or SMS: one-time passcodes. */
    final List<String> outbox = new ArrayList<>();
    private int nextId = 100;
    private final List<HttpServer> servers = new ArrayList<>();

    public static class User {
        public int id;
        public String name, email, password, nickname = "", phone = "", birthday = "", gender = "",
                relationship = "", churchId, gcmId, deviceId, otp;
        public boolean verified;
        public final Set<Integer> paid = new HashSet<>();
    }

    static class ForumPost {
        int id, ownerId;
        Integer replyTo;
        String body, createdAt, churchId;
        final Set<Integer> lovers = new java.util.LinkedHashSet<>();
    }

    /** Starts the server once per JVM, unless something already listens on 127.0.0.1:80. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer server = new StubServer();
            server.seed(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8));
            try {
                server.listen();
            } catch (BindException alreadyListening) {
                server.stop();
                return null;
            }
            running = server;
        }
        return running;
    }

    public static StubServer get() {
        return running;
    }

    public static void main(String[] args) throws Exception {
        if (start() == null)
            System.out.println("Something already listens on 127.0.0.1:80");
        else
            System.out.println("Stand-in server listening on 127.0.0.1:80 (http) and :443 (https)");
        Thread.currentThread().join();
    }

    void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        servers.add(http);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        servers.add(https);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    void stop() {
        for (HttpServer server : servers)
            server.stop(0);
    }

    // ---------------------------------------------------------------- seed

    /** Adds the churches, content, events and tweets of a seed file's JSON; missing lists are empty. */
    public synchronized void seed(String json) {
        JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
        for (String list : new String[]{"churches", "media", "albums", "messages", "events", "tweets"})
            if (!seed.has(list))
                seed.add(list, new JsonArray());
        for (JsonElement e : seed.getAsJsonArray("churches"))
            churches.put(e.getAsJsonObject().get("church_id").getAsString(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("media"))
            add("media", e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("albums")) {
            JsonObject album = add("album", e.getAsJsonObject());
            JsonArray ids = new JsonArray();
            for (JsonElement p : album.remove("pictures").getAsJsonArray()) {
                JsonObject picture = p.getAsJsonObject();
                picture.add("church_id", album.get("church_id"));
                picture.addProperty("amount", 0);
                picture.add("currency", album.get("currency"));
                picture.addProperty("downloads", 0);
                ids.add(add("picture", picture).get("id"));
            }
            album.add("pictures", ids);
        }
        for (JsonElement e : seed.getAsJsonArray("messages"))
            add("message", e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("events")) {
            e.getAsJsonObject().addProperty("id", nextId++);
            events.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("tweets")) {
            e.getAsJsonObject().addProperty("id", nextId++);
            tweets.add(e.getAsJsonObject());
        }
    }

    private JsonObject add(String kind, JsonObject item) {
        item.addProperty("id", nextId++);
        item.addProperty("kind", kind);
        item.add("comments", new JsonArray());
        posts.put(item.get("id").getAsInt(), item);
        return item;
    }

    // ---------------------------------------------------------------- plumbing

    static class Request {
        final HttpExchange exchange;
        final String method, path;
        final Map<String, String> query, form;
        final JsonObject json;
        User user;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject parsed = null;
            if (type != null && type.contains("json") && !text.isEmpty())
                parsed = JsonParser.parseString(text).getAsJsonObject();
            json = parsed == null ? new JsonObject() : parsed;
            form = type != null && type.contains("form-urlencoded") ? parse(text) : new HashMap<>();
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String field(String name) {
            if (json.has(name) && !json.get(name).isJsonNull())
                return json.get(name).getAsString();
            return form.get(name);
        }

        int page() {
            String page = query.get("page");
            try {
                return page == null || page.isEmpty() ? 1 : Math.max(1, Integer.parseInt(page));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        static Map<String, String> parse(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty())
                return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (Exception e) {
                    map.put(k, v);
                }
            }
            return map;
        }
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(int code, Object body) {
        return new Reply(code, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement)
                o.add((String) pairs[i], (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean)
                o.addProperty((String) pairs[i], (Boolean) v);
            else
                o.addProperty((String) pairs[i], v == null ? null : v.toString());
        }
        return o;
    }

    private void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                request.user = authenticate(request);
                reply = route(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("status", 0, "message", String.valueOf(e)));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private User authenticate(Request r) {
        String key = r.header("Authorization-Key"), secret = r.header("Authorization-Secret");
        User user = key == null ? null : tokens.get(key);
        return user != null && secret != null && secret.equals(secrets.get(key)) ? user : null;
    }

    private final Map<String, String> secrets = new HashMap<>();

    /** The church of the signed-in user, else of the Authorization-Church-ID header. */
    private JsonObject churchOf(Request r) {
        String id = r.user != null && r.user.churchId != null ? r.user.churchId : r.header("Authorization-Church-ID");
        return id == null ? null : churches.get(id);
    }

    private Reply route(Request r) throws Exception {
        String m = r.method, p = r.path;
        Matcher x;
        if (p.startsWith("/files/"))
            return file(p.substring(7));
        if (p.equals("/1.1/statuses/user_timeline.json"))
            return timeline(r);
        if (p.equals("/church") || p.equals("/church/profile")) {
            JsonObject church = churchOf(r);
            return church == null ? json(404, obj("status", 0, "message", "Church not found"))
                    : ok(obj("status", 1, "data", churchJson(church)));
        }
        if (p.equals("/churches")) {
            JsonArray list = new JsonArray();
            churches.values().forEach(c -> list.add(churchJson(c)));
            return ok(obj("status", 1, "data", list));
        }
        if (m.equals("POST") && p.equals("/user/register"))
            return register(r);
        if (m.equals("POST") && p.equals("/user/login"))
            return login(r);
        if (m.equals("POST") && (p.equals("/user/verify") || p.equals("/user/skip_verification")))
            return verify(r, p.endsWith("verify"));
        if (p.equals("/logout"))
            return ok(obj("status", 1));
        if ((x = Pattern.compile("/user/profile/?(\\d*)").matcher(p)).matches())
            return profile(r, x.group(1));
        if ((x = Pattern.compile("/media/(\\d)").matcher(p)).matches())
            return content(r, Integer.parseInt(x.group(1)));
        if (p.equals("/messages"))
            return content(r, 7);
        if (p.equals("/events"))
            return events(r);
        if ((x = Pattern.compile("/albums/(\\d+)").matcher(p)).matches())
            return album(r, Integer.parseInt(x.group(1)));
        if (p.equals("/notifications"))
            return home(r);
        if (m.equals("POST") && (x = Pattern.compile("/post/download/(.+)").matcher(p)).matches())
            return viewed(new String(Base64.getMimeDecoder().decode(x.group(1)), StandardCharsets.UTF_8));
        if (m.equals("POST") && p.equals("/post/comment"))
            return comment(r);
        if (m.equals("POST") && p.equals("/contact-pastor"))
            return contactPastor(r);
        if (p.startsWith("/forum/"))
            return forum(r);
        if (m.equals("POST") && (x = Pattern.compile("/epage/([^/]+)/epayment-start").matcher(p)).matches())
            return paymentStart(r, x.group(1));
        if (m.equals("POST") && p.equals("/epayment-end"))
            return paymentEnd(r);
        if (p.equals("/epayment"))
            return paymentPage(r);
        return json(404, obj("status", 0, "message", "Not found: " + m + " " + p));
    }

    // ---------------------------------------------------------------- church and account

    private JsonObject churchJson(JsonObject church) {
        JsonObject c = church.deepCopy();
        c.remove("split_code");
        return c;
    }

    private JsonObject credentials(User user) {
        String key = Long.toHexString(random.nextLong()), secret = Long.toHexString(random.nextLong());
        tokens.put(key, user);
        secrets.put(key, secret);
        return obj("id", user.id, "credentials", obj("data", obj("token_key", key, "token_secret", secret)));
    }

    private User findUser(Request r) {
        String email = r.field("email"), phone = r.field("phone_number");
        for (User u : users.values())
            if (email != null ? email.equalsIgnoreCase(u.email) : phone != null && phone.equals(u.phone))
                return u;
        return null;
    }

    private Reply register(Request r) {
        String name = r.field("name"), email = r.field("email"), password = r.field("password");
        JsonObject errors = new JsonObject();
        if (name == null || name.trim().isEmpty())
            errors.add("user_name", array("The name field is required."));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errors.add("church_email", array("The email must be a valid email address."));
        else if (findUser(r) != null)
            errors.add("church_email", array("The email has already been taken."));
        if (password == null || password.length() < 6)
            errors.add("password", array("The password must be at least 6 characters."));
        if (errors.size() > 0)
            return json(422, obj("message", errors));
        User user = new User();
        user.id = nextId++;
        user.name = name.trim();
        user.email = email;
        user.password = password;
        user.otp = Integer.toString(1000 + random.nextInt(9000)) + (char) ('A' + random.nextInt(26));
        users.put(user.id, user);
        outbox.add(email + ": " + user.otp);
        return ok(obj("data", obj("otp", true, "id", user.id)));
    }

    private static JsonArray array(String text) {
        JsonArray a = new JsonArray();
        a.add(text);
        return a;
    }

    private Reply login(Request r) {
        User user = findUser(r);
        if (user == null || !user.password.equals(r.field("password")))
            return json(401, obj("message", "These credentials do not match our records."));
        if (!user.verified)
            return ok(obj("data", obj("otp", true, "id", user.id)));
        return ok(obj("data", credentials(user)));
    }

    private Reply verify(Request r, boolean checkCode) {
        User user = findUser(r);
        if (user == null)
            return json(404, obj("error", "No such user"));
        String code = r.field("passcode");
        if (checkCode && (code == null || user.otp == null || !user.otp.equalsIgnoreCase(code)))
            return json(422, obj("error", "Incorrect OTP"));
        user.verified = true;
        if (r.field("church_id") != null && churches.containsKey(r.field("church_id")))
            user.churchId = r.field("church_id");
        return ok(obj("data", credentials(user)));
    }

    private JsonObject profileJson(User u) {
        return obj("id", u.id, "name", u.name, "nickname", u.nickname, "email", u.email, "phone_number", u.phone,
                "birthday", u.birthday, "gender", u.gender, "relationship_status", u.relationship,
                "church_id", u.churchId);
    }

    private Reply profile(Request r, String id) {
        if (r.user == null)
            return json(401, obj("error", obj("message", "Unauthorized")));
        if (!id.isEmpty()) {
            User other = users.get(Integer.parseInt(id));
            return other == null ? json(404, obj("error", obj("message", "No such user"))) : ok(obj("data", profileJson(other)));
        }
        if (r.method.equals("PUT")) {
            for (String f : new String[]{"name", "nickname", "phone_number", "birthday"})
                if (r.field(f) == null || r.field(f).trim().isEmpty())
                    return json(422, obj("error", obj("message", "The " + f + " field is required.")));
            String nickname = r.field("nickname").trim();
            for (User u : users.values())
                if (u != r.user && nickname.equalsIgnoreCase(u.nickname))
                    return json(422, obj("error", obj("message", "The nickname has already been taken.")));
            User u = r.user;
            u.name = r.field("name").trim();
            u.nickname = nickname;
            u.phone = r.field("phone_number");
            u.birthday = r.field("birthday");
            if (r.field("email") != null && !r.field("email").isEmpty())
                u.email = r.field("email");
            u.gender = r.field("gender") == null ? u.gender : r.field("gender");
            u.relationship = r.field("relationship_status") == null ? u.relationship : r.field("relationship_status");
            if (churches.containsKey(r.field("church_id")))
                u.churchId = r.field("church_id");
            u.gcmId = r.field("gcm_id");
            u.deviceId = r.field("device_id");
        }
        return ok(obj("data", profileJson(r.user)));
    }

    public User userByEmail(String email) {
        for (User u : users.values())
            if (u.email.equalsIgnoreCase(email))
                return u;
        return null;
    }

    // ---------------------------------------------------------------- content

    private boolean paid(Request r, int id) {
        return r.user != null && r.user.paid.contains(id);
    }

    private JsonObject itemJson(Request r, JsonObject item) {
        int id = item.get("id").getAsInt();
        String kind = item.get("kind").getAsString();
        if (kind.equals("message"))
            return obj("id", id + "", "message", item.get("message"), "created_at", item.get("created_at"),
                    "comments", item.get("comments"));
        int amount = paid(r, id) ? 0 : item.get("amount").getAsInt();
        if (kind.equals("album")) {
            int cover = item.getAsJsonArray("pictures").get(0).getAsInt();
            return obj("id", id + "", "album_title", item.get("album_title"), "album_desc", item.get("downloads").getAsString(),
                    "init_image", posts.get(cover).get("file_path"), "amount", amount, "currency", item.get("currency"),
                    "created_at", item.get("created_at"), "comments", item.get("comments"));
        }
        return obj("id", id + "", "message", item.get("message"), "downloads", item.get("downloads").getAsString(),
                "file_path", item.get("file_path"), "amount", amount, "currency", item.get("currency"),
                "created_at", item.get("created_at"), "comments", item.get("comments"));
    }

    private List<JsonObject> newestFirst(List<JsonObject> items, String dateKey) {
        items.sort(Comparator.comparing((JsonObject o) -> o.get(dateKey).getAsString()).reversed());
        return items;
    }

    private List<JsonObject> contentOf(JsonObject church, int type) {
        String churchId = church.get("church_id").getAsString();
        return newestFirst(posts.values().stream().filter(o -> o.get("church_id").getAsString().equals(churchId))
                .filter(o -> {
                    String kind = o.get("kind").getAsString();
                    return type == 7 ? kind.equals("message") : type == 3 ? kind.equals("album")
                            : kind.equals("media") && o.get("type").getAsInt() == type;
                }).collect(Collectors.toList()), "created_at");
    }

    private Reply page(Request r, List<JsonElement> all) {
        int page = r.page(), from = Math.min((page - 1) * CONTENT_PAGE, all.size()), to = Math.min(from + CONTENT_PAGE, all.size());
        JsonArray content = new JsonArray();
        all.subList(from, to).forEach(content::add);
        return ok(obj("status", 1, "data", obj("content", content, "page_data", obj("current_page", page,
                "next", page + 1, "has_next", to < all.size(), "per_page", CONTENT_PAGE, "total", all.size()))));
    }

    private Reply content(Request r, int type) {
        JsonObject church = churchOf(r);
        if (church == null)
            return json(401, obj("status", 0, "message", "Unknown church"));
        return page(r, contentOf(church, type).stream().map(o -> (JsonElement) itemJson(r, o)).collect(Collectors.toList()));
    }

    private Reply events(Request r) {
        JsonObject church = churchOf(r);
        if (church == null)
            return json(401, obj("status", 0, "message", "Unknown church"));
        String id = church.get("church_id").getAsString();
        return page(r, newestFirst(events.stream().filter(e -> e.get("church_id").getAsString().equals(id))
                .collect(Collectors.toList()), "start_time").stream().map(e -> {
            JsonObject o = e.deepCopy();
            o.remove("church_id");
            return (JsonElement) o;
        }).collect(Collectors.toList()));
    }

    private Reply album(Request r, int id) {
        JsonObject album = posts.get(id);
        if (album == null || !album.get("kind").getAsString().equals("album"))
            return json(404, obj("status", 0, "message", "No such album"));
        JsonArray pictures = new JsonArray();
        for (JsonElement p : album.getAsJsonArray("pictures"))
            pictures.add(itemJson(r, posts.get(p.getAsInt())));
        return ok(obj("status", 1, "data", pictures));
    }

    private Reply home(Request r) {
        JsonObject church = churchOf(r);
        if (church == null)
            return json(401, obj("status", 0, "message", "Unknown church"));
        List<JsonObject> items = new ArrayList<>();
        for (int type : new int[]{1, 2, 3, 4, 5, 7})
            for (JsonObject o : contentOf(church, type)) {
                JsonObject item = itemJson(r, o);
                JsonObject home = obj("id", item.get("id"), "upload_type", type, "reference", item.get("id"),
                        "created_at", item.get("created_at"), "comments", item.get("comments"),
                        "message", type == 3 ? item.get("album_title") : item.get("message"),
                        "downloads", type == 3 ? item.get("album_desc") : type == 7 ? "0" : item.get("downloads"),
                        "file_path", type == 3 ? item.get("init_image") : type == 7 ? "" : item.get("file_path"),
                        "amount", type == 7 ? 0 : item.get("amount").getAsInt(),
                        "currency", type == 7 ? "NGN" : item.get("currency"));
                items.add(home);
            }
        JsonArray content = new JsonArray();
        newestFirst(items, "created_at").stream().limit(CONTENT_PAGE).forEach(content::add);
        return ok(obj("status", 1, "data", obj("content", content)));
    }

    private Reply viewed(String id) {
        JsonObject item = id.matches("\\d+") ? posts.get(Integer.parseInt(id)) : null;
        if (item == null || !item.has("downloads"))
            return json(404, obj("status", 0, "message", "No such post"));
        item.addProperty("downloads", item.get("downloads").getAsInt() + 1);
        return ok(obj("status", 1, "data", obj("id", id, "downloads", item.get("downloads").getAsInt())));
    }

    private Reply comment(Request r) {
        if (r.user == null)
            return json(401, obj("status", 0, "message", "Unauthorized"));
        String id = r.field("post_id"), message = r.field("message");
        JsonObject item = id != null && id.matches("\\d+") ? posts.get(Integer.parseInt(id)) : null;
        if (item == null || message == null || message.trim().isEmpty())
            return json(422, obj("status", 0, "message", "A post and a message are required"));
        item.getAsJsonArray("comments").add(obj("user", obj("user_name", r.user.name), "message", message));
        return ok(obj("status", 1));
    }

    private Reply contactPastor(Request r) {
        JsonObject church = churchOf(r);
        if (r.user == null || church == null)
            return json(401, obj("status", 0, "message", "Unauthorized"));
        String subject = r.field("subject"), message = r.field("message");
        if (subject == null || subject.isEmpty() || message == null || message.isEmpty())
            return json(422, obj("status", 0, "message", "Subject and message are required"));
        pastorMessages.add(obj("church_id", church.get("church_id"), "from", r.user.email, "recipient", r.field("recipient"),
                "subject", subject, "message", message, "device_id", r.field("device_id")));
        return ok(obj("status", 1));
    }

    /** The messages the pastor of a church received. */
    public List<JsonObject> pastorMessages(String churchId) {
        return pastorMessages.stream().filter(o -> o.get("church_id").getAsString().equals(churchId)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- forum

    private JsonObject forumJson(ForumPost post) {
        User owner = users.get(post.ownerId);
        JsonArray lovers = new JsonArray();
        post.lovers.forEach(lovers::add);
        return obj("id", post.id, "body", post.body, "reply_count", replies(post).size(), "love", post.lovers.size(),
                "created_at", post.createdAt, "owner", obj("id", owner.id, "nickname", owner.nickname),
                "lovers", lovers, "reply_to", post.replyTo);
    }

    private List<ForumPost> replies(ForumPost post) {
        return forum.stream().filter(f -> f.replyTo != null && f.replyTo == post.id).collect(Collectors.toList());
    }

    private ForumPost forumPost(int id) {
        return forum.stream().filter(f -> f.id == id).findFirst().orElse(null);
    }

    private Reply forumPage(Request r, List<ForumPost> all) {
        List<ForumPost> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingInt((ForumPost f) -> f.id).reversed());
        int page = r.page(), from = Math.min((page - 1) * FORUM_PAGE, sorted.size()), to = Math.min(from + FORUM_PAGE, sorted.size());
        JsonArray data = new JsonArray();
        sorted.subList(from, to).forEach(f -> data.add(forumJson(f)));
        return ok(obj("data", data, "meta", obj("pagination", obj("total", sorted.size(), "count", to - from,
                "per_page", FORUM_PAGE, "current_page", page, "total_pages", (sorted.size() + FORUM_PAGE - 1) / FORUM_PAGE))));
    }

    private Reply forum(Request r) {
        if (r.user == null)
            return json(401, obj("error", obj("message", "Unauthorized")));
        String p = r.path, church = r.user.churchId;
        Matcher x;
        if (p.equals("/forum/newsfeed"))
            return forumPage(r, forum.stream().filter(f -> f.replyTo == null && f.churchId.equals(church)).collect(Collectors.toList()));
        if (p.equals("/forum/mentions")) {
            Pattern mention = Pattern.compile("(^|\\W)@" + Pattern.quote(r.user.nickname) + "\\b", Pattern.CASE_INSENSITIVE);
            return forumPage(r, r.user.nickname.isEmpty() ? new ArrayList<>() : forum.stream()
                    .filter(f -> f.churchId.equals(church) && mention.matcher(f.body).find()).collect(Collectors.toList()));
        }
        if ((x = Pattern.compile("/forum/timeline/(\\d+)").matcher(p)).matches()) {
            int owner = Integer.parseInt(x.group(1));
            return forumPage(r, forum.stream().filter(f -> f.ownerId == owner).collect(Collectors.toList()));
        }
        if (r.method.equals("POST") && p.equals("/forum/post")) {
            String body = r.field("body");
            if (body == null || body.trim().isEmpty() || body.length() > 200)
                return ok(obj("data", obj("status", false, "message", "A post must have 1 to 200 characters.")));
            ForumPost post = new ForumPost();
            if (r.field("reply_to") != null && !r.field("reply_to").isEmpty()) {
                ForumPost parent = r.field("reply_to").matches("\\d+") ? forumPost(Integer.parseInt(r.field("reply_to"))) : null;
                if (parent == null)
                    return ok(obj("data", obj("status", false, "message", "The post you reply to is gone.")));
                post.replyTo = parent.id;
            }
            post.id = nextId++;
            post.ownerId = r.user.id;
            post.churchId = church;
            post.body = body;
            post.createdAt = ZonedDateTime.now(ZoneOffset.UTC).format(FORUM_DATE);
            forum.add(post);
            return ok(obj("data", obj("status", true, "message", post.replyTo == null ? "Post created!" : "Reply sent!")));
        }
        if (r.method.equals("POST") && (x = Pattern.compile("/forum/post/(\\d+)/reactions").matcher(p)).matches()) {
            ForumPost post = forumPost(Integer.parseInt(x.group(1)));
            if (post == null || !"love".equals(r.field("reaction")))
                return ok(obj("data", obj("status", false, "message", "Nothing to love here.")));
            if (!post.lovers.add(r.user.id))
                return ok(obj("data", obj("status", false, "message", "You already love this post.")));
            return ok(obj("data", obj("status", true, "message", "You love this post!")));
        }
        if ((x = Pattern.compile("/forum/post/(\\d+)").matcher(p)).matches()) {
            ForumPost post = forumPost(Integer.parseInt(x.group(1)));
            if (post == null)
                return json(404, obj("error", obj("message", "No such post")));
            JsonObject data = forumJson(post);
            JsonArray replies = new JsonArray();
            replies(post).forEach(f -> replies.add(forumJson(f)));
            data.add("replies", obj("data", replies));
            return ok(obj("data", data));
        }
        return json(404, obj("error", obj("message", "Not found")));
    }

    // ---------------------------------------------------------------- payment

    private Reply paymentStart(Request r, String epage) {
        JsonObject church = churches.values().stream().filter(c -> c.get("epage").getAsString().equals(epage)).findFirst().orElse(null);
        if (r.user == null || church == null)
            return json(401, obj("status", 0, "message", "Unauthorized"));
        String amount = r.form.get("amount");
        if (amount == null || !amount.matches("\\d+") || Integer.parseInt(amount) <= 0)
            return json(422, obj("status", 0, "message", "The amount must be a whole number above 0"));
        int id = nextId++;
        String ref = "TX" + id + "-" + Long.toHexString(random.nextLong() & 0xffffffL);
        transactions.put(id, obj("id", id, "transaction_ref", ref, "split_code", church.get("split_code"),
                "user_id", r.user.id, "church_id", church.get("church_id"), "email", r.form.get("email"), "amount", Integer.parseInt(amount),
                "currency", r.form.get("currency"), "giving_cause", r.form.get("giving_cause"), "note", r.form.get("note"),
                "anonymous", r.form.get("anonymous"), "status", "pending"));
        return ok(obj("status", 1, "data", obj("id", id, "transaction_ref", ref, "split_code", church.get("split_code"))));
    }

    private Reply paymentEnd(Request r) {
        String id = r.form.get("id");
        JsonObject tx = id != null && id.matches("\\d+") ? transactions.get(Integer.parseInt(id)) : null;
        if (r.user == null || tx == null || tx.get("user_id").getAsInt() != r.user.id
                || !tx.get("transaction_ref").getAsString().equals(r.form.get("transaction_ref")))
            return json(422, obj("status", 0, "message", "No such transaction"));
        tx.addProperty("status", "paid");
        String note = tx.get("note").isJsonNull() ? "" : tx.get("note").getAsString();
        if ("CONTENT".equals(tx.get("giving_cause").getAsString()) && note.matches("\\d+"))
            r.user.paid.add(Integer.parseInt(note));
        JsonObject receipt = tx.deepCopy();
        receipt.remove("user_id");
        return ok(obj("status", 1, "data", receipt));
    }

    private Reply paymentPage(Request r) {
        String id = r.query.get("id"), content = r.query.get("content");
        JsonObject tx = id != null && id.matches("\\d+") ? transactions.get(Integer.parseInt(id)) : null;
        StringBuilder html = new StringBuilder("<html><body>");
        if (tx == null)
            html.append("<h1>No such payment</h1>");
        else if (content == null)
            html.append("<h1>Payment ").append(tx.get("transaction_ref").getAsString()).append("</h1><p>")
                    .append(tx.get("amount").getAsInt()).append(' ').append(tx.get("currency").getAsString())
                    .append(" for ").append(tx.get("giving_cause").getAsString()).append("</p><p>Processing your card...</p>");
        else
            html.append("<h1>Receipt</h1><p>Payment ").append(tx.get("transaction_ref").getAsString()).append(": ")
                    .append(tx.get("status").getAsString()).append("</p>");
        return new Reply(tx == null ? 404 : 200, "text/html", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- tweets and files

    private Reply timeline(Request r) {
        // Reads only screen_name and count: exclude_replies and include_rts are ignored and no
        // authorization is checked, whereas Twitter's user_timeline filters by both and requires
        // an authenticated request.
        String name = r.query.getOrDefault("screen_name", "");
        int count = 20;
        try {
            count = Integer.parseInt(r.query.getOrDefault("count", "20"));
        } catch (NumberFormatException ignored) {
        }
        JsonArray list = new JsonArray();
        // Each tweet carries just id, text, created_at and user.screen_name, and count has no
        // upper bound here, whereas Twitter returns full tweet objects and caps count at 200.
        newestFirst(tweets.stream().filter(t -> t.get("screen_name").getAsString().equalsIgnoreCase(name))
                .collect(Collectors.toList()), "created_at").stream().limit(count).forEach(t ->
                list.add(obj("id", t.get("id"), "text", t.get("text"), "created_at", t.get("created_at"),
                        "user", obj("screen_name", t.get("screen_name")))));
        return ok(list);
    }

    private Reply file(String name) throws Exception {
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() & 0xFFFFFF);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        if (name.endsWith(".pdf"))
            return new Reply(200, "application/pdf", pdf(name).getBytes(StandardCharsets.ISO_8859_1));
        if (name.endsWith(".mp3") || name.endsWith(".mp4")) {
            byte[] bytes = new byte[4096];
            byte[] head = (name.endsWith(".mp3") ? "ID3" : "\0\0\0\u0018ftypmp42").getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(head, 0, bytes, 0, head.length);
            return new Reply(200, name.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", bytes);
        }
        return json(404, obj("status", 0, "message", "No such file"));
    }

    /** A small two-page PDF naming the file. */
    static String pdf(String title) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 5 0 R /Resources << /Font << /F1 6 0 R >> >> >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 5 0 R /Resources << /Font << /F1 6 0 R >> >> >>");
        String text = "BT /F1 18 Tf 20 100 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format("%010d 00000 n \n", offset));
        return pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n").toString();
    }
}
