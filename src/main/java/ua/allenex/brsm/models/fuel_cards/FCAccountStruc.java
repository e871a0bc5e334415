/*
 * Holds one record that Gson fills from a JSON object, binding each field to the JSON key named in
 * its @SerializedName. One field nests an FCFuel object that Gson builds from its own JSON object.
 * Every field is a boxed type, so a key missing from the JSON, or sent as null, leaves that field
 * null rather than zero or false. The class keeps no rules of its own: getters hand back the
 * stored value, setters overwrite it, and toString prints every field for logging.
 */
package ua.allenex.brsm.models.fuel_cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class FCAccountStruc {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("decimalNumber")
    @Expose
    private Integer decimalNumber;
    @SerializedName("currency")
    @Expose
    private Integer currency;
    @SerializedName("fuelGroup")
    @Expose
    private Integer fuelGroup;
    /**
     * The Boolean fields can be null when the key is absent. Code that unboxes one, as in if
     * (getIsFuel()), then throws a NullPointerException. Boolean.TRUE.equals(getIsFuel()) reads
     * null as false.
     */
    @SerializedName("isFuel")
    @Expose
    private Boolean isFuel;
    @SerializedName("isUseSystem")
    @Expose
    private Boolean isUseSystem;
    @SerializedName("isUnloadTerminal")
    @Expose
    private Boolean isUnloadTerminal;
    @SerializedName("usePlatDoc")
    @Expose
    private Boolean usePlatDoc;
    @SerializedName("isEnabledCp")
    @Expose
    private Boolean isEnabledCp;
    @SerializedName("isPlatBonus")
    @Expose
    private Boolean isPlatBonus;
    @SerializedName("versionId")
    @Expose
    private Integer versionId;
    /**
     * Gson builds this object from the JSON object under the fuel key; if that key is missing, the
     * field stays null.
     */
    @SerializedName("fuel")
    @Expose
    private FCFuel fuel;
    /**
     * The edit time is kept as the raw JSON string with no parsing, so a caller that needs a date
     * value must parse it.
     */
    @SerializedName("editDateUtc")
    @Expose
    private String editDateUtc;


    /**
     * Writes every field as name=value in declaration order, each followed by a comma. A null
     * field shows as the text <null> rather than throwing.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Uses the identity hash, not the content, so two records with equal data still print
        // different prefixes, e.g.
        // ua.allenex.brsm.models.fuel_cards.FCAccountStruc@1b6d3586[id=7,title=<null>,...].
        sb.append(FCAccountStruc.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("id");
        sb.append('=');
        sb.append(((this.id == null)?"<null>":this.id));
        sb.append(',');
        sb.append("title");
        sb.append('=');
        sb.append(((this.title == null)?"<null>":this.title));
        sb.append(',');
        sb.append("type");
        sb.append('=');
        sb.append(((this.type == null)?"<null>":this.type));
        sb.append(',');
        sb.append("decimalNumber");
        sb.append('=');
        sb.append(((this.decimalNumber == null)?"<null>":this.decimalNumber));
        sb.append(',');
        sb.append("currency");
        sb.append('=');
        sb.append(((this.currency == null)?"<null>":this.currency));
        sb.append(',');
        sb.append("fuelGroup");
        sb.append('=');
        sb.append(((this.fuelGroup == null)?"<null>":this.fuelGroup));
        sb.append(',');
        sb.append("isFuel");
        sb.append('=');
        sb.append(((this.isFuel == null)?"<null>":this.isFuel));
        sb.append(',');
        sb.append("isUseSystem");
        sb.append('=');
        sb.append(((this.isUseSystem == null)?"<null>":this.isUseSystem));
        sb.append(',');
        sb.append("isUnloadTerminal");
        sb.append('=');
        sb.append(((this.isUnloadTerminal == null)?"<null>":this.isUnloadTerminal));
        sb.append(',');
        sb.append("usePlatDoc");
        sb.append('=');
        sb.append(((this.usePlatDoc == null)?"<null>":this.usePlatDoc));
        sb.append(',');
        sb.append("isEnabledCp");
        sb.append('=');
        sb.append(((this.isEnabledCp == null)?"<null>":this.isEnabledCp));
        sb.append(',');
        sb.append("isPlatBonus");
        sb.append('=');
        sb.append(((this.isPlatBonus == null)?"<null>":this.isPlatBonus));
        sb.append(',');
        sb.append("versionId");
        sb.append('=');
        sb.append(((this.versionId == null)?"<null>":this.versionId));
        sb.append(',');
        sb.append("fuel");
        sb.append('=');
        // The nested fuel object prints through its own toString, so that part of the text takes
        // its format from that class.
        sb.append(((this.fuel == null)?"<null>":this.fuel));
        sb.append(',');
        sb.append("editDateUtc");
        sb.append('=');
        sb.append(((this.editDateUtc == null)?"<null>":this.editDateUtc));
        sb.append(',');
        // Every field above leaves a trailing comma, and this swaps it for the closing bracket.
        // With id=7 and the rest null, the text ends ...,editDateUtc=<null>].
        if (sb.charAt((sb.length()- 1)) == ',') {
            sb.setCharAt((sb.length()- 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Getters return the stored reference as is, null included. The setters below replace it with
     * no checks, so any field can be set to null or to any value.
     */
    public Integer getCurrency() {
        return currency;
    }

    public Integer getDecimalNumber() {
        return decimalNumber;
    }

    public String getEditDateUtc() {
        return editDateUtc;
    }

    public FCFuel getFuel() {
        return fuel;
    }

    public Integer getFuelGroup() {
        return fuelGroup;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsEnabledCp() {
        return isEnabledCp;
    }

    public Boolean getIsFuel() {
        return isFuel;
    }

    public Boolean getIsPlatBonus() {
        return isPlatBonus;
    }

    public Boolean getIsUnloadTerminal() {
        return isUnloadTerminal;
    }

    public Boolean getIsUseSystem() {
        return isUseSystem;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public Boolean getUsePlatDoc() {
        return usePlatDoc;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setDecimalNumber(Integer decimalNumber) {
        this.decimalNumber = decimalNumber;
    }

    public void setEditDateUtc(String editDateUtc) {
        this.editDateUtc = editDateUtc;
    }

    public void setFuel(FCFuel fuel) {
        this.fuel = fuel;
    }

    public void setFuelGroup(Integer fuelGroup) {
        this.fuelGroup = fuelGroup;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsEnabledCp(Boolean isEnabledCp) {
        this.isEnabledCp = isEnabledCp;
    }

    public void setIsFuel(Boolean isFuel) {
        this.isFuel = isFuel;
    }

    public void setIsPlatBonus(Boolean isPlatBonus) {
        this.isPlatBonus = isPlatBonus;
    }

    public void setIsUnloadTerminal(Boolean isUnloadTerminal) {
        this.isUnloadTerminal = isUnloadTerminal;
    }

    public void setIsUseSystem(Boolean isUseSystem) {
        this.isUseSystem = isUseSystem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUsePlatDoc(Boolean usePlatDoc) {
        this.usePlatDoc = usePlatDoc;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }
}
