/*
 * Stand-in for the marketplace server (which can't be had); test-only, not part of the app.
 * Serves the app's twelve calls, POST /api/<name> with form-urlencoded fields, working on an
 * in-memory store loaded from seed.json (class path resource, else stubs/server/seed.json).
 * Every answer is HTTP 200 with {"status", "message", "data"}: status 200 on success, else 400
 * (bad request), 401 (bad session_token or password), 403 (not yours) or 404 (unknown id), with
 * the reason in "message" and data {}. Tense comes from the UTC times: 2 upcoming, 1 ongoing, 0 past.
 * MarketServer.launch(0) starts it on a free port of 127.0.0.1 and sets app.server.url to it.
 * getStore()/list(name) give the live store; requests holds each call's fields plus "_call".
 */
package com.talreRix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MarketServer {
    private final JsonObject store;
    private HttpServer http;
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    public MarketServer() { this(seedReader()); }

    public MarketServer(Reader seed) { store = new Gson().fromJson(seed, JsonObject.class); }

    private static Reader seedReader() {
        InputStream in = MarketServer.class.getClassLoader().getResourceAsStream("seed.json");
        try {
            return new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/seed.json"), UTF_8);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** Starts a server with the seed on port (0: a free one) and points the app at it. */
    public static MarketServer launch(int port) throws IOException {
        MarketServer server = new MarketServer();
        server.start(port);
        System.setProperty("app.server.url", server.url());
        return server;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Marketplace stand-in at " + launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public JsonObject getStore() { return store; }

    public JsonArray list(String name) { return store.getAsJsonArray(name); }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { if (http != null) http.stop(0); }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), UTF_8)).lines().collect(Collectors.joining());
        Map<String, String> p = new HashMap<String, String>() { // "" for a missing field
            @Override public String get(Object key) { return containsKey(key) ? super.get(key) : ""; }
        };
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Map<String, String> logged = new HashMap<>(p);
        logged.put("_call", name);
        requests.add(logged);
        JsonObject out = new JsonObject();
        try {
            synchronized (store) {
                out.add("data", call(name, p));
            }
            out.addProperty("status", 200);
            out.addProperty("message", "Success");
        } catch (RuntimeException e) {
            out.addProperty("status", e instanceof Fail ? ((Fail) e).status : 500);
            out.addProperty("message", e instanceof Fail ? e.getMessage() : e.toString());
            out.add("data", new JsonObject());
        }
        byte[] bytes = out.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonElement call(String name, Map<String, String> p) {
        switch (name) {
            case "checkEmailExist": return checkEmail(p);
            case "customerLOGIN": return login(p);
            case "getReferralInfo": return user(p).get("referral");
            case "getBookingDetail": return booking(user(p), p.get("transaction_id"));
            case "acceptRescheduleAppointment": return answerReschedule(p, true);
            case "rejectRescheduleAppointment": return answerReschedule(p, false);
            case "bookingSessionReview": return review(p);
            case "getSessionDetail": return session(p);
            case "joinSession": return join(p);
            case "checkPackageSubscribed": return subscribed(p);
            case "packagesCheckout": return transaction(user(p), "package_id", get("packages", "id", p.get("package_id"), "Package"), false);
            case "getAllExpertPackages": return packages(p);
            default: throw new Fail(404, "Unknown call " + name);
        }
    }

    private JsonElement checkEmail(Map<String, String> p) {
        JsonObject u = first("users", "email", p.get("email").trim());
        if (u == null) return new JsonObject();
        JsonObject out = one("email_status", u.get("status"));
        out.add("given_name", u.get("given_name"));
        out.add("image", u.get("image"));
        return out;
    }

    private JsonElement login(Map<String, String> p) {
        JsonObject u = first("users", "email", p.get("email").trim());
        if (u == null) throw new Fail(404, "No account found with this email");
        if (!"accepted".equals(s(u, "status"))) throw new Fail(401, "This account can't log in (" + s(u, "status") + ")");
        if (!s(u, "password").equals(p.get("password"))) throw new Fail(401, "Incorrect password");
        JsonObject out = u.deepCopy();
        for (String k : new String[]{"password", "referral", "status"}) out.remove(k);
        return out;
    }

    private JsonObject booking(JsonObject me, String id) {
        JsonObject b = ownBooking(me, id), out = b.deepCopy(), rq = out.getAsJsonObject("reschedule_request");
        boolean buyer = s(me, "person_id").equals(s(b, "buyer_id"));
        int tense = tense(b);
        out.addProperty("tense", tense);
        out.add("expert_details", person(s(b, "expert_id")));
        out.addProperty("other_person_id", buyer ? s(b, "expert_id") : s(b, "buyer_id"));
        out.addProperty("reschedule_appointment_id", rq == null ? -1 : rq.get("id").getAsInt());
        out.addProperty("accept_required_reschedule", rq != null && !s(rq, "by").equals(s(me, "person_id")));
        out.addProperty("can_request_reschedule", rq == null && tense == 2 && out.get("booking_type").getAsInt() != 2);
        if (rq != null) {
            out.addProperty("last_reschedule_request_date", time(s(rq, "start_time"), "dd-MM-yyyy"));
            out.addProperty("last_reschedule_request_duration", time(s(rq, "start_time"), "hh:mm a") + " - " + time(s(rq, "end_time"), "hh:mm a"));
        }
        JsonArray reviews = comments("transaction_id", id);
        if (reviews.size() > 0) out.add("booking_review", reviews.get(0));
        out.remove("reschedule_request");
        return out;
    }

    /** The stored booking with the given transaction_id, if the caller is its buyer or expert. */
    private JsonObject ownBooking(JsonObject me, String id) {
        JsonObject b = get("bookings", "transaction_id", id, "Booking");
        String pid = s(me, "person_id");
        if (!pid.equals(s(b, "buyer_id")) && !pid.equals(s(b, "expert_id"))) throw new Fail(404, "Booking not found");
        return b;
    }

    private JsonElement answerReschedule(Map<String, String> p, boolean accept) {
        JsonObject me = user(p), b = ownBooking(me, p.get("transaction_id")), rq = b.getAsJsonObject("reschedule_request");
        if (rq == null || !s(rq, "id").equals(p.get("reschedule_appointment_id"))) throw new Fail(404, "No pending reschedule request");
        if (s(rq, "by").equals(s(me, "person_id"))) throw new Fail(403, "You can't answer your own request");
        if (accept) {
            b.add("start_time", rq.get("start_time"));
            b.add("end_time", rq.get("end_time"));
        }
        JsonObject entry = one("action", new JsonPrimitive("Reschedule request " + (accept ? "accepted" : "declined") + " by " + s(me, "given_name")));
        entry.addProperty("datetime", now());
        b.getAsJsonArray("reschedule_activity").add(entry);
        b.remove("reschedule_request");
        return new JsonObject();
    }

    private JsonElement review(Map<String, String> p) {
        JsonObject me = user(p);
        String pid = s(me, "person_id");
        if (!p.get("rating_id").isEmpty()) {
            JsonObject r = get("reviews", "id", p.get("rating_id"), "Review");
            if (!pid.equals(s(r, "person_id"))) throw new Fail(403, "You can only change your own review");
            if (!"1".equals(p.get("delete"))) return comment(fill(r, p));
            list("reviews").remove(r);
            String key = r.has("transaction_id") ? "transaction_id" : "session_id";
            return comments(key, s(r, key));
        }
        boolean onBooking = p.containsKey("transaction_id");
        String key = onBooking ? "transaction_id" : "session_id", target = p.get(onBooking ? key : "expert_session_id");
        if (onBooking) ownBooking(me, target);
        else get("sessions", "id", target, "Session");
        for (JsonElement e : list("reviews"))
            if (target.equals(s(e.getAsJsonObject(), key)) && pid.equals(s(e.getAsJsonObject(), "person_id")))
                throw new Fail(400, "You have already reviewed this");
        JsonObject r = one("id", new JsonPrimitive(nextId()));
        r.addProperty("person_id", pid);
        r.addProperty(key, Integer.parseInt(target));
        r.addProperty("type", 0);
        list("reviews").add(fill(r, p));
        return comment(r);
    }

    private JsonObject fill(JsonObject r, Map<String, String> p) {
        String text = p.get("review").trim();
        int stars = p.get("star_count").isEmpty() ? 0 : (int) Float.parseFloat(p.get("star_count"));
        if (text.isEmpty() || stars < 1 || stars > 5) throw new Fail(400, "A review needs 1 to 5 stars and some text");
        r.addProperty("content", text);
        r.addProperty("star_count", stars);
        r.addProperty("updated_at", now());
        return r;
    }

    private JsonElement session(Map<String, String> p) {
        viewer(p);
        JsonObject s = get("sessions", "id", p.get("session_id"), "Session"), out = s.deepCopy();
        out.addProperty("tense", tense(s));
        out.add("session_author", person(s(s, "author_id")));
        JsonArray attendees = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("attendee_ids")) {
            JsonObject who = person(id.getAsString()), a = one("person_id", who.get("id"));
            a.add("displayed_name", who.get("displayed_name"));
            a.add("image_url", who.get("image_url"));
            attendees.add(a);
        }
        out.add("attendees", attendees);
        out.add("session_review", comments("session_id", s(s, "id")));
        out.remove("attendee_ids");
        return out;
    }

    private JsonElement join(Map<String, String> p) {
        JsonObject me = user(p), s = get("sessions", "id", p.get("session_id"), "Session");
        JsonArray ids = s.getAsJsonArray("attendee_ids");
        if (!s(me, "person_id").equals(p.get("person_id"))) throw new Fail(403, "person_id does not match the session_token");
        if (ids.contains(me.get("person_id"))) throw new Fail(400, "You have already joined this session");
        if (tense(s) != 2) throw new Fail(400, "This session can no longer be joined");
        ids.add(me.get("person_id"));
        return transaction(me, "session_id", s, s(s, "is_free").equals("true"));
    }

    private JsonElement subscribed(Map<String, String> p) {
        JsonObject me = user(p);
        boolean valid = false;
        for (JsonElement e : list("packages")) {
            JsonObject bought = purchase(me, e.getAsJsonObject());
            valid |= bought != null && bought.get("valid").getAsBoolean() && s(e.getAsJsonObject(), "author_id").equals(p.get("author_id"));
        }
        return one("has_valid_package", new JsonPrimitive(valid));
    }

    private JsonElement packages(Map<String, String> p) {
        JsonObject me = viewer(p), expert = person(p.get("expert_person_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : list("packages")) {
            JsonObject pkg = e.getAsJsonObject().deepCopy(), bought = purchase(me, pkg);
            if (!s(expert, "id").equals(s(pkg, "author_id"))) continue;
            pkg.add("author", expert);
            pkg.add("expert_details", expert);
            pkg.addProperty("purchased_by_viewer", bought != null);
            pkg.addProperty("is_expired", bought != null && !bought.get("valid").getAsBoolean());
            pkg.remove("author_id");
            out.add(pkg);
        }
        return out;
    }

    private JsonObject purchase(JsonObject me, JsonObject pkg) {
        for (JsonElement e : list("purchases")) {
            JsonObject b = e.getAsJsonObject();
            if (me != null && s(b, "package_id").equals(s(pkg, "id")) && s(b, "person_id").equals(s(me, "person_id"))) return b;
        }
        return null;
    }

    /** Records a new transaction of the caller for the session or package; answers its id. */
    private JsonObject transaction(JsonObject me, String key, JsonObject what, boolean paid) {
        int id = nextId();
        JsonObject t = one("transaction_id", new JsonPrimitive(id));
        t.add("person_id", me.get("person_id"));
        t.add(key, what.get("id"));
        t.addProperty("paid", paid);
        list("transactions").add(t);
        return one("transaction_id", new JsonPrimitive(String.valueOf(id)));
    }

    private JsonObject user(Map<String, String> p) {
        JsonObject u = p.get("session_token").isEmpty() ? null : first("users", "session_token", p.get("session_token"));
        if (u == null) throw new Fail(401, "Session expired, please log in again");
        return u;
    }

    private JsonObject viewer(Map<String, String> p) {
        return p.get("session_token").isEmpty() ? null : user(p);
    }

    private JsonObject person(String id) {
        JsonObject u = get("users", "person_id", id, "Person"), out = one("id", u.get("person_id"));
        for (String k : new String[]{"given_name", "family_name", "description"}) out.addProperty(k, s(u, k));
        out.addProperty("displayed_name", s(u, "given_name") + " " + s(u, "family_name"));
        out.addProperty("image_url", s(u, "image"));
        for (String k : new String[]{"avg_rating", "reviews_count"}) out.add(k, u.has(k) ? u.get(k) : new JsonPrimitive(0));
        return out;
    }

    private JsonObject comment(JsonObject r) {
        JsonObject out = one("person", person(s(r, "person_id")));
        for (String k : new String[]{"id", "content", "star_count", "updated_at", "type"}) out.add(k, r.get(k));
        return out;
    }

    private JsonArray comments(String key, String target) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("reviews"))
            if (target.equals(s(e.getAsJsonObject(), key))) out.add(comment(e.getAsJsonObject()));
        return out;
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private JsonObject first(String list, String key, String value) {
        for (JsonElement e : list(list))
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject get(String list, String key, String value, String what) {
        JsonObject o = value.isEmpty() ? null : first(list, key, value);
        if (o == null) throw new Fail(404, what + " not found");
        return o;
    }

    private int nextId() {
        int id = store.get("next_id").getAsInt();
        store.addProperty("next_id", id + 1);
        return id;
    }

    private static int tense(JsonObject o) {
        long now = System.currentTimeMillis();
        if (now < Instant.parse(s(o, "start_time")).toEpochMilli()) return 2;
        return now < Instant.parse(s(o, "end_time")).toEpochMilli() ? 1 : 0;
    }

    private static String time(String iso, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.US).withZone(ZoneOffset.UTC).format(Instant.parse(iso));
    }

    private static String now() {
        return time(Instant.now().toString(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
