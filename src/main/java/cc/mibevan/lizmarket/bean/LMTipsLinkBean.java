package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Notice (tips) link of the home page (componentType 5): an icon and a route.
 */
public class LMTipsLinkBean extends LMLinkBean {

    @SerializedName("iconUrl")
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }
}
