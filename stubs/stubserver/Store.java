package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: the content service. It loads content.json (series, entries,
 * special events, the Daily edition, config strings and pages) and computes every answer from it:
 * the remote config with its links, paged feeds, trending lists, single entries, related stories,
 * series, the Daily edition and search hits. Paths in the data that start with "/" are made
 * absolute against the server's base URL; entry links are computed, never stored.
 */
final class Store {

    static final int PAGE_SIZE = 10;
    private static final Map<String, String> PLURALS = new HashMap<>();
    static {
        PLURALS.put("videos", "video");
        PLURALS.put("galleries", "gallery");
        PLURALS.put("articles", "article");
    }
    private static final Pattern NUMERIC = Pattern.compile("\\s*([\\w.]+)\\s*(<=|>=|!=|<|>|=)\\s*(-?[\\d.]+)\\s*");

    private final String base;
    private final Accounts accounts;
    private JsonObject data;
    private final List<JsonObject> entries = new ArrayList<>();
    private final Map<String, JsonObject> series = new LinkedHashMap<>();
    private final Map<String, JsonElement> overrides = new LinkedHashMap<>();

    Store(String base, Accounts accounts) {
        this.base = base;
        this.accounts = accounts;
        reload();
    }

    /** Reads content.json again and drops config overrides. */
    void reload() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("content.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubserver/content.json is missing or broken", e);
        }
        entries.clear();
        for (JsonElement e : data.getAsJsonArray("entries")) {
            entries.add(e.getAsJsonObject());
        }
        series.clear();
        for (JsonElement s : data.getAsJsonArray("series")) {
            series.put(str(s.getAsJsonObject(), "id"), s.getAsJsonObject());
        }
        overrides.clear();
    }

    void setConfig(String key, JsonElement value) {
        overrides.put(key, value);
    }

    void clearConfig() {
        overrides.clear();
    }

    // ---------------------------------------- //
    // CONFIG
    // ---------------------------------------- //

    /**
     * ConfigDTO: the settings from content.json, every link the app reads (all pointing back at
     * the stub), then the overrides a run set, with "/" paths in them made absolute.
     */
    JsonObject config() {
        JsonObject c = resolve(data.getAsJsonObject("config")).getAsJsonObject();
        c.getAsJsonObject("ooyala").addProperty("ooyalaDomain", base);
        c.getAsJsonObject("ooyala").addProperty("ooyalaVastAd", base + "/ads/vast?sz=640x360&iu=/" + str(c, "adSlot"));
        JsonObject links = new JsonObject();
        String[][] paths = {
            {"entries", "/entries"}, {"videos", "/videos"}, {"galleries", "/galleries"}, {"articles", "/articles"},
            {"upvoteTrending", "/trending"}, {"upvoteTrendingVideos", "/trending/videos"},
            {"upvoteTrendingGalleries", "/trending/galleries"}, {"upvoteTrendingArticles", "/trending/articles"},
            {"upvoteUser", "/upvotes/mine"}, {"upvoteEntry", "/upvotes/"}, {"entryForUrl", "/entryForUrl"},
            {"seriesContent", "/series"}, {"searchConfig", "/searchConfig"}, {"theDaily", "/daily"},
            {"emailSignup", "/newsletter"}, {"emailSignupSubmit", "/newsletter"},
            {"store", "/pages/store"}, {"shop", "/pages/shop"}, {"subscribe", "/pages/subscribe"},
            {"privacyPolicy", "/pages/privacy-policy"},
        };
        for (String[] p : paths) {
            links.add(p[0], link(base + p[1]));
        }
        for (String network : new String[] {"Twitter", "Instagram", "Youtube", "Facebook", "Google"}) {
            links.add("follow" + network + "App", link("stubapp://follow/" + network.toLowerCase()));
            links.add("follow" + network + "Browser", link(base + "/pages/follow/" + network.toLowerCase()));
        }
        JsonObject account = new JsonObject();
        for (String name : new String[] {"authorize", "createEmail", "createSocial", "show", "update", "delete",
                "forgotPassword", "sendVerificationEmail"}) {
            account.add(name, link(base + "/accounts/" + name + (name.equals("createSocial") ? "/" : "")));
        }
        links.add("accounts", account);
        c.add("links", links);
        for (Map.Entry<String, JsonElement> o : overrides.entrySet()) {
            if (o.getValue() == null || o.getValue().isJsonNull()) {
                c.remove(o.getKey());
            } else {
                c.add(o.getKey(), resolve(o.getValue()));
            }
        }
        return c;
    }

    // ---------------------------------------- //
    // FEEDS
    // ---------------------------------------- //

    /** Latest entries of a type (null for all), newest first, one page of a ContentDTO. */
    JsonObject latest(String plural, Map<String, String> query, String path) {
        return page(byType(PLURALS.get(plural)), query, path);
    }

    /** Entries of a type (null for all) by votes, most first: all of them, no further page. */
    JsonObject trending(String plural, String path) {
        List<JsonObject> list = byType(PLURALS.get(plural));
        list.sort(Comparator.comparingInt(this::votes).reversed());
        return whole(list, path);
    }

    /** A ContentDTO of the given entries: all of them in order, no further page. */
    JsonObject favourites(Iterable<String> entryIds) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : entryIds) {
            if (entry(id) != null) {
                list.add(0, entry(id));
            }
        }
        return whole(list, "/upvotes/mine");
    }

    /** A ContentDTO of all the entries in one page, with no next page. */
    private JsonObject whole(List<JsonObject> list, String path) {
        Map<String, String> all = new HashMap<>();
        all.put("limit", String.valueOf(Math.max(1, list.size())));
        return page(list, all, path);
    }

    /** One series' feed (optionally one type of it) with its series object, or null. */
    JsonObject seriesFeed(String id, Map<String, String> query, String path) {
        if (!series.containsKey(id)) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : byType(query.get("type"))) {
            if (id.equals(str(e, "series"))) {
                list.add(e);
            }
        }
        JsonObject page = page(list, query, path);
        page.add("series", seriesRef(id));
        return page;
    }

    /** The special event feed named by slug, in the event's own order, or null. */
    JsonObject eventFeed(String slug, Map<String, String> query, String path) {
        for (JsonElement ev : data.getAsJsonArray("events")) {
            if (slug.equals(str(ev.getAsJsonObject(), "slug"))) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : ev.getAsJsonObject().getAsJsonArray("entries")) {
                    list.add(entry(id.getAsString()));
                }
                JsonObject page = page(list, query, path);
                page.addProperty("title", str(ev.getAsJsonObject(), "eventName"));
                return page;
            }
        }
        return null;
    }

    /**
     * The Daily edition: the five newest entries with their daily titles and share URLs, dated by
     * the newest of them.
     */
    JsonObject daily() {
        JsonObject d = resolve(data.getAsJsonObject("daily")).getAsJsonObject();
        List<JsonObject> newest = byType(null);
        JsonArray results = new JsonArray();
        for (JsonObject e : newest.subList(0, Math.min(5, newest.size()))) {
            JsonObject r = render(e);
            r.addProperty("dailyTitle", e.has("dailyTitle") ? str(e, "dailyTitle") : str(e, "title"));
            r.addProperty("shareURL", shareUrl(e));
            results.add(r);
        }
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        d.addProperty("displayDate", newest.isEmpty() ? "" : format.format(newest.get(0).get("publishTimeMs").getAsLong()));
        d.add("results", results);
        return d;
    }

    /** A relatedContent block: other entries of the same series or type, newest first, at most eight. */
    JsonObject related(JsonObject entry) {
        JsonArray results = new JsonArray();
        for (JsonObject e : byType(null)) {
            boolean near = str(e, "series").equals(str(entry, "series")) || str(e, "type").equals(str(entry, "type"));
            if (e != entry && near && results.size() < 8) {
                results.add(render(e));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", "relatedContent");
        o.add("results", results);
        o.add("adCustomParams", entry.get("adCustomParams"));
        return o;
    }

    /** SeriesDTO of all series, or (popular) ordered by the votes their entries hold. */
    JsonObject seriesList(boolean popular) {
        List<String> ids = new ArrayList<>(series.keySet());
        if (popular) {
            ids.sort(Comparator.comparingInt(this::seriesVotes).reversed());
        }
        JsonArray results = new JsonArray();
        for (String id : ids) {
            JsonObject s = seriesRef(id);
            s.remove("links");
            s.addProperty("isSubscribed", false);
            results.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        return o;
    }

    // ---------------------------------------- //
    // ENTRIES
    // ---------------------------------------- //

    JsonObject entry(String id) {
        for (JsonObject e : entries) {
            if (str(e, "entryId").equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The entry whose share URL (or one of its gallery images' share URLs) is url, or null. */
    JsonObject entryForUrl(String url) {
        for (JsonObject e : entries) {
            if (url.equals(shareUrl(e)) || url.startsWith(shareUrl(e) + "/")) {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds a published entry, filling what it lacks: an id, a slug from the title, the time now,
     * zero votes, generated images and ad parameters (its series' slug and its type). Returns the
     * stored entry.
     */
    JsonObject add(JsonObject entry) {
        String type = str(entry, "type");
        if (!PLURALS.containsValue(type) || str(entry, "title").isEmpty()) {
            throw new Accounts.Refusal("An entry needs a title and a type of video, gallery or article.");
        }
        JsonObject e = entry.deepCopy();
        for (int n = entries.size() + 1; str(e, "entryId").isEmpty() || entry(str(e, "entryId")) != null; n++) {
            e.addProperty("entryId", String.format("e%02d", n));
        }
        String id = str(e, "entryId");
        if (str(e, "slug").isEmpty()) {
            e.addProperty("slug", str(e, "title").toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""));
        }
        if (entryForUrl(shareUrl(e)) != null) {
            e.addProperty("slug", str(e, "slug") + "-" + id);
        }
        if (!e.has("publishTimeMs")) {
            e.addProperty("publishTimeMs", System.currentTimeMillis());
        }
        if (!e.has("votes")) {
            e.addProperty("votes", 0);
        }
        if (!e.has("imageURL")) {
            e.addProperty("imageURL", "/images/" + id + "-640x360.png");
        }
        if (!e.has("squareImageURL")) {
            e.addProperty("squareImageURL", "/images/" + id + "-sq-400x400.png");
        }
        if (!e.has("adCustomParams")) {
            JsonArray params = new JsonArray();
            if (series.containsKey(str(e, "series"))) {
                params.add(param("series", str(series.get(str(e, "series")), "slug")));
            }
            params.add(param("type", type));
            e.add("adCustomParams", params);
        }
        entries.add(e);
        return e;
    }

    /**
     * An entry as the app reads it (ResultsDTO): absolute image URLs, the series object, the
     * vote count as text, gallery image numbers and share URLs, the video ad parameters and the
     * links self, share, related and upVote.
     */
    JsonObject render(JsonObject e) {
        JsonObject r = resolve(e).getAsJsonObject();
        String id = str(e, "entryId");
        String share = shareUrl(e);
        r.addProperty("votes", String.valueOf(votes(e)));
        r.add("series", series.containsKey(str(e, "series")) ? seriesRef(str(e, "series")) : null);
        if (r.has("images")) {
            int n = 0;
            for (JsonElement image : r.getAsJsonArray("images")) {
                JsonObject i = image.getAsJsonObject();
                if (!i.has("isAd") || !i.get("isAd").getAsBoolean()) {
                    i.addProperty("index", ++n);
                    i.addProperty("shareURL", share + "/" + n);
                } else {
                    // An ad slide has no picture, no text and a negative number.
                    i.addProperty("index", -1);
                    i.addProperty("url", "");
                    i.addProperty("description", "");
                }
            }
            r.addProperty("imagesLength", String.valueOf(n));
        }
        if (str(e, "type").equals("video")) {
            r.addProperty("vastAdUrlParam", encode(share));
            StringBuilder custom = new StringBuilder();
            for (JsonElement p : e.has("adCustomParams") ? e.getAsJsonArray("adCustomParams") : new JsonArray()) {
                custom.append(custom.length() == 0 ? "" : "&").append(str(p.getAsJsonObject(), "key")).append('=')
                        .append(str(p.getAsJsonObject(), "value"));
            }
            r.addProperty("vastAdCustomParams", "&cust_params=" + encode(custom.toString()));
        }
        JsonObject links = new JsonObject();
        links.add("self", link(base + "/entries/" + id));
        links.add("share", link(share));
        links.add("related", link(base + "/entries/" + id + "/related"));
        links.add("upVote", link(base + "/upvotes/" + id));
        r.add("links", links);
        return r;
    }

    String shareUrl(JsonObject e) {
        return base + "/share/" + str(e, "slug");
    }

    /** The stored count plus the upvotes of current accounts. */
    int votes(JsonObject e) {
        return (e.has("votes") ? e.get("votes").getAsInt() : 0) + accounts.votesFor(str(e, "entryId"));
    }

    // ---------------------------------------- //
    // SEARCH
    // ---------------------------------------- //

    /**
     * The search index query: every word of query in the title or description, every facet
     * filter ("attr:value", an inner array meaning any of) and numeric filter ("attr<=n") met.
     */
    JsonObject search(JsonObject body) {
        // Each word matches anywhere inside the lowercased title or description, even in the
        // middle of a word, whereas Algolia matches whole words and word prefixes, with typo
        // tolerance.
        String[] words = str(body, "query").toLowerCase().trim().split("\\s+");
        // No page parameter is read, so only the first hitsPerPage hits can ever come back, and
        // the reply lacks the page and nbPages fields that Algolia sends.
        int perPage = body.has("hitsPerPage") ? body.get("hitsPerPage").getAsInt() : 20;
        JsonArray hits = new JsonArray();
        int total = 0;
        for (JsonObject e : byType(null)) {
            JsonObject hit = hit(e);
            String text = (str(e, "title") + " " + str(e, "description")).toLowerCase();
            boolean match = true;
            for (String w : words) {
                match &= text.contains(w);
            }
            match &= filters(body.get("facetFilters"), hit, false) && filters(body.get("numericFilters"), hit, true);
            if (match && total++ < perPage) {
                hits.add(hit);
            }
        }
        JsonObject o = new JsonObject();
        o.add("hits", hits);
        o.addProperty("nbHits", total);
        o.addProperty("hitsPerPage", perPage);
        o.addProperty("query", str(body, "query"));
        return o;
    }

    private JsonObject hit(JsonObject e) {
        String type = str(e, "type");
        JsonObject h = new JsonObject();
        h.addProperty("objectID", str(e, "entryId"));
        h.addProperty("slug", str(e, "slug"));
        h.addProperty("title", str(e, "title"));
        h.addProperty("descriptionHtml", "<p>" + str(e, "description") + "</p>");
        h.addProperty("mainImage", abs(str(e, "imageURL")));
        h.addProperty("author", str(e, "author"));
        h.addProperty("epochPublishDateTime", e.get("publishTimeMs").getAsLong() / 1000);
        h.addProperty("contentType", type.equals("video") ? "Video Page" : type.equals("gallery") ? "Gallery" : "Article");
        h.addProperty("url", shareUrl(e));
        if (e.has("ooyalaVideoId")) {
            h.addProperty("ooyalaId", str(e, "ooyalaVideoId"));
        }
        h.addProperty("duration", e.has("duration") ? e.get("duration").getAsInt() : 0);
        h.addProperty("appDistribution", "Yes");
        return h;
    }

    /** All filters ANDed; an inner array is ORed. A missing list passes. */
    private boolean filters(JsonElement list, JsonObject hit, boolean numeric) {
        if (list == null || list.isJsonNull()) {
            return true;
        }
        if (list.isJsonPrimitive()) {
            return filter(list.getAsString(), hit, numeric);
        }
        for (JsonElement f : list.getAsJsonArray()) {
            boolean any = !f.isJsonArray();
            if (f.isJsonArray()) {
                for (JsonElement g : f.getAsJsonArray()) {
                    any |= filter(g.getAsString(), hit, numeric);
                }
            } else {
                any = filter(f.getAsString(), hit, numeric);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private boolean filter(String f, JsonObject hit, boolean numeric) {
        if (!numeric) {
            // A value starting with "-" is compared literally here, while Algolia reads
            // "attr:-value" as excluding that value.
            int colon = f.indexOf(':');
            String value = f.substring(colon + 1);
            return hit.has(f.substring(0, colon)) && str(hit, f.substring(0, colon)).equalsIgnoreCase(value);
        }
        // Algolia's range form "attr:10 TO 20" does not fit NUMERIC, so here such a filter rejects
        // every hit.
        Matcher m = NUMERIC.matcher(f);
        if (!m.matches() || !hit.has(m.group(1))) {
            return false;
        }
        int c = Double.compare(hit.get(m.group(1)).getAsDouble(), Double.parseDouble(m.group(3)));
        switch (m.group(2)) {
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "!=": return c != 0;
            default: return c == 0;
        }
    }

    // ---------------------------------------- //
    // PAGES
    // ---------------------------------------- //

    /** A plain HTML page: the named one from content.json, or a follow page for a network. */
    String page(String name) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (name.startsWith("follow/")) {
            String network = name.substring(7);
            return html("Follow Lantern on " + network, "<p>Lantern's page on " + network + ".</p>");
        }
        return pages.has(name) ? html(str(pages.getAsJsonObject(name), "title"), str(pages.getAsJsonObject(name), "body")) : null;
    }

    /** The page behind an entry's share URL. */
    String sharePage(JsonObject e) {
        return html(str(e, "title"), "<img src=\"" + abs(str(e, "imageURL")) + "\" alt=\"\"><p>" + str(e, "description")
                + "</p><p>By " + str(e, "author") + "</p>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------- //
    // HELPERS
    // ---------------------------------------- //

    /** Entries of a type (all when null), newest first. */
    private List<JsonObject> byType(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : entries) {
            if (type == null || type.equals(str(e, "type"))) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject e) -> e.get("publishTimeMs").getAsLong()).reversed());
        return list;
    }

    /**
     * A ContentDTO page: limit and skip from the query (default PAGE_SIZE and 0), total, the
     * results, and next_page (the same query one page on) while more remain.
     */
    private JsonObject page(List<JsonObject> list, Map<String, String> query, String path) {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : PAGE_SIZE;
        int skip = query.containsKey("skip") ? Integer.parseInt(query.get("skip")) : 0;
        JsonArray results = new JsonArray();
        for (JsonObject e : list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size()))) {
            results.add(render(e));
        }
        JsonObject o = new JsonObject();
        o.addProperty("limit", limit);
        o.addProperty("skip", skip);
        o.addProperty("total", list.size());
        if (skip + limit < list.size()) {
            Map<String, String> next = new LinkedHashMap<>(query);
            next.put("limit", String.valueOf(limit));
            next.put("skip", String.valueOf(skip + limit));
            StringBuilder url = new StringBuilder(base + path);
            for (Map.Entry<String, String> q : next.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(q.getKey()).append('=').append(encode(q.getValue()));
            }
            o.addProperty("next_page", url.toString());
        }
        o.add("results", results);
        return o;
    }

    private JsonObject seriesRef(String id) {
        JsonObject s = resolve(series.get(id)).getAsJsonObject();
        String href = base + "/series/" + id;
        s.addProperty("href", href);
        JsonObject links = new JsonObject();
        links.add("self", link(href));
        links.add("videos", link(href + "?type=video"));
        links.add("galleries", link(href + "?type=gallery"));
        links.add("articles", link(href + "?type=article"));
        s.add("links", links);
        return s;
    }

    private int seriesVotes(String id) {
        int n = 0;
        for (JsonObject e : entries) {
            n += id.equals(str(e, "series")) ? votes(e) : 0;
        }
        return n;
    }

    /** A deep copy in which strings starting with "/" and HTML src/href="/..." point at the stub. */
    private JsonElement resolve(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : element.getAsJsonObject().entrySet()) {
                o.add(m.getKey(), resolve(m.getValue()));
            }
            return o;
        }
        if (element.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                a.add(resolve(item));
            }
            return a;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(abs(element.getAsString()).replace("=\"/", "=\"" + base + "/"));
        }
        return element;
    }

    private String abs(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static JsonObject link(String href) {
        JsonObject o = new JsonObject();
        o.addProperty("href", href);
        return o;
    }

    private static JsonObject param(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
