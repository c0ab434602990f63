/*
 * Maps integer status codes to OFD states; fromInt scans values() and falls back to
 * REGISTERED_UNDEFINED.
 */
package ru.drarelor.merchant.business.domain.ofd;

public enum OFDStatus
{
	REGISTERED_UNDEFINED	(-1),
	NOT_REGISTERED			(1),
	REGISTERED				(2),
	NOT_REQUIRED			(3);

	private final int value;
	
	OFDStatus(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public static OFDStatus fromInt(int id)
	{
		for(OFDStatus val : values())
			if (val.getValue() == id)
				return val;

		// An id with no match, such as 0 or 4, ends here, so fromInt never returns null.
		return  REGISTERED_UNDEFINED;
	}
}
