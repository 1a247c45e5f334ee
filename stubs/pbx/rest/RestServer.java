/*
 * Stand-in for the PBX's REST server behind com.nh.tadu.api.IRestApi, which can't be had here.
 * It serves only the call the app makes (the account password change) on 127.0.0.1, against the
 * same users as the pjsua2 stand-in's PBX model (org.pjsip.pjsua2.Pbx).
 */
package pbx.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.pjsip.pjsua2.Pbx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POST account/password with the form fields username, password (the current one) and
 * new_password. Every answer is {"success":bool,"data":...,"errorCode":...}: a missing field or a
 * wrong current password is refused, otherwise the PBX user's password becomes the new one.
 */
public class RestServer {

    private final HttpServer server;

    /**
     * Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving.
     */
    public RestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/account/password", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                changePassword(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address to store as the app's "api_base_url" setting.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void changePassword(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, false, "Method not allowed", 405);
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        String username = form.get("username");
        String password = form.get("password");
        String newPassword = form.get("new_password");
        if (isEmpty(username) || isEmpty(password) || isEmpty(newPassword)) {
            answer(exchange, 200, false, "username, password and new_password are required", 400);
        } else if (!Pbx.checkPassword(username, password)) {
            answer(exchange, 200, false, "Wrong current password", 401);
        } else {
            Pbx.setPassword(username, newPassword);
            answer(exchange, 200, true, "Password changed", 0);
        }
    }

    private static void answer(HttpExchange exchange, int status, boolean success, String data, int errorCode) throws IOException {
        String json = "{\"success\":" + success + ",\"data\":\"" + data.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"errorCode\":" + errorCode + "}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
