/*
 * Replacement for the site's JSON API (the real server can't be had here), written from the app's
 * calls in api/APIService: posts and foods with WordPress-style filters and paging, the diseases
 * taxonomy, logins with nonces and cookies, per-user favourite / like / read lists, like counts,
 * the minimum app version, the ad settings, push token registration and the posts' pictures
 * (plain colour blocks). Its content is the data file beside it; what users change lives in
 * memory. Start: see README.md.
 */
package com.pelnovik.siteserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class SiteServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/site-data.json";
    private static final String USER_API = "/wp-json/of-api/v1/user/";

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<Long, Long> likes = new HashMap<>();
    private final Map<String, String> userByCredential = new HashMap<>();
    private final Map<String, String> userByNonce = new HashMap<>();
    private final Map<String, Map<String, Set<Long>>> lists = new HashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private int pushRegistrations = 0;
    private boolean down = false;

    public SiteServer(int port, File dataFile) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        // The data's dates are kept relative, as on a live site: they move so that the newest
        // post is dated the hour the server starts.
        long newest = Long.MIN_VALUE;
        for (JsonElement post : data.getAsJsonArray("posts")) {
            newest = Math.max(newest, time(post.getAsJsonObject().get("date_gmt").getAsString()));
        }
        long shift = (System.currentTimeMillis() / 3600000) * 3600000 - newest;
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement post : data.getAsJsonArray("posts")) {
            JsonObject p = post.getAsJsonObject();
            p.addProperty("date_gmt", gmt.format(new java.util.Date(time(p.get("date_gmt").getAsString()) + shift)));
            posts.add(p);
            if (p.get("featured_image").isJsonObject()) {
                likes.put(p.get("ID").getAsLong(), p.getAsJsonObject("featured_image").get("likes").getAsLong());
            }
        }
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("date_gmt").getAsString().compareTo(a.get("date_gmt").getAsString());
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, message(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new SiteServer(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA)).start();
        System.out.println("Site server on http://127.0.0.1:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets the minimum Android build that the version check answers. */
    public synchronized void setMinAppVersion(int buildNo, boolean forceUpdate) {
        JsonObject android = data.getAsJsonObject("min_app_version").getAsJsonObject("android");
        android.addProperty("buildNo", buildNo);
        android.addProperty("forceUpdate", forceUpdate);
    }

    /** The push tokens registered so far, with their device types. */
    public synchronized Map<String, String> getPushTokens() {
        return new LinkedHashMap<>(pushTokens);
    }

    /** While down, every request is answered with a server error. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    /** How many registration requests arrived. */
    public synchronized int getPushRegistrations() {
        return pushRegistrations;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        if (down) {
            send(exchange, 500, message("The site is down."));
            return;
        }
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            params.putAll(parse(body.toString("UTF-8")));
        }
        if (path.equals("/new-wp-json/posts")) {
            send(exchange, 200, listPosts(params));
        } else if (path.startsWith("/new-wp-json/posts/")) {
            JsonObject post = byId(path.substring("/new-wp-json/posts/".length()));
            send(exchange, post == null ? 404 : 200, post == null ? message("Invalid post ID.") : render(post));
        } else if (path.equals("/new-wp-json/taxonomies/diseases/terms")) {
            send(exchange, 200, data.get("diseases"));
        } else if (path.equals("/wp-json/of-api/v1/post-likes")) {
            JsonObject post = byId(first(params, "id"));
            send(exchange, post == null ? 404 : 200, post == null ? message("Invalid post ID.") : new JsonParser().parse(String.valueOf(likeCount(post))));
        } else if (path.equals("/wp-json/of-api/v1/get-min-app-version")) {
            send(exchange, 200, data.get("min_app_version"));
        } else if (path.equals("/wp-json/of-api/v1/admob-settings")) {
            send(exchange, 200, data.get("admob_settings"));
        } else if (path.equals("/push/savetoken/")) {
            pushRegistrations++;
            String token = first(params, "device_token");
            if (token == null || token.isEmpty()) {
                send(exchange, 400, message("device_token is required."));
            } else {
                pushTokens.put(token, first(params, "device_type"));
                JsonObject ok = new JsonObject();
                ok.addProperty("status", "ok");
                send(exchange, 200, ok);
            }
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            sendImage(exchange, path);
        } else if (path.startsWith(USER_API)) {
            user(exchange, path.substring(USER_API.length()), params);
        } else {
            send(exchange, 404, message("No route for " + path));
        }
    }

    private void user(HttpExchange exchange, String action, Map<String, List<String>> params) throws IOException {
        if (action.equals("login/google") || action.equals("login/facebook")) {
            String credential = first(params, action.endsWith("google") ? "code" : "access_token");
            if (credential == null || credential.isEmpty()) {
                send(exchange, 400, message("No credential."));
                return;
            }
            String user = userByCredential.get(action + credential);
            if (user == null) {
                user = "user" + (userByCredential.size() + 1);
                userByCredential.put(action + credential, user);
            }
            exchange.getResponseHeaders().add("Set-Cookie", "wordpress_logged_in=" + user + "; Path=/");
            send(exchange, 200, login(user));
            return;
        }
        String user = userByNonce.get(exchange.getRequestHeaders().getFirst("X-WP-Nonce"));
        if (user == null) {
            send(exchange, 403, message("Invalid nonce."));
            return;
        }
        if (action.equals("login/refresh_auth")) {
            userByNonce.remove(exchange.getRequestHeaders().getFirst("X-WP-Nonce"));
            send(exchange, 200, login(user));
            return;
        }
        // posts-fav/add, posts-like/delete, posts-read/get, ...
        String[] parts = action.split("/");
        if (parts.length != 2 || !parts[0].matches("posts-(fav|like|read)")) {
            send(exchange, 404, message("No route for " + action));
            return;
        }
        Set<Long> ids = userList(user, parts[0]);
        if (parts[1].equals("get")) {
            JsonArray entries = new JsonArray();
            for (Long id : ids) {
                JsonObject entry = new JsonObject();
                entry.addProperty("post_id", id);
                entry.addProperty("type", byId(String.valueOf(id)).get("appcat").getAsString());
                entries.add(entry);
            }
            send(exchange, 200, entries);
            return;
        }
        List<Long> changed = new ArrayList<>();
        String postIds = first(params, "post_ids");
        for (String id : (postIds == null ? "" : postIds).split(",")) {
            JsonObject post = byId(id);
            if (post == null) {
                send(exchange, 400, message("Invalid post ID: " + id));
                return;
            }
            changed.add(post.get("ID").getAsLong());
        }
        for (Long id : changed) {
            boolean moved = parts[1].equals("add") ? ids.add(id) : parts[1].equals("delete") && ids.remove(id);
            if (moved && parts[0].equals("posts-like")) {
                likes.put(id, likeCount(byId(String.valueOf(id))) + (parts[1].equals("add") ? 1 : -1));
            }
        }
        send(exchange, 200, message("ok"));
    }

    private JsonObject login(String user) {
        // A nonce made here stays valid until login/refresh_auth removes it. The X-WP-Nonce of
        // WordPress's REST API differs: it expires on its own after 12 to 24 hours, and it does
        // not end when a new one is issued.
        String nonce = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        userByNonce.put(nonce, user);
        JsonObject login = new JsonObject();
        login.addProperty("nonce", nonce);
        return login;
    }

    private Set<Long> userList(String user, String list) {
        if (!lists.containsKey(user)) lists.put(user, new HashMap<String, Set<Long>>());
        if (!lists.get(user).containsKey(list)) lists.get(user).put(list, new LinkedHashSet<Long>());
        return lists.get(user).get(list);
    }

    private JsonArray listPosts(Map<String, List<String>> params) {
        List<String> types = new ArrayList<>();
        if (params.containsKey("type")) types.addAll(params.get("type"));
        if (params.containsKey("type[]")) types.addAll(params.get("type[]"));
        String category = first(params, "filter[category_name]");
        String name = first(params, "filter[name]");
        String search = first(params, "filter[s]");
        String taxonomy = first(params, "filter[taxonomy]");
        String term = first(params, "filter[term]");
        String before = first(params, "filter[date_query][before]");
        String after = first(params, "filter[date_query][after]");
        List<Long> ids = new ArrayList<>();
        if (params.containsKey("filter[post__in][]")) {
            for (String id : params.get("filter[post__in][]")) ids.add(Long.parseLong(id.trim()));
        }
        int page = params.containsKey("page") ? Integer.parseInt(first(params, "page")) : 1;
        int perPage = params.containsKey("posts_per_page") ? Integer.parseInt(first(params, "posts_per_page")) : 10;

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            String type = post.get("post_type").getAsString();
            if (types.isEmpty() ? type.equals("page") : !types.contains(type)) continue;
            if (category != null && !hasTerm(post, "category", slugOf(category))) continue;
            if (name != null && !post.get("slug").getAsString().equals(name)) continue;
            // The whole search string must appear as one piece in the tag-stripped title or
            // content. WordPress's search instead splits the phrase into words and matches a post
            // that holds each of them anywhere. So "blood sugar" finds only the exact phrase here,
            // while WordPress also finds "sugar in the blood".
            if (search != null && !(text(post, "title") + " " + text(post, "content")).toLowerCase(Locale.ENGLISH)
                    .contains(search.toLowerCase(Locale.ENGLISH))) continue;
            if (taxonomy != null && (term == null ? !post.getAsJsonObject("terms").has(taxonomy) : !hasTerm(post, taxonomy, term))) continue;
            if (!ids.isEmpty() && !ids.contains(post.get("ID").getAsLong())) continue;
            long date = time(post.get("date_gmt").getAsString());
            if (before != null && date >= time(before)) continue;
            if (after != null && date <= time(after)) continue;
            found.add(post);
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < found.size() && i < page * perPage; i++) {
            result.add(render(found.get(i)));
        }
        return result;
    }

    /** A post as the API sends it: the stored one with its current like count. */
    private JsonObject render(JsonObject post) {
        JsonObject copy = new JsonParser().parse(post.toString()).getAsJsonObject();
        if (copy.get("featured_image").isJsonObject()) {
            copy.getAsJsonObject("featured_image").addProperty("likes", likeCount(post));
        }
        return copy;
    }

    private long likeCount(JsonObject post) {
        Long count = likes.get(post.get("ID").getAsLong());
        return count == null ? 0 : count;
    }

    private JsonObject byId(String id) {
        for (JsonObject post : posts) {
            if (post.get("ID").getAsString().equals(id == null ? "" : id.trim())) return post;
        }
        return null;
    }

    private static boolean hasTerm(JsonObject post, String taxonomy, String slug) {
        JsonObject terms = post.getAsJsonObject("terms");
        if (terms == null || !terms.has(taxonomy)) return false;
        for (JsonElement t : terms.getAsJsonArray(taxonomy)) {
            if (t.getAsJsonObject().has("slug") && t.getAsJsonObject().get("slug").getAsString().equals(slug)) return true;
        }
        return false;
    }

    /** WordPress's sanitising of a term name into its slug: lower case, spaces to hyphens. */
    private static String slugOf(String name) {
        // WordPress makes slugs differently: it drops characters outside letters, digits, spaces,
        // underscores and hyphens, and turns accented letters into plain ones. This code turns
        // every run of anything but a-z and 0-9 into one hyphen. So "Don't" gives "don-t" here but
        // "dont" in WordPress, and "Café" gives "caf" here but "cafe" in WordPress.
        return name.trim().toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String text(JsonObject post, String key) {
        return post.get(key).getAsString().replaceAll("<[^>]*>", "");
    }

    /** Both date forms the app sends, read as UTC. */
    private static long time(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy HH:mm:ss"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(date.trim()).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new IllegalArgumentException("Unreadable date: " + date);
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(key)) params.put(key, new ArrayList<String>());
            params.get(key).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        return params.containsKey(key) ? params.get(key).get(0) : null;
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    /** A post's picture: a plain block of colour, one colour per name. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(380, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        graphics.fillRect(0, 0, 380, 240);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
