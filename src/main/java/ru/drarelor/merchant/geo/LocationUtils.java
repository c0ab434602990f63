/*
 * Finds the device's position by trying sources in turn: the GPS provider's last fix, a row cached
 * in the last-location table, the network provider's last fix, and finally the serving GSM cell. A
 * fix counts only if isValid finds it younger than TIMEOUT_VALID_LOCATION. The cell path first
 * looks the cell up in the cell-location table. When no row matches, it asks two remote services
 * in turn and writes any answer back to that table through save, so a later lookup for the same
 * cell can be served locally. getLastBestLocation is a separate, simpler choice between the two
 * providers' last fixes.
 */
package ru.drarelor.merchant.geo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.LastLocation;

public class LocationUtils {

    /**
     * Freshness window in milliseconds: 12 * 60 * 1000 = 720000, i.e. twelve minutes, shared by
     * isValid and getLastBestLocation.
     */
    public static final long TIMEOUT_VALID_LOCATION = 12 * 60 * 1000;

    /**
     * Returns a Loc from the first source that yields a fresh fix; only the cached-row branch
     * returns early, and the others fall through to the final log. When every source is stale, the
     * cell-id result is returned with no age check, and if that lookup throws, a new empty Loc is
     * returned instead.
     */
    public static Loc getCurrentLocation(Context context) {
        Logger.log("getCurrentLocation");
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Loc loc = new Loc(locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        if (loc != null && isValid(loc)) {
            Logger.log("getCurrentLocation: used getLastKnownLocation from GSP");
        } else {
            Logger.log("getCurrentLocation: getLastKnownLocation from GSP too old");
            // Only the first row of the last-location table is read, and no sort order is given,
            // so with several rows which one comes first is left to the database.
            Cursor cursor = context.getContentResolver().query(LastLocation.getContentUri(context),
                    new String[]{"_id", "lat", "lon", "time"},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                Logger.log("getCurrentLocation: cursor.count = " + cursor.getCount());
                cursor.moveToFirst();
                loc = new Loc(cursor.getDouble(cursor.getColumnIndex("lat")),
                        cursor.getDouble(cursor.getColumnIndex("lon")),
                        cursor.getLong(cursor.getColumnIndex("time")));
                // The cursor is closed before the row's age is judged, so a stale cache row falls
                // through to the network provider with no cursor left open.
                cursor.close();
                if (isValid(loc)) {
                    Logger.log("getCurrentLocation: used cache");
                    Logger.log("Current location: " + loc.lat + ":" + loc.lon + ":" + loc.time);
                    return loc;
                }
            } else if (cursor != null) {
                cursor.close();
            }
            // Reached when the cached row is missing or stale; loc is overwritten with the network
            // provider's last fix.
            loc = new Loc(locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            if (loc != null && isValid(loc)) {
                Logger.log("getCurrentLocation: used getLastKnownLocation from Network");
            } else {
                Logger.log("getCurrentLocation: getLastKnownLocation from Network too old");
                try {
                    // Last resort: whatever Loc comes back here is used, even if its coordinates
                    // were never filled.
                    loc = getLocationByCellId(context);
                } catch (Exception e) {
                    Logger.log("Cannot get location by cellId: " + e);
                    loc = new Loc();
                }
                Logger.log("getCurrentLocation: used getLocationByCellId");
            }
        }
        Logger.log("Current location: " + loc.lat + ":" + loc.lon + ":" + loc.time);
        return loc;
    }

    /**
     * Chooses between the two providers' last fixes. GPS wins unless it is missing, or it is
     * twelve minutes old or more and no newer than the network fix. Example: GPS 15 minutes old
     * and network 5 minutes old gives network, while GPS 15 and network 20 minutes old keeps GPS.
     * Returns null when neither provider has a fix, and the network fix's own age is never
     * checked.
     */
    public static Location getLastBestLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            // With no GPS fix, the network fix is used as is, null included.
            gps = net;
        } else if (net != null) {
            long gpsLocationTime = gps.getTime();
            long netLocationTime = net.getTime();
            long now = Calendar.getInstance().getTimeInMillis();
            if (now - gpsLocationTime >= TIMEOUT_VALID_LOCATION && gpsLocationTime - netLocationTime <= 0)
                return net;
        }
        return gps;
    }

    /**
     * A time twelve minutes or more in the future is moved back one day before the age check (a
     * fix stamped a day ahead); one slightly ahead of the clock counts as recent. A Loc 11 minutes
     * old passes, 12 minutes fails.
     */
    private static boolean isValid(Loc loc) {
        if (loc != null) {
            Calendar currentDate = Calendar.getInstance();
            Date current = new Date(currentDate.getTimeInMillis());
            Date locationDate = new Date(loc.time);
            // Example: a time 25 minutes ahead of now becomes 23 hours 35 minutes ago and fails
            // the next check; a time 5 minutes ahead is left alone, and its negative difference
            // passes.
            if (locationDate.getTime() - current.getTime() >= TIMEOUT_VALID_LOCATION)
                locationDate.setDate(locationDate.getDate() - 1);
            if (current.getTime() - locationDate.getTime() < TIMEOUT_VALID_LOCATION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the serving cell to coordinates: the local cell-location table first, then
     * getGeoPointYandex, then getGeoPointGoogle if Yandex left lat or lon null. The operator
     * string is split after its third character into mcc and mnc, e.g. "25099" gives "250" and
     * "99". A string shorter than four characters skips the lookup and returns the fresh Loc. Any
     * exception inside the inner try is swallowed, so ll keeps whatever it held when the failure
     * happened.
     */
    private static Loc getLocationByCellId(Context context) throws Exception {
        Loc ll = new Loc();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mcc_mnc = tm.getNetworkOperator();
        if (mcc_mnc != null && mcc_mnc.length() >= 4) {
            // The cast sits outside the inner try, so a failure here propagates to
            // getCurrentLocation, which turns it into an empty Loc.
            GsmCellLocation cl = (GsmCellLocation) tm.getCellLocation();
            String mcc = mcc_mnc.substring(0, 3);
            String mnc = mcc_mnc.substring(3, mcc_mnc.length());

            try {
                // The selection binds cid and lac as decimal strings together with mcc and mnc;
                // save is handed the same four values for remote answers.
                Cursor cursor = context.getContentResolver().query(
                        CellLocationTable.getContentUri(context),
                        new String[]{
                                "_id",
                                "lat",
                                "lon",
                                "nlat",
                                "nlon",},
                        "cid=? and lac=? and mcc=? and mnc=?",
                        new String[]{String.valueOf(cl.getCid()), String.valueOf(cl.getLac()), mcc, mnc}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ll.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    ll.lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    cursor.close();
                } else {
                    if (cursor != null) cursor.close();
                    ll = getGeoPointYandex(mcc, mnc, String.valueOf(cl.getCid()), String.valueOf(cl.getLac()), context);
                    // The Google lookup takes cid and lac as ints rather than strings.
                    if (ll.lat == null || ll.lon == null)
                        ll = getGeoPointGoogle(mcc, mnc, cl.getCid(), cl.getLac(), context);
                }
            } catch (Exception e) { }
        }
        return ll;
    }

    /**
     * Stores a remote answer, tagged with its source name ("Yandex" or "Google"), in the
     * cell-location table through the content provider, along with the cid, lac, mcc and mnc that
     * the lookup query filters on.
     */
    private static void save(String from, String cid, String lac, String mcc, String mnc, Double lat, Double lon, Context context) {
        ContentValues values = CellLocationTable.get(from, cid, lac, mcc, mnc, lat, lon, lat, lon);
        context.getContentResolver().insert(CellLocationTable.getContentUri(context), values);
    }

    /**
     * Fetches an XML answer for the cell and reads the latitude and longitude attributes from the
     * second child node of the first location element. With no location element, ll comes back
     * unfilled and nothing is saved. A missing attribute makes nn null, so the method throws, and
     * getLocationByCellId swallows the exception.
     */
    private static Loc getGeoPointYandex(String MCC, String MNC, String CID,
                                          String LAC, Context context) throws Exception {
        Loc ll = new Loc();
        Document document;
        String addr = String.format("http://mobile.maps.yandex.net/cellid_location/?&cellid=%s&operatorid=%s&countrycode=%s&lac=%s", CID, MNC, MCC, LAC);
        document = getDocument(addr);
        NodeList nl = document.getElementsByTagName("location");
        if (nl.getLength() > 0) {
            Node cn = nl.item(0).getChildNodes().item(1);
            NamedNodeMap nnm = cn.getAttributes();
            Node nn = nnm.getNamedItem("latitude");
            ll.lat = SystemTools.tryParse(nn.getNodeValue());
            nn = nnm.getNamedItem("longitude");
            ll.lon = SystemTools.tryParse(nn.getNodeValue());
            save("Yandex", CID, LAC, MCC, MNC, ll.lat, ll.lon, context);
        }
        return ll;
    }

    /**
     * Downloads and parses an XML document from addr; the input stream is closed in finally
     * whether parsing succeeds or throws.
     */
    private static Document getDocument(String addr) throws Exception {
        URL url = new URL(addr);
        URLConnection conn = url.openConnection();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputStream is = null;
        try {
            is = conn.getInputStream();
            return builder.parse(is);
        } finally {
            if (is != null)
                is.close();
        }
    }

    /**
     * Posts a binary request built by writeData and reads a binary reply: a short and a byte are
     * skipped, then an int status where 0 means a position follows. Coordinates arrive as ints in
     * millionths of a degree, e.g. 55755800 / 1000000 = 55.7558. The next two ints and a string
     * are read and dropped. A non-zero status returns ll unfilled and saves nothing.
     */
    private static Loc getGeoPointGoogle(String MCC, String MNC, int cellID,
                                          int lac, Context context) throws Exception {
        Loc ll = new Loc();
        URL url = new URL("http://www.google.com/glm/mmap");
        URLConnection conn = url.openConnection();
        HttpURLConnection httpConn = (HttpURLConnection) conn;
        httpConn.setRequestMethod("POST");
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        // setDoOutput has to be called before connect, or HttpURLConnection will not accept a
        // request body.
        httpConn.connect();
        OutputStream outputStream = httpConn.getOutputStream();
        writeData(outputStream, cellID, lac);
        // Getting the input stream completes the request and waits for the reply, so writeData
        // must have written the whole body first.
        InputStream inputStream = httpConn.getInputStream();
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        dataInputStream.readShort();
        dataInputStream.readByte();
        int code = dataInputStream.readInt();
        if (code == 0) {
            double lat = dataInputStream.readInt() / 1000000D;
            double lon = dataInputStream.readInt() / 1000000D;
            dataInputStream.readInt();
            dataInputStream.readInt();
            dataInputStream.readUTF();
            ll.lat = lat;
            ll.lon = lon;
            save("Google", String.valueOf(cellID), String.valueOf(lac), MCC, MNC, lat, lon, context);
        }
        outputStream.close();
        dataInputStream.close();

        return ll;
    }

    // Binary request body for the cell-location lookup service
    private static void writeData(OutputStream out, int cellID, int lac)
            throws Exception {
        // The fields go out in a fixed order; writeUTF prefixes each string with a two-byte
        // length, so even the empty string takes two bytes. The cell id and area code are the only
        // variable parts, each written as a four-byte big-endian int.
        DataOutputStream dataOutputStream = new DataOutputStream(out);
        dataOutputStream.writeShort(21);
        dataOutputStream.writeLong(0);
        dataOutputStream.writeUTF("ru");
        dataOutputStream.writeUTF("Android");
        dataOutputStream.writeUTF("1.0");
        dataOutputStream.writeUTF("Web");
        dataOutputStream.writeByte(27);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(3);
        dataOutputStream.writeUTF("");
        dataOutputStream.writeInt(cellID);
        dataOutputStream.writeInt(lac);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        // Pushes everything to the connection stream before getGeoPointGoogle asks for the reply.
        dataOutputStream.flush();
    }
}
