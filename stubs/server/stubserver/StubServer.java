/* Part of the replacement of the app's backend server (stubs/server; not the real one): see stubs/server/README.md. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement of the app's backend server (not the real one): HTTPS on 127.0.0.1 (port 8443 by default)
 * with the self-signed localhost certificate kept beside it (localhost.p12). Its store is an in-memory H2
 * database seeded by running every *.sql file of its seed folder in name order. POST/GET /api/{method}
 * answers the app's API (Api.java); the other paths serve placeholder images, theme icons and a few pages
 * (Pages.java). Tests start it in-process (start, reset); `main` runs it alone.
 */
public class StubServer {

    private static HttpsServer server;
    private static ExecutorService executor;
    private static Connection db;
    private static int port;

    /** Starts the server on 127.0.0.1:pPort with a freshly seeded store (nothing when it runs already). */
    public static synchronized void start(int pPort) throws Exception {
        if (server != null) {
            return;
        }
        port = pPort;
        if (db == null) {
            // the driver itself, not DriverManager: under Robolectric the thread's class loader is the sandbox's
            java.util.Properties login = new java.util.Properties();
            login.setProperty("user", "sa");
            login.setProperty("password", "");
            db = new org.h2.Driver().connect("jdbc:h2:mem:stubserver;DB_CLOSE_DELAY=-1;MODE=LEGACY", login);
        }
        reset();
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = open("localhost.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // the JDK's TLS (robolectric.properties keeps Robolectric's Conscrypt out, which breaks this server side)
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // another test JVM on this machine may hold the port for a while: wait for it (up to 10 minutes)
        HttpsServer s = null;
        for (long end = System.currentTimeMillis() + 600000; s == null; ) {
            try {
                s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    /** Frees the port; the store stays until the next start seeds it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Throws the store away and seeds it again from the seed folder (every *.sql, in name order). */
    public static synchronized void reset() throws Exception {
        synchronized (db) {
            try (Statement st = db.createStatement()) {
                st.execute("DROP ALL OBJECTS");
                st.execute("SET TIME ZONE 'UTC'");
            }
            File[] files = seedFolder().listFiles((d, n) -> n.endsWith(".sql"));
            Arrays.sort(files);
            for (File f : files) {
                try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                    org.h2.tools.RunScript.execute(db, r);
                } catch (Exception e) {
                    throw new IllegalStateException("seed file " + f.getName() + ": " + e.getMessage(), e);
                }
            }
            // ids given by the seed files: new rows continue after the highest one
            for (java.util.Map<String, Object> c : Api.rows("SELECT TABLE_NAME, COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS "
                    + "WHERE TABLE_SCHEMA = 'PUBLIC' AND IS_IDENTITY = 'YES'")) {
                String next = Api.value("SELECT COALESCE(MAX(" + c.get("column_name") + "), 0) + 1 FROM " + c.get("table_name"));
                try (Statement st = db.createStatement()) {
                    st.execute("ALTER TABLE " + c.get("table_name") + " ALTER COLUMN " + c.get("column_name") + " RESTART WITH " + next);
                }
            }
            Pages.clearUploads();
        }
    }

    /** The code the last validate_phone_number made (there is no SMS gateway; it is also printed). */
    public static String lastPhoneCode() {
        return Api.lastPhoneCode();
    }

    static int port() {
        return port;
    }

    static Connection db() {
        return db;
    }

    /** The folder of this program: -Dstubserver.dir, else the copy on the test class path, else stubs/server. */
    static File home() {
        String dir = System.getProperty("stubserver.dir");
        if (dir != null) {
            return new File(dir);
        }
        URL u = StubServer.class.getClassLoader().getResource("stubserver/localhost.p12");
        if (u != null && "file".equals(u.getProtocol())) {
            return new File(decode(u.getPath())).getParentFile();
        }
        return new File("stubs/server");
    }

    private static File seedFolder() {
        return new File(home(), "seed");
    }

    private static InputStream open(String name) throws IOException {
        return new FileInputStream(new File(home(), name));
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            if (path.startsWith("/api/") && !path.endsWith(".php")) {
                String body = Api.answer(path.substring(5), params, ex.getRemoteAddress().getAddress().getHostAddress());
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/twitter/")) {
                Social.serve(ex, path, params);
            } else {
                Pages.serve(ex, path, params);
            }
        } catch (Api.NoSuchMethod e) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such method " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Query-string and form fields (a field named twice keeps its last value). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), m);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        }
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), m);
        return m;
    }

    private static void parse(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a value that is not valid form encoding is taken as it came
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("stub server on https://localhost:" + port + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
