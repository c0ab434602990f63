/*
 * Reads an update descriptor from XML into an App, filling its Build fields and its list of Items.
 * The parser from XmlHelper.loadData is walked event by event. The current tag name is kept across
 * a start tag so that the following text event is assigned to the field of that element. If the
 * root is not "app", the App is returned as freshly constructed.
 */
package ru.drarelor.merchant.utils.updateapp.deserialize;

import org.xmlpull.v1.XmlPullParser;

import ru.drarelor.merchant.utils.updateapp.App;
import ru.drarelor.merchant.utils.updateapp.Item;

import static ru.drarelor.merchant.utils.updateapp.deserialize.XmlBaseParser.*;

public class AppUpdateParser {
    public static App load(String url) throws Exception {
        App app = new App();

        // Placeholder item: text for item fields that comes before any item tag goes into this
        // object, which is never added to the list.
        Item item = new Item();

        XmlPullParser parser = XmlHelper.loadData(url);

        int event = parser.nextTag();
        String text;
        String tag = parser.getName();

        // The root name is compared before lowercasing, so this check is case-sensitive; later
        // tags are lowercased before matching.
        if (APP.equals(tag)) {
            while (event != XmlPullParser.END_DOCUMENT) {
                if (tag != null) {
                    tag = tag.toLowerCase();
                }
                // Leaves the loop at the closing app tag without reading the rest of the stream.
                if (tag != null && tag.equals(APP) && event == XmlPullParser.END_TAG)
                    break;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (tag != null && tag.compareTo(ITEM) == 0) {
                            item = new Item();
                        }
                        // Uses next() rather than nextTag() so the element's text arrives as a
                        // TEXT event, and tag is left unchanged so that text is matched against
                        // this element.
                        event = parser.next();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tag != null && tag.compareTo(ITEM) == 0) {
                            // Each closing item tag appends the Item built since its opening tag.
                            app.getBuild().getItems().add(item);
                        }
                        event = parser.nextTag();
                        tag = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        // Whitespace-only text between tags is skipped.
                        if (tag != null && text != null && text.trim().length() > 0) {
                            if (tag.compareTo(ITEMTITLE) == 0) {
                                item.setTitle(text);
                            } else if (tag.compareTo(ITEMDESCRIPTION) == 0) {
                                item.setDescription(text);
                            } else if (tag.compareTo(BUILDDATE) == 0) {
                                app.getBuild().setBuildDate(text);
                            } else if (tag.compareTo(BUILDVERSION) == 0) {
                                app.getBuild().setBuildVersion(text);
                            } else if (tag.compareTo(TITLE) == 0) {
                                app.getBuild().setTitle(text);
                            } else if (tag.compareTo(DESCRIPTION) == 0) {
                                app.getBuild().setDescription(text);
                            } else if (tag.compareTo(MESSAGE) == 0) {
                                app.getBuild().setMessage(text);
                            } else if (tag.compareTo(LINK) == 0) {
                                app.getBuild().setLink(text);
                            } else if (tag.compareTo(CRITICAL) == 0) {
                                // parseBoolean gives true only for "true" in any letter case; any
                                // other text gives false.
                                app.getBuild().setCritical(Boolean.parseBoolean(text));
                            }
                        }
                        // After the text, nextTag moves to the element's end tag; XmlPullParser
                        // throws if anything other than whitespace or a tag follows.
                        event = parser.nextTag();
                        tag = parser.getName();
                        break;
                    default:
                        event = parser.nextTag();
                        tag = parser.getName();
                        break;
                }
            }
        }
        return app;
    }
}
