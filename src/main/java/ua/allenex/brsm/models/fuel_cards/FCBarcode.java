/*
 * Holds a JSON object whose payload is a single FCBarcodePayload, built by Gson from the nested
 * JSON object, beside err_code, err_descr and time_stamp. A missing payload key leaves the field
 * null. A chained call such as getPayload().getBarcode() then throws a NullPointerException unless
 * the payload is checked first.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FCBarcode {

    @SerializedName("payload")
    @Expose
    private FCBarcodePayload payload;
    /**
     * Gson matches the annotation key err_code, not the Java name, so the field can be renamed in
     * Java without breaking parsing.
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
        sb.append(FCBarcode.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("payload");
        sb.append('=');
        // The payload prints through FCBarcodePayload.toString, so one bracketed dump sits inside
        // another, as in payload=...FCBarcodePayload@<hash>[barcode=<null>,...].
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

    public FCBarcodePayload getPayload() {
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

    public void setPayload(FCBarcodePayload payload) {
        this.payload = payload;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
