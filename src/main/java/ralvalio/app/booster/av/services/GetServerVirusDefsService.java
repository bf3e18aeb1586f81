/*
 * Refreshes the blacklist files from the definitions server in the background. onHandleIntent runs
 * checkForUpdate on the IntentService worker thread. checkForUpdate reads the first line of the
 * server's version resource and compares it with the definitions version stored in AppPreferences.
 * When it differs, downloadDefinitions fetches blacklist_apps.xml and then blacklist_files.xml
 * into private storage, each through a ".part" file that is renamed once complete. Only then is
 * the new version recorded. DatabaseDownloader does the same steps and also reports the byte
 * count.
 */
package ralvalio.app.booster.av.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ralvalio.app.booster.preferences.AppPreferences;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetServerVirusDefsService extends IntentService {

    /**
     * Base address; each request appends a resource name and the same ref query.
     */
    private String updateUrl = "https://defs-server.example/";
    private String versionPath = "version.html?ref=ralvalio.app.booster";

    private static String logTag = "DB_DOWNLOAD";

    public GetServerVirusDefsService() {
        super(GetServerVirusDefsService.class.getName());
    }

    private void checkForUpdate() {
        //url with the latest version info
        URL url = null;
        InputStream data;
        try {
            url = new URL(updateUrl + versionPath);
            URLConnection conn = url.openConnection();
            // Both timeouts are 2000 ms; a slow server ends in an IOException, which is logged and
            // the update is skipped until the next start.
            conn.setReadTimeout(2000); // 2 segundos
            conn.setConnectTimeout(2000); // 2 segundos
            data = conn.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(data));
            // Solo necesito leer la primera linea, donde viene la version del server
            String line = in.readLine();
            in.close();
            Log.d(logTag, "Version in server: " + line);
            // An empty response gives null and no download. The comparison is plain string
            // equality, so any difference triggers a download: stored "5" and server "6"
            // downloads, server "5" does nothing.
            if (line != null && !line.equals(AppPreferences.getDefinitionsVersion(getApplicationContext()))) {
                // Version diferente, hay que descargar el blacklist
                downloadDefinitions(line);
            }
        } catch (MalformedURLException e) {
            Log.d(logTag, "Malformed URL: " + url);
        } catch (IOException e) {
            Log.d(logTag, "Error connecting: " + url);
        }
    }

    private void downloadDefinitions(String version) {
        try {
            URL appsUrl = new URL(
                    updateUrl + "blacklist_apps.xml?ref=ralvalio.app.booster");
            //saving files
            Log.d(logTag, "Downloading DBGetServerVirusDef: " + appsUrl);
            HttpURLConnection appsConnection = (HttpURLConnection) appsUrl.openConnection();
            appsConnection.setReadTimeout(2000); // 2 segundos
            appsConnection.setConnectTimeout(2000); // 2 segundos
            appsConnection.setRequestMethod("GET");
            //This is only if we are going to sent/receive something before
            // reading results
            appsConnection.setDoOutput(false);
            // Starts the query
            appsConnection.connect();

            // Writing to the ".part" file keeps the current blacklist_apps.xml readable by the
            // checkers during the download. MODE_PRIVATE truncates any earlier partial file.
            FileOutputStream outputStream = openFileOutput("blacklist_apps.xml.part", Context.MODE_PRIVATE);

            InputStream input = appsConnection.getInputStream();
            byte data[] = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // count bytes actually read.
            while ((count = input.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            outputStream.close();
            appsConnection.disconnect();
            // Only a whole download replaces the list
            getFileStreamPath("blacklist_apps.xml.part").renameTo(getFileStreamPath("blacklist_apps.xml"));

            Log.d(logTag, "Apps file saved: " + "blacklist_apps.xml");

            // The files list is fetched only after the apps list has been replaced. If this second
            // download fails, the version is not saved, so the next run downloads both lists
            // again.
            URL filesUrl = new URL(
                    updateUrl + "blacklist_files.xml?ref=ralvalio.app.booster");

            HttpURLConnection filesConnection = (HttpURLConnection) filesUrl.openConnection();
            filesConnection.setReadTimeout(2000); // 2 segundos
            filesConnection.setConnectTimeout(2000); // 2 segundos
            filesConnection.setRequestMethod("GET");
            //This is only if we are going to sent/receive something before
            // reading results
            filesConnection.setDoOutput(false);
            // Starts the query
            filesConnection.connect();

            FileOutputStream filesOutputStream = openFileOutput("blacklist_files.xml.part", Context.MODE_PRIVATE);

            InputStream filesInput = filesConnection.getInputStream();
            byte filesData[] = new byte[1024];
            int filesCount;
            while ((filesCount = filesInput.read(filesData)) > 0) {
                filesOutputStream.write(filesData, 0, filesCount);
            }
            filesOutputStream.close();
            filesConnection.disconnect();
            // Only a whole download replaces the list
            getFileStreamPath("blacklist_files.xml.part").renameTo(getFileStreamPath("blacklist_files.xml"));

            Log.d(logTag, "Files file saved: " + "blacklist_files.xml");
            // The version is saved last, so any earlier IOException leaves the old version stored
            // and the update is retried on the next check.
            AppPreferences.saveBlacklist(getApplicationContext(), version);

        } catch (IOException e) {
            Log.d(logTag, "Error:" + e);

        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this off the main thread and stops itself once its queue is empty, so
        // the blocking network calls are allowed here.
        checkForUpdate();
    }
}
