package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery address, read from and sent to the server. Serializable because it is passed
 * between the address screens in an Intent.
 */
public class LMUserAddressBean implements Serializable {

    /**
     * Server id; null for an address not saved yet, and then left out of the JSON.
     */
    @SerializedName("id")
    private String id;
    /**
     * 收件人
     */
    @SerializedName("contactor")
    private String contactor;
    @SerializedName("contactTel")
    private String contactTel;
    /**
     * Province, city and county are region codes, resolved to names through
     * LMCacheManager.getPCCById.
     */
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("county")
    private String county;
    /**
     * 详细地址
     */
    @SerializedName("detailAddr")
    private String detailAddr;
    /**
     * 是否默认地址; primitive, so it is always sent.
     */
    @SerializedName("primaryFlag")
    private boolean primaryFlag;
    /**
     * Address type as a String ("2" for the user's own and customer addresses).
     */
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactor() {
        return contactor;
    }

    public void setContactor(String contactor) {
        this.contactor = contactor;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetailAddr() {
        return detailAddr;
    }

    public void setDetailAddr(String detailAddr) {
        this.detailAddr = detailAddr;
    }

    public boolean isPrimaryFlag() {
        return primaryFlag;
    }

    public void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
    }

    public void setType(String type) {
        this.type = type;
    }
}
