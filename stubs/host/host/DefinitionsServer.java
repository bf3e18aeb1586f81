/*
 * Host stand-in for the definitions server, which can't be had here. It serves the files of one
 * folder (version.html, whose first line is the version, blacklist_apps.xml and
 * blacklist_files.xml) by the last part of the requested path, whatever the host or query string.
 * The app's address stays as it is: the JVM's http.proxyHost and http.proxyPort send its requests
 * here, on 127.0.0.1, as to a proxy.
 *
 * Run: java -cp target/test-classes host.DefinitionsServer FOLDER PORT
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DefinitionsServer {
    private final HttpServer server;

    public DefinitionsServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
        server.start();
    }

    /** The port it listens on, the one given or, for 0, one the system chose. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        DefinitionsServer server = new DefinitionsServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Definitions server on 127.0.0.1:" + server.port() + ", serving " + args[0]);
    }
}
