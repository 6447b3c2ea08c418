package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Latest app version from the server, compared with the installed versionCode.
 */
public class LMAppVersionBean {

    @SerializedName("appUrl")
    private String appUrl;
    @SerializedName("description")
    private String description;
    /** Installed versions below this must update. */
    @SerializedName("minVersionCode")
    private int minVersionCode;
    @SerializedName("versionCode")
    private int versionCode;

    public String getAppUrl() {
        return appUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
