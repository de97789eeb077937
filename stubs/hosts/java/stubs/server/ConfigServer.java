// Stands in for the config server,
// https://config.example/api/userOpinion/getApp?appType=<type>, on 127.0.0.2:443.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer extends TlsServer {

    public static final String PATH = "/api/userOpinion/getApp";

    private final int iconIndex;
    private final String iconBeginTime;
    private final String iconEndTime;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastAppType;

    /** iconBeginTime and iconEndTime are epoch millis as strings. */
    public ConfigServer(int iconIndex, String iconBeginTime, String iconEndTime) {
        super(new InetSocketAddress("127.0.0.2", 443), false);
        this.iconIndex = iconIndex;
        this.iconBeginTime = iconBeginTime;
        this.iconEndTime = iconEndTime;
    }

    public int requestCount() {
        return requests.get();
    }

    public String lastAppType() {
        return lastAppType;
    }

    @Override
    protected void addContexts(HttpsServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        readBody(ex);
        if (!PATH.equals(ex.getRequestURI().getPath()) || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, null);
            return;
        }
        requests.incrementAndGet();
        lastAppType = queryParam(ex.getRequestURI().getRawQuery(), "appType");
        send(ex, 200, body().toString());
    }

    private JsonObject body() {
        JsonObject data = new JsonObject();
        for (String k : new String[] {"url480", "url720", "url750", "url1080", "url2250", "url3375"}) {
            data.addProperty(k, "");
        }
        data.addProperty("iconIndex", iconIndex);
        data.addProperty("iconBeginTime", iconBeginTime);
        data.addProperty("iconEndTime", iconEndTime);
        data.addProperty("launchBeginTime", "");
        data.addProperty("launchEndTime", "");
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("status", "200");
        o.addProperty("message", "ok");
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        o.add("data", data);
        return o;
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (name.equals(URLDecoder.decode(k, StandardCharsets.UTF_8))) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
