/*
 * Shows income records as rows of type, time and amount, drawn from a list the caller passes in.
 * update replaces the list reference and redraws every row. Row taps are passed by position to an
 * optional OnItemClickListener. That listener may be set or left null at any time, because each
 * click checks it first.
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.IncomeListItem;

import java.util.List;

/**
 * 收益明细列表：类型、时间、金额，点击一行回调它的位置
 */
public class IncomeListAdapter extends RecyclerView.Adapter<IncomeListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Kept by reference, so the adapter shows whatever list object was last passed in.
     */
    private List<IncomeListItem> mList;
    private OnItemClickListener mItemClickListener;

    public IncomeListAdapter(Context context, List<IncomeListItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged, so all visible rows rebind against it.
     */
    public void update(List<IncomeListItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setmItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_income, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.type.setText(mList.get(position).getAccount_type());
        holder.time.setText(mList.get(position).getAdd_up_time());
        // An amount that is empty or the text "null" shows as "0"; an amount of "12.5" shows as
        // "12.5".
        holder.money.setText("null".equals(mList.get(position).getMoney()) || "".equals(mList.get(position).getMoney())
                ? "0" : mList.get(position).getMoney());
        // Each bind creates a new listener that captures this bind's position. The null check lets
        // rows be tapped before any listener is registered.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size is read directly, so the list passed to the constructor or update must not be
        // null.
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView type, time, money;

        public MyViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.income_item_type);
            time = (TextView) itemView.findViewById(R.id.income_item_time);
            money = (TextView) itemView.findViewById(R.id.income_item_money);
        }
    }
}
