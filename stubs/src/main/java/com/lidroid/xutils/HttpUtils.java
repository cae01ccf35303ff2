/*
 * Stand-in for xUtils (com.lidroid.xutils): sends requests through Apache HttpClient on a worker
 * thread, with the configured retries and timeouts, and delivers onStart, onLoading, onSuccess and
 * onFailure on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connTimeout = 15000;
    private int soTimeout = 15000;
    private int retryCount = 3;

    public HttpUtils() {
    }

    /** The timeout for connecting and for each read. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    /** Responses are never cached here, which is what an expiry of 0 asks for. */
    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    public void configRequestRetryCount(int count) {
        retryCount = count;
    }

    public void configTimeout(int timeout) {
        connTimeout = timeout;
    }

    public void configSoTimeout(int timeout) {
        soTimeout = timeout;
    }

    /**
     * Returns nothing in this stub, where xUtils returns the HttpHandler through which the request
     * can be cancelled.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        final HttpRequestBase request;
        if (method == HttpRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(url);
            HttpEntity entity = params == null ? null : params.getEntity();
            if (entity != null) {
                post.setEntity(new ProgressEntity(entity, callBack));
            }
            request = post;
        } else {
            request = new HttpGet(url);
        }
        start(request, params, callBack, null);
    }

    public void download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        // autoResume and autoRename are ignored in this stub: the target is always written anew
        // under the given name. xUtils instead resumes a partial file with a Range request and
        // renames the file after the server's file name.
        start(new HttpGet(url), null, callBack, new File(target));
    }

    @SuppressWarnings("unchecked")
    private <T> void start(final HttpRequestBase request, RequestParams params, final RequestCallBack<T> callBack, final File target) {
        if (params != null) {
            for (BasicHeader header : params.getHeaders()) {
                request.addHeader(header);
            }
        }
        request.setConfig(RequestConfig.custom().setConnectTimeout(connTimeout).setSocketTimeout(soTimeout).build());
        callBack.setRequestUrl(request.getURI().toString());
        mainHandler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            // Each request gets a new client with cookies turned off, so no cookie carries over
            // between requests. xUtils keeps one client per HttpUtils, whose cookie store keeps
            // the session's cookies.
            try (CloseableHttpClient client = HttpClients.custom().disableCookieManagement()
                    .setRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false)).build()) {
                HttpResponse response = client.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (status >= 300) {
                    EntityUtils.consumeQuietly(response.getEntity());
                    String reason = response.getStatusLine().getReasonPhrase();
                    mainHandler.post(() -> callBack.onFailure(new HttpException(status, reason), reason));
                    return;
                }
                Object result = target == null ? EntityUtils.toString(response.getEntity(), "UTF-8")
                        : save(response.getEntity(), target, (RequestCallBack<File>) callBack);
                ResponseInfo<T> info = new ResponseInfo<T>(response, (T) result);
                mainHandler.post(() -> callBack.onSuccess(info));
            } catch (IOException e) {
                mainHandler.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }
        });
    }

    private File save(HttpEntity entity, File target, final RequestCallBack<File> callBack) throws IOException {
        final long total = entity.getContentLength();
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long current = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                current += n;
                final long loaded = current;
                mainHandler.post(() -> callBack.onLoading(total, loaded, false));
            }
        }
        return target;
    }

    /** Reports the bytes of a request body as they are written. */
    private class ProgressEntity extends HttpEntityWrapper {
        private final RequestCallBack<?> callBack;

        ProgressEntity(HttpEntity entity, RequestCallBack<?> callBack) {
            super(entity);
            this.callBack = callBack;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            final long total = getContentLength();
            super.writeTo(new FilterOutputStream(out) {
                long current;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    current += len;
                    final long loaded = current;
                    mainHandler.post(() -> callBack.onLoading(total, loaded, true));
                }
            });
        }
    }
}
