/*
 * Holds a JSON object whose payload is a list of FCBalancePayload records, which Gson fills one
 * per element of the JSON array. The list sits beside the err_code, err_descr and time_stamp
 * values. A missing or null payload key leaves the list null, while an empty array gives an empty
 * list, so callers must tell these apart before iterating.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class FCBalance {

    @SerializedName("payload")
    @Expose
    private List<FCBalancePayload> payload = null;
    @SerializedName("err_code")
    @Expose
    private Integer errCode;
    @SerializedName("err_descr")
    @Expose
    private String errDescr;
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(FCBalance.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("payload");
        sb.append('=');
        // The list prints through its own toString, which for the usual list types prints each
        // FCBalancePayload through that class's toString.
        sb.append(((this.payload == null)?"<null>":this.payload));
        sb.append(',');
        sb.append("errCode");
        sb.append('=');
        sb.append(((this.errCode == null)?"<null>":this.errCode));
        sb.append(',');
        sb.append("errDescr");
        sb.append('=');
        sb.append(((this.errDescr == null)?"<null>":this.errDescr));
        sb.append(',');
        sb.append("timeStamp");
        sb.append('=');
        sb.append(((this.timeStamp == null)?"<null>":this.timeStamp));
        sb.append(',');
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }


    public Integer getErrCode() {
        return errCode;
    }

    public String getErrDescr() {
        return errDescr;
    }

    public List<FCBalancePayload> getPayload() {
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

    /**
     * The given list is stored, not copied, and getPayload returns that same list. Changes made
     * through either reference therefore show up here.
     */
    public void setPayload(List<FCBalancePayload> payload) {
        this.payload = payload;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
