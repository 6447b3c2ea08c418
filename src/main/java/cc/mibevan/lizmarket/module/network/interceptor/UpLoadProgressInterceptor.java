/*
 * Reports upload progress by replacing a request's body with a counting wrapper before sending it
 * down the chain. The wrapper keeps the original content type and length. It writes the original
 * body through a CountingSink, which adds each chunk to a running total and passes that total and
 * the length to the listener.
 */
package cc.mibevan.lizmarket.module.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class UpLoadProgressInterceptor implements Interceptor {

    public interface UploadProgressListener {
        void update(long bytesWritten, long contentLength);
    }

    private UploadProgressListener listener;

    public UpLoadProgressInterceptor(UploadProgressListener progressListener) {
        this.listener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse;
        Request originalRequest = chain.request();

        // With no body there is nothing to count, so the request goes on unchanged.
        if (originalRequest.body() == null) {
            originalResponse = chain.proceed(originalRequest);
        } else {
            // The original method is reused, so only the body is swapped.
            Request progressRequest = originalRequest.newBuilder()
                    .method(originalRequest.method(), new CountingRequestBody(originalRequest.body(), listener))
                    .build();
            originalResponse = chain.proceed(progressRequest);
        }
        return originalResponse;
    }

    public static class CountingRequestBody extends RequestBody {
        protected UploadProgressListener uploadProgressListener;
        protected CountingSink countingSink;
        protected RequestBody delegate;

        public CountingRequestBody(RequestBody delegate, UploadProgressListener progressListener) {
            this.delegate = delegate;
            this.uploadProgressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            // -1 stands for an unknown length in OkHttp; an IOException from the delegate is
            // printed and also treated as unknown.
            long length = -1;
            try {
                length = delegate.contentLength();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A new sink on each writeTo call means each write of the body counts from zero.
            countingSink = new CountingSink(sink);
            BufferedSink bufferedSink = Okio.buffer(countingSink);
            delegate.writeTo(bufferedSink);
            // Flushing pushes the last buffered bytes through the counting sink before writeTo
            // returns; without it they could be neither sent nor reported.
            bufferedSink.flush();
        }

        protected final class CountingSink extends ForwardingSink {
            private long bytesWritten = 0;

            public CountingSink(Sink delegate) {
                super(delegate);
            }

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;

                // The listener is called without a null check, so a non-null one is needed
                // whenever a body is present; e.g. chunks of 8192, 8192 and 1616 report 8192,
                // 16384 and 18000.
                uploadProgressListener.update(bytesWritten, contentLength());

            }
        }
    }
}
