/*
 * Response for calls whose resultContent is a JSON array. The array is parsed into a List of T
 * next to the shared code, description and paging fields.
 */
package cc.mibevan.lizmarket.bean.net;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 结果为集合，的Http返回类
 */

public class LMListResponse<T> extends LMBaseResponse {
    @SerializedName("resultContent")
    protected List<T> resultContent;

    /**
     * Returns the list Gson built, or null when the key was absent from the response.
     */
    public List<T> getResultContent() {
        return resultContent;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
