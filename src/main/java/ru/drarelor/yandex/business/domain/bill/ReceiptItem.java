package ru.drarelor.yandex.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class ReceiptItem {

    @JsonProperty
    public String name;

    @JsonProperty
    public int count;

    @JsonProperty
    public Double totalSum;


    /**
     * totalSum may be null when the amount text fails to parse; with NON_NULL it is then omitted.
     */
    public ReceiptItem(String desc, int count, Double amount) {
        this.name = desc;
        this.count = count;
        this.totalSum = amount;

    }


}
