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
        LMErrorResponse errorResponse = gson.fromJson(string, LMErrorResponse.class);
        return errorResponse;
    }

    @Override
    public T parseHttpResponse(Response response) throws Throwable {
        String string = response.body().string();

        // Works only when the runtime class directly extends this one with a concrete type, e.g.
        // new CommonHttpCallback<Foo>() {}; otherwise the cast fails or T is not a concrete class.
        Type type = ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Gson gson = new Gson();
        T bean = gson.fromJson(string, type);
        return bean;
    }
}
