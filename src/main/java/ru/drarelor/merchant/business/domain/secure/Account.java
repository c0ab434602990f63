/*
 * Account data bound to JSON by Jackson, each field under its capitalised property name; unknown
 * properties are ignored on read and null strings are omitted on write.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Account {

	/**
	 * A primitive, so a missing Id reads as 0 and is always written.
	 */
	@JsonProperty("Id")
	public long id;

	@JsonProperty("MID")
	public String mId;

	@JsonProperty("TID")
	public String tId;

	@JsonProperty("Company")
	public String company;

	@JsonProperty("CompanyAddress")
	public String companyAddress;

	@JsonProperty("Phone")
	public String phone;

	@JsonProperty("INN")
	public String inn;

	@JsonProperty("Hash")
	public String hash;

	@JsonProperty("AuthCode")
	public String authCode;

	@JsonProperty("Merchant")
	public String merchantId;

}
