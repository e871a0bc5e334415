/*
 * Holds one element of a balance list as Gson reads it from JSON. Its twenty fields cover a card
 * serial number, account ids and type, balance and overdraft, and day, week, month and total
 * limits, each split into a currency and a goods figure. They also cover a transaction id with a
 * result code and text, and fuel names with an id. Every field is boxed, so any key the JSON omits
 * stays null. Nothing here checks or links the values; getters return what Gson or a setter
 * stored, and toString lists all fields for logging.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FCBalancePayload {

    /**
     * Kept as a String, so the value comes back exactly as the JSON text gave it, leading zeros
     * included.
     */
    @SerializedName("cardSerialNumber")
    @Expose
    private String cardSerialNumber;
    @SerializedName("accountId")
    @Expose
    private Integer accountId;
    @SerializedName("decimalNumber")
    @Expose
    private Integer decimalNumber;
    /**
     * balance and overdraft are stored side by side. Nothing here derives one from the other or
     * checks their signs, and either one can be null.
     */
    @SerializedName("balance")
    @Expose
    private Double balance;
    @SerializedName("overdraft")
    @Expose
    private Double overdraft;
    /**
     * accountType is a bare integer with no enum or range check, so any value the JSON carries is
     * accepted.
     */
    @SerializedName("accountType")
    @Expose
    private Integer accountType;
    /**
     * The eight limit fields come in pairs per period, one ending in Currency and one in Goods,
     * each mapped to its own JSON key. A period the JSON leaves out gives two nulls.
     */
    @SerializedName("dayLimitCurrency")
    @Expose
    private Double dayLimitCurrency;
    @SerializedName("dayLimitGoods")
    @Expose
    private Double dayLimitGoods;
    @SerializedName("weekLimitCurrency")
    @Expose
    private Double weekLimitCurrency;
    @SerializedName("weekLimitGoods")
    @Expose
    private Double weekLimitGoods;
    @SerializedName("monthLimitCurrency")
    @Expose
    private Double monthLimitCurrency;
    @SerializedName("monthLimitGoods")
    @Expose
    private Double monthLimitGoods;
    @SerializedName("totalLimitCurrency")
    @Expose
    private Double totalLimitCurrency;
    @SerializedName("totalLimitGoods")
    @Expose
    private Double totalLimitGoods;
    /**
     * transactionId, result and resultDescription are stored exactly as received. This class does
     * not interpret the result code or check it against the description.
     */
    @SerializedName("transactionId")
    @Expose
    private Integer transactionId;
    @SerializedName("result")
    @Expose
    private Integer result;
    @SerializedName("resultDescription")
    @Expose
    private String resultDescription;
    /**
     * fuelName and fuelNameFull are independent strings; either can be null while the other is
     * set.
     */
    @SerializedName("fuelName")
    @Expose
    private String fuelName;
    @SerializedName("fuelNameFull")
    @Expose
    private String fuelNameFull;
    /**
     * fuelExtId is an Integer kept apart from the two fuel name strings, and nothing checks that
     * they describe the same thing.
     */
    @SerializedName("fuelExtId")
    @Expose
    private Integer fuelExtId;


    /**
     * Lists every field as name=value in declaration order, each followed by a comma, with null
     * shown as <null>. Double values print through Double.toString, so a balance of 1500 appears
     * as balance=1500.0.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(FCBalancePayload.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("cardSerialNumber");
        sb.append('=');
        sb.append(((this.cardSerialNumber == null)?"<null>":this.cardSerialNumber));
        sb.append(',');
        sb.append("accountId");
        sb.append('=');
        sb.append(((this.accountId == null)?"<null>":this.accountId));
        sb.append(',');
        sb.append("decimalNumber");
        sb.append('=');
        sb.append(((this.decimalNumber == null)?"<null>":this.decimalNumber));
        sb.append(',');
        sb.append("balance");
        sb.append('=');
        sb.append(((this.balance == null)?"<null>":this.balance));
        sb.append(',');
        sb.append("overdraft");
        sb.append('=');
        sb.append(((this.overdraft == null)?"<null>":this.overdraft));
        sb.append(',');
        sb.append("accountType");
        sb.append('=');
        sb.append(((this.accountType == null)?"<null>":this.accountType));
        sb.append(',');
        sb.append("dayLimitCurrency");
        sb.append('=');
        sb.append(((this.dayLimitCurrency == null)?"<null>":this.dayLimitCurrency));
        sb.append(',');
        sb.append("dayLimitGoods");
        sb.append('=');
        sb.append(((this.dayLimitGoods == null)?"<null>":this.dayLimitGoods));
        sb.append(',');
        sb.append("weekLimitCurrency");
        sb.append('=');
        sb.append(((this.weekLimitCurrency == null)?"<null>":this.weekLimitCurrency));
        sb.append(',');
        sb.append("weekLimitGoods");
        sb.append('=');
        sb.append(((this.weekLimitGoods == null)?"<null>":this.weekLimitGoods));
        sb.append(',');
        sb.append("monthLimitCurrency");
        sb.append('=');
        sb.append(((this.monthLimitCurrency == null)?"<null>":this.monthLimitCurrency));
        sb.append(',');
        sb.append("monthLimitGoods");
        sb.append('=');
        sb.append(((this.monthLimitGoods == null)?"<null>":this.monthLimitGoods));
        sb.append(',');
        sb.append("totalLimitCurrency");
        sb.append('=');
        sb.append(((this.totalLimitCurrency == null)?"<null>":this.totalLimitCurrency));
        sb.append(',');
        sb.append("totalLimitGoods");
        sb.append('=');
        sb.append(((this.totalLimitGoods == null)?"<null>":this.totalLimitGoods));
        sb.append(',');
        sb.append("transactionId");
        sb.append('=');
        sb.append(((this.transactionId == null)?"<null>":this.transactionId));
        sb.append(',');
        sb.append("result");
        sb.append('=');
        sb.append(((this.result == null)?"<null>":this.result));
        sb.append(',');
        sb.append("resultDescription");
        sb.append('=');
        sb.append(((this.resultDescription == null)?"<null>":this.resultDescription));
        sb.append(',');
        sb.append("fuelName");
        sb.append('=');
        sb.append(((this.fuelName == null)?"<null>":this.fuelName));
        sb.append(',');
        sb.append("fuelNameFull");
        sb.append('=');
        sb.append(((this.fuelNameFull == null)?"<null>":this.fuelNameFull));
        sb.append(',');
        sb.append("fuelExtId");
        sb.append('=');
        sb.append(((this.fuelExtId == null)?"<null>":this.fuelExtId));
        sb.append(',');
        // Every field above leaves a trailing comma, which this turns into the closing bracket.
        // The text ends ...,fuelExtId=<null>] when that id is unset.
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }


    /**
     * Getters return the boxed value or null. Assigning one to a primitive, as in double b =
     * getBalance(), throws a NullPointerException when the key was missing.
     */
    public Integer getAccountId()
    {
        return accountId;
    }

    public Integer getAccountType()
    {
        return accountType;
    }

    public Double getBalance()
    {
        return balance;
    }

    public String getCardSerialNumber()
    {
        return cardSerialNumber;
    }

    public Double getDayLimitCurrency()
    {
        return dayLimitCurrency;
    }

    public Double getDayLimitGoods()
    {
        return dayLimitGoods;
    }

    public Integer getDecimalNumber()
    {
        return decimalNumber;
    }

    public Integer getFuelExtId()
    {
        return fuelExtId;
    }

    public String getFuelName()
    {
        return fuelName;
    }

    public String getFuelNameFull()
    {
        return fuelNameFull;
    }

    public Double getMonthLimitCurrency()
    {
        return monthLimitCurrency;
    }

    public Double getMonthLimitGoods()
    {
        return monthLimitGoods;
    }

    public Double getOverdraft()
    {
        return overdraft;
    }

    /**
     * The code comes back as an Integer, so compare it with equals after a null check. == on two
     * Integer objects compares references, which differ outside the cached range of -128 to 127.
     */
    public Integer getResult()
    {
        return result;
    }

    public String getResultDescription()
    {
        return resultDescription;
    }

    public Double getTotalLimitCurrency()
    {
        return totalLimitCurrency;
    }

    public Double getTotalLimitGoods()
    {
        return totalLimitGoods;
    }

    public Integer getTransactionId()
    {
        return transactionId;
    }

    public Double getWeekLimitCurrency()
    {
        return weekLimitCurrency;
    }

    public Double getWeekLimitGoods()
    {
        return weekLimitGoods;
    }

    /**
     * Setters store the value as given, null included, with no range or sign checks, so a negative
     * balance or limit is kept as is.
     */
    public void setAccountId(Integer accountId)
    {
        this.accountId = accountId;
    }

    public void setAccountType(Integer accountType)
    {
        this.accountType = accountType;
    }

    public void setBalance(Double balance)
    {
        this.balance = balance;
    }

    public void setCardSerialNumber(String cardSerialNumber)
    {
        this.cardSerialNumber = cardSerialNumber;
    }

    public void setDayLimitCurrency(Double dayLimitCurrency)
    {
        this.dayLimitCurrency = dayLimitCurrency;
    }

    public void setDayLimitGoods(Double dayLimitGoods)
    {
        this.dayLimitGoods = dayLimitGoods;
    }

    public void setDecimalNumber(Integer decimalNumber)
    {
        this.decimalNumber = decimalNumber;
    }

    public void setFuelExtId(Integer fuelExtId)
    {
        this.fuelExtId = fuelExtId;
    }

    public void setFuelName(String fuelName)
    {
        this.fuelName = fuelName;
    }

    public void setFuelNameFull(String fuelNameFull)
    {
        this.fuelNameFull = fuelNameFull;
    }

    public void setMonthLimitCurrency(Double monthLimitCurrency)
    {
        this.monthLimitCurrency = monthLimitCurrency;
    }

    public void setMonthLimitGoods(Double monthLimitGoods)
    {
        this.monthLimitGoods = monthLimitGoods;
    }

    public void setOverdraft(Double overdraft)
    {
        this.overdraft = overdraft;
    }

    public void setResult(Integer result)
    {
        this.result = result;
    }

    public void setResultDescription(String resultDescription)
    {
        this.resultDescription = resultDescription;
    }

    public void setTotalLimitCurrency(Double totalLimitCurrency)
    {
        this.totalLimitCurrency = totalLimitCurrency;
    }

    public void setTotalLimitGoods(Double totalLimitGoods)
    {
        this.totalLimitGoods = totalLimitGoods;
    }

    public void setTransactionId(Integer transactionId)
    {
        this.transactionId = transactionId;
    }

    public void setWeekLimitCurrency(Double weekLimitCurrency)
    {
        this.weekLimitCurrency = weekLimitCurrency;
    }

    public void setWeekLimitGoods(Double weekLimitGoods)
    {
        this.weekLimitGoods = weekLimitGoods;
    }

}
