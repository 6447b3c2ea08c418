package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of adding products to the store: the product ids that were added and those that failed.
 */
public class LMAddToStoreResultBean {

    @SerializedName("successIds")
    private List<String> successIds;
    @SerializedName("failIds")
    private List<String> failIds;

    public List<String> getSuccessIds() {
        return successIds;
    }

    public List<String> getFailIds() {
        return failIds;
    }
}
