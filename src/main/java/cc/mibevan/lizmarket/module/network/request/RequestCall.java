/*
 * Wraps one prepared OkHttp Request with optional per-call timeouts and turns it into a Call on
 * demand. The chained setters set the timeouts first. Then execute runs the call synchronously, or
 * executeAsync hands this object and a callback to the client holder. Both go through createCall,
 * which stores the Call it builds so that getCall can return it afterwards.
 */
package cc.mibevan.lizmarket.module.network.request;

import android.support.annotation.NonNull;

import cc.mibevan.lizmarket.module.network.base.OkHttpClientHolder;
import cc.mibevan.lizmarket.module.network.callback.BaseHttpCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final String tag = this.getClass().getSimpleName();
    private OkHttpClientHolder clientHolder;
    private Request request;
    private Call call;

    /**
     * All three timeouts are in milliseconds, and zero or a negative value means the timeout is
     * not set.
     */
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(OkHttpClientHolder okHttpClientHolder, Request request) {
        clientHolder = okHttpClientHolder;
        this.request = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Call getCall() {
        return call;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * If any timeout is set, the unset ones are filled from the holder's defaults, and a client
     * derived from the shared one gets all three. For example, readTimeOut(5000) alone gives a
     * read timeout of 5000 plus the default write and connect timeouts. If none is set, the shared
     * client is used unchanged. The filled values stay in the fields, so later calls reuse them.
     */
    protected Call createCall() {
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            readTimeOut = readTimeOut > 0 ? readTimeOut : OkHttpClientHolder.DEFAULT_READ_TIMEOUT;
            writeTimeOut = writeTimeOut > 0 ? writeTimeOut : OkHttpClientHolder.DEFAULT_WRITE_TIMEOUT;
            connTimeOut = connTimeOut > 0 ? connTimeOut : OkHttpClientHolder.DEFAULT_CONNECT_TIMEOUT;

            OkHttpClient clone = clientHolder.getOkHttpClient().newBuilder().readTimeout(readTimeOut, TimeUnit.MILLISECONDS).writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
            call = clone.newCall(request);
        } else {
            call = clientHolder.getOkHttpClient().newCall(request);
        }
        return call;
    }

    /**
     * Each execution builds a fresh Call, because an OkHttp Call can only run once, and network
     * failures surface as IOException.
     */
    public Response execute() throws IOException {
        return this.createCall().execute();
    }

    /**
     * The Call is created and stored before the holder receives this object, so getCall already
     * returns it.
     */
    public void executeAsync(@NonNull final BaseHttpCallback baseHttpCallback) {
        this.createCall();
        clientHolder.executeAsync(this, baseHttpCallback);
    }
}
