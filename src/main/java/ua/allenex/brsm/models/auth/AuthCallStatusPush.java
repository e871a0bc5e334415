/*
 * Gson model of the call-confirmation result read from a push payload. It is read-only, and each
 * field is null when its key is absent.
 */
package ua.allenex.brsm.models.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Call-confirmation result from the push "Payload": status 2 = confirmed.
 */
public class AuthCallStatusPush {
    @SerializedName("requestId")
    @Expose
    private String requestId;
    /**
     * Boxed, so test for 2 with equals or after a null check.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    public String getRequestId() {
        return requestId;
    }

    public Integer getStatus() {
        return status;
    }
}
