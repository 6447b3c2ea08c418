/*
 * Carries the agent's store profile both ways: Gson fills it from the profile response, the
 * setters change it while editing, and the same shape goes out as the update body. copy gives an
 * edit its own object to work on.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The agent's store profile; also the body sent to update it.
 */
public class LMLizStoreInfoBean {

    @SerializedName("storeBackground")
    private String storeBackground;
    @SerializedName("storeDescription")
    private String storeDescription;
    @SerializedName("storeLogo")
    private String storeLogo;
    @SerializedName("storeName")
    private String storeName;

    public String getStoreBackground() {
        return storeBackground;
    }

    public void setStoreBackground(String storeBackground) {
        this.storeBackground = storeBackground;
    }

    public String getStoreDescription() {
        return storeDescription;
    }

    public void setStoreDescription(String storeDescription) {
        this.storeDescription = storeDescription;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(String storeLogo) {
        this.storeLogo = storeLogo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Returns an independent field-by-field copy, or null for null.
     */
    public static LMLizStoreInfoBean copy(LMLizStoreInfoBean src) {
        // A null source gives null rather than an empty bean, so callers must still check the
        // result.
        if (src == null) {
            return null;
        }
        LMLizStoreInfoBean bean = new LMLizStoreInfoBean();
        // Sharing the String references is enough for independence: Strings are immutable, and a
        // later setter call on the new bean replaces only its own field.
        bean.storeBackground = src.storeBackground;
        bean.storeDescription = src.storeDescription;
        bean.storeLogo = src.storeLogo;
        bean.storeName = src.storeName;
        return bean;
    }
}
