// Stand-in for PullToRefresh's PullToRefreshBase: a view that refreshes when pulled down at its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    protected T mRefreshableView;
    protected OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnRefreshListener<T> mOnRefreshListener;
    private LoadingLayoutBase mHeader;
    private final int mTouchSlop;
    private int mState = RESET;
    private int mOffset;    //列表下移的距离
    private float mStartX, mStartY;
    private boolean mDragging;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 列表是否已在顶部，可以下拉
     */
    protected abstract boolean isReadyForPull();

    protected void setRefreshableView(T view) {
        mRefreshableView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setHeaderLayout(LoadingLayoutBase header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOffset(mOffset);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * 结束刷新：收起头部
     */
    public void onRefreshComplete() {
        mState = RESET;
        setOffset(0);
        mHeader.reset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(mOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * 向下拖动且列表在顶部时开始下拉，返回是否正在下拉
     */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mStartY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mState != REFRESHING && dy > mTouchSlop
                        && dy > Math.abs(ev.getX() - mStartX) && isReadyForPull()) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The list moves by the full finger travel, unlike PullToRefresh, which
                    // divides the pull distance by a friction factor of 2.
                    pullTo((int) Math.max(0, dy));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
        }
        return mDragging;
    }

    private void pullTo(int offset) {
        setOffset(offset);
        int size = mHeader.getContentSize();
        mHeader.onPull((float) offset / Math.max(size, 1));
        if (offset >= size && mState != RELEASE) {
            mState = RELEASE;
            mHeader.releaseToRefresh();
        } else if (offset < size && mState != PULL) {
            mState = PULL;
            mHeader.pullToRefresh();
        }
    }

    private void release() {
        if (mState != RELEASE) {
            onRefreshComplete();
            return;
        }
        mState = REFRESHING;
        setOffset(mHeader.getContentSize());
        mHeader.refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /**
     * 列表下移 offset，头部露出在它上方
     */
    private void setOffset(int offset) {
        mOffset = offset;
        // Offsets take effect at once with no animation, whereas PullToRefresh smooth-scrolls the
        // header to the refreshing height on release and back to zero on completion.
        mRefreshableView.setTranslationY(offset);
        if (mHeader != null) {
            mHeader.setTranslationY(offset - mHeader.getHeight());
            mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
