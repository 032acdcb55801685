// Stand-in for the game's back-end server, which cannot be had here: a small HTTP server on
// 127.0.0.1 with a port chosen at start. Tests, the example and tries start it in-process; each
// endpoint answers from the request. The SDK is pointed at it through its server setting.
package backend;

import com.galvivo.impl.ConfigurationImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStandIn {

    /** One request as it arrived. */
    public static class Request {
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String path, String query, byte[] body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws Exception {
            return body.length == 0 ? new JSONObject() : new JSONObject(text());
        }
    }

    /** An endpoint: answers a request with a JSON body (status 200), or throws for a 500. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server and points the SDK's server setting for the current zone at it. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn();
        SignInEndpoints.register(backend);
        AnalyticsEndpoints.register(backend);
        IapEndpoints.register(backend);
        HostEndpoints.register(backend);
        PushEndpoints.register(backend);
        PromotionEndpoints.register(backend);
        AuthEndpoints.register(backend);
        SocialEndpoints.register(backend);
        backend.server.start();
        ConfigurationImpl.getInstance().setServerUrl(backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Makes a path answer 503 (true) or work again (false). */
    public void fail(String path, boolean fail) {
        if (fail) {
            failing.add(path);
        } else {
            failing.remove(path);
        }
    }

    /** The requests that reached a path, in order. */
    public List<Request> received(String path) {
        List<Request> result = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(path, exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
        int status = 200;
        String body;
        Endpoint endpoint = endpoints.get(path);
        if (failing.contains(path)) {
            status = 503;
            body = "{\"error\":\"unavailable\"}";
        } else if (endpoint == null) {
            status = 404;
            body = "{\"error\":\"no endpoint " + path + "\"}";
        } else {
            received.add(request);
            try {
                body = String.valueOf(endpoint.answer(request));
            } catch (Exception e) {
                status = 500;
                body = JSONObject.quote(String.valueOf(e));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
