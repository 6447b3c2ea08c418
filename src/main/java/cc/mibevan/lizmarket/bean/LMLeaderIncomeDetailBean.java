/*
 * Gson model for a leader's income detail: a date plus a list of per-agent statistic rows. Each
 * nested StatisticDatasBean row gives the shop, user, image path and team earnings.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LMLeaderIncomeDetailBean {

    @SerializedName("date")
    private String date;
    /**
     * Null rather than empty when the JSON lacks statisticDatas, so callers iterating it must
     * check first.
     */
    @SerializedName("statisticDatas")
    private List<StatisticDatasBean> statisticDatas;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<StatisticDatasBean> getStatisticDatas() {
        return statisticDatas;
    }

    public void setStatisticDatas(List<StatisticDatasBean> statisticDatas) {
        this.statisticDatas = statisticDatas;
    }

    /**
     * Static so Gson can build rows without an enclosing LMLeaderIncomeDetailBean instance.
     */
    public static class StatisticDatasBean {

        @SerializedName("agentId")
        private String agentId;
        /**
         * pathUrl is stored as given, with no check that it is a valid URL.
         */
        @SerializedName("pathUrl")
        private String pathUrl;
        @SerializedName("shopName")
        private String shopName;
        /**
         * staDate is kept as text; this class parses no date formats.
         */
        @SerializedName("staDate")
        private String staDate;
        /**
         * Money is a String, so any sum or comparison needs parsing first, for example "12.50" to
         * a decimal; the text format is whatever the server sends.
         */
        @SerializedName("totalTeamEarnPrice")
        private String totalTeamEarnPrice;
        @SerializedName("userName")
        private String userName;

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getPathUrl() {
            return pathUrl;
        }

        public void setPathUrl(String pathUrl) {
            this.pathUrl = pathUrl;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getStaDate() {
            return staDate;
        }

        public void setStaDate(String staDate) {
            this.staDate = staDate;
        }

        public String getTotalTeamEarnPrice() {
            return totalTeamEarnPrice;
        }

        public void setTotalTeamEarnPrice(String totalTeamEarnPrice) {
            this.totalTeamEarnPrice = totalTeamEarnPrice;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
