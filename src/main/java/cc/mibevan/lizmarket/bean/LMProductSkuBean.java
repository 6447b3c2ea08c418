package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One SKU of a product with its option values, price, stock and pictures.
 */
public class LMProductSkuBean {

    @SerializedName("id")
    private String id;
    @SerializedName("productSkuId")
    private String productSkuId;
    /**
     * Prices stay Strings exactly as sent.
     */
    @SerializedName("showPrice")
    private String showPrice;
    @SerializedName("earnPrice")
    private String earnPrice;
    /**
     * 剩余库存; 0 when the key is absent.
     */
    @SerializedName("remainingQuantity")
    private int remainingQuantity;
    @SerializedName("sourceType")
    private int sourceType;
    @SerializedName("productSkuOvMap")
    private List<ProductSkuOvMapBean> productSkuOvMap;
    @SerializedName("productSkuMedias")
    private List<ProductSkuMediasBean> productSkuMedias;

    public String getId() {
        return id;
    }

    public String getProductSkuId() {
        return productSkuId;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getEarnPrice() {
        return earnPrice;
    }

    public int getRemainingQuantity() {
        return remainingQuantity;
    }

    public int getSourceType() {
        return sourceType;
    }

    public List<ProductSkuOvMapBean> getProductSkuOvMap() {
        return productSkuOvMap;
    }

    public List<ProductSkuMediasBean> getProductSkuMedias() {
        return productSkuMedias;
    }

    /**
     * One option of the SKU, e.g. name "颜色" with value "红色".
     */
    public static class ProductSkuOvMapBean {

        @SerializedName("optionId")
        private String optionId;
        @SerializedName("optionName")
        private String optionName;
        @SerializedName("optionValueId")
        private String optionValueId;
        @SerializedName("optionValue")
        private String optionValue;

        /**
         * UI state of the size popup: true when the current selection holds this option value.
         * Not sent by the server, so it starts false.
         */
        public boolean isExist;

        public String getOptionId() {
            return optionId;
        }

        public String getOptionName() {
            return optionName;
        }

        public String getOptionValueId() {
            return optionValueId;
        }

        public String getOptionValue() {
            return optionValue;
        }
    }

    /**
     * SKU picture.
     */
    public static class ProductSkuMediasBean {

        @SerializedName("path")
        private String path;

        public String getPath() {
            return path;
        }
    }
}
