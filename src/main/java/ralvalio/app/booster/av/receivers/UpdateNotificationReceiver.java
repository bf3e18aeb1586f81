/*
 * On any broadcast, without reading the intent, starts UpdateNotificationService, which may post a
 * scan reminder, and GetServerVirusDefsService, which checks the server for newer blacklist
 * definitions.
 */
package ralvalio.app.booster.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ralvalio.app.booster.av.services.GetServerVirusDefsService;
import ralvalio.app.booster.av.services.UpdateNotificationService;

public class UpdateNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context,
                UpdateNotificationService.class));
        context.startService(new Intent(context,
                GetServerVirusDefsService.class));
    }

}
