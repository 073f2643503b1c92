package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the app's web server, on 127.0.0.1 and a free port: pages/get-temporary-links.php
 * answers the version, download link and links of its configuration file and serves that
 * download; pages/online_activation.php stands in for the licence server and always refuses.
 */
public class StandInServer {
    public static final String[] LINKS = {"telegram_link", "Q_A_link", "about_us_link", "contact_us_link", "other_products_link"};

    /** Each request as its path, "?" and its form body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Properties config = new Properties();
    private HttpServer server;

    public StandInServer(File configFile) throws IOException {
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        }
    }

    /** Starts the server and returns its address, the value of WebRequestTask's setting. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pages/get-temporary-links.php", this::links);
        server.createContext("/pages/online_activation.php", this::activation);
        server.createContext("/pages/app.apk", this::apk);
        server.start();
        return address();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void links(HttpExchange exchange) throws IOException {
        record(exchange);
        StringBuilder answer = new StringBuilder("{\"status\":100,\"android_os\":{\"app_version\":")
                .append(Double.parseDouble(config.getProperty("app_version")))
                .append(",\"app_link\":").append(JSONObject.quote(address() + "/pages/app.apk")).append('}');
        for (String name : LINKS) {
            answer.append(',').append(JSONObject.quote(name)).append(':').append(JSONObject.quote(config.getProperty(name, "")));
        }
        send(exchange, answer.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void activation(HttpExchange exchange) throws IOException {
        record(exchange);
        send(exchange, "{\"data\":{\"code\":101,\"message\":\"This activation code is not valid.\"}}".getBytes(StandardCharsets.UTF_8));
    }

    private void apk(HttpExchange exchange) throws IOException {
        send(exchange, Files.readAllBytes(new File(config.getProperty("apk")).toPath()));
    }

    private void record(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        requests.add(exchange.getRequestURI().getPath() + "?" + body.toString("UTF-8"));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
