package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 退货物流单请求实体: the courier and tracking number of a return, with the refund's task ids.
 * All values are Strings; the ids are left out when the refund detail lacks them.
 */
public class LMReturnCreateExpressRequest {

    /**
     * Sent as "1".
     */
    @SerializedName("sourceType")
    private String sourceType;
    /**
     * 快递公司ID
     */
    @SerializedName("expressCourierId")
    private String expressCourierId;
    /**
     * 快递单号
     */
    @SerializedName("expressNo")
    private String expressNo;
    /**
     * The refund order id.
     */
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("processInsId")
    private String processInsId;
    @SerializedName("taskId")
    private String taskId;

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setExpressCourierId(String expressCourierId) {
        this.expressCourierId = expressCourierId;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProcessInsId(String processInsId) {
        this.processInsId = processInsId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
