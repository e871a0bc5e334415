/*
 * Gson model of one wallet operation with its lines and cancellations, read only through getters.
 * Gson builds the nested lists from the lines and cancelList arrays. Any absent key, a list
 * included, reads as null rather than empty.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An operation with its lines, amount in kopecks.
 */
public class PWOperationDetail {
    @SerializedName("errCode")
    @Expose
    private Integer errCode;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("clientId")
    @Expose
    private String clientId;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * createdDate and processingStatus are kept as text; this class parses neither.
     */
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("processingStatus")
    @Expose
    private String processingStatus;
    /**
     * In kopecks: 2599 means 25.99.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    /**
     * Holds the number as received; nothing here counts it down, so a stored value goes stale as
     * time passes.
     */
    @SerializedName("secondsToExpire")
    @Expose
    private Integer secondsToExpire;
    @SerializedName("lines")
    @Expose
    private List<PWOperationDetailLine> lines;
    /**
     * A list, so one operation can carry several cancellations, each with its own amount and
     * lines.
     */
    @SerializedName("cancelList")
    @Expose
    private List<PWOperationDetailCancelList> cancelList;

    public Integer getErrCode() {
        return errCode;
    }

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getSecondsToExpire() {
        return secondsToExpire;
    }

    public List<PWOperationDetailLine> getLines() {
        return lines;
    }

    public List<PWOperationDetailCancelList> getCancelList() {
        return cancelList;
    }
}
