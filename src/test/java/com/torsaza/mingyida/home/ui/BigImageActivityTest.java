/*
 * Drives BigImageActivity with three image URLs and a starting page, then checks the ViewPager
 * position, the row of indicator dots and that a tap on the pager finishes the activity.
 * assertFocused identifies each dot by the resource its background was created from, expecting the
 * focus mipmap only at the selected index. tap synthesises a down/up pair at the pager's centre,
 * so the click goes through the view's own touch handling.
 */
package com.torsaza.mingyida.home.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torsaza.mingyida.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    @Test
    public void opensOnTheTappedPageWithItsDotAndClosesOnTap() {
        String base = "http://admin.clinic-host.example/public/img/";
        // "page" is zero-based: 1 selects the second of the three images, which is what the pager
        // and dot checks expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("imageUrls", new String[]{base + "case1.png", base + "case2.png", base + "case3.png"})
                .putExtra("page", 1);
        BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.adv_pager);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertFocused(dots, 1);

        // With smoothScroll off, the page switches at once, so the dots can be checked without
        // running the looper.
        pager.setCurrentItem(2, false);
        assertFocused(dots, 2);

        // Idling before the tap shows the activity is not finishing on its own; idling after it
        // runs anything the tap posted before isFinishing is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        tap(pager);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static void assertFocused(ViewGroup dots, int focused) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCreatedFromResId returns the resource id the shadow drawable was loaded from, so
            // the dot can be compared by id and not by bitmap.
            int dot = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
            assertEquals(i == focused ? R.mipmap.fx_banner_dian_focus : R.mipmap.fx_banner_dian_blur, dot);
        }
    }

    private static void tap(ViewGroup view) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and the up follows 50 ms later, well under the long-press
        // timeout, so they count as a single tap at the centre.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
