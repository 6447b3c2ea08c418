package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 消息状态更新请求实体: marks the messages of one type (bizType 21 system, 22 delivery,
 * 23 commission) with a status (1 = read).
 */
public class LMUpdateNotificationStatusRequest {

    @SerializedName("bizType")
    private int bizType;
    @SerializedName("status")
    private int status;

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
