/*
 * Bundles the data of one payment as Gson reads it from JSON. It holds numeric and string order
 * ids, a verification type with a url, a bank error, fuel name, price, amount, discount and summa,
 * the card alias and mask, and the chosen payment method. The class only stores values and
 * computes nothing from price, amount or discount, so a summa from the JSON is kept exactly as
 * given. The chosen method is an FWSelectedPayment constant, which ties this model to that enum's
 * constant names.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWPaymentFragment {
    @SerializedName("orderId")
    @Expose
    private Integer orderId;
    /**
     * The JSON key is orderIdstr with a lower-case s while the field is orderIdStr; Gson matches
     * the key, not the field name.
     */
    @SerializedName("orderIdstr")
    @Expose
    private String orderIdStr;
    /**
     * verificationType and url are separate fields, and this class sets no rule that one requires
     * the other.
     */
    @SerializedName("verificationType")
    @Expose
    private Integer verificationType;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("errorBank")
    @Expose
    private String errorBank;
    @SerializedName("fuelName")
    @Expose
    private String fuelName;
    /**
     * Price, amount, discount and summa are Double, so a missing key gives null rather than 0.0,
     * and unboxing a null one throws NullPointerException.
     */
    @SerializedName("price")
    @Expose
    private Double price;
    @SerializedName("amount")
    @Expose
    private Double amount;
    @SerializedName("discount")
    @Expose
    private Double discount;
    @SerializedName("summa")
    @Expose
    private Double summa;
    @SerializedName("cardAlias")
    @Expose
    private String cardAlias;
    @SerializedName("cardMask")
    @Expose
    private String cardMask;
    /**
     * Gson reads an enum by its constant name, so the JSON must carry one of FWSelectedPayment's
     * names exactly; a name it does not know gives null.
     */
    @SerializedName("selectedPayment")
    @Expose
    private FWSelectedPayment selectedPayment;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderIdStr() {
        return orderIdStr;
    }

    public void setOrderIdStr(String orderIdStr) {
        this.orderIdStr = orderIdStr;
    }

    public Integer getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(Integer verificationType) {
        this.verificationType = verificationType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getErrorBank() {
        return errorBank;
    }

    public void setErrorBank(String errorBank) {
        this.errorBank = errorBank;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    /**
     * Returns the cardAlias field, the same value that setCardAlias stores.
     */
    public String getCardAliasUrl() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getFuelName() {
        return fuelName;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getSumma() {
        return summa;
    }

    public void setSumma(Double summa) {
        this.summa = summa;
    }

    public FWSelectedPayment getSelectedPayment() {
        return selectedPayment;
    }

    public void setSelectedPayment(FWSelectedPayment selectedPayment) {
        this.selectedPayment = selectedPayment;
    }

    @Override
    public String toString() {
        // selectedPayment prints through the enum's own toString, which is the constant name.
        return FWPaymentFragment.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[orderId" + '=' + ((this.orderId == null)?"<null>":this.orderId) + ',' + "orderIdStr" + '=' + ((this.orderIdStr == null)?"<null>":this.orderIdStr) + ',' + "verificationType" + '=' + ((this.verificationType == null)?"<null>":this.verificationType) + ',' + "url" + '=' + ((this.url == null)?"<null>":this.url) + ',' + "errorBank" + '=' + ((this.errorBank == null)?"<null>":this.errorBank) + ',' + "fuelName" + '=' + ((this.fuelName == null)?"<null>":this.fuelName) + ',' + "price" + '=' + ((this.price == null)?"<null>":this.price) + ',' + "amount" + '=' + ((this.amount == null)?"<null>":this.amount) + ',' + "discount" + '=' + ((this.discount == null)?"<null>":this.discount) + ',' + "summa" + '=' + ((this.summa == null)?"<null>":this.summa) + ',' + "cardAlias" + '=' + ((this.cardAlias == null)?"<null>":this.cardAlias) + ',' + "cardMask" + '=' + ((this.cardMask == null)?"<null>":this.cardMask) + ',' + "selectedPayment" + '=' + ((this.selectedPayment == null)?"<null>":this.selectedPayment) + ']';
    }
}
