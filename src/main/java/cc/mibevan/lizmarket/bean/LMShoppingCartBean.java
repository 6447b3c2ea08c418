package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One shopping cart line. The public isChecked/isShowHead flags are UI state of the cart list.
 */
public class LMShoppingCartBean {

    /**
     * 购物车ID
     */
    @SerializedName("id")
    private String id;
    @SerializedName("productId")
    private String productId;
    @SerializedName("skuId")
    private String skuId;
    @SerializedName("realSkuId")
    private String realSkuId;
    @SerializedName("skuName")
    private String skuName;
    @SerializedName("skuPic")
    private String skuPic;
    @SerializedName("quantity")
    private int quantity;
    /**
     * Prices stay Strings exactly as sent; parse them before any arithmetic.
     */
    @SerializedName("totalPrice")
    private String totalPrice;
    @SerializedName("earnPrice")
    private String earnPrice;
    /**
     * 库存是否充足; false when the key is absent, which marks the line disabled.
     */
    @SerializedName("isEnough")
    private boolean isEnough;
    /**
     * 价格是否有效; false when the key is absent, which marks the line disabled.
     */
    @SerializedName("isPriceValid")
    private boolean isPriceValid;
    @SerializedName("productSkuOvMap")
    private List<ProductSkuOvMapBean> productSkuOvMap;

    /**
     * Ticked in the cart list. Local state, starts false.
     */
    public boolean isChecked;

    /**
     * Set on the first disabled line so the list shows the disabled-section head above it.
     */
    public boolean isShowHead;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getRealSkuId() {
        return realSkuId;
    }

    public void setRealSkuId(String realSkuId) {
        this.realSkuId = realSkuId;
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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getEarnPrice() {
        return earnPrice;
    }

    public void setEarnPrice(String earnPrice) {
        this.earnPrice = earnPrice;
    }

    /**
     * Accessor names keep the field's "is" prefix, giving isIsEnough.
     */
    public boolean isIsEnough() {
        return isEnough;
    }

    public boolean isIsPriceValid() {
        return isPriceValid;
    }

    public List<ProductSkuOvMapBean> getProductSkuOvMap() {
        return productSkuOvMap;
    }

    public void setProductSkuOvMap(List<ProductSkuOvMapBean> productSkuOvMap) {
        this.productSkuOvMap = productSkuOvMap;
    }

    /**
     * One selected option of the line's SKU.
     */
    public static class ProductSkuOvMapBean {

        @SerializedName("optionName")
        private String optionName;
        @SerializedName("optionValue")
        private String optionValue;

        public String getOptionName() {
            return optionName;
        }

        public String getOptionValue() {
            return optionValue;
        }
    }
}
