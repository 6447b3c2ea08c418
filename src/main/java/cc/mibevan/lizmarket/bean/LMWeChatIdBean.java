package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat account bound to the user; an empty or null id means none is bound.
 */
public class LMWeChatIdBean {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
