/*
 * Holds four totals keyed currentMonth, previousMonth, currentYear and allPeriod, which Gson reads
 * from JSON as Float values, plus an id that defaults to 1. A missing key leaves its total null,
 * and toString prints them all for logging.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Economy {
    /**
     * Float keeps about seven significant digits, so a JSON value of 1234567.89 is stored as
     * 1234567.875 and prints as 1234567.9.
     */
    @Expose
    @SerializedName("allPeriod")
    private Float allPeriod;
    @Expose
    @SerializedName("currentMonth")
    private Float currentMonth;
    @Expose
    @SerializedName("currentYear")
    private Float currentYear;
    @Expose
    @SerializedName("previousMonth")
    private Float previousMonth;
    @Expose
    private int id = 1;

    /**
     * Prints id and then the totals from the shortest period to the longest; a null total appears
     * as null.
     */
    @Override
    public String toString() {
        return "Economy{" +
                "id=" + id +
                ", currentMonth=" + currentMonth +
                ", previousMonth=" + previousMonth +
                ", currentYear=" + currentYear +
                ", allPeriod=" + allPeriod +
                '}';
    }

    public Float getAllPeriod() {
        return allPeriod;
    }

    public Float getCurrentMonth() {
        return currentMonth;
    }

    public Float getCurrentYear() {
        return currentYear;
    }

    public int getId() {
        return id;
    }

    public Float getPreviousMonth() {
        return previousMonth;
    }

    public void setAllPeriod(Float allPeriod) {
        this.allPeriod = allPeriod;
    }

    public void setCurrentMonth(Float currentMonth) {
        this.currentMonth = currentMonth;
    }

    public void setCurrentYear(Float currentYear) {
        this.currentYear = currentYear;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreviousMonth(Float previousMonth) {
        this.previousMonth = previousMonth;
    }
}
