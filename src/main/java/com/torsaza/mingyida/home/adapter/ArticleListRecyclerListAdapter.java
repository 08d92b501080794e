/*
 * Binds article items to rows showing a thumbnail, title, author and time, and opens a detail
 * screen when a row is tapped. The adapter itself is the one listener for every row.
 * onBindViewHolder stores the bound position in the row's tag, and onClick reads it back to pick
 * the item. The item travels to the detail activity as a Serializable extra under "item".
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.ui.ArticleDetailActivity;
import com.torsaza.mingyida.home.untity.ArticleListItem;

/**
 * 文章列表：点击一行打开文章详情，行的位置存放在view的tag里
 */
public class ArticleListRecyclerListAdapter extends BaseRecyclerAdapter<ArticleListItem, ArticleListRecyclerListAdapter.MyViewHolder> implements View.OnClickListener {

    public ArticleListRecyclerListAdapter(Context context) {
        super(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false);
        // Set once per created view rather than on every bind, because the position is looked up
        // from the tag at click time.
        view.setOnClickListener(this);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ArticleListItem item = mItemLists.get(position);
        // Rewritten on each bind because a recycled view still carries the tag of its previous
        // row.
        holder.itemView.setTag(position);
        // The item's thumbnail path is appended to a fixed server prefix.
        Glide.with(mContext).load("http://admin.healthcloud.example/public" + item.getSmallImage()).into(holder.image);
        holder.title.setText(item.getTitle());
        holder.author.setText(item.getAuthor());
        holder.time.setText(item.getCreateTime());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ArticleDetailActivity.class);
        // The tag holds the Integer set in onBindViewHolder. ArticleListItem is Serializable,
        // which lets the whole item go in as an extra.
        intent.putExtra("item", mItemLists.get((Integer) v.getTag()));
        mContext.startActivity(intent);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, author, time;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.article_item_img);
            title = (TextView) itemView.findViewById(R.id.article_item_title);
            author = (TextView) itemView.findViewById(R.id.article_item_author);
            time = (TextView) itemView.findViewById(R.id.article_item_time);
        }
    }
}
