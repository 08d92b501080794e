// Stand-in for Xiaomi push's MiPushMessage: a message the push service delivers.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private final String mContent;

    public MiPushMessage(String content) {
        mContent = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + mContent + "}";
    }
}
