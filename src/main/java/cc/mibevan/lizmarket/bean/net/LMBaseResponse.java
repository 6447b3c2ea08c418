/*
 * Holds the fields shared by every HTTP response body: a result code, a description and paging
 * info. Gson fills each field from the JSON key named in its annotation, and the subclasses add a
 * typed resultContent.
 */
package cc.mibevan.lizmarket.bean.net;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 基本的Http返回类
 */

public class LMBaseResponse {
    @SerializedName("detailDescription")
    protected String detailDescription;

    @SerializedName("resultCode")
    protected String resultCode;

    @SerializedName("pageInfo")
    protected LMPageInfoBean pageInfo;

    public String getDetailDescription() {
        return detailDescription;
    }

    public String getResultCode() {
        return resultCode;
    }

    public LMPageInfoBean getPageInfo() {
        return pageInfo;
    }

    @Override
    public String toString() {
        // Gson serializes the runtime class, so a subclass's resultContent is included in the
        // output. Null fields are left out under Gson's default settings.
        return new Gson().toJson(this);
    }

}
