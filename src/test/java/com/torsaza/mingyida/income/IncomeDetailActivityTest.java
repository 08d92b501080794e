/*
 * Checks IncomeDetailActivity's income list, and the dialog a tapped row opens, against stub
 * records for users "1" and "2". openIncome fixes the default time zone, caches user "1" and waits
 * for that user's six records. restoreZone puts the saved zone back after each test. tap clicks a
 * row and reads five texts from the latest dialog in a fixed order: time, type, health beans,
 * red-packet beans and note.
 */
package com.torsaza.mingyida.income;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.Screens;
import com.torsaza.mingyida.home.ui.IncomeDetailActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IncomeDetailActivityTest {

    /**
     * The zone is captured when the test object is built, before openIncome changes it, so
     * restoreZone returns the JVM to its earlier zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private RecyclerView list;

    @Before
    public void openIncome() {
        // The shown times depend on the default zone; fixing it keeps the expected "10:05:00" the
        // same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ACache.get(RuntimeEnvironment.getApplication()).put("userId", "1");
        IncomeDetailActivity activity = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.income_list);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private View row(int position) {
        return Screens.row(list, position);
    }

    /** Taps the row and returns the texts of the dialog it shows. */
    private String[] tap(int position) {
        row(position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The order of these ids sets the order of the returned texts that the expected arrays
        // follow.
        int[] ids = {R.id.income_dialog_time, R.id.income_dialog_type, R.id.income_dialog_money,
                R.id.income_dialog_picket, R.id.income_dialog_change};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) dialog.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void aTappedRecordShowsInTheDialog() {
        assertArrayEquals(new String[]{"时间：2024-05-02 10:05:00", "类型：回答问题", "健康豆：+9.9豆", "红包豆：+0豆",
                "说明：回答问题：降压药可以晚上吃吗？"}, tap(0));
    }

    @Test
    public void aRecordWithAnEmptyAmountAndTimeStillLists() {
        // A second activity for user 2 replaces the list built in openIncome; that user has three
        // records.
        ACache.get(RuntimeEnvironment.getApplication()).put("userId", "2");
        IncomeDetailActivity activity = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.income_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("0", ((TextView) row(2).findViewById(R.id.income_item_money)).getText().toString());
        // An empty amount shows as 0 in the row and as "+0" in the dialog, and an empty time
        // leaves only the "时间：" label.
        assertArrayEquals(new String[]{"时间：", "类型：分享收入", "健康豆：+0豆", "红包豆：+0豆", "说明：分享收入"}, tap(2));
    }

    @Test
    public void typesAmountsAndWithdrawal() {
        String[] types = {"回答问题", "分享收入", "偷听收入", "提问抵扣", "提现", "领取红包"};
        for (int i = 0; i < types.length; i++) {
            TextView type = (TextView) row(i).findViewById(R.id.income_item_type);
            assertEquals(types[i], type.getText().toString());
        }
        // Row 4 is the withdrawal: its amounts take a minus sign, even a zero red-packet amount,
        // which shows as "-0".
        String[] withdrawal = tap(4);
        assertEquals("健康豆：-50豆", withdrawal[2]);
        assertEquals("红包豆：-0豆", withdrawal[3]);
    }
}
