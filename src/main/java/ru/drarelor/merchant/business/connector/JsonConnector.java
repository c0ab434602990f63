/*
 * Serializes a request object to JSON and sends it as a UTF-8 JSON body through the String-body
 * execute overload from Connector. If serialization fails, it returns a ResponseBase with a
 * server_parser_error code and a localized message, and nothing is sent.
 */
package ru.drarelor.merchant.business.connector;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.yandex.R;

public class JsonConnector extends Connector {


    public static ResponseBase execute(Context context, String url, RequestBase request, Class<? extends ResponseBase> responseClass) {
        ResponseBase res = new ResponseBase();

        String json;
        try
        {
        	// Any exception here, including one from the logging line, ends the call before any
        	// network request is made.
        	json = JsonMapper.getInstance().mapper.writeValueAsString(request);
        	Logger.log("Request: "+json);
        }
        catch(Exception e)
        {
            res.result = new APIResult(APIResult.server_parser_error.code, context.getString(R.string.wrong_request_params));
            return res;
        }

		// The content type passed here marks the body as UTF-8 JSON for the String-body overload.
		res = JsonConnector.execute(context, url, json, responseClass, "application/json; charset=utf-8");

		return res;
	}	

}
