/* Part of the replacement of the app's backend server (stubs/server; not the real one): see stubs/server/README.md. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The social part of the replacement server (stubs/server): the posts of a business's social module
 * (/api/get_social) and a stand-in of Twitter's API for twitter4j (whose twitter4j.properties points at
 * /twitter/): the OAuth sign-in of the one local Twitter account (request token, an authorisation page,
 * access token) and the favourite, unfavourite and retweet of the stored posts. Data: seed/30-social.sql.
 */
class Social {

    /** The one local account every sign-in authorises (seed/30-social.sql). */
    private static final long ACCOUNT = 4200;

    /** get_social: biz_id → the business's posts, newest first, with every key SocialAdapter reads. */
    static List<Object> posts(Map<String, String> p) throws SQLException {
        Connection db = StubServer.db();
        List<Object> rows = new ArrayList<Object>();
        synchronized (db) {
            try (PreparedStatement st = db.prepareStatement("SELECT p.*, "
                    + "(SELECT COUNT(*) FROM twitter_favorite f WHERE f.user_id = ? AND f.object_id = p.object_id) AS self_like, "
                    + "(SELECT COUNT(*) FROM twitter_retweet r WHERE r.user_id = ? AND r.object_id = p.object_id) AS self_tweet "
                    + "FROM social_post p WHERE p.biz_id = ? ORDER BY p.created_time DESC, p.position")) {
                st.setLong(1, ACCOUNT);
                st.setLong(2, ACCOUNT);
                st.setString(3, value(p, "biz_id"));
                try (ResultSet rs = st.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> m = new LinkedHashMap<String, Object>();
                        m.put("network", rs.getString("network"));
                        m.put("object_id", rs.getString("object_id"));
                        m.put("name", rs.getString("name"));
                        m.put("story", rs.getString("story"));
                        m.put("caption", rs.getString("caption"));
                        m.put("description", rs.getString("description"));
                        m.put("message", rs.getString("message"));
                        m.put("created_time", String.valueOf(rs.getLong("created_time")));
                        m.put("fromid", rs.getString("fromid"));
                        m.put("type", rs.getString("type"));
                        m.put("status_type", rs.getString("status_type"));
                        m.put("mediaUrlString", rs.getString("media_url"));
                        m.put("videoSource", rs.getString("video_source"));
                        m.put("link", rs.getString("link"));
                        m.put("likesCount", String.valueOf(rs.getInt("likes_count")));
                        m.put("selfLike", rs.getInt("self_like") > 0 ? "yes" : "no");
                        m.put("tweetCount", String.valueOf(rs.getInt("tweet_count")));
                        m.put("selfTweet", rs.getInt("self_tweet") > 0 ? "yes" : "no");
                        m.put("rateimg", rs.getString("rateimg"));
                        rows.add(m);
                    }
                }
            }
        }
        return rows;
    }

    /** Twitter's API under /twitter/: oauth/request_token, oauth/authorize, oauth/access_token, 1.1/... */
    static void serve(HttpExchange ex, String path, Map<String, String> p) throws IOException, SQLException {
        // OAuth fields come from the Authorization header, and oauth_ query or form fields fill
        // any gaps. The oauth_signature, consumer key, nonce and timestamp are never checked here,
        // unlike Twitter, which rejects a request whose signature does not match.
        Map<String, String> oauth = oauthHeader(ex);
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().startsWith("oauth_") && !oauth.containsKey(e.getKey()))
                oauth.put(e.getKey(), e.getValue());
        Connection db = StubServer.db();
        synchronized (db) {
            switch (path) {
                case "/twitter/oauth/request_token": {
                    String token = newToken();
                    String secret = newToken();
                    try (PreparedStatement st = db.prepareStatement("INSERT INTO twitter_token (token, secret, kind, callback) VALUES (?, ?, 'request', ?)")) {
                        st.setString(1, token);
                        st.setString(2, secret);
                        // With no oauth_callback the request token keeps "oob", and authorize
                        // later uses that string as the redirect base. Twitter instead shows a PIN
                        // for out-of-band sign-in.
                        st.setString(3, oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : "oob");
                        st.executeUpdate();
                    }
                    text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
                    return;
                }
                case "/twitter/oauth/authorize":
                // authenticate is handled exactly like authorize, so the consent page is always
                // shown. Twitter may skip that page for a user who has already allowed the app.
                case "/twitter/oauth/authenticate":
                    authorize(ex, db, p);
                    return;
                case "/twitter/oauth/access_token": {
                    Map<String, Object> request = token(db, oauth.get("oauth_token"), "request");
                    if (request == null || !String.valueOf(request.get("verifier")).equals(oauth.get("oauth_verifier"))
                            || String.valueOf(request.get("verifier")).isEmpty()) {
                        error(ex, 401, 89, "Invalid or expired token.");
                        return;
                    }
                    try (PreparedStatement st = db.prepareStatement("DELETE FROM twitter_token WHERE token = ?")) {
                        st.setString(1, oauth.get("oauth_token"));
                        st.executeUpdate();
                    }
                    // The access token always belongs to ACCOUNT, so every completed sign-in
                    // yields the same single user. On Twitter it is the account that allowed the
                    // app.
                    String token = ACCOUNT + "-" + newToken();
                    String secret = newToken();
                    try (PreparedStatement st = db.prepareStatement("INSERT INTO twitter_token (token, secret, kind, user_id) VALUES (?, ?, 'access', ?)")) {
                        st.setString(1, token);
                        st.setString(2, secret);
                        st.setLong(3, ACCOUNT);
                        st.executeUpdate();
                    }
                    text(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + ACCOUNT + "&screen_name=" + screenName(db));
                    return;
                }
            }
            Map<String, Object> access = token(db, oauth.get("oauth_token"), "access");
            if (access == null) {
                error(ex, 401, 89, "Invalid or expired token.");
                return;
            }
            long user = ((Number) access.get("user_id")).longValue();
            String id;
            if (path.equals("/twitter/1.1/favorites/create.json") || path.equals("/twitter/1.1/favorites/destroy.json")) {
                id = value(p, "id");
            } else if (path.startsWith("/twitter/1.1/statuses/retweet/") && path.endsWith(".json")) {
                id = path.substring("/twitter/1.1/statuses/retweet/".length(), path.length() - ".json".length());
            } else {
                // Only favorites/create, favorites/destroy and statuses/retweet/{id} are answered
                // after sign-in. Every other path gets the page-does-not-exist error, while
                // Twitter serves its other 1.1 endpoints.
                error(ex, 404, 34, "Sorry, that page does not exist.");
                return;
            }
            if (!postExists(db, id)) {
                error(ex, 404, 144, "No status found with that ID.");
                return;
            }
            if (path.endsWith("/favorites/create.json")) {
                if (mark(db, "twitter_favorite", user, id, true))
                    count(db, "likes_count", id, 1);
                else {
                    error(ex, 403, 139, "You have already favorited this status.");
                    return;
                }
            } else if (path.endsWith("/favorites/destroy.json")) {
                if (mark(db, "twitter_favorite", user, id, false))
                    count(db, "likes_count", id, -1);
                else {
                    error(ex, 404, 144, "No status found with that ID.");
                    return;
                }
            } else {
                if (mark(db, "twitter_retweet", user, id, true))
                    count(db, "tweet_count", id, 1);
                else {
                    error(ex, 403, 327, "You have already retweeted this Tweet.");
                    return;
                }
            }
            json(ex, status(db, id, user));
        }
    }

    /** GET shows the page that asks the user to let the app use the account; its POST answers to the callback. */
    private static void authorize(HttpExchange ex, Connection db, Map<String, String> p) throws IOException, SQLException {
        String token = value(p, "oauth_token");
        Map<String, Object> request = token(db, token, "request");
        if (request == null) {
            page(ex, 400, "<p>This sign-in link has expired.</p>");
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            page(ex, 200, "<h1>Sign in</h1><p>Let the app use your account @" + screenName(db) + "?</p>"
                    + "<form method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "<button name=\"allow\" value=\"1\">Authorize app</button> <button name=\"deny\" value=\"1\">Cancel</button></form>");
            return;
        }
        String callback = String.valueOf(request.get("callback"));
        String sep = callback.contains("?") ? "&" : "?";
        String location;
        if (p.containsKey("deny")) {
            location = callback + sep + "denied=" + token;
        } else {
            String verifier = newToken();
            try (PreparedStatement st = db.prepareStatement("UPDATE twitter_token SET verifier = ? WHERE token = ?")) {
                st.setString(1, verifier);
                st.setString(2, token);
                st.executeUpdate();
            }
            location = callback + sep + "oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        ex.getResponseHeaders().set("Location", location);
        StubServer.send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static boolean postExists(Connection db, String id) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("SELECT 1 FROM social_post WHERE network = 'twitter' AND object_id = ?")) {
            st.setString(1, id);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** Adds (on) or removes the user's mark on the post; false when there was nothing to change. */
    private static boolean mark(Connection db, String table, long user, String id, boolean on) throws SQLException {
        boolean has;
        try (PreparedStatement st = db.prepareStatement("SELECT 1 FROM " + table + " WHERE user_id = ? AND object_id = ?")) {
            st.setLong(1, user);
            st.setString(2, id);
            try (ResultSet rs = st.executeQuery()) {
                has = rs.next();
            }
        }
        if (has == on)
            return false;
        try (PreparedStatement st = db.prepareStatement(on ? "INSERT INTO " + table + " (user_id, object_id) VALUES (?, ?)"
                : "DELETE FROM " + table + " WHERE user_id = ? AND object_id = ?")) {
            st.setLong(1, user);
            st.setString(2, id);
            st.executeUpdate();
        }
        return true;
    }

    private static void count(Connection db, String column, String id, int by) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("UPDATE social_post SET " + column + " = GREATEST(0, " + column + " + ?) "
                + "WHERE network = 'twitter' AND object_id = ?")) {
            st.setInt(1, by);
            st.setString(2, id);
            st.executeUpdate();
        }
    }

    /** The tweet as Twitter's API gives it (the fields twitter4j reads). */
    private static Map<String, Object> status(Connection db, String id, long user) throws SQLException {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        try (PreparedStatement st = db.prepareStatement("SELECT * FROM social_post WHERE network = 'twitter' AND object_id = ?")) {
            st.setString(1, id);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                m.put("created_at", f.format(new Date(rs.getLong("created_time") * 1000L)));
                // id, favorite_count, retweet_count, favorited and retweeted are put as Java
                // strings, where Twitter's API gives JSON numbers and booleans. The object also
                // holds only these few fields, without Twitter's user, entities and the rest.
                m.put("id", id);
                m.put("id_str", id);
                m.put("text", rs.getString("message"));
                m.put("favorite_count", String.valueOf(rs.getInt("likes_count")));
                m.put("retweet_count", String.valueOf(rs.getInt("tweet_count")));
            }
        }
        m.put("favorited", String.valueOf(has(db, "twitter_favorite", user, id)));
        m.put("retweeted", String.valueOf(has(db, "twitter_retweet", user, id)));
        return m;
    }

    private static boolean has(Connection db, String table, long user, String id) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("SELECT 1 FROM " + table + " WHERE user_id = ? AND object_id = ?")) {
            st.setLong(1, user);
            st.setString(2, id);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next();
            }
        }
    }

    private static Map<String, Object> token(Connection db, String token, String kind) throws SQLException {
        if (token == null)
            return null;
        try (PreparedStatement st = db.prepareStatement("SELECT * FROM twitter_token WHERE token = ? AND kind = ?")) {
            st.setString(1, token);
            st.setString(2, kind);
            try (ResultSet rs = st.executeQuery()) {
                if (!rs.next())
                    return null;
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("callback", rs.getString("callback"));
                m.put("verifier", rs.getString("verifier"));
                m.put("user_id", rs.getLong("user_id"));
                return m;
            }
        }
    }

    private static String screenName(Connection db) throws SQLException {
        try (PreparedStatement st = db.prepareStatement("SELECT screen_name FROM twitter_account WHERE user_id = ?")) {
            st.setLong(1, ACCOUNT);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    /** The fields of an "Authorization: OAuth k="v", ..." header, decoded (the oauth_ fields may also come as form fields). */
    private static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> m = new HashMap<String, String>();
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("OAuth "))
            return m;
        for (String part : h.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq < 0)
                continue;
            String v = part.substring(eq + 1).trim();
            if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
                v = v.substring(1, v.length() - 1);
            try {
                m.put(part.substring(0, eq).trim(), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(part.substring(0, eq).trim(), v);
            }
        }
        return m;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static void error(HttpExchange ex, int http, int code, String message) throws IOException {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("code", String.valueOf(code));
        e.put("message", message);
        List<Object> errors = new ArrayList<Object>();
        errors.add(e);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errors", errors);
        StubServer.send(ex, http, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        StubServer.send(ex, 200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        StubServer.send(ex, code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void page(HttpExchange ex, int code, String body) throws IOException {
        StubServer.send(ex, code, "text/html; charset=utf-8",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
