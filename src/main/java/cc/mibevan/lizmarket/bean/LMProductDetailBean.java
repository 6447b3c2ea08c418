/*
 * Holds one product's detail as Gson reads it from JSON: each field is filled from the key named
 * in its @SerializedName, and the nested ProductMediasBean list carries the product's pictures or
 * other media. Callers only read the parsed values through getters; extraPrice is the one field
 * they can replace afterwards. A key absent from the JSON leaves its field at the Java default:
 * null for the Strings and the list, 0 for the ints, false for addStoreFlag.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product detail (brief) shown on the product page and in the size popup.
 */
public class LMProductDetailBean {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("coverPhoto")
    private String coverPhoto;
    /**
     * Prices and the express fee stay Strings exactly as sent; parse them before any arithmetic.
     */
    @SerializedName("showPrice")
    private String showPrice;
    @SerializedName("marketPrice")
    private String marketPrice;
    @SerializedName("costPrice")
    private String costPrice;
    @SerializedName("earnPrice")
    private String earnPrice;
    @SerializedName("extraPrice")
    private String extraPrice;
    /**
     * 默认运费; shown as "0.00" when empty.
     */
    @SerializedName("defaultExpressFee")
    private String defaultExpressFee;
    /**
     * 发货地
     */
    @SerializedName("dispatchPlace")
    private String dispatchPlace;
    /**
     * A missing key reads as 0, the same value as a real empty stock, so the two cannot be told
     * apart here.
     */
    @SerializedName("inventory")
    private int inventory;
    @SerializedName("totalSaledQuantity")
    private int totalSaledQuantity;
    @SerializedName("sourceType")
    private int sourceType;
    /**
     * 1 = on sale; any other value shows the sold-out bar.
     */
    @SerializedName("status")
    private int status;
    /**
     * 是否已加入小店
     */
    @SerializedName("addStoreFlag")
    private boolean addStoreFlag;
    /**
     * Null, not an empty list, when the key is absent, so check it before iterating.
     */
    @SerializedName("productMedias")
    private List<ProductMediasBean> productMedias;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getEarnPrice() {
        return earnPrice;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    /**
     * Replaces the parsed text as given, with no parsing or check, so it must already be in the
     * same format the server sends.
     */
    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

    public String getDefaultExpressFee() {
        return defaultExpressFee;
    }

    public String getDispatchPlace() {
        return dispatchPlace;
    }

    public int getInventory() {
        return inventory;
    }

    public int getTotalSaledQuantity() {
        return totalSaledQuantity;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns false both when the server sends false and when the key is missing.
     */
    public boolean isAddStoreFlag() {
        return addStoreFlag;
    }

    /**
     * Returns the parsed list itself, so a caller that changes it changes this bean.
     */
    public List<ProductMediasBean> getProductMedias() {
        return productMedias;
    }

    /**
     * Product media; only types 1 and 2 go into the banner.
     */
    public static class ProductMediasBean {

        /**
         * An int, so a missing type reads as 0, which is neither 1 nor 2 and keeps the entry out
         * of the banner.
         */
        @SerializedName("type")
        private int type;
        @SerializedName("path")
        private String path;

        public int getType() {
            return type;
        }

        public String getPath() {
            return path;
        }
    }
}
