/*
 * Stand-in server, SNS part: Twitter's OAuth 1.0a and REST endpoints that twitter4j calls (reached
 * through twitter4j's own URL settings), Instagram's token and media endpoints, and Facebook's
 * sign-in dialog; the constructor sets the settings that point the clients here. The sign-in pages are plain forms.
 * Tokens, users and posts live in memory; registered apps and the media list come from stubs/data/sns.
 */
package standin;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers Twitter, Instagram and Facebook sign-in and API calls from in-memory maps, chosen by
 * path prefix in handle. Unlike those services, it checks no OAuth signature and no password, so
 * any name typed on one of its sign-in forms becomes the signed-in user.
 */
public final class SnsPart implements StandInServer.Part {
    /** Points twitter4j, the Instagram client and the Facebook dialog at this server. */
    public SnsPart() {
        String base = "http://127.0.0.1:" + StandInServer.PORT;
        System.setProperty("twitter4j.restBaseURL", base + "/twitter/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/twitter/oauth/access_token");
        System.setProperty("instagram.baseURL", base + "/instagram");
        System.setProperty("facebook.dialogBaseURL", base + "/facebook/dialog/");
    }

    private final AtomicLong ids = new AtomicLong(1000);
    /** Twitter request token -> [secret, callback, screen name, verifier] */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    /** Twitter access token -> screen name */
    private final Map<String, String> accessTokens = new HashMap<>();
    /** screen name -> statuses as JSON, newest first */
    private final Map<String, List<String>> timelines = new HashMap<>();
    /** Instagram code -> redirect_uri and user name; access token -> user name */
    private final Map<String, String[]> instagramCodes = new HashMap<>();
    private final Map<String, String> instagramTokens = new HashMap<>();

    @Override
    public synchronized boolean handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/twitter/")) {
            twitter(ex, path.substring(8), query);
        } else if (path.startsWith("/instagram/")) {
            instagram(ex, path.substring(10), query);
        } else if (path.startsWith("/facebook/dialog/oauth")) {
            facebook(ex, query);
        } else {
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- Twitter

    private void twitter(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Map<String, String> oauth = oauthHeader(ex);
        if (path.equals("/oauth/request_token")) {
            // Only the consumer key is looked up in twitter_apps.properties; oauth_signature is
            // never verified, unlike Twitter, which rejects a request whose signature does not
            // match the consumer secret.
            String callback = apps().getProperty(String.valueOf(oauth.get("oauth_consumer_key")));
            if (callback == null) {
                twitterError(ex, 401, 32, "Could not authenticate you.");
                return;
            }
            String token = "rt" + ids.incrementAndGet();
            requestTokens.put(token, new String[] {"rs" + ids.get(), oauth.getOrDefault("oauth_callback", callback), null, null});
            StandInServer.send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rs" + ids.get()
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            Map<String, String> form = form(ex, query);
            String[] request = requestTokens.get(form.get("oauth_token"));
            if (request == null) {
                StandInServer.send(ex, 400, "text/html", "<html><body>This page is no longer valid.</body></html>");
            } else if (!ex.getRequestMethod().equals("POST")) {
                signInPage(ex, "Twitter", "/twitter/oauth/authorize", "screen_name",
                        hidden("oauth_token", form.get("oauth_token")));
            } else if (form.containsKey("cancel")) {
                redirect(ex, request[1] + "?denied=" + form.get("oauth_token"));
            } else {
                // Any screen name typed here is accepted, even an empty one, and the password
                // field is ignored, unlike Twitter, which signs in only an existing account with
                // its password.
                request[2] = form.getOrDefault("screen_name", "").trim();
                request[3] = "v" + ids.incrementAndGet();
                redirect(ex, request[1] + "?oauth_token=" + form.get("oauth_token") + "&oauth_verifier=" + request[3]);
            }
        } else if (path.equals("/oauth/access_token")) {
            String[] request = requestTokens.get(oauth.get("oauth_token"));
            String verifier = oauth.getOrDefault("oauth_verifier", form(ex, query).get("oauth_verifier"));
            if (request == null || request[3] == null || !request[3].equals(verifier)) {
                twitterError(ex, 401, 89, "Invalid or expired token.");
                return;
            }
            requestTokens.remove(oauth.get("oauth_token"));
            String token = ids.incrementAndGet() + "-at";
            accessTokens.put(token, request[2]);
            StandInServer.send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=as" + ids.get()
                    + "&user_id=" + userId(request[2]) + "&screen_name=" + request[2]);
        } else {
            String user = accessTokens.get(oauth.get("oauth_token"));
            if (user == null) {
                twitterError(ex, 401, 89, "Invalid or expired token.");
                return;
            }
            List<String> timeline = timelines.computeIfAbsent(user, k -> new ArrayList<>());
            if (path.equals("/1.1/account/verify_credentials.json")) {
                StandInServer.send(ex, 200, "application/json", userJson(user));
            } else if (path.equals("/1.1/statuses/user_timeline.json")) {
                StandInServer.send(ex, 200, "application/json", "[" + String.join(",", timeline) + "]");
            } else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
                Map<String, String> form = form(ex, query);
                String text = form.getOrDefault("status", "");
                if (text.isEmpty() && !form.containsKey("media[]")) {
                    twitterError(ex, 403, 170, "Missing required parameter: status.");
                } else if (text.codePointCount(0, text.length()) > 140) {
                    twitterError(ex, 403, 186, "Status is over 140 characters.");
                } else if (timeline.stream().anyMatch(s -> s.contains("\"text\":" + json(text) + ","))) {
                    twitterError(ex, 403, 187, "Status is a duplicate.");
                } else {
                    long id = ids.incrementAndGet();
                    String url = json("http://127.0.0.1:" + StandInServer.PORT + "/twitter/media/" + id + ".jpg");
                    String media = form.containsKey("media[]") ? ",\"entities\":{\"media\":[{\"id\":" + id + ",\"type\":\"photo\",\"indices\":[0,0]"
                            + ",\"url\":" + url + ",\"display_url\":" + url + ",\"expanded_url\":" + url + ",\"media_url\":" + url
                            + ",\"media_url_https\":" + url + ",\"sizes\":{}}]}" : "";
                    String status = "{\"id\":" + id + ",\"created_at\":" + json(twitterDate(new Date())) + ",\"text\":" + json(text)
                            + ",\"user\":" + userJson(user) + media + "}";
                    timeline.add(0, status);
                    StandInServer.send(ex, 200, "application/json", status);
                }
            } else {
                twitterError(ex, 404, 34, "Sorry, that page does not exist.");
            }
        }
    }

    private static Properties apps() throws IOException {
        Properties apps = new Properties();
        try (Reader reader = Files.newBufferedReader(StandInServer.data("sns/twitter_apps.properties").toPath())) {
            apps.load(reader);
        }
        return apps;
    }

    private String userJson(String user) {
        return "{\"id\":" + userId(user) + ",\"name\":" + json(user) + ",\"screen_name\":" + json(user) + ",\"created_at\":"
                + json(twitterDate(new Date(0))) + ",\"profile_image_url\":" + json("http://127.0.0.1:" + StandInServer.PORT + "/twitter/profile/" + user + ".png") + "}";
    }

    private static long userId(String user) {
        return Math.abs((long) user.hashCode());
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void twitterError(HttpExchange ex, int status, int code, String message) throws IOException {
        StandInServer.send(ex, status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":" + json(message) + "}]}");
    }

    private static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) params.put(m.group(1), StandInServer.query("v=" + m.group(2)).get("v"));
        }
        return params;
    }

    // ---------------------------------------------------------------- Instagram

    private void instagram(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Map<String, String> form = form(ex, query);
        if (path.equals("/oauth/authorize/") || path.equals("/oauth/authorize")) {
            String redirect = form.get("redirect_uri");
            // client_id is only copied into the form and never matched against a registered app,
            // unlike Instagram, which rejects an unknown client.
            if (redirect == null || redirect.isEmpty() || !"code".equals(form.get("response_type"))) {
                instagramError(ex, "Invalid redirect_uri or response_type");
            } else if (!ex.getRequestMethod().equals("POST")) {
                signInPage(ex, "Instagram", "/instagram/oauth/authorize/", "username",
                        hidden("redirect_uri", redirect) + hidden("response_type", "code") + hidden("client_id", form.get("client_id")));
            } else if (form.containsKey("cancel")) {
                redirect(ex, redirect + "?error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request.");
            } else {
                String code = "c" + ids.incrementAndGet();
                instagramCodes.put(code, new String[] {redirect, form.getOrDefault("username", "").trim()});
                redirect(ex, redirect + "?code=" + code);
            }
        } else if (path.equals("/oauth/access_token")) {
            String[] grant = instagramCodes.remove(String.valueOf(form.get("code")));
            if (!"authorization_code".equals(form.get("grant_type")) || grant == null || !grant[0].equals(form.get("redirect_uri"))) {
                instagramError(ex, "No matching code found.");
                return;
            }
            String token = ids.incrementAndGet() + ".it";
            instagramTokens.put(token, grant[1]);
            StandInServer.send(ex, 200, "application/json", "{\"access_token\":" + json(token) + ",\"user\":" + instagramUser(grant[1]) + "}");
        } else if (path.equals("/v1/users/self/feed")) {
            String user = instagramTokens.get(String.valueOf(form.get("access_token")));
            if (user == null) {
                instagramError(ex, "The access_token provided is invalid.");
                return;
            }
            int count = Integer.parseInt(form.getOrDefault("count", "20"));
            // Every valid token gets the same list from instagram_media.tsv, whichever user it
            // belongs to, while Instagram's feed depends on the signed-in user.
            List<String> lines = Files.readAllLines(StandInServer.data("sns/instagram_media.tsv").toPath());
            List<String> data = new ArrayList<>();
            for (String line : lines.subList(0, Math.min(count, lines.size()))) {
                String[] f = line.split("\t");
                data.add("{\"created_time\":" + json(f[0]) + ",\"caption\":{\"text\":" + json(f[1]) + "},\"images\":{\"low_resolution\":{\"url\":"
                        + json("http://127.0.0.1:" + StandInServer.PORT + "/instagram/media/" + f[2]) + ",\"width\":320,\"height\":320}},\"user\":"
                        + instagramUser(user) + "}");
            }
            StandInServer.send(ex, 200, "application/json", "{\"data\":[" + String.join(",", data) + "]}");
        } else if (path.startsWith("/media/")) {
            StandInServer.sendFile(ex, "image/png", StandInServer.data("sns/" + path.substring(7)));
        } else {
            instagramError(ex, "Invalid endpoint");
        }
    }

    private static String instagramUser(String user) {
        return "{\"id\":" + json(String.valueOf(userId(user))) + ",\"username\":" + json(user) + ",\"full_name\":" + json(user)
                + ",\"profile_picture\":" + json("http://127.0.0.1:" + StandInServer.PORT + "/instagram/profile/" + user + ".png") + "}";
    }

    private static void instagramError(HttpExchange ex, String message) throws IOException {
        StandInServer.send(ex, 400, "application/json", "{\"code\":400,\"error_type\":\"OAuthException\",\"error_message\":" + json(message) + "}");
    }

    // ---------------------------------------------------------------- Facebook

    private void facebook(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> form = form(ex, query);
        String redirect = form.get("redirect_uri");
        // Neither client_id nor redirect_uri is checked against a registered app, unlike Facebook,
        // which refuses a redirect the app has not allowed.
        if (redirect == null || form.get("client_id") == null || !"user_agent".equals(form.get("type"))) {
            StandInServer.send(ex, 400, "text/html", "<html><body>Invalid request: client_id, redirect_uri and type=user_agent are needed.</body></html>");
        } else if (!ex.getRequestMethod().equals("POST")) {
            signInPage(ex, "Facebook", "/facebook/dialog/oauth?display=touch", "email", hidden("client_id", form.get("client_id"))
                    + hidden("redirect_uri", redirect) + hidden("type", "user_agent") + hidden("scope", form.getOrDefault("scope", "")));
        } else if (form.containsKey("cancel")) {
            redirect(ex, redirect + "?error_reason=user_denied&error=access_denied&error_description=Permissions+error");
        } else {
            // The token is made up here and never stored, so no endpoint in this class accepts or
            // expires it, unlike Facebook, whose tokens its Graph API checks.
            redirect(ex, redirect + "#access_token=" + ids.incrementAndGet() + "fb" + form.getOrDefault("email", "").hashCode()
                    + "&expires_in=5184000");
        }
    }

    // ---------------------------------------------------------------- pages and forms

    private static void signInPage(HttpExchange ex, String service, String action, String userField, String hidden) throws IOException {
        StandInServer.send(ex, 200, "text/html", "<html><body><h1>Sign in to " + service + "</h1>"
                + "<form method=\"post\" action=\"" + action + "\">" + hidden
                + "<input type=\"text\" name=\"" + userField + "\"/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" name=\"allow\" value=\"Sign in\"/><input type=\"submit\" name=\"cancel\" value=\"Cancel\"/>"
                + "</form></body></html>");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + (value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;")) + "\"/>";
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        StandInServer.send(ex, 302, "text/plain", "");
    }

    /** The query, and the body of a POST: url-encoded, or multipart with files given as their size. */
    private static Map<String, String> form(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> form = new HashMap<>(query);
        if (!ex.getRequestMethod().equals("POST")) return form;
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!type.startsWith("multipart/form-data")) {
            form.putAll(StandInServer.query(new String(body.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) continue;
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            form.put(name.group(1), part.substring(0, split).contains("filename=") ? String.valueOf(value.length())
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String json(String s) {
        return new JsonPrimitive(s).toString();
    }
}
