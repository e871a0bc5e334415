/*
 * Carries one history record of eight text fields covering a date, a shop address, a product and
 * its quantity, prices, a discount and a balance, filled and read only through setters and
 * getters.
 */
package ua.allenex.brsm.models;

/**
 * No constructor is declared, so each field stays null until set, and a getter returns null rather
 * than an empty string for anything never assigned.
 */
public class HistoryListItem {
    /**
     * Amounts such as balance, discount and both prices are Strings, so this class does no
     * arithmetic or format checking and keeps whatever text a setter gave it.
     */
    private String balance;
    private String date;
    private String discount;
    private String discountPrice;
    private String productName;
    private String productQuantity;
    private String shopAddress;
    private String totalPrice;

    public String getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
}
