// Stand-in for SwipeBackLayout: holds an activity's content; a drag from the left edge closes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private final int mTouchSlop;
    private int mEdges = EDGE_LEFT;
    private int mEdgeSize;
    private float mStartX, mStartY;
    private boolean mTracking, mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edges) {
        mEdges = edges;
    }

    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return mTracking;
    }

    /**
     * 从左边缘开始的横向拖动让内容跟着右移，松手时超过宽度的三分之一就关闭 Activity
     */
    private boolean track(MotionEvent ev) {
        float dx = ev.getX() - mStartX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mTracking = isEnabled() && (mEdges & EDGE_LEFT) != 0 && mStartX < mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mStartY)) {
                    mDragging = true;
                }
                if (mDragging) {
                    moveContent(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only a release past a third of the width closes the activity, and at once;
                    // SwipeBackLayout also closes on a rightward fling and first slides the
                    // content out.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3) {
                        ((Activity) getContext()).finish();
                    } else {
                        moveContent(0);
                    }
                    return true;
                }
                break;
        }
        return mDragging;
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(x);
        }
    }
}
