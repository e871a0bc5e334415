package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An operation waiting for the client's approval.
 */
public class PWInvoiceToApprove {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
