/*
 * Request body for changing an existing cart entry. It has the same shape as the add request but
 * is keyed by cartId and has no sourceType. Setters return this so calls can be chained.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMCartUpdateRequest {

    @SerializedName("cartId")
    private String cartId;
    @SerializedName("comments")
    private String comments;
    @SerializedName("extraPrice")
    private String extraPrice;
    @SerializedName("productId")
    private String productId;
    /**
     * This is always written, as 0 when setQuantity is never called.
     */
    @SerializedName("quantity")
    private int quantity = 0;
    @SerializedName("realSkuId")
    private String realSkuId;
    @SerializedName("skuId")
    private String skuId;

    /**
     * This is the only constructor, so every instance starts with a cart id; there is no
     * no-argument constructor.
     */
    public LMCartUpdateRequest(String cartId) {
        this.cartId = cartId;
    }

    public String getCartId() {
        return cartId;
    }

    /**
     * Replaces the id given to the constructor. Passing null removes the cartId key from the JSON
     * under Gson's default settings.
     */
    public LMCartUpdateRequest setCartId(String cartId) {
        this.cartId = cartId;
        return this;
    }

    public String getComments() {
        return comments;
    }

    public LMCartUpdateRequest setComments(String comments) {
        this.comments = comments;
        return this;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public LMCartUpdateRequest setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public LMCartUpdateRequest setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    public LMCartUpdateRequest setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public String getRealSkuId() {
        return realSkuId;
    }

    public LMCartUpdateRequest setRealSkuId(String realSkuId) {
        this.realSkuId = realSkuId;
        return this;
    }

    public String getSkuId() {
        return skuId;
    }

    public LMCartUpdateRequest setSkuId(String skuId) {
        this.skuId = skuId;
        return this;
    }
}
