/*
 * One limit entry in LimitsFSData.limitsFuels, read by Gson: a goods item identified by both an
 * Integer goodsId and a String goodsExtId, its name, and two Double amounts.
 */
package ua.allenex.brsm.models.cabinet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LimitsFS {
    @Expose
    @SerializedName("goodsExtId")
    private String goodsExtId;
    @Expose
    @SerializedName("goodsId")
    private Integer goodsId;
    @Expose
    @SerializedName("goodsName")
    private String goodsName;
    /**
     * limitAmount and limitMaxAmount are stored as sent; nothing keeps the first at or below the
     * second, and either one is null when its key is missing from the JSON.
     */
    @Expose
    @SerializedName("limitAmount")
    private Double limitAmount;
    @Expose
    @SerializedName("limitMaxAmount")
    private Double limitMaxAmount;

    public String getGoodsExtId() {
        return goodsExtId;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public Double getLimitAmount() {
        return limitAmount;
    }

    public Double getLimitMaxAmount() {
        return limitMaxAmount;
    }

    public void setGoodsExtId(String goodsExtId) {
        this.goodsExtId = goodsExtId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setLimitAmount(Double limitAmount) {
        this.limitAmount = limitAmount;
    }

    public void setLimitMaxAmount(Double limitMaxAmount) {
        this.limitMaxAmount = limitMaxAmount;
    }
}
