/*
 * Robolectric tests for MainActivity and QrCodeActivity that fake a logged-in session by writing
 * LoginActivity's cache entries before any activity is built, then click views and check texts,
 * toasts, dialogs and started intents. Backend replies arrive on OkHttp threads, so each check
 * that depends on one polls with waitFor, which also drains the main looper.
 */
package com.torsaza.mingyida;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.torsaza.mingyida.home.ui.IncomeDetailActivity;
import com.torsaza.mingyida.home.ui.MydActivity;
import com.torsaza.mingyida.home.ui.TopicActivity;
import com.torsaza.mingyida.login.ui.LoginActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity with its home and profile pages, and the QR code, for doctor "1" logged in before. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The entries LoginActivity caches for zhangsan, with the given password; "position" left stale. */
    private static ACache login(String password) {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        String[] entries = {"username", "zhangsan", "password", password, "userName", "张医生", "userId", "1",
                "avatar", "/img/doctor1.png", "wgQrcode", "/img/qrcode1.png", "title", "主任医师", "position", ""};
        // entries alternates key and value, so its length must be even; the empty position lets
        // start() notice the re-login reply once it is overwritten with the department.
        for (int i = 0; i < entries.length; i += 2) {
            cache.put(entries[i], entries[i + 1]);
        }
        return cache;
    }

    /** Starts MainActivity and waits for the home page's re-login and info replies. */
    private static MainActivity start(ACache cache) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // position was written empty by login, so the department name there proves the re-login
        // reply was cached; a non-null money proves the info reply was.
        waitFor(() -> "心血管内科".equals(cache.getAsString("position")) && cache.getAsString("money") != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String clickOpens(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only later
        // starts; a click that starts nothing gives null and a NullPointerException here.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void clickToasts(Activity activity, int id) {
        // Counting before and after proves the click showed exactly one new toast, not that an
        // older toast had this text.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("此功能尚在开发中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsAndHomeTilesMoveThePager() {
        MainActivity activity = start(login("123456"));
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Each pair is a view to click and the pager page expected after it; every home-page tile
        // click follows tab_home, so it starts from page 0.
        int[][] clicks = {{R.id.tab_fans, 1}, {R.id.tab_article, 2}, {R.id.tab_profile, 3}, {R.id.tab_home, 0},
                {R.id.ll_influence, 4}, {R.id.tab_home, 0}, {R.id.ll_toplist, 5}, {R.id.tab_home, 0}};
        for (int[] click : clicks) {
            activity.findViewById(click[0]).performClick();
            assertEquals(click[1], pager.getCurrentItem());
        }
        // ll_topic starts an activity instead, leaving the pager on page 0.
        assertEquals(TopicActivity.class.getName(), clickOpens(activity, R.id.ll_topic));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void homeShowsTheCachedNameAndCountsRefreshedOnResume() {
        ACache cache = login("123456");
        // 99 serves as a marker: the page overwrites it when the reply comes, so waiting until it
        // changes shows the reply has been handled.
        cache.put("toQuesCount", "99");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup, before any reply, so the name must come from the cache.
        assertEquals("张医生", text(activity, R.id.home_name));
        waitFor(() -> !"99".equals(cache.getAsString("toQuesCount")));
        // answers submitted by other tests lower the count: compare with the reply the page cached
        String waiting = cache.getAsString("toQuesCount");
        assertEquals("待回答:" + waiting + "个", text(activity, R.id.home_myd2));
        // The red dot is hidden only when no question is waiting.
        assertEquals(waiting.equals("0") ? View.GONE : View.VISIBLE, activity.findViewById(R.id.iv_tab_red).getVisibility());
        assertEquals("粉丝数:4个", text(activity, R.id.home_fs2));
        assertEquals("专题:13篇", text(activity, R.id.home_topic2));
        assertEquals("健康豆：128.50", text(activity, R.id.home_jkb));
        // the re-login check keeps a user whose password still works
        waitFor(() -> "心血管内科".equals(cache.getAsString("position")));
        // null means no activity was started, so the session was kept.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        // A password the backend turns down, so the re-login check fails.
        login("000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the intent queued, so the get below still finds it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeTilesOpenTheQrCodeAndTheQuestionListsOrSayNotYet() {
        MainActivity activity = start(login("123456"));
        ACache cache = ACache.get(activity);
        assertEquals(QrCodeActivity.class.getName(), clickOpens(activity, R.id.home_qrcode));
        assertEquals(MydActivity.class.getName(), clickOpens(activity, R.id.ll_myd));
        // Both tiles open the same activity and differ only by the questionFlag they cache first,
        // 0 or 1.
        assertEquals("0", cache.getAsString("questionFlag"));
        assertEquals(MydActivity.class.getName(), clickOpens(activity, R.id.ll_askquestion));
        assertEquals("1", cache.getAsString("questionFlag"));
        clickToasts(activity, R.id.ll_prescription);
        clickToasts(activity, R.id.ll_follow_up);
        clickToasts(activity, R.id.ll_special_disease);
    }

    /** Opens QrCodeActivity, waits for its picture request to end and tells whether a picture is shown. */
    private static boolean qrCodeShown() {
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.qr_image);
        // The image view's tag holds the Glide request loading the picture; waiting for it to
        // complete or fail avoids reading the drawable mid-load.
        Request request = (Request) image.getTag();
        waitFor(() -> request.isComplete() || request.isFailed());
        activity.findViewById(R.id.qr_back).performClick();
        assertTrue(activity.isFinishing());
        return image.getDrawable() != null;
    }

    @Test
    public void qrCodeShowsTheCachedPicture() {
        ACache cache = login("123456");
        assertTrue(qrCodeShown());
        // the picture comes from the cached path: one the backend lacks shows nothing
        cache.put("wgQrcode", "/img/none.png");
        assertFalse(qrCodeShown());
    }

    @Test
    public void profileShowsTheDoctorAndLogsOutAfterConfirming() {
        ACache cache = login("123456");
        MainActivity activity = start(cache);
        // the profile shows the balances the home page cached from the info service
        activity.findViewById(R.id.tab_profile).performClick();
        // Name and title come from the cache entries written by login.
        assertEquals("张医生", text(activity, R.id.profile_name));
        assertEquals("主任医师", text(activity, R.id.profile_position));
        assertEquals("128.50豆", text(activity, R.id.profile_gold));
        assertEquals("35.00豆", text(activity, R.id.profile_silver));
        assertEquals("60.00元", text(activity, R.id.profile_withdraw));
        assertEquals(IncomeDetailActivity.class.getName(), clickOpens(activity, R.id.profile_io_detail));
        assertEquals(IncomeDetailActivity.class.getName(), clickOpens(activity, R.id.profile_setting_detail_title));
        clickToasts(activity, R.id.profile_setting_person_title);
        clickToasts(activity, R.id.profile_setting_remind_title);

        // The negative button must leave the session and the activity untouched; idling the main
        // looper runs any work the click posted.
        activity.findViewById(R.id.profile_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", cache.getAsString("userId"));
        assertFalse(activity.isFinishing());
        // Confirming is what logs out: only then are the cached ids gone and LoginActivity
        // started.
        activity.findViewById(R.id.profile_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cache.getAsString("userId"));
        assertNull(cache.getAsString("username"));
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
