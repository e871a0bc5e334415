/*
 * Groups a fuel record, two name strings and a map of amounts, as Gson reads them from a JSON
 * object. The fuel key is parsed into a nested FWRestDetailedFuel, and amounts comes from a JSON
 * object whose values must be numbers.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class FWRestDetailed {
    @SerializedName("fuel")
    @Expose
    private FWRestDetailedFuel fuel;
    @SerializedName("latName")
    @Expose
    private String latName;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    /**
     * Declared as HashMap, so Gson builds a HashMap and the keys keep no fixed order.
     */
    @SerializedName("amounts")
    @Expose
    private HashMap<String,Double> amounts;

    public FWRestDetailedFuel getFuel() {
        return fuel;
    }

    public void setFuel(FWRestDetailedFuel fuel) {
        this.fuel = fuel;
    }

    public String getLatName() {
        return latName;
    }

    public void setLatName(String latName) {
        this.latName = latName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it show up in this object.
     */
    public HashMap<String, Double> getAmounts() {
        return amounts;
    }

    public void setAmounts(HashMap<String, Double> amounts) {
        this.amounts = amounts;
    }

    @Override
    public String toString() {
        // The nested fuel prints through FWRestDetailedFuel's toString and the map through
        // HashMap's, with keys in no fixed order.
        return FWRestDetailed.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[fuel" + '=' + ((this.fuel == null)?"<null>":this.fuel) + ',' + "latName" + '=' + ((this.latName == null)?"<null>":this.latName) + ',' + "fullName" + '=' + ((this.fullName == null)?"<null>":this.fullName) + ',' + "amounts" + '=' + ((this.amounts == null)?"<null>":this.amounts) + ']';
    }
}
