/*
 * Wraps an OkHttp response body so that reading it reports progress. Content type and length come
 * straight from the wrapped body. The first source() call builds one buffered source over a
 * counting source, and that source calls the listener after every read.
 */
package com.common.app.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private ResponseBody delegate;
    private ProgressListener listener;
    private BufferedSource bufferedSource;


    public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and then reused, so repeated source() calls share one stream and one running
        // byte count instead of restarting the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }

    // Counts the bytes read so far and reports them after every read
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // At end of stream, read returns -1 and adds nothing, so the last callback reports
                // the same total as the one before it.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                // The total is whatever the wrapped body's contentLength() returns, which OkHttp
                // gives as -1 when the length is unknown, so listeners must handle a negative
                // total.
                listener.onProgress(delegate.contentLength(), totalRead);
                return bytesRead;
            }
        };
    }
}
