/*
 * Serves every HTTP route from one HttpServer context. handle takes the object's lock and answers
 * 500 while failing is set. Otherwise route splits the path on "/" and dispatches on its first
 * segment to Store, Accounts or Images. An Accounts.Refusal becomes a 422 error and any other
 * exception a 500 error, both in the same errors/error_message shape. publishEntry adds an entry
 * to Store under the same lock and sends its self href through the PusherRelay outside it. start
 * opens the HTTP server before the relay and stops it again if the relay cannot open.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: one small server on localhost that answers every call the app
 * makes (remote config, feeds, entries, votes, series, the Daily, accounts, newsletter, search,
 * the Google token exchange, images and plain pages) and relays new entries through a Pusher
 * WebSocket. The HTTP port comes from the system property stub.port (default 8089) and the
 * WebSocket port from stub.wsPort (default 8090). Tests start it in their own JVM with start();
 * main runs it alone.
 */
public final class StubServer {

    private final String base;
    private final HttpServer http;
    private final PusherRelay pusher;
    private final Accounts accounts;
    private final Store store;
    private boolean failing;

    private StubServer(int httpPort, int wsPort) throws IOException {
        base = "http://localhost:" + httpPort;
        accounts = new Accounts(base);
        store = new Store(base, accounts);
        http = HttpServer.create(new InetSocketAddress("localhost", httpPort), 0);
        http.createContext("/", this::handle);
        pusher = new PusherRelay(wsPort);
    }

    /** Starts the server on the ports from stub.port and stub.wsPort. */
    public static StubServer start() {
        return start(Integer.getInteger("stub.port", 8089), Integer.getInteger("stub.wsPort", 8090));
    }

    public static StubServer start(int httpPort, int wsPort) {
        StubServer server;
        try {
            server = new StubServer(httpPort, wsPort);
        } catch (IOException e) {
            throw new IllegalStateException("The stub server could not open port " + httpPort, e);
        }
        server.http.start();
        try {
            server.pusher.open();
        } catch (InterruptedException | RuntimeException e) {
            server.http.stop(0);
            throw new IllegalStateException("The stub server could not open port " + wsPort, e);
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            pusher.close();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reloads content.json and forgets accounts, votes, newsletter sign-ups, config overrides and
     * failing, and closes the Pusher connections so earlier clients hear no later entries.
     */
    public synchronized void reset() {
        store.reload();
        accounts.clear();
        failing = false;
        pusher.closeAll();
    }

    /**
     * Sets a top-level key of the remote config (disableApp, forceUpdate, promptUpdate,
     * specialEvent, ...); JsonNull removes it. Strings in the value that start with "/" become
     * URLs on this server, so a special event can say "endPoint": "/events/night-market-week".
     */
    public synchronized void setConfig(String key, JsonElement value) {
        store.setConfig(key, value);
    }

    public synchronized void clearConfig() {
        store.clearConfig();
    }

    /** Adds an entry (see Store.add for what it may leave out), sends its self URL on Pusher and returns it as served. */
    public JsonObject publishEntry(JsonObject entry) {
        JsonObject served;
        synchronized (this) {
            served = store.render(store.add(entry));
        }
        pusher.publish("pbnow", "pbnow_new_content", served.getAsJsonObject("links").getAsJsonObject("self").get("href").getAsString());
        return served;
    }

    /** Marks an account verified, as following the link in its verification email would. */
    public synchronized void verifyEmail(String email) {
        accounts.markVerified(email);
    }

    /** While true, every HTTP call answers 500. */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    public String baseUrl() {
        return base;
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println("[stub] serving " + server.base + "/config, Pusher relay on ws://localhost:" + server.pusher.getPort() + "/app/<key>");
        Thread.currentThread().join();
    }

    // ---------------------------------------- //
    // HTTP
    // ---------------------------------------- //

    /** What a route answers: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JsonElement body) {
            return json(200, body);
        }

        static Reply html(String page) {
            return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            JsonObject e = new JsonObject();
            e.addProperty("error_message", message);
            JsonArray errors = new JsonArray();
            errors.add(e);
            JsonObject o = new JsonObject();
            o.add("errors", errors);
            return json(status, o);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = failing ? Reply.error(500, "The stub server is set to fail.") : route(ex);
            }
        } catch (Accounts.Refusal r) {
            reply = Reply.error(422, r.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String[] p = path.substring(1).split("/");
        Map<String, String> query = form(uri.getRawQuery());
        String body = read(ex.getRequestBody());
        JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        Accounts.Account user = accounts.user(authorization);
        JsonObject entry = p.length > 1 ? store.entry(p[1]) : null;

        switch (p[0]) {
            case "config":
                return Reply.json(store.config());
            case "entries":
                if (p.length == 1) {
                    return Reply.json(store.latest(null, query, path));
                }
                if (entry == null) {
                    break;
                }
                if (p.length == 3 && p[2].equals("related")) {
                    return Reply.json(store.related(entry));
                }
                JsonObject self = new JsonObject();
                self.add("results", store.render(entry));
                return Reply.json(self);
            case "videos":
            case "galleries":
            case "articles":
                return Reply.json(store.latest(p[0], query, path));
            case "trending":
                return Reply.json(store.trending(p.length > 1 ? p[1] : null, path));
            case "upvotes":
                if (user == null) {
                    return Reply.error(401, "Please sign in first.");
                }
                if (p.length > 1 && p[1].equals("mine")) {
                    return Reply.json(store.favourites(user.votes));
                }
                if (entry == null) {
                    break;
                }
                if (method.equals("DELETE")) {
                    user.votes.remove(p[1]);
                } else {
                    user.votes.add(p[1]);
                }
                JsonObject vote = new JsonObject();
                vote.addProperty("entryId", p[1]);
                vote.addProperty("votes", String.valueOf(store.votes(entry)));
                vote.addProperty("upvoted", user.votes.contains(p[1]));
                return Reply.json(vote);
            case "entryForUrl":
                JsonObject found = store.entryForUrl(query.getOrDefault("url", ""));
                return found == null ? Reply.error(404, "No entry has this URL.") : Reply.json(store.render(found));
            case "series":
                JsonObject feed = p.length == 1 ? store.seriesList(false) : store.seriesFeed(p[1], query, path);
                return feed == null ? Reply.error(404, "No such series.") : Reply.json(feed);
            case "searchConfig":
                return Reply.json(store.seriesList(true));
            case "events":
                JsonObject event = p.length > 1 ? store.eventFeed(p[1], query, path) : null;
                return event == null ? Reply.error(404, "No such event.") : Reply.json(event);
            case "daily":
                return Reply.json(store.daily());
            case "share":
                JsonObject shared = store.entryForUrl(base + path);
                return shared == null ? Reply.error(404, "No entry has this URL.") : Reply.html(store.sharePage(shared));
            case "accounts":
                return account(p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "", json, query, user, authorization);
            case "newsletter":
                return Reply.json(accounts.newsletter(json));
            case "1":
                return Reply.json(store.search(json));
            case "oauth2":
                return Reply.json(accounts.googleToken(form(body)));
            case "images":
                return image(p.length > 1 ? p[1] : "");
            case "digital":
                // digital/image/fetch/<transform>/<full image URL>
                String[] fetch = path.split("/", 6);
                String imagePath = fetch.length < 6 ? "" : URI.create(fetch[5]).getPath();
                return image(imagePath.startsWith("/images/") ? imagePath.substring(8) : "");
            case "pages":
                String page = store.page(path.substring("/pages/".length()));
                return page == null ? Reply.error(404, "No such page.") : Reply.html(page);
            case "ads":
                return new Reply(200, "application/xml", "<?xml version=\"1.0\"?><VAST version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8));
            case "admin":
                if (!method.equals("POST") || p.length < 2 || !p[1].equals("publish")) {
                    break;
                }
                JsonObject added = new JsonObject();
                added.add("results", publishEntry(json));
                return Reply.json(added);
            default:
                break;
        }
        return Reply.error(404, "Nothing at " + path);
    }

    private Reply account(String action, String provider, JsonObject json, Map<String, String> query,
            Accounts.Account user, String authorization) {
        switch (action) {
            case "authorize":
                return Reply.json(accounts.authorize(json));
            case "createEmail":
                return Reply.json(accounts.createEmail(json));
            case "createSocial":
                return Reply.json(accounts.createSocial(provider.isEmpty() ? Store.str(json, "provider") : provider, json));
            case "forgotPassword":
                return Reply.json(accounts.forgotPassword(json));
            case "sendVerificationEmail":
                return Reply.json(accounts.sendVerificationEmail(json));
            case "verify":
                String email = accounts.verify(query.getOrDefault("email", ""), query.getOrDefault("token", ""));
                return Reply.html(Store.html("Email verified", "<p>" + email + " is verified. You can go back to the app.</p>"));
            default:
                break;
        }
        if (user == null) {
            return Reply.error(401, "Please sign in first.");
        }
        switch (action) {
            case "show":
                return Reply.json(accounts.show(user, accounts.expiry(authorization)));
            case "update":
                return Reply.json(accounts.update(user, json));
            case "delete":
                return Reply.json(accounts.delete(user));
            default:
                return Reply.error(404, "No such account call.");
        }
    }

    private static Reply image(String name) throws IOException {
        byte[] bytes = Images.forName(name);
        if (bytes == null) {
            return Reply.error(404, "No such image.");
        }
        return new Reply(200, name.endsWith(".gif") ? "image/gif" : "image/png", bytes);
    }

    /** Decodes "a=1&b=2" (a query or a form body). */
    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
