/*
 * Shows a paged, pull-to-refresh list of topics for the user id kept in the local cache, and opens
 * a topic's detail screen when a row is tapped. onCreate builds the views through initView, shows
 * the progress dialog and asks getTopicList for the first page. A pull-down refresh calls
 * getTopicList again with isRefresh true, and reaching the last row calls it with false while the
 * footer still reports more data. The response callback parses the JSON on the UI thread, fills or
 * extends the adapter, advances the shared page counter and marks the footer as exhausted when a
 * page comes back short.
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
import com.torsaza.mingyida.home.adapter.TopicListAdapter;
import com.torsaza.mingyida.home.untity.TopicListItem;
import com.torsaza.mingyida.home.view.RecyclerFooterLayout;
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

public class TopicActivity extends SwipeBackActivity  {

    private static final String TAG = "TopicActivity";

    /**
     * Per-activity cache handle; getTopicList reads its "userId" entry and sends it as the
     * doctor_id request parameter.
     */
    private ACache mCache;
    /**
     * Created in initView, so it is null until that method has run; it is cancelable, so the user
     * can dismiss it before the response arrives.
     */
    private ProgressDialog topic_dialog;
    UltimateRecyclerView topic_recyclerView;//话题显示列表
    WrapRecyclerView topic_wrapView;
    TopicListAdapter mAdapter;
    RecyclerFooterLayout topic_footerLayout;
    RecyclerHeaderLayout topic_headerLayout;

    /**
     * Next page number to request, starting at 1. A refresh resets it to 1 and every successful
     * response increments it, so after the first load it is 2 and the next scroll to the end asks
     * for page 2.
     */
    int page = 1;
    /**
     * Rows asked for per request; a response with fewer rows than this is taken as the last page.
     */
    int pageSize = 10;

    private SwipeBackLayout mSwipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCache = ACache.get(TopicActivity.this);
        setContentView(R.layout.activity_topic);
        setSwipeBackEnable(true);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Edge tracking is on the left side only with an edge size of 200, so a swipe must start
        // in that left strip to dismiss this screen.
        mSwipeBackLayout.setEdgeSize(200);
        initView();
        // initView must come first because it creates topic_dialog and the adapter that this call
        // and the first load rely on.
        topic_dialog.show();
        // The first load runs in refresh mode, which resets page to 1 and replaces the adapter's
        // list.
        getTopicList(true);
        setStateBarTranslucent();
    }
    private void initView() {
        ImageView back_iv=(ImageView)findViewById(R.id.topic_back);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicActivity.this.finish();
            }
        });
        // The refreshable wrapper handles pull-to-refresh and the header and footer; the inner
        // WrapRecyclerView it returns is where the layout manager, animator and adapter go.
        topic_recyclerView = (UltimateRecyclerView) findViewById(R.id.topic_recycler);

        topic_wrapView = topic_recyclerView.getRefreshableView();
        topic_wrapView.setLayoutManager(new LinearLayoutManager(this));
        topic_wrapView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new TopicListAdapter(this);
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerAdapter.OnRecyclerViewListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent(TopicActivity.this,TopicDetailActivity.class);
                // Position i indexes the adapter's item list directly; the topic id is passed
                // under "topic_id", the key TopicDetailActivity reads in onCreate.
                intent.putExtra("topic_id", mAdapter.getItemLists().get(i).getId());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }

        });
        topic_wrapView.setAdapter(mAdapter);
        topic_headerLayout = new RecyclerHeaderLayout(this);
        topic_recyclerView.setHeaderLayout(topic_headerLayout);
        topic_footerLayout = new RecyclerFooterLayout(this);
        topic_recyclerView.setSecondFooterLayout(topic_footerLayout);
        topic_recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG , "onRefresh");
                getTopicList(true);
            }
        });

        topic_recyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The response handler sets this flag: setHasData on each refresh and setNoData
                // when a page comes back short. Further page requests therefore stop at the end of
                // the data until the next pull-down refresh.
                boolean isHasMoreData = topic_footerLayout.isHasMoreData();
                ConstansUtils.setLogI(TAG , "是否还有更多数据 " + isHasMoreData);
                if (isHasMoreData)
                    getTopicList(false);
            }
        });
        // The dialog is built here, before onCreate shows it.
        topic_dialog = new ProgressDialog(this);
        topic_dialog.setMessage("请稍后...");
        topic_dialog.setCancelable(true);
    }
    private void getTopicList(final boolean isRefresh){
        // Only a refresh rewinds to page 1; a load-more keeps the page number left by the previous
        // response.
        if (isRefresh) {
            page = 1;
        }
        Map<String,String> map=new HashMap<String,String>();
        map.put("service", ConstansUtils.TOPIC_LIST_SERVICE);
        map.put("doctor_id", mCache.getAsString("userId"));
        map.put("page", page + "");
        map.put("perpage", pageSize + "");
        OkHttp3Utils okHttp3Utils=OkHttp3Utils.getInstance(this);
        boolean isNetWorkConnected=okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG,"isNetWorkConnected: "+isNetWorkConnected);
        try {
            // Being offline only raises a toast; the request below is still sent, and its outcome
            // arrives through onFailure or onResponse.
            if (!isNetWorkConnected) {
                ToastUtils.toastL(TopicActivity.this,"网络不给力，当前是离线状态");
            }
            okHttp3Utils.doPost("https://api.service-host.example/",null,map, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response responseBody) {

                }

                @Override
                public void onResponse(final String responseBody) {
                    // The HTTP callback may run off the main thread, so all dialog, view and
                    // adapter work is posted to the UI thread.
                    TopicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<TopicListItem> itemList = new LinkedList<TopicListItem>();
                            topic_dialog.dismiss();
                            try{
                                JSONObject object = new JSONObject(responseBody);
                                // Each element of the "data" array becomes one TopicListItem; each
                                // key is read with getString, which throws JSONException if the
                                // key is absent.
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject _object = array.getJSONObject(i);
                                    TopicListItem item = new TopicListItem();
                                    item.setId(_object.getString("id"));
                                    item.setIds(_object.getString("ids"));
                                    item.setTitle(_object.getString("title"));
                                    item.setContent(_object.getString("content"));
                                    item.setImg(_object.getString("img"));
                                    item.setIs_free(_object.getString("is_free"));
                                    item.setStatus(_object.getString("status"));
                                    Log.i("title1",_object.getString("title"));
                                    itemList.add(item);
                                }
                            } catch (JSONException e) {
                                ConstansUtils.setLogI(TAG,"返回参数解析错误");
                            }
                            // A refresh replaces the whole list and re-enables loading more; a
                            // load-more appends the new page to the end.
                            if (isRefresh){
                                topic_footerLayout.setHasData();
                                mAdapter.setItemLists(itemList);
                            }else {
                                mAdapter.addToLast(itemList);
                            }
                            // Example: with pageSize 10, a page of 7 rows marks the footer as
                            // having no more data, while a page of exactly 10 rows lets the next
                            // scroll to the end request another page.
                            if(itemList.size() < pageSize){
                                topic_footerLayout.setNoData();//服务器端返回的数据没有满了，就默认数据比较少没有更多数据
                            }
                            page++;
                            //延迟一秒结束刷新状态
                            Handler mHandler = new Handler();
                            // The Handler is created inside the UI-thread runnable, so this
                            // delayed call ends the refresh indicator on the main thread one
                            // second later.
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    topic_recyclerView.onRefreshComplete();
                                }
                            },1000);
                        }

                    });
                }
                @Override
                public void onFailure() {
                    TopicActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstansUtils.setLogI("MainListActivity","onFailure 被调用");
                            // A failure dismisses the dialog and still ends the refresh indicator
                            // after one second; page is not incremented, so the same page is
                            // requested next time.
                            topic_dialog.dismiss();
                            List<TopicListItem> itemList = new LinkedList<TopicListItem>();
                            mAdapter.addToLast(itemList);
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    topic_recyclerView.onRefreshComplete();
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
    /**
     * 设置状态栏透明
     */
    private void setStateBarTranslucent(){
        // On KitKat only the translucent-status flag applies. On Lollipop and later both blocks
        // run: the second clears that flag again and instead lays content out under a status bar
        // drawn fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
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

}
