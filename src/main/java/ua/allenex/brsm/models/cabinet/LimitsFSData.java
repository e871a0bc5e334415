/*
 * Groups a description text with the list of LimitsFS entries that Gson builds from the
 * limitsFuels array, plus an id that defaults to 1.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LimitsFSData {
    @Expose
    @SerializedName("limitsCabinetDesc")
    private String limitsCabinetDesc;
    /**
     * Explicitly null, so when the JSON has no limitsFuels key, getLimitsFuels returns null rather
     * than an empty list and callers that loop over it must check for null first.
     */
    @Expose
    @SerializedName("limitsFuels")
    private List<LimitsFS> limitsFuels = null;
    @Expose
    private int id = 1;

    public Integer getId() {
        return id;
    }

    public String getLimitsCabinetDesc() {
        return limitsCabinetDesc;
    }

    public List<LimitsFS> getLimitsFuels() {
        return limitsFuels;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimitsCabinetDesc(String limitsCabinetDesc) {
        this.limitsCabinetDesc = limitsCabinetDesc;
    }

    public void setLimitsFuels(List<LimitsFS> limitsFuels) {
        this.limitsFuels = limitsFuels;
    }
}
