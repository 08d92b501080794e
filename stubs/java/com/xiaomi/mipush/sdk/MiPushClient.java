// Stand-in for Xiaomi push's MiPushClient: the command names of a MiPushCommandMessage.
package com.xiaomi.mipush.sdk;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
}
