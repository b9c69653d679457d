// Stands in for the app's backend (notification history, drive alerts, dealer links, remote operations: the real one commands the vehicle, so this one only answers) and Google's Places web service, on loopback, for tests and the screen launcher.
package com.zaldetra.global.myuconnect.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static final Pattern NOTIFICATIONS = Pattern.compile("/v1/vehicles/([^/]+)/notifications");
    private static final Pattern GET_ALERTS = Pattern.compile("/v1/users/[^/]+/vehicles/([^/]+)/drivealerts");
    private static final Pattern SET_ALERTS = Pattern.compile("/v1/vehicles/([^/]+)/remote/drivealerts");
    private static final int PAGE_SIZE = 10;
    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double METRES_PER_SECOND = 50000.0 / 3600.0; // 50 km/h
    private static final Gson GSON = new Gson();
    private static BackendServer shared;

    private final HttpServer server;
    private final Path dataDir = Paths.get(System.getProperty("backend.data", "stubs/data"));
    private final List<String> dealerLinks = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final Map<String, JsonObject> storedAlerts = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** One server per JVM: the first call starts it, later calls reuse it. */
    public static synchronized BackendServer startShared(int port) {
        if (shared == null) {
            shared = start(port);
        } else if (port != 0 && port != shared.port()) {
            throw new IllegalStateException("shared server already runs on port " + shared.port());
        }
        return shared;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        synchronized (BackendServer.class) { if (shared == this) shared = null; }
        server.stop(0);
    }

    public List<String> dealerLinks() { return new ArrayList<>(dealerLinks); }
    public List<String> requests() { return new ArrayList<>(requests); }

    /** The next request whose path starts with pathPrefix answers status with {"error":"..."}. */
    public void failNext(String pathPrefix, int status) { synchronized (failures) { failures.put(pathPrefix, status); } }

    public void reset() {
        dealerLinks.clear();
        requests.clear();
        storedAlerts.clear();
        synchronized (failures) { failures.clear(); }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        int status = 200;
        JsonElement reply;
        try {
            Map<String, String> q = query(rawQuery);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Integer failure = takeFailure(path);
            Matcher m;
            if (failure != null) {
                status = failure;
                reply = obj("error", "simulated failure " + failure);
            } else if (method.equals("GET") && (m = NOTIFICATIONS.matcher(path)).matches()) {
                reply = notifications(m.group(1), Integer.parseInt(q.getOrDefault("page", "0")));
            } else if (method.equals("GET") && (m = GET_ALERTS.matcher(path)).matches()) {
                reply = driveAlerts(m.group(1));
            } else if (method.equals("POST") && (m = SET_ALERTS.matcher(path)).matches()) {
                JsonElement alerts = parse(body);
                if (!alerts.isJsonObject()) throw new IllegalArgumentException("body must be a JSON object");
                if (!alerts.getAsJsonObject().has("vin")) alerts.getAsJsonObject().addProperty("vin", m.group(1));
                storedAlerts.put(m.group(1), alerts.getAsJsonObject());
                reply = obj("correlationId", UUID.randomUUID().toString(), "asyncRespTimeout", 2);
            } else if (method.equals("POST") && path.equals("/v1/dealerlinks")) {
                parse(body);
                dealerLinks.add(body);
                status = 201;
                reply = obj("status", "received");
            } else if (method.equals("GET") && path.equals("/v1/dealerlinks")) {
                JsonArray all = new JsonArray();
                for (String link : dealerLinks()) all.add(JsonParser.parseString(link));
                reply = all;
            } else if (method.equals("GET") && path.equals("/maps/api/place/textsearch/json")) {
                reply = textSearch(q);
            } else if (method.equals("GET") && path.equals("/maps/api/distancematrix/json")) {
                reply = distanceMatrix(q);
            } else {
                status = 404;
                reply = obj("error", "not found");
            }
        } catch (IllegalArgumentException e) { // includes NumberFormatException
            status = 400;
            reply = obj("error", e.getMessage());
        } catch (RuntimeException | IOException e) {
            System.err.println("BackendServer: " + method + " " + path + " failed");
            e.printStackTrace();
            status = 500;
            reply = obj("error", String.valueOf(e));
        }
        send(ex, status, reply);
    }

    private Integer takeFailure(String path) {
        synchronized (failures) {
            for (String prefix : failures.keySet()) {
                if (path.startsWith(prefix)) return failures.remove(prefix);
            }
            return null;
        }
    }

    private JsonObject notifications(String vin, int page) throws IOException {
        JsonElement all = readData("notifications.json", new JsonObject()).getAsJsonObject().get(vin);
        JsonArray items = all != null && all.isJsonArray() ? all.getAsJsonArray() : new JsonArray();
        JsonArray pageItems = new JsonArray();
        for (int i = Math.max(0, page) * PAGE_SIZE; i < items.size() && pageItems.size() < PAGE_SIZE; i++) {
            pageItems.add(items.get(i));
        }
        return obj("notifications", obj("items", pageItems, "page", page, "total", items.size()));
    }

    private JsonObject driveAlerts(String vin) throws IOException {
        JsonObject stored = storedAlerts.get(vin);
        if (stored != null) return stored;
        JsonElement fromFile = readData("drivealerts.json", new JsonObject()).getAsJsonObject().get(vin);
        if (fromFile != null && fromFile.isJsonObject()) return fromFile.getAsJsonObject();
        return obj("vin", vin, "alerts", new JsonObject());
    }

    /**
     * Unlike Google's Text Search, which ranks by relevance and pages results 20 at a time with a
     * next_page_token, this returns everything in one reply. It includes each place in places.json
     * whose name and address together contain every query word as a lowercase substring.
     */
    private JsonObject textSearch(Map<String, String> q) throws IOException {
        // Any key value is accepted here, even an empty one, and only a missing key gives
        // REQUEST_DENIED. Google checks the key itself.
        if (!q.containsKey("key")) return denied();
        String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        double[] here = q.containsKey("location") ? latLng(q.get("location")) : null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : readData("places.json", new JsonArray()).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String text = (p.get("name").getAsString() + " " + p.get("formatted_address").getAsString()).toLowerCase(Locale.ROOT);
            if (Arrays.stream(words).allMatch(text::contains)) hits.add(p);
        }
        // Google treats location as a bias on ranking. Here it strictly orders the hits by
        // straight-line distance, nearest first.
        if (here != null) hits.sort(Comparator.comparingDouble(p -> metres(here, latLng(p))));
        JsonArray results = new JsonArray();
        for (JsonObject p : hits) {
            // Each result carries only these four fields, fewer than Google's results hold.
            results.add(obj("place_id", p.get("place_id"), "name", p.get("name"),
                    "formatted_address", p.get("formatted_address"),
                    "geometry", obj("location", obj("lat", p.get("lat"), "lng", p.get("lng")))));
        }
        return obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK",
                "results", results, "html_attributions", new JsonArray());
    }

    /**
     * Unlike Google's Distance Matrix, origins and destinations must each be LAT,LNG. An address
     * makes latLng throw a NumberFormatException, which handle answers with 400. Every element
     * that is built reports status OK.
     */
    private JsonObject distanceMatrix(Map<String, String> q) {
        if (!q.containsKey("key")) return denied();
        String[] origins = q.getOrDefault("origins", "").split("\\|");
        String[] destinations = q.getOrDefault("destinations", "").split("\\|");
        JsonArray rows = new JsonArray();
        for (String o : origins) {
            JsonArray elements = new JsonArray();
            for (String d : destinations) {
                // Google gives road distance and travel time. Here the distance is the haversine
                // straight line and the time assumes a steady 50 km/h, so 10000 m gives
                // round(10000 / 13.89) = 720 s, which is 12 mins.
                long m = Math.round(metres(latLng(o), latLng(d)));
                long s = Math.round(m / METRES_PER_SECOND);
                long mins = Math.max(1, Math.round(s / 60.0));
                elements.add(obj("status", "OK",
                        "distance", obj("value", m, "text", String.format(Locale.US, "%.1f km", m / 1000.0)),
                        "duration", obj("value", s, "text", mins + (mins == 1 ? " min" : " mins"))));
            }
            rows.add(obj("elements", elements));
        }
        // The address lists echo the raw coordinate strings, where Google returns geocoded
        // addresses.
        return obj("status", "OK", "origin_addresses", origins, "destination_addresses", destinations, "rows", rows);
    }

    private static JsonObject denied() {
        return obj("status", "REQUEST_DENIED",
                "error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
    }

    /** Great-circle (haversine) distance in metres. */
    private static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double[] latLng(JsonObject place) {
        return new double[] {place.get("lat").getAsDouble(), place.get("lng").getAsDouble()};
    }

    private static double[] latLng(String s) {
        String[] parts = s.split(",");
        if (parts.length != 2) throw new NumberFormatException("not LAT,LNG: " + s);
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Reads a data file, or returns the fallback when the file is missing. */
    private JsonElement readData(String name, JsonElement fallback) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.exists(file)) return fallback;
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static JsonElement parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonNull()) return e;
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new IllegalArgumentException("body must be JSON");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    /** Builds a JSON object from alternating names and values (JsonElement, or anything Gson serialises). */
    private static JsonObject obj(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object v = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
