/*
 * Holds a discount summary that Gson fills from JSON: current-month and next-month figures split
 * by the suffixes Petrol, DP and LPG, with a matching Full value beside each current-month one,
 * fast-food discounts, market counters and a deduction percentage. Every value is boxed, so any
 * key missing from the reply leaves its field null and its getter returns null; only id has a
 * default. Accessors read and overwrite fields one at a time, and toString prints them all for
 * logging.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Discounts {
    /**
     * The current-month fields come in pairs such as currMonthDP and currMonthDPFull; nothing here
     * relates one value of a pair to the other, so each holds exactly what the server sent.
     */
    @Expose
    @SerializedName("currMonthDP")
    private Double currMonthDP;
    @Expose
    @SerializedName("currMonthDPFull")
    private Double currMonthDPFull;
    @Expose
    @SerializedName("currMonthLPG")
    private Double currMonthLPG;
    @Expose
    @SerializedName("currMonthLPGFull")
    private Double currMonthLPGFull;
    /**
     * Integer rather than Double, like nextMonthMarket and deductionZSUPercent: Gson rejects a
     * fractional JSON number such as 2.5 for these fields with a JsonSyntaxException instead of
     * rounding it.
     */
    @Expose
    @SerializedName("currMonthMarket")
    private Integer currMonthMarket;
    @Expose
    @SerializedName("currMonthPetrol")
    private Double currMonthPetrol;
    @Expose
    @SerializedName("currMonthPetrolFull")
    private Double currMonthPetrolFull;
    /**
     * Whole-number value taken as sent; no conversion or range check happens here.
     */
    @Expose
    @SerializedName("deductionZSUPercent")
    private Integer deductionZSUPercent;
    /**
     * The plain fastFoodDiscount sits beside variants for each suffix; this class keeps all four
     * independent and does not derive one from the others.
     */
    @Expose
    @SerializedName("fastFoodDiscount")
    private Double fastFoodDiscount;
    @Expose
    @SerializedName("fastFoodDiscountDP")
    private Double fastFoodDiscountDP;
    @Expose
    @SerializedName("fastFoodDiscountLPG")
    private Double fastFoodDiscountLPG;
    @Expose
    @SerializedName("fastFoodDiscountPetrol")
    private Double fastFoodDiscountPetrol;
    /**
     * Next-month fields have no Full counterpart, unlike the current-month ones.
     */
    @Expose
    @SerializedName("nextMonthDP")
    private Double nextMonthDP;
    @Expose
    @SerializedName("nextMonthLPG")
    private Double nextMonthLPG;
    @Expose
    @SerializedName("nextMonthMarket")
    private Integer nextMonthMarket;
    @Expose
    @SerializedName("nextMonthPetrol")
    private Double nextMonthPetrol;
    /**
     * Not tied to a JSON name, so Gson reads and writes it under id; it stays 1 when the reply
     * omits that key, because the no-argument constructor runs the initializer.
     */
    @Expose
   private int id = 1;

    /**
     * Lists id first and then the fields in its own order, not declaration order; a null value
     * prints as null, and because Double.toString is used, values at or above 10000000 or below
     * 0.001 switch to exponent form, for example 1.0E7.
     */
    @Override
    public String toString() {
        return "Discounts{" +
                "id=" + id +
                ", fastFoodDiscount=" + fastFoodDiscount +
                ", fastFoodDiscountPetrol=" + fastFoodDiscountPetrol +
                ", fastFoodDiscountDP=" + fastFoodDiscountDP +
                ", fastFoodDiscountLPG=" + fastFoodDiscountLPG +
                ", currMonthPetrol=" + currMonthPetrol +
                ", currMonthPetrolFull=" + currMonthPetrolFull +
                ", currMonthDP=" + currMonthDP +
                ", currMonthDPFull=" + currMonthDPFull +
                ", currMonthLPG=" + currMonthLPG +
                ", currMonthLPGFull=" + currMonthLPGFull +
                ", currMonthMarket=" + currMonthMarket +
                ", nextMonthPetrol=" + nextMonthPetrol +
                ", nextMonthDP=" + nextMonthDP +
                ", nextMonthLPG=" + nextMonthLPG +
                ", nextMonthMarket=" + nextMonthMarket +
                ", deductionZSUPercent=" + deductionZSUPercent +
                '}';
    }

    public Double getCurrMonthDP() {
        return currMonthDP;
    }

    public Double getCurrMonthDPFull() {
        return currMonthDPFull;
    }

    public Double getCurrMonthLPG() {
        return currMonthLPG;
    }

    public Double getCurrMonthLPGFull() {
        return currMonthLPGFull;
    }

    public Integer getCurrMonthMarket() {
        return currMonthMarket;
    }

    public Double getCurrMonthPetrol() {
        return currMonthPetrol;
    }

    public Double getCurrMonthPetrolFull() {
        return currMonthPetrolFull;
    }

    public Integer getDeductionZSUPercent() {
        return deductionZSUPercent;
    }

    public Double getFastFoodDiscount() {
        return fastFoodDiscount;
    }

    public Double getFastFoodDiscountDP() {
        return fastFoodDiscountDP;
    }

    public Double getFastFoodDiscountLPG() {
        return fastFoodDiscountLPG;
    }

    public Double getFastFoodDiscountPetrol() {
        return fastFoodDiscountPetrol;
    }

    /**
     * Returns the primitive int, unlike DeductionZSU and LimitsFSData, whose getId boxes it into
     * an Integer.
     */
    public int getId() {
        return id;
    }

    public Double getNextMonthDP() {
        return nextMonthDP;
    }

    public Double getNextMonthLPG() {
        return nextMonthLPG;
    }

    public Integer getNextMonthMarket() {
        return nextMonthMarket;
    }

    public Double getNextMonthPetrol() {
        return nextMonthPetrol;
    }

    /**
     * Like every setter below, assigns directly and accepts null, so a caller can clear a value as
     * well as replace it.
     */
    public void setCurrMonthDP(Double currMonthDP) {
        this.currMonthDP = currMonthDP;
    }

    public void setCurrMonthDPFull(Double currMonthDPFull) {
        this.currMonthDPFull = currMonthDPFull;
    }

    public void setCurrMonthLPG(Double currMonthLPG) {
        this.currMonthLPG = currMonthLPG;
    }

    public void setCurrMonthLPGFull(Double currMonthLPGFull) {
        this.currMonthLPGFull = currMonthLPGFull;
    }

    public void setCurrMonthMarket(Integer currMonthMarket) {
        this.currMonthMarket = currMonthMarket;
    }

    public void setCurrMonthPetrol(Double currMonthPetrol) {
        this.currMonthPetrol = currMonthPetrol;
    }

    public void setCurrMonthPetrolFull(Double currMonthPetrolFull) {
        this.currMonthPetrolFull = currMonthPetrolFull;
    }

    public void setDeductionZSUPercent(Integer deductionZSUPercent) {
        this.deductionZSUPercent = deductionZSUPercent;
    }

    public void setFastFoodDiscount(Double fastFoodDiscount) {
        this.fastFoodDiscount = fastFoodDiscount;
    }

    public void setFastFoodDiscountDP(Double fastFoodDiscountDP) {
        this.fastFoodDiscountDP = fastFoodDiscountDP;
    }

    public void setFastFoodDiscountLPG(Double fastFoodDiscountLPG) {
        this.fastFoodDiscountLPG = fastFoodDiscountLPG;
    }

    public void setFastFoodDiscountPetrol(Double fastFoodDiscountPetrol) {
        this.fastFoodDiscountPetrol = fastFoodDiscountPetrol;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNextMonthDP(Double nextMonthDP) {
        this.nextMonthDP = nextMonthDP;
    }

    public void setNextMonthLPG(Double nextMonthLPG) {
        this.nextMonthLPG = nextMonthLPG;
    }

    public void setNextMonthMarket(Integer nextMonthMarket) {
        this.nextMonthMarket = nextMonthMarket;
    }

    public void setNextMonthPetrol(Double nextMonthPetrol) {
        this.nextMonthPetrol = nextMonthPetrol;
    }
}
