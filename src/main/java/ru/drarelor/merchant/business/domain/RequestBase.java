package ru.drarelor.merchant.business.domain;

import java.net.URLEncoder;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.drarelor.merchant.common.logger.Logger;

/**
 * Credentials and app version sent with every request: as JSON fields, as the start of the form
 * body (toString, which the subclasses extend) and as multipart fields (getMap).
 */
public class RequestBase {

    /**
     * Set once at start-up from the package's version name.
     */
    public static String versionName;

    public Integer device;
    public String deviceHash;
    /**
     * The value is taken when the object is built, so a request made before versionName is set
     * carries null.
     */
    public String appVersion = versionName;

    public RequestBase() {
    }

    public RequestBase(String device, String deviceHash) {
        // A null device string stays null. A non-numeric one throws NumberFormatException.
        this(device != null ? Integer.valueOf(device) : null, deviceHash);
    }

    public RequestBase(Integer device, String deviceHash) {
        this.device = device;
        this.deviceHash = deviceHash;
    }

    @JsonIgnore
    public HashMap<String, Object> getMap() {
        // Null values are put into the map as nulls, not left out.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appVersion", appVersion);
        map.put("device", device);
        map.put("deviceHash", deviceHash);
        return map;
    }

    /**
     * URL-encodes a value for a form body; null gives an empty value.
     */
    protected static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
            return "";
        }
    }

    @Override
    public String toString() {
        // appVersion always comes first, so subclasses append with "&". device and deviceHash are
        // left out when null.
        return "appVersion=" + appVersion
                + ((device != null) ? ("&device=" + device) : "")
                + ((deviceHash != null) ? ("&deviceHash=" + deviceHash) : "");
    }
}
