/*
 * Gson-mapped summary for a personal page: display name, logo path, role name and invite code as
 * strings, plus four order counters read from the unpaid, undelivered, delivered and unRate keys.
 * The getters and setters only store and return values. String fields stay null when their key is
 * absent and each counter stays 0, so a zero count and a missing key look the same to callers.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMPersonalPreviewBean {
    @SerializedName("name")
    private String name;
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("roleName")
    private String roleName;
    @SerializedName("inviteCode")
    private String inviteCode;
    /**
     * Counters are int, so a value with a fractional part or beyond int range makes Gson fail the
     * parse rather than truncate it.
     */
    @SerializedName("unpaid")
    private int unpaid;
    @SerializedName("undelivered")
    private int undelivered;
    @SerializedName("delivered")
    private int delivered;
    @SerializedName("unRate")
    private int unRate;


    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnRate() {
        return unRate;
    }

    public void setUnRate(int unRate) {
        this.unRate = unRate;
    }

    public int getUndelivered() {
        return undelivered;
    }

    public void setUndelivered(int undelivered) {
        this.undelivered = undelivered;
    }

    public int getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(int unpaid) {
        this.unpaid = unpaid;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
