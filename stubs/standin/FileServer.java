/*
 * Stand-in for the app's two servers (the featured-apps list and the version file), which can't
 * be had here: an HTTP proxy on this machine that answers each request with the file kept under
 * ROOT/HOST/PATH (PATH "/" is the file "index"). The JVM reaches it through the standard
 * http.proxyHost and http.proxyPort settings.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FileServer implements HttpHandler {
    private final File root;

    private FileServer(File root) {
        this.root = root;
    }

    /** Serves ROOT on this machine's loopback address at the given port. */
    public static HttpServer start(File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new FileServer(root.getCanonicalFile()));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        File file = new File(new File(root, host), path == null || path.equals("/") || path.isEmpty() ? "index" : path)
                .getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found\n".getBytes("UTF-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
