package backend;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.reader.Config;
import ru.drarelor.merchant.business.domain.reader.ConfigResponse;
import ru.drarelor.merchant.business.domain.reader.GetConfigResponse;
import ru.drarelor.merchant.business.domain.reader.RegisterResponse;
import ru.drarelor.merchant.business.domain.reader.SaveConfigResponse;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's reader calls (ReaderService).
 * Routes: /emv/register, /emv/LoadConfiguration, /Reader/Config/get, /Reader/Config/save.
 * A DRD50 registration is kept per device and reader ("drd50:" keys of Store.readerConfigs) as
 * "serial:aesKeyVersion:rsaKeyVersion"; the EmvSwipe audio profiles per reader type and phone
 * brand and model ("profile:" keys), so phones of one model share them.
 */
public class ReaderApi {

    static void install(final Backend b) {
        b.on("/emv/register", req -> {
            String serial = req.param("serialNumber"), key = req.param("encryptedAesKeyValue");
            Store.Device d = req.device();
            if (empty(serial) || empty(key) || empty(req.param("reader"))) return fail(APIResult.reader_not_identify, null);
            b.store.readerConfigs.put("drd50:" + d.id + ":" + req.param("reader"),
                    serial + ":" + req.param("aesEmvKeyVersion") + ":" + req.param("rsaKeyVersion"));
            RegisterResponse r = ok(new RegisterResponse());
            r.configure = new RegisterResponse.Configure();
            // The session key wrapped for this reader, and the command that clears its old setup.
            r.configure.emsrAesKeyData = Store.sha256(serial + ":" + key).substring(0, 32).toUpperCase();
            r.configure.resetConfigMessage = "RESET " + serial;
            return r;
        });
        b.on("/emv/LoadConfiguration", req -> {
            Store.Device d = req.device();
            String reg = b.store.readerConfigs.get("drd50:" + d.id + ":" + req.param("reader"));
            if (reg == null || !reg.endsWith(":" + req.param("aesEmvKeyVersion") + ":" + req.param("rsaKeyVersion"))) {
                return fail(APIResult.reader_not_init, null);
            }
            // Terminal settings as TLV: country and currency 643, terminal type 22 and the key
            // versions the reader registered (DF01 AES, DF02 RSA).
            String config = "9F1A020643" + "5F2A020643" + "9F350122"
                    + "DF0101" + String.format("%02X", Integer.parseInt(req.param("aesEmvKeyVersion")))
                    + "DF0201" + String.format("%02X", Integer.parseInt(req.param("rsaKeyVersion")));
            int size = Integer.parseInt(req.param("chunkSize"));
            ConfigResponse r = ok(new ConfigResponse());
            r.chunks = new ConfigResponse.Chunks();
            r.chunks.chunks = new ArrayList<>();
            for (int i = 0; i < config.length(); i += size) {
                r.chunks.chunks.add(config.substring(i, Math.min(config.length(), i + size)));
            }
            return r;
        });
        b.on("/Reader/Config/get", req -> {
            req.device();
            String profile = b.store.readerConfigs.get(profileKey(req));
            if (profile == null) return fail(APIResult.server_error, "No reader configuration for this phone");
            GetConfigResponse r = ok(new GetConfigResponse());
            r.configuration = new Config();
            r.configuration.value = profile;
            return r;
        });
        b.on("/Reader/Config/save", req -> {
            req.device();
            if (empty(req.param("configuration"))) return fail(APIResult.server_error, "Empty reader configuration");
            b.store.readerConfigs.put(profileKey(req), req.param("configuration"));
            SaveConfigResponse r = ok(new SaveConfigResponse());
            r.config = req.param("configuration");
            return r;
        });
    }

    private static String profileKey(Backend.Req req) {
        return "profile:" + req.param("readerType") + ":" + req.param("deviceBrand") + ":" + req.param("deviceModel");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }
}
