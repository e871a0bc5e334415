/*
 * One entry read by Gson from JSON, with an id and name as text and four Float figures: amount,
 * discount, deductionZSU and summa.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Line {
    @Expose
    @SerializedName("amount")
    private Float amount;
    @Expose
    @SerializedName("deductionZSU")
    private Float deductionZSU;
    @Expose
    @SerializedName("discount")
    private Float discount;
    /**
     * Unlike the int id defaulting to 1 in the other cabinet models, this id is a String mapped
     * from JSON and is null when the key is absent.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * None of the Float fields is computed from the others here; summa is taken as sent, not
     * derived from amount and discount.
     */
    @Expose
    @SerializedName("summa")
    private Float summa;

    public Float getAmount() {
        return amount;
    }

    public Float getDeductionZSU() {
        return deductionZSU;
    }

    public Float getDiscount() {
        return discount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Float getSumma() {
        return summa;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setDeductionZSU(Float deductionZSU) {
        this.deductionZSU = deductionZSU;
    }

    public void setDiscount(Float discount) {
        this.discount = discount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSumma(Float summa) {
        this.summa = summa;
    }
}
