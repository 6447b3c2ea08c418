/*
 * Request body for adding an item to the cart. Every setter returns this, so calls can be chained,
 * for example new LMCartAddRequest().setProductId(p).setSkuId(s).setQuantity(2), and the result is
 * handed to Gson.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMCartAddRequest {

    @SerializedName("comments")
    private String comments;
    @SerializedName("extraPrice")
    private String extraPrice;
    @SerializedName("productId")
    private String productId;
    /**
     * The explicit 0 is the same as the int default. Because quantity is primitive it is always
     * written, so an unset request sends 0.
     */
    @SerializedName("quantity")
    private int quantity = 0;
    @SerializedName("realSkuId")
    private String realSkuId;
    /**
     * skuId and realSkuId are separate keys; each is sent when set and omitted when null.
     */
    @SerializedName("skuId")
    private String skuId;
    /**
     * sourceType has no getter, but it is still serialized because Gson reads fields directly.
     * Being an int, it goes out as 0 unless set.
     */
    @SerializedName("sourceType")
    private int sourceType;

    public LMCartAddRequest setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public String getComments() {
        return comments;
    }

    public LMCartAddRequest setComments(String comments) {
        this.comments = comments;
        return this;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public LMCartAddRequest setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public LMCartAddRequest setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public int getQuantity() {
        return quantity;
    }

    public LMCartAddRequest setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public String getRealSkuId() {
        return realSkuId;
    }

    public LMCartAddRequest setRealSkuId(String realSkuId) {
        this.realSkuId = realSkuId;
        return this;
    }

    public String getSkuId() {
        return skuId;
    }

    public LMCartAddRequest setSkuId(String skuId) {
        this.skuId = skuId;
        return this;
    }
}
