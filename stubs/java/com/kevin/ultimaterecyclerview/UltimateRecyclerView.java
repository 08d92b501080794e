// Stand-in for UltimateRecyclerView: a pull-to-refresh WrapRecyclerView with a footer row.
package com.kevin.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kevin.wraprecyclerview.WrapRecyclerView;

public class UltimateRecyclerView extends PullToRefreshBase<WrapRecyclerView> {

    private View mFooter;
    private int mNotifiedCount = -1;    //上次通知到底时的行数

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WrapRecyclerView recyclerView = new WrapRecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLastItem();
            }
        });
        setRefreshableView(recyclerView);
    }

    public void setSecondFooterLayout(View footer) {
        mFooter = footer;
        mRefreshableView.setFooterView(footer);
    }

    @Override
    protected boolean isReadyForPull() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /**
     * 最后一行露出时通知一次；行数变了或离开底部后再露出时再通知
     */
    private void checkLastItem() {
        int count = mRefreshableView.getAdapter().getItemCount();
        int last = ((LinearLayoutManager) mRefreshableView.getLayoutManager()).findLastVisibleItemPosition();
        if (last != count - 1 || count == (mFooter != null ? 1 : 0)) {
            mNotifiedCount = -1;
        } else if (count != mNotifiedCount) {
            mNotifiedCount = count;
            if (mOnLastItemVisibleListener != null) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }
        }
    }
}
