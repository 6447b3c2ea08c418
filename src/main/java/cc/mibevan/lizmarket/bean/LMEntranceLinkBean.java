package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Icon entrance link of the home page (componentType 2): icon picture, title and route.
 */
public class LMEntranceLinkBean extends LMLinkBean {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
