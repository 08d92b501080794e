/*
 * Robolectric tests of the topic list screen and the topic detail screen. Each test first caches
 * user id "1" in ACache, and the screens load their rows through the app's network code, so every
 * check on rows waits with waitFor until the adapter reaches the expected count. The tests check
 * row texts, that a click starts the next screen with the right extra, that rebinding a holder
 * clears pictures left from an earlier row, that reaching the footer loads the next page, and that
 * a drag from the left edge finishes the screen. The helpers list and text fetch the inner
 * RecyclerView and a row's text.
 */
package com.torsaza.mingyida.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.ui.MydDetailActivity;
import com.torsaza.mingyida.home.ui.TopicActivity;
import com.torsaza.mingyida.home.ui.TopicDetailActivity;
import com.torsaza.mingyida.utils.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torsaza.mingyida.Screens.drag;
import static com.torsaza.mingyida.Screens.footer;
import static com.torsaza.mingyida.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    /**
     * Runs before each test; loadMoreAsksForTheNextPageOfTopics overwrites the value afterwards.
     */
    @Before
    public void cacheDoctor() {
        ACache.get(RuntimeEnvironment.getApplication()).put("userId", "1");
    }

    private static RecyclerView list(Activity activity, int id) {
        // The inner RecyclerView is the wrapping one, so its adapter counts the footer row as well
        // as the data rows.
        return ((UltimateRecyclerView) activity.findViewById(id)).getRefreshableView();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so this helper
        // works only on rows on screen and otherwise throws a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aTopicListsItsQuestionsAndAQuestionOpensItsDetail() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        RecyclerView topicList = list(topics, R.id.topic_recycler);
        waitFor(() -> topicList.getAdapter().getItemCount() == 3);   // two topics and the footer
        // Position 1 is the second topic, and its click below must carry topic_id "2".
        assertEquals("心慌心悸怎么办", text(topicList, 1, R.id.topic_list_title));
        topicList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("topic_id"));

        // Building the detail screen from the very intent the click produced makes it read the
        // same topic_id.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, opened).setup().get();
        RecyclerView questions = list(detail, R.id.topic_detail_recycler);
        waitFor(() -> questions.getAdapter().getItemCount() == 4);   // the title row and three questions
        // Row 0 is a title row, so the three questions sit at positions 1 to 3.
        assertEquals("本话题的问题", text(questions, 0, R.id.topic_title_title));
        assertEquals("刘先生", text(questions, 1, R.id.topic_list_name));
        assertEquals("已回答", text(questions, 2, R.id.topic_list_answer));
        // The last question opens MydDetailActivity with its own ID extra, "106".
        questions.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent question = shadowOf(detail).getNextStartedActivity();
        assertEquals(MydDetailActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("106", question.getStringExtra("ID"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnPictures() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        RecyclerView topicList = list(topics, R.id.topic_recycler);
        waitFor(() -> topicList.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder first = topicList.findViewHolderForAdapterPosition(0);
        ImageView picture = (ImageView) first.itemView.findViewById(R.id.topic_image);
        // Waiting until the picture has loaded means a null drawable afterwards proves the rebind
        // cleared it rather than that it never loaded.
        waitFor(() -> picture.getDrawable() != null);
        topicList.getAdapter().onBindViewHolder(first, 1);   // the holder reused for the topic with no picture
        assertNull(picture.getDrawable());

        // The same topic as in the first test, opened directly with the extra its click would
        // carry.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topic_id", "2")).setup().get();
        RecyclerView questions = list(detail, R.id.topic_detail_recycler);
        waitFor(() -> questions.getAdapter().getItemCount() == 4);
        RecyclerView.ViewHolder third = questions.findViewHolderForAdapterPosition(3);
        View thumbnail = third.itemView.findViewById(R.id.topic_image_1);
        // The question at position 3 has pictures, so its first thumbnail starts out visible.
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        questions.getAdapter().onBindViewHolder(third, 1);   // reused for a question with no pictures
        // GONE rather than INVISIBLE, so the reused row takes up no space for a picture.
        assertEquals(View.GONE, thumbnail.getVisibility());
    }

    @Test
    public void loadMoreAsksForTheNextPageOfTopics() {
        // User "2" gets a full first page of ten topics.
        ACache.get(RuntimeEnvironment.getApplication()).put("userId", "2");
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        RecyclerView topicList = list(topics, R.id.topic_recycler);
        waitFor(() -> topicList.getAdapter().getItemCount() == 11);   // a full page of ten and the footer
        // Laying out the list with the footer in view is what triggers the load-more request; an
        // empty page two turns the footer into this message.
        waitFor(() -> "没有更多数据了".equals(footer(topicList)));    // reaching it asked for page 2: empty
        // The empty page added no rows, so the count stays at ten topics plus the footer.
        assertEquals(11, topicList.getAdapter().getItemCount());
    }

    @Test
    public void aDragFromTheLeftEdgeClosesTopics() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        drag(topics.getWindow().getDecorView(), 205, 300, 315, 300);   // starts beyond the 200 px edge
        // A drag that starts outside the edge zone is ignored, so the screen stays open.
        assertFalse(topics.isFinishing());
        // This one starts inside the edge zone and moves 190 px right, far enough on release to
        // finish the activity.
        drag(topics.getWindow().getDecorView(), 10, 300, 200, 300);
        assertTrue(topics.isFinishing());
    }
}
