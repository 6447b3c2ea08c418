/*
 * Gson fills this from a refund's return-shipment JSON: one ExpressTicketBean with the courier and
 * tracking fields, plus a list of RefundOrderItemBean entries for the goods sent back. The class
 * is not final, and LMSalesReturnLogisticsBean extends it without adding anything, so a field
 * added here is parsed for both. Members are read through getters only. Absent keys leave the
 * object and list null and quantity 0.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Return shipment of a refund: the express ticket and the returned items.
 */
public class LMRefundLogistics {

    /**
     * Null when no ticket is sent, so check it before calling getId() for the lookup.
     */
    @SerializedName("expressTicket")
    private ExpressTicketBean expressTicket;
    /**
     * This is the nested RefundOrderItemBean below, not ApplyDetailBean.RefundOrderItemBean of
     * LMRefundDetailBean, which has attrs but no quantity or totalPrice.
     */
    @SerializedName("refundOrderItem")
    private List<RefundOrderItemBean> refundOrderItem;

    public ExpressTicketBean getExpressTicket() {
        return expressTicket;
    }

    public List<RefundOrderItemBean> getRefundOrderItem() {
        return refundOrderItem;
    }

    /**
     * Express ticket; its id is the key for the logistics detail lookup.
     */
    public static class ExpressTicketBean {

        @SerializedName("id")
        private String id;
        /**
         * 物流状态 text
         */
        @SerializedName("statusValue")
        private String statusValue;
        @SerializedName("expressCourierName")
        private String expressCourierName;
        @SerializedName("expressNo")
        private String expressNo;
        @SerializedName("expressCourierPhone")
        private String expressCourierPhone;

        public String getId() {
            return id;
        }

        public String getStatusValue() {
            return statusValue;
        }

        public String getExpressCourierName() {
            return expressCourierName;
        }

        public String getExpressNo() {
            return expressNo;
        }

        public String getExpressCourierPhone() {
            return expressCourierPhone;
        }
    }

    /**
     * A returned item. totalPrice stays a String as sent.
     */
    public static class RefundOrderItemBean {

        @SerializedName("skuName")
        private String skuName;
        @SerializedName("skuPic")
        private String skuPic;
        @SerializedName("quantity")
        private int quantity;
        /**
         * The line total as sent; it is not computed here from quantity and a unit price.
         */
        @SerializedName("totalPrice")
        private String totalPrice;

        public String getSkuName() {
            return skuName;
        }

        public String getSkuPic() {
            return skuPic;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getTotalPrice() {
            return totalPrice;
        }
    }
}
