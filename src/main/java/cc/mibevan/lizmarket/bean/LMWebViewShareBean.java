package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Share data handed over by the H5 page through the JS bridge. type is "miniprogram", "h5" or
 * "image".
 */
public class LMWebViewShareBean {

    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private ContentBean content;

    public String getType() {
        return type;
    }

    public ContentBean getContent() {
        return content;
    }

    /**
     * What to share: title, description, link and picture.
     */
    public static class ContentBean {

        @SerializedName("title")
        private String title;
        @SerializedName("desc")
        private String desc;
        @SerializedName("link")
        private String link;
        @SerializedName("imgUrl")
        private String imgUrl;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
