package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Home page layout: the component list plus the md5 used to ask whether it changed.
 */
public class LMHomeDataBean {

    @SerializedName("md5")
    private String md5;
    @SerializedName("data")
    private List<LMHomeBean> data;

    public String getMd5() {
        return md5;
    }

    public List<LMHomeBean> getData() {
        return data;
    }

    public void setData(List<LMHomeBean> data) {
        this.data = data;
    }
}
