// Stand-in for the servers the code calls (patch, web log, API, coupon, membership, push): one local HTTP
// server on the JDK's own server. Each part adds the paths its code calls with route(); answers are
// computed from the request. The code's own settings point it at url().
package stubs;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class LocalServer {
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query's parameters, read with Uri's getQueryParameter. */
        public Uri queryParameters() {
            return Uri.parse("http://x/?" + (query == null ? "" : query));
        }

        /** The form-encoded body's parameters, read with Uri's getQueryParameter. */
        public Uri formParameters() {
            return Uri.parse("http://x/?" + bodyText());
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Headers besides Content-Type (a redirect's Location). */
        public final Map<String, String> headers = new TreeMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Route> routes = new TreeMap<>();
    private static final List<Request> received = new ArrayList<>();
    private static HttpServer server;

    /** Starts the server on this machine (once) and returns its base URL. */
    public static synchronized String url() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        exchange.getRequestURI().getRawQuery(), headers, exchange.getRequestBody().readAllBytes());
                synchronized (received) {
                    received.add(request);
                }
                Route route = find(request.path);
                Response response;
                try {
                    response = route == null ? Response.text(404, "no route " + request.path) : route.handle(request);
                } catch (Exception e) {
                    response = Response.text(500, e.toString());
                }
                exchange.getResponseHeaders().set("Content-Type", response.contentType);
                response.headers.forEach(exchange.getResponseHeaders()::set);
                // With an empty body, -1 tells the JDK server that no body follows.
                exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests whose path starts with prefix (the longest prefix wins). */
    public static synchronized void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        routes.clear();
        synchronized (received) {
            received.clear();
        }
    }

    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static synchronized Route find(String path) {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private LocalServer() {
    }
}
