// Stand-in for the real SMS-activation web service: a small HTTP server on 127.0.0.1 that answers
// every action of ru.calvevel's client (SMSActivateAction, SMSActivatePrivacyAction) from in-memory
// State, plus a mail catcher (/stand-in/mail), an SMS sender (/stand-in/sms) and the update files
// (/assets/version.json, /assets/*.apk).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One request: its query (and form body) parameters and its raw body. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(body, params);
        }

        String get(String key) {
            return params.get(key);
        }
    }

    /** One reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    final State state = new State(Catalogue.load());
    private final Actions actions = new Actions(state);

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in SMS-activation service on http://127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request request) throws Exception {
        String path = request.path;
        if (path.equals("/stand-in/mail")) return mail(request);
        if (path.equals("/stand-in/sms")) return sms(request);
        if (path.equals("/assets/version.json")) return version();
        if (path.startsWith("/assets/") && path.endsWith(".apk")) return apk();
        return actions.handle(request);
    }

    /** Mail catcher: the last login code sent to an address. */
    private Reply mail(Request request) {
        String code = request.get("email") == null ? null : state.lastCode(request.get("email"));
        return code == null ? Reply.status(404, "no mail") : Reply.text(code);
    }

    /** SMS sender: delivers a text to the live activation or rent holding the number. */
    private Reply sms(Request request) {
        String phone = request.get("phone");
        String text = request.get("text");
        if (phone == null || text == null) return Reply.status(400, "phone and text are required");
        String sender = request.get("sender") == null ? "stand-in" : request.get("sender");
        long number;
        try {
            number = Long.parseLong(phone.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return Reply.status(400, "bad phone");
        }
        return state.deliver(number, sender, text) ? Reply.text("DELIVERED") : Reply.status(404, "no activation or rent holds " + phone);
    }

    private Reply version() {
        JsonObject version = new JsonObject();
        version.addProperty("lastVersion", state.catalogue.lastVersion);
        version.addProperty("minVersion", state.catalogue.minVersion);
        return Reply.json(GSON.toJson(version));
    }

    /** A few bytes standing in for an APK (a zip's local-header magic and nothing else). */
    private Reply apk() {
        return new Reply(200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4, 0, 0, 0, 0});
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
