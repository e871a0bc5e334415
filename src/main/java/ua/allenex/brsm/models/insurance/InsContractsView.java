/*
 * Plain mutable row for the contract list, filled field by field through setters and read through
 * getters. No value is checked.
 */
package ua.allenex.brsm.models.insurance;

/**
 * A contract row of the list: status 0 in force, 1 ends soon, 2 ended, 3 unpaid, 4 failed; actionButton 0 none, 1/2 renew, 3 pay.
 */
public class InsContractsView {
    /**
     * contractId is boxed, so a row never given an id returns null.
     */
    private Integer contractId;
    private String type;
    private String dateFrom;
    private String dateTo;
    private String maxEditDate;
    /**
     * isManual and payExpired are boxed, so an unset row returns null from their getters. Unboxing
     * that null, for example in an if, throws NullPointerException.
     */
    private Boolean isManual;
    private Boolean payExpired;
    /**
     * status and actionButton are primitive ints, so a row where they were never set reads as 0.
     * By the codes above, that is the "in force" status with no action button.
     */
    private int status;
    private int actionButton;
    private String carTitle;
    private String carNumber;
    /**
     * carYear is text, not a number, so any value given, including an empty one, is kept as is.
     */
    private String carYear;

    public Integer getContractId() {
        return contractId;
    }

    public void setContractId(Integer contractId) {
        this.contractId = contractId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getMaxEditDate() {
        return maxEditDate;
    }

    public void setMaxEditDate(String maxEditDate) {
        this.maxEditDate = maxEditDate;
    }

    public Boolean getIsManual() {
        return isManual;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public Boolean getPayExpired() {
        return payExpired;
    }

    public void setPayExpired(Boolean payExpired) {
        this.payExpired = payExpired;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getActionButton() {
        return actionButton;
    }

    public void setActionButton(int actionButton) {
        this.actionButton = actionButton;
    }

    public String getCarTitle() {
        return carTitle;
    }

    public void setCarTitle(String carTitle) {
        this.carTitle = carTitle;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }
}
