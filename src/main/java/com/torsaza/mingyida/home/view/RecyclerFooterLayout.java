/*
 * Footer view that inflates its own layout into itself and pairs a more-data flag with the message
 * it shows; setHasData and setNoData always change both together, so the flag and the text cannot
 * disagree.
 */
package com.torsaza.mingyida.home.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.mingyida.R;

/**
 * RecyclerFooter：加载更多的底部提示
 */
public class RecyclerFooterLayout extends FrameLayout {

    private TextView mFooterText;

    /**
     * True until setNoData is called.
     */
    private boolean hasMoreData = true;//是否还有更多数据

    public RecyclerFooterLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.recycler_footer_loadinglayout, this);
        mFooterText = (TextView) findViewById(R.id.footer_text);
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasData() {
        hasMoreData = true;
        mFooterText.setText("正在加载...");
    }

    public void setNoData() {
        hasMoreData = false;
        mFooterText.setText("没有更多数据了");
    }
}
