package cc.mibevan.lizmarket.bean.net;

import com.google.gson.annotations.SerializedName;

/**
 * Http错误返回类: the JSON body of a 4xx/5xx response (except 401), parsed by the callbacks.
 */
public class LMErrorResponse {

    /**
     * Message shown to the user; null when the body has no such key.
     */
    @SerializedName("errorDescription")
    private String errorDescription;

    public String getErrorDescription() {
        return errorDescription;
    }
}
