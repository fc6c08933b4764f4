// Stand-in for the unavailable backend: one in-memory server for every placeholder host the app calls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https); stubs/server/hosts points every placeholder
 * host there. Data is seeded once from stubs/server/seed.json (-Dbackend.seed=...) and kept in memory.
 *
 * stubs/server/keystore.p12 (also the clients' trust store) was made in the project root with:
 *   keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 \
 *     -keystore stubs/server/keystore.p12 -storepass changeit -keypass changeit -dname "CN=backend stand-in" \
 *     -ext "SAN=dns:localhost,ip:127.0.0.1$(awk '!/^#/ && $2 != "localhost" {printf ",dns:%s", $2}' stubs/server/hosts)"
 */
public class Backend {
    static final String DIR = System.getProperty("backend.dir", "stubs/server");
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both listeners once per JVM (whatever class loader asks); later calls return at once. */
    public static synchronized void start() {
        if (http != null || System.getProperties().containsKey("backend.running")) {
            return;
        }
        try {
            Store.load(System.getProperty("backend.seed", DIR + "/seed.json"));
            InetAddress local = InetAddress.getByName("127.0.0.1");
            https = HttpsServer.create(new InetSocketAddress(local, 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            http = HttpServer.create(new InetSocketAddress(local, 80), 64);
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            Class.forName(Api.class.getName()); // builds the routes now, so the first request is answered at once
            System.setProperty("backend.running", "true");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", DIR + "/keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        Reply out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (Store.class) {
                res = Api.dispatch(r);
            }
            out = res instanceof Reply ? (Reply) res
                    : res == null ? Reply.json(404, Store.m("code", 404, "msg", "没有这个接口"))
                    : Reply.json(200, res);
        } catch (Throwable t) {
            t.printStackTrace();
            out = Reply.json(500, Store.m("code", 500, "msg", String.valueOf(t)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", out.type);
            for (Map.Entry<String, String> h : out.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(out.status, head || out.body.length == 0 ? -1 : out.body.length);
            if (!head) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out.body);
                }
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    /** A reply that is not a plain JSON 200. */
    static final class Reply {
        int status;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json;charset=utf-8", Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String body) {
            return new Reply(200, "text/html;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: method, host, path and every parameter (query, form body, multipart text parts). */
    static final class Req {
        final String method, host, path;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Object[]> files = new ArrayList<>(); // {part name, file name, bytes}
        final byte[] body;

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                multipart(type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (head.matches("(?is).*filename=\"[^\"]*\".*")) {
                    files.add(new Object[]{name, head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"), bytes});
                } else {
                    p.putIfAbsent(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        /** The value of k, "" when absent or when the client sent the text "null". */
        String s(String k) {
            String v = p.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        /** The first non-empty value among the keys. */
        String any(String... keys) {
            for (String k : keys) {
                if (!s(k).isEmpty()) {
                    return s(k);
                }
            }
            return "";
        }

        int n(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
