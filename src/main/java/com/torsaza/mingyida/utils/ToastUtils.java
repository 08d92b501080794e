/*
 * Shows text as a short or long toast; call from a thread with a looper, normally the main one.
 */
package com.torsaza.mingyida.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 长提示 */
    public static void toastL(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
