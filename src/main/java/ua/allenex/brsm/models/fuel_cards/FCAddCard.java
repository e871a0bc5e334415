/*
 * Holds a JSON object that Gson reads into a Boolean payload plus an error code, an error
 * description and a time stamp, each bound by @SerializedName. All four fields are boxed, so any
 * missing key leaves null. The class only stores values, returns them and prints them in toString.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FCAddCard {
    @SerializedName("payload")
    @Expose
    private Boolean payload;
    /**
     * The Java name differs from the JSON key err_code. Gson matches the annotation string, so it
     * must keep the underscore form for parsing to work.
     */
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
        sb.append(FCAddCard.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("payload");
        sb.append('=');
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
        // With nothing set this gives
        // ua.allenex.brsm.models.fuel_cards.FCAddCard@<hash>[payload=<null>,errCode=<null>,errDescr=<null>,timeStamp=<null>].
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

    /**
     * payload can be null, so unboxing it directly, as in if (getPayload()), throws when the key
     * was absent. Boolean.TRUE.equals(getPayload()) reads null as false.
     */
    public Boolean getPayload() {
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

    public void setPayload(Boolean payload) {
        this.payload = payload;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
