/*
 * Models one order list row as Gson decodes it: the order's ids and status, its bill, buyer,
 * ordered SKUs and their labels, plus two display flags. Each nested type is a static class
 * implementing Serializable, so the whole row can be written into an Intent extra, and a field of
 * a non-Serializable type would make that write throw. Money values stay Strings throughout.
 * Status and quantities are ints that default to 0 when their keys are missing.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One row of an order list. Serializable because search results are passed on in an Intent.
 */
public class LMOrderBean implements Serializable {

    /** Group-buy team id; null for ordinary orders. */
    @SerializedName("activityInstanceId")
    private String activityInstanceId;
    /**
     * Agent commission for the whole order, a String as sent; null when the key is absent.
     */
    @SerializedName("agentTotalCommission")
    private String agentTotalCommission;
    @SerializedName("billInfo")
    private BillInfoBean billInfo;
    @SerializedName("buyerUserInfo")
    private BuyerUserInfoBean buyerUserInfo;
    /**
     * Null when the key is absent and empty for an empty array, so check both before reading the
     * first item.
     */
    @SerializedName("items")
    private List<ItemsBean> items;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("orderNo")
    private String orderNo;
    /**
     * Raw int status from the server. It is 0 when the key is missing, so a real 0 cannot be told
     * apart from an absent status.
     */
    @SerializedName("orderStatus")
    private int orderStatus;
    @SerializedName("purchaseInsId")
    private String purchaseInsId;
    /**
     * Both display flags decode to false when their keys are missing.
     */
    @SerializedName("showExtend")
    private boolean showExtend;
    @SerializedName("showPrompt")
    private boolean showPrompt;

    public String getActivityInstanceId() {
        return activityInstanceId;
    }

    public String getAgentTotalCommission() {
        return agentTotalCommission;
    }

    public BillInfoBean getBillInfo() {
        return billInfo;
    }

    public BuyerUserInfoBean getBuyerUserInfo() {
        return buyerUserInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getPurchaseInsId() {
        return purchaseInsId;
    }

    public void setPurchaseInsId(String purchaseInsId) {
        this.purchaseInsId = purchaseInsId;
    }

    public boolean isShowExtend() {
        return showExtend;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    /**
     * Order bill. Prices stay Strings as sent; parse before arithmetic.
     */
    public static class BillInfoBean implements Serializable {

        /**
         * totalPrice and expressPrice are separate Strings, so a sum must parse both first; for
         * example, "10.00" and "5.00" give 15.00.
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
     * The buyer shown on agent order rows.
     */
    public static class BuyerUserInfoBean implements Serializable {

        /**
         * Null when the order has no buyerUserInfo key, so a row must check it before reading
         * these fields.
         */
        @SerializedName("logoPath")
        private String logoPath;
        @SerializedName("userName")
        private String userName;

        public String getLogoPath() {
            return logoPath;
        }

        public void setLogoPath(String logoPath) {
            this.logoPath = logoPath;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }

    /**
     * One ordered SKU.
     */
    public static class ItemsBean implements Serializable {

        /**
         * Null when absent; each label carries only a displayValue.
         */
        @SerializedName("labels")
        private List<LabelsBean> labels;
        /**
         * marketPrice and retailPrice both stay Strings, so compare them only after parsing: as
         * text, "9.00" sorts after "10.00".
         */
        @SerializedName("marketPrice")
        private String marketPrice;
        /**
         * Decodes to 0 when absent; parse a price before multiplying by it, e.g. 3 and "2.50" give
         * 7.50.
         */
        @SerializedName("quantity")
        private int quantity;
        @SerializedName("retailPrice")
        private String retailPrice;
        @SerializedName("skuName")
        private String skuName;
        @SerializedName("skuPic")
        private String skuPic;

        public List<LabelsBean> getLabels() {
            return labels;
        }

        public String getMarketPrice() {
            return marketPrice;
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

    /**
     * One label of an ordered SKU.
     */
    public static class LabelsBean implements Serializable {

        @SerializedName("displayValue")
        private String displayValue;

        public String getDisplayValue() {
            return displayValue;
        }
    }
}
