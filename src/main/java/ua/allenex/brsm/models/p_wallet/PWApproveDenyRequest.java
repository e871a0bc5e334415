/*
 * Immutable request body, set once by the constructor and serialized by Gson. It has no getters.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The client's answer to an operation waiting for approval.
 */
public class PWApproveDenyRequest {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    /**
     * A primitive boolean, so the answer is always sent: true approves and false denies.
     */
    @SerializedName("approve")
    @Expose
    private boolean approve;

    public PWApproveDenyRequest(String id, String clientId, boolean approve) {
        this.id = id;
        this.clientId = clientId;
        this.approve = approve;
    }
}
