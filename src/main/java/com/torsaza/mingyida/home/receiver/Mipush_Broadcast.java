/*
 * Receives Xiaomi push callbacks. Pass-through and arrived notification messages are printed to
 * standard output, a tapped notification opens MainActivity, and a successful register command
 * triggers a report to the server. onCommandResult stores the context and ACache in fields before
 * calling send. send posts the cached userId with telephone_style 2, an empty access_token and the
 * token service name. onReceiveRegisterResult checks the same register command but only prints the
 * outcome.
 */
package com.torsaza.mingyida.home.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 小米推送服务接收类
 */
public class Mipush_Broadcast extends PushMessageReceiver {

    /**
     * Tag
     */
    private static final String TAG = "Mipush_Broadcast";
    /**
     * Both fields are assigned in onCommandResult on every command, just before send reads them.
     */
    private ACache mCache;
    private Context mContext;

    //用来接收服务器发送过来的消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The pass-through payload is only printed; nothing else reacts to it.
        System.out.println("透传消息到达了");
        System.out.println("透传消息是"+message.toString());



    }

    //用来接收服务器发来的通知栏消息（通知到达时触发）
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        System.out.println("通知消息到达了");
        System.out.println("通知消息是"+message.toString());
    }

    //用户点击通知之后触发
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.i(TAG, "onNotificationMessageClicked: ");
        // The context here belongs to the receiver, not an Activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context, so the line below is
        // needed.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();

        System.out.println(command);

        // The fields are refreshed for every command, not only for register, so they always hold
        // the latest context.
        mContext = context;
        mCache = ACache.get(mContext);

        // Calling equals on the constant also handles a null command. Only register results can
        // lead to send.
        if(MiPushClient.COMMAND_REGISTER.equals(command))
        {
            // Any result code other than ErrorCode.SUCCESS only logs and sends nothing.
            if(message.getResultCode()==ErrorCode.SUCCESS)
            {
                 Log.i(TAG, "onCommandResult: 注册成功");
                 send();
            }
            else
            {
                Log.i(TAG, "onCommandResult: 注册失败");
            }
        }

    }

    /**
     * Relies on mCache having been set by onCommandResult. When no userId is cached, nothing is
     * posted.
     */
    public void send(){

         final String userid = mCache.getAsString("userId");

          if (userid != null){

              Map<String,String> paramsMap = new HashMap<>();
              paramsMap.put("doctor_id",userid);
              // Style "2" tells this sender apart from the Huawei receiver's "1". The access_token
              // is posted as an empty string.
              paramsMap.put("telephone_style", "2");
              paramsMap.put("access_token", "");
              paramsMap.put("service", ConstansUtils.TOKEN_SERVICE);


              final OkHttp3Utils okHttp3Utils = OkHttp3Utils.getInstance(mContext);
              boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
              ConstansUtils.setLogI(TAG,"isNetWorkConnected: "+isNetWorkConnected);
              try {
                  // As in the other senders, connectivity only chooses whether to show the offline
                  // toast; the post happens regardless.
                  if (isNetWorkConnected) {

                  } else {
                      ToastUtils.toastL(mContext, "网络不给力，当前是离线状态");
                  }
                  okHttp3Utils.doPost("https://api.service.example/", null, paramsMap, new OkHttpRequestInterface() {


                      @Override
                      public void onResponse(final String result) {
                          Log.e(TAG, "onResponse: success");
                      }


                      // Failures are ignored, and a success is only logged.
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


    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        System.out.println(command);
        // This repeats the register check from onCommandResult but only prints the result. Any
        // other command prints the reason the message carries.
        if(MiPushClient.COMMAND_REGISTER.equals(command))
        {
            if(message.getResultCode()==ErrorCode.SUCCESS){

                System.out.println( "注册成功");
            }
            else
            {
                System.out.println("注册失败");
            }
        }
        else
        {
            System.out.println("其他情况"+message.getReason());
        }
    }

}
