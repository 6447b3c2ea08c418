package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Sales totals shown on the home page.
 */
public class LMHomeSaleBean {

    /** Both amounts stay Strings as sent; parse them before any arithmetic. */
    @SerializedName("todaySale")
    private String todaySale;
    @SerializedName("totalSale")
    private String totalSale;

    public String getTodaySale() {
        return todaySale;
    }

    public String getTotalSale() {
        return totalSale;
    }
}
