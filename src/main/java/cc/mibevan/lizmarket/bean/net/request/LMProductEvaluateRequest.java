/*
 * Builds the JSON body that submits the evaluations of one order: the order id plus a list of rate
 * instances, one per order item. Each instance carries a rating detail and a list of comment
 * entries, which hold pictures and the problem types picked. Every type has setters only, so
 * callers fill the nested beans from the inside out and attach them with the list setters before
 * Gson serializes the whole tree by its @SerializedName keys. Unset object and String fields are
 * left out of the JSON, while primitive fields are always sent with their values or defaults.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品评价请求实体: one rate instance per order item, each with ratings and comment entries.
 */
public class LMProductEvaluateRequest {

    @SerializedName("orderId")
    private String orderId;
    /**
     * One entry per evaluated order item; Gson writes them to the JSON array in list order.
     */
    @SerializedName("rateInstanceList")
    private List<RateInstanceListBean> rateInstanceList;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRateInstanceList(List<RateInstanceListBean> rateInstanceList) {
        this.rateInstanceList = rateInstanceList;
    }

    /**
     * The evaluation of one order item.
     */
    public static class RateInstanceListBean {

        /**
         * 匿名评价 flag; primitive, so always sent.
         */
        @SerializedName("privateFlag")
        private boolean privateFlag;
        /**
         * The order item's instanceItemId.
         */
        @SerializedName("instanceId")
        private String instanceId;
        /**
         * The order item's skuId.
         */
        @SerializedName("agentSkuId")
        private String agentSkuId;
        /**
         * The three ratings of this item; if no detail is set, the whole key is left out.
         */
        @SerializedName("detail")
        private DetailBean detail;
        /**
         * Comment entries of this item; list order and each entry's seqNo are separate values that
         * the caller sets.
         */
        @SerializedName("conversation")
        private List<ConversationBean> conversation;

        public void setPrivateFlag(boolean privateFlag) {
            this.privateFlag = privateFlag;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public void setAgentSkuId(String agentSkuId) {
            this.agentSkuId = agentSkuId;
        }

        public void setDetail(DetailBean detail) {
            this.detail = detail;
        }

        public void setConversation(List<ConversationBean> conversation) {
            this.conversation = conversation;
        }

        /**
         * A comment entry with its pictures and the problem types picked.
         */
        public static class ConversationBean {

            @SerializedName("content")
            private String content;
            /**
             * An int, so an entry without a seqNo is sent as 0.
             */
            @SerializedName("seqNo")
            private int seqNo;
            /**
             * Sent as a String ("1").
             */
            @SerializedName("type")
            private String type;
            /**
             * Ids of the selected problem types; null (left out) unless a rating is 3 or lower.
             */
            @SerializedName("issueTypeList")
            private List<Integer> issueTypeList;
            /**
             * Pictures of this entry; each one carries the id and URL returned by an earlier
             * upload, plus its own seqNo and type String.
             */
            @SerializedName("medias")
            private List<MediasBean> medias;

            public void setContent(String content) {
                this.content = content;
            }

            public void setSeqNo(int seqNo) {
                this.seqNo = seqNo;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setIssueTypeList(List<Integer> issueTypeList) {
                this.issueTypeList = issueTypeList;
            }

            public void setMedias(List<MediasBean> medias) {
                this.medias = medias;
            }

            /**
             * An uploaded picture of the comment.
             */
            public static class MediasBean {

                @SerializedName("imgId")
                private String imgId;
                @SerializedName("imgUrl")
                private String imgUrl;
                /**
                 * Numbers the picture within its entry and, like the entry's seqNo, is sent as 0
                 * when not set.
                 */
                @SerializedName("seqNo")
                private int seqNo;
                @SerializedName("type")
                private String type;

                public void setImgId(String imgId) {
                    this.imgId = imgId;
                }

                public void setImgUrl(String imgUrl) {
                    this.imgUrl = imgUrl;
                }

                public void setSeqNo(int seqNo) {
                    this.seqNo = seqNo;
                }

                public void setType(String type) {
                    this.type = type;
                }
            }
        }

        /**
         * Star ratings as floats, as the rating bars give them.
         */
        public static class DetailBean {

            /**
             * Each rating is sent as 0.0 when its setter is never called, since primitive floats
             * are not left out.
             */
            @SerializedName("describeRate")
            private float describeRate;
            @SerializedName("expressRate")
            private float expressRate;
            @SerializedName("sellerRate")
            private float sellerRate;

            public void setDescribeRate(float describeRate) {
                this.describeRate = describeRate;
            }

            public void setExpressRate(float expressRate) {
                this.expressRate = expressRate;
            }

            public void setSellerRate(float sellerRate) {
                this.sellerRate = sellerRate;
            }
        }
    }
}
