/*
 * One receipt line as sent to the server, with desc written as "name" and amount as "totalSum". A
 * null amount is omitted, but count is a primitive and is always written, 0 by default.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ReceiptItem {

    @JsonProperty("name")
    public String desc;

    @JsonProperty
    public int count;

    @JsonProperty("totalSum")
    public Double amount;

    /**
     * Lets Jackson create instances when reading JSON.
     */
    public ReceiptItem() {
    }

    public ReceiptItem(String desc, int count, Double amount) {
        this.desc = desc;
        this.count = count;
        this.amount = amount;

    }

    /**
     * Same as the other constructor with the count and amount parameters in the opposite order;
     * their differing types keep the overloads apart.
     */
    public ReceiptItem(String desc, Double amount, int count) {
        this(desc, count, amount);
    }

}
