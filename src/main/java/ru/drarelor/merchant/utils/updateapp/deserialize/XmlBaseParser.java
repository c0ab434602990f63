/*
 * Lowercase tag names, shared through a static import with AppUpdateParser, which lowercases each
 * tag before comparing it with these.
 */
package ru.drarelor.merchant.utils.updateapp.deserialize;

public class XmlBaseParser {

    final static String ITEMTITLE = "itemtitle";
    final static String ITEMDESCRIPTION = "itemdescription";
    final static String ITEMLINK = "itemlink";
    final static String ITEM = "item";

    final static String BUILDDATE = "builddate";
    final static String BUILDVERSION = "buildversion";
    final static String TITLE = "title";
    /**
     * The root tag is compared with this name without lowercasing.
     */
    final static String APP = "app";
    final static String DESCRIPTION = "description";
    final static String MESSAGE = "message";
    final static String LINK = "link";
    final static String CRITICAL = "critical";

}
