// Stand-in for the vendor's room, stream, pay and scan servers, used by the tests and the start
// command. Not part of the app. This file: HTTP 8080 (apk downloads), HTTPS 443 (pay) and 8443 (scan).
package stubserver;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One handler answers every path on all three ports: a listed name under /apps/ returns the shared
 * apk bytes, the pay path makes an order number from the clock and a counter and echoes money and
 * imei, get_status says OK only for codes in StubServer.codes, set_status stores s in
 * StubServer.answers, and the rest get 404; stop closes and forgets each started server.
 */
class WebStub {
    static final List<HttpServer> servers = new ArrayList<>();
    static final AtomicInteger orders = new AtomicInteger();

    static void start() throws Exception {
        add(HttpServer.create(new InetSocketAddress(8080), 0));
        // Key made by the build with keytool (password changeit, alias stub).
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (int port : new int[] {443, 8443}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            add(s);
        }
    }

    static void add(HttpServer s) {
        s.createContext("/", WebStub::handle);
        s.start();
        servers.add(s);
    }

    static void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
            }
        String c = q.getOrDefault("c", ""), code = q.getOrDefault("code", "");
        if (path.startsWith("/apps/") && StubServer.apks.contains(path.substring(6))) {
            reply(x, 200, "application/vnd.android.package-archive", StubServer.apk);
        } else if (path.equals("/zfbin/appconfig_al.jsp")) {
            String no = "SP" + System.currentTimeMillis() + "-" + orders.incrementAndGet();
            String info = "subject=sponsor&total_fee=" + q.get("money") + "&imei=" + q.get("imei") + "&out_trade_no=" + no;
            json(x, "{\"info\":" + js(info) + ",\"out_trade_no\":" + js(no) + "}");
        } else if (path.equals("/ljt/get_status.jsp")) {
            String status = StubServer.codes.contains(c) ? "OK" : "NO";
            json(x, "{\"status\":" + js(status) + ",\"cid\":" + js(c) + ",\"code\":" + js(code) + "}");
        } else if (path.equals("/ljt/set_status.jsp")) {
            StubServer.answers.put(c, q.getOrDefault("s", ""));
            reply(x, 200, "text/plain; charset=utf-8", (c + ":" + q.get("s") + " recorded").getBytes(UTF_8));
        } else {
            reply(x, 404, "text/plain", "not found".getBytes(UTF_8));
        }
    }

    static String js(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void json(HttpExchange x, String body) throws IOException {
        reply(x, 200, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
