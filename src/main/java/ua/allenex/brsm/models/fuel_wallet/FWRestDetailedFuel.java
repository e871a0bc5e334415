/*
 * Describes one fuel entry inside FWRestDetailed, with two numeric ids, a name and two activity
 * flags, filled by Gson from JSON. isActive is an Integer and isActiveBool a Boolean. They come
 * from separate keys, and nothing here keeps them in agreement.
 */
package ua.allenex.brsm.models.fuel_wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FWRestDetailedFuel {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("extId")
    @Expose
    private Integer extId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Being a boxed Integer, this may be null as well as any number, so code that tests it must
     * handle null first.
     */
    @SerializedName("isActive")
    @Expose
    private Integer isActive;
    /**
     * A null here is a third state besides true and false; unboxing it in a condition throws
     * NullPointerException.
     */
    @SerializedName("isActiveBool")
    @Expose
    private Boolean isActiveBool;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getExtId() {
        return extId;
    }

    public void setExtId(Integer extId) {
        this.extId = extId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsActiveBool() {
        return isActiveBool;
    }

    public void setIsActiveBool(Boolean isActiveBool) {
        this.isActiveBool = isActiveBool;
    }

    @Override
    public String toString() {
        // Prints id and extId side by side, for example [id=3,extId=17,...], so the two ids can be
        // told apart in logs.
        return FWRestDetailedFuel.class.getName() + '@' + Integer.toHexString(System.identityHashCode(this)) + "[id" + '=' + ((this.id == null)?"<null>":this.id) + ',' + "extId" + '=' + ((this.extId == null)?"<null>":this.extId) + ',' + "name" + '=' + ((this.name == null)?"<null>":this.name) + ',' + "isActive" + '=' + ((this.isActive == null)?"<null>":this.isActive) + ',' + "isActiveBool" + '=' + ((this.isActiveBool == null)?"<null>":this.isActiveBool) + ']';
    }
}
