/*
 * Stand-in for the app's two servers (the featured-apps list and the version file), which can't
 * be had here: an HTTP proxy on this machine that answers each GET with the file kept under
 * ROOT/HOST/PATH (an empty PATH or "/" is the file "index"). The JVM reaches it through the
 * standard http.proxyHost and http.proxyPort settings.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileServer extends Thread {
    private final File root;
    private final ServerSocket socket;

    private FileServer(File root, ServerSocket socket) {
        super("stand-in servers");
        this.root = root;
        this.socket = socket;
        setDaemon(true);
    }

    /** Serves ROOT on this machine's loopback address at the given port. */
    public static FileServer start(File root, int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        FileServer server = new FileServer(root.getCanonicalFile(), socket);
        server.start();
        return server;
    }

    /** Stops serving; the port is free again once this returns. */
    public void close() throws IOException, InterruptedException {
        socket.close();
        join();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (Exception e) {
                // A closed server or a broken request: wait for the next one.
            }
        }
    }

    private void answer(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        // "GET http://host/path HTTP/1.1", as a client sends it to a proxy
        URI target = URI.create(in.readLine().split(" ")[1]);
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // the headers are not needed
        }
        String path = target.getRawPath() == null || target.getRawPath().length() <= 1 ? "index" : target.getRawPath();
        File file = new File(new File(root, target.getRawAuthority()), path).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not found\n".getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/plain\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
