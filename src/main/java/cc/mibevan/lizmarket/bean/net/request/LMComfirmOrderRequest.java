/*
 * Request body for confirming an order. It carries payment and source settings, the delivery
 * address id, promotion ids, and a list of split orders, each listing its goods by product, SKU
 * and quantity. Gson walks the nested static classes, so the JSON nests the same way:
 * splitOrderInfos holds objects that each hold goodsSimpleInfos. Fields that are never set stay
 * null and are omitted under Gson's defaults.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LMComfirmOrderRequest {

    @SerializedName("paymentType")
    private String paymentType;
    /**
     * This field has no annotation, so Gson uses the field name itself, teamBuyingId, as the JSON
     * key.
     */
    private String teamBuyingId;
    /**
     * The JSON key comes from the annotation, so it stays persionalId even if the Java field is
     * renamed.
     */
    @SerializedName("persionalId")
    private String persionalId;

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTeamBuyingId() {
        return teamBuyingId;
    }

    public void setTeamBuyingId(String teamBuyingId) {
        this.teamBuyingId = teamBuyingId;
    }

    public String getPersionalId() {
        return persionalId;
    }

    public void setPersionalId(String persionalId) {
        this.persionalId = persionalId;
    }

    /**
     * Unlike the cart requests, sourceSys and sourceType are Strings here, so they are left out
     * when unset instead of being sent as 0.
     */
    @SerializedName("sourceSys")
    private String sourceSys;
    @SerializedName("sourceType")
    private String sourceType;
    /**
     * addressId
     */
    @SerializedName("toAddrId")
    private String toAddrId;
    /**
     * A null list leaves the key out, while an empty list is written as [].
     */
    @SerializedName("promotionIds")
    private List<String> promotionIds;
    @SerializedName("splitOrderInfos")
    private List<SplitOrderInfosBean> splitOrderInfos;

    public String getSourceSys() {
        return sourceSys;
    }

    public void setSourceSys(String sourceSys) {
        this.sourceSys = sourceSys;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getToAddrId() {
        return toAddrId;
    }

    public void setToAddrId(String toAddrId) {
        this.toAddrId = toAddrId;
    }

    public List<String> getPromotionIds() {
        return promotionIds;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in the request when it
     * is serialized.
     */
    public void setPromotionIds(List<String> promotionIds) {
        this.promotionIds = promotionIds;
    }

    public List<SplitOrderInfosBean> getSplitOrderInfos() {
        return splitOrderInfos;
    }

    public void setSplitOrderInfos(List<SplitOrderInfosBean> splitOrderInfos) {
        this.splitOrderInfos = splitOrderInfos;
    }

    /**
     * One split order: an order number, a comment and the goods that belong to it.
     */
    public static class SplitOrderInfosBean {

        @SerializedName("comments")
        private String comments;
        @SerializedName("orderNo")
        private String orderNo;
        @SerializedName("goodsSimpleInfos")
        private List<GoodsSimpleInfosBean> goodsSimpleInfos;

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public List<GoodsSimpleInfosBean> getGoodsSimpleInfos() {
            return goodsSimpleInfos;
        }

        public void setGoodsSimpleInfos(List<GoodsSimpleInfosBean> goodsSimpleInfos) {
            this.goodsSimpleInfos = goodsSimpleInfos;
        }

        /**
         * One line of goods inside a split order. quantity is a primitive int and is sent as 0
         * when not set.
         */
        public static class GoodsSimpleInfosBean {

            @SerializedName("productId")
            private String productId;
            @SerializedName("quantity")
            private int quantity;
            @SerializedName("skuId")
            private String skuId;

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

            public String getSkuId() {
                return skuId;
            }

            public void setSkuId(String skuId) {
                this.skuId = skuId;
            }
        }
    }
}
