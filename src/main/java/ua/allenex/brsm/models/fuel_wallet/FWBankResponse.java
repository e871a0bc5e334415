package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Bank part of a payment status; errorGroup is a key of Constants.getFWErrorsBank.
 */
public class FWBankResponse {
    @SerializedName("error_group")
    @Expose
    private String errorGroup;

    public String getErrorGroup() {
        return errorGroup;
    }
}
