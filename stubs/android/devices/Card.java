// Stand-in for a bank card that a run presents to a reader stand-in (WisePadController.present,
// EmvSwipeController.present, ru.drd50.lib.CardReaderService.present): its number, expiry (YYMM),
// chip (inserted) or stripe (swiped), PIN (null: none) and, if the run sets them, the labels of
// its chip applications. From it the readers build track 2 and EMV TLV data (hex):
// 5A PAN, 5F24 expiry, 57 track 2, 50 application, 9F02 amount in minor units, 5F2A currency,
// 9A date, 9F36 counter, 9F37 random, 9F34 CVM (010002 PIN checked, 1E0300 signature),
// 9F27 80 (online request), 40 (approved) or 00 (declined), 8A answer code, 9F26 cryptogram:
// the first 8 bytes of SHA-256 over the hex text of the tags before it (and of the reader's
// command on the DRD50).
package devices;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Card {

    public final String pan;
    public final String expiry;
    public final boolean chip;
    public final String pin;
    public String[] apps = {};
    int pinTries = 3;
    private int counter;

    public Card(String pan, String expiry, boolean chip, String pin) {
        this.pan = pan;
        this.expiry = expiry;
        this.chip = chip;
        this.pin = pin;
    }

    /** Track 2 as a swipe reads it. */
    public String track2() {
        return pan + "=" + expiry + (chip ? "201" : "101") + "00000000";
    }

    /** EMV data of an online request for an amount in minor units. */
    public String request(long amount, boolean pinChecked, String app, String command) {
        counter++;
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(expiry.substring(0, 2)), Integer.parseInt(expiry.substring(2)));
        String data = tlv("5A", odd(pan))
                + tlv("5F24", expiry + month.atEndOfMonth().getDayOfMonth())
                + tlv("57", odd(pan + "D" + expiry + "201" + "00000000"))
                + (app != null ? tlv("50", hex(app)) : "")
                + tlv("9F02", String.format("%012d", amount))
                + tlv("5F2A", "0643")
                + tlv("9A", new SimpleDateFormat("yyMMdd").format(new Date()))
                + tlv("9F36", String.format("%04X", counter))
                + tlv("9F37", String.format("%08X", new Random().nextInt()))
                + tlv("9F34", pinChecked ? "010002" : "1E0300")
                + tlv("9F27", "80");
        return data + tlv("9F26", cryptogram(data + (command != null ? command : "")));
    }

    /** EMV data the card gives back once the issuer's answer code (8A) is known. */
    public String result(String answerCode, boolean approved) {
        String data = tlv("5A", odd(pan))
                + (answerCode != null ? tlv("8A", answerCode) : "")
                + tlv("9F36", String.format("%04X", counter))
                + tlv("9F27", approved ? "40" : "00");
        return data + tlv("9F26", cryptogram(data));
    }

    /** The candidate list a reader gives for a card with several applications: a label (50) for each. */
    public String appList() {
        StringBuilder out = new StringBuilder();
        for (String app : apps) {
            out.append(tlv("50", hex(app)));
        }
        return out.toString();
    }

    /** The value of a tag in TLV hex, or null. */
    public static String find(String tlv, String tag) {
        List<String> values = findAll(tlv, tag);
        return values.isEmpty() ? null : values.get(0);
    }

    /** The values of a tag at the top level of TLV hex, in order. */
    public static List<String> findAll(String tlv, String tag) {
        List<String> values = new ArrayList<>();
        int i = 0;
        while (tlv != null && i + 4 <= tlv.length()) {
            // Only one- or two-byte tags and the 81 length form are read here; BER-TLV also allows
            // longer tags and 82 lengths.
            int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            String t = tlv.substring(i, i + tagLength);
            i += tagLength;
            int length = Integer.parseInt(tlv.substring(i, i + 2), 16);
            i += 2;
            if (length == 0x81) {
                length = Integer.parseInt(tlv.substring(i, i + 2), 16);
                i += 2;
            }
            if (t.equalsIgnoreCase(tag)) {
                values.add(tlv.substring(i, Math.min(tlv.length(), i + length * 2)));
            }
            i += length * 2;
        }
        return values;
    }

    /** ASCII text from its hex. */
    public static String text(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String odd(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String hex(String text) {
        return hex(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    private static String cryptogram(String data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.US_ASCII))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
