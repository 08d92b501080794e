/*
 * Binds a ranked list of doctor entries to rows of the item_toplist layout, on top of the
 * library's BaseRecyclerAdapter, which supplies the context and item list read here. Each row
 * shows its 1-based rank, the doctor's avatar loaded through Glide, the text fields of its
 * TopListItem and two count fields. Tapping the row's listen icon only shows a short toast.
 */
package com.torsaza.mingyida.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.TopListItem;

import java.util.LinkedList;

public class TopListRecyclerListAdapter extends BaseRecyclerAdapter<TopListItem,TopListRecyclerListAdapter.MyViewHolder>{

    public TopListRecyclerListAdapter(Context context) {
        super(context);
    }

    /**
     * Hands the given list straight to the base adapter, so the rows shown are that list's items
     * in that list's order.
     */
    public TopListRecyclerListAdapter(Context context, LinkedList lists) {
        super(context, lists);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so the row gets the RecyclerView's layout parameters, but
        // passes false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_toplist,parent,false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The stored avatar value is a path appended to a fixed media prefix, so it must continue
        // where that prefix ends; Glide loads it asynchronously into the rounded image.
        Glide.with(mContext).load("http://media.example/public"+mItemLists.get(position).getDoctorAvatar()).into(holder.doctorAvatar);
        // The rank is the adapter position plus one, so the first row reads "1"; concatenating the
        // empty string turns the int into text.
        holder.topListIndex.setText((position+1)+"");
        holder.content.setText(mItemLists.get(position).getContent());
        holder.doctorName.setText(mItemLists.get(position).getUsername());
        holder.department.setText(mItemLists.get(position).getDepartment());
        holder.job.setText(mItemLists.get(position).getJob());
        holder.listenerNum.setText(mItemLists.get(position).getPay_num());
        holder.goodNum.setText(mItemLists.get(position).getQuestion_drop());
        // A new listener is set on every bind, replacing whatever listener a recycled holder
        // carried.
        holder.listenerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext,"暂时没有接口",Toast.LENGTH_SHORT).show();
            }
        });
        // Keeps the bound position on the holder so it follows whichever row the view currently
        // shows.
        holder.position=position;

    }
    /**
     * Looks up every child view once, when the row is created, so binding only has to set values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
       View itemView;
        int position;
        RelativeLayout layout;
        RoundedImageView doctorAvatar;
        ImageView listenerView;
        TextView topListIndex,doctorName,content,department,job,listenerNum,goodNum;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            layout = (RelativeLayout) this.itemView.findViewById(R.id.toplist_rl_item);
            doctorAvatar=(RoundedImageView) this.itemView.findViewById(R.id.toplist_doctor_img);
            listenerView=(ImageView) this.itemView.findViewById(R.id.toplist_listen);
            topListIndex=(TextView) this.itemView.findViewById(R.id.toplist_index);
            doctorName=(TextView) this.itemView.findViewById(R.id.toplist_doctor_name);
            content=(TextView) this.itemView.findViewById(R.id.toplist_detail);
            department=(TextView) this.itemView.findViewById(R.id.toplist_doctor_department);
            job=(TextView) this.itemView.findViewById(R.id.toplist_doctor_job);
            listenerNum=(TextView) this.itemView.findViewById(R.id.toplist_listener);
            goodNum=(TextView) this.itemView.findViewById(R.id.toplist_good);

        }
    }
}
