/*
 * Opens MainActivity for cached doctor "2", whose fans fill a whole first page of ten. It checks
 * that reaching the end of that page asks for page 2, and that page 2 adds no rows.
 */
package com.torsaza.mingyida.pages;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torsaza.mingyida.Screens.footer;
import static com.torsaza.mingyida.Screens.row;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;

/** The fans page of doctor "2" (lisi), whose fans fill a whole page. */
@RunWith(RobolectricTestRunner.class)
public class FansPagesTest {

    @Test
    public void aFullPageOfFansAsksForTheNextPage() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("username", "lisi");
        cache.put("password", "654321");
        // The credentials and id are cached before MainActivity is built, so its fans page loads
        // for this doctor.
        cache.put("userId", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView fans = ((UltimateRecyclerView) main.findViewById(R.id.fanslist_recycler)).getRefreshableView();
        waitFor(() -> fans.getAdapter().getItemCount() == 11);   // a full page of ten fans and the footer
        // The footer reads "没有更多数据了" only once the page-2 reply is in, and the count staying at 11
        // shows that page added no fans.
        waitFor(() -> "没有更多数据了".equals(footer(fans)));   // reaching it asked for page 2
        assertEquals(11, fans.getAdapter().getItemCount());
        // Row 9 is the tenth and last fan; position 10 holds the footer.
        assertEquals("秦先生", ((TextView) row(fans, 9).findViewById(R.id.fans_item_name)).getText().toString());
    }
}
