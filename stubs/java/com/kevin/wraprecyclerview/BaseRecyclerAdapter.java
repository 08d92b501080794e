// Stand-in for WrapRecyclerView's BaseRecyclerAdapter: a RecyclerView adapter over a list of items.
package com.kevin.wraprecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(int position);
    }

    protected Context mContext;
    protected List<T> mItemLists;
    protected OnRecyclerViewListener onRecyclerViewListener;

    public BaseRecyclerAdapter(Context context) {
        this(context, new LinkedList<T>());
    }

    public BaseRecyclerAdapter(Context context, List<T> itemLists) {
        mContext = context;
        mItemLists = itemLists;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getItemLists() {
        return mItemLists;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setItemLists(List<T> itemLists) {
        mItemLists = itemLists;
        notifyDataSetChanged();
    }

    /**
     * 追加到末尾并刷新
     */
    public void addToLast(List<T> itemLists) {
        mItemLists.addAll(itemLists);
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) {
        onRecyclerViewListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItemLists.size();
    }
}
