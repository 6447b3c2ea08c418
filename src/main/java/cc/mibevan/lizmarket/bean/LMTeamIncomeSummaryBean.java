package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Team orders and turnover of one month.
 */
public class LMTeamIncomeSummaryBean {

    /**
     * The month as a preformatted String; may be empty.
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
