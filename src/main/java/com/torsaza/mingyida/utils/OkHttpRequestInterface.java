/*
 * OkHttp3Utils.doPost calls only onResponse(String) and onFailure.
 */
package com.torsaza.mingyida.utils;

import okhttp3.Response;

/**
 * OkHttp3Utils 请求的回调（在后台线程调用）
 */
public interface OkHttpRequestInterface {
    void onResponse(String result);

    void onResponse(Response response);

    void onFailure();
}
