package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Base of the backend services: turns every answer, from the server or made locally, into a
 * response with a known result and a status.
 */
public class ServiceBase {

    protected Context context;

    /**
     * A server result is mapped by its server code (unknown codes become server_error, keeping the
     * server's code and text); a result without a text gets its string. A response without a result
     * is a success unless the server said otherwise; a missing response is an unknown error.
     */
    protected ResponseBase getResult(ResponseBase response) {
        if (response == null) {
            // Always a fresh response, so callers never receive null.
            return new ResponseBase().Result(new APIResult(APIResult.unknown_error.code, context.getString(R.string.unknown_error)));
        }
        APIResult result = response.result;
        if (result == null) {
            // A status other than SUCCESS without a result counts as unknown_error rather than
            // success.
            result = response.status == null || ResultStatus.SUCCESS.equals(response.status) ? APIResult.success : APIResult.unknown_error;
        } else if (result.serverCode != 0) {
            // Keeps serverCode and the server's text, so the screen can still show what the server
            // said.
            result = new APIResult(APIResult.byServerCode(result.serverCode).code, result.serverCode, result.text);
        }
        // The text is resolved now, so a result that came without one carries its string resource
        // text.
        result = new APIResult(result.code, result.serverCode, result.getText(context));
        // Result(...) is what gives a status-less response its status. A status the server sent is
        // kept as it is.
        if (response.status == null) {
            response.Result(result);
        } else {
            response.result = result;
        }
        return response;
    }

    protected ResponseBase getResult(ResponseBase response, PostExecute postExecute) {
        ResponseBase res = getResult(response);
        // Only SUCCESS runs the follow-up work; any other status returns untouched.
        if (ResultStatus.SUCCESS.equals(res.status)) {
            postExecute.execute();
        }
        return res;
    }

    /**
     * The server could not be reached and offline (emergency) operations are allowed.
     */
    protected boolean isEmergencyMode(ResponseBase response) {
        // Needs both the build flag and a connection failure. A null response never counts.
        return response != null && context.getResources().getBoolean(R.bool.emergency_payment_available)
                && ignoreError(response);
    }

    /**
     * The failure is one of reaching the server, so the local data is kept for a later retry.
     */
    protected boolean ignoreError(ResponseBase response) {
        // response must not be null. Only no network or a timeout qualify; server errors do not.
        return response.result != null && (APIResult.network_is_not_available.equals(response.result)
                || APIResult.connection_timeout.equals(response.result));
    }

    /**
     * A short pause before an offline fallback or an error, so the progress is seen.
     */
    protected void sleep() {
        try {
            // Blocks the calling thread for a second. An interruption only ends the pause early
            // and is logged.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger.log(e);
        }
    }
}
