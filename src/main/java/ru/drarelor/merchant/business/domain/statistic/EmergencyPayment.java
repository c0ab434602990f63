/*
 * Locally recorded payment or refund with the fields needed to sign it. The first constructor
 * fills a payment from device-side data, the second a refund tied to an existing payment id;
 * receipt fields are assigned directly afterwards. Both hash methods join fields in a fixed order,
 * null fields adding nothing, and hash the result with the device identifiers.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.common.logger.Logger;

public class EmergencyPayment {

	public int id;
	public Integer paymentId;

	public double amount; // сумма
	public String description; // описание
	public String reason;
	public Double lat; // широта
	public Double lon; // долгота
	public Date deviceDateTime; // данные о времени создании платежа на устройстве
	public Date ecrDateTime; // время платежа на эквайринговом решении (реквизиты чека и квитанции)

	// реквизиты чека и квитанции
	public String ecrSerial;
	public String receiptNum;
	public String receiptDocNum;
	public String data;

	public String hash; // hash

	public Integer valueAddedTaxRate; // ставка налога платежа

	public String offlineNum; // номер чека в локальной базе ToucanMerchant

	public EmergencyPayment() {
	}

	public EmergencyPayment(double amount, String description, Double lat, Double lon, Integer valueAddedTaxRate,
			Date deviceDateTime, String offlineNum) {
		this.amount = amount;
		this.description = description;
		this.lat = lat;
		this.lon = lon;
		this.valueAddedTaxRate = valueAddedTaxRate;
		this.deviceDateTime = deviceDateTime;
		// Until set separately, the ECR time equals the device time, so the same moment enters
		// getHash twice.
		this.ecrDateTime = deviceDateTime;
		this.offlineNum = offlineNum;
	}

	/**
	 * Refund form: description, coordinates, tax rate and receipt fields stay null and so add
	 * nothing to a hash.
	 */
	public EmergencyPayment(double amount, Integer paymentId, String reason, Date deviceDateTime) {
		this.amount = amount;
		this.paymentId = paymentId;
		this.reason = reason;
		this.deviceDateTime = deviceDateTime;
	}

	/**
	 * Two-step refund signature: the field string is hashed and lowercased, deviceHash is put in
	 * front of it, and that string is hashed and lowercased again. Field order is deviceId,
	 * paymentId, amount, reason, device time; reordering changes every result. String bytes use
	 * the platform default charset.
	 */
	public String getHash4Refund(String deviceId, String deviceHash) {

		String data = deviceId + ((paymentId != null) ? paymentId.toString() : "") +
				DecimalSerializer.serialize(amount) +
				((reason != null) ? reason : "") +
				((deviceDateTime != null) ? DateSerializer.serialize(deviceDateTime) : "");

		Logger.log("Data: " + data);

		// первый слой хеширование
		String firstHash = deviceHash + Cryptography.generateHash(data.getBytes()).toLowerCase();

		// второй слой хеширования
		String hash = Cryptography.generateHash(firstHash.getBytes()).toLowerCase();
		Logger.log("Hash: " + hash);

		return hash;
	}

	public String getHash(String deviceId, String deviceHash) {

		// Single hash over deviceId, deviceHash and then each field in this order, with no
		// lowercasing, unlike getHash4Refund; the hash field itself is not included. A null field
		// contributes an empty string, so a null reason and an empty reason give the same hash.
		String data = deviceId + deviceHash + ((paymentId != null) ? paymentId.toString() : "") +
				DecimalSerializer.serialize(amount) +
				((description != null) ? description : "") +
				((reason != null) ? reason : "") +
				((lat != null) ? DoubleSerializer.serialize(lat) : "") +
				((lon != null) ? DoubleSerializer.serialize(lon) : "") +
				((deviceDateTime != null) ? DateSerializer.serialize(deviceDateTime) : "") +
				((ecrDateTime != null) ? DateSerializer.serialize(ecrDateTime) : "") +
				((ecrSerial != null) ? ecrSerial : "") +
				((receiptNum != null) ? receiptNum : "") +
				((receiptDocNum != null) ? receiptDocNum : "") +
				((this.data != null) ? this.data : "") +
				((offlineNum != null) ? offlineNum : "") +
				((valueAddedTaxRate != null) ? valueAddedTaxRate.toString() : "");

		String hash = Cryptography.generateHash(data.getBytes());
		Logger.log("Hash: " + hash);

		return hash;
	}
}
