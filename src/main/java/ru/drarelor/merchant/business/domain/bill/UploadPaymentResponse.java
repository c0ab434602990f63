package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Results of one upload round of offline operations: cash payments first, then cash refunds.
 */
public class UploadPaymentResponse extends ResponseBase {
    /**
     * Typed as ResponseBase, so upload-specific fields are reached only by casting.
     */
    public ResponseBase cashPaymentsResponse;
    public ResponseBase cashRefundsResponse;
}
