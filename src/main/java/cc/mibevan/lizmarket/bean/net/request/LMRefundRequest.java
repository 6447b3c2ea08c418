package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 售后申请请求实体: refund type, reason, amount, contact, pictures and the items concerned.
 */
public class LMRefundRequest {

    /**
     * 售后类型 as its decimal String ("0".."3").
     */
    @SerializedName("refundType")
    private String refundType;
    @SerializedName("refundReasonId")
    private String refundReasonId;
    @SerializedName("refundReasonDesc")
    private String refundReasonDesc;
    /**
     * 退款金额 as typed by the user; left out (null) for a reissue.
     */
    @SerializedName("orgRefundAmount")
    private String orgRefundAmount;
    @SerializedName("orgContactPhone")
    private String orgContactPhone;
    /**
     * 备注
     */
    @SerializedName("comments")
    private String comments;
    /**
     * 是否申请平台介入; primitive, so always sent.
     */
    @SerializedName("customerInterveneFlag")
    private boolean customerInterveneFlag;
    /**
     * 是否已收到货. A Boolean so that it is only sent when set (false for refund only).
     */
    @SerializedName("receivedFlag")
    private Boolean receivedFlag;
    /**
     * The order's purchaseInsId.
     */
    @SerializedName("purchaseId")
    private String purchaseId;
    /**
     * The order's orderId.
     */
    @SerializedName("purchaseOrderId")
    private String purchaseOrderId;
    @SerializedName("medias")
    private List<MediasBean> medias;
    @SerializedName("refundItems")
    private List<RefundItemsBean> refundItems;

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public void setRefundReasonId(String refundReasonId) {
        this.refundReasonId = refundReasonId;
    }

    public void setRefundReasonDesc(String refundReasonDesc) {
        this.refundReasonDesc = refundReasonDesc;
    }

    public void setOrgRefundAmount(String orgRefundAmount) {
        this.orgRefundAmount = orgRefundAmount;
    }

    public void setOrgContactPhone(String orgContactPhone) {
        this.orgContactPhone = orgContactPhone;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCustomerInterveneFlag(boolean customerInterveneFlag) {
        this.customerInterveneFlag = customerInterveneFlag;
    }

    public void setReceivedFlag(boolean receivedFlag) {
        this.receivedFlag = receivedFlag;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchaseOrderId(String purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public void setMedias(List<MediasBean> medias) {
        this.medias = medias;
    }

    public void setRefundItems(List<RefundItemsBean> refundItems) {
        this.refundItems = refundItems;
    }

    /**
     * An uploaded picture; type is a String ("0" for an image).
     */
    public static class MediasBean {

        @SerializedName("type")
        private String type;
        @SerializedName("seqNo")
        private int seqNo;
        @SerializedName("mediaId")
        private String mediaId;
        @SerializedName("mediaPath")
        private String mediaPath;

        public void setType(String type) {
            this.type = type;
        }

        public void setSeqNo(int seqNo) {
            this.seqNo = seqNo;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public void setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
        }
    }

    /**
     * An order item the refund is for.
     */
    public static class RefundItemsBean {

        /**
         * The item's commercialItemId; the misspelt name is the key as sent.
         */
        @SerializedName("commenrcialItemId")
        private String commenrcialItemId;
        @SerializedName("quantity")
        private int quantity;
        @SerializedName("skuId")
        private String skuId;

        public void setCommenrcialItemId(String commenrcialItemId) {
            this.commenrcialItemId = commenrcialItemId;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }
    }
}
