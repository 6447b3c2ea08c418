/*
 * Holds the Gson-mapped reply of an order confirmation: a top-level first order id plus two nested
 * objects, one with payment details and one with group-purchase figures. Gson fills the fields by
 * their @SerializedName keys, and callers read them through getters and setters that only store
 * and return values without checking them. A key absent from the JSON leaves a reference field
 * null and an int field 0, so callers should check for null before reaching into the nested beans.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LMOrderConfirmBean {

    @SerializedName("paymentInfo")
    private PaymentInfoBean paymentInfo;
    private String firstOrderId;
    @SerializedName("commercialGroupInfo")
    private CommercialGroupInfoBean commercialGroupInfo;

    public String getFirstOrderId() {
        return firstOrderId;
    }

    public void setFirstOrderId(String firstOrderId) {
        this.firstOrderId = firstOrderId;
    }

    public CommercialGroupInfoBean getCommercialGroupInfo() {
        return commercialGroupInfo;
    }

    public void setCommercialGroupInfo(CommercialGroupInfoBean commercialGroupInfo) {
        this.commercialGroupInfo = commercialGroupInfo;
    }

    public PaymentInfoBean getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfoBean paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * Payment details nested under the paymentInfo key.
     */
    public static class PaymentInfoBean {

        @SerializedName("id")
        private String id;
        /**
         * Typed Object so Gson accepts any JSON shape here; the result is a String, Double, map or
         * list depending on the payload, and callers must check its runtime type before casting.
         */
        @SerializedName("orderString")
        private Object orderString;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getOrderString() {
            return orderString;
        }

        public void setOrderString(Object orderString) {
            this.orderString = orderString;
        }
    }

    /**
     * Group-purchase totals and progress nested under commercialGroupInfo. Prices are kept as the
     * strings received, so any arithmetic needs parsing by the caller, and a null or unparsable
     * value surfaces there, not here.
     */
    public static class CommercialGroupInfoBean {

        @SerializedName("discountedPrice")
        private String discountedPrice;
        @SerializedName("expressPrice")
        private String expressPrice;
        @SerializedName("id")
        private String id;
        /**
         * Plain ints: a missing key reads as 0, which cannot be told apart from a real count of
         * zero.
         */
        @SerializedName("orderCount")
        private int orderCount;
        @SerializedName("completedCount")
        private int completedCount;
        /**
         * Wildcard list, so Gson builds untyped elements, typically maps for JSON objects; nothing
         * in this class converts them into order beans.
         */
        @SerializedName("orders")
        private List<?> orders;
        @SerializedName("productPrice")
        private String productPrice;
        /**
         * The meaning of each status code is not defined in this class; 0 also appears when the
         * key is missing.
         */
        @SerializedName("status")
        private int status;
        @SerializedName("groupNo")
        private String groupNo;
        @SerializedName("creatorId")
        private String creatorId;
        @SerializedName("totalPrice")
        private String totalPrice;
        @SerializedName("realChargePrice")
        private String realChargePrice;

        public String getDiscountedPrice() {
            return discountedPrice;
        }

        public void setDiscountedPrice(String discountedPrice) {
            this.discountedPrice = discountedPrice;
        }

        public String getExpressPrice() {
            return expressPrice;
        }

        public void setExpressPrice(String expressPrice) {
            this.expressPrice = expressPrice;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public void setOrderCount(int orderCount) {
            this.orderCount = orderCount;
        }

        public int getCompletedCount() {
            return completedCount;
        }

        public void setCompletedCount(int completedCount) {
            this.completedCount = completedCount;
        }

        public List<?> getOrders() {
            return orders;
        }

        public void setOrders(List<?> orders) {
            this.orders = orders;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(String productPrice) {
            this.productPrice = productPrice;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getGroupNo() {
            return groupNo;
        }

        public void setGroupNo(String groupNo) {
            this.groupNo = groupNo;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getRealChargePrice() {
            return realChargePrice;
        }

        public void setRealChargePrice(String realChargePrice) {
            this.realChargePrice = realChargePrice;
        }
    }
}
