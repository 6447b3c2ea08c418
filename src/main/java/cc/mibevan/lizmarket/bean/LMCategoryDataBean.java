package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Category page data: the category list plus the md5 used to ask whether it changed.
 */
public class LMCategoryDataBean {

    @SerializedName("md5")
    private String md5;
    @SerializedName("data")
    private List<LMCategoryBean> data;

    public String getMd5() {
        return md5;
    }

    public List<LMCategoryBean> getData() {
        return data;
    }

    public void setData(List<LMCategoryBean> data) {
        this.data = data;
    }
}
