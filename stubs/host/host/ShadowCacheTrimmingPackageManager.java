/*
 * Host stand-in: does the device's part of PackageManager.freeStorageAndNotify(long, observer),
 * the form the app calls by reflection, which Robolectric leaves empty. It trims every app cache
 * that Robolectric holds stats for to 0, then calls the observer back, as a device does once it
 * has freed the space. Registered through shadows= in robolectric.properties.
 */
package host;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowCacheTrimmingPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        for (PackageStats stats : packageStats().values())
            stats.cacheSize = 0;
        if (observer != null) {
            try {
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, PackageStats> packageStats() {
        try {
            Field field = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
            field.setAccessible(true);
            return (Map<String, PackageStats>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric keeps its package stats elsewhere", e);
        }
    }
}
