package com.torsaza.mingyida.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 长提示；args 未使用，调用处只传空数组或不传 */
    public static void toastL(Context context, String msg, Object... args) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
