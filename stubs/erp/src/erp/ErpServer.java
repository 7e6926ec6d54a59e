// Stand-in for a Dolibarr-style ERP REST server (api/index.php/..., DOLAPIKEY header), for tests and
// the local start command. Core: HTTP server, router (method + path pattern with {name} segments), errors.
package erp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the Dolibarr REST paths under api/index.php from an in-memory Store, not from Dolibarr's
 * PHP application and database, and binds only the loopback address. start has each module's
 * register call add its routes before serving begins. serve picks the matching route with the most
 * literal segments. For routes added with route, it checks the DOLAPIKEY header against the users
 * rows. It then runs the handler.
 */
public class ErpServer {

    static final String BASE = "/api/index.php/";

    interface Handler {
        JsonElement handle(Req r);
    }

    /** An HTTP error answered as {"error":{"code":N,"message":"..."}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path placeholders, query parameters, JSON body, the calling user. */
    static final class Req {
        final Store st;
        final Map<String, String> path;
        final Map<String, String> query;
        final JsonObject body;
        JsonObject user;

        Req(Store st, Map<String, String> path, Map<String, String> query, JsonObject body) {
            this.st = st;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        int pathInt(String name) {
            try {
                return (int) Double.parseDouble(path.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad Request: " + name + " must be a number");
            }
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            Double d = Store.parseNum(query.get(name));
            return d == null ? def : d.intValue();
        }

        /** A query parameter, else a body value (as a string). */
        String arg(String name) {
            String v = query.get(name);
            return v != null ? v : Store.str(body, name);
        }
    }

    private static final class Route {
        final String method;
        final String[] segs;
        final boolean auth;
        final Handler handler;
        final int literals;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segs = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
            int n = 0;
            for (String s : segs) {
                if (!s.startsWith("{")) n++;
            }
            this.literals = n;
        }

        Map<String, String> match(String[] parts) {
            if (parts.length != segs.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) {
                    params.put(segs[i].substring(1, segs[i].length() - 1), parts[i]);
                } else if (!segs[i].equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    final Store store;
    private final List<Route> routes = new ArrayList<>();

    private ErpServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Binds 127.0.0.1:port, loads a fresh store from /seed.json and starts serving. */
    public static ErpServer start(int port) {
        try {
            HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService ex = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "erp-stand-in");
                t.setDaemon(true);
                return t;
            });
            ErpServer s = new ErpServer(hs, ex, Store.load());
            Users.register(s);
            Catalog.register(s);
            Sales.register(s);
            Purchases.register(s);
            Money.register(s);
            Sites.register(s);
            hs.createContext("/", s::serve);
            hs.setExecutor(ex);
            hs.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("ERP stand-in listening on http://127.0.0.1:" + port + BASE);
    }

    /** A route that needs a valid DOLAPIKEY. */
    void route(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    /** A route open without an API key (login, password reset). */
    void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (!raw.startsWith(BASE)) throw new ApiError(404, "Not Found: " + raw);
            String[] parts = raw.substring(BASE.length()).split("/");
            for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
            Route best = null;
            Map<String, String> params = null;
            for (Route r : routes) {
                if (!r.method.equals(ex.getRequestMethod())) continue;
                Map<String, String> m = r.match(parts);
                if (m != null && (best == null || r.literals > best.literals)) {
                    best = r;
                    params = m;
                }
            }
            if (best == null) throw new ApiError(404, "Not Found: no route for " + ex.getRequestMethod() + " " + raw);
            Map<String, String> query = new HashMap<>();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    query.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (!text.isBlank()) {
                JsonElement b = JsonParser.parseString(text);
                if (!b.isJsonObject()) throw new ApiError(400, "Bad Request: body must be a JSON object");
                body = b.getAsJsonObject();
            }
            // Handlers run one at a time because they hold the store's lock for their whole run,
            // so they read and change the store without locking of their own.
            synchronized (store) {
                Req req = new Req(store, params, query, body);
                if (best.auth) {
                    String key = ex.getRequestHeaders().getFirst("DOLAPIKEY");
                    req.user = key == null ? null : store.first("users", "api_key", key);
                    if (req.user == null) throw new ApiError(401, "Unauthorized: unknown or missing DOLAPIKEY");
                }
                out = best.handler.handle(req);
            }
        } catch (ApiError e) {
            status = e.code;
            out = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = e instanceof com.google.gson.JsonParseException ? 400 : 500;
            out = error(status, (status == 400 ? "Bad Request: " : "Internal error: ") + e.getMessage());
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static JsonObject error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return o;
    }

    /** Dolibarr's {"success":{"code":200,"message":...}} reply. */
    static JsonObject success(String message) {
        JsonObject s = new JsonObject();
        s.addProperty("code", 200);
        s.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("success", s);
        return o;
    }
}
