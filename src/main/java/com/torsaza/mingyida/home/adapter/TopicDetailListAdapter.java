/*
 * Shows a topic's question list below a single header row in one RecyclerView. getItemCount
 * reports one row more than the item list, and getItemViewType marks position 0 as the header and
 * every other position as a question. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder therefore reads item position - 1 for question rows. A question row shows the
 * asker, text, time, answered state and up to nine thumbnails. Tapping a thumbnail starts
 * BigImageActivity with every URL of that row and the tapped index, and tapping the row reports
 * its item index to the base adapter's listener.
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
import com.torsaza.mingyida.home.untity.TopicDetailListItem;

import org.json.JSONArray;
import org.json.JSONException;

public class TopicDetailListAdapter extends BaseRecyclerAdapter<TopicDetailListItem, RecyclerView.ViewHolder> {

    public TopicDetailListAdapter(Context context) {
        super(context);
    }

    /**
     * View type of the header row at position 0.
     */
    public static final int VIEW_TYPE_ONE = 1;
    /**
     * View type of every question row after the header.
     */
    public static final int VIEW_TYPE_TWO = 2;

    /**
     * One is built per thumbnail during binding; it carries the whole URL array of its row plus
     * the index of the tapped image.
     */
    public class ImageListener implements View.OnClickListener {

        String[] imageUrls;
        int page;

        ImageListener(String[] imageUrls, int page) {

            this.imageUrls = imageUrls;
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getContext(), BigImageActivity.class);
            // Sends the URL array and the index under the keys "imageUrls" and "page", started
            // through the base adapter's context.
            intent.putExtra("imageUrls", imageUrls);
            intent.putExtra("page", page);
            getContext().startActivity(intent);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType only returns these two constants, so one case always matches and the
        // returned holder is never null.
        switch (viewType) {
            case VIEW_TYPE_ONE:
                view = inflater.inflate(R.layout.item_topic_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case VIEW_TYPE_TWO:
                view = inflater.inflate(R.layout.item_topicdetaillist, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row is not filled with data here.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ONE:
                break;
            case VIEW_TYPE_TWO:
                // position 0 is the title row, so list items are shifted by one
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                Glide.with(mContext).load(mItemLists.get(position - 1).getAskerAvatar()).into(myViewHolder.imageView);
                myViewHolder.name.setText(mItemLists.get(position - 1).getAskerUserName());
                myViewHolder.content.setText(mItemLists.get(position - 1).getContent());
                myViewHolder.date.setText(mItemLists.get(position - 1).getCreateTime());
                // State "2" gets the 已回答 label, and any other value gets 未回答; equals is called on
                // getState(), so that value must not be null.
                if (mItemLists.get(position - 1).getState().equals("2")) {
                    myViewHolder.answer.setText("已回答");
                } else {
                    myViewHolder.answer.setText("未回答");
                }
                // The item's getColor() is used as a color resource id and looked up in the app
                // resources, not used as a color value.
                myViewHolder.answer.setTextColor(mContext.getResources().getColor(mItemLists.get(position - 1).getColor()));
                JSONArray mimg = mItemLists.get(position - 1).getImgList();
                // The first pass counts non-empty entries so the URL array below can be sized
                // exactly; an entry whose read throws JSONException is logged and left out of the
                // count.
                int count = 0;
                for (int i = 0; i < mimg.length(); i++) {
                    try {
                        if (!mimg.get(i).equals("")) {
                            count++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Hides all nine thumbnails before showing any, so a recycled holder never keeps
                // pictures from the row it showed before.
                for (SimpleDraweeView sdv : myViewHolder.images) {
                    sdv.setVisibility(View.GONE);
                }
                if (!(mimg == null || mimg.length() == 0)) {
                    int number = 0;
                    // The second pass walks the same entries with the same skip rule as the count,
                    // so number ends equal to count. For entries ["a", "", "b"], count is 2, the
                    // array holds the prefixed "a" and "b", and number is 2.
                    String[] array = new String[count];
                    for (int i = 0; i < mimg.length(); i++) {
                        try {
                            if (!mimg.get(i).equals("")) {
                                // Each kept entry is a path joined to the fixed media prefix to
                                // form the full image URL.
                                array[number] = "http://media.example/public" + mimg.get(i);
                                number++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The nine-slot images array caps the display at nine. With 12 URLs, slots 0
                    // to 8 are shown, yet each listener still gets all 12 URLs with its own index
                    // as the page.
                    for (int i = 0; i < number && i <= 8; i++) {
                        myViewHolder.images[i].setVisibility(View.VISIBLE);
                        myViewHolder.images[i].setImageURI(Uri.parse(array[i]));
                        myViewHolder.images[i].setOnClickListener(new ImageListener(array, i));
                    }
                }

                // Stores the item index rather than the adapter position, so clicks report an
                // index into the item list.
                myViewHolder.position = position - 1;
                break;
        }


    }

    @Override
    public int getItemCount() {
        // one extra row for the title
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_ONE;
        } else {
            return VIEW_TYPE_TWO;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        int position;
        LinearLayout layout;
        RoundedImageView imageView;
        TextView name, content, date, answer, price, title;
        LinearLayout ll_thums;
        /**
         * Holds the nine thumbnail views in order so binding can address them by index 0 to 8.
         */
        SimpleDraweeView[] images;
        SimpleDraweeView image_1, image_2, image_3, image_4, image_5, image_6, image_7, image_8, image_9;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            layout = (LinearLayout) itemView.findViewById(R.id.topic_ll_item);
            imageView = (RoundedImageView) itemView.findViewById(R.id.topic_list_image);
            name = (TextView) itemView.findViewById(R.id.topic_list_name);
            content = (TextView) itemView.findViewById(R.id.topic_list_detail);
            date = (TextView) itemView.findViewById(R.id.topic_list_date);
            answer = (TextView) itemView.findViewById(R.id.topic_list_answer);
            ll_thums = (LinearLayout) itemView.findViewById(R.id.topic_ll_thums);
            images = new SimpleDraweeView[9];
            image_1 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_1);
            image_2 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_2);
            image_3 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_3);
            image_4 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_4);
            image_5 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_5);
            image_6 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_6);
            image_7 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_7);
            image_8 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_8);
            image_9 = (SimpleDraweeView) itemView.findViewById(R.id.topic_image_9);
            images[0] = image_1;
            images[1] = image_2;
            images[2] = image_3;
            images[3] = image_4;
            images[4] = image_5;
            images[5] = image_6;
            images[6] = image_7;
            images[7] = image_8;
            images[8] = image_9;

            // Row clicks are taken from the inner layout and passed on by onClick below with the
            // stored item index.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is optional; when none is set, a tap on the row does nothing.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(v, position);
            }
        }
    }

    /**
     * Looks up the header's image, title and free-status views; nothing in this adapter writes to
     * them.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView title, isFree;

        public TitleViewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.topic_title_image);
            title = (TextView) itemView.findViewById(R.id.topic_title_title);
            isFree = (TextView) itemView.findViewById(R.id.topic_title_isfree);
        }
    }
}
