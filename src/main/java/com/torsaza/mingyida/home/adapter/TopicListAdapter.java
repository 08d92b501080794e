/*
 * Lists topics, each row showing a title and, when the item has one, an image loaded through Glide
 * from a fixed media prefix plus the item's path. The adapter itself is the click listener of
 * every row. Binding stores the row's position as the view's tag, and onClick reads that tag back
 * to report the tapped position to the base adapter's listener.
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.TopicListItem;

public class TopicListAdapter extends BaseRecyclerAdapter<TopicListItem,TopicListAdapter.MyViewHolder>implements View.OnClickListener{
    public TopicListAdapter(Context context) {
        super(context);
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_topiclist,parent,false);
        // One listener, this adapter, serves all rows, and it tells them apart only through the
        // tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Set on every bind because a recycled view moves to a new position, and onClick relies on
        // this tag.
        holder.itemView.setTag(position);
        holder.Topic_title.setText(mItemLists.get(position).getTitle());
        // Logs each bound title under the tag "title".
        Log.i("title",mItemLists.get(position).getTitle());
        // The literal text "null" marks an item with no image: no load is started for it, and a
        // recycled view drops the picture of its earlier row.
        if(!mItemLists.get(position).getImg().equals("null")){
            String imgUrl="http://media.example/public"+ mItemLists.get(position).getImg();
            Glide.with(mContext).load(imgUrl).into(holder.Topic_image);
        } else {
            Glide.with(mContext).clear(holder.Topic_image);
        }
    }

    @Override
    public int getItemCount() {
        // There are no extra rows, so positions map one to one onto the item list.
        return super.getItemCount();
    }

    @Override
    public void onClick(View v) {
        if (onRecyclerViewListener != null) {
            // The tag is the Integer set during binding, so the cast holds for any view this
            // adapter inflated and bound.
            onRecyclerViewListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView Topic_image;
        private TextView Topic_title;

        public MyViewHolder(View itemView) {
            super(itemView);
            Topic_image=(RoundedImageView) itemView.findViewById(R.id.topic_image);
            Topic_title=(TextView) itemView.findViewById(R.id.topic_list_title);

        }
    }

}
