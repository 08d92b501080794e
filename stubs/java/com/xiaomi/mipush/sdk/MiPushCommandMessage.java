// Stand-in for Xiaomi push's MiPushCommandMessage: the result of a command (such as register).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {

    private final String mCommand;
    private final long mResultCode;
    private final String mReason;

    public MiPushCommandMessage(String command, long resultCode, String reason) {
        mCommand = command;
        mResultCode = resultCode;
        mReason = reason;
    }

    public String getCommand() {
        return mCommand;
    }

    public long getResultCode() {
        return mResultCode;
    }

    public String getReason() {
        return mReason;
    }
}
