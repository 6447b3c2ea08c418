package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Account balance summary with the withdrawal accounts. Serializable because it is passed to the
 * withdrawal screen in an Intent.
 */
public class LMSummaryAmountBean implements Serializable {

    /**
     * 账户ID
     */
    @SerializedName("id")
    private String id;
    /**
     * Amounts stay Strings exactly as sent; parse them before any arithmetic.
     */
    @SerializedName("totalAmount")
    private String totalAmount;
    @SerializedName("settleAmount")
    private String settleAmount;
    // 可用余额
    @SerializedName("balanceAmount")
    private String balanceAmount;
    @SerializedName("withdrawingAmount")
    private String withdrawingAmount;
    @SerializedName("accountThirds")
    private List<AccountThirdsBean> accountThirds;

    public String getId() {
        return id;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getSettleAmount() {
        return settleAmount;
    }

    public String getBalanceAmount() {
        return balanceAmount;
    }

    public String getWithdrawingAmount() {
        return withdrawingAmount;
    }

    public List<AccountThirdsBean> getAccountThirds() {
        return accountThirds;
    }

    /**
     * A third-party withdrawal account. status is a String: "0" 没认证, "1" 审核通过, "2" 审核中,
     * "3" 审核不通过.
     */
    public static class AccountThirdsBean implements Serializable {

        @SerializedName("id")
        private String id;
        @SerializedName("accountName")
        private String accountName;
        @SerializedName("accountNo")
        private String accountNo;
        /**
         * 创建者ID
         */
        @SerializedName("creatorId")
        private String creatorId;
        @SerializedName("status")
        private String status;

        public String getId() {
            return id;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public String getStatus() {
            return status;
        }
    }
}
