package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user's profile, also cached as Gson JSON by UserInfoCache.
 */
public class LMUserBean {

    /**
     * Lower-case "i" in the key; null when absent.
     */
    @SerializedName("userinfo")
    private LMUserInfo userinfo;

    public LMUserInfo getUserinfo() {
        return userinfo;
    }

    /**
     * Profile fields the user can edit, plus the user id.
     */
    public static class LMUserInfo {

        /**
         * 用户ID
         */
        @SerializedName("userId")
        private String userId;
        @SerializedName("userName")
        private String userName;
        /**
         * 头像地址
         */
        @SerializedName("logoPath")
        private String logoPath;
        @SerializedName("contactTel")
        private String contactTel;
        /**
         * 性别; 0 when the key is absent. Sent back as "gender" by LMUpdateUserInfoRequest.
         */
        @SerializedName("sex")
        private int sex;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getLogoPath() {
            return logoPath;
        }

        public void setLogoPath(String logoPath) {
            this.logoPath = logoPath;
        }

        public String getContactTel() {
            return contactTel;
        }

        public void setContactTel(String contactTel) {
            this.contactTel = contactTel;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
