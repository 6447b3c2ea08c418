package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An uploaded file: its id and the URL it can be loaded from.
 */
public class LMUploadFileBean {

    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
