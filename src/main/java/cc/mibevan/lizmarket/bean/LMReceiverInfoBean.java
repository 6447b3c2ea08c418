package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Receiver name, phone and address of an order or a refund. Serializable because it travels
 * inside beans put in an Intent.
 */
public class LMReceiverInfoBean implements Serializable {

    /**
     * The "reciever" spelling is the key as sent.
     */
    @SerializedName("recieverName")
    private String recieverName;
    @SerializedName("recieverPhone")
    private String recieverPhone;
    /**
     * 详细地址 (without province, city and county)
     */
    @SerializedName("recieverAddr")
    private String recieverAddr;
    /**
     * Region codes, resolved to names through LMCacheManager.getPCCById.
     */
    @SerializedName("provinceId")
    private String provinceId;
    @SerializedName("cityId")
    private String cityId;
    @SerializedName("countyId")
    private String countyId;

    public String getRecieverName() {
        return recieverName;
    }

    public String getRecieverPhone() {
        return recieverPhone;
    }

    public String getRecieverAddr() {
        return recieverAddr;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountyId() {
        return countyId;
    }
}
