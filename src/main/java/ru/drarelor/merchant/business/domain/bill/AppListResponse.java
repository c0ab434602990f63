package ru.drarelor.merchant.business.domain.bill;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The card's applications to choose from (empty or null when there is only one); command is the
 * reader answer that was sent, copied in by BillService.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AppListResponse extends ResponseBase {

    /**
     * Check for both null and empty before reading an entry. Either one means there is no choice
     * to offer.
     */
    @JsonProperty("AppCard")
    public ArrayList<AppCard> appCard;

    @JsonProperty("Command")
    public String command;
}
