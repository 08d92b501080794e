/*
 * Process-wide wrapper around one OkHttpClient, built on the first getInstance call, with a disk
 * response cache in the okhttp folder under the cache directory and an in-memory cookie store the
 * client fills from responses and reads for each request. doPost and download queue calls
 * asynchronously, so their callbacks run on OkHttp worker threads, not the main thread. Cookies
 * last only as long as the process; clearCookies and clearCache reset the two stores
 * independently.
 */
package com.torsaza.mingyida.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 全局唯一的 OkHttp 封装：内存中的 cookie、缓存目录下的 HTTP 缓存、表单 POST 和文件下载
 */
public class OkHttp3Utils {
    private static OkHttp3Utils instance;

    private Context context;
    private OkHttpClient client;
    private Cache cache;
    /**
     * Keyed by name, domain and path; a LinkedHashMap keeps first-insertion order and a replaced
     * key keeps its place. Guarded by its own monitor because OkHttp calls the jar from several
     * threads.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private OkHttp3Utils(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // 10 * 1024 * 1024 = 10,485,760 bytes at most; OkHttp evicts older entries beyond that.
        cache = new Cache(new File(this.context.getCacheDir(), "okhttp"), 10 * 1024 * 1024);
        client = new OkHttpClient.Builder()
                .cache(cache)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        synchronized (cookies) {
                            for (Cookie cookie : list) {
                                // 同名同域同路径的旧 cookie 被替换
                                cookies.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
                            }
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // A fresh list is built under the lock, so OkHttp never iterates the
                        // shared map; matches checks the cookie's domain, path and secure flag
                        // against the URL.
                        List<Cookie> result = new ArrayList<>();
                        synchronized (cookies) {
                            for (Cookie cookie : cookies.values()) {
                                if (cookie.matches(url)) {
                                    result.add(cookie);
                                }
                            }
                        }
                        return result;
                    }
                })
                .build();
    }

    public static synchronized OkHttp3Utils getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument; whichever context came first decides.
            instance = new OkHttp3Utils(context);
        }
        return instance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void clearCookies() {
        synchronized (cookies) {
            cookies.clear();
        }
    }

    public void clearCache() {
        try {
            cache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以表单提交 params（值为 null 的参数不提交），结果在后台线程回调
     */
    public void doPost(String url, Map<String, String> headers, Map<String, String> params,
                       final OkHttpRequestInterface callback) throws Exception {
        // params must not be null; an entry with a null value is skipped rather than sent as an
        // empty field.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status, error codes included, arrives here with its body text; only
                // transport failures reach onFailure. string() reads the whole body into memory
                // and closes it.
                callback.onResponse(response.body().string());
            }
        });
    }

    /**
     * 下载 url 到 dirPath/fomen.mp3（MydDetailActivity 播放的文件），报告百分比进度
     */
    public void download(String url, final String dirPath, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                ResponseBody body = response.body();
                // -1 when the server sends no length; then no progress is reported, only success
                // or failure.
                long total = body.contentLength();
                try (InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(new File(dirPath, "fomen.mp3"))) {
                    byte[] buffer = new byte[2048];
                    long sum = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sum += len;
                        if (total > 0) {
                            // sum is a long, so sum * 100 cannot overflow on large files; for a
                            // 4096-byte body the first 2048-byte read reports 50. The same percent
                            // may repeat across reads.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onDownloadFailed();
                    return;
                }
                // Reached only after both streams are closed, so the file is complete on disk.
                listener.onDownloadSuccess();
            }
        });
    }
}
