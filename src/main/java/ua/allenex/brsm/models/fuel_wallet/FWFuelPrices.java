/*
 * Holds one record of fuel price data tied to a terminal, a fuel and a user, together with loyalty
 * and limit figures, as Gson reads it from JSON. Gson fills the private fields directly by
 * reflection, matching each JSON key given in @SerializedName, so the getters and setters play no
 * part in parsing. Every field is a boxed type, so a key absent from the JSON leaves its field
 * null rather than zero, and callers must check before unboxing. toString renders all fields in
 * declaration order for logging.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWFuelPrices {

    @SerializedName("terminalId")
    @Expose
    private Integer terminalId;

    @SerializedName("terminalName")
    @Expose
    private String terminalName;

    @SerializedName("terminalAddress")
    @Expose
    private String terminalAddress;

    /**
     * Kept as the raw JSON string; nothing in this class parses it into coordinates.
     */
    @SerializedName("terminalGeo")
    @Expose
    private String terminalGeo;

    @SerializedName("terminalType")
    @Expose
    private Integer terminalType;

    @SerializedName("terminalExtId")
    @Expose
    private Integer terminalExtId;

    @SerializedName("fuelId")
    @Expose
    private Integer fuelId;

    @SerializedName("fuelExtId")
    @Expose
    private Integer fuelExtId;

    /**
     * The JSON key is lowercase fuelname, unlike the camel-case fuelFullName below; the payload
     * key must match exactly or Gson leaves the field null.
     */
    @SerializedName("fuelname")
    @Expose
    private String fuelname;

    @SerializedName("fuelFullName")
    @Expose
    private String fuelFullName;

    /**
     * Double rather than a decimal type, so arithmetic on this price follows binary floating-point
     * rounding.
     */
    @SerializedName("price")
    @Expose
    private Double price;

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("userName")
    @Expose
    private String userName;

    /**
     * Stored as the raw string from the JSON; no date format is checked or applied here.
     */
    @SerializedName("dateTime")
    @Expose
    private String dateTime;

    @SerializedName("loyaltyTransId")
    @Expose
    private Integer loyaltyTransId;

    @SerializedName("loyaltyDiscLitr")
    @Expose
    private Double loyaltyDiscLitr;

    /**
     * The limit and payment figures are plain Doubles; nothing in this class compares them or acts
     * on limitEnable, which is only carried.
     */
    @SerializedName("limitPayDayClientLiters")
    @Expose
    private Double limitPayDayClientLiters;

    @SerializedName("limitMaxBalanceClientLiters")
    @Expose
    private Double limitMaxBalanceClientLiters;

    @SerializedName("clientPayForCurrentDay")
    @Expose
    private Double clientPayForCurrentDay;

    /**
     * Integer, not Boolean, so Gson accepts a JSON number here, while a JSON true or false fails
     * to parse into this field.
     */
    @SerializedName("limitEnable")
    @Expose
    private Integer limitEnable;

    @SerializedName("fwAmountsCurrent")
    @Expose
    private Double fwAmountsCurrent;


    /**
     * Unboxing this or any other numeric getter into a primitive throws NullPointerException when
     * the JSON lacked the key.
     */
    public Double getClientPayForCurrentDay() {
        return clientPayForCurrentDay;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Spelled with uppercase FW while its setter uses Fw; both touch the same field, and since
     * Gson ignores accessor names the JSON key fwAmountsCurrent is unaffected.
     */
    public Double getFWAmountsCurrent() {
        return fwAmountsCurrent;
    }

    public Integer getFuelExtId() {
        return fuelExtId;
    }

    public String getFuelFullName() {
        return fuelFullName;
    }

    public Integer getFuelId() {
        return fuelId;
    }

    public String getFuelname() {
        return fuelname;
    }

    public Integer getLimitEnable() {
        return limitEnable;
    }

    public Double getLimitMaxBalanceClientLiters() {
        return limitMaxBalanceClientLiters;
    }

    public Double getLimitPayDayClientLiters() {
        return limitPayDayClientLiters;
    }

    public Double getLoyaltyDiscLitr() {
        return loyaltyDiscLitr;
    }

    public Integer getLoyaltyTransId() {
        return loyaltyTransId;
    }

    public Double getPrice() {
        return price;
    }

    public String getTerminalAddress() {
        return terminalAddress;
    }

    public Integer getTerminalExtId() {
        return terminalExtId;
    }

    public String getTerminalGeo() {
        return terminalGeo;
    }

    public Integer getTerminalId() {
        return terminalId;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public Integer getTerminalType() {
        return terminalType;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters only replace the field; none validates or converts its argument, so a null passed in
     * is stored as is.
     */
    public void setClientPayForCurrentDay(Double clientPayForCurrentDay) {
        this.clientPayForCurrentDay = clientPayForCurrentDay;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFuelExtId(Integer fuelExtId) {
        this.fuelExtId = fuelExtId;
    }

    public void setFuelFullName(String fuelFullName) {
        this.fuelFullName = fuelFullName;
    }

    public void setFuelId(Integer fuelId) {
        this.fuelId = fuelId;
    }

    public void setFuelname(String fuelname) {
        this.fuelname = fuelname;
    }

    public void setFwAmountsCurrent(Double fwAmountsCurrent) {
        this.fwAmountsCurrent = fwAmountsCurrent;
    }

    public void setLimitEnable(Integer limitEnable) {
        this.limitEnable = limitEnable;
    }

    public void setLimitMaxBalanceClientLiters(Double limitMaxBalanceClientLiters) {
        this.limitMaxBalanceClientLiters = limitMaxBalanceClientLiters;
    }

    public void setLimitPayDayClientLiters(Double limitPayDayClientLiters) {
        this.limitPayDayClientLiters = limitPayDayClientLiters;
    }

    public void setLoyaltyDiscLitr(Double loyaltyDiscLitr) {
        this.loyaltyDiscLitr = loyaltyDiscLitr;
    }

    public void setLoyaltyTransId(Integer loyaltyTransId) {
        this.loyaltyTransId = loyaltyTransId;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setTerminalAddress(String terminalAddress) {
        this.terminalAddress = terminalAddress;
    }

    public void setTerminalExtId(Integer terminalExtId) {
        this.terminalExtId = terminalExtId;
    }

    public void setTerminalGeo(String terminalGeo) {
        this.terminalGeo = terminalGeo;
    }

    public void setTerminalId(Integer terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Builds a ClassName@hexIdentityHash[field=value,...] string; the identity hash means two
        // objects with equal fields still print different prefixes.
        StringBuilder sb = new StringBuilder();
        // getName yields the fully qualified name, so the text starts with
        // ua.allenex.brsm.models.fuel_wallet.FWFuelPrices.
        sb.append(FWFuelPrices.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("terminalId");
        sb.append('=');
        // Null fields print as <null>; a non-null value goes through StringBuilder.append(Object),
        // which calls its toString, so an Integer 5 prints as 5 and a Double 42.5 as 42.5.
        sb.append(((terminalId == null)?"<null>":terminalId));
        sb.append(',');
        sb.append("terminalName");
        sb.append('=');
        sb.append(((terminalName == null)?"<null>":terminalName));
        sb.append(',');
        sb.append("terminalAddress");
        sb.append('=');
        sb.append(((terminalAddress == null)?"<null>":terminalAddress));
        sb.append(',');
        sb.append("terminalGeo");
        sb.append('=');
        sb.append(((terminalGeo == null)?"<null>":terminalGeo));
        sb.append(',');
        sb.append("terminalType");
        sb.append('=');
        sb.append(((terminalType == null)?"<null>":terminalType));
        sb.append(',');
        sb.append("terminalExtId");
        sb.append('=');
        sb.append(((terminalExtId == null)?"<null>":terminalExtId));
        sb.append(',');
        sb.append("fuelId");
        sb.append('=');
        sb.append(((fuelId == null)?"<null>":fuelId));
        sb.append(',');
        sb.append("fuelExtId");
        sb.append('=');
        sb.append(((fuelExtId == null)?"<null>":fuelExtId));
        sb.append(',');
        sb.append("fuelname");
        sb.append('=');
        sb.append(((fuelname == null)?"<null>":fuelname));
        sb.append(',');
        sb.append("fuelFullname");
        sb.append('=');
        sb.append(((fuelFullName == null)?"<null>":fuelFullName));
        sb.append(',');
        sb.append("price");
        sb.append('=');
        sb.append(((price == null)?"<null>":price));
        sb.append(',');
        sb.append("userId");
        sb.append('=');
        sb.append(((userId == null)?"<null>":userId));
        sb.append(',');
        sb.append("userName");
        sb.append('=');
        sb.append(((userName == null)?"<null>":userName));
        sb.append(',');
        sb.append("dateTime");
        sb.append('=');
        sb.append(((dateTime == null)?"<null>":dateTime));
        sb.append(',');
        sb.append("loyaltyTransId");
        sb.append('=');
        sb.append(((loyaltyTransId == null)?"<null>":loyaltyTransId));
        sb.append(',');
        sb.append("loyaltyDiscLitr");
        sb.append('=');
        sb.append(((loyaltyDiscLitr == null)?"<null>":loyaltyDiscLitr));
        sb.append(',');
        sb.append("limitPayDayClientLiters");
        sb.append('=');
        sb.append(((limitPayDayClientLiters == null)?"<null>":limitPayDayClientLiters));
        sb.append(',');
        sb.append("limitMaxBalanceClientLiters");
        sb.append('=');
        sb.append(((limitMaxBalanceClientLiters == null)?"<null>":limitMaxBalanceClientLiters));
        sb.append(',');
        sb.append("clientPayForCurrentDay");
        sb.append('=');
        sb.append(((clientPayForCurrentDay == null)?"<null>":clientPayForCurrentDay));
        sb.append(',');
        sb.append("limitEnable");
        sb.append('=');
        sb.append(((limitEnable == null)?"<null>":limitEnable));
        sb.append(',');
        sb.append("fwAmountsCurrent");
        sb.append('=');
        sb.append(((fwAmountsCurrent == null)?"<null>":fwAmountsCurrent));
        sb.append(',');
        // Every field block ends with a comma, so the last character here is a comma and is
        // overwritten with the closing bracket: ...fwAmountsCurrent=1.5, becomes
        // ...fwAmountsCurrent=1.5].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            // Appends the bracket instead when the builder does not end in a comma, so the output
            // is closed either way.
            sb.append(']');
        }
        return sb.toString();
    }
}
