package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat bind state for a login code: a bound account logs in with unionId, an unbound one goes
 * to phone login with id.
 */
public class LMWeChatLoginBean {

    @SerializedName("id")
    private String id;
    @SerializedName("unionId")
    private String unionId;
    /**
     * 是否已绑定; the key is spelled "hasBanded" as sent.
     */
    @SerializedName("hasBanded")
    private boolean hasBanded;

    public String getId() {
        return id;
    }

    public String getUnionId() {
        return unionId;
    }

    public boolean isHasBanded() {
        return hasBanded;
    }
}
