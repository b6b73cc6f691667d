// Stand-in for the app's web API and media server: starts it on this machine (localhost) at a port of its setting.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's web API and media server in one small HTTP server on localhost, with all its data in
 * memory. The base URL is http://localhost:&lt;port&gt;; the media server that users and children
 * name is the same server under /media.
 */
public final class StubServer {

    /** The header that carries the access token, and the prefix of its value (the app's auth strings). */
    static final String AUTH_HEADER_KEY = "Authorization";
    static final String AUTH_HEADER_PREFIX = "Bearer ";
    /** The port used when none is given. */
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer server;
    private final Store store;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /**
     * Runs the server until the process ends. The port is the first argument, else the system
     * property stub.port, else 18080.
     */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        StubServer stub = start(port);
        System.out.println("Stub server listening at " + stub.getBaseUrl());
    }

    /**
     * Starts a server with empty data on the given port of localhost (0 picks a free one).
     */
    public static StubServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            Store store = new Store("http://localhost:" + server.getAddress().getPort());
            server.createContext("/", new Handler(store, AUTH_HEADER_KEY, AUTH_HEADER_PREFIX));
            server.setExecutor(executor);
            server.start();
            return new StubServer(server, store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The server's base URL, http://localhost:&lt;port&gt;.
     */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * The temporary password last "mailed" to a user by a password reset, or null.
     */
    public String lastMail(String username) {
        synchronized (store) {
            return store.lastMail(username);
        }
    }
}
