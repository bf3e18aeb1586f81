/*
 * Host stand-in for the definitions server, which can't be had here. It serves the files of one
 * folder (version.html, whose first line is the version, blacklist_apps.xml and
 * blacklist_files.xml) by the last part of the requested path, whatever the query string, over
 * HTTPS as defs-server.example.
 * The app's address stays as it is: the JVM's https.proxyHost and https.proxyPort send its
 * requests here, on 127.0.0.1, as to a proxy. It answers the proxy's CONNECT itself and ends the
 * TLS with a certificate for defs-server.example from KEY_STORE, which the app's JVM must trust
 * (javax.net.ssl.trustStore=KEY_STORE, javax.net.ssl.trustStorePassword=changeit).
 *
 * Run: java -cp target/test-classes host.DefinitionsServer FOLDER PORT
 */
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class DefinitionsServer {
    private static final String HOST = "defs-server.example";
    private static final File KEY_STORE = new File(System.getProperty("java.io.tmpdir"), "definitions-server.p12");
    private static final String PASSWORD = "changeit";
    private static boolean keyStoreMade = false;

    private final ServerSocket server;
    private final SSLContext tls;
    private final File folder;

    public DefinitionsServer(File folder, int port) throws IOException {
        this.folder = folder;
        try {
            KeyStore keys = keyStore();
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::accept, "definitions-server").start();
    }

    /** A new key and certificate for HOST, made once per JVM with the JDK's keytool. */
    public static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException {
        if (!keyStoreMade) {
            Files.deleteIfExists(KEY_STORE.toPath());
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", HOST, "-keyalg", "EC", "-validity", "30", "-dname", "CN=" + HOST,
                    "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            try {
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool failed");
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            keyStoreMade = true;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    /** The port it listens on, the one given or, for 0, one the system chose. */
    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                if (server.isClosed()) {
                    // A connection that comes out of accept() after stop() is not served.
                    client.close();
                    return;
                }
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket plain = client) {
            // "CONNECT defs-server.example:443 HTTP/1.1": the proxy's tunnel ends here.
            String[] connect = readHead(plain.getInputStream()).split(" ");
            if (!connect[0].equals("CONNECT"))
                return;
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, HOST, plain.getPort(), false);
            secure.setUseClientMode(false);
            String path = readHead(secure.getInputStream()).split(" ")[1].replaceFirst("\\?.*", "");
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            OutputStream out = secure.getOutputStream();
            out.write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
            secure.close();
        } catch (IOException e) {
            // The client went away; the next one is served as usual.
        }
    }

    /** Reads a request's head up to its blank line, no further, and returns its first line. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b = in.read(); b != -1; b = in.read()) {
            head.append((char) b);
            if (b == '\n' && head.toString().endsWith("\r\n\r\n"))
                return head.substring(0, head.indexOf("\r\n"));
        }
        throw new IOException("request ended early");
    }

    public static void main(String[] args) throws IOException {
        DefinitionsServer server = new DefinitionsServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Definitions server on 127.0.0.1:" + server.port() + ", serving " + args[0]
                + "; trust store " + KEY_STORE + " (password " + PASSWORD + ")");
    }
}
