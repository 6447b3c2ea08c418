package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 预支付请求实体: the payment batch, the chosen pay type and the bills to pay.
 */
public class LMPrepaymentRequest {

    /**
     * WeChat app id, sent whatever the pay type.
     */
    @SerializedName("appid")
    private String appid;
    @SerializedName("batchId")
    private String batchId;
    /**
     * 支付方式 (3 WeChat, 4 Alipay).
     */
    @SerializedName("payType")
    private int payType;
    /**
     * e.g. "APP".
     */
    @SerializedName("tradeType")
    private String tradeType;
    @SerializedName("billDetails")
    private List<BillDetailsBean> billDetails;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setBillDetails(List<BillDetailsBean> billDetails) {
        this.billDetails = billDetails;
    }

    /**
     * One bill: the amount, kept as a String, and its payment type.
     */
    public static class BillDetailsBean {

        @SerializedName("amount")
        private String amount;
        @SerializedName("paymentType")
        private int paymentType;

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setPaymentType(int paymentType) {
            this.paymentType = paymentType;
        }
    }
}
