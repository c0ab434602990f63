package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.drarelor.api.APIResult;

/**
 * Envelope of every backend answer: the status and the result (code, server code, text); the
 * subclasses add the payload. See README, "Backend envelope".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseBase {

    /**
     * Read from the server's JSON, or set together with result by Result() for a local answer.
     */
    public ResultStatus status;
    public APIResult result;

    public ResponseBase() {
    }

    /**
     * Sets a local result; the status follows it (SUCCESS for success and success_put_to_queue,
     * ERROR otherwise).
     */
    public ResponseBase Result(APIResult result) {
        this.result = result;
        // Only these two results count as success. A null result gives ERROR.
        this.status = (APIResult.success.equals(result) || APIResult.success_put_to_queue.equals(result))
                ? ResultStatus.SUCCESS : ResultStatus.ERROR;
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + status + " " + result;
    }
}
