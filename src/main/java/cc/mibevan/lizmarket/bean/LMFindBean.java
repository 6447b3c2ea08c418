/*
 * Describes one discovery article as Gson maps it. Title, description and release time sit on the
 * article itself. Type name and read count sit inside the ext list, and picture paths inside
 * items. Both nested lists are null when missing.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One article of the discovery list.
 */
public class LMFindBean {

    @SerializedName("title")
    private String title;
    @SerializedName("describe")
    private String describe;
    /** Epoch milliseconds; -1 when unknown. */
    @SerializedName("releaseDate")
    private long releaseDate;
    /**
     * Type and read count arrive wrapped in a list, so a caller reads them from an element only
     * after checking that the list is non-null and non-empty.
     */
    @SerializedName("ext")
    private List<ExtBean> ext;
    @SerializedName("items")
    private List<ItemsBean> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public List<ExtBean> getExt() {
        return ext;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Article type and read count.
     */
    public static class ExtBean {

        @SerializedName("articleTypeName")
        private String articleTypeName;
        /**
         * Read count; 0 when the key is missing.
         */
        @SerializedName("read")
        private int read;

        public String getArticleTypeName() {
            return articleTypeName;
        }

        public int getRead() {
            return read;
        }
    }

    /**
     * One picture of the article.
     */
    public static class ItemsBean {

        @SerializedName("filePath")
        private String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
