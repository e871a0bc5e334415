/*
 * Wraps one server reply: err_code and err_descr carry the status, time_stamp stays as text, and
 * Gson parses the payload object into a nested DeductionZSU.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeductionZSUData {
    @Expose
    @SerializedName("err_code")
    private Integer errCode;
    @Expose
    @SerializedName("err_descr")
    private String errDescr;
    @Expose
    @SerializedName("payload")
    private DeductionZSU payload;
    @Expose
    @SerializedName("time_stamp")
    private String timeStamp;
    /**
     * Starts at 1 and keeps that value unless JSON or setId supplies another; getId boxes it into
     * an Integer that is never null.
     */
    @Expose
    private int id = 1;

    public Integer getId() {
        return id;
    }

    /**
     * Null if the reply had no err_code; because this getter returns Integer instead of int, it
     * does not throw in that case.
     */
    public Integer getErrCode() {
        return errCode;
    }

    public String getErrDescr() {
        return errDescr;
    }

    public DeductionZSU getPayload() {
        return payload;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setErrCode(Integer errCode) {
        this.errCode = errCode;
    }

    public void setErrDescr(String errDescr) {
        this.errDescr = errDescr;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayload(DeductionZSU payload) {
        this.payload = payload;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
