// Stand-in for the app's unavailable backend: a small HTTP server on a free loopback port that
// answers every path the app calls (whichever host the app's URL names), serves the images and
// videos it holds under /media/, and a billing stand-in under /payment that answers unpaid unless
// a test installs an accepting PaymentGateway. The API itself is in Store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** The billing stand-in asks this whether a user's payment for a package goes through. */
    public interface PaymentGateway {
        boolean accept(int userId, int bouquetId);
    }

    private static final PaymentGateway REFUSING = new PaymentGateway() {
        @Override
        public boolean accept(int userId, int bouquetId) {
            return false;
        }
    };

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private volatile PaymentGateway gateway = REFUSING;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        store = new Store(baseUrl(), seed);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and starts serving. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            s.server.start();
            System.out.println("[backend] serving at " + s.baseUrl());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("The backend could not start", e);
        }
    }

    /** For example "http://127.0.0.1:41234". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Installs the payment answer; null restores the default, which refuses every payment. */
    public void setPaymentGateway(PaymentGateway g) {
        gateway = g == null ? REFUSING : g;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/payment")) {
                payment(ex);
            } else if (path.equals("/payment/success") || path.equals("/payment/failure")) {
                String text = path.endsWith("success") ? "Payment accepted." : "Payment refused.";
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                api(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Store.obj("status", false, "message", "Server error"));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Store.Call c = new Store.Call();
        c.method = ex.getRequestMethod();
        c.path = path;
        String lang = ex.getRequestHeaders().getFirst("lang");
        c.lang = lang == null || lang.trim().isEmpty() ? "en" : lang.trim();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            auth = auth.trim();
            if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) auth = auth.substring(7).trim();
            c.token = auth.isEmpty() ? null : auth;
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) c.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(body);
                if (parsed.isJsonObject()) c.body = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                sendJson(ex, 400, Store.obj("status", false, "message", "The request is not JSON"));
                return;
            }
        }
        JsonObject reply;
        synchronized (store) {
            reply = path.startsWith("/api/") ? store.api(c) : null;
        }
        if (reply == null) {
            sendJson(ex, 404, Store.obj("status", false, "message", "Not found"));
        } else {
            sendJson(ex, 200, reply);
        }
    }

    /** Uploaded media first, then the seed's placeholder images on the class path. */
    private void media(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        if (name.matches("[A-Za-z0-9_.-]+") && !name.contains("..")) {
            synchronized (store) {
                data = store.uploads.get(name);
            }
            if (data == null) {
                try (InputStream in = BackendServer.class.getResourceAsStream("/media/" + name)) {
                    if (in != null) data = readAll(in);
                }
            }
        }
        if (data == null) {
            sendJson(ex, 404, Store.obj("status", false, "message", "Not found"));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            long from = Long.parseLong(r[0]), to = r[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(r[1]), data.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(data, (int) from, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, data);
    }

    /** The billing stand-in: asks the gateway once per payment, then sends to the end address. */
    private void payment(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String ref = query != null && query.startsWith("ref=") ? decode(query.substring(4)) : "";
        Store.Payment pay;
        Boolean accepted;
        synchronized (store) {
            pay = store.payments.get(ref);
            accepted = pay == null ? Boolean.FALSE : pay.accepted;
        }
        if (accepted == null) {
            accepted = gateway.accept(pay.userId, pay.bouquetId);
            synchronized (store) {
                pay.accepted = accepted;
            }
        }
        ex.getResponseHeaders().set("Location", baseUrl() + (accepted ? "/payment/success" : "/payment/failure"));
        send(ex, 302, "text/html; charset=utf-8", new byte[0]);
    }

    private void sendJson(HttpExchange ex, int code, JsonObject reply) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }
}
