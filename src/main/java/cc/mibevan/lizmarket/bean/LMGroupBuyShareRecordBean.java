/*
 * Plain data holder for one group-buy share record: who shared, the share source and target, a
 * status and the team-buying id.
 */
package cc.mibevan.lizmarket.bean;

public class LMGroupBuyShareRecordBean {

    /**
     * There are no SerializedName annotations here, so a reflective JSON mapper would match keys
     * to these exact field names, and renaming a field changes its key.
     */
    private String id;
    /**
     * shareFrom, shareTo and status are int codes not interpreted in this class; when unset they
     * read as 0.
     */
    private int shareFrom;
    private int shareTo;
    private String shareToDetail;
    private String shareUserId;
    private int status;
    private String teamBuyingId;

    public LMGroupBuyShareRecordBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(int shareFrom) {
        this.shareFrom = shareFrom;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public String getShareToDetail() {
        return shareToDetail;
    }

    public void setShareToDetail(String shareToDetail) {
        this.shareToDetail = shareToDetail;
    }

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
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
}
