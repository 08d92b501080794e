/*
 * Binds fan items to rows showing a rounded avatar, a name and a phone number, using the item list
 * and context held by BaseRecyclerAdapter. Rows get no click handling here. Each bind loads the
 * avatar with Glide from a fixed server prefix plus the item's avatar path.
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.FansListItem;

/**
 * 粉丝列表：头像、名字、电话
 */
public class FansListAdapter extends BaseRecyclerAdapter<FansListItem, FansListAdapter.MyViewHolder> {

    public FansListAdapter(Context context) {
        super(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fans, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FansListItem item = mItemLists.get(position);
        // Glide loads into the recycled view, replacing the image it showed for its previous row.
        Glide.with(mContext).load("http://admin.clinic-app.example/public" + item.getAvatar()).into(holder.avatar);
        holder.name.setText(item.getUserName());
        holder.phone.setText(item.getMobileNum());
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatar;
        TextView name, phone;

        /**
         * Looks up the three views once per inflated row, so binds only set their content.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.fans_item_avatar);
            name = (TextView) itemView.findViewById(R.id.fans_item_name);
            phone = (TextView) itemView.findViewById(R.id.fans_item_phone);
        }
    }
}
