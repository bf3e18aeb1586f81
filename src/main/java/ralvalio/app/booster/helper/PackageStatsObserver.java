/*
 * Receives one package's stats from the system and folds them into the running scan. Under the
 * shared results list's lock it updates the owner's current package, total cache size and
 * blacklist count, and publishes the callback count. When the stats call succeeded, it also
 * appends an AppsListItem. The latch count-down comes last, outside the lock, so the waiting scan
 * task resumes only after this callback's additions.
 */
package ralvalio.app.booster.helper;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import ralvalio.app.booster.adapter.AppsListItem;
import ralvalio.app.booster.blacklist.BlacklistChecker;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

class PackageStatsObserver extends IPackageStatsObserver.Stub {
    final PackageScanTask scanTask;
    final ArrayList results;
    final CountDownLatch latch;

    PackageStatsObserver(PackageScanTask scanTask, ArrayList results, CountDownLatch latch) {
        this.scanTask = scanTask;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean success) {
        // Binder callbacks run on binder pool threads, so this lock keeps the list and the owner's
        // counters consistent when several callbacks arrive at once.
        synchronized (results) {
            scanTask.owner.currentPackage = pStats.packageName;
            // The cache size and blacklist count are added even when success is false, so the
            // totals can exceed the sum over the result items.
            scanTask.owner.totalSize += pStats.cacheSize;
            boolean blacklisted = BlacklistChecker.isBlacklisted(CacheManager.appContext, scanTask.owner.currentPackage);
            if (blacklisted) {
                scanTask.owner.blacklistedCount++;
            }
            // The pre-increment makes the first callback publish 1 and the last one publish the
            // package count.
            scanTask.postProgress(++scanTask.scanned);
            boolean systemApp = false;
            String version = "";
            try {
                PackageInfo pkgInfo = scanTask.owner.packageManager.getPackageInfo(pStats.packageName, PackageManager.GET_META_DATA);
                systemApp = scanTask.owner.isSystemPackage(pkgInfo);
                version = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (success) {
                try {
                    // For example, a cache of 2 MB, code of 10 MB and data of 5 MB give a total of
                    // 17 MB.
                    long total_size = pStats.cacheSize
                            + pStats.codeSize + pStats.dataSize;

                    results.add(new AppsListItem(pStats.packageName, scanTask.owner.packageManager
                            .getApplicationLabel(scanTask.owner.packageManager.getApplicationInfo(
                                    pStats.packageName, PackageManager.GET_META_DATA)).toString(),
                            pStats.cacheSize, total_size, version, systemApp, blacklisted));
                } catch (PackageManager.NameNotFoundException e) {
                    // A package whose info cannot be found is left out of the list but stays
                    // counted in the totals above.
                    e.printStackTrace();
                }
            }
        }

        synchronized (latch) {
            // This count-down runs on failure too, so the scan's latch still reaches zero.
            latch.countDown();
        }
        return;
    }
}
