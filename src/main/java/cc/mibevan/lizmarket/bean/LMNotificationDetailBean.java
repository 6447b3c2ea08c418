/*
 * Gson decodes one notification message into subject, body, creation time and a list of option
 * items, each an optionCode with its value, all read back through getters.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One notification message with its option items.
 */
public class LMNotificationDetailBean {

    @SerializedName("subject")
    private String subject;
    @SerializedName("body")
    private String body;
    /** Epoch milliseconds. */
    @SerializedName("createDate")
    private long createDate;
    /**
     * Null when the items key is absent, so check it before iterating.
     */
    @SerializedName("items")
    private List<ItemsBean> items;

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    /**
     * A missing creation time decodes to 0, which is the epoch itself and not a missing marker.
     */
    public long getCreateDate() {
        return createDate;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * One option of the message, e.g. a route to open.
     */
    public static class ItemsBean {

        @SerializedName("optionCode")
        private String optionCode;
        @SerializedName("value")
        private String value;

        public String getOptionCode() {
            return optionCode;
        }

        public String getValue() {
            return value;
        }
    }
}
