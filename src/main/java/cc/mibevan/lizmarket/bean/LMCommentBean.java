/*
 * Carries a product's comment section as Gson builds it: a good-rate summary and count on top,
 * then rateRespList with one entry per comment. Each entry nests the buyer, the chosen SKU options
 * and a conversation list of messages, and each message nests its pictures. Reaching a picture
 * therefore means walking comment → conversation → medias → imgUrl. Any list the response omits is
 * null rather than empty.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product comments: the good-rate summary and one page of comments.
 */
public class LMCommentBean {

    /** Good-rate text as sent by the server. */
    @SerializedName("goodRate")
    private String goodRate;
    /**
     * Count as an int; it reads 0 both when the server sends 0 and when the key is missing.
     */
    @SerializedName("rateNum")
    private int rateNum;
    @SerializedName("rateRespList")
    private List<RateRespListBean> rateRespList;

    public String getGoodRate() {
        return goodRate;
    }

    public int getRateNum() {
        return rateNum;
    }

    public List<RateRespListBean> getRateRespList() {
        return rateRespList;
    }

    /**
     * One comment with its buyer, rating, SKU options and conversation.
     */
    public static class RateRespListBean {

        /**
         * Null when the response has no buyer object; the getter passes that null through.
         */
        @SerializedName("buyerInfo")
        private BuyerInfoBean buyerInfo;
        /** Star rating as a decimal String; parse before use. */
        @SerializedName("rate")
        private String rate;
        /** Epoch milliseconds. */
        @SerializedName("rateTime")
        private long rateTime;
        /**
         * One entry per option of the bought SKU, each holding only its value text; null when
         * missing.
         */
        @SerializedName("skuInfo")
        private List<SkuInfoBean> skuInfo;
        /**
         * Messages of the thread; the setter lets a caller replace the whole list after parsing.
         */
        @SerializedName("conversation")
        private List<ConversationBean> conversation;

        public BuyerInfoBean getBuyerInfo() {
            return buyerInfo;
        }

        public String getRate() {
            return rate;
        }

        public long getRateTime() {
            return rateTime;
        }

        public List<SkuInfoBean> getSkuInfo() {
            return skuInfo;
        }

        public List<ConversationBean> getConversation() {
            return conversation;
        }

        public void setConversation(List<ConversationBean> conversation) {
            this.conversation = conversation;
        }

        /**
         * The commenting buyer.
         */
        public static class BuyerInfoBean {

            @SerializedName("userName")
            private String userName;
            @SerializedName("logoPath")
            private String logoPath;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getLogoPath() {
                return logoPath;
            }

            public void setLogoPath(String logoPath) {
                this.logoPath = logoPath;
            }
        }

        /**
         * One SKU option of the rated product.
         */
        public static class SkuInfoBean {

            /**
             * Option text as sent; this class has no setter, so it keeps the parsed value.
             */
            @SerializedName("optionValue")
            private String optionValue;

            public String getOptionValue() {
                return optionValue;
            }
        }

        /**
         * One message of the comment thread, with its pictures.
         */
        public static class ConversationBean {

            @SerializedName("content")
            private String content;
            /**
             * Null when a message comes without pictures, so check it before iterating.
             */
            @SerializedName("medias")
            private List<MediasBean> medias;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public List<MediasBean> getMedias() {
                return medias;
            }

            public void setMedias(List<MediasBean> medias) {
                this.medias = medias;
            }

            /**
             * One picture of a message.
             */
            public static class MediasBean {

                /**
                 * Picture address as sent, not resolved or checked here.
                 */
                @SerializedName("imgUrl")
                private String imgUrl;

                public String getImgUrl() {
                    return imgUrl;
                }

                public void setImgUrl(String imgUrl) {
                    this.imgUrl = imgUrl;
                }
            }
        }
    }
}
