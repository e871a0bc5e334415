/*
 * Gson model of the monobanka banner settings, read only through its getters. An absent key leaves
 * that getter returning null.
 */
package ua.allenex.brsm.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Banner of the configuration's monobankaZSU JSON string. isShow 1 shows it.
 */
public class MonobankaData {
    @SerializedName("isShow")
    @Expose
    private Integer isShow;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     * isShow is boxed, so a missing key reads as null. Check for null before unboxing it or
     * comparing it with 1.
     */
    public Integer getIsShow() {
        return isShow;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
