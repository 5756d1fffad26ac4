// Stand-in for the publisher's feed server (not reachable here): serves the files of one folder
// over HTTP on loopback, 404 where there is none. The JVM's HTTP proxy settings point the app's
// unchanged http://publisher.example/ URLs at it.
package example.publisher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FeedServer {

    private final HttpServer server;

    private FeedServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves folder and points every HttpURLConnection of this JVM at it. */
    public static FeedServer start(File folder) throws IOException {
        FeedServer feedServer = new FeedServer(folder);
        InetSocketAddress address = feedServer.server.getAddress();
        System.setProperty("http.proxyHost", address.getHostString());
        System.setProperty("http.proxyPort", "" + address.getPort());
        return feedServer;
    }

    public void stop() {
        server.stop(0);
    }
}
