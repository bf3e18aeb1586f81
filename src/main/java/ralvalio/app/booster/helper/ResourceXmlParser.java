/*
 * Reads an Android resources-style XML stream and returns the Vulnerability entries whose version
 * range contains a given version code. parseRanges sets up a pull parser without namespace
 * processing, moves it to the root tag and hands it to readRanges. readRanges requires a resources
 * root, reads each string-array child through readStringArray and readItemText, and skips any
 * other element with skipElement. In each array the first two items are the inclusive minimum and
 * maximum version codes and the third is the description; the array's name attribute names the
 * entry. The stream is closed whether parsing succeeds or throws.
 */
package ralvalio.app.booster.helper;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ralvalio.app.booster.blacklist.Vulnerability;

public class ResourceXmlParser {
    /**
     * With a null namespace, require checks only the event type and tag name, not the namespace.
     */
    private static final String namespace = null;
    private static String logTag = "XML_PARSER";

    private List<String> readStringArray(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, namespace, "string-array");
        List<String> result = new ArrayList<String>();
        // The loop stops at the string-array's own closing tag, because readItemText and
        // skipElement consume every nested element through its end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // Non-item children are skipped whole, and an empty item adds null to the list.
            if (name.equals("item")) {
                String text = readItemText(parser);
                result.add(text);
            } else {
                skipElement(parser);
            }
        }
        return result;
    }

    private List<Vulnerability> readRanges(XmlPullParser parser, int versionCode) throws IOException, XmlPullParserException {

        List<String> stringArray = new ArrayList<String>();
        List<Vulnerability> list = new ArrayList<Vulnerability>();
        String name = null;

        parser.require(XmlPullParser.START_TAG, namespace, "resources");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("string-array")) {
                name = parser.getAttributeValue(null, "name");
                Log.d(logTag, "Read string-array: " + name);
                stringArray = readStringArray(parser);
            } else {
                skipElement(parser);
                // Without this continue, a skipped element would fall through and the previous
                // array's values would be parsed and added again.
                continue;
            }
            try {
                // Each array needs at least three items; only NumberFormatException is caught.
                int minVersionCode = Integer.parseInt(stringArray.get(0));
                int maxVersionCode = Integer.parseInt(stringArray.get(1));
                String description = stringArray.get(2);
                Vulnerability vulnerability = new Vulnerability(name, description, minVersionCode, maxVersionCode);
                // Both bounds are inclusive: with items 10 and 20, version 20 matches and version
                // 21 does not.
                if (versionCode >= minVersionCode && versionCode <= maxVersionCode) {
                    list.add(vulnerability);
                }
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
        }
        return list;
    }

    private String readItemText(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "item");

        String result = null;
        // For an empty item, next lands straight on the end tag, so result stays null; otherwise
        // nextTag moves from the text to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, "item");
        return result;
    }


    /**
     * Precondition: the parser is on a START_TAG. Each nested start tag raises depth and each end
     * tag lowers it, so the method returns on the matching end tag; for <a><b/></a> depth runs 1,
     * 2, 1, 0.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public List<Vulnerability> parseRanges(InputStream in, int versionCode) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            // Moves to the root element's start tag, which readRanges requires to be resources.
            parser.nextTag();
            return readRanges(parser, versionCode);
        } finally {
            in.close();
        }
    }

}
