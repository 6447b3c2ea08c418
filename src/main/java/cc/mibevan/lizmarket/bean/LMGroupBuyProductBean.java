/*
 * Holds one group-buy product as Gson maps it: plain product fields, activity start and end times,
 * banner media in productMedias, labels, and the open teams in teams. TeamsBean mixes server
 * fields with two client-side countdown fields, timeFlag and diffTime, so one object carries both
 * the parsed team and its live countdown state. Counts and times arrive as ints or longs and read
 * 0 when missing, while prices stay Strings.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Group-buy product brief: product, activity times and the open teams.
 */
public class LMGroupBuyProductBean {

    /**
     * Three separate ids are kept: activityId, id and productId. Nothing here ties them together,
     * so use the one a call expects.
     */
    @SerializedName("activityId")
    private String activityId;
    @SerializedName("coverPhoto")
    private String coverPhoto;
    /** Prices stay Strings as sent; null or empty fee shows as 0.00. */
    @SerializedName("defaultExpressFee")
    private String defaultExpressFee;
    @SerializedName("dispatchPlace")
    private String dispatchPlace;
    @SerializedName("earnPrice")
    private String earnPrice;
    /** Activity start and end, epoch milliseconds. */
    @SerializedName("startTime")
    private long startTime;
    /**
     * A missing key reads 0, e.g. startTime 1000 and endTime 0 would put the end before the start.
     */
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("id")
    private String id;
    /**
     * Stock count; it reads 0 both when sold out and when the key is missing.
     */
    @SerializedName("inventory")
    private int inventory;
    /**
     * The key is spelled lables as in the response; changing the annotation value would leave the
     * list null.
     */
    @SerializedName("lables")
    private List<LablesBean> lables;
    @SerializedName("marketPrice")
    private String marketPrice;
    @SerializedName("name")
    private String name;
    @SerializedName("productId")
    private String productId;
    @SerializedName("productMedias")
    private List<ProductMediasBean> productMedias;
    @SerializedName("showPrice")
    private String showPrice;
    /**
     * Source code as an int with a setter; its values are not defined in this class.
     */
    @SerializedName("sourceType")
    private int sourceType;
    /** 1 means the activity is on. */
    @SerializedName("status")
    private int status;
    @SerializedName("teams")
    private List<TeamsBean> teams;
    /**
     * The key is spelled totalSaledQuantity as sent; 0 when missing.
     */
    @SerializedName("totalSaledQuantity")
    private int totalSaledQuantity;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getDefaultExpressFee() {
        return defaultExpressFee;
    }

    public String getDispatchPlace() {
        return dispatchPlace;
    }

    public String getEarnPrice() {
        return earnPrice;
    }

    public void setEarnPrice(String earnPrice) {
        this.earnPrice = earnPrice;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getInventory() {
        return inventory;
    }

    public List<LablesBean> getLables() {
        return lables;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<ProductMediasBean> getProductMedias() {
        return productMedias;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<TeamsBean> getTeams() {
        return teams;
    }

    public int getTotalSaledQuantity() {
        return totalSaledQuantity;
    }

    /**
     * One product label.
     */
    public static class LablesBean {

        /**
         * Separate from the label type in LMGroupBuyDetailBean, though both hold only a name.
         */
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * An open team that can be joined.
     */
    public static class TeamsBean {

        /** Epoch milliseconds. */
        @SerializedName("endTime")
        private long endTime;
        /** Members still missing. */
        @SerializedName("lessNo")
        private int lessNo;
        /**
         * Team id as a String; compare it with equals.
         */
        @SerializedName("teamId")
        private String teamId;
        @SerializedName("teamOwnerHeadUrl")
        private String teamOwnerHeadUrl;
        @SerializedName("teamOwnerName")
        private String teamOwnerName;
        /** Client-side countdown state, not sent by the server. */
        private boolean timeFlag;
        /** Client-side: milliseconds left, counted down by the detail page. */
        public long diffTime;

        /**
         * Server end time; nothing here refreshes diffTime from it, so the countdown is kept by
         * whoever writes diffTime.
         */
        public long getEndTime() {
            return endTime;
        }

        public int getLessNo() {
            return lessNo;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public String getTeamOwnerHeadUrl() {
            return teamOwnerHeadUrl;
        }

        public String getTeamOwnerName() {
            return teamOwnerName;
        }

        /**
         * False until a caller sets it. Because the field has no annotation, Gson maps it by its
         * own name and leaves it false unless the response carries a timeFlag key.
         */
        public boolean isTimeFlag() {
            return timeFlag;
        }

        public void setTimeFlag(boolean timeFlag) {
            this.timeFlag = timeFlag;
        }
    }

    /**
     * One banner media item.
     */
    public static class ProductMediasBean {

        /** 1 and 2 are shown in the banner. */
        @SerializedName("type")
        private int type;
        /**
         * Path as sent, not checked here.
         */
        @SerializedName("path")
        private String path;

        /**
         * A missing type reads 0, which falls outside the banner types 1 and 2.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPath() {
            return path;
        }
    }
}
