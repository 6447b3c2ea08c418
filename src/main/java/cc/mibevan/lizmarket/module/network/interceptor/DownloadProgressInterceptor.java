/*
 * Reports download progress by wrapping each response body in a counting body before the response
 * leaves the chain. Nothing is counted in intercept itself. Updates fire only as the caller reads
 * the body, and each read passes the running byte total, the declared length and an end flag to
 * the listener.
 */
package cc.mibevan.lizmarket.module.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressInterceptor implements Interceptor {

    public interface DownloadProgressListener {
        void update(long downloadByteCount, long totalBytes, boolean done);
    }

    private DownloadProgressListener listener;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new DownloadProgressResponseBody(originalResponse.body(), listener))
                .build();
    }

    public static class DownloadProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        /**
         * Built on the first source() call and then reused, so every reader shares one wrapped
         * stream and one running total; a fresh wrapper per call would restart the count at zero.
         */
        private BufferedSource bufferedSource;
        private final DownloadProgressListener progressListener;

        public DownloadProgressResponseBody(ResponseBody responseBody,
                                            DownloadProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read of -1 means end of stream and adds nothing; e.g. reads of 8192, 1808
                    // and -1 report totals 8192, 10000 and 10000, with done true only on the last.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (progressListener != null) {
                        // totalBytes is -1 when the body's length is unknown, so a percentage
                        // needs a check first.
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }
}
