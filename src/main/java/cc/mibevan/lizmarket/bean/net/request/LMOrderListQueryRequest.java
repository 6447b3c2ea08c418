/*
 * Filter set for querying the order list, where each field is one optional condition. Setters
 * return this for chaining, for example new LMOrderListQueryRequest().setStatus(1).setOrderNo(n).
 * The numeric filters are boxed Long and Integer, so an unset filter stays null and is left out of
 * the JSON under Gson's defaults instead of being sent as 0. The setters take primitives, so once
 * a numeric filter is set it cannot be cleared back to null.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

public class LMOrderListQueryRequest {
    /**
     * 用户订单号
     */
    @SerializedName("orderNo")
    private String orderNo;
    /**
     * 订单开始时间
     */
    @SerializedName("orderStartTime")
    private Long orderStartTime;
    /**
     * 订单结束时间
     */
    @SerializedName("orderEndTime")
    private Long orderEndTime;
    /**
     * 配送开始时间
     */
    @SerializedName("deliverStartTime")
    private Long deliverStartTime;
    /**
     * 配送结束时间
     */
    @SerializedName("deliverEndTime")
    private Long deliverEndTime;
    /**
     * 跨境标志
     */
    @SerializedName("abroadFlag")
    private String abroadFlag;
    /**
     * 收货人姓名
     */
    @SerializedName("recieverName")
    private String recieverName;
    /**
     * 收货人电话
     */
    @SerializedName("recieverPhone")
    private String recieverPhone;
    /**
     * 快递单号
     */
    @SerializedName("expressNo")
    private String expressNo;
    /**
     * 产品编码
     */
    @SerializedName("skuCode")
    private String skuCode;
    /**
     * 订单状态
     */
    @SerializedName("status")
    private Integer status;
    /**
     * 产品名
     */
    @SerializedName("skuName")
    private String skuName;
    /**
     * 退款申请状态
     */
    @SerializedName("refundStatus")
    private Integer refundStatus;

    public String getAbroadFlag() {
        return abroadFlag;
    }

    /**
     * String filters such as this one are omitted from the JSON while null.
     */
    public LMOrderListQueryRequest setAbroadFlag(String abroadFlag) {
        this.abroadFlag = abroadFlag;
        return this;
    }

    /**
     * Call this only after the matching setter: the field is a boxed Long, and unboxing a null
     * value throws NullPointerException. The same rule holds for every long or int getter in this
     * class.
     */
    public long getDeliverEndTime() {
        return deliverEndTime;
    }

    /**
     * The long argument is autoboxed into the Long field. Start and end times are not compared, so
     * a range whose end comes before its start is sent as given.
     */
    public LMOrderListQueryRequest setDeliverEndTime(long deliverEndTime) {
        this.deliverEndTime = deliverEndTime;
        return this;
    }

    public long getDeliverStartTime() {
        return deliverStartTime;
    }

    public LMOrderListQueryRequest setDeliverStartTime(long deliverStartTime) {
        this.deliverStartTime = deliverStartTime;
        return this;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public LMOrderListQueryRequest setExpressNo(String expressNo) {
        this.expressNo = expressNo;
        return this;
    }

    public long getOrderEndTime() {
        return orderEndTime;
    }

    public LMOrderListQueryRequest setOrderEndTime(long orderEndTime) {
        this.orderEndTime = orderEndTime;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public LMOrderListQueryRequest setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public long getOrderStartTime() {
        return orderStartTime;
    }

    public LMOrderListQueryRequest setOrderStartTime(long orderStartTime) {
        this.orderStartTime = orderStartTime;
        return this;
    }

    public String getRecieverName() {
        return recieverName;
    }

    public LMOrderListQueryRequest setRecieverName(String recieverName) {
        this.recieverName = recieverName;
        return this;
    }

    public String getRecieverPhone() {
        return recieverPhone;
    }

    public LMOrderListQueryRequest setRecieverPhone(String recieverPhone) {
        this.recieverPhone = recieverPhone;
        return this;
    }

    /**
     * refundStatus and status are Integer fields read back as int, under the same after-the-setter
     * rule as the time getters.
     */
    public int getRefundStatus() {
        return refundStatus;
    }

    public LMOrderListQueryRequest setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
        return this;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public LMOrderListQueryRequest setSkuCode(String skuCode) {
        this.skuCode = skuCode;
        return this;
    }

    public String getSkuName() {
        return skuName;
    }

    public LMOrderListQueryRequest setSkuName(String skuName) {
        this.skuName = skuName;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted and stored unchecked; the numeric status value is sent exactly as given.
     */
    public LMOrderListQueryRequest setStatus(int status) {
        this.status = status;
        return this;
    }
}
