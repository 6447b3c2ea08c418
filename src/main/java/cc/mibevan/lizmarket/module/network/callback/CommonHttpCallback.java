package cc.mibevan.lizmarket.module.network.callback;

import cc.mibevan.lizmarket.bean.net.LMErrorResponse;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Common custom callback implement convert string to class Object.
 */
public abstract class CommonHttpCallback<T> extends BaseHttpCallback<T, LMErrorResponse> {

    private static final String simpleClassName = CommonHttpCallback.class.getSimpleName();

    @Override
    public LMErrorResponse parseErrorResponse(Response response) throws Throwable {
        // string() consumes the body, so it cannot be read a second time.
        String string = response.body().string();
        Gson gson = new Gson();
        return gson.fromJson(string, LMErrorResponse.class);
    }

    /**
     * Reply type of the api the callback was handed to, set by LMNetApiManager. Used when the
     * callback is a raw new CommonHttpCallback() {} that carries no type argument.
     */
    private Type replyType;

    public CommonHttpCallback<T> setReplyType(Type replyType) {
        this.replyType = replyType;
        return this;
    }

    @Override
    public T parseHttpResponse(Response response) throws Throwable {
        String string = response.body().string();

        // The type argument of new CommonHttpCallback<Foo>() {} wins; a raw callback is parsed
        // into the reply type of its api.
        Type superType = this.getClass().getGenericSuperclass();
        Type type = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : replyType;
        Gson gson = new Gson();
        return gson.fromJson(string, type);
    }
}
