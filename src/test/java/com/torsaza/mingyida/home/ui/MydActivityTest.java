/*
 * Checks MydActivity's question list for doctor "1" against the stub backend. questionFlag "0"
 * lists pending questions with a red state label, and "1" lists answered ones in another colour.
 * open writes the user and the flag to ACache before building the activity, then waits for the
 * adapter to fill. ids reads the question ids from the adapter, and labels checks the state text
 * and colour on every bound row. The tall h1200dp screen is what lets labels see a row for every
 * item.
 */
package com.torsaza.mingyida.home.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.Designer;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.torsaza.mingyida.Screens.drag;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MydActivityTest {

    @Test
    public void listsPendingQuestionsRefreshesOnPullAndOpensOne() {
        MydActivity activity = open("0");
        // 待回答的 101、103 一直未被提交；102 可能已被别的测试回答
        List<String> ids = ids(activity);
        // Together the two checks bound the set from both sides: the required ids are present, and
        // no id outside 101–103 appears.
        assertTrue(ids.containsAll(Arrays.asList("101", "103")));
        assertTrue(Arrays.asList("101", "102", "103").containsAll(ids));
        // Matching the labelled row count to the id count also shows that every item was laid out.
        assertEquals(ids.size(), labels(activity, "待回答", R.color.red));

        // The old list is kept so the refresh is detected by identity: the wait ends only once the
        // adapter holds a different list object.
        List<Designer> before = activity.mAdapter.getItemLists();
        // A drag from y 100 down to y 700 is far enough to pull the list into its refresh.
        drag(activity.mUltimateRecyclerView, 100, 100, 100, 700);
        waitFor(() -> activity.mAdapter.getItemLists() != before);

        shadowOf(getMainLooper()).idle();
        // The first row is expected to carry question 101, which the click passes on to
        // MydDetailActivity as the "ID" extra.
        activity.mWrapRecyclerView.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MydDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("ID"));
    }

    @Test
    public void answeredFlagListsOnlyAnsweredQuestions() {
        MydActivity activity = open("1");
        List<String> ids = ids(activity);
        assertTrue(ids.containsAll(Arrays.asList("104", "105")));
        assertTrue(Arrays.asList("102", "104", "105").containsAll(ids));
        // Answered rows use the login_btn_unpress colour rather than red.
        assertEquals(ids.size(), labels(activity, "已回答", R.color.login_btn_unpress));
    }

    private static MydActivity open(String flag) {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("userId", "1");
        cache.put("questionFlag", flag);
        // The cache is written before the activity is built, so its first load uses this user and
        // flag.
        MydActivity activity = Robolectric.buildActivity(MydActivity.class).setup().get();
        waitFor(() -> activity.mAdapter.getItemCount() > 0);
        // Idling after the wait lets the rows for the loaded items be bound before the caller
        // reads views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static List<String> ids(MydActivity activity) {
        List<String> ids = new ArrayList<>();
        for (Designer item : activity.mAdapter.getItemLists()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** 显示出来的行数；每行的状态文字和颜色都应是给定的 */
    private static int labels(MydActivity activity, String label, int color) {
        RecyclerView list = activity.mWrapRecyclerView;
        int expected = activity.getResources().getColor(color);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView state = (TextView) list.getChildAt(i).findViewById(R.id.myd_item_state);
            // Children without a state view are skipped and not counted as rows.
            if (state != null) {
                assertEquals(label, state.getText().toString());
                assertEquals(expected, state.getCurrentTextColor());
                rows++;
            }
        }
        return rows;
    }
}
