/*
 * Holds one invited user as Gson decodes it from the server's JSON, with each field bound to the
 * key in its annotation; a key missing from the body leaves that String null.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A user invited by the current user.
 */
public class LMInvitationFriendBean {

    /** Display text as sent. */
    @SerializedName("createDate")
    private String createDate;
    /**
     * Level stays a String as sent, so compare it as text, not as a number.
     */
    @SerializedName("level")
    private String level;
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("phone")
    private String phone;
    @SerializedName("userName")
    private String userName;

    public String getCreateDate() {
        return createDate;
    }

    public String getLevel() {
        return level;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
