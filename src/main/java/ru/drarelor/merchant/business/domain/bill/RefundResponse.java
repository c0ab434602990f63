package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * A refund made on the server carries refundModel; one kept offline carries the offline number,
 * the device time, the sum and the description instead.
 */
public class RefundResponse extends ResponseBase {
    @JsonProperty("RefundModel")
    public RefundModel refundModel;

    public String offlineNumber;
    public Date deviceDateTime;
    /**
     * Boxed, unlike RefundModel.amount, so null means no offline sum was set.
     */
    public Double refundAmount;
    public String refundDesc;

    /**
     * The refund as the server made it; emvData is the card's answer for a chip card refund.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RefundModel {
        @JsonProperty("Id")
        public String id;

        @JsonProperty("Amount")
        public double amount;

        @JsonProperty("RefundReason")
        public String refundReason;

        @JsonProperty("EmvData")
        public String emvData;
    }
}
