/*
 * Gson model of the balance reply, read-only. All three fields are boxed and null when absent.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wallet balance, amount in kopecks.
 */
public class PWBalance {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    /**
     * In kopecks, so divide by 100 for hryvnias: 12345 reads as 123.45.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("blocked")
    @Expose
    private Boolean blocked;

    public Integer getErrCode() {
        return errCode;
    }

    public Integer getAmount() {
        return amount;
    }

    public Boolean getBlocked() {
        return blocked;
    }
}
