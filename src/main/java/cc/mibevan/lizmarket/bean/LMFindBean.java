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

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public List<ExtBean> getExt() {
        return ext;
    }

    public void setExt(List<ExtBean> ext) {
        this.ext = ext;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Article type and read count.
     */
    public static class ExtBean {

        @SerializedName("articleTypeName")
        private String articleTypeName;
        @SerializedName("read")
        private int read;

        public String getArticleTypeName() {
            return articleTypeName;
        }

        public void setArticleTypeName(String articleTypeName) {
            this.articleTypeName = articleTypeName;
        }

        public int getRead() {
            return read;
        }

        public void setRead(int read) {
            this.read = read;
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

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
