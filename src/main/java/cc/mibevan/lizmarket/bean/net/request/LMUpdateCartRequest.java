/*
 * Another cart-update body, this one with plain void setters. Besides the fields of the fluent
 * update request it carries earnPrice and sourceType. It keeps Java's default no-argument
 * constructor, so cartId stays null until setCartId is called.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMUpdateCartRequest {

    @SerializedName("cartId")
    private String cartId;
    @SerializedName("comments")
    private String comments;
    @SerializedName("earnPrice")
    private String earnPrice;
    @SerializedName("extraPrice")
    private String extraPrice;
    @SerializedName("productId")
    private String productId;
    /**
     * quantity and sourceType are primitive ints, so they are always written, as 0 when never set.
     */
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("realSkuId")
    private String realSkuId;
    @SerializedName("skuId")
    private String skuId;
    @SerializedName("sourceType")
    private int sourceType;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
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

    /**
     * earnPrice is text, passed through as set; when null it is left out of the JSON under Gson's
     * defaults.
     */
    public void setEarnPrice(String earnPrice) {
        this.earnPrice = earnPrice;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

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

    public String getRealSkuId() {
        return realSkuId;
    }

    public void setRealSkuId(String realSkuId) {
        this.realSkuId = realSkuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
