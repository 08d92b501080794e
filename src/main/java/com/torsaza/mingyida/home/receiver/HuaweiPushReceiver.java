/*
 * Receives Huawei push callbacks and reports the device's push token to the server. When onToken
 * delivers a token, it saves the context and ACache in fields, and sendToken then posts the token
 * together with the cached userId, a telephone_style of 1 and the token service name. sendToken
 * depends on onToken having set those fields first. The message and event callbacks only log or
 * pass through to the parent.
 */
package com.torsaza.mingyida.home.receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 华为推送接收服务
 */
public class HuaweiPushReceiver extends PushReceiver {


    private static final String TAG = "HuaweiPushReceiver";
    /**
     * Both fields are assigned in onToken, and sendToken reads them. Calling sendToken before
     * onToken has run would find mCache still null.
     */
    private ACache mCache;
    private Context mContext;

    @Override
    public void onToken(Context context, String s) {
        super.onToken(context, s);
        Log.e(TAG, "onToken: "+s);
        mContext =context;
        mCache = ACache.get(mContext);
        sendToken(s);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Log.i(TAG, "onPushMsg: ");
        // The parent's result is returned unchanged; the payload is only logged, not read.
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        super.onEvent(context, event, bundle);
    }

    /**
     * Posts only when a userId is cached. With none, nothing is sent and the token is not kept, so
     * a later call is needed to report it.
     */
    public void  sendToken(String token){
        final String userid = mCache.getAsString("userId");

        if (userid != null){

            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("doctor_id",userid);
            // Style "1" marks this sender. The Xiaomi receiver posts to the same service with "2".
            paramsMap.put("telephone_style", "1");
            paramsMap.put("access_token", token);
            paramsMap.put("service", ConstansUtils.TOKEN_SERVICE);


            final OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(mContext);
            boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
            ConstansUtils.setLogI("HuaweiPushReceiver","isNetWorkConnected: "+isNetWorkConnected);
            try {
                // Connectivity only chooses whether to show the offline toast; the post is
                // attempted either way.
                if (isNetWorkConnected) {

                } else {
                    ToastUtils.toastL(mContext, "网络不给力，当前是离线状态");
                }
                okHttp3Utils.doPost("https://api.service.example/", null, paramsMap, new OkHttpRequestInterface() {


                    @Override
                    public void onResponse(final String result) {
                        Log.i(TAG, "onResponse: success");
                    }


                    // Failures are ignored, with no retry or log, and a success is only logged.
                    @Override
                    public void onFailure() {


                    }

                    @Override
                    public void onResponse(Response response) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.i(TAG, "sendToken: userid为空");
        }
    }
}
