package com.galnovex.cloud;

import com.galnovex.cloud.mwclient.MwClientStartUp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The tests' servmeta (checkapp, checkRpcToken): one HTTP server on 127.0.0.1 for the whole test JVM, pointed at by `registry`, and
 * the middleware started against it once as application demoapp (profile pro).
 */
public class TestServer {

    public static final String APP = "demoapp";
    public static final String PROVIDER = "demoprovider";
    public static final String RPC_TOKEN = "rpc-token-1";

    private static HttpServer server;

    public static synchronized String url() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            handle("/servmeta/servidl/auth/checkapp/", exchange -> {
                boolean known = exchange.getRequestURI().getPath().endsWith("/" + APP)
                        && exchange.getRequestHeaders().getFirst("YYCtoken") != null;
                reply(exchange, 200, known ? "{\"status\":\"true\",\"data\":\"" + PROVIDER + "\",\"domains\":[],\"RPCToken\":\""
                        + RPC_TOKEN + "\"}" : "{\"status\":\"false\"}");
            });
            handle("/servmeta/servidl/auth/checkRpcToken/", exchange -> reply(exchange, 200, "{\"status\":\"true\",\"data\":\""
                    + exchange.getRequestURI().getPath().endsWith("/" + APP + "/" + RPC_TOKEN) + "\"}"));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void handle(String path, HttpHandler handler) throws IOException {
        url();
        server.createContext(path, handler);
    }

    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Starts the middleware once for the test JVM.
     */
    public static synchronized void startMiddleware() throws Exception {
        if (!MwClientStartUp.getstatus()) {
            System.setProperty("registry", url());
            System.setProperty("mw.application.name", APP);
            System.setProperty("access.key", "demo-ak");
            System.setProperty("access.secret", "demo-as");
            System.setProperty("mw_profiles_active", "pro");
            System.setProperty("app.metainfo.discovery", "springcloud");
            System.setProperty("app.metainfo.region", "north");
            MwClientStartUp.starup();
        }
    }
}
