/*
 * Gson model for one configured page component whose link payload varies by componentType. The raw
 * link JSON is kept as a JsonObject, and getLink turns it on first use into the matching
 * LMLinkBean subtype, caching the result in a transient field. toString serialises the stored
 * JSON, not the parsed link.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LMLinkItemBean {

    @SerializedName("componentType")
    private int componentType;
    @SerializedName("id")
    private String id;
    /**
     * Kept as raw JSON because its target class is only known once componentType has been read.
     */
    @SerializedName("link")
    private JsonObject jsonLink;
    /**
     * transient keeps Gson from reading or writing this cache, so it is empty after each
     * deserialisation.
     */
    private transient LMLinkBean link;
    @SerializedName("linkCategoryId")
    private String linkCategoryId;
    /**
     * md5 and versionCode are stored as given; nothing here checks the payload against them.
     */
    @SerializedName("md5")
    private String md5;
    @SerializedName("seqNo")
    private int seqNo;
    @SerializedName("status")
    private int status;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("versionCode")
    private String versionCode;

    public LMLinkItemBean() {
    }

    public int getComponentType() {
        return componentType;
    }

    public void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LMLinkBean getLink() {
        // Parses once, and later calls return the cached object, so a componentType changed
        // afterwards does not re-parse. If jsonLink is null, Gson returns null, link stays null
        // and each call tries again.
        if(link == null) {
            Gson gson = new Gson();
            // Example: componentType 4 yields an LMProductLinkBean, while 1 and any unlisted value
            // fall to the default and yield a plain LMLinkBean.
            switch (componentType) {
                case 6:
                    //First category
                    link = gson.fromJson(jsonLink, LMCategoryLinkBean.class);
                    break;

                case 3:
                    //Hot activity
                    link = gson.fromJson(jsonLink, LMHotActivityLinkBean.class);
                    break;

                case 0:
                    //Advertisement
                    link = gson.fromJson(jsonLink, LMAdLinkBean.class);
                    break;

                case 2:
                    //图标入口
                    link = gson.fromJson(jsonLink, LMEntranceLinkBean.class);
                    break;

                case 4:
                    //Product
                    link = gson.fromJson(jsonLink, LMProductLinkBean.class);
                    break;

                case 5:
                    //通告
                    link = gson.fromJson(jsonLink, LMTipsLinkBean.class);
                    break;

                case 7:
                    //More category
                    link = gson.fromJson(jsonLink, LMMoreLinkBean.class);
                    break;

                default:
                    //常规分类
                    link = gson.fromJson(jsonLink, LMLinkBean.class);
                    break;
            }
        }
        return link;
    }

    /**
     * Replaces the cache directly, bypassing jsonLink; the value set here is not serialised.
     */
    public void setLink(LMLinkBean link) {
        this.link = link;
    }

    public String getLinkCategoryId() {
        return linkCategoryId;
    }

    public void setLinkCategoryId(String linkCategoryId) {
        this.linkCategoryId = linkCategoryId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
