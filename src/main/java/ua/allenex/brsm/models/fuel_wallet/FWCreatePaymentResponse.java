/*
 * Gson model of the purchase-order reply, read-only. The error fields sit beside the result
 * fields, and any absent key reads back as null.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fuel purchase order created: verificationType 0 none, 1 OTP, 2 3DS url.
 */
public class FWCreatePaymentResponse {
    @SerializedName("orderId")
    @Expose
    private Integer orderId;
    /**
     * Boxed, so a null verificationType matches none of 0, 1 or 2. A switch on it throws
     * NullPointerException unless null is checked first.
     */
    @SerializedName("verificationType")
    @Expose
    private Integer verificationType;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("errorBank")
    @Expose
    private String errorBank;

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getVerificationType() {
        return verificationType;
    }

    public String getUrl() {
        return url;
    }

    public String getError() {
        return error;
    }

    public String getErrorBank() {
        return errorBank;
    }
}
