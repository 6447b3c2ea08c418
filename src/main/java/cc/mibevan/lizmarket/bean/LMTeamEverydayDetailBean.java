package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Team orders and turnover of one day.
 */
public class LMTeamEverydayDetailBean {

    /**
     * The day as a preformatted String, also passed on to the day's detail screen.
     */
    @SerializedName("date")
    private String date;
    @SerializedName("totalOrder")
    private int totalOrder;
    /**
     * Kept as sent; parse before any arithmetic.
     */
    @SerializedName("totalAmount")
    private String totalAmount;

    public String getDate() {
        return date;
    }

    public int getTotalOrder() {
        return totalOrder;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
