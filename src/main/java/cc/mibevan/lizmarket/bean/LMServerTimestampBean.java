package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Server time, used to correct the local clock for countdowns.
 */
public class LMServerTimestampBean {

    /**
     * Epoch milliseconds; 0 when the key is absent.
     */
    @SerializedName("timestamp")
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
