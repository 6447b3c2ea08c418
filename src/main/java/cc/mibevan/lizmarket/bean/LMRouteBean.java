package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A routed section such as the splash ads: its link items, each decoded by componentType.
 * Non-final with an implicit no-arg constructor, because LMCategoryBean extends it.
 */
public class LMRouteBean {

    @SerializedName("linkItems")
    private List<LMLinkItemBean> linkItems;

    public List<LMLinkItemBean> getLinkItems() {
        return linkItems;
    }
}
