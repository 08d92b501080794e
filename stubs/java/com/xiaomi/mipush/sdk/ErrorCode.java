// Stand-in for Xiaomi push's ErrorCode: result codes of a MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0;
}
