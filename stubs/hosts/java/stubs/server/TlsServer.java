// Shared base of the HTTPS stand-ins for the app's real servers: an HttpsServer on a given
// address, serving the stand-ins' own test certificate (tls/server.p12), optionally requiring
// a client certificate trusted by tls/clients.p12.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public abstract class TlsServer implements AutoCloseable {

    /** Password of server.p12, truststore.p12 and clients.p12. */
    public static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final InetSocketAddress address;
    private final boolean needClientAuth;
    private HttpsServer server;
    private ExecutorService executor;

    protected TlsServer(InetSocketAddress address, boolean needClientAuth) {
        this.address = address;
        this.needClientAuth = needClientAuth;
    }

    /** The folder holding the TLS material: system property stubs.tls.dir, default stubs/hosts/tls. */
    public static Path tlsDir() {
        return Paths.get(System.getProperty("stubs.tls.dir", "stubs/hosts/tls"));
    }

    /** Registers this server's handlers. */
    protected abstract void addContexts(HttpsServer server);

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SSLContext sslContext;
        try {
            sslContext = buildContext();
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot set up TLS from " + tlsDir().toAbsolutePath(), e);
        }
        HttpsServer s = HttpsServer.create(address, 0);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                if (needClientAuth) {
                    p.setNeedClientAuth(true);
                }
                params.setSSLParameters(p);
            }
        });
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        addContexts(s);
        s.start();
        server = s;
    }

    public synchronized InetSocketAddress address() {
        return server != null ? server.getAddress() : address;
    }

    @Override
    public synchronized void close() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    // Robolectric puts Conscrypt first among the providers, so no provider is named here.
    private SSLContext buildContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load("server.p12"), STORE_PASSWORD);
        TrustManagerFactory tmf = null;
        if (needClientAuth) {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(load("clients.p12"));
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), null);
        return ctx;
    }

    private static KeyStore load(String name) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(tlsDir().resolve(name))) {
            ks.load(in, STORE_PASSWORD);
        }
        return ks;
    }

    protected static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
