/*
 * Checks the resource-driven reader defaults and the receipt type converters under Robolectric,
 * without opening any screen. DefaultValue must offer exactly three readers with none preselected,
 * and ReceiptType names must read back through ReceiptTypeConverter.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.drarelor.api.ReceiptTypeConverter;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;

/** The build's resource settings as the app reads them, and the converters its stored data rests on. */
@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    @Test
    public void shippedReadersAreTheThreeAndNoneIsChosenByDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Order is checked too, and it matches the 0/1/2 row numbering that AppTest.choose
        // documents.
        assertArrayEquals(new ReaderType[]{ReaderType.Datex_drd50, ReaderType.BBpos_EmvSwipe, ReaderType.BBpos_WisePad},
                DefaultValue.getReaderTypes(context));
        // -1 from getReaderType means no reader is chosen yet.
        assertEquals(-1, DefaultValue.getReaderType(context));
        // A value with no reader behind it, such as 3, yields undefined rather than failing.
        assertEquals(ReaderType.undefined, ReaderType.valueOf(3));
    }

    @Test
    public void storedReceiptTypesReadBack() {
        for (ReceiptType type : ReceiptType.values()) {
            // Each enum constant's name must convert back to the same constant.
            assertEquals(type, ReceiptTypeConverter.fromString(type.name()));
        }
        // get also accepts the full action string, mapping the RETURN_CASH_PAYMENT action to
        // refundCash.
        assertEquals(ReceiptType.refundCash, ReceiptTypeConverter.get("ru.drarelor.RETURN_CASH_PAYMENT"));
    }
}
