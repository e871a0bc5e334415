/*
 * Holds deduction figures that Gson reads from JSON: a calculation time kept as text, a client id
 * and two Double sums. DeductionZSUData carries an instance of it as its payload.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeductionZSU {
    @Expose
    @SerializedName("calcTime")
    private String calcTime;
    @Expose
    @SerializedName("clientId")
    private Integer clientId;
    @Expose
    @SerializedName("clientSum")
    private Double clientSum;
    @Expose
    @SerializedName("companySum")
    private Double companySum;
    @Expose
    private int id = 1;

    public Integer getId() {
        return id;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public Integer getClientId() {
        return clientId;
    }

    public Double getClientSum() {
        return clientSum;
    }

    public Double getCompanySum() {
        return companySum;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setClientSum(Double clientSum) {
        this.clientSum = clientSum;
    }

    public void setCompanySum(Double companySum) {
        this.companySum = companySum;
    }

    public void setId(int id) {
        this.id = id;
    }
}
