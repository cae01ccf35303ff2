/*
 * Stand-in for the app's backend (the API and H5 hosts it names, which can't be had): a small
 * server written from the app's callers, with real logic over stubs/server/data.json and
 * in-memory state (sessions, orders, houses, contracts, uploads). stubs/hosts points every host
 * at 127.0.0.1; it listens there on :80 and, with the keystore the build makes, on :443. Tests and
 * the launcher start it in-process with start(), once per JVM.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    /** The API root the app's Network class builds its URLs on, on any of its hosts. */
    public static final String API = "/api/1.0/";
    public static final String HOST = "http://service.rental.example";

    /** A handler for one path, or for every path under a prefix that ends with '/'. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Endpoint> ENDPOINTS = new TreeMap<String, Endpoint>();
    private static JsonObject data;
    private static boolean started;

    private BackendServer() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            Sessions.register();
            Uploads.register();
            Home.register();
            MainServices.register();
            Avatar.register();
            Contracts.register();
            Publish.register();
            Pickers.register();
            MonthPay.register();
            Pages.register();
            HouseDetail.register();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] { http, https }) {
                server.createContext("/", BackendServer::serve);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "backend");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The data file, read once. */
    public static JsonObject data() {
        return data;
    }

    public static synchronized void register(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    private static synchronized Endpoint find(String path) {
        Endpoint endpoint = ENDPOINTS.get(path);
        String prefix = "";
        if (endpoint == null) {
            for (Map.Entry<String, Endpoint> entry : ENDPOINTS.entrySet()) {
                String key = entry.getKey();
                if (key.endsWith("/") && path.startsWith(key) && key.length() > prefix.length()) {
                    prefix = key;
                    endpoint = entry.getValue();
                }
            }
        }
        return endpoint;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = find(request.path);
            response = endpoint == null ? Response.status(404, "no such page") : endpoint.handle(request);
        } catch (Exception e) {
            response = Response.status(500, String.valueOf(e));
        }
        response.send(exchange);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream("target/stub-keystore.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
