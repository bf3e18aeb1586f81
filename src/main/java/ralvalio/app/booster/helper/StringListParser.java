/*
 * Walks the XML with a pull parser and takes the trimmed text of every element named item. The
 * check is only on that name, not on the parent element.
 */
package ralvalio.app.booster.helper;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the text of every item of a resources XML's string-arrays, in document order.
 */
public class StringListParser {

    public List<String> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding itself.
        parser.setInput(in, null);
        List<String> result = new ArrayList<String>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item"))
                result.add(parser.nextText().trim());
        }
        return result;
    }
}
