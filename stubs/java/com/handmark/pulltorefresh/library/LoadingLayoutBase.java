// Stand-in for PullToRefresh's LoadingLayoutBase: the header that a pull-down shows above the list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class LoadingLayoutBase extends FrameLayout {

    public LoadingLayoutBase(Context context) {
        super(context);
    }

    /**
     * 头部内容的高度，下拉超过它松手即刷新
     */
    public abstract int getContentSize();

    /**
     * @param scaleOfLayout 已下拉的距离与 getContentSize() 之比
     */
    public abstract void onPull(float scaleOfLayout);

    public abstract void pullToRefresh();

    public abstract void releaseToRefresh();

    public abstract void refreshing();

    public abstract void reset();

    public abstract void setPullLabel(CharSequence pullLabel);

    public abstract void setRefreshingLabel(CharSequence refreshingLabel);

    public abstract void setReleaseLabel(CharSequence releaseLabel);
}
