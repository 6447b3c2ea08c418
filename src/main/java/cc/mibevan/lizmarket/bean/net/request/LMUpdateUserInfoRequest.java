package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息更新请求实体. Only the fields that changed are set, and unset fields are left out of the
 * JSON, so the server keeps their old values.
 */
public class LMUpdateUserInfoRequest {

    /**
     * 头像地址
     */
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("userName")
    private String userName;
    @SerializedName("contactTel")
    private String contactTel;
    /**
     * 性别. An Integer, not an int, so that it is left out unless set.
     */
    @SerializedName("gender")
    private Integer gender;

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
