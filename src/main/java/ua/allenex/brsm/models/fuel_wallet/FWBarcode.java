/*
 * Gson model of the barcode reply, read-only. Either field may be null, and the class does not
 * check that one of error or barcode is set.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One-time barcode of the fuel wallet.
 */
public class FWBarcode {
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("barcode")
    @Expose
    private String barcode;

    public String getError() {
        return error;
    }

    public String getBarcode() {
        return barcode;
    }
}
