/*
 * Response for calls that return a single object in resultContent. Because the type argument T is
 * erased at runtime, Gson needs the full generic type when parsing in order to build a T.
 */
package cc.mibevan.lizmarket.bean.net;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 结果为单个对象，的Http返回类
 */

public class LMContentResponse<T> extends LMBaseResponse {
    @SerializedName("resultContent")
    protected T resultContent;

    public T getResultContent() {
        return resultContent;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
