/*
 * Holds one goods line of an operation as Gson fills it from JSON. Any key absent from the JSON
 * leaves its field null.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A goods line of an operation.
 */
public class PWOperationDetailLine {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("quantity")
    @Expose
    private Float quantity;
    @SerializedName("unit")
    @Expose
    private String unit;

    public String getName() {
        return name;
    }

    public Float getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }
}
