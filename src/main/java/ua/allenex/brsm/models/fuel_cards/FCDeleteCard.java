/*
 * Gson model of the unlink reply, read-only. Each field is null when its key is absent.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of unlinking the card: payload true = unlinked.
 */
public class FCDeleteCard {
    /**
     * Boxed, so a missing payload reads as null rather than false.
     */
    @SerializedName("payload")
    @Expose
    private Boolean payload;
    @SerializedName("err_descr")
    @Expose
    private String errDescr;

    public Boolean getPayload() {
        return payload;
    }

    public String getErrDescr() {
        return errDescr;
    }
}
