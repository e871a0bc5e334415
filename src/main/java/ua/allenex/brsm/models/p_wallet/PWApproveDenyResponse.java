/*
 * Gson model of the approval reply, read-only. processingStatus is text, so compare it by equals
 * with one of the three values; any absent key reads as null.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of an approval: processingStatus SUCCESS, APPROVED or FAILURE.
 */
public class PWApproveDenyResponse {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    @SerializedName("processingStatus")
    @Expose
    private String processingStatus;
    /**
     * failureStatusUkr is null unless the reply carries it.
     */
    @SerializedName("failureStatusUkr")
    @Expose
    private String failureStatusUkr;

    public Integer getErrCode() {
        return errCode;
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public String getFailureStatusUkr() {
        return failureStatusUkr;
    }
}
