package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

public class CashRefundRequest extends RequestBase {
    public Integer payment;         // ID платежа
    private String rrn;             // RRN транзакции
    public Date deviceDateTime;     // Дата и время на устройстве
    public Double amount;           // Сумма возврата
    public String reason;           // Описание причины возврата
    public String desc = "";        // Дополнительная информация по возврату

    // Not sent in toString()
    public String offlineNum;       // Номер оффлайн чека по ККТ

    public CashRefundRequest(Integer payment, String device, String deviceHash, Date date4Refund, Double amount, String reason, String rrn, String desc) {
        super(device, deviceHash);
        this.payment = payment;
        this.rrn = rrn;
        this.deviceDateTime = date4Refund;
        this.amount = amount;
        this.reason = reason;
        this.desc = desc;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        // A null reason throws here and is silently swallowed, so "&reason=" is sent empty.
        try {
            encodeReason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception e) {

        }

        // Payment is sent only when positive, and rrn only when non-empty. offlineNum and desc are
        // never sent. The date uses Date.toString (URL-encoded), not DateSerializer.
        return super.toString()
                + ((payment != null && payment > 0) ? ("&payment=" + payment) : "")
                + ((rrn != null && rrn.length() > 0) ? ("&rrn=" + rrn) : "")
                + ((amount != null) ? "&amount=" + DecimalSerializer.serialize(amount) : "")
                + ((deviceDateTime != null) ? ("&deviceDateTime=" + encode(deviceDateTime.toString())) : "")
                + "&reason=" + encodeReason;
    }

}
