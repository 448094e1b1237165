// Small working stand-in for io.github.lizhangqu:coreprogress (no registry serves it): only the
// members this app calls. Wraps a ResponseBody and reports start, progress (bytes read, total,
// percent, speed) and finish to a ProgressUIListener on the main thread while the body is read.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps the body's source in a counting ForwardingSource that posts start on the first read, then
 * progress at most every REFRESH_MS or on completion, and finish once when the stream ends or
 * reaches its known length, all through a main-looper Handler.
 */
public final class ProgressHelper {

    private static final long REFRESH_MS = 100;

    private ProgressHelper() {
    }

    public static ResponseBody withProgress(final ResponseBody body, final ProgressUIListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final long total = body.contentLength();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            private long read;
            private long startTime;
            private long lastReport;
            private boolean finished;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                    main.post(() -> listener.onUIProgressStart(total));
                }
                long count = super.read(sink, byteCount);
                long now = System.currentTimeMillis();
                if (count != -1) {
                    read += count;
                }
                boolean done = count == -1 || (total != -1 && read >= total);
                if (!finished && (done || now - lastReport >= REFRESH_MS)) {
                    lastReport = now;
                    final long bytes = read;
                    final float percent = total > 0 ? (float) bytes / total : -1f;
                    final float speed = (float) bytes / Math.max(1, now - startTime);
                    main.post(() -> listener.onUIProgressChanged(bytes, total, percent, speed));
                }
                if (done && !finished) {
                    finished = true;
                    main.post(listener::onUIProgressFinish);
                }
                return count;
            }
        });
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public BufferedSource source() {
                return source;
            }
        };
    }
}
