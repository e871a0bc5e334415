/*
 * Gson model of the replenishment reply, read-only. errCode sits beside orderId and pageUrl, and
 * each reads as null when its key is absent.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Replenishment order created: its id and the payment page.
 */
public class PWCreatePaymentResponse {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    @SerializedName("orderId")
    @Expose
    private Integer orderId;
    /**
     * pageUrl is kept as text; this class does not parse it.
     */
    @SerializedName("pageUrl")
    @Expose
    private String pageUrl;

    public Integer getErrCode() {
        return errCode;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getPageUrl() {
        return pageUrl;
    }
}
