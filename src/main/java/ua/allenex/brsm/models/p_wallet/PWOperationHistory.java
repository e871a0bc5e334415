/*
 * Holds one operation-history row as Gson reads it from JSON. Fields are set only by
 * deserialization and read through getters. Nothing is derived or converted here, so the date
 * stays text and the amounts stay whole kopecks.
 */
package ua.allenex.brsm.models.p_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A history row, amounts in kopecks.
 */
public class PWOperationHistory {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("operationType")
    @Expose
    private String operationType;
    @SerializedName("processingStatus")
    @Expose
    private String processingStatus;
    /**
     * Kept as the server's text; nothing here parses it into a date.
     */
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Both amounts are boxed, so a key missing from the JSON gives null rather than 0, and
     * unboxing without a check throws.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("finalAmount")
    @Expose
    private Integer finalAmount;

    public String getId() {
        return id;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getProcessingStatus() {
        return processingStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getFinalAmount() {
        return finalAmount;
    }
}
