package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A team with its members. Serializable because it is passed between team screens in an Intent.
 */
public class LMTeamBean implements Serializable {

    /**
     * 团队ID
     */
    @SerializedName("id")
    private String id;
    @SerializedName("teamName")
    private String teamName;
    /**
     * 团队公告
     */
    @SerializedName("announcement")
    private String announcement;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * 3 = official team; any other value is still being applied for.
     */
    @SerializedName("status")
    private int status;
    /**
     * The current user's role in the team; 1 = leader.
     */
    @SerializedName("memberType")
    private int memberType;
    @SerializedName("teamMember")
    private List<LMTeamMemberBean> teamMember;

    public String getId() {
        return id;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }

    public int getMemberType() {
        return memberType;
    }

    public List<LMTeamMemberBean> getTeamMember() {
        return teamMember;
    }

    /**
     * Stores the given list reference, so later changes to that list show here too.
     */
    public void setTeamMember(List<LMTeamMemberBean> teamMember) {
        this.teamMember = teamMember;
    }
}
