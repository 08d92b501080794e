/*
 * Binds question items to rows showing the asker's avatar, name, amount, content, time and a
 * coloured state label, plus up to three image thumbnails taken from the item's JSON image list.
 * Each thumbnail opens BigImageActivity with the full array of image URLs and the tapped index, so
 * the viewer can page through all the images. A tap on the row's layout goes to the
 * onRecyclerViewListener kept by BaseRecyclerAdapter, using the position the holder stored at bind
 * time.
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.ui.BigImageActivity;
import com.torsaza.mingyida.home.untity.Designer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的悬赏列表：每行一个问题，最多显示三张缩略图
 */
public class RecyclerListAdapter extends BaseRecyclerAdapter<Designer, RecyclerListAdapter.MyViewHolder> {

    public RecyclerListAdapter(Context context) {
        super(context);
    }

    /**
     * 打开查看大图，"page"为点击的图片序号
     */
    class ImageListener implements View.OnClickListener {

        /**
         * Holds all of the row's image URLs, not just the shown ones, so the viewer can page past
         * the third image.
         */
        String[] imageUrls;
        int page;

        ImageListener(String[] imageUrls, int page) {
            this.imageUrls = imageUrls;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, BigImageActivity.class);
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("page", page);
            mContext.startActivity(intent);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_myd, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Designer item = mItemLists.get(position);
        // The avatar value is loaded as a complete address, unlike the image-list entries, which
        // get a server prefix below.
        Glide.with(mContext).load(item.getAskerAvatar()).into(holder.avatar);
        holder.name.setText(item.getAskerUserName());
        holder.money.setText(item.getMoney());
        holder.content.setText(item.getContent());
        holder.time.setText(item.getCreateTime());
        holder.state.setText(item.getState());
        // getColor()返回的是颜色资源id
        holder.state.setTextColor(mContext.getResources().getColor(item.getColor()));
        // 复用的行可能还显示着别的图片，先全部隐藏
        for (SimpleDraweeView sdv : holder.images) {
            // Every thumbnail starts hidden; only entries with a non-empty path are shown again
            // below.
            sdv.setVisibility(View.GONE);
        }
        // Every entry gets a prefixed URL, empty ones included. If get throws, that slot stays
        // null and the error is only printed. For a list of ["/a.jpg", "", "/b.jpg"], the array
        // holds three URLs, but only thumbnails 0 and 2 become visible.
        JSONArray imgList = item.getImgList();
        String[] imgUrls = new String[imgList.length()];
        for (int i = 0; i < imgList.length(); i++) {
            try {
                imgUrls[i] = "http://admin.clinic-host.example/public" + imgList.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stops at the shorter of the image count and the three thumbnail views, so a fourth image
        // can only be reached by paging in the viewer.
        for (int i = 0; i < imgUrls.length && i < holder.images.length; i++) {
            // optString gives "" for an empty entry, which leaves that thumbnail hidden. The
            // listener still receives the list index i, so the viewer's page numbers match
            // positions in imgUrls.
            if (!imgList.optString(i).equals("")) {
                holder.images[i].setVisibility(View.VISIBLE);
                holder.images[i].setImageURI(Uri.parse(imgUrls[i]));
                holder.images[i].setOnClickListener(new ImageListener(imgUrls, i));
            }
        }
        // Read by the holder's click handler; binding a recycled holder overwrites it with the new
        // row's position.
        holder.position = position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        LinearLayout layout;
        RoundedImageView avatar;
        TextView name, money, content, time, state;
        SimpleDraweeView[] images;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.myd_ll_item);
            avatar = (RoundedImageView) itemView.findViewById(R.id.myd_item_avatar);
            name = (TextView) itemView.findViewById(R.id.myd_item_name);
            money = (TextView) itemView.findViewById(R.id.myd_item_money);
            content = (TextView) itemView.findViewById(R.id.myd_item_content);
            time = (TextView) itemView.findViewById(R.id.myd_item_time);
            state = (TextView) itemView.findViewById(R.id.myd_item_state);
            images = new SimpleDraweeView[]{
                    (SimpleDraweeView) itemView.findViewById(R.id.myd_item_image_1),
                    (SimpleDraweeView) itemView.findViewById(R.id.myd_item_image_2),
                    (SimpleDraweeView) itemView.findViewById(R.id.myd_item_image_3)};
            // Only the inner layout reports row clicks; the thumbnails get their own listeners on
            // each bind.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; without one, row taps do nothing.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(v, position);
            }
        }
    }
}
