/*
 * Builds the JSON body that asks for the largest refundable amount: the order ids plus a list of
 * items, each with a quantity. There are setters only, so the caller fills the object, including
 * the nested items, before Gson serializes it.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 最大退款金额请求实体: the order and the items (with quantities) to refund.
 */
public class LMLoadRefundAmountReq {

    @SerializedName("orderId")
    private String orderId;
    @SerializedName("purchaseInsId")
    private String purchaseInsId;
    @SerializedName("goodsItems")
    private List<GoodsItemsBean> goodsItems;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPurchaseInsId(String purchaseInsId) {
        this.purchaseInsId = purchaseInsId;
    }

    public void setGoodsItems(List<GoodsItemsBean> goodsItems) {
        this.goodsItems = goodsItems;
    }

    /**
     * A checked item; itemId carries the SKU id.
     */
    public static class GoodsItemsBean {

        @SerializedName("itemId")
        private String itemId;
        /**
         * An int, so a quantity that is never set is sent as 0 rather than left out.
         */
        @SerializedName("quantity")
        private int quantity;

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }
}
