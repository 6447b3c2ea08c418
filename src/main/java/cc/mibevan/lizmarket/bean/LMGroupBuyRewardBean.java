package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reward for sharing a group-buy.
 */
public class LMGroupBuyRewardBean {

    /** Kept as sent. */
    @SerializedName("rewardAmount")
    private String rewardAmount;

    public String getRewardAmount() {
        return rewardAmount;
    }
}
