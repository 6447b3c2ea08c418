package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Share target returned by the server: type 1 is a mini program path, type 2 an H5 page.
 */
public class LMShareUrlBean {

    @SerializedName("type")
    private int type;
    @SerializedName("uri")
    private String uri;

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
