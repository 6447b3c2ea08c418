/*
 * Request body naming a product and an extra price for it. Each value is a String written under
 * its annotated JSON key.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMAddToStoreRequest {
    @SerializedName("extraPrice")
    private String extraPrice;
    @SerializedName("productId")
    private String productId;

    public String getExtraPrice() {
        return extraPrice;
    }

    /**
     * The price is kept as text and passed through unparsed, so its format is whatever the caller
     * supplies.
     */
    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
