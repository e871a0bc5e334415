/*
 * Gson model of one fuel in either exchange list, read-only. Every field is boxed or text and
 * reads as null when its key is absent.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A fuel offered for exchange.
 */
public class FWExchangeItem {
    @SerializedName("fuelExtId")
    @Expose
    private Integer fuelExtId;
    @SerializedName("fuelNameShort")
    @Expose
    private String fuelNameShort;
    /**
     * currentAmount and priceExchange are binary Double values. Compare them with a tolerance
     * rather than ==, because 0.1 + 0.2 does not equal 0.3 exactly.
     */
    @SerializedName("currentAmount")
    @Expose
    private Double currentAmount;
    @SerializedName("priceExchange")
    @Expose
    private Double priceExchange;

    public Integer getFuelExtId() {
        return fuelExtId;
    }

    public String getFuelNameShort() {
        return fuelNameShort;
    }

    public Double getCurrentAmount() {
        return currentAmount;
    }

    public Double getPriceExchange() {
        return priceExchange;
    }
}
