/*
 * Gson decodes a parcel's tracking response into a list of steps, each a comment text and a
 * processTime. The list keeps the order of the JSON array.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Tracking steps of one parcel.
 */
public class LMLogisticsDetailBean {

    /**
     * Null when the response has no details key, so check it before iterating.
     */
    @SerializedName("details")
    private List<DetailsBean> details;

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * One tracking step.
     */
    public static class DetailsBean {

        @SerializedName("comments")
        private String comments;
        /** Epoch milliseconds. */
        @SerializedName("processTime")
        private long processTime;

        public String getComments() {
            return comments;
        }

        public void setComments(String comments) {
            this.comments = comments;
        }

        public long getProcessTime() {
            return processTime;
        }
    }
}
