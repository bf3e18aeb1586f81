/*
 * Reads and seeds the blacklist files in the app's private file storage. loadList parses a named
 * file into strings with StringListParser. loadEntries parses one into Vulnerability records with
 * ResourceXmlParser, passing a version code. Both return an empty list when opening or parsing
 * throws. copyAssets copies each file in the assets folder "blacklist" into private storage under
 * its own name.
 */
package ralvalio.app.booster.blacklist;

import android.content.Context;
import android.content.res.AssetManager;

import ralvalio.app.booster.helper.ResourceXmlParser;
import ralvalio.app.booster.helper.StringListParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BlacklistStorage {


    public static List<String> loadList(Context context, String sourceName) {
        FileInputStream inputStream = null;

        // This empty list is what callers get back when the file cannot be opened or parsed.
        List<String> result = new ArrayList<>();

        try {
            inputStream = context.openFileInput(sourceName);
            StringListParser parser = new StringListParser();
            result = parser.parse(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            // A failure to close is only logged; the parsed list is still returned.
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static List<Vulnerability> loadEntries(Context context, String sourceName, int versionCode) {
        FileInputStream inputStream = null;


        List<Vulnerability> result = new ArrayList<>();

        try {
            inputStream = context.openFileInput(sourceName);
            ResourceXmlParser parser = new ResourceXmlParser();
            result = parser.parseRanges(inputStream, versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void copyAssets(Context context) {
        AssetManager assetManager = context.getAssets();

        String[] files = null;

        try {
            files = assetManager.list("blacklist");
        } catch (IOException e1) {
        }

        for (String filename : files) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = assetManager.open("blacklist" + File.separator + filename);
                // MODE_PRIVATE truncates an existing file, so the bundled asset overwrites any
                // file of the same name, including a downloaded list.
                out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                copyStream(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {

            }
        }

    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed
        // here; the caller closes them.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
