/*
 * Provides a shared java.util.logging logger that writes to a per-day file on external storage,
 * plus helpers that turn strings, bytes, exceptions, bundles and thread failures into text. The
 * file logger is built once when the class loads; getLogger hands it out. Every log and e overload
 * formats its input and passes it to output, whose body is empty, so those calls produce no
 * output.
 */
package ru.drarelor.merchant.common.logger;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

public class Logger {


    /**
     * Name properties file
     */
    public static final String PROPERTIES_FILE = "Logger.properties";
    /**
     * Logger
     */
    private static java.util.logging.Logger log = null;
    /**
     * Simple date format settings
     */
    static SimpleDateFormat stfDate = new SimpleDateFormat("yyyy-MM-dd-");
    /**
     * Name prefix
     */
    private static String TAG;

    static {
        // Runs once, when the class is first used, before TAG is assigned.
        initialize();
        TAG = "2CAN";
    }

    private static void initialize() {
        try {
            // Log directory under the external storage root, created with any missing parents.
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "log/ru.svyazbank.mpos/");
            if (!dir.exists()) {
                dir.mkdirs();
                System.out.println(TAG + " Info: created dir " + dir);
            }
            String filename = "logfile.txt";

            // The file name is the current date in yyyy-MM-dd- form followed by logfile.txt,
            // giving one file per day that is appended to across launches.
            Calendar mCal = Calendar.getInstance();

            // The logger is looked up by this class's name, so later lookups with that name in the
            // process return the same object.
            log = java.util.logging.Logger.getLogger(Logger.class.getName());
            // append to an existing file:
            FileHandler fh = new FileHandler(dir.getPath() + File.separator + stfDate.format(mCal.getTime()) + filename, true);
            log.addHandler(fh);
            // ALL lets every level through to the file handler.
            log.setLevel(Level.ALL);
            SimpleFormatter formatter = new SimpleFormatter();
            fh.setFormatter(formatter);

            log.log(Level.INFO, "Test Message Logged");

        } catch (IOException e) {
            // Reached when the file handler cannot be opened; log is already assigned by then, so
            // it is still returned, just with no file handler attached.
            System.out.println(TAG + " Warning: Unable to read properties file " + PROPERTIES_FILE);
        }
    }

    /**
     * Get the shared file logger
     *
     * @param name String
     * @return the shared file logger
     */
    public static java.util.logging.Logger getLogger(String name) {
        // Returns the shared file logger whatever name is passed.
        java.util.logging.Logger.getLogger(name);
        return log;
    }

    // Output is disabled.
    private static void output(String message) {
    }

    /**
     * Splits the text into chunks of at most 1000 characters: 2500 characters give 1000, 1000 and
     * 500, and an empty string outputs nothing.
     */
    public static void log(String s) {
        while (s.length() > 0) {
            if (s.length() > 1000) {
                output(s.substring(0, 1000));
                s = s.substring(1000);
            } else {
                output(s);
                s = "";
            }
        }
    }

    /**
     * Reads b.length first, so a null array throws here even though toHex tolerates null.
     */
    public static void log(byte[] b) {
        output(toHex(b, b.length));
    }

    /**
     * len must not exceed b.length; each byte becomes two uppercase hex digits and a space, so
     * {10, -1} gives "0A FF ".
     */
    public static String toHex(byte[] b, int len) {
        int i;
        if (b == null)
            return "";
        StringBuffer s = new StringBuffer("");
        for (i = 0; i < len; i++) {
            s.append(toHex(b[i]));
            s.append(" ");
        }

        return s.toString();
    }

    public static String toHex(byte b) {
        // Shifting left then unsigned right by 24 keeps only the low 8 bits, turning -1 into 255;
        // values below 16 get a leading zero.
        Integer I = new Integer(((int) b << 24) >>> 24);
        return ((I < 0x10 ? "0" + Integer.toString(I, 16) : Integer.toString(I, 16)).toUpperCase());
    }

    public static void log(Exception e) {
        output(print(e));
    }

    /**
     * Returns the full stack trace text, including causes.
     */
    public static String print(Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    public static void log(Bundle bundle) {
        output(bundle2string(bundle));
    }

    /**
     * One key gives "Bundle{ k => v; }Bundle" and an empty bundle gives "Bundle{ }Bundle"; values
     * print through their toString.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return "Bundle is null";
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    public static void e(String string) {
        output(string);
    }

    /**
     * Either argument may be null; each part falls back to a fixed phrase.
     */
    public static void log(Thread thread, Throwable ex) {
        output((thread != null ? "thread name: " + thread.getName() : "thread is null") +
                (ex != null ? "; server_error: " + ex.getLocalizedMessage() : "; server_error is null"));
    }
}
