/*
 * Holds a success flag and error text read from JSON by Gson. There are no setters, so other
 * classes can only read the values.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecoveryPass {
    /**
     * A primitive boolean, so a missing key leaves it false instead of null.
     */
    @Expose
    @SerializedName("success")
    private boolean success;
    @Expose
    @SerializedName("error")
    private String error;

    @Override
    public String toString() {
        return "RecoveryPass{" +
                "success=" + success +
                ", error='" + error + '\'' +
                '}';
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
