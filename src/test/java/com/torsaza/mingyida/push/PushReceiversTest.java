/*
 * Robolectric tests that send push broadcasts into the app and check what its receivers do with
 * them. A Huawei token broadcast and a successful Xiaomi register result each lead to a value that
 * BackendServer records for the cached user id "1", while a failed register result logs no report.
 * A Xiaomi notification click must start MainActivity. Every broadcast goes through broadcast(),
 * which idles the main looper so the receivers have run before the test asserts.
 */
package com.torsaza.mingyida.push;

import android.app.Application;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;
import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.utils.ACache;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run only when the main looper is idled; without this the assertions below
        // could run before onReceive.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent command(long resultCode) {
        // The register command is the case that reaches onReceiveRegisterResult, and the reason
        // stays null.
        return new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, resultCode, null));
    }

    /** Reports the receiver has sent: each logs "isNetWorkConnected" under the receiver's tag. */
    private static long reports(String tag) {
        // Counts everything logged under the tag since the test began, so within a test the count
        // only grows; 0 and then 1 below shows that only the second broadcast reported.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith("isNetWorkConnected")).count();
    }

    @Test
    public void aTokenOrASuccessfulRegistrationIsReportedForTheCachedDoctor() {
        // The receivers report for the user id read from ACache, so it must be cached before any
        // broadcast.
        ACache.get(app).put("userId", "1");
        // nanoTime makes the token unique, so the wait cannot pass on a value left by another run.
        String token = "huawei-" + System.nanoTime();
        broadcast(new Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, token));
        waitFor(() -> token.equals(BackendServer.token("1", "1")));

        // Any code other than SUCCESS counts as a failed registration and must send no report.
        broadcast(command(ErrorCode.SUCCESS + 1));
        assertEquals(0, reports("Mipush_Broadcast"));
        broadcast(command(ErrorCode.SUCCESS));
        assertEquals(1, reports("Mipush_Broadcast"));
        waitFor(() -> "".equals(BackendServer.token("1", "2")));
    }

    @Test
    public void aNotificationClickOpensMain() {
        broadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new MiPushMessage("新的提问")));
        // Null if the click started nothing, in which case the next line fails with a
        // NullPointerException.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
