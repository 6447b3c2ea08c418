/*
 * Request body pairing an id with a list of address beans. Gson serializes the list as a JSON
 * array under customAddrsProfiles.
 */
package cc.mibevan.lizmarket.bean.net.request;

import cc.mibevan.lizmarket.bean.LMUserAddressBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LMCustomerAddressRequest {
    @SerializedName("customAddrsProfiles")
    private List<LMUserAddressBean> customAddrsProfiles;

    @SerializedName("id")
    private String id;

    /**
     * Stores the caller's list rather than a copy, so changes made to it before sending show up in
     * the JSON.
     */
    public void setCustomAddrsProfiles(
            List<LMUserAddressBean> customAddrsProfiles) {
        this.customAddrsProfiles = customAddrsProfiles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<LMUserAddressBean> getCustomAddrsProfiles() {
        return customAddrsProfiles;
    }

    public String getId() {
        return id;
    }
}
