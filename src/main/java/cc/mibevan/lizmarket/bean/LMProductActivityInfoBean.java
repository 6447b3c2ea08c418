/*
 * Holds the activity settings for one product and SKU: start and end times, team thresholds,
 * activity type, share count, limitation, reward amount and activity id. No field carries
 * @SerializedName, so Gson maps each JSON key by field name under its naming policy, and renaming
 * any field changes the key it reads.
 */
package cc.mibevan.lizmarket.bean;

/**
 * 组团时 活动信息
 */

public class LMProductActivityInfoBean {

    /**
     * Start and end are longs whose unit is set by whoever fills them; this class does not check
     * that start precedes end.
     */
    private long activityStartTime;
    private long activityEndTime;
    private String productId;
    private String skuId;
    /**
     * Team counts and the activity type are ints that default to 0 when absent; what each
     * activityType value means is decided outside this class.
     */
    private int successTeamNum;
    private int maxTeamMembers;
    private int activityType;
    private int shareGroupNum;
    /**
     * Limitation and rewardAmount stay strings, so any numeric use needs parsing by the caller.
     */
    private String limitation;
    private String rewardAmount;
    private String activityId;

    public long getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(long activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public int getSuccessTeamNum() {
        return successTeamNum;
    }

    public void setSuccessTeamNum(int successTeamNum) {
        this.successTeamNum = successTeamNum;
    }

    public int getMaxTeamMembers() {
        return maxTeamMembers;
    }

    public void setMaxTeamMembers(int maxTeamMembers) {
        this.maxTeamMembers = maxTeamMembers;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getShareGroupNum() {
        return shareGroupNum;
    }

    public void setShareGroupNum(int shareGroupNum) {
        this.shareGroupNum = shareGroupNum;
    }

    public String getLimitation() {
        return limitation;
    }

    public void setLimitation(String limitation) {
        this.limitation = limitation;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

}
