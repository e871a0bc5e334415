/*
 * Gson model of an insurance contract. Every field is read-only except manuallyEntered, which has
 * a setter so it can change after parsing. All dates stay as unparsed text.
 */
package ua.allenex.brsm.models.insurance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An insurance contract. extendedInfo is "title;number;year".
 */
public class InsContracts {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("dateFrom")
    @Expose
    private String dateFrom;
    @SerializedName("dateTo")
    @Expose
    private String dateTo;
    @SerializedName("maxEditDate")
    @Expose
    private String maxEditDate;
    @SerializedName("manuallyEntered")
    @Expose
    private Boolean manuallyEntered;
    @SerializedName("contractProcessingStatus")
    @Expose
    private String contractProcessingStatus;
    /**
     * The class does no splitting. Splitting on ';' gives the three parts, so "Model;AA1234;2015"
     * yields title Model, number AA1234 and year 2015.
     */
    @SerializedName("extendedInfo")
    @Expose
    private String extendedInfo;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getMaxEditDate() {
        return maxEditDate;
    }

    public Boolean getManuallyEntered() {
        return manuallyEntered;
    }

    /**
     * The only mutable field. A caller may overwrite the parsed value, null included.
     */
    public void setManuallyEntered(Boolean manuallyEntered) {
        this.manuallyEntered = manuallyEntered;
    }

    public String getContractProcessingStatus() {
        return contractProcessingStatus;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }
}
