/*
 * Gson model of the receipt reply, read-only. error and url are separate optional strings, each
 * null when its key is absent.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Receipt page of a paid order.
 */
public class FWPaymentInvoice {
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("url")
    @Expose
    private String url;

    public String getError() {
        return error;
    }

    public String getUrl() {
        return url;
    }
}
