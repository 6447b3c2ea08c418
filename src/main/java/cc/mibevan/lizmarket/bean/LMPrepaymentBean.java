package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Prepayment result: the Alipay order string for payType 4, or the WeChat pay parameters for
 * payType 3.
 */
public class LMPrepaymentBean {

    /**
     * 支付方式 (3 WeChat, 4 Alipay); 0 when the key is absent.
     */
    @SerializedName("payType")
    private int payType;
    /**
     * Alipay order string, passed to the SDK unchanged.
     */
    @SerializedName("orderStr")
    private String orderStr;
    /**
     * The WeChat fields below are kept as sent (timestamp included) and go straight into the pay
     * request.
     */
    @SerializedName("appid")
    private String appid;
    @SerializedName("partnerid")
    private String partnerid;
    @SerializedName("prepayid")
    private String prepayid;
    @SerializedName("noncestr")
    private String noncestr;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("sign")
    private String sign;

    public int getPayType() {
        return payType;
    }

    public String getOrderStr() {
        return orderStr;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
