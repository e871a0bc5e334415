/*
 * Holds one detailed entry with an amount, an expiry date and day count, a client id, a phone
 * string and two names, as Gson maps it from JSON by the keys in @SerializedName. Gson writes the
 * private fields directly, so the accessors matter only to callers, and missing keys leave the
 * boxed fields null. toString prints all eight fields in declaration order for logs.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWFuelRestDetailedItem {

    /**
     * Kept as the raw JSON string; it is neither parsed nor checked against daysToExpire, so the
     * two carry whatever the payload sent.
     */
    @SerializedName("dateExpire")
    @Expose
    private String dateExpire;
    /**
     * Integer so an absent key stays null; unboxing it to int then throws NullPointerException.
     */
    @SerializedName("daysToExpire")
    @Expose
    private Integer daysToExpire;
    @SerializedName("confirmedPhone")
    @Expose
    private String confirmedPhone;
    /**
     * The JSON key here is extFuelId exactly, not the fuelExtId key used by the price record.
     */
    @SerializedName("extFuelId")
    @Expose
    private Integer extFuelId;
    @SerializedName("clientId")
    @Expose
    private Integer clientId;
    /**
     * Double, unlike the Integer amount of the payment status classes, so fractional values parse
     * here.
     */
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("latName")
    @Expose
    private String latName;
    @SerializedName("fullName")
    @Expose
    private String fullName;

    public Double getAmount() {
        return amount;
    }

    public Integer getClientId() {
        return clientId;
    }

    public String getConfirmedPhone() {
        return confirmedPhone;
    }

    public String getDateExpire() {
        return dateExpire;
    }

    public Integer getDaysToExpire() {
        return daysToExpire;
    }

    public Integer getExtFuelId() {
        return extFuelId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLatName() {
        return latName;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setConfirmedPhone(String confirmedPhone) {
        this.confirmedPhone = confirmedPhone;
    }

    public void setDateExpire(String dateExpire) {
        this.dateExpire = dateExpire;
    }

    public void setDaysToExpire(Integer daysToExpire) {
        this.daysToExpire = daysToExpire;
    }

    public void setExtFuelId(Integer extFuelId) {
        this.extFuelId = extFuelId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLatName(String latName) {
        this.latName = latName;
    }

    @Override
    public String toString() {
        // Same layout as the other toString methods: ClassName@hexIdentityHash[name=value,...],
        // with <null> for null fields.
        StringBuilder sb = new StringBuilder();
        sb.append(FWFuelRestDetailedItem.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("dateExpire");
        sb.append('=');
        sb.append(((dateExpire == null)?"<null>":dateExpire));
        sb.append(',');
        sb.append("daysToExpire");
        sb.append('=');
        sb.append(((daysToExpire == null)?"<null>":daysToExpire));
        sb.append(',');
        sb.append("confirmedPhone");
        sb.append('=');
        sb.append(((confirmedPhone == null)?"<null>":confirmedPhone));
        sb.append(',');
        sb.append("extFuelId");
        sb.append('=');
        sb.append(((extFuelId == null)?"<null>":extFuelId));
        sb.append(',');
        sb.append("clientId");
        sb.append('=');
        sb.append(((clientId == null)?"<null>":clientId));
        sb.append(',');
        sb.append("amount");
        sb.append('=');
        sb.append(((amount == null)?"<null>":amount));
        sb.append(',');
        sb.append("latName");
        sb.append('=');
        sb.append(((latName == null)?"<null>":latName));
        sb.append(',');
        sb.append("fullName");
        sb.append('=');
        sb.append(((fullName == null)?"<null>":fullName));
        sb.append(',');
        // The final field block leaves a trailing comma, which is replaced by the bracket:
        // ...fullName=<null>, becomes ...fullName=<null>].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

}
