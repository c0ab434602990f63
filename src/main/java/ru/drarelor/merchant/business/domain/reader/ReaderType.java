/*
 * Card reader models with fixed integer ids, the kind of value GetConfigRequest and
 * SaveConfigRequest send as readerType.
 */
package ru.drarelor.merchant.business.domain.reader;

public enum ReaderType
{
    undefined(-1),
    Datex_drd50(2),
    BBpos_EmvSwipe(5),
    BBpos_WisePad(6);

    private final int id;

    ReaderType(int id) {
        this.id = id;
    }

    public int value() {
        return id;
    }

    /**
     * An unknown id returns undefined (-1) rather than null; for example, valueOf(3) yields
     * undefined.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static ReaderType valueOf(int value) {
        for (ReaderType type : values()) {
            if (type.value() == value) {
                return type;
            }
        }

        return undefined;
    }
}
