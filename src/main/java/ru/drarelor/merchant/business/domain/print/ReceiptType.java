/*
 * Receipt kinds with fixed integer codes: sale, refund and void, each for card or cash, plus
 * terminal. @JsonValue makes Jackson write the code instead of the constant name.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonValue;

public enum ReceiptType
{
    card	(1),
	cash	(2),

    refundCard	(3),
	refundCash	(4),

    voidCard	(5),
    voidCash	(6),

	terminal	(100);

    private int id;

    ReceiptType(int id)
    {
        this.id = id;
    }

    @JsonValue
    public int value()
    {
        return id;
    }

	/**
	 * Linear lookup by code that returns null for an unmatched value such as 7, so callers must
	 * check the result.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static ReceiptType valueOf(int value)
    {
		for (ReceiptType type : values())
			if (type.value() == value)
				return type;

        return null;
    }
}
