/*
 * Holds an order draft as Gson reads it, in two levels: orderSimpleInfo has one entry per split
 * order, each with its own bill and SKU list, and totalBillInfo covers the whole draft. The top
 * class and every nested class implement Serializable. Java serialization needs this across the
 * whole object graph, so a nested type without it would make writing the bean fail with
 * NotSerializableException. Amounts stay Strings as sent, so any arithmetic needs parsing first,
 * and fields the response omits stay null or 0.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Order draft returned when an order is created, split into per-shop orders plus the total bill.
 * Serializable because it is passed to AffirmOrderActivity in an Intent.
 */
public class LMCreateOrderBean implements Serializable {

    /**
     * One entry per split order; null when the key is missing.
     */
    @SerializedName("orderSimpleInfo")
    private List<OrderSimpleInfoBean> orderSimpleInfo;
    /** Set for group-buy orders only. */
    @SerializedName("teamBuyingId")
    private String teamBuyingId;
    /**
     * Bill for the whole draft; each split order also carries its own bill in billTicketInfo.
     */
    @SerializedName("totalBillInfo")
    private TotalBillInfoBean totalBillInfo;

    public List<OrderSimpleInfoBean> getOrderSimpleInfo() {
        return orderSimpleInfo;
    }

    public String getTeamBuyingId() {
        return teamBuyingId;
    }

    public void setTeamBuyingId(String teamBuyingId) {
        this.teamBuyingId = teamBuyingId;
    }

    public TotalBillInfoBean getTotalBillInfo() {
        return totalBillInfo;
    }

    /**
     * One split order: its products, bill and the buyer's message.
     */
    public static class OrderSimpleInfoBean implements Serializable {

        /** 1 or 2 marks a cross-border order, which needs the ID card. */
        @SerializedName("abroadFlag")
        private int abroadFlag;
        /** Buyer's message; written by the client before confirming. */
        @SerializedName("comments")
        private String comments;
        /**
         * Earning on this split order, kept as a String as sent; the setter lets a caller
         * overwrite it locally.
         */
        @SerializedName("earnPrice")
        private String earnPrice;
        @SerializedName("orderNo")
        private String orderNo;
        /**
         * Null when the response omits the bill for this order.
         */
        @SerializedName("billTicketInfo")
        private BillTicketInfoBean billTicketInfo;
        /**
         * One entry per ordered SKU of this split order; null when missing.
         */
        @SerializedName("goodsSkuInfos")
        private List<GoodsSkuInfosBean> goodsSkuInfos;

        public int getAbroadFlag() {
            return abroadFlag;
        }

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public String getEarnPrice() {
            return earnPrice;
        }

        public void setEarnPrice(String earnPrice) {
            this.earnPrice = earnPrice;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public BillTicketInfoBean getBillTicketInfo() {
            return billTicketInfo;
        }

        public List<GoodsSkuInfosBean> getGoodsSkuInfos() {
            return goodsSkuInfos;
        }

        /**
         * Bill of one split order. Prices stay Strings as sent.
         */
        public static class BillTicketInfoBean implements Serializable {

            /**
             * Order total as sent; unlike expressPrice it has a setter.
             */
            @SerializedName("totalPrice")
            private String totalPrice;
            @SerializedName("expressPrice")
            private String expressPrice;

            public String getTotalPrice() {
                return totalPrice;
            }

            public void setTotalPrice(String totalPrice) {
                this.totalPrice = totalPrice;
            }

            public String getExpressPrice() {
                return expressPrice;
            }
        }

        /**
         * One ordered SKU.
         */
        public static class GoodsSkuInfosBean implements Serializable {

            /**
             * Product and SKU ids are Strings, so compare them with equals.
             */
            @SerializedName("productId")
            private String productId;
            /**
             * Item count as an int, 0 when the key is missing; the setter changes only this
             * object.
             */
            @SerializedName("quantity")
            private int quantity;
            /**
             * Unit price as a String; there is no setter, so it keeps the value parsed from the
             * response.
             */
            @SerializedName("retailPrice")
            private String retailPrice;
            @SerializedName("skuId")
            private String skuId;
            @SerializedName("skuName")
            private String skuName;
            @SerializedName("skuPic")
            private String skuPic;

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public String getRetailPrice() {
                return retailPrice;
            }

            public String getSkuId() {
                return skuId;
            }

            public void setSkuId(String skuId) {
                this.skuId = skuId;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getSkuPic() {
                return skuPic;
            }

            public void setSkuPic(String skuPic) {
                this.skuPic = skuPic;
            }
        }
    }

    /**
     * Bill over all split orders. Prices stay Strings as sent.
     */
    public static class TotalBillInfoBean implements Serializable {

        @SerializedName("expressPrice")
        private String expressPrice;
        @SerializedName("productPrice")
        private String productPrice;
        /**
         * Amount to be charged, kept as a String; none of the four totals has a setter, so they
         * all hold the parsed values.
         */
        @SerializedName("realChargePrice")
        private String realChargePrice;
        @SerializedName("totalEarnPrice")
        private String totalEarnPrice;

        public String getExpressPrice() {
            return expressPrice;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getRealChargePrice() {
            return realChargePrice;
        }

        public String getTotalEarnPrice() {
            return totalEarnPrice;
        }
    }
}
