/*
 * Maps a group-buy order's creation time and receiver with Gson. The receiver key is spelled
 * recieverInfo as sent, so the annotation value must keep that spelling or the field stays null.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Group-buy order detail: creation time and receiver.
 */
public class LMGroupBuyOrderDetailBean {

    /** Epoch milliseconds. */
    @SerializedName("createDate")
    private long createDate;
    @SerializedName("recieverInfo")
    private LMReceiverInfoBean recieverInfo;

    public long getCreateDate() {
        return createDate;
    }

    public LMReceiverInfoBean getRecieverInfo() {
        return recieverInfo;
    }
}
