/*
 * Holds one after-sale record as Gson maps it from JSON. Each field is filled from the key named
 * in its @SerializedName, and a key missing from the response leaves its field at the Java
 * default: null for Strings and lists, 0 for status. The refunded products of a record are reached
 * through refundOrderItem, and the nested item type carries only a SKU picture per product.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One row of the buyer's or agent's after-sale (refund) list.
 */
public class LMAfterSaleListBean {

    /** Refund ticket id. */
    @SerializedName("id")
    private String id;
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("orderNo")
    private String orderNo;
    /** Kept as sent; parse before use. */
    @SerializedName("refundAmount")
    private String refundAmount;
    /**
     * Null when the key is missing, so callers must check it before iterating.
     */
    @SerializedName("refundOrderItem")
    private List<RefundOrderItemBean> refundOrderItem;
    /**
     * Numeric state code; a missing key reads as 0, so a 0 here cannot be told apart from an
     * absent status.
     */
    @SerializedName("status")
    private int status;
    /**
     * Text form sent with the code; it has no setter, so it keeps the parsed value.
     */
    @SerializedName("statusValue")
    private String statusValue;
    @SerializedName("userName")
    private String userName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getRefundAmount() {
        return refundAmount;
    }

    public List<RefundOrderItemBean> getRefundOrderItem() {
        return refundOrderItem;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * A product of the refund.
     */
    public static class RefundOrderItemBean {

        /**
         * Picture path as sent, not resolved or checked here.
         */
        @SerializedName("skuPic")
        private String skuPic;

        public String getSkuPic() {
            return skuPic;
        }

        public void setSkuPic(String skuPic) {
            this.skuPic = skuPic;
        }
    }
}
