/*
 * Holds a points summary that Gson fills from JSON keys with the same names as the fields. It
 * carries points totals (overall, plus Diz, Fuel and Gaz variants), current and previous month
 * points, several discount values, and next-level thresholds in points and liters (plain, display,
 * Diz and Gaz variants). Every field carries @Expose, so a Gson instance limited to exposed fields
 * still reads and writes all of them. The getters and setters only return or assign values, and
 * toString prints every field for logging.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Points {
  /**
   * The nineteen Integer fields are boxed, so a key missing from the JSON leaves its field null
   * rather than zero. A caller that unboxes a getter's result into an int then gets a
   * NullPointerException.
   */
  @Expose
  @SerializedName("currMonthPoints")
  private Integer currMonthPoints;
  @Expose
  @SerializedName("displayNextLevelLiters")
  private Integer displayNextLevelLiters;
  @Expose
  @SerializedName("displayNextLevelPoints")
  private Integer displayNextLevelPoints;
  @Expose
  @SerializedName("dizDiscount")
  private Integer dizDiscount;
  @Expose
  @SerializedName("fastFoodDiscount")
  private Integer fastFoodDiscount;
  @Expose
  @SerializedName("fuelDiscount")
  private Integer fuelDiscount;
  @Expose
  @SerializedName("fullTankDiscount")
  private Integer fullTankDiscount;
  @Expose
  @SerializedName("gazDiscount")
  private Integer gazDiscount;
  @Expose
  @SerializedName("nextLevelLiters")
  private Integer nextLevelLiters;
  @Expose
  @SerializedName("nextLevelLitersDiz")
  private Integer nextLevelLitersDiz;
  @Expose
  @SerializedName("nextLevelLitersGaz")
  private Integer nextLevelLitersGaz;
  @Expose
  @SerializedName("nextLevelPoints")
  private Integer nextLevelPoints;
  @Expose
  @SerializedName("nextLevelPointsDiz")
  private Integer nextLevelPointsDiz;
  @Expose
  @SerializedName("nextLevelPointsGaz")
  private Integer nextLevelPointsGaz;
  @Expose
  @SerializedName("prevMonthPoints")
  private Integer prevMonthPoints;
  @Expose
  @SerializedName("totalPoints")
  private Integer totalPoints;
  @Expose
  @SerializedName("totalPointsDiz")
  private Integer totalPointsDiz;
  @Expose
  @SerializedName("totalPointsFuel")
  private Integer totalPointsFuel;
  @Expose
  @SerializedName("totalPointsGaz")
  private Integer totalPointsGaz;
  @Expose
  private int id = 1;

  /**
   * Fields are printed grouped as id, discounts, totals, monthly points, then next-level values,
   * not in declaration order. String concatenation prints null fields as "null", so this never
   * throws on missing data.
   */
  public String toString() {
    return
        "Points{" +
            "id=" + this.id +
            ", fullTankDiscount=" + this.fullTankDiscount +
            ", fastFoodDiscount=" + this.fastFoodDiscount +
            ", totalPoints=" + this.totalPoints +
            ", totalPointsFuel=" + this.totalPointsFuel +
            ", totalPointsGaz=" + this.totalPointsGaz +
            ", totalPointsDiz=" + this.totalPointsDiz +
            ", fuelDiscount=" + this.fuelDiscount +
            ", gazDiscount=" + this.gazDiscount +
            ", dizDiscount=" + this.dizDiscount +
            ", currMonthPoints=" + this.currMonthPoints +
            ", prevMonthPoints=" + this.prevMonthPoints +
            ", nextLevelPoints=" + this.nextLevelPoints +
            ", nextLevelLiters=" + this.nextLevelLiters +
            ", nextLevelPointsGaz=" + this.nextLevelPointsGaz +
            ", nextLevelLitersGaz=" + this.nextLevelLitersGaz +
            ", nextLevelPointsDiz=" + this.nextLevelPointsDiz +
            ", nextLevelLitersDiz=" + this.nextLevelLitersDiz +
            ", displayNextLevelPoints=" + this.displayNextLevelPoints +
            ", displayNextLevelLiters=" + this.displayNextLevelLiters +
            "}";
  }

  /**
   * Each getter returns the stored boxed value unchanged, which is null if Gson found no matching
   * key and no setter has run.
   */
  public Integer getCurrMonthPoints() {
    return currMonthPoints;
  }

  public Integer getDisplayNextLevelLiters() {
    return displayNextLevelLiters;
  }

  public Integer getDisplayNextLevelPoints() {
    return displayNextLevelPoints;
  }

  public Integer getDizDiscount() {
    return dizDiscount;
  }

  public Integer getFastFoodDiscount() {
    return fastFoodDiscount;
  }

  public Integer getFuelDiscount() {
    return fuelDiscount;
  }

  public Integer getFullTankDiscount() {
    return fullTankDiscount;
  }

  public Integer getGazDiscount() {
    return gazDiscount;
  }

  /**
   * This is the only getter returning a primitive, so unlike the others it cannot yield null. Its
   * result is 1 unless JSON or setId supplied another value.
   */
  public int getId() {
    return id;
  }

  public Integer getNextLevelLiters() {
    return nextLevelLiters;
  }

  public Integer getNextLevelLitersDiz() {
    return nextLevelLitersDiz;
  }

  public Integer getNextLevelLitersGaz() {
    return nextLevelLitersGaz;
  }

  public Integer getNextLevelPoints() {
    return nextLevelPoints;
  }

  public Integer getNextLevelPointsDiz() {
    return nextLevelPointsDiz;
  }

  public Integer getNextLevelPointsGaz() {
    return nextLevelPointsGaz;
  }

  public Integer getPrevMonthPoints() {
    return prevMonthPoints;
  }

  public Integer getTotalPoints() {
    return totalPoints;
  }

  public Integer getTotalPointsDiz() {
    return totalPointsDiz;
  }

  public Integer getTotalPointsFuel() {
    return totalPointsFuel;
  }

  public Integer getTotalPointsGaz() {
    return totalPointsGaz;
  }

  /**
   * Setters assign without any checks, and null is accepted. With default Gson settings, a null
   * field is left out of the JSON when the object is serialized.
   */
  public void setCurrMonthPoints(Integer currMonthPoints) {
    this.currMonthPoints = currMonthPoints;
  }

  public void setDisplayNextLevelLiters(Integer displayNextLevelLiters) {
    this.displayNextLevelLiters = displayNextLevelLiters;
  }

  public void setDisplayNextLevelPoints(Integer displayNextLevelPoints) {
    this.displayNextLevelPoints = displayNextLevelPoints;
  }

  public void setDizDiscount(Integer dizDiscount) {
    this.dizDiscount = dizDiscount;
  }

  public void setFastFoodDiscount(Integer fastFoodDiscount) {
    this.fastFoodDiscount = fastFoodDiscount;
  }

  public void setFuelDiscount(Integer fuelDiscount) {
    this.fuelDiscount = fuelDiscount;
  }

  public void setFullTankDiscount(Integer fullTankDiscount) {
    this.fullTankDiscount = fullTankDiscount;
  }

  public void setGazDiscount(Integer gazDiscount) {
    this.gazDiscount = gazDiscount;
  }

  /**
   * The int parameter means id can only be set to a number, never cleared to null.
   */
  public void setId(int id) {
    this.id = id;
  }

  public void setNextLevelLiters(Integer nextLevelLiters) {
    this.nextLevelLiters = nextLevelLiters;
  }

  public void setNextLevelLitersDiz(Integer nextLevelLitersDiz) {
    this.nextLevelLitersDiz = nextLevelLitersDiz;
  }

  public void setNextLevelLitersGaz(Integer nextLevelLitersGaz) {
    this.nextLevelLitersGaz = nextLevelLitersGaz;
  }

  public void setNextLevelPoints(Integer nextLevelPoints) {
    this.nextLevelPoints = nextLevelPoints;
  }

  public void setNextLevelPointsDiz(Integer nextLevelPointsDiz) {
    this.nextLevelPointsDiz = nextLevelPointsDiz;
  }

  public void setNextLevelPointsGaz(Integer nextLevelPointsGaz) {
    this.nextLevelPointsGaz = nextLevelPointsGaz;
  }

  public void setPrevMonthPoints(Integer prevMonthPoints) {
    this.prevMonthPoints = prevMonthPoints;
  }

  public void setTotalPoints(Integer totalPoints) {
    this.totalPoints = totalPoints;
  }

  public void setTotalPointsDiz(Integer totalPointsDiz) {
    this.totalPointsDiz = totalPointsDiz;
  }

  public void setTotalPointsFuel(Integer totalPointsFuel) {
    this.totalPointsFuel = totalPointsFuel;
  }

  public void setTotalPointsGaz(Integer totalPointsGaz) {
    this.totalPointsGaz = totalPointsGaz;
  }
}
