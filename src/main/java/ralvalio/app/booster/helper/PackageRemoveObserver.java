/*
 * Binder callback for the free-storage request; it releases the clear task's latch once the system
 * reports completion, whatever the package name or success flag.
 */
package ralvalio.app.booster.helper;

import android.content.pm.IPackageDataObserver;

import java.util.concurrent.CountDownLatch;

class PackageRemoveObserver extends IPackageDataObserver.Stub {
    final CacheClearTask task;
    final CountDownLatch latch;
    PackageRemoveObserver(CacheClearTask cacheClearTask, CountDownLatch latch) {

        this.task = cacheClearTask;
        this.latch = latch;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        latch.countDown();

    }
}
