/*
 * The launcher's onCreate copies the bundled definitions once, makes this activity the listener
 * for all four buttons and then schedules the reminder alarm. onClick sends each button's id to
 * the screen, service or background task that the button names.
 */
package ralvalio.app.booster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ralvalio.app.booster.av.receivers.UpdateNotificationReceiver;
import ralvalio.app.booster.blacklist.BlacklistStorage;
import ralvalio.app.booster.helper.CleanerService;
import ralvalio.app.booster.preferences.AppPreferences;

/**
 * Launcher. Its buttons start the app scan, the file scan, the cache cleaning and a definitions
 * update. The first start copies the bundled definitions, and every start sets the daily alarm
 * that reminds the user to scan and looks for new definitions.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // isFirstVisit stores false under "first_visit_MainActivity" as it answers, so the copy
        // runs once per install and not on every launch.
        if (AppPreferences.getInstance(this).isFirstVisit(MainActivity.class.getSimpleName()))
            BlacklistStorage.copyAssets(this);
        findViewById(R.id.btn_scan_apps).setOnClickListener(this);
        findViewById(R.id.btn_scan_files).setOnClickListener(this);
        findViewById(R.id.btn_clean_caches).setOnClickListener(this);
        findViewById(R.id.btn_update_definitions).setOnClickListener(this);
        setDailyAlarm();
    }

    private void setDailyAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The request code is 0 and the flags are 0, so every launch builds a PendingIntent that
        // matches the previous one. AlarmManager therefore replaces the scheduled alarm instead of
        // adding another.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0,
                new Intent(this, UpdateNotificationReceiver.class), 0);
        // RTC does not wake a sleeping device. Because the first trigger is one day from now, each
        // launch pushes the next reminder a further day away.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, reminder);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_apps:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.btn_scan_files:
                startActivity(new Intent(this, ScanFilesActivity.class));
                break;
            case R.id.btn_clean_caches:
                startService(new Intent(this, CleanerService.class));
                break;
            case R.id.btn_update_definitions:
                // An AsyncTask runs only once, so each tap builds a new task.
                new DefinitionsUpdateTask(this).execute();
                break;
        }
    }
}
