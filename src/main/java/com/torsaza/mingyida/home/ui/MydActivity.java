/*
 * Lists questions for the current user in a pull-to-refresh RecyclerView and opens
 * MydDetailActivity for a tapped one. Every onResume and every pull-down calls getList with
 * refresh on. getList posts the cached userId to the question-list service and keeps only the rows
 * whose state matches the cached questionFlag. Results are set into RecyclerListAdapter on the
 * main thread, the header and footer are reset, and the refresh indicator closes a second later.
 * Scrolling to the last item checks the footer's has-more state before calling getList again.
 */
package com.torsaza.mingyida.home.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.kevin.wraprecyclerview.BaseRecyclerAdapter;
import com.kevin.wraprecyclerview.WrapRecyclerView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.adapter.RecyclerListAdapter;
import com.torsaza.mingyida.home.untity.Designer;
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

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的悬赏主页
 *
 *
 */

public class MydActivity extends AppCompatActivity {
    private static final String TAG = "MydActivity";
    /**
     * Assigned during construction; it is the same object as this and serves as the Context for
     * the dialog, views, adapter and intents.
     */
    private Context mContext = MydActivity.this;
    UltimateRecyclerView mUltimateRecyclerView;
    WrapRecyclerView mWrapRecyclerView;
    RecyclerListAdapter mAdapter;
    RecyclerHeaderLayout recyclerHeaderLayout;
    RecyclerFooterLayout recyclerFooterLayout;
    private ProgressDialog progressDialog;
    int page = 1;    //从接口获取数据时的页码
    int pageSize = 10;    //请求接口每页数量
    private ACache mCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache must be ready before onResume, which reads questionFlag and userId from it.
        mCache = ACache.get(MydActivity.this);
        setContentView(R.layout.activity_myd);

        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this.mContext);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(true);
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initRecyclerView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the list is fetched on first display and again whenever the user
        // comes back, for example from MydDetailActivity; questionFlag is read fresh from ACache
        // each time.
        getList(true,mCache.getAsString("questionFlag"));
        Log.i("refresh", "shuaxinle");
    }

    /**
     * 初始化
     */
    private void initRecyclerView() {
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.main_act_urv);
        // The pull-to-refresh view wraps a WrapRecyclerView. The layout manager, animator and
        // adapter go on that inner view, while the header and footer go on the outer one.
        mWrapRecyclerView = mUltimateRecyclerView.getRefreshableView();  //得到WrapRecyclerView对象
        mWrapRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));  //设置布局

        mWrapRecyclerView.setItemAnimator(new DefaultItemAnimator());    //设置动画

        mAdapter = new RecyclerListAdapter(MydActivity.this);
        mWrapRecyclerView.setAdapter(mAdapter);  //设置Adapter

        recyclerHeaderLayout = new RecyclerHeaderLayout(MydActivity.this);
        mUltimateRecyclerView.setHeaderLayout(recyclerHeaderLayout);   //添加头部

        recyclerFooterLayout = new RecyclerFooterLayout(MydActivity.this);
        // recyclerFooterLayout is kept in a field because the last-item listener reads its
        // has-more state and getList marks it as having no data.
        mUltimateRecyclerView.setSecondFooterLayout(recyclerFooterLayout);

    }

    /**
     * 初始化监听
     */
    private void initEvent() {
        //下拉刷新的监听
        mUltimateRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG, "onRefresh");
                getList(true,mCache.getAsString("questionFlag"));

            }
        });

        //滑动到最底部监听
        mUltimateRecyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Whether more is loaded depends only on the footer's state, and getList marks the
                // footer as having no data after each response.
                boolean hasMoreData = recyclerFooterLayout.isHasMoreData();
                ConstansUtils.setLogI(TAG, "是否还有更多数据 " + hasMoreData);
                if (hasMoreData) {
                    getList(false,mCache.getAsString("questionFlag"));
                }
            }
        });

        // 子项点击监听
        mAdapter.setOnRecyclerViewListener(new BaseRecyclerAdapter.OnRecyclerViewListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Reads the id from the adapter's current items, which the last refresh replaced,
                // and passes it to MydDetailActivity under the extra key "ID".
                String id = mAdapter.getItemLists().get(position).getId();
                ConstansUtils.setLogI("MainListActivity", "onRecyclerItemClick: " + id);
                Intent intent = new Intent(mContext,MydDetailActivity.class);
                intent.putExtra("ID",id);
                mContext.startActivity(intent);
            }
            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }

        });
    }
    /**
     * 请求接口并设置更新
     *
     * @param isRefresh true 刷新，false 加载更多
     */
    private void getList(boolean isRefresh, final String flag) {

        // flag picks which rows are kept: "0" keeps rows whose state is "1", "1" keeps rows whose
        // state is "2", and any other flag keeps none. The request itself carries only the user id
        // and the service name.
        if (isRefresh) {
            page = 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("id", mCache.getAsString("userId"));
        params.put("service", "App.DoctorApp.QuestionList");

        final OkHttp3Utils mOkhttpUtils = OkHttp3Utils.getInstance(this);

        boolean isNetWorkConnected = mOkhttpUtils.isNetworkConnected();
        ConstansUtils.setLogI(TAG, "isNetWorkConnected: " + isNetWorkConnected);

        try {

            // The offline toast is only a warning; the request below is still attempted.
            if (!isNetWorkConnected) ToastUtils.toastL(this,"网络不给力，当前是离线状态");

            mOkhttpUtils.doPost("https://api.healthcloud.example/", null, params, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(final String successResponse) {

//刷新数据源
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A fresh list is built for each response, so a refresh replaces the
                            // adapter's contents instead of adding to them.
                            List<Designer> items = new LinkedList<>();
                            try {
                                JSONObject res = new JSONObject(successResponse);
                                JSONArray detail = res.getJSONArray("data");
                                for (int i = 0; i < detail.length(); i++) {
                                    JSONObject mJSONObject = detail.getJSONObject(i);
                                    Designer item = new Designer();

                                    // For example, with flag "0" and rows in states "1", "2", "1",
                                    // only the first and third rows reach items.
                                    if (flag.equals("0")) {
                                        if (mJSONObject.getString("state").equals("1")) {
                                            item.setId(mJSONObject.getString("id"));
                                            item.setAskerAvatar(mJSONObject.getString("askerAvatar"));
                                            item.setAskerUserName(mJSONObject.getString("askerUserName"));
                                            item.setMoney(mJSONObject.getString("money"));
                                            item.setContent(mJSONObject.getString("content"));
                                            item.setCreateTime(mJSONObject.getString("createTime"));
                                            item.setState(mJSONObject.getString("state"));
                                            item.setImgList(mJSONObject.getJSONArray("imgList"));
                                            items.add(item);
                                        }
                                    } else if (flag.equals("1")) {
                                        if (mJSONObject.getString("state").equals("2")) {
                                            item.setId(mJSONObject.getString("id"));
                                            item.setAskerAvatar(mJSONObject.getString("askerAvatar"));
                                            item.setAskerUserName(mJSONObject.getString("askerUserName"));
                                            item.setMoney(mJSONObject.getString("money"));
                                            item.setContent(mJSONObject.getString("content"));
                                            item.setCreateTime(mJSONObject.getString("createTime"));
                                            item.setState(mJSONObject.getString("state"));
                                            item.setImgList(mJSONObject.getJSONArray("imgList"));
                                            items.add(item);
                                        }
                                    }
                                    // This runs for every row whatever its state, so after the
                                    // loop the cache holds the id of the last row reached in the
                                    // response.
                                    mCache.put("questionId",mJSONObject.getString("id"));
                                }

                            } catch (JSONException e) {
                                // On a parse error, items keeps the rows built so far and the code
                                // below still runs, so partial results are shown.
                                ConstansUtils.setLogI("MydActivity", "返回参数解析错误");
                            }

                            recyclerHeaderLayout.refreshComplete();
                            // Only a refresh hands items to the adapter; isRefresh is the value
                            // captured from getList's parameter.
                            if (isRefresh) {
                                mAdapter.setItemLists(items);

                            }
                            recyclerFooterLayout.setNoData();   //设置没有数据了
                            // The Handler is created inside the Runnable passed to runOnUiThread,
                            // so it binds to the main looper and the close runs on the UI thread
                            // one second later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();  //关闭刷新
                                }
                            }, 1000);


                        }
                    });

                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstansUtils.setLogI("MainListActivity", "onFailure 被调用");

                            // An empty list is added, so the shown items stay the same; after one
                            // second the refresh indicator closes and the footer is marked as
                            // having no data.
                            mAdapter.addToLast(new LinkedList<Designer>());

                            //延迟1秒关闭刷新
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();
                                    recyclerFooterLayout.setNoData();   //设置没有数据了
                                }
                            }, 1000);
                        }
                    });
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
