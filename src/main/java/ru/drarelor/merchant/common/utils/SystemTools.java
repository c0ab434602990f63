/*
 * Gathers static helpers for the payment UI and data. It formats dates with month names from
 * string resources and amounts with a comma or point decimal and space grouping. It also validates
 * email and phone text, computes day bounds and month shifts, parses numbers leniently, and
 * reports the app version and screen density bucket. Date work uses the default Calendar, time
 * zone and locale. Some formatters are created per call; stf and dt are single shared static
 * instances.
 */
package ru.drarelor.merchant.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.drarelor.merchant.common.R;

public class SystemTools {


    public final static long SLEEP = 1000;
    /**
     * 60000 ms, one minute.
     */
    public final static long LIVE_TIME = 60 * 1000; // milisecond
    /**
     * 300000 ms, five minutes.
     */
    public final static long VALID_PAYMENT_TIME = 5*60 * 1000; // milisecond
    public final static long WAIT_SIGN_SENDING = 5*60 * 1000; // milisecond

    /**
     * Indexed by Calendar.MONTH, which starts at 0 for January; read by monthNameShort.
     */
    public static final int[] shortMonths = {R.string.jan_, R.string.feb_, R.string.mar_, R.string.apr_, R.string.may_, R.string.jun_, R.string.jul_, R.string.aug_, R.string.sep_, R.string.oct_, R.string.nov_, R.string.dec_};

    /**
     * Full month names, indexed the same way, used by the formatDate family.
     */
    static int[] monthName = new int[]{R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun, R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};

    public SystemTools() {

    }

    /**
     * Returns the twelve resolved short names in January-to-December order.
     */
    public static String[] monthNameShort(Context context) {
        int count = shortMonths.length;
        String[] months = new String[count];
        for (int i = 0; i < count; i++) {
            months[i] = context.getString(shortMonths[i]);
        }
        return months;
    }

    /**
     * Builds a new formatter per call from the given pattern in the default locale.
     */
    public static String formatDateTime(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String formatDate = format.format(date);
        return formatDate;
    }

    /**
     * Formats "dd - yyyy г", then swaps the dash for the lowercased month name, e.g. the seventh
     * gives "07 " + month + " " + year + " г". The trailing letter is copied literally because
     * SimpleDateFormat reserves only ASCII letters.
     */
    public static String formatDate(Context context, long dateTimeInMs) {
        SimpleDateFormat df = new SimpleDateFormat("dd - yyyy г");
        Calendar cal = Calendar.getInstance ();
        cal.setTime(new Date(dateTimeInMs));
        // Calendar.MONTH is 0-based, so it indexes monthName directly.
        String month = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(dateTimeInMs)).replace("-", month);
    }

    /**
     * Same as formatDate without the trailing letter.
     */
    public static String formatDayMonthYear(Context context, long dateTimeInMs) {
        SimpleDateFormat df = new SimpleDateFormat("dd - yyyy");
        Calendar cal = Calendar.getInstance ();
        cal.setTime(new Date(dateTimeInMs));
        String month = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(dateTimeInMs)).replace("-", month);
    }

    /**
     * "dd -" becomes the two-digit day, a space and the month name, with no year.
     */
    public static String formatDayMonth(Context context, long dateTimeInMs) {
        SimpleDateFormat df = new SimpleDateFormat("dd -");
        Calendar cal = Calendar.getInstance ();
        cal.setTime(new Date(dateTimeInMs));
        String month = context.getString(monthName[cal.get(Calendar.MONTH)]).toLowerCase();
        return df.format(new Date(dateTimeInMs)).replace("-", month);
    }

    /**
     * "#,##0.00" with the default half-even rounding: 1234567.891 gives "1 234 567,89" and 0.125
     * gives "0,12".
     */
    public static String doubleFormat(double value) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", decimalFormatSymbols);
        return decimalFormat.format(value);
    }

    /**
     * Same layout with a point decimal: 1234.5 gives "1 234.50".
     */
    public static String doubleFormatPoint(double value) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", decimalFormatSymbols);
        return decimalFormat.format(value);
    }

    /**
     * Treats the int as hundredths: 123456 gives "1 234" + "," + "56" = "1 234,56"; the "00"
     * format keeps 5 as "05". Shown for non-negative input.
     */
    public static String doubleFormat(int value) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormatBig = new DecimalFormat("#,##0", decimalFormatSymbols);
        DecimalFormat decimalFormatSmall = new DecimalFormat("00", decimalFormatSymbols);

        return decimalFormatBig.format(value / 100) + "," + decimalFormatSmall.format(value % 100);
    }

    /**
     * Null or empty becomes "0,00"; spaces are stripped and the comma turned into a point before
     * parsing, so "1 234,5" gives "1 234,50". Text that still fails to parse throws
     * NumberFormatException.
     */
    public static String doubleFormat(String value) {
        if ((value == null) || (value.length() == 0))
            value = "0";
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(',');
        decimalFormatSymbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", decimalFormatSymbols);
        return decimalFormat.format(Double.valueOf(value.replace(" ", "").replace(',', '.')));
    }

    public static boolean checkEmail(String email) {
        // The whole string must match: dot-separated groups of letters, digits, underscore or
        // hyphen, an @, similar domain groups, and a final dot with at least two letters. A null
        // argument throws.
        Pattern p = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
        Matcher m = p.matcher(email);
        boolean matchFound = m.matches();
        return matchFound;
    }

    public static boolean checkPhone(String phone) {
        // The whole string must be an optional single leading + and at least eleven digits, so
        // spaces, dashes, brackets or only ten digits fail.
        Pattern p = Pattern.compile("[+]{0,1}[0-9]{11,}");
        Matcher m = p.matcher(phone);
        boolean matchFound = m.matches();
        return matchFound;
    }

    /**
     * Shared 24-hour hours:minutes formatter used by formatTime.
     */
    static SimpleDateFormat stf = new SimpleDateFormat("HH:mm");

    public static String formatTime(Date dateTime) {
        return stf.format(dateTime);
    }

    /**
     * Zeroes hour, minute and second but leaves milliseconds as in the input; a null argument
     * throws on unboxing.
     */
    public static Date getStartTime(Long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Sets 23:59:59 of the same day, again keeping the input's milliseconds.
     */
    public static Date getEndTime(Long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 23);
        calendar.set(java.util.Calendar.MINUTE, 59);
        calendar.set(java.util.Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /**
     * Returns 0 for null, empty or unparsable text, so a result of 0 does not tell these apart
     * from a real zero; "1 234,5" gives 1234.5.
     */
    public static double tryParse(String text) {
        if ((text == null) || (text.length() == 0))
            return 0;
        String value = text.replace(" ", "").replace(',', '.');
        try {
            return Double.valueOf(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns " - " if the package manager does not know this package.
     */
    public static String getVersionName(Context context)
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return " - ";
        }
    }

    /**
     * Shared "yyyy-MM-dd HH:mm:ss" formatter for both formatTimestamp overloads.
     */
    static SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatTimestamp(long dateTimeInMs) {
        return dt.format(new Date(dateTimeInMs));
    }

    public static String formatTimestamp(Date date) {
        return dt.format(date);
    }

    /**
     * Calendar.add carries over into the year and clamps the day, so the 31st plus one month lands
     * on the last day of a shorter month; negative values go back.
     */
    public static Date incMonth(long dateTime, int months) {
        Calendar cal = Calendar.getInstance ();
        cal.setTime(new Date(dateTime));
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    /**
     * 125 gives "2 мин 5 сек", 120 gives "2 мин " with a trailing space, and zero or negative
     * input gives "".
     */
    public static String timeFormat(int timeInSec) {
        String res = "";
        int m = timeInSec / 60;
        if (m > 0)
            res = m + " мин ";
        int s = timeInSec - m * 60;
        if (s > 0)
            res = res + s + " сек";
        return res;
    }

    /**
     * Checks thresholds from highest to lowest, so 2.625 gives "xhdpi" and 0.75 falls through to
     * "ldpi".
     */
    public static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    /**
     * Keeps the time of day, including seconds and milliseconds, from time and takes year, month
     * and day from date.
     */
    public static Date getDate(Date date, Date time) {
        Calendar calendarDate = java.util.Calendar.getInstance();
        calendarDate.setTime(date);
        Calendar calendarTime  = java.util.Calendar.getInstance();
        calendarTime.setTime(time);
        calendarTime.set(Calendar.YEAR, calendarDate.get(Calendar.YEAR));
        calendarTime.set(Calendar.MONTH, calendarDate.get(Calendar.MONTH));
        calendarTime.set(Calendar.DAY_OF_MONTH, calendarDate.get(Calendar.DAY_OF_MONTH));
        return calendarTime.getTime();
    }

    /**
     * m is 0-based as in Calendar.set, out-of-range fields roll over because Calendar is lenient
     * by default (m = 12 is January of y + 1), and milliseconds come from the current time.
     */
    public static Date getDate(int y, int m, int d, int hh, int mm, int ss) {
        Calendar calendarDate = java.util.Calendar.getInstance();
        calendarDate.set(y, m, d, hh, mm, ss);
        return calendarDate.getTime();
    }

}
