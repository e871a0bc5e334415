/*
 * Maps the JSON status reply of an authorization call through Gson: the keys err_code, err_descr
 * and payload each fill one field, which the accessors then read or replace.
 */
package ua.allenex.brsm.models.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthCallStatus {
    @Expose
    @SerializedName("err_code")
    private Integer errCode;
    @Expose
    @SerializedName("err_descr")
    private String errDescription;
    @Expose
    @SerializedName("payload")
    private Integer payload;

    /**
     * Unboxes errCode to int, so it throws NullPointerException when the reply had no err_code.
     */
    public int getErrorCode() {
        return errCode;
    }

    public void setErrorCode(int errorCode) {
        this.errCode = errorCode;
    }

    public String getErrorDescription() {
        return errDescription;
    }

    public Integer getPayload() {
        return payload;
    }

    public void setErrorDescription(String errDescription) {
        this.errDescription = errDescription;
    }

    public void setPayload(Integer payload) {
        this.payload = payload;
    }
}
