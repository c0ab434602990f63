/*
 * Registers and configures a card reader for a device through the payment server. Each of the four
 * operations checks Network first and, when the connection is not available, returns a bare
 * ResponseBase with that status. Otherwise it builds a request from its arguments, posts the
 * request's string form with Connector to a URL from RequestHelper, and parses the reply into the
 * matching response class. The reply then passes through getResult. Registration carries key
 * versions, an encrypted AES key value and the reader serial number, while the configuration calls
 * identify the reader by type plus device brand and model. Only saveConfig changes the reply after
 * getResult.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ConfigRequest;
import ru.drarelor.merchant.business.domain.reader.ConfigResponse;
import ru.drarelor.merchant.business.domain.reader.GetConfigRequest;
import ru.drarelor.merchant.business.domain.reader.GetConfigResponse;
import ru.drarelor.merchant.business.domain.reader.RegisterRequest;
import ru.drarelor.merchant.business.domain.reader.RegisterResponse;
import ru.drarelor.merchant.business.domain.reader.SaveConfigRequest;
import ru.drarelor.merchant.business.domain.reader.SaveConfigResponse;

public class ReaderService extends ServiceBase {
    /**
     * Private no-argument constructor, so the service is only built with the Context its network
     * checks and URL lookups use.
     */
    @SuppressWarnings("unused")
    private ReaderService() {
        super();
    }

    public ReaderService(Context context) {
        this.context = context;
    }

    /**
     * Sends all nine arguments unchanged in a RegisterRequest and returns the reply parsed as
     * RegisterResponse, or the network status when offline.
     */
    public ResponseBase register(String deviceId,
                                 String deviceHash,
                                 String aesEmvKeyVersion,
                                 String aesKekKeyVersion,
                                 String aesMsKeyVersion,
                                 String encryptedAesKeyValue,
                                 String reader,
                                 String rsaKeyVersion,
                                 String serialNumber) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.REGISTER_READER_URL(context),
                                        new RegisterRequest(deviceId,
                                                            deviceHash,
                                                            aesEmvKeyVersion,
                                                            aesKekKeyVersion,
                                                            aesMsKeyVersion,
                                                            encryptedAesKeyValue,
                                                            reader,
                                                            rsaKeyVersion,
                                                            serialNumber ).toString(),
                                        RegisterResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Parameter order differs from ConfigRequest's: aesEmvKeyVersion is passed third, before
     * reader and rsaKeyVersion, so reordering either signature means checking this call.
     */
    public ResponseBase config( String deviceId,
                                String deviceHash,
                                String reader,
                                String rsaKeyVersion,
                                String aesEmvKeyVersion) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            // The last ConfigRequest field is always the fixed string "128"; callers cannot change
            // it.
            result = Connector.execute( context,
                                        RequestHelper.CONFIG_READER_URL(context),
                                        new ConfigRequest(  deviceId,
                                                            deviceHash,
                                                            aesEmvKeyVersion,
                                                            reader,
                                                            rsaKeyVersion,
                                                            "128").toString(),
                                        ConfigResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Requests the reader configuration for a reader type on a given device brand and model; the
     * reply is parsed as GetConfigResponse.
     */
    public ResponseBase getConfig(  String deviceId,
                                    String deviceHash,
                                    int readerType,
                                    String deviceBrand,
                                    String deviceModelName) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.GET_CONFIG_READER_URL(context),
                                        new GetConfigRequest(   deviceId,
                                                                deviceHash,
                                                                readerType,
                                                                deviceBrand,
                                                                deviceModelName).toString(),
                                        GetConfigResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Sends config for a reader type, brand and model, and on success returns a SaveConfigResponse
     * carrying the same config string.
     */
    public ResponseBase saveConfig( String deviceId,
                                    String deviceHash,
                                    int readerType,
                                    String deviceBrand,
                                    String deviceModelName,
                                    String config) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.SAVE_CONFIG_READER_URL(context),
                                        new SaveConfigRequest(  deviceId,
                                                                deviceHash,
                                                                readerType,
                                                                deviceBrand,
                                                                deviceModelName,
                                                                config).toString(),
                                        SaveConfigResponse.class );
            // getResult runs before the success check, so the check below sees what getResult
            // returned rather than the raw Connector reply.
            result = getResult(result);

            // The copy happens only when the reply is a SaveConfigResponse whose result equals
            // APIResult.success. A reply of another type or status is returned untouched, while on
            // success any config value parsed from the server is replaced by the string that was
            // sent.
            if ((result instanceof SaveConfigResponse) &&
                (APIResult.success.equals(result.result))) {
                ((SaveConfigResponse) result).config = config;
            }
        }
        return result;
    }
}
