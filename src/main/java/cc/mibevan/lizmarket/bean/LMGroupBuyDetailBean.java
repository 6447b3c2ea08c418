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
    @SerializedName("teamOwnerUserInfo")
    private LMGroupMemberInfoBean teamOwnerUserInfo;
    @SerializedName("teamUserInfos")
    private List<LMGroupMemberInfoBean> teamUserInfos;
    @SerializedName("tenantProductInfo")
    private TenantProductInfoBean tenantProductInfo;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public LMProductActivityInfoBean getProductActivityInfo() {
        return productActivityInfo;
    }

    public void setProductActivityInfo(LMProductActivityInfoBean productActivityInfo) {
        this.productActivityInfo = productActivityInfo;
    }

    public int getStatus() {
        return status;
    }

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

    public void setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
    }

    public LMGroupMemberInfoBean getTeamOwnerUserInfo() {
        return teamOwnerUserInfo;
    }

    public void setTeamOwnerUserInfo(LMGroupMemberInfoBean teamOwnerUserInfo) {
        this.teamOwnerUserInfo = teamOwnerUserInfo;
    }

    public List<LMGroupMemberInfoBean> getTeamUserInfos() {
        return teamUserInfos;
    }

    public void setTeamUserInfos(List<LMGroupMemberInfoBean> teamUserInfos) {
        this.teamUserInfos = teamUserInfos;
    }

    public TenantProductInfoBean getTenantProductInfo() {
        return tenantProductInfo;
    }

    public void setTenantProductInfo(TenantProductInfoBean tenantProductInfo) {
        this.tenantProductInfo = tenantProductInfo;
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
        @SerializedName("lables")
        private List<LablesBean> lables;

        public String getCoverPhoto() {
            return coverPhoto;
        }

        public void setCoverPhoto(String coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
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

        public void setShowPrice(String showPrice) {
            this.showPrice = showPrice;
        }

        public List<LablesBean> getLables() {
            return lables;
        }

        public void setLables(List<LablesBean> lables) {
            this.lables = lables;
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
