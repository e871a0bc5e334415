/*
 * Gson model of the delete-policy reply, read-only. errCode is boxed, so a missing key reads as
 * null, which is not the success code 0.
 */
package ua.allenex.brsm.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of deleting a policy: errCode 0 = deleted.
 */
public class InsDeletePolicy {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    @SerializedName("errDescr")
    @Expose
    private String errDescr;

    public Integer getErrCode() {
        return errCode;
    }

    public String getErrDescr() {
        return errDescr;
    }
}
