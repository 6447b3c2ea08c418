package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Link payload of a page item: the route opened on tap and the picture shown.
 * LMLinkItemBean decodes into this class or one of its subclasses, chosen by componentType.
 */
public class LMLinkBean {

    /** Route string for LMRouteManager.parseRoute; null or empty means no target. */
    @SerializedName("linkUrl")
    private String linkUrl;
    @SerializedName("picUrl")
    private String picUrl;

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
