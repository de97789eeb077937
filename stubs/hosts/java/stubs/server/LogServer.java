// Stands in for the action-log server,
// https://{test,pre,pro,api}.service.example/api/log/addUserLog, on 127.0.0.3:443.
// It requires a client certificate trusted by tls/clients.p12.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class LogServer extends TlsServer {

    public static final String PATH = "/api/log/addUserLog";

    /** One posted log entry and the Authorization header it came with. */
    public static final class Post {
        public final String mchId;
        public final String content;
        public final String authorization;

        public Post(String mchId, String content, String authorization) {
            this.mchId = mchId;
            this.content = content;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return "Post{mchId=" + mchId + ", content=" + content + ", authorization=" + authorization + "}";
        }
    }

    private final List<Post> posts = new ArrayList<>();
    private volatile int failStatus;

    public LogServer() {
        super(new InetSocketAddress("127.0.0.3", 443), true);
    }

    /** Later requests are answered with this HTTP status (0 goes back to answering 200). */
    public void failWith(int httpStatus) {
        failStatus = httpStatus;
    }

    public List<Post> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** Waits until at least n posts arrived or the time is up, and returns the posts so far. */
    public List<Post> awaitPosts(int n, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (posts) {
            long left;
            while (posts.size() < n && (left = deadline - System.currentTimeMillis()) > 0) {
                posts.wait(left);
            }
            return new ArrayList<>(posts);
        }
    }

    @Override
    protected void addContexts(HttpsServer server) {
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = readBody(ex);
        if (!PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, null);
            return;
        }
        String mchId = null;
        String content = null;
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            mchId = string(o.get("mchId"));
            content = string(o.get("content"));
        } catch (RuntimeException notJsonObject) {
            send(ex, 400, "{\"code\":\"400\",\"msg\":\"bad body\"}");
            return;
        }
        synchronized (posts) {
            posts.add(new Post(mchId, content, ex.getRequestHeaders().getFirst("Authorization")));
            posts.notifyAll();
        }
        int fail = failStatus;
        if (fail != 0) {
            send(ex, fail, null);
        } else {
            send(ex, 200, "{\"code\":\"200\",\"msg\":\"ok\"}");
        }
    }

    private static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
