/*
 * Holds one fuel entry: a text code, an int id, a name, a price and an int sort value, with
 * getters and setters only.
 */
package ua.allenex.brsm.models;

public class FuelsItem {
    private String code;
    private int id;
    private String nameFuel;
    /**
     * Price is kept as a String, so nothing here parses or rounds it, and any numeric comparison
     * needs the caller to convert it first.
     */
    private String price;
    private int sort;

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getNameFuel() {
        return nameFuel;
    }

    public String getPrice() {
        return price;
    }

    public int getSort() {
        return sort;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNameFuel(String nameFuel) {
        this.nameFuel = nameFuel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
