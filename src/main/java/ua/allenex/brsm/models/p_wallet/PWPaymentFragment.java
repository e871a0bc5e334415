/*
 * Carries a replenishment from the first step to the second. It is filled through its setters,
 * written to JSON by Gson and read back there. A Gson set to require @Expose still sees every
 * field, since all five carry it.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Replenishment passed from step 1 to step 2 as JSON.
 */
public class PWPaymentFragment {
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * summa has a setter but no getter, so it is read only from the JSON, not through this class.
     */
    @SerializedName("summa")
    @Expose
    private Integer summa;
    /**
     * Display text kept apart from the numbers; nothing here keeps it in step with summa or
     * amount.
     */
    @SerializedName("summaView")
    @Expose
    private String summaView;
    @SerializedName("monoPaymentUrl")
    @Expose
    private String monoPaymentUrl;
    /**
     * Boxed like the amounts: an order without an id reads back as null.
     */
    @SerializedName("orderId")
    @Expose
    private Integer orderId;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setSumma(Integer summa) {
        this.summa = summa;
    }

    public String getSummaView() {
        return summaView;
    }

    public void setSummaView(String summaView) {
        this.summaView = summaView;
    }

    public String getMonoPaymentUrl() {
        return monoPaymentUrl;
    }

    public void setMonoPaymentUrl(String monoPaymentUrl) {
        this.monoPaymentUrl = monoPaymentUrl;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
