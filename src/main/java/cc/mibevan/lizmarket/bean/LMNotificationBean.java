package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One kind of notification in the message box: its kind, unread count and latest message. Also
 * cached for the box's first paint.
 */
public class LMNotificationBean {
    /**
     * 21 system, 22 delivery, 23 commission.
     */
    @SerializedName("bizType")
    private int bizType;
    @SerializedName("unreadCount")
    private int unreadCount;
    /**
     * Subject of the latest message, null when there is none.
     */
    @SerializedName("subject")
    private String subject;

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getSubject() {
        return subject;
    }
}
