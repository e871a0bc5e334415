/*
 * Holds the discount details of one transaction as Gson reads them from JSON: card number, station
 * id and address, date text, total sums, and lists of lines and counters plus a gift object. Only
 * getDat reshapes data on the way out; every other accessor passes the stored value through
 * unchanged.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionDiscounts {
  @Expose
  @SerializedName("cardVisibleNumber")
  private String cardVisibleNumber;
  /**
   * The JSON key is "dateStr" while the field is named dat. The field can be renamed without
   * affecting parsing, as long as this key string stays.
   */
  @Expose
  @SerializedName("dateStr")
  private String dat;
  @Expose
  @SerializedName("stationAddress")
  private String stationAddress;
  @Expose
  @SerializedName("stationId")
  private String stationId;
  @Expose
  @SerializedName("totalDeductionZSU")
  private Float totalDeductionZSU;
  @Expose
  @SerializedName("totalDiscount")
  private Float totalDiscount;
  @Expose
  @SerializedName("totalSumma")
  private Float totalSumma;
  @Expose
  @SerializedName("transId")
  private String transId;
  /**
   * Both lists start as null and stay null, not empty, when the JSON lacks the key, so callers
   * must check before iterating.
   */
  @Expose
  @SerializedName("lines")
  private List<Line> lines = null;
  @Expose
  @SerializedName("counters")
  private List<Counter> counters = null;
  @Expose
  private Gift gift = null;

  /**
   * Replaces every 'T' character with a space, so "aTb" reads as "a b"; any other capital T in the
   * text is replaced too. The stored value is not changed, and a null dat throws
   * NullPointerException here.
   */
  public String getDat() {
    return this.dat.replace('T', ' ');
  }

  public String getCardVisibleNumber() {
    return cardVisibleNumber;
  }

  public List<Counter> getCounters() {
    return counters;
  }

  public Gift getGift() {
    return gift;
  }

  public List<Line> getLines() {
    return lines;
  }

  public String getStationAddress() {
    return stationAddress;
  }

  public String getStationId() {
    return stationId;
  }

  public Float getTotalDeductionZSU() {
    return totalDeductionZSU;
  }

  public Float getTotalDiscount() {
    return totalDiscount;
  }

  public Float getTotalSumma() {
    return totalSumma;
  }

  public String getTransId() {
    return transId;
  }

  public void setCardVisibleNumber(String cardVisibleNumber) {
    this.cardVisibleNumber = cardVisibleNumber;
  }

  public void setCounters(List<Counter> counters) {
    this.counters = counters;
  }

  /**
   * Stores the raw text; the 'T' replacement only happens when getDat reads it.
   */
  public void setDat(String dat) {
    this.dat = dat;
  }

  public void setGift(Gift gift) {
    this.gift = gift;
  }

  public void setLines(List<Line> lines) {
    this.lines = lines;
  }

  public void setStationAddress(String stationAddress) {
    this.stationAddress = stationAddress;
  }

  public void setStationId(String stationId) {
    this.stationId = stationId;
  }

  public void setTotalDeductionZSU(Float totalDeductionZSU) {
    this.totalDeductionZSU = totalDeductionZSU;
  }

  public void setTotalDiscount(Float totalDiscount) {
    this.totalDiscount = totalDiscount;
  }

  public void setTotalSumma(Float totalSumma) {
    this.totalSumma = totalSumma;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }
}
