/*
 * Gson model for a leader's income totals: total earnings and total settled amount.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMLeaderIncomeSummaryBean {

    /**
     * Both totals are strings, so they are shown or parsed by callers rather than computed here.
     */
    @SerializedName("totalEarning")
    private String totalEarning;
    @SerializedName("totalSettlementAmount")
    private String totalSettlementAmount;

    public String getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(String totalEarning) {
        this.totalEarning = totalEarning;
    }

    public String getTotalSettlementAmount() {
        return totalSettlementAmount;
    }

    public void setTotalSettlementAmount(String totalSettlementAmount) {
        this.totalSettlementAmount = totalSettlementAmount;
    }
}
