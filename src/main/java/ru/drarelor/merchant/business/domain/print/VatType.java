/*
 * Three tax-system kinds with codes 1 to 3; Jackson writes each one as its code through
 * @JsonValue.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonValue;

public enum VatType
{
	USN		(1),
	OSN		(2),
	ENVD	(3);

	private int id;

	private VatType(int val)
	{
		id = val;
	}

	@JsonValue
	public int value()
	{
		return id;
	}
}
