package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Litres of one fuel in the wallet; id is the fuel ext id.
 */
public class FWFuelAmounts {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("amount")
    @Expose
    private Double amount;

    public Integer getId() {
        return id;
    }

    public Double getAmount() {
        return amount;
    }
}
