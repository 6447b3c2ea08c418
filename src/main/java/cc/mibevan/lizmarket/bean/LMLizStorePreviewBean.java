/*
 * Gson model for a store preview: name and logo, order counts by state, and sales and cash-back
 * figures.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMLizStorePreviewBean {

    /**
     * Order counts are ints, so a missing key reads as 0 and cannot be told apart from a real
     * zero.
     */
    @SerializedName("delivered")
    private int delivered;
    /**
     * storeLogo is held as given; this class does no loading or checking of it.
     */
    @SerializedName("storeLogo")
    private String storeLogo;
    @SerializedName("storeName")
    private String storeName;
    /**
     * Sales and cash-back figures arrive as strings and are not parsed here; a missing key leaves
     * null, unlike the int counts.
     */
    @SerializedName("todaySale")
    private String todaySale;
    @SerializedName("totalCashBack")
    private String totalCashBack;
    /**
     * totalQuantity is an int while totalSale is text, so the two need different handling for
     * display or arithmetic.
     */
    @SerializedName("totalQuantity")
    private int totalQuantity;
    @SerializedName("totalSale")
    private String totalSale;
    @SerializedName("undelivered")
    private int undelivered;
    @SerializedName("unpaid")
    private int unpaid;

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getTodaySale() {
        return todaySale;
    }

    public void setTodaySale(String todaySale) {
        this.todaySale = todaySale;
    }

    public String getTotalCashBack() {
        return totalCashBack;
    }

    public void setTotalCashBack(String totalCashBack) {
        this.totalCashBack = totalCashBack;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(String totalSale) {
        this.totalSale = totalSale;
    }

    public int getUndelivered() {
        return undelivered;
    }

    public void setUndelivered(int undelivered) {
        this.undelivered = undelivered;
    }

    public int getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(int unpaid) {
        this.unpaid = unpaid;
    }
}
