/*
 * Request body for a withdrawal. It carries the amount, the source account, the target third-party
 * account, the payment type, an SMS code, a random string, and tenant and creator ids. All eight
 * fields are Strings with plain getters and setters, so any left null is dropped from the JSON
 * under Gson's default settings.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMCreateWithDrawRequest {

    /**
     * 申请提现的金额
     */
    @SerializedName("amount")
    private String amount;
    /**
     * 创建者ID
     */
    @SerializedName("creatorId")
    private String creatorId;
    /**
     * 账户ID
     */
    @SerializedName("fromAccountId")
    private String fromAccountId;
    /**
     * 短信验证码
     */
    @SerializedName("msgCode")
    private String msgCode;
    /**
     * 提现方式
     */
    @SerializedName("paymentType")
    private String paymentType;
    /**
     * 随机字符串
     */
    @SerializedName("randomString")
    private String randomString;
    /**
     * 租户ID
     */
    @SerializedName("tenantId")
    private String tenantId;
    /**
     * 目标账号
     */
    @SerializedName("toThirdAccountId")
    private String toThirdAccountId;

    public String getAmount() {
        return amount;
    }

    /**
     * The amount is text and is neither checked nor parsed here; its format is whatever the caller
     * passes.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getMsgCode() {
        return msgCode;
    }

    /**
     * msgCode and randomString are sent exactly as set; this class does no processing on them.
     */
    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getToThirdAccountId() {
        return toThirdAccountId;
    }

    public void setToThirdAccountId(String toThirdAccountId) {
        this.toThirdAccountId = toThirdAccountId;
    }
}
