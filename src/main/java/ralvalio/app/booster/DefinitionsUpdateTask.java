package ralvalio.app.booster;

import android.os.AsyncTask;
import android.widget.Toast;

import ralvalio.app.booster.blacklist.DatabaseDownloader;

/**
 * Asks the definitions server for new blacklists off the main thread, then says in a toast whether
 * they were updated (bytes written), none were new (0: the same version, or no server reached) or
 * they could not be fetched (-1).
 */
class DefinitionsUpdateTask extends AsyncTask<Void, Void, Long> {
    final MainActivity activity;

    DefinitionsUpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return new DatabaseDownloader(activity).checkVersion();
    }

    @Override
    protected void onPostExecute(Long bytes) {
        int message;
        if (bytes > 0)
            message = R.string.definitions_updated;
        else if (bytes == 0)
            message = R.string.definitions_up_to_date;
        else
            message = R.string.definitions_failed;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
