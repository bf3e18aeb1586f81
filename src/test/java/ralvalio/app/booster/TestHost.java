package ralvalio.app.booster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import host.DefinitionsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** What the tests need of the host: installed apps with stats, the app's files, and waiting. */
public final class TestHost {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with the cache size the host reports for it, and an icon. */
    public static void install(String packageName, String label, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        shadowOf(context().getPackageManager()).addPackage(info, stats);
        shadowOf(context().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /** Writes a list in the resources form that the definitions use into the app's files. */
    public static void writeList(String fileName, String... items) throws IOException {
        StringBuilder xml = new StringBuilder("<resources><string-array name=\"list\">");
        for (String item : items)
            xml.append("<item>").append(item).append("</item>");
        writeFile(fileName, xml.append("</string-array></resources>").toString());
    }

    public static void writeFile(String fileName, String text) throws IOException {
        try (FileOutputStream out = context().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Serves the definitions in folder and sends the app's HTTPS requests there, trusting the
     * server's certificate as a device trusts the real server's.
     */
    public static DefinitionsServer serveDefinitions(File folder) throws Exception {
        DefinitionsServer server = new DefinitionsServer(folder, 0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(server.port()));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(DefinitionsServer.keyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return server;
    }

    /** Stops the server, and the app's requests reach no server. */
    public static void stopServing(DefinitionsServer server) throws IOException {
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
