/*
 * Holds the mobile app settings read from a JSON object through Gson. Each field is bound to the
 * JSON key named in its @SerializedName, and @Expose keeps the field included when the Gson
 * instance is built with excludeFieldsWithoutExposeAnnotation. Every value is a boxed type
 * (Integer, Double or String), so a key missing from the JSON leaves its field null. Most getters
 * hand that null straight back; only getFuelSalesExpiresDays substitutes a default. The setters
 * store values as given, and toString lists every field for logging.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one, and
 * every field starts as null until it is deserialized or set.
 */
public class MobileConfiguration {
    /**
     * Kept as the raw String from the JSON; nothing in this class parses or compares it.
     */
    @Expose
    @SerializedName("backVersion")
    private String backVersion;
    /**
     * This class only stores and returns the allow and show Integer fields, and gives no meaning
     * to their values. Unboxing a null one throws NullPointerException, for example in if
     * (getAllowMP() == 1) when the key was absent.
     */
    @Expose
    @SerializedName("allowSalesFuels")
    private Integer allowSalesFuels;
    @Expose
    @SerializedName("allowMP")
    private Integer allowMP;
    @Expose
    @SerializedName("allowGPay")
    private Integer allowGPay;
    @Expose
    @SerializedName("allowMonobank")
    private Integer allowMonobank;
    @Expose
    @SerializedName("allowMonobankDiscount")
    private Integer allowMonobankDiscount;
    /**
     * Declared as a Double, so a fractional amount survives deserialization. It is null when the
     * key is absent, so check for null before comparing it with a sum.
     */
    @Expose
    @SerializedName("monobankMinSum")
    private Double monobankMinSum;
    /**
     * Read through getFuelSalesExpiresDays, which turns a null into 0. The setter can still store
     * null here.
     */
    @Expose
    @SerializedName("fuelSalesExpiresDays")
    private Integer fuelSalesExpiresDays;
    @Expose
    @SerializedName("allowFuelSalesLimits")
    private Integer allowFuelSalesLimits;
    @Expose
    @SerializedName("showDetailedRestFuelSales")
    private Integer showDetailedRestFuelSales;
    @Expose
    @SerializedName("fuelSalesExchangeAllow")
    private Integer fuelSalesExchangeAllow;
    @Expose
    @SerializedName("cabinetShowDiscLimits")
    private Integer cabinetShowDiscLimits;
    /**
     * A plain Integer code rather than an enum, so any number in the JSON is accepted unchanged
     * and nothing here checks its range.
     */
    @Expose
    @SerializedName("authType")
    private Integer authType;
    @Expose
    @SerializedName("cabinetDeductionZSU")
    private Integer cabinetDeductionZSU;
    /**
     * Stored as raw text; this class does not turn it into an object.
     */
    @Expose
    @SerializedName("notifStartApp")
    private String notifStartApp;
    @Expose
    @SerializedName("monobankaZSU")
    private String monobankaZSU;
    @Expose
    @SerializedName("allowInsuranceSales")
    private Integer allowInsuranceSales;

    @Expose
    @SerializedName("showWalletInApp")
    private Integer showWallet;

    @Expose
    @SerializedName("allowWalletReplenish")
    private Integer allowWalletReplenish;
    /**
     * Free text stored as received, possibly null.
     */
    @Expose
    @SerializedName("walletReplenishDesc")
    private String walletReplenishDesc;

    /**
     * Returns 0 instead of null when the key was missing or null. For example, the JSON {} gives 0
     * and {"fuelSalesExpiresDays":30} gives 30, so callers can unbox this value safely even though
     * the return type is still Integer.
     */
    public Integer getFuelSalesExpiresDays() {
        return fuelSalesExpiresDays != null ? fuelSalesExpiresDays : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(MobileConfiguration.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        builder.append("backVersion");
        builder.append('=');
        builder.append(((this.backVersion == null)?"<null>":this.backVersion));
        builder.append(',');
        builder.append("allowSalesFuels");
        builder.append('=');
        builder.append(((this.allowSalesFuels == null)?"<null>":this.allowSalesFuels));
        builder.append(',');
        builder.append("allowMP");
        builder.append('=');
        builder.append(((this.allowMP == null)?"<null>":this.allowMP));
        builder.append(',');
        builder.append("allowGPay");
        builder.append('=');
        builder.append(((this.allowGPay == null)?"<null>":this.allowGPay));
        builder.append(',');
        builder.append("allowMonobank");
        builder.append('=');
        builder.append(((this.allowMonobank == null)?"<null>":this.allowMonobank));
        builder.append(',');
        builder.append("allowMonobankDiscount");
        builder.append('=');
        builder.append(((this.allowMonobankDiscount == null)?"<null>":this.allowMonobankDiscount));
        builder.append(',');
        builder.append("monobankMinSum");
        builder.append('=');
        builder.append(((this.monobankMinSum == null)?"<null>":this.monobankMinSum));
        builder.append(',');
        builder.append("fuelSalesExpiresDays");
        builder.append('=');
        builder.append(((this.fuelSalesExpiresDays == null)?"<null>":this.fuelSalesExpiresDays));
        builder.append(',');
        builder.append("allowFuelSalesLimits");
        builder.append('=');
        builder.append(((this.allowFuelSalesLimits == null)?"<null>":this.allowFuelSalesLimits));
        builder.append(',');
        builder.append("showDetailedRestFuelSales");
        builder.append('=');
        builder.append(((this.showDetailedRestFuelSales == null)?"<null>":this.showDetailedRestFuelSales));
        builder.append(',');
        builder.append("fuelSalesExchangeAllow");
        builder.append('=');
        builder.append(((this.fuelSalesExchangeAllow == null)?"<null>":this.fuelSalesExchangeAllow));
        builder.append(',');
        builder.append("cabinetShowDiscLimits");
        builder.append('=');
        builder.append(((this.cabinetShowDiscLimits == null)?"<null>":this.cabinetShowDiscLimits));
        builder.append(',');
        builder.append("authType");
        builder.append('=');
        builder.append(((this.authType == null)?"<null>":this.authType));
        builder.append(',');
        builder.append("cabinetDeductionZSU");
        builder.append('=');
        builder.append(((this.cabinetDeductionZSU == null)?"<null>":this.cabinetDeductionZSU));
        builder.append(',');
        builder.append("notifStartApp");
        builder.append('=');
        builder.append(((this.notifStartApp == null)?"<null>":this.notifStartApp));
        builder.append(',');
        builder.append("monobankaZSU");
        builder.append('=');
        builder.append(((this.monobankaZSU == null)?"<null>":this.monobankaZSU));
        builder.append(',');
        builder.append("allowInsuranceSales");
        builder.append('=');
        builder.append(((this.allowInsuranceSales == null)?"<null>":this.allowInsuranceSales));
        builder.append(',');
        builder.append("allowWalletReplenish");
        builder.append('=');
        builder.append(((this.allowWalletReplenish == null)?"<null>":this.allowWalletReplenish));
        builder.append(',');
        builder.append("walletReplenishDesc");
        builder.append('=');
        builder.append(((this.walletReplenishDesc == null)?"<null>":this.walletReplenishDesc));
        builder.append(',');
        builder.append("showWallet");
        builder.append('=');
        builder.append(((this.showWallet == null)?"<null>":this.showWallet));
        builder.append(',');
        // Each field step ends with a comma, so the last comma is overwritten with ']'. This gives
        // ...,showWallet=1] instead of ...,showWallet=1,]. The else branch appends ']' when the
        // builder does not end in a comma.
        if (builder.charAt((builder.length()- 1)) == ',') {
            builder.setCharAt((builder.length()- 1), ']');
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    public Integer getAllowFuelSalesLimits() {
        return allowFuelSalesLimits;
    }

    public Integer getAllowGPay() {
        return allowGPay;
    }

    public Integer getAllowInsuranceSales() {
        return allowInsuranceSales;
    }

    public Integer getAllowMP() {
        return allowMP;
    }

    public Integer getAllowMonobank() {
        return allowMonobank;
    }

    public Integer getAllowMonobankDiscount() {
        return allowMonobankDiscount;
    }

    public Integer getAllowSalesFuels() {
        return allowSalesFuels;
    }

    public Integer getAllowWalletReplenish() {
        return allowWalletReplenish;
    }

    public Integer getAuthType() {
        return authType;
    }

    public String getBackVersion() {
        return backVersion;
    }

    public Integer getCabinetDeductionZSU() {
        return cabinetDeductionZSU;
    }

    public Integer getCabinetShowDiscLimits() {
        return cabinetShowDiscLimits;
    }

    public Integer getFuelSalesExchangeAllow() {
        return fuelSalesExchangeAllow;
    }

    public Double getMonobankMinSum() {
        return monobankMinSum;
    }

    public String getMonobankaZSU() {
        return monobankaZSU;
    }

    public String getNotifStartApp() {
        return notifStartApp;
    }

    public Integer getShowDetailedRestFuelSales() {
        return showDetailedRestFuelSales;
    }

    /**
     * Returns the value read from the JSON key showWalletInApp, not from a key named showWallet.
     */
    public Integer getShowWallet() {
        return showWallet;
    }

    public String getWalletReplenishDesc() {
        return walletReplenishDesc;
    }

    /**
     * Like the other setters, this stores its argument unchanged, null included, with no range or
     * value check.
     */
    public void setAllowFuelSalesLimits(Integer allowFuelSalesLimits) {
        this.allowFuelSalesLimits = allowFuelSalesLimits;
    }

    public void setAllowGPay(Integer allowGPay) {
        this.allowGPay = allowGPay;
    }

    public void setAllowInsuranceSales(Integer allowInsuranceSales) {
        this.allowInsuranceSales = allowInsuranceSales;
    }

    public void setAllowMP(Integer allowMP) {
        this.allowMP = allowMP;
    }

    public void setAllowMonobank(Integer allowMonobank) {
        this.allowMonobank = allowMonobank;
    }

    public void setAllowMonobankDiscount(Integer allowMonobankDiscount) {
        this.allowMonobankDiscount = allowMonobankDiscount;
    }

    public void setAllowSalesFuels(Integer allowSalesFuels) {
        this.allowSalesFuels = allowSalesFuels;
    }

    public void setAllowWalletReplenish(Integer allowWalletReplenish) {
        this.allowWalletReplenish = allowWalletReplenish;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public void setBackVersion(String backVersion) {
        this.backVersion = backVersion;
    }

    public void setCabinetDeductionZSU(Integer cabinetDeductionZSU) {
        this.cabinetDeductionZSU = cabinetDeductionZSU;
    }

    public void setCabinetShowDiscLimits(Integer cabinetShowDiscLimits) {
        this.cabinetShowDiscLimits = cabinetShowDiscLimits;
    }

    public void setFuelSalesExchangeAllow(Integer fuelSalesExchangeAllow) {
        this.fuelSalesExchangeAllow = fuelSalesExchangeAllow;
    }

    /**
     * A null passed here is still read back as 0 by getFuelSalesExpiresDays.
     */
    public void setFuelSalesExpiresDays(Integer fuelSalesExpiresDays) {
        this.fuelSalesExpiresDays = fuelSalesExpiresDays;
    }

    public void setMonobankMinSum(Double monobankMinSum) {
        this.monobankMinSum = monobankMinSum;
    }

    public void setMonobankaZSU(String monobankaZSU) {
        this.monobankaZSU = monobankaZSU;
    }

    public void setNotifStartApp(String notifStartApp) {
        this.notifStartApp = notifStartApp;
    }

    public void setShowDetailedRestFuelSales(Integer showDetailedRestFuelSales) {
        this.showDetailedRestFuelSales = showDetailedRestFuelSales;
    }

    public void setShowWallet(Integer showWallet) {
        this.showWallet = showWallet;
    }

    public void setWalletReplenishDesc(String walletReplenishDesc) {
        this.walletReplenishDesc = walletReplenishDesc;
    }
}
