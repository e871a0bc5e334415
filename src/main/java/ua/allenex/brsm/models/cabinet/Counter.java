package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Counter of a discount transaction; the amounts of a transaction add up to its balance.
 */
public class Counter {
    @SerializedName("amount")
    @Expose
    private Float amount;

    public Float getAmount() {
        return amount;
    }
}
