package ru.drarelor.merchant.business.domain.bill;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * A signature (GIF bytes) for a payment, sent as multipart. hash is set for a signature stored on
 * the device and uploaded later; it stands in for the device hash then.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignRequest extends RequestBase {
    @JsonProperty("Payment")
    public String Payment;

    @JsonProperty("AuthCode")
    public String AuthCode;

    @JsonProperty("Hash")
    public String hash;

    /**
     * Kept out of the JSON so toString, and with it the stored file's name, never carries the
     * image. It travels only in the multipart map.
     */
    @JsonIgnore
    public byte[] Sign;

    public SignRequest() {
    }

    public SignRequest(String payment, String device, String authCode, byte[] sign) {
        this(payment, device, authCode, sign, null);
    }

    public SignRequest(String payment, String device, String authCode, byte[] sign, String hash) {
        // No device hash is passed. For a stored signature, hash takes its place.
        super(device, null);
        this.Payment = payment;
        this.AuthCode = authCode;
        this.Sign = sign;
        this.hash = hash;
    }

    /**
     * JSON of payment, auth code and hash only, without the signature: BgSignTools encrypts it
     * into the stored file's name and reads it back into a SignRequest.
     */
    @Override
    public String toString() {
        // A LinkedHashMap keeps the keys in a fixed order: Payment, AuthCode, Hash. Returns null
        // if writing fails.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("Payment", Payment);
        map.put("AuthCode", AuthCode);
        map.put("Hash", hash);
        try {
            return JsonMapper.getInstance().mapper.writeValueAsString(map);
        } catch (Exception e) {
            Logger.log(e);
            return null;
        }
    }

    @Override
    @JsonIgnore
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> hashMap = super.getMap();
        hashMap.put("Payment", Payment);
        hashMap.put("AuthCode", AuthCode);
        hashMap.put("Hash", hash);
        // Raw GIF bytes go in as a multipart field. deviceHash from getMap() in RequestBase is
        // null here, as the constructors pass none.
        hashMap.put("Sign", Sign);
        return hashMap;
    }
}
