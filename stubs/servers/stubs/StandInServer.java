// Stand-in for the game's ranking server and for Twitter's OAuth and status API, for tests and the README's start only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StandInServer {
    private static final String GLOBAL = "/webresources/smashthepumpkin";
    private static final String DAILY = "/webresources/smashthepumpkindiario";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static StandInServer instance;

    public final List<String> tweets = Collections.synchronizedList(new ArrayList<>());
    /** Milliseconds each ranking GET waits before it is answered, as a slow server would. */
    public volatile long delay;

    private record Score(String name, int points, LocalDate day) {}

    private final List<Score> scores = new ArrayList<>();
    private final Map<String, String> callbacks = new ConcurrentHashMap<>(), verifiers = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() << 8);

    public static synchronized StandInServer on(int port) {
        if (instance == null) {
            try {
                StandInServer s = new StandInServer();
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                http.createContext("/", ex -> {
                    try {
                        s.handle(ex);
                    } catch (RuntimeException e) {
                        send(ex, 500, "text/plain", String.valueOf(e));
                    } finally {
                        ex.close();
                    }
                });
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("cannot start stand-in server on port " + port, e);
            }
        }
        return instance;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        boolean daily = path.startsWith(DAILY);
        String base = daily ? DAILY : GLOBAL;
        if (path.startsWith(GLOBAL)) {
            if (method.equals("GET")) {
                try { Thread.sleep(delay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            if (method.equals("POST") && path.equals(base)) {
                int sep = body.lastIndexOf("&~");
                try {
                    Score s = new Score(body.substring(0, sep), Integer.parseInt(body.substring(sep + 2).trim()), LocalDate.now());
                    synchronized (scores) { scores.add(s); }
                    send(ex, 200, "text/plain", "OK");
                } catch (RuntimeException e) {
                    send(ex, 400, "text/plain", "expected name&~points");
                }
            } else if (method.equals("GET") && path.equals(base)) {
                List<Score> list = ranking(daily);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) lines.add(line(i, list.get(i)));
                send(ex, 200, "text/plain", String.join("\n", lines));
            } else if (method.equals("GET") && path.equals(base + "/fragment")) {
                send(ex, 200, "text/plain", fragment(ranking(daily), query.get("username"), query.get("points")));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
            return;
        }
        // twitter4j sends oauth_callback / oauth_verifier in the form body and the rest in the Authorization header
        Map<String, String> params = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));
        form(body).forEach(params::putIfAbsent);
        // Only the token and verifier are read from the OAuth parameters, and the signature and
        // consumer key are never checked. Twitter, unlike this, rejects a request whose
        // oauth_signature does not match.
        if (method.equals("POST") && path.equals("/oauth/request_token")) {
            String token = fresh(), secret = fresh();
            callbacks.put(token, params.getOrDefault("oauth_callback", "oob"));
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        } else if (method.equals("GET") && (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize"))) {
            String token = query.get("oauth_token");
            String callback = token == null ? null : callbacks.get(token), verifier = fresh();
            if (callback == null) {
                send(ex, 401, "text/plain", "unknown oauth_token");
                return;
            }
            verifiers.put(token, verifier);
            // Redirects to the callback at once with a verifier. Twitter instead first shows a
            // sign-in page and redirects only after the user approves.
            ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            ex.sendResponseHeaders(302, -1);
        } else if (method.equals("POST") && path.equals("/oauth/access_token")) {
            String token = params.get("oauth_token"), verifier = params.get("oauth_verifier");
            if (token == null || verifier == null || !verifiers.remove(token, verifier) || callbacks.remove(token) == null) {
                send(ex, 401, "text/plain", "invalid request token or verifier");
                return;
            }
            String access = (random.nextInt(1_000_000_000) + 1) + "-" + fresh(), secret = fresh();
            accessTokens.add(access);
            send(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret
                    + "&user_id=" + access.substring(0, access.indexOf('-')) + "&screen_name=player");
        } else if (method.equals("POST") && path.endsWith("/statuses/update.json")) {
            String token = params.get("oauth_token"), status = params.get("status");
            if (token == null || !accessTokens.contains(token)) {
                send(ex, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            } else if (status == null) {
                send(ex, 400, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
            } else {
                // Any status is accepted, even a repeat of an earlier one, unlike Twitter, which
                // rejects a duplicate status.
                tweets.add(status);
                send(ex, 200, "application/json", statusJson(ids.incrementAndGet(), status, token.substring(0, token.indexOf('-'))));
            }
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private List<Score> ranking(boolean daily) {
        LocalDate today = LocalDate.now();
        synchronized (scores) {
            return scores.stream().filter(s -> !daily || s.day.equals(today))
                    .sorted(Comparator.comparingInt(Score::points).reversed()).collect(Collectors.toList());
        }
    }

    private static String fragment(List<Score> list, String name, String points) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name) && String.valueOf(list.get(i).points).equals(points == null ? null : points.trim())) {
                List<String> lines = new ArrayList<>();
                for (int j = Math.max(0, i - 3); j <= Math.min(list.size() - 1, i + 3); j++)
                    lines.add((j == i ? "->" : "") + line(j, list.get(j)));
                return String.join("\n", lines);
            }
        }
        return "";
    }

    private static String line(int index, Score s) {
        return (index + 1) + ". " + s.name + " " + s.points;
    }

    private static String statusJson(long id, String text, String userId) {
        String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + now + "\",\"text\":\"" + json(text)
                + "\",\"source\":\"stand-in\",\"truncated\":false,\"favorited\":false,\"retweeted\":false"
                + ",\"retweet_count\":0,\"favorite_count\":0,\"lang\":\"en\",\"user\":{\"id\":" + userId
                + ",\"id_str\":\"" + userId + "\",\"name\":\"player\",\"screen_name\":\"player\",\"created_at\":\"" + now
                + "\",\"protected\":false,\"followers_count\":0,\"friends_count\":0,\"statuses_count\":1}}";
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> params = new HashMap<>();
        Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header);
        while (m.find()) params.put(m.group(1), decode(m.group(2)));
        return params;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private String fresh() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
