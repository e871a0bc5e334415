/*
 * Immutable request body, set once by the constructor and serialized by Gson. It has no getters,
 * and no argument is checked.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Replenishment order: date "yyyy-MM-dd HH:mm:ss", amount in kopecks.
 */
public class PWCreatePaymentRequest {
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * In kopecks, so 150.00 is passed as 15000.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("paymentType")
    @Expose
    private Integer paymentType;

    public PWCreatePaymentRequest(String date, Integer amount, Integer paymentType) {
        this.date = date;
        this.amount = amount;
        this.paymentType = paymentType;
    }
}
