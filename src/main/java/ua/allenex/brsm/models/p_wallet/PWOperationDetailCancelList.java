package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cancellation of an operation: amount in kopecks and the lines returned.
 */
public class PWOperationDetailCancelList {
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("lines")
    @Expose
    private List<PWOperationDetailLine> lines;

    public Integer getAmount() {
        return amount;
    }

    public List<PWOperationDetailLine> getLines() {
        return lines;
    }
}
