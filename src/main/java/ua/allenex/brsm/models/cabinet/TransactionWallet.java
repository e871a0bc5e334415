/*
 * Holds one wallet transaction entry parsed by Gson, each field bound to the JSON key of the same
 * name. It carries amount, price, sum and discount as Double, fuel and station ids and names,
 * document and payment ids, a status code and a debit flag. getDate is the only accessor that
 * reshapes data. The rest return or store fields unchanged, so any of them may yield null when the
 * key was absent.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionWallet {
    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("date")
    private String date;
    /**
     * This is a boxed Boolean that is null when the JSON has no "debit" key. Using the getter
     * directly in an if or another boolean expression then throws NullPointerException.
     */
    @Expose
    @SerializedName("debit")
    private Boolean debit;
    @Expose
    @SerializedName("discount")
    private Double discount;
    @Expose
    @SerializedName("docId")
    private Integer docId;
    @Expose
    @SerializedName("docType")
    private Integer docType;
    @Expose
    @SerializedName("fuelId")
    private Integer fuelId;
    @Expose
    @SerializedName("fuelName")
    private String fuelName;
    @Expose
    @SerializedName("fullFuelName")
    private String fullFuelName;
    /**
     * The id maps straight from the JSON "id" key and has no default, unlike the id in Points.
     */
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("paymentSystem")
    private Integer paymentSystem;
    @Expose
    @SerializedName("pmtId")
    private Integer pmtId;
    /**
     * The numeric money fields are stored as Double exactly as parsed, with no rounding or scaling
     * done in this class.
     */
    @Expose
    @SerializedName("price")
    private Double price;
    @Expose
    @SerializedName("station")
    private Integer station;
    @Expose
    @SerializedName("stationAddress")
    private String stationAddress;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("summa")
    private Double summa;

    /**
     * split takes a regular expression, so the dot must be escaped. An unescaped "." would match
     * every character and leave an empty array, making [0] throw. The code keeps the text before
     * the first dot, then turns each 'T' into a space, so "12T34.56" becomes "12T34" and then "12
     * 34". A value without a dot is kept whole, and a null date throws NullPointerException.
     */
    public String getDate() {
        return this.date.split("\\.")[0].replace('T', ' ');
    }

    public Double getAmount() {
        return this.amount;
    }

    public Boolean getDebit() {
        return this.debit;
    }

    public Double getDiscount() {
        return this.discount;
    }

    public Integer getDocId() {
        return this.docId;
    }

    public Integer getDocType() {
        return this.docType;
    }

    public Integer getFuelId() {
        return this.fuelId;
    }

    public String getFuelName() {
        return this.fuelName;
    }

    public String getFullFuelName() {
        return this.fullFuelName;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getPaymentSystem() {
        return this.paymentSystem;
    }

    public Integer getPmtId() {
        return this.pmtId;
    }

    public Double getPrice() {
        return this.price;
    }

    public Integer getStation() {
        return this.station;
    }

    public String getStationAddress() {
        return this.stationAddress;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Double getSumma() {
        return this.summa;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Stores the raw text; the trimming and 'T' replacement only happen when getDate reads it.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDebit(Boolean debit) {
        this.debit = debit;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }

    public void setDocType(Integer docType) {
        this.docType = docType;
    }

    public void setFuelId(Integer fuelId) {
        this.fuelId = fuelId;
    }

    public void setFuelName(String fuelName) {
        this.fuelName = fuelName;
    }

    public void setFullFuelName(String fullFuelName) {
        this.fullFuelName = fullFuelName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPaymentSystem(Integer paymentSystem) {
        this.paymentSystem = paymentSystem;
    }

    public void setPmtId(Integer pmtId) {
        this.pmtId = pmtId;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setStation(Integer station) {
        this.station = station;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSumma(Double summa) {
        this.summa = summa;
    }
}
