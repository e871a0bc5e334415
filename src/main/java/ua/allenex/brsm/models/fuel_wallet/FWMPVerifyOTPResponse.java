/*
 * Holds the reply to an OTP verification request, filled by Gson from JSON: a payment id and two
 * error texts. All three fields are boxed, so any key missing from the JSON leaves its field null.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWMPVerifyOTPResponse {
    @SerializedName("pmtId")
    @Expose
    private Integer pmtId;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("errorBank")
    @Expose
    private String errorBank;

    public Integer getPmtId() {
        return pmtId;
    }

    public void setPmtId(Integer pmtId) {
        this.pmtId = pmtId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorBank() {
        return errorBank;
    }

    public void setErrorBank(String errorBank) {
        this.errorBank = errorBank;
    }

    @Override
    public String toString() {
        // Builds a debug string from the class name, the identity hash in hex and each field, with
        // <null> for unset ones; with pmtId 42 and no errors it ends in
        // [pmtId=42,error=<null>,errorBank=<null>].
        return FWMPVerifyOTPResponse.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[pmtId" + '=' + ((this.pmtId == null)?"<null>":this.pmtId) + ',' + "error" + '=' + ((this.error == null)?"<null>":this.error) + ',' + "errorBank" + '=' + ((this.errorBank == null)?"<null>":this.errorBank) + ']';
    }
}
