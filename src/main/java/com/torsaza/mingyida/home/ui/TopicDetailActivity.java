/*
 * Lists the questions that belong to one topic, whose id arrives in the launching Intent, and
 * opens a question's detail screen when a row is tapped. onCreate reads the topic id, builds the
 * views through initView, shows the progress dialog and calls getTopicDetailList in refresh mode,
 * and each pull-down calls it again the same way. getTopicDetailList posts the topic id, and its
 * callback parses the JSON on the UI thread into TopicDetailListItem rows and replaces the
 * adapter's list with them. The request carries no page parameters, and the screen has no footer
 * or load-more listener.
 */
package com.torsaza.mingyida.home.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.kevin.wraprecyclerview.WrapRecyclerView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.adapter.TopicDetailListAdapter;
import com.torsaza.mingyida.home.untity.TopicDetailListItem;
import com.torsaza.mingyida.home.view.RecyclerHeaderLayout;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailActivity extends SwipeBackActivity {

    private static final String TAG = "topic_detail_Activity";

    private ACache mCache;
    private ProgressDialog topic_detail_dialog;
    UltimateRecyclerView topic_detail_recyclerView;
    WrapRecyclerView topic_detail_wrapView;
    TopicDetailListAdapter mAdapter;
    RecyclerHeaderLayout topic_detail_headerLayout;

    int page = 1;
    int pageSize = 10;
    /**
     * Id of the topic being listed; onCreate sets it from the "topic_id" extra, and each request
     * sends it as the topic_id parameter.
     */
    String topic_id =null;

    private SwipeBackLayout mSwipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before anything else because the first request in onCreate sends it; the activity
        // expects extras holding "topic_id", which is how TopicActivity's item click starts it.
        topic_id = getIntent().getExtras().getString("topic_id");
        mCache = ACache.get(TopicDetailActivity.this);
        setContentView(R.layout.activity_topic_detail);
        setSwipeBackEnable(true);
        mSwipeBackLayout = getSwipeBackLayout();
        // Left-edge swipe only, with an edge size of 200, so a swipe must start in that strip to
        // dismiss the screen.
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mSwipeBackLayout.setEdgeSize(200);
        initView();
        // initView has to run first because it creates the dialog shown here and the adapter the
        // response fills.
        topic_detail_dialog.show();
        getTopicDetailList(true);
        setStateBarTranslucent();
    }
    private void setStateBarTranslucent(){
        // On KitKat only the translucent-status flag applies. On Lollipop and later both blocks
        // run: the second clears that flag again and instead lays content out under a status bar
        // drawn fully transparent.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            Window window =getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    private void getTopicDetailList(final boolean isRefresh){
        Map<String,String> map=new HashMap<String,String>();
        map.put("service", ConstansUtils.TOPIC_DETAIL_LIST_SERVICE);
        // Besides the service name, the topic id is the only parameter, so each call asks for that
        // topic's full question list.
        map.put("topic_id", topic_id);
        OkHttp3Utils okHttp3Utils=OkHttp3Utils.getInstance(this);
        boolean isNetWorkConnected=okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG,"isNetWorkConnected: "+isNetWorkConnected);
        try {
            // Being offline only raises a toast; the request is still sent, and its outcome
            // arrives through onFailure or onResponse.
            if (!isNetWorkConnected) {
                ToastUtils.toastL(TopicDetailActivity.this,"网络不给力，当前是离线状态");
            }
            okHttp3Utils.doPost("https://api.service-host.example/",null,map, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response responseBody) {

                }

                @Override
                public void onResponse(final String responseBody) {
                    // The HTTP callback may run off the main thread, so the dialog and adapter are
                    // only touched inside this UI-thread runnable.
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topic_detail_dialog.dismiss();
                            List<TopicDetailListItem> itemList = new LinkedList<TopicDetailListItem>();
                            try{
                                JSONObject object = new JSONObject(responseBody);
                                // Each element of "data" becomes one TopicDetailListItem; string
                                // fields use getString, and imgList is read with getJSONArray and
                                // handed to the item as a JSONArray.
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject _object = array.getJSONObject(i);
                                    TopicDetailListItem item = new TopicDetailListItem();
                                    item.setId(_object.getString("id"));
                                    item.setQuestionId(_object.getString("questionId"));
                                    item.setAskerAvatar(_object.getString("askerAvatar"));
                                    item.setAskerUserName(_object.getString("askerUserName"));
                                    item.setMoney(_object.getString("money"));
                                    item.setContent(_object.getString("content"));
                                    item.setCreateTime(_object.getString("createTime"));
                                    item.setState(_object.getString("state"));
                                    item.setImgList(_object.getJSONArray("imgList"));
                                    itemList.add(item);
                                }
                            } catch (JSONException e) {
                                ConstansUtils.setLogI(TAG,"返回参数解析错误");
                            }
                            // Refresh mode replaces the adapter's list with the parsed rows; every
                            // call on this screen passes true.
                            if (isRefresh){
                                mAdapter.setItemLists(itemList);
                            }
                            if(itemList.size() < pageSize){
                            }
                            page++;
                            //延迟一秒结束刷新状态
                            Handler mHandler = new Handler();
                            // The Handler is created on the UI thread, so the refresh indicator is
                            // ended on the main thread one second after the data is shown.
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    topic_detail_recyclerView.onRefreshComplete();
                                
                                }
                            },1000);
                        }

                    });
                }
                @Override
                public void onFailure() {
                    TopicDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstansUtils.setLogI("MainListActivity","onFailure 被调用");
                            // A failure dismisses the dialog and still ends the refresh indicator
                            // after one second, so a pull-down never stays spinning.
                            topic_detail_dialog.dismiss();
                            List<TopicDetailListItem> itemList = new LinkedList<TopicDetailListItem>();
                            mAdapter.addToLast(itemList);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    topic_detail_recyclerView.onRefreshComplete();
                                }
                            },1000);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initView() {
        ImageView back_iv=(ImageView)findViewById(R.id.topic_detail_back);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.this.finish();
            }
        });
        topic_detail_recyclerView = (UltimateRecyclerView) findViewById(R.id.topic_detail_recycler);

        // The refreshable wrapper handles pull-to-refresh and the header; the inner
        // WrapRecyclerView it returns is where the layout manager, animator and adapter go.
        topic_detail_wrapView = topic_detail_recyclerView.getRefreshableView();
        topic_detail_wrapView.setLayoutManager(new LinearLayoutManager(this));
        topic_detail_wrapView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new TopicDetailListAdapter(this);
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The row's questionId, not its id, is sent to MydDetailActivity under the "ID"
                // key; position i indexes the adapter's item list directly.
                String id= mAdapter.getItemLists().get(i).getQuestionId();
                ConstansUtils.setLogI("MainListActivity", "onRecyclerItemClick: " + id);
                Log.i("id1",id);
                Intent intent = new Intent(TopicDetailActivity.this,MydDetailActivity.class);
                intent.putExtra("ID", id);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

        });
        topic_detail_wrapView.setAdapter(mAdapter);
        topic_detail_headerLayout = new RecyclerHeaderLayout(this);
        topic_detail_recyclerView.setHeaderLayout(topic_detail_headerLayout);
        // Each pull-down reloads the whole list in refresh mode.
        topic_detail_recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG , "onRefresh");
                getTopicDetailList(true);
            }
        });
        // Built last in initView but before onCreate shows it; cancelable, so the user can dismiss
        // it while the request is pending.
        topic_detail_dialog = new ProgressDialog(this);
        topic_detail_dialog.setMessage("请稍后...");
        topic_detail_dialog.setCancelable(true);
    }

}
