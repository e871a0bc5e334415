/*
 * Immutable request body, set by one constructor call and serialized by Gson. It has no getters.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Exchange order: litres of one fuel to another.
 */
public class FWCreateExchangeRequest {
    @SerializedName("fromFuelExtId")
    @Expose
    private Integer fromFuelExtId;
    /**
     * A primitive double, so it can never be null and is always written, as 0.0 when the caller
     * passes 0.
     */
    @SerializedName("amount")
    @Expose
    private double amount;
    @SerializedName("toFuelExtId")
    @Expose
    private Integer toFuelExtId;

    public FWCreateExchangeRequest(Integer fromFuelExtId, double amount, Integer toFuelExtId) {
        this.fromFuelExtId = fromFuelExtId;
        this.amount = amount;
        this.toFuelExtId = toFuelExtId;
    }
}
