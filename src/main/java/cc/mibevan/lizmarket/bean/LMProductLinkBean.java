package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Recommended product link of the home page (componentType 4).
 */
public class LMProductLinkBean extends LMLinkBean {

    @SerializedName("title")
    private String title;
    /** price and commission stay Strings as sent; parse them before any arithmetic. */
    @SerializedName("price")
    private String price;
    @SerializedName("commission")
    private String commission;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public String getCommission() {
        return commission;
    }
}
