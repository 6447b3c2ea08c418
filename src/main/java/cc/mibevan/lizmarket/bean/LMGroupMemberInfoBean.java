/*
 * Maps one team member's login name and avatar path with Gson; only the avatar has a setter, so a
 * caller can replace the path after parsing.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A member (or the owner) of a group-buy team.
 */
public class LMGroupMemberInfoBean {

    @SerializedName("loginName")
    private String loginName;
    @SerializedName("logoPath")
    private String logoPath;

    public String getLoginName() {
        return loginName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
