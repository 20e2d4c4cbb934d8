// Stand-in for the user server behind Constants.USER_INFO_URL. A run starts it on this machine's
// loopback address at that URL's port and path, registers the users it knows, and stops it. A POST
// whose form carries a registered token is answered with that user's profile; any other gets a
// non-zero retCode.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tools.filexplorer.greenfile.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UserServer {

    private static final int UNKNOWN_TOKEN = 1001;

    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final AtomicInteger answered = new AtomicInteger();
    private HttpServer server;

    public void register(String token, String name, String uid, int invitationNum) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("uid", uid);
        user.addProperty("token", token);
        user.addProperty("invitation_num", invitationNum);
        users.put(token, user);
    }

    /** How many requests have been answered so far. */
    public int answered() {
        return answered.get();
    }

    public void start() throws IOException {
        URL url = new URL(Constants.USER_INFO_URL);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.createContext(url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject user = users.get(String.valueOf(parseForm(read(exchange.getRequestBody())).get("token")));
        if (user == null) {
            reply.addProperty("retCode", UNKNOWN_TOKEN);
            reply.addProperty("data", "unknown token");
        } else {
            reply.addProperty("retCode", 0);
            reply.addProperty("data", user.toString());
        }

        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        answered.incrementAndGet();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
