package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Hot activity link of the home page (componentType 3), shown with a title and a subtitle.
 */
public class LMHotActivityLinkBean extends LMLinkBean {

    @SerializedName("title")
    private String title;
    @SerializedName("subTitle")
    private String subTitle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
