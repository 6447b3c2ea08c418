package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One node of the province → city → county tree read from assets/address.json.
 */
public class LMAddressBean {

    /** Region code, e.g. "440000"; never null in the asset. */
    @SerializedName("id")
    private String id;
    /** Display name, e.g. "广东省". */
    @SerializedName("value")
    private String value;
    /** Next level down; null or empty for a county. */
    @SerializedName("child")
    private List<LMAddressBean> child;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public List<LMAddressBean> getChild() {
        return child;
    }
}
