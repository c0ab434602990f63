package backend;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.secure.Account;
import ru.drarelor.merchant.business.domain.secure.ActivationResponse;
import ru.drarelor.merchant.business.domain.secure.OFD;
import ru.drarelor.merchant.business.domain.secure.OFDRegStatusResponse;
import ru.drarelor.merchant.business.domain.secure.RegistrationResponse;
import ru.drarelor.merchant.business.domain.secure.SmsActivationResponse;
import ru.drarelor.merchant.business.domain.settings.InsuranceProductsResponse;
import ru.drarelor.merchant.business.domain.settings.RemoteSettings;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.utils.updateapp.Build;
import ru.drarelor.merchant.utils.updateapp.Item;
import ru.drarelor.merchant.view.TypeFace;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's activation and merchant calls (SecureServices, SettingsService's
 * remote features), the update file that CheckUpdate reads and the help pages (help_uri).
 */
public class SecureApi {

    static void install(final Backend b) {
        b.on("/activate/companysmsactivation", req -> sms(b.store, req, TypeFace.ur));
        b.on("/activate/smsactivation", req -> sms(b.store, req, TypeFace.fiz));
        b.on(b.activationPath, req -> activate(b.store, req));
        b.on("/merchant/register", req -> {
            String email = req.param("email");
            if (email == null || email.isEmpty() || b.store.merchants.containsKey(email)) {
                return fail(APIResult.server_error, "This e-mail cannot be registered");
            }
            b.store.merchants.put(email, req.param("phone"));
            return ok(new RegistrationResponse());
        });
        b.on("/merchant/getofdregistrationstatus", req -> {
            Store.Device d = req.device();
            OFDRegStatusResponse r = ok(new OFDRegStatusResponse());
            r.ofd = new OFD();
            r.ofd.status = d.ofd;
            r.ofd.cashRegisterId = d.ofd == OFDStatus.REGISTERED ? d.id : 0;
            return r;
        });
        b.on("/merchant/applicationfeatures", req -> {
            Store.Device d = req.device();
            SettingResponse r = ok(new SettingResponse());
            r.remoteSettings = new RemoteSettings();
            r.remoteSettings.DelayedSignatureEnabled = d.delayedSignature;
            r.remoteSettings.FiscalizationRequired = d.fiscalizationRequired;
            return r;
        });
        b.on("/merchant/InsuranceProducts", req -> {
            req.device();
            return ok(new InsuranceProductsResponse());
        });
        b.on("/update/" + b.updateName + ".xml", req -> b.store.update == null ? null : updateXml(b.store.update));
        b.on("/help/rules", req -> page("Rules", "Terms of use of the payment service."));
        b.on("/help/faq", req -> page("FAQ", "Questions and answers about taking payments."));
        b.on("/help/instructions", req -> page("Instructions", "How to activate the app, connect a reader and take a payment."));
    }

    /** The SMS step: keeps a device for the phone and code and "sends" it an activation code. */
    private static Object sms(Store s, Backend.Req req, String typeFace) {
        String phone = req.param("phone");
        String code = TypeFace.fiz.equals(typeFace) ? req.param("wallet") : req.param("payCode");
        if (phone == null || !phone.matches("7\\d{10}")) return fail(APIResult.server_error, "Wrong phone number");
        if (code == null || code.isEmpty()) return fail(APIResult.server_error, "Enter the payment code");
        Store.Device d = new Store.Device();
        d.id = s.id();
        d.account = s.id();
        d.phone = phone;
        d.typeFace = typeFace;
        if (TypeFace.fiz.equals(typeFace)) d.wallet = code; else d.payCode = code;
        d.smsCode = s.code();
        synchronized (s) {
            s.devices.add(d);
        }
        SmsActivationResponse r = ok(new SmsActivationResponse());
        r.model = new SmsActivationResponse.SmsActivation();
        r.model.account = String.valueOf(d.account);
        return r;
    }

    /** Contract number and SMS code give the device its id and a secret tied to phone and code. */
    private static Object activate(Store s, Backend.Req req) {
        Store.Device d = null;
        synchronized (s) {
            for (Store.Device x : s.devices) {
                if (String.valueOf(x.account).equals(req.param("account"))) d = x;
            }
        }
        if (d == null) return fail(APIResult.server_error, "Unknown contract number");
        if (!d.smsCode.equals(req.param("activationCode"))) return fail(APIResult.server_error, "Wrong activation code");
        d.hash = Store.sha256(d.phone + ":" + d.smsCode + ":" + d.id);
        Account a = new Account();
        a.id = d.id;
        a.hash = d.hash;
        a.phone = d.phone;
        a.company = TypeFace.fiz.equals(d.typeFace) ? "Wallet " + d.wallet : "Company " + d.payCode;
        a.merchantId = String.valueOf(d.account);
        a.mId = "M" + d.account;
        a.tId = "T" + d.id;
        ActivationResponse r = ok(new ActivationResponse());
        r.model = a;
        return r;
    }

    /** The update file in the form AppUpdateParser reads (one element a line). */
    static String updateXml(Build b) {
        StringBuilder x = new StringBuilder("<app>\n");
        tag(x, "buildversion", b.getBuildVersion());
        tag(x, "builddate", b.getBuildDate());
        tag(x, "title", b.getTitle());
        tag(x, "description", b.getDescription());
        tag(x, "critical", String.valueOf(b.isCritical()));
        for (Item i : b.getItems()) {
            x.append("<item>\n");
            tag(x, "itemtitle", i.getTitle());
            tag(x, "itemdescription", i.getDescription());
            x.append("</item>\n");
        }
        return x.append("</app>\n").toString();
    }

    private static void tag(StringBuilder x, String name, String value) {
        if (value != null) {
            x.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(name).append(">\n");
        }
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }
}
