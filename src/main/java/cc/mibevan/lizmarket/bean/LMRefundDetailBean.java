/*
 * Maps one refund's detail JSON through Gson into a tree of nested beans. The top object keeps the
 * purchase ids and points to the application (ApplyDetailBean with its RefundOrderItemBean and
 * AttrsBean lists), the buyer's current task, the refusal with its MediaBean pictures, a return
 * address and the TaskListBean timeline. Callers read every member through getters only, and
 * nothing is changed after parsing. Any nested object or list whose key is absent stays null and
 * absent numbers read as 0, so callers must check each branch before going deeper.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Refund (after-sale) detail: the application, the buyer's current task, the seller's refusal,
 * the return address and the task timeline.
 */
public class LMRefundDetailBean {

    @SerializedName("purchaseInsId")
    private String purchaseInsId;
    @SerializedName("purchaseOrderId")
    private String purchaseOrderId;
    /**
     * Null when the key is absent; in that case getApplyDetail().getRefundOrderItem() would throw,
     * so test the outer object first.
     */
    @SerializedName("applyDetail")
    private ApplyDetailBean applyDetail;
    @SerializedName("refundBuyerTaskResp")
    private RefundBuyerTaskRespBean refundBuyerTaskResp;
    /**
     * Null unless the JSON carries a refusal, so the refusal part of a screen must check it before
     * reading refuseDesc or medias.
     */
    @SerializedName("refuseDetail")
    private RefuseDetailBean refuseDetail;
    /**
     * 退货地址; null when the seller has not given one.
     */
    @SerializedName("refundReceiveAddr")
    private LMReceiverInfoBean refundReceiveAddr;
    /**
     * Steps stay in the JSON array order; nothing here sorts them by createDate or taskType.
     */
    @SerializedName("taskList")
    private List<TaskListBean> taskList;

    public String getPurchaseInsId() {
        return purchaseInsId;
    }

    public String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public ApplyDetailBean getApplyDetail() {
        return applyDetail;
    }

    public RefundBuyerTaskRespBean getRefundBuyerTaskResp() {
        return refundBuyerTaskResp;
    }

    public RefuseDetailBean getRefuseDetail() {
        return refuseDetail;
    }

    public LMReceiverInfoBean getRefundReceiveAddr() {
        return refundReceiveAddr;
    }

    /**
     * Returns the parsed list itself, not a copy, so changes by the caller show in this bean.
     */
    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    /**
     * The refund application as the buyer submitted it.
     */
    public static class ApplyDetailBean {

        @SerializedName("refundOrderId")
        private String refundOrderId;
        @SerializedName("refundOrderNo")
        private String refundOrderNo;
        @SerializedName("refundTicketId")
        private String refundTicketId;
        @SerializedName("refundReasonDesc")
        private String refundReasonDesc;
        /**
         * 申请退款金额, kept as sent.
         */
        @SerializedName("orgRefundAmount")
        private String orgRefundAmount;
        /**
         * A missing key reads as 0 items.
         */
        @SerializedName("quantity")
        private int quantity;
        /**
         * Epoch milliseconds.
         */
        @SerializedName("createDate")
        private long createDate;
        /**
         * Null, not empty, when the key is absent; each element carries its own attrs list, which
         * may also be null.
         */
        @SerializedName("refundOrderItem")
        private List<RefundOrderItemBean> refundOrderItem;

        public String getRefundOrderId() {
            return refundOrderId;
        }

        public String getRefundOrderNo() {
            return refundOrderNo;
        }

        public String getRefundTicketId() {
            return refundTicketId;
        }

        public String getRefundReasonDesc() {
            return refundReasonDesc;
        }

        public String getOrgRefundAmount() {
            return orgRefundAmount;
        }

        public int getQuantity() {
            return quantity;
        }

        /**
         * Returns 0 when the key was absent, so formatting it gives the epoch origin instead of an
         * empty text.
         */
        public long getCreateDate() {
            return createDate;
        }

        public List<RefundOrderItemBean> getRefundOrderItem() {
            return refundOrderItem;
        }

        /**
         * A refunded item with its SKU attributes.
         */
        public static class RefundOrderItemBean {

            @SerializedName("skuName")
            private String skuName;
            @SerializedName("skuPic")
            private String skuPic;
            /**
             * Each entry is one name/value pair, kept in the order sent; a SKU with no attributes
             * may leave this null.
             */
            @SerializedName("attrs")
            private List<AttrsBean> attrs;

            public String getSkuName() {
                return skuName;
            }

            public String getSkuPic() {
                return skuPic;
            }

            public List<AttrsBean> getAttrs() {
                return attrs;
            }

            /**
             * One SKU attribute, e.g. name "颜色" with value "红".
             */
            public static class AttrsBean {

                @SerializedName("name")
                private String name;
                @SerializedName("value")
                private String value;

                public String getName() {
                    return name;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }

    /**
     * The buyer's current task; taskDefinitionKey selects what the screen shows.
     */
    public static class RefundBuyerTaskRespBean {

        @SerializedName("taskId")
        private String taskId;
        @SerializedName("processInsId")
        private String processInsId;
        /**
         * Null when the key is absent, so compare it constant-first (for example "x".equals(key))
         * to avoid a NullPointerException.
         */
        @SerializedName("taskDefinitionKey")
        private String taskDefinitionKey;
        @SerializedName("refundStatusStr")
        private String refundStatusStr;
        /**
         * Epoch milliseconds; taskDateStr is the same time preformatted by the server.
         */
        @SerializedName("taskDate")
        private long taskDate;
        /**
         * Not derived from taskDate in this code; both come separately from the JSON and nothing
         * here checks that they agree.
         */
        @SerializedName("taskDateStr")
        private String taskDateStr;

        public String getTaskId() {
            return taskId;
        }

        public String getProcessInsId() {
            return processInsId;
        }

        public String getTaskDefinitionKey() {
            return taskDefinitionKey;
        }

        public String getRefundStatusStr() {
            return refundStatusStr;
        }

        public long getTaskDate() {
            return taskDate;
        }

        public String getTaskDateStr() {
            return taskDateStr;
        }
    }

    /**
     * The seller's refusal reason and pictures.
     */
    public static class RefuseDetailBean {

        @SerializedName("refuseDesc")
        private String refuseDesc;
        /**
         * Null, not empty, when the key is left out, so guard it before building the picture list.
         */
        @SerializedName("medias")
        private List<MediaBean> medias;

        public String getRefuseDesc() {
            return refuseDesc;
        }

        public List<MediaBean> getMedias() {
            return medias;
        }
    }

    /**
     * A picture attached to the refusal.
     */
    public static class MediaBean {

        /**
         * The path is kept exactly as sent; nothing here turns it into a full URL.
         */
        @SerializedName("mediaPath")
        private String mediaPath;

        public String getMediaPath() {
            return mediaPath;
        }
    }

    /**
     * One step of the refund timeline. taskType: 0 完成 (grey), 1 finished (highlighted), 2 未完成.
     */
    public static class TaskListBean {

        /**
         * Uses the same field name as the current task's taskDefinitionKey; both are plain
         * Strings, and neither is checked against a fixed set here.
         */
        @SerializedName("taskDefinitionKey")
        private String taskDefinitionKey;
        @SerializedName("taskStr")
        private String taskStr;
        /**
         * An int, so an absent key reads as 0 and falls into the first of the three states.
         */
        @SerializedName("taskType")
        private int taskType;
        /**
         * Epoch milliseconds.
         */
        @SerializedName("createDate")
        private long createDate;

        public String getTaskDefinitionKey() {
            return taskDefinitionKey;
        }

        public String getTaskStr() {
            return taskStr;
        }

        public int getTaskType() {
            return taskType;
        }

        /**
         * Returns 0 when the key was absent, the same default as the application's createDate.
         */
        public long getCreateDate() {
            return createDate;
        }
    }
}
