/*
 * Gson model with three optional text fields, read-only. The class does not enforce that only one
 * of error and url is present.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Masterpass wallet reply: an error or a page to open.
 */
public class FWDefaultResponse {
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * status is kept as text and reads as null when its key is absent.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public String getError() {
        return error;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }
}
