/*
 * Holds one station record as flat fields: two int ids, location text, a phone, latitude and
 * longitude, and groups of fuel and service fields, all fuel and service values kept as Strings.
 * Values enter only through setters and leave through getters or the debug toString, with no
 * validation, parsing or derived state between them. toString walks every field in declaration
 * order and marks unset Strings as <null>.
 */
package ua.allenex.brsm.models;

/**
 * With no constructor declared, every String starts null, both ints start at 0 and both doubles at
 * 0.0; an item built field by field keeps those defaults for whatever was never set.
 */
public class FFSDBItem {
    /**
     * ID and ffs_id are two independent ints with their own accessors; nothing here keeps them
     * equal or ties one to the other.
     */
    private int ID;
    private int ffs_id;
    /**
     * The update date is stored as plain text, so no date parsing or format check happens in this
     * class.
     */
    private String updateDate;
    private String region;
    private String city;
    private String address;
    private String houseNumber;
    private String phone;
    /**
     * Coordinates default to 0.0, which this class cannot tell apart from a real zero coordinate,
     * so code that needs to know whether a location was set must track that itself.
     */
    private double latitude;
    private double longitude;
    /**
     * Fuel values are Strings rather than numbers or booleans; whatever text a setter passes is
     * stored and printed unchanged.
     */
    private String fuelMetan;
    private String fuelGas;
    private String fuelDt;
    private String fuelDtEuro;
    private String fuel80;
    private String fuel92;
    private String fuel95;
    private String fuel95Euro;
    private String fuel95Premium;
    /**
     * Service fields follow the same String convention as the fuel fields, so a caller deciding
     * whether a service exists must interpret the stored text itself.
     */
    private String wc;
    private String carWash;
    private String visaMastercard;
    private String speedTir;
    private String tir;
    private String shop;
    private String coffee;
    private String shower;
    private String washer;
    private String iron;
    private String wifi;
    /**
     * extId is a String, unlike the two int ids above, so it can hold non-numeric text and is null
     * when unset.
     */
    private String extId;
    private String npParcelMachine;

    /**
     * Debug text only. Values are not escaped, so a comma, '=' or ']' inside a string makes the
     * output impossible to split back into fields. Example with nothing set:
     * "ua.allenex.brsm.models.FFSDBItem@1b6d3586[ID=0,ffs_id=0,updateDate=<null>,...,npParcelMachine=<null>]".
     */
    @Override
    public String toString() {
        // The header mirrors Object.toString with the class name, '@' and the identity hash in
        // hex, so two items with identical fields still print different headers.
        StringBuilder builder = new StringBuilder();
        builder.append(FFSDBItem.class.getName())
                .append('@')
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append('[');
        // Primitive fields are appended with no null check since they cannot be null; an unset ID
        // prints as ID=0.
        builder.append("ID");
        builder.append('=');
        builder.append(((this.ID)));
        builder.append(',');
        builder.append("ffs_id");
        builder.append('=');
        builder.append(((this.ffs_id)));
        builder.append(',');
        builder.append("updateDate");
        builder.append('=');
        // StringBuilder.append would print a null String as the four letters null, which could not
        // be told apart from a field holding that text; the <null> marker keeps the two cases
        // apart.
        builder.append(((this.updateDate == null) ? "<null>" : this.updateDate));
        builder.append(',');
        builder.append("region");
        builder.append('=');
        builder.append(((this.region == null) ? "<null>" : this.region));
        builder.append(',');
        builder.append("city");
        builder.append('=');
        builder.append(((this.city == null) ? "<null>" : this.city));
        builder.append(',');
        builder.append("address");
        builder.append('=');
        builder.append(((this.address == null) ? "<null>" : this.address));
        builder.append(',');
        builder.append("houseNumber");
        builder.append('=');
        builder.append(((this.houseNumber == null) ? "<null>" : this.houseNumber));
        builder.append(',');
        builder.append("phone");
        builder.append('=');
        builder.append(((this.phone == null) ? "<null>" : this.phone));
        builder.append(',');
        builder.append("latitude");
        builder.append('=');
        // append(double) uses Double.toString, so 50.45 prints as 50.45 and an unset coordinate
        // prints as 0.0.
        builder.append(((this.latitude)));
        builder.append(',');
        builder.append("longitude");
        builder.append('=');
        builder.append(((this.longitude)));
        builder.append(',');
        builder.append("fuelMetan");
        builder.append('=');
        builder.append(((this.fuelMetan == null) ? "<null>" : this.fuelMetan));
        builder.append(',');
        builder.append("fuelGas");
        builder.append('=');
        builder.append(((this.fuelGas == null) ? "<null>" : this.fuelGas));
        builder.append(',');
        builder.append("fuelDt");
        builder.append('=');
        builder.append(((this.fuelDt == null) ? "<null>" : this.fuelDt));
        builder.append(',');
        builder.append("fuelDtEuro");
        builder.append('=');
        builder.append(((this.fuelDtEuro == null) ? "<null>" : this.fuelDtEuro));
        builder.append(',');
        builder.append("fuel80");
        builder.append('=');
        builder.append(((this.fuel80 == null) ? "<null>" : this.fuel80));
        builder.append(',');
        builder.append("fuel92");
        builder.append('=');
        builder.append(((this.fuel92 == null) ? "<null>" : this.fuel92));
        builder.append(',');
        builder.append("fuel95");
        builder.append('=');
        builder.append(((this.fuel95 == null) ? "<null>" : this.fuel95));
        builder.append(',');
        builder.append("fuel95Euro");
        builder.append('=');
        builder.append(((this.fuel95Euro == null) ? "<null>" : this.fuel95Euro));
        builder.append(',');
        builder.append("fuel95Premium");
        builder.append('=');
        builder.append(((this.fuel95Premium == null) ? "<null>" : this.fuel95Premium));
        builder.append(',');
        builder.append("wc");
        builder.append('=');
        builder.append(((this.wc == null) ? "<null>" : this.wc));
        builder.append(',');
        builder.append("carWash");
        builder.append('=');
        builder.append(((this.carWash == null) ? "<null>" : this.carWash));
        builder.append(',');
        builder.append("visaMastercard");
        builder.append('=');
        builder.append(((this.visaMastercard == null) ? "<null>" : this.visaMastercard));
        builder.append(',');
        builder.append("speedTir");
        builder.append('=');
        builder.append(((this.speedTir == null) ? "<null>" : this.speedTir));
        builder.append(',');
        builder.append("tir");
        builder.append('=');
        builder.append(((this.tir == null) ? "<null>" : this.tir));
        builder.append(',');
        builder.append("shop");
        builder.append('=');
        builder.append(((this.shop == null) ? "<null>" : this.shop));
        builder.append(',');
        builder.append("coffee");
        builder.append('=');
        builder.append(((this.coffee == null) ? "<null>" : this.coffee));
        builder.append(',');
        builder.append("shower");
        builder.append('=');
        builder.append(((this.shower == null) ? "<null>" : this.shower));
        builder.append(',');
        builder.append("washer");
        builder.append('=');
        builder.append(((this.washer == null) ? "<null>" : this.washer));
        builder.append(',');
        builder.append("iron");
        builder.append('=');
        builder.append(((this.iron == null) ? "<null>" : this.iron));
        builder.append(',');
        builder.append("wifi");
        builder.append('=');
        builder.append(((this.wifi == null) ? "<null>" : this.wifi));
        builder.append(',');
        builder.append("extId");
        builder.append('=');
        builder.append(((this.extId == null) ? "<null>" : this.extId));
        builder.append(',');
        builder.append("npParcelMachine");
        builder.append('=');
        // npParcelMachine is the last field, yet a comma is still appended after it, the same as
        // for every other field.
        builder.append(((this.npParcelMachine == null) ? "<null>" : this.npParcelMachine));
        builder.append(',');
        // The final character is the comma appended just above, so this branch runs and overwrites
        // it with the closing bracket, leaving no trailing separator before ].
        if (builder.charAt((builder.length()- 1)) == ',') {
            builder.setCharAt((builder.length()- 1), ']');
        } else {
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * Getters return the stored reference directly; Strings are immutable, so callers cannot
     * change the item through them.
     */
    public String getAddress() {
        return address;
    }

    public String getCarWash() {
        return carWash;
    }

    public String getCity() {
        return city;
    }

    public String getCoffee() {
        return coffee;
    }

    public String getExtId() {
        return extId;
    }

    /**
     * The underscore follows the field name, so tools that derive property names from accessors
     * see ffs_id rather than a camel-case form.
     */
    public int getFfs_id() {
        return ffs_id;
    }

    public String getFuel80() {
        return fuel80;
    }

    public String getFuel92() {
        return fuel92;
    }

    public String getFuel95() {
        return fuel95;
    }

    public String getFuel95Euro() {
        return fuel95Euro;
    }

    public String getFuel95Premium() {
        return fuel95Premium;
    }

    public String getFuelDt() {
        return fuelDt;
    }

    public String getFuelDtEuro() {
        return fuelDtEuro;
    }

    public String getFuelGas() {
        return fuelGas;
    }

    public String getFuelMetan() {
        return fuelMetan;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    /**
     * Because its first two letters are upper case, bean introspection keeps ID as the property
     * name instead of lowering the first letter.
     */
    public int getID() {
        return ID;
    }

    public String getIron() {
        return iron;
    }

    /**
     * Returns 0.0 for an item whose latitude was never set, as getLongitude does for longitude.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNpParcelMachine() {
        return npParcelMachine;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion() {
        return region;
    }

    public String getShop() {
        return shop;
    }

    public String getShower() {
        return shower;
    }

    public String getSpeedTir() {
        return speedTir;
    }

    public String getTir() {
        return tir;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getVisaMastercard() {
        return visaMastercard;
    }

    public String getWasher() {
        return washer;
    }

    public String getWc() {
        return wc;
    }

    public String getWifi() {
        return wifi;
    }

    /**
     * Setters store their argument as given: null, empty or untrimmed text is accepted, and a
     * later call simply replaces the earlier value.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCarWash(String carWash) {
        this.carWash = carWash;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoffee(String coffee) {
        this.coffee = coffee;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    /**
     * Any int is accepted, including 0 and negatives; 0 is also the value an unset id has.
     */
    public void setFfs_id(int ffs_id) {
        this.ffs_id = ffs_id;
    }

    public void setFuel80(String fuel80) {
        this.fuel80 = fuel80;
    }

    public void setFuel92(String fuel92) {
        this.fuel92 = fuel92;
    }

    public void setFuel95(String fuel95) {
        this.fuel95 = fuel95;
    }

    public void setFuel95Euro(String fuel95Euro) {
        this.fuel95Euro = fuel95Euro;
    }

    public void setFuel95Premium(String fuel95Premium) {
        this.fuel95Premium = fuel95Premium;
    }

    public void setFuelDt(String fuelDt) {
        this.fuelDt = fuelDt;
    }

    public void setFuelDtEuro(String fuelDtEuro) {
        this.fuelDtEuro = fuelDtEuro;
    }

    public void setFuelGas(String fuelGas) {
        this.fuelGas = fuelGas;
    }

    public void setFuelMetan(String fuelMetan) {
        this.fuelMetan = fuelMetan;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    /**
     * Sets ID independently of ffs_id; neither setter touches the other field.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIron(String iron) {
        this.iron = iron;
    }

    /**
     * There is no range check, so a value such as 200.0 is stored as is, outside the usual -90 to
     * 90 latitude range.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Longitude likewise accepts any double, including NaN, which toString would print as NaN.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNpParcelMachine(String npParcelMachine) {
        this.npParcelMachine = npParcelMachine;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setShower(String shower) {
        this.shower = shower;
    }

    public void setSpeedTir(String speedTir) {
        this.speedTir = speedTir;
    }

    public void setTir(String tir) {
        this.tir = tir;
    }

    /**
     * Date text is stored verbatim, so ordering or comparing items by this value compares Strings,
     * not dates.
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setVisaMastercard(String visaMastercard) {
        this.visaMastercard = visaMastercard;
    }

    public void setWasher(String washer) {
        this.washer = washer;
    }

    public void setWc(String wc) {
        this.wc = wc;
    }

    /**
     * Like every other setter here, it has no effect beyond replacing one field.
     */
    public void setWifi(String wifi) {
        this.wifi = wifi;
    }
}
