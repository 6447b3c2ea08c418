/*
 * Product, SKU and quantity for creating an order, held in public fields. The class is
 * Serializable, so it can be passed as a Java-serialized object as well as written as JSON.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LMCreateOrderRequest implements Serializable{

    @SerializedName("productId")
    public String productId;
    @SerializedName("skuId")
    public String skuId;
    @SerializedName("quantity")
    public int quantity;
}
