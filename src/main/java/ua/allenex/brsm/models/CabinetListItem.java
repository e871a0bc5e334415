/*
 * Holds two text values and two int values, one of each per column, set and read through plain
 * setters and getters with no logic between them.
 */
package ua.allenex.brsm.models;

/**
 * No constructor is declared, so both strings start null and both ints start at 0 until their
 * setters run.
 */
public class CabinetListItem {
    private String dataOneColumn;
    private String dataTwoColumn;
    private int imgOneColumn;
    private int imgTwoColumn;

    public String getDataOneColumn() {
        return dataOneColumn;
    }

    public String getDataTwoColumn() {
        return dataTwoColumn;
    }

    public int getImgOneColumn() {
        return imgOneColumn;
    }

    public int getImgTwoColumn() {
        return imgTwoColumn;
    }

    public void setDataOneColumn(String dataOneColumn) {
        this.dataOneColumn = dataOneColumn;
    }

    public void setDataTwoColumn(String dataTwoColumn) {
        this.dataTwoColumn = dataTwoColumn;
    }

    public void setImgOneColumn(int imgOneColumn) {
        this.imgOneColumn = imgOneColumn;
    }

    public void setImgTwoColumn(int imgTwoColumn) {
        this.imgTwoColumn = imgTwoColumn;
    }
}
