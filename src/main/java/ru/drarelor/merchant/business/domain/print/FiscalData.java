/*
 * Mutable holder for one receipt's fiscal details: payment ids, PTK, receipt and document numbers,
 * fiscalization type, items, deposit and print text, all as public fields without validation.
 */
package ru.drarelor.merchant.business.domain.print;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.FiscalizationType;

public class FiscalData
{
	public int id;
	public ReceiptType receiptType;
	public long emergencyPaymentId;
	public int paymentId;
	public String ptk;
	public int receiptDocNum;
	public int receiptNum;
	public FiscalizationType type;
	public ArrayList<ReceiptItem> items;
	public double deposit;
	public String printText;
}
