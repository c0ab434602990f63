/*
 * Statistics reply carrying the payment list under the Model property; totalAmount and type have
 * no JSON property annotation, unlike payments.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class StatisticResponse extends ResponseBase {
	/**
	 * Stays null if the reply has no Model.
	 */
	@JsonProperty("Model")
	public ArrayList<Payment> payments;

	public double totalAmount;

	public StatisticType type;
}
