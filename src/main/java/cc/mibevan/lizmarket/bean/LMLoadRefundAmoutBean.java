/*
 * Gson model for two balance amounts, both read as strings from the keys fulfillAmount and
 * refundAmount; a missing key leaves null, and any arithmetic needs parsing first.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMLoadRefundAmoutBean {

    @SerializedName("fulfillAmount")
    private String fulfillAmount;//可用余额
    @SerializedName("refundAmount")
    private String refundAmount;//待退款余额

    public String getFulfillAmount() {
        return fulfillAmount;
    }

    public void setFulfillAmount(String fulfillAmount) {
        this.fulfillAmount = fulfillAmount;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(String refundAmount) {
        this.refundAmount = refundAmount;
    }
}
