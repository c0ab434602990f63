package ru.drarelor.merchant.utils.updateapp.deserialize;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Scanner;

/**
 * Downloads an XML document and hands back a pull parser over it.
 */
public class XmlHelper {

    /**
     * The whole document is read before parsing, so the connection is closed on return; a missing
     * file throws (FileNotFoundException for an HTTP 404).
     */
    public static XmlPullParser loadData(String url) throws Exception {
        String xml;
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter makes next() return the whole stream as one token.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            // An empty body gives an empty text instead of NoSuchElementException, and the parser
            // then sees an empty document.
            xml = scanner.hasNext() ? scanner.next() : "";
        } finally {
            in.close();
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }
}
