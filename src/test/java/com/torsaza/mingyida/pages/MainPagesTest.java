/*
 * Covers the pages inside MainActivity for cached doctor "1": the fans list with its refresh and
 * paging, the article list and an opened article, the influence scores and radar, the hot list,
 * and closing the activity while replies are still pending. startMain fills the cache and builds
 * the activity. open clicks a tab or home tile and drains the looper. requests counts a fragment's
 * requests from its log lines, and pullToRefresh drags the list's parent down and waits until the
 * list's translation is back to 0.
 */
package com.torsaza.mingyida.pages;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.componentViews.RadarView;
import com.torsaza.mingyida.home.ui.ArticleDetailActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.torsaza.mingyida.Screens.drag;
import static com.torsaza.mingyida.Screens.footer;
import static com.torsaza.mingyida.Screens.row;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages of MainActivity, for the cached doctor "1" (zhangsan). */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

    private MainActivity main;

    @Before
    public void startMain() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("username", "zhangsan");
        cache.put("password", "123456");
        cache.put("userId", "1");
        cache.put("userName", "张医生");
        // The activity is built only after the cache is filled, so every page loads as this user.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Reaches a page as a person does, by its tab or its home tile: pages are built as they are reached. */
    private void open(int tabOrTile) {
        main.findViewById(tabOrTile).performClick();
        // Draining the looper runs the work the click queued, so the page exists when the call
        // returns.
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        // getRefreshableView returns the inner RecyclerView, which holds the adapter and the rows.
        return ((UltimateRecyclerView) main.findViewById(id)).getRefreshableView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Requests the fragment has sent: each logs "isNetWorkConnected" under its tag. */
    private static long requests(String tag) {
        // Filtering by message prefix leaves out any other lines logged under the same tag.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith("isNetWorkConnected")).count();
    }

    /** Pulls the list down past its header and lets go, then waits until the refresh has ended. */
    private static void pullToRefresh(RecyclerView list) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // earlier replies end their refresh state
        // The drag goes to the parent, which handles the pull, from y 20 to 400; the list's
        // translation then shows whether the header was pulled out.
        drag((View) list.getParent(), 100, 20, 100, 400);
        assertTrue(list.getTranslationY() > 0);
        waitFor(() -> {
            // Each poll advances the looper by one second, so delayed steps of the refresh can run
            // before the translation is read again.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return list.getTranslationY() == 0;
        });
    }

    @Test
    public void fansRefreshAndLoadMoreStopsAfterAShortReply() {
        RecyclerView fans = list(R.id.fanslist_recycler);
        // Doctor 1 has four fans, fewer than a page of ten, so the footer says there is no more
        // data right away.
        waitFor(() -> fans.getAdapter().getItemCount() == 5);   // four fans and the footer
        assertEquals("刘先生", text(row(fans, 1), R.id.fans_item_name));
        assertEquals("没有更多数据了", footer(fans));
        assertEquals(1, requests("FansListFragment"));          // the last row was reached, nothing more asked
        pullToRefresh(fans);
        // The refresh sends one more request, yet the count stays at 5, so it replaces the rows
        // and does not append to them.
        assertEquals(2, requests("FansListFragment"));
        assertEquals(5, fans.getAdapter().getItemCount());
    }

    @Test
    public void leavingThePagesBeforeTheirRepliesArriveIsQuiet() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread land in the list rather than ending the run, so a late reply
        // that touches a destroyed page shows up here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // With a one-second delay the replies arrive after destroy; sleeping 2.5 seconds lets them
        // arrive and be handled before the check.
        BackendServer.delay = 1000;   // a slow network
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            open(R.id.ll_toplist);      // the hot list and influence pages
            open(R.id.tab_article);     // fans, articles and profile
            controller.pause().stop().destroy();
            Thread.sleep(2500);
        } finally {
            BackendServer.delay = 0;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list prints any caught exceptions when the test fails.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aTappedArticleOpensWithItsPicture() {
        open(R.id.tab_article);
        RecyclerView articles = list(R.id.articlelist_recycler);
        // Eleven items means a page of ten articles plus the footer.
        waitFor(() -> articles.getAdapter().getItemCount() == 11);
        row(articles, 1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The detail activity is built from the captured intent, so it runs with the extras the
        // list passed.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, opened).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("如何正确测量血压", text(screen, R.id.article_detail_title));
        assertEquals("张医生", text(screen, R.id.article_detail_author));
        assertEquals("2024-04-02 10:00", text(screen, R.id.article_detail_time));
        TextView content = (TextView) detail.findViewById(R.id.article_detail_content);
        // The body fills in later, so the wait is for its closing text before the spans are read.
        waitFor(() -> content.getText().toString().contains("以上内容仅供参考"));
        ImageSpan[] pictures = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals("http://media.example/public/img/article2.png", pictures[0].getSource());
        assertEquals(64, pictures[0].getDrawable().getBounds().width());   // the fetched picture's size
    }

    @Test
    public void articlesPageOneOnRefreshNextOnLoadMoreUntilAShortPage() {
        open(R.id.tab_article);
        RecyclerView articles = list(R.id.articlelist_recycler);
        waitFor(() -> articles.getAdapter().getItemCount() == 11);   // page 1 and the footer
        assertEquals("正在加载...", footer(articles));               // reaching it asks for page 2
        // Page 2 adds three articles: 10 + 3 + footer = 14, and being shorter than ten, it ends
        // the paging.
        waitFor(() -> articles.getAdapter().getItemCount() == 14);
        assertEquals("秋冬季节护心要点", text(row(articles, 10), R.id.article_item_title));
        assertEquals("没有更多数据了", footer(articles));
        // There are exactly two requests, pages 1 and 2, and no third.
        assertEquals(2, requests("ArticleListFragment"));          // the short page ended it

        row(articles, 0);
        pullToRefresh(articles);
        // A refresh loads page 1 again: back to 11 items, with the first article on top.
        assertEquals(11, articles.getAdapter().getItemCount());
        assertEquals("高血压的早期信号", text(row(articles, 0), R.id.article_item_title));
    }

    @Test
    public void influenceLabelsAndBoundedRadar() {
        open(R.id.ll_influence);
        TextView news = (TextView) main.findViewById(R.id.influence_news);
        waitFor(() -> news.getText().toString().contains("分"));
        // The label caps the score at 100, so a score of 104 shows as 100.
        assertEquals("文章数(100分)", news.getText().toString());   // scored 104
        assertEquals("粉丝数(16分)", text(main.getWindow().getDecorView(), R.id.influence_fans));
        assertEquals("活跃度(45分)", text(main.getWindow().getDecorView(), R.id.influence_activity));
        List<Double> radar = ((RadarView) main.findViewById(R.id.influence_radar)).getData();
        // Only radar axes 0, 1 and 4 are checked, and the article axis is capped at 100 like its
        // label.
        assertEquals(Arrays.asList(100.0, 20.0, 45.0), Arrays.asList(radar.get(0), radar.get(1), radar.get(4)));
    }

    @Test
    public void hotListShowsRankedRows() {
        open(R.id.ll_toplist);
        RecyclerView hot = list(R.id.toplist_recycler);
        // Four items means four ranked rows; the rank shown starts at 1, so row 0 shows "1" and
        // row 3 shows "4".
        waitFor(() -> hot.getAdapter().getItemCount() == 4);
        View first = row(hot, 0);
        assertEquals("1", text(first, R.id.toplist_index));
        assertEquals("降压药可以晚上吃吗？", text(first, R.id.toplist_detail));
        assertEquals("张医生", text(first, R.id.toplist_doctor_name));
        assertEquals("心血管内科", text(first, R.id.toplist_doctor_department));
        assertEquals("主任医师", text(first, R.id.toplist_doctor_job));
        assertEquals("58", text(first, R.id.toplist_listener));
        assertEquals("36", text(first, R.id.toplist_good));
        assertEquals("4", text(row(hot, 3), R.id.toplist_index));
    }
}
