/*
 * Holds one group-buy team as Gson builds it: end time and status, the current member count, the
 * owner and member list as LMGroupMemberInfoBean, the activity as LMProductActivityInfoBean and
 * the product in the nested TenantProductInfoBean. Fields the response omits stay at their
 * defaults. A missing status therefore reads as 0, which is neither of the two documented states.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A group-buy team: its state, members, activity and product.
 */
public class LMGroupBuyDetailBean {

    /** Epoch milliseconds. */
    @SerializedName("endTime")
    private long endTime;
    /**
     * Activity data in the shared LMProductActivityInfoBean type; null when missing.
     */
    @SerializedName("productActivityInfo")
    private LMProductActivityInfoBean productActivityInfo;
    /** 1 still inviting, 2 formed. */
    @SerializedName("status")
    private int status;
    @SerializedName("teamBuyingId")
    private String teamBuyingId;
    /** Current member count. */
    @SerializedName("teamMembers")
    private int teamMembers;
    /**
     * The owner, held apart from teamUserInfos; null when missing.
     */
    @SerializedName("teamOwnerUserInfo")
    private LMGroupMemberInfoBean teamOwnerUserInfo;
    /**
     * Member list; nothing here keeps its size equal to teamMembers, which is a separate count
     * from the response.
     */
    @SerializedName("teamUserInfos")
    private List<LMGroupMemberInfoBean> teamUserInfos;
    @SerializedName("tenantProductInfo")
    private TenantProductInfoBean tenantProductInfo;

    public long getEndTime() {
        return endTime;
    }

    public LMProductActivityInfoBean getProductActivityInfo() {
        return productActivityInfo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The setter lets a caller change the state locally after parsing, e.g. from 1 to 2.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getTeamBuyingId() {
        return teamBuyingId;
    }

    public void setTeamBuyingId(String teamBuyingId) {
        this.teamBuyingId = teamBuyingId;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public LMGroupMemberInfoBean getTeamOwnerUserInfo() {
        return teamOwnerUserInfo;
    }

    public List<LMGroupMemberInfoBean> getTeamUserInfos() {
        return teamUserInfos;
    }

    public TenantProductInfoBean getTenantProductInfo() {
        return tenantProductInfo;
    }

    /**
     * The group-buy product. Prices stay Strings as sent.
     */
    public static class TenantProductInfoBean {

        @SerializedName("coverPhoto")
        private String coverPhoto;
        @SerializedName("marketPrice")
        private String marketPrice;
        @SerializedName("name")
        private String name;
        @SerializedName("showPrice")
        private String showPrice;
        /**
         * The key is spelled lables as in the response; changing the annotation value would stop
         * Gson filling the list.
         */
        @SerializedName("lables")
        private List<LablesBean> lables;

        public String getCoverPhoto() {
            return coverPhoto;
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

        public String getShowPrice() {
            return showPrice;
        }

        public List<LablesBean> getLables() {
            return lables;
        }

        /**
         * One product label.
         */
        public static class LablesBean {

            @SerializedName("name")
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
