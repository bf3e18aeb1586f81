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

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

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
