/*
 * Holds a set of enum-valued options (requirements, statuses, payment type, reader type, modes)
 * and carries them in two forms: JSON through the Jackson annotations and an Android Parcel.
 * defaults fills every field, partly from resources through DefaultValue. writeToParcel and the
 * private Parcel constructor store each field as its enum name in one fixed sequence and must stay
 * in step. toString gives the JSON form, which doPrinting logs.
 */
package ru.drarelor.merchant.app;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.BlockStatus;
import ru.drarelor.merchant.business.domain.CardInterface;
import ru.drarelor.merchant.business.domain.ConfigureResult;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.ServerConnectStatus;
import ru.drarelor.merchant.business.domain.SignatureRequirement;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.PaymentType;

/**
 * Unknown JSON properties are skipped on reading and null fields are left out on writing, so a
 * partial JSON object gives a Def whose missing fields are null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Def implements Parcelable {

    @JsonProperty("appFiscalizationCard")
    public Requirement appFiscalizationCard;
    @JsonProperty("appFiscalizationCash")
    public Requirement appFiscalizationCash;
    @JsonProperty("appCash")
    public Requirement appCash;
    @JsonProperty("readerType")
    public ReaderType readerType;
    @JsonProperty("ofdRegistrationStatus")
    public OFDStatus ofdRegistrationStatus;
    @JsonProperty("frConfigured")
    public ConfigureResult frConfigured;
    @JsonProperty("printerConfigured")
    public ConfigureResult printerConfigured;
    @JsonProperty("delayedSignature")
    public EnableStatus delayedSignature;
    @JsonProperty("entryPoint")
    public EntryPoint entryPoint;
    @JsonProperty("paymentType")
    public PaymentType paymentType;
    @JsonProperty("fiscalization")
    public DoOption fiscalization;
    @JsonProperty("cashBlock")
    public BlockStatus cashBlock;
    @JsonProperty("cardBlock")
    public BlockStatus cardBlock;
    @JsonProperty("ofdMode")
    public AppMode ofdMode;
    @JsonProperty("cardInterface")
    public CardInterface cardInterface;
    @JsonProperty("signatureRequirement")
    public SignatureRequirement signatureRequirement;
    @JsonProperty("fiscalizationRequired")
    public EnableStatus fiscalizationRequired;
    @JsonProperty("serverConnect")
    public ServerConnectStatus serverConnect;

    /**
     * Sets every field, so the result can be parceled. Only readerType and fiscalization depend on
     * the context; getReaderType returns -1 when no usable default reader is configured, and that
     * -1 goes to ReaderType.valueOf unchanged.
     */
    public static Def defaults(Context context) {
        Def d = new Def();
        d.appFiscalizationCard = Requirement.Optional;
        d.appFiscalizationCash = Requirement.Optional;
        d.appCash = Requirement.Optional;
        d.readerType = ReaderType.valueOf(DefaultValue.getReaderType(context));
        d.ofdRegistrationStatus = OFDStatus.REGISTERED_UNDEFINED;
        d.frConfigured = ConfigureResult.NotConfigured;
        d.printerConfigured = ConfigureResult.NotConfigured;
        d.delayedSignature = EnableStatus.Disabled;
        d.entryPoint = EntryPoint.UI;
        d.paymentType = PaymentType.card;
        d.fiscalization = DefaultValue.doOptionDefault(context);
        d.cashBlock = BlockStatus.Allowed;
        d.cardBlock = BlockStatus.Allowed;
        d.ofdMode = AppMode.standard;
        d.cardInterface = CardInterface.Unknown;
        d.signatureRequirement = SignatureRequirement.Unknown;
        d.fiscalizationRequired = EnableStatus.Disabled;
        d.serverConnect = ServerConnectStatus.Unknown;
        return d;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appFiscalizationCard.name());
        dest.writeString(appFiscalizationCash.name());
        dest.writeString(appCash.name());
        dest.writeString(readerType.name());
        dest.writeString(ofdRegistrationStatus.name());
        dest.writeString(frConfigured.name());
        dest.writeString(printerConfigured.name());
        dest.writeString(delayedSignature.name());
        dest.writeString(entryPoint.name());
        dest.writeString(paymentType.name());
        dest.writeString(fiscalization.name());
        dest.writeString(cashBlock.name());
        dest.writeString(cardBlock.name());
        dest.writeString(ofdMode.name());
        dest.writeString(cardInterface.name());
        dest.writeString(signatureRequirement.name());
        dest.writeString(fiscalizationRequired.name());
        dest.writeString(serverConnect.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field null; Jackson needs this no-argument constructor to build instances from
     * JSON, and defaults starts from it.
     */
    public Def() {
    }

    /**
     * Each lookup turns a stored name back into its constant and throws IllegalArgumentException
     * if no constant has that name any more.
     */
    private Def(Parcel in) {
        this.appFiscalizationCard = Requirement.valueOf(in.readString());
        this.appFiscalizationCash = Requirement.valueOf(in.readString());
        this.appCash = Requirement.valueOf(in.readString());
        this.readerType = ReaderType.valueOf(in.readString());
        this.ofdRegistrationStatus = OFDStatus.valueOf(in.readString());
        this.frConfigured = ConfigureResult.valueOf(in.readString());
        this.printerConfigured = ConfigureResult.valueOf(in.readString());
        this.delayedSignature = EnableStatus.valueOf(in.readString());
        this.entryPoint = EntryPoint.valueOf(in.readString());
        this.paymentType = PaymentType.valueOf(in.readString());
        this.fiscalization = DoOption.valueOf(in.readString());
        this.cashBlock = BlockStatus.valueOf(in.readString());
        this.cardBlock = BlockStatus.valueOf(in.readString());
        // Strict lookup, unlike AppMode.fromString, so an unknown name fails here rather than
        // becoming standard.
        this.ofdMode = AppMode.valueOf(in.readString());
        this.cardInterface = CardInterface.valueOf(in.readString());
        this.signatureRequirement = SignatureRequirement.valueOf(in.readString());
        this.fiscalizationRequired = EnableStatus.valueOf(in.readString());
        this.serverConnect = ServerConnectStatus.valueOf(in.readString());
    }

    /**
     * Android finds this static field by name to rebuild Def from a Parcel and to allocate arrays
     * of it.
     */
    public static final Creator<Def> CREATOR = new Creator<Def>() {
        public Def createFromParcel(Parcel source) {
            return new Def(source);
        }

        public Def[] newArray(int size) {
            return new Def[size];
        }
    };

    @Override
    public String toString() {

        // A new mapper on each call writes indented JSON and follows the class annotations, so
        // null fields are omitted.
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        // Returned as is when serialization throws IOException, since the catch below is empty.
        String json = "Def == null 0_O";
        try {
            json = ow.writeValueAsString(this);
        } catch (IOException e) {
        }
        return json;
    }
}
