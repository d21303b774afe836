// Stand-in server: one small HTTP server on localhost standing in for the ride server, the
// weather, ride-share subscription and map-image servers that the app calls. It keeps its data
// in memory and works out every answer from the request. The endpoints of each area are
// registered by a class of their own (see the list in the constructor).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes from serve to dispatch, which strips a leading /satapp, decodes the path and
 * query, and tries the routes in the order they were registered, matching the method and then the
 * whole path. The first route that matches answers the request. An exception from a handler
 * becomes a 500 JSON error, and a request that no route matches gets a 404.
 */
public class StandInServer {

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] bodyBytes;
        public final List<String> pathParams;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers,
                byte[] bodyBytes, List<String> pathParams) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.bodyBytes = bodyBytes;
            this.pathParams = pathParams;
        }

        public String body() {
            return new String(bodyBytes, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty object when there is none. */
        public JsonObject json() {
            String body = body().trim();
            if (body.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        public String param(int index) {
            return pathParams.get(index);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object json) {
            return json(200, json);
        }

        public static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8",
                    String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return json(status, error);
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = Collections.synchronizedList(new ArrayList<Route>());
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        // Each area's endpoints:
        RegionEndpoints.register(this);
        RoutingEndpoints.register(this);
        WebEndpoints.register(this);
        XarAccountEndpoints.register(this);
        XarEndpoints.register(this);
        AccountEndpoints.register(this);
        BookingEndpoints.register(this);
    }

    /** Starts a server on the given port of 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address that every server setting of the app is pointed at, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/satapp/";
    }

    /**
     * Registers a handler. The path is a regular expression matched against the whole request
     * path, less a leading "/satapp"; its groups are the request's path parameters.
     */
    public void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith("/satapp")) {
            path = path.substring("/satapp".length());
        }
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        Map<String, String> query = new LinkedHashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue().get(0));
        }
        byte[] body = readAll(exchange.getRequestBody());
        List<Route> snapshot;
        synchronized (routes) {
            snapshot = new ArrayList<>(routes);
        }
        for (Route route : snapshot) {
            if (!route.method.equals(method)) {
                continue;
            }
            Matcher matcher = route.pattern.matcher(path);
            if (matcher.matches()) {
                List<String> params = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    params.add(matcher.group(i));
                }
                System.out.println("stand-in server: " + method + " " + path);
                return route.handler.handle(new Request(method, path, query, headers, body, params));
            }
        }
        System.out.println("stand-in server: no endpoint for " + method + " " + path);
        return Reply.error(404, "no endpoint for " + method + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Runs the server on its own: java standin.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + standIn.url());
    }
}
