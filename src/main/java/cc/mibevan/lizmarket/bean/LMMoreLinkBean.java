package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * "More" category link of the home page (componentType 7): picture, title and route.
 */
public class LMMoreLinkBean extends LMLinkBean {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
