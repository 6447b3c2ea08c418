package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 分享链接请求实体: what to share (shareType 0 product, 1 store, 2 group buy) and its id.
 */
public class LMShareUrlRequest {

    /**
     * Product or group-buy id; left out for a store share.
     */
    @SerializedName("id")
    private String id;
    /**
     * The ints are primitive, so they are always sent (0 when not set).
     */
    @SerializedName("shareType")
    private int shareType;
    @SerializedName("sourceType")
    private int sourceType;
    /**
     * 加价, kept as a String.
     */
    @SerializedName("extraPrice")
    private String extraPrice;

    public void setId(String id) {
        this.id = id;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }
}
