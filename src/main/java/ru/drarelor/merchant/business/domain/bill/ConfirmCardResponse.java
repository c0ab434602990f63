package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The card of a swiped track: its type and the last four digits, shown for confirmation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ConfirmCardResponse extends ResponseBase {

    @JsonProperty("Card")
    public Card card;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Card {
        /**
         * Read from the numeric code, which is the constant's position (see CardType).
         */
        @JsonProperty("CardType")
        public CardType cardType;

        /**
         * Kept as text so that leading zeros survive, e.g. "0042".
         */
        @JsonProperty("LastFourDigits")
        public String lastFourDigits;
    }
}
