package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One withdrawal record of an account.
 */
public class LMWithdrawRecord {

    /**
     * 提现方式 name
     */
    @SerializedName("paymentTypeName")
    private String paymentTypeName;
    @SerializedName("accountName")
    private String accountName;
    @SerializedName("accountNo")
    private String accountNo;
    /**
     * Kept as sent; parse before any arithmetic.
     */
    @SerializedName("amount")
    private String amount;
    /**
     * Epoch milliseconds.
     */
    @SerializedName("createDate")
    private long createDate;
    /**
     * 0 is highlighted in the list; statusName is the text shown.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("statusName")
    private String statusName;

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAmount() {
        return amount;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }
}
