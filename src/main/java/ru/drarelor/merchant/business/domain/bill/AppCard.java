/*
 * A card entry read from JSON "Index" and "Name" properties and shown through IItem, with index as
 * the id and name as the text.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Unknown incoming properties are skipped, and a null name is left out on output; index is a
 * primitive, so it is always written, as 0 when unset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class AppCard  implements IItem {
    @JsonProperty("Index")
    public int index;

    @JsonProperty("Name")
    public String name;

    /**
     * Needed by Jackson, which fills the public fields after construction.
     */
    public AppCard() {

    }

    public AppCard(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public String getText() {
        return name;
    }

    @Override
    public String toString() {

        return "AppCard{" +
                "index=" + index +
                ", name='" + name + '\'' +
                '}';
    }
}
