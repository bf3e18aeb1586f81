/*
 * Holds the shared state for scanning and cleaning the caches of installed apps, and lives as one
 * instance per process, built by the first getInstance call with that call's PackageManager.
 * startScan launches a PackageScanTask and startClean a CacheClearTask. Both tasks read
 * packageManager and the reflected methods, and write totalSize, blacklistedCount, currentPackage
 * and the scanning and cleaning flags back here. Every callback goes to the single listener, and
 * cancel clears that listener before cancelling the tasks, so callbacks made after it find no
 * listener.
 */
package ralvalio.app.booster.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.lang.reflect.Method;

public class CacheManager {
    private static CacheManager instance;
    /**
     * Every getInstance call overwrites this, so it holds the most recent caller's context;
     * PackageStatsObserver passes it to the blacklist check.
     */
    static Context appContext;

    CleanListener listener = null;

    boolean scanning = false;
    boolean cleaning = false;
    PackageManager packageManager;
    String currentPackage = "";
    long totalSize = 0;
    int blacklistedCount = 0;

    private AsyncTask scanTask = null;
    private AsyncTask cleanTask = null;
    Method packageSizeMethod;
    Method freeStorageMethod;

    private CacheManager(PackageManager packageManager) {
        this.packageManager = packageManager;
        totalSize = 0;
        blacklistedCount = 0;
        
        // Hidden PackageManager methods, looked up by reflection
        try {
            // If this lookup throws, the next line never runs, so freeStorageMethod also stays
            // null and CacheClearTask reports 0.
            packageSizeMethod = this.packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            freeStorageMethod = this.packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls return the existing instance and ignore their PackageManager, but they still
     * replace appContext.
     */
    public static CacheManager getInstance(PackageManager packageManager, Context ctx) {
        CacheManager.appContext = ctx;
        if (instance == null) {
            instance = new CacheManager(packageManager);
        }
        return instance;
    }

    /**
     * A package counts as system only when its APK lies outside /data/app/ and FLAG_SYSTEM is set,
     * so a flagged package installed under /data/app/ is treated as non-system.
     */
    boolean isSystemPackage(PackageInfo pkgInfo) {
        return (!((pkgInfo.applicationInfo.sourceDir.startsWith("/data/app/")))
                && ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    public void startScan() {
        scanning = true;
        scanTask = new PackageScanTask(this).execute();
    }

    public void startClean(long totalCacheSize) {
        cleaning = true;
        // The requested byte count is the task's single parameter; the task resets cleaning in its
        // finish callback.
        cleanTask = new CacheClearTask(this).execute(totalCacheSize);

    }


    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    /** Lets a closing screen or service go, unless another listener has replaced it. */
    public void removeListener(CleanListener listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    public void cancel() {
        listener = null;
        if (scanTask != null) {
            scanTask.cancel(true);
        }

        if (cleanTask != null) {
            cleanTask.cancel(true);
        }
    }
}
