/*
 * Holds a replenishment status answer as Gson reads it: an error code, the status code listed
 * above and a failure text, each null when its key is absent.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Replenishment state: monoStatus 1 created, 2/3 processing, 4 paid, 5/6 failed, 7 expired.
 */
public class PWPaymentOrderStatusResponse {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    /**
     * Boxed, so compare with equals or unbox after a null check; a missing value is none of the
     * listed codes.
     */
    @SerializedName("monoStatus")
    @Expose
    private Integer monoStatus;
    @SerializedName("failureReason")
    @Expose
    private String failureReason;

    public Integer getErrCode() {
        return errCode;
    }

    public Integer getMonoStatus() {
        return monoStatus;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
