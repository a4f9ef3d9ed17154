// Stand-in for the ACMS collections server (https://api.collections.example/acms/v1), which can't be had here:
// a small in-memory HTTP server (JDK HttpServer + Gson) that serves the same API at http://127.0.0.1:PORT/acms/v1,
// with agents, collected-for reasons and collection modes read from a JSON data file (default stubs/data.json).
// Users, tokens, reset codes and collections live in memory only and are lost when it stops.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CollectionsServer {
    private static final String BASE = "/acms/v1";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** How long a login token stays valid; may be changed while running. */
    public volatile long tokenLifetimeMillis;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Map<String, String>> agents, collectedFor, collectedModes;
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Map<String, String>> collections = new ArrayList<>();

    private static final class User { String id, firstname, lastname, email, mobile, password, resetCode; }
    private record Session(User user, long created) {}
    private static final class Data { List<Map<String, String>> agents, collected_for, collected_modes; }

    /** Thrown by the endpoint code to answer with {"error": message} and the given status. */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message, null, false, false); this.status = status; }
    }

    public CollectionsServer(int port, long tokenLifetimeMillis, Path data) {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        try {
            Data d = GSON.fromJson(new String(Files.readAllBytes(data), UTF_8), Data.class);
            if (d == null || d.agents == null || d.collected_for == null || d.collected_modes == null)
                throw new IOException(data + " needs the lists agents, collected_for and collected_modes");
            agents = List.copyOf(d.agents);
            collectedFor = List.copyOf(d.collected_for);
            collectedModes = List.copyOf(d.collected_modes);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + BASE; }

    /** The collections recorded so far, oldest first. */
    public synchronized List<Map<String, String>> collections() { return new ArrayList<>(collections); }

    public static void main(String[] args) {
        int port = 8080;
        long lifetimeSeconds = 3600;
        Path data = Paths.get("stubs/data.json");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length) usage("missing value for " + args[i]);
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--token-lifetime" -> lifetimeSeconds = Long.parseLong(args[i + 1]);
                case "--data" -> data = Paths.get(args[i + 1]);
                default -> usage("unknown option " + args[i]);
            }
        }
        CollectionsServer s = new CollectionsServer(port, lifetimeSeconds * 1000, data);
        s.start();
        System.out.println("Stand-in server at " + s.baseUrl());
    }

    private static void usage(String problem) {
        System.err.println(problem + "\nusage: CollectionsServer [--port N] [--token-lifetime SECONDS] [--data PATH]");
        System.exit(2);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = route(ex);
        } catch (Fail f) {
            status = f.status;
            reply = one("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            reply = one("error", "Internal error: " + e);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.startsWith(BASE + "/") ? path.substring(BASE.length()) : "";
        switch (ex.getRequestMethod() + " " + endpoint) {
            case "POST /register": return register(body(ex));
            case "POST /login": return login(body(ex));
            case "GET /search": auth(ex); return one("data", search(query(ex).get("agent")));
            case "GET /collectedfor": auth(ex); return one("data", collectedFor);
            case "GET /collectedmode": auth(ex); return one("data", collectedModes);
            case "POST /collection": return one("data", collect(auth(ex), body(ex)));
            case "POST /reset-request": return resetRequest(body(ex));
            case "POST /reset-validate": return resetValidate(body(ex));
            case "POST /reset-password": return resetPassword(body(ex));
            case "POST /change-password": return changePassword(auth(ex), body(ex));
            default: throw new Fail(404, "Not found");
        }
    }

    /** The JSON object body, with every primitive value read as a string (nulls, arrays and objects are dropped). */
    private static Map<String, String> body(HttpExchange ex) throws IOException {
        JsonElement json;
        try (Reader r = new InputStreamReader(ex.getRequestBody(), UTF_8)) {
            json = new JsonParser().parse(r);
        } catch (JsonParseException e) {
            throw new Fail(400, "Request body is not valid JSON");
        }
        if (!json.isJsonObject()) throw new Fail(400, "Request body must be a JSON object");
        Map<String, String> m = new HashMap<>();
        json.getAsJsonObject().entrySet().forEach(e -> {
            if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        });
        return m;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return m;
        for (String part : q.split("&")) {
            int i = part.indexOf('=');
            try {
                m.putIfAbsent(URLDecoder.decode(i < 0 ? part : part.substring(0, i), UTF_8),
                        i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Fail(400, "Malformed query string");
            }
        }
        return m;
    }

    private static String need(Map<String, String> body, String key) {
        String v = body.get(key);
        if (v == null || v.isBlank()) throw new Fail(400, "Missing " + key);
        return v;
    }

    private static Map<String, String> obj(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    // ---- endpoints ----

    private synchronized User findUser(String username) {
        if (username == null) return null;
        String name = username.trim();
        for (User u : users) if (u.email.equalsIgnoreCase(name) || u.mobile.equals(name)) return u;
        return null;
    }

    private synchronized User auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7) || header.substring(7).isBlank())
            throw new Fail(401, "Missing bearer token");
        String token = header.substring(7).trim();
        Session s = sessions.get(token);
        if (s == null) throw new Fail(401, "Invalid token");
        if (expired(s)) throw new Fail(401, "Token expired");
        return s.user();
    }

    private boolean expired(Session s) { return System.currentTimeMillis() - s.created() >= tokenLifetimeMillis; }

    private synchronized Map<String, String> register(Map<String, String> b) {
        String first = need(b, "firstname"), email = need(b, "email").trim(), mobile = need(b, "mobile").trim();
        String password = need(b, "password");
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) return obj("success", "false", "msg", "Email is already registered");
            if (u.mobile.equals(mobile)) return obj("success", "false", "msg", "Mobile is already registered");
        }
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.firstname = first;
        u.lastname = b.getOrDefault("lastname", "");
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        users.add(u);
        return obj("success", "true", "msg", "Registration successful");
    }

    private synchronized Map<String, String> login(Map<String, String> b) {
        User u = findUser(b.get("username"));
        if (u == null || !u.password.equals(b.get("password"))) throw new Fail(400, "Invalid username or password");
        sessions.values().removeIf(this::expired); // expired tokens keep answering "Token expired" until the next login
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) token.append(String.format("%02x", x));
        sessions.put(token.toString(), new Session(u, System.currentTimeMillis()));
        return obj("token", token.toString());
    }

    private List<Map<String, String>> search(String text) {
        List<Map<String, String>> found = new ArrayList<>();
        if (text == null || text.isBlank()) return found;
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (Map<String, String> a : agents)
            for (String field : new String[] {"tradename", "entityname", "agentcode"})
                if (a.getOrDefault(field, "").toLowerCase(Locale.ROOT).contains(t)) { found.add(a); break; }
        return found;
    }

    private static boolean hasId(List<Map<String, String>> list, String id) {
        return list.stream().anyMatch(m -> id.equals(m.get("id")));
    }

    private synchronized Map<String, String> collect(User u, Map<String, String> b) {
        String lead = need(b, "lead_id").trim(), forId = need(b, "collected_for").trim();
        String mode = need(b, "collected_mode").trim(), amount = need(b, "collected_amount").trim();
        if (agents.stream().noneMatch(a -> lead.equals(a.get("leadid")))) throw new Fail(400, "Unknown lead_id " + lead);
        if (!hasId(collectedFor, forId)) throw new Fail(400, "Unknown collected_for id " + forId);
        if (!hasId(collectedModes, mode)) throw new Fail(400, "Unknown collected_mode id " + mode);
        BigDecimal value = null;
        try { value = new BigDecimal(amount); } catch (NumberFormatException ignored) { }
        if (value == null || value.signum() <= 0) throw new Fail(400, "collected_amount must be a positive number");
        Map<String, String> c = Collections.unmodifiableMap(obj("id", String.valueOf(collections.size() + 1),
                "user_id", u.id, "lead_id", lead, "collected_for", forId, "collected_mode", mode, "collected_amount", amount));
        collections.add(c);
        return c;
    }

    private synchronized Map<String, String> resetRequest(Map<String, String> b) {
        User u = findUser(need(b, "username"));
        if (u == null) throw new Fail(404, "No user found with that email or mobile");
        // Four digits, which may start with 0.
        u.resetCode = String.format("%04d", RANDOM.nextInt(10000));
        System.out.println("SMS to " + u.mobile + ": Your ACMS reset code is " + u.resetCode);
        return obj("success", "true", "email", u.email, "mobile", u.mobile);
    }

    private synchronized User withCode(Map<String, String> b) {
        User u = findUser(b.get("username"));
        String code = b.get("resetcode");
        return u != null && u.resetCode != null && code != null && u.resetCode.equals(code.trim()) ? u : null;
    }

    private synchronized Map<String, String> resetValidate(Map<String, String> b) {
        User u = withCode(b);
        return u == null ? obj("valid", "0") : obj("valid", "1", "email", u.email, "mobile", u.mobile, "resetcode", u.resetCode);
    }

    private synchronized Map<String, String> resetPassword(Map<String, String> b) {
        User u = withCode(b);
        if (u == null) return obj("reset", "0", "message", "Invalid or expired reset code");
        u.password = need(b, "password");
        u.resetCode = null;
        return obj("reset", "1", "message", "Password has been reset");
    }

    private synchronized Map<String, String> changePassword(User u, Map<String, String> b) {
        String current = need(b, "password"), next = need(b, "newpassword");
        if (!u.password.equals(current)) throw new Fail(400, "Current password is incorrect");
        u.password = next;
        return obj("success", "true", "msg", "Password changed");
    }
}
