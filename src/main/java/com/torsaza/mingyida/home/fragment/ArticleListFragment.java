/*
 * Shows a paged list of articles for the cached user in a pull-to-refresh recycler, with a footer
 * that tracks whether more pages exist. onViewCreated builds the views and listeners, and each
 * onStart shows a progress dialog and reloads page 1. Pulling down calls getList(true), which
 * restarts at page 1 and replaces the list. Reaching the last item calls getList(false) only while
 * the footer reports more data, and the results are appended. The page counter, footer flag and
 * adapter are shared by these paths: a successful reply advances the page, and a short page marks
 * the footer empty. Both reply paths close the dialog and end the refresh state.
 */
package com.torsaza.mingyida.home.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.kevin.ultimaterecyclerview.UltimateRecyclerView;
import com.kevin.wraprecyclerview.WrapRecyclerView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.adapter.ArticleListRecyclerListAdapter;
import com.torsaza.mingyida.home.untity.ArticleListItem;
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
 * 文章列表对应fragment
 *
 */

public class ArticleListFragment extends Fragment {
    /**
     * Tag passed to ConstansUtils.setLogI for this fragment's logs.
     */
    private static final String TAG = "ArticleListFragment";

    UltimateRecyclerView mUltimateRecyclerView;
    WrapRecyclerView mWrapRecyclerView;
    /**
     * Holds the shown articles; its contents are replaced on refresh and appended to on load-more.
     */
    ArticleListRecyclerListAdapter mAdapter;
    //头部内容
    RecyclerHeaderLayout recyclerHeaderLayout;
    //尾部内容  这里手动设置
    RecyclerFooterLayout recyclerFooterLayout;

    /**
     * Next page to request. It is reset to 1 on refresh and raised after each successful reply, so
     * it is 2 after the first load.
     */
    int page = 1;//记录页数
    /**
     * Sent as perpage and compared with each reply's item count to decide whether more pages
     * remain.
     */
    int pageSize = 10;//一页最多显示10个元素

    /**
     * Shown in onStart and dismissed in both reply handlers.
     */
    private ProgressDialog progressDialog;
    /**
     * Supplies the userId for every request. It is obtained in onCreateView, which runs before
     * onViewCreated and onStart use it.
     */
    private ACache mCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mCache = ACache.get(getContext());
        return inflater.inflate(R.layout.fragment_articlelist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.articlelist_recycler);
        // The pull-to-refresh view wraps this RecyclerView, so the layout manager, animator and
        // adapter go on the inner one.
        mWrapRecyclerView = mUltimateRecyclerView.getRefreshableView();//获取RecyclerView实体对象
        mWrapRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));//显示方式 垂直显示
        mWrapRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new ArticleListRecyclerListAdapter(getContext());
        mWrapRecyclerView.setAdapter(mAdapter);

        //设置头部和尾部布局对象
        recyclerHeaderLayout = new RecyclerHeaderLayout(getContext());
        mUltimateRecyclerView.setHeaderLayout(recyclerHeaderLayout);

        recyclerFooterLayout = new RecyclerFooterLayout(getContext());
        // The footer holds the has-more flag that gates load-more and that the reply handler sets.
        mUltimateRecyclerView.setSecondFooterLayout(recyclerFooterLayout);
        /**
         * 设置下拉监听
         */
        mUltimateRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG, "onRefresh");
                getList(true);
            }
        });
        /**
         * 设置上拉监听
         */
        mUltimateRecyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // After a short page has marked the footer empty, reaching the end sends nothing
                // until a refresh clears the mark.
                boolean hasMoreData = recyclerFooterLayout.isHasMoreData();
                ConstansUtils.setLogI(TAG, "是否还有更多数据 " + hasMoreData);
                if (hasMoreData) {
                    getList(false);
                }
            }
        });

        // 设置ProgressDialog属性
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("请稍后...");
        // The user can close it with back; the request keeps running.
        progressDialog.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this fragment reloads page 1 and replaces the
        // list.
        progressDialog.show();
        getList(true);
    }

    /**
     * Builds the request from the page, pageSize, cached userId and article service name, then
     * posts it. Only the callbacks change the list, the page counter and the footer.
     */
    private void getList(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        }
        Map<String, String> params = new HashMap<>();
        // The cached userId is sent under the key doctorId.
        params.put("doctorId", mCache.getAsString("userId"));
        params.put("page", page + "");
        params.put("perpage", pageSize + "");
        params.put("service", ConstansUtils.ARTICLE_LIST_SERVICE);
        String url = "https://api.service.example/";
        OkHttp3Utils okHttpUtils = OkHttp3Utils.getInstance(getContext());
        boolean isNetWorkConnected = okHttpUtils.isNetworkConnected();
        ConstansUtils.setLogI(TAG, "isNetWorkConnected: " + isNetWorkConnected);
        try {
            // Being offline only shows a toast; the post below is still attempted.
            if (!isNetWorkConnected) {
                ToastUtils.toastL(getContext(), "网络不给力，当前是离线状态");
            }
            okHttpUtils.doPost(url, null, params, new OkHttpRequestInterface() {
                @Override
                public void onResponse(final String successResponse) {
                    // The callbacks touch views, so the work is posted to the UI thread through
                    // the host activity.
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            final List<ArticleListItem> list = new LinkedList<>();
                            // A JSONException stops parsing at the bad item but keeps the items
                            // read so far, so a partly bad reply still shows them.
                            try {
                                JSONObject result = new JSONObject(successResponse);
                                JSONObject data = result.getJSONObject("data");
                                JSONArray items = data.getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    ArticleListItem articleListItem = new ArticleListItem();
                                    articleListItem.setId(item.getString("id"));
                                    articleListItem.setContent(item.getString("content"));
                                    articleListItem.setAuthor(item.getString("author"));
                                    articleListItem.setCreateTime(item.getString("createTime"));
                                    articleListItem.setRights(item.getString("rights"));
                                    articleListItem.setImage(item.getString("image"));
                                    articleListItem.setSmallImage(item.getString("smallImage"));
                                    articleListItem.setTitle(item.getString("title"));
                                    //加入集合
                                    list.add(articleListItem);
                                }
                            } catch (JSONException e) {
                                ConstansUtils.setLogI(TAG, "返回参数解析错误");
                            }
                            // A refresh clears the footer's no-data mark before replacing the
                            // items. Load-more keeps the earlier items and appends the new ones.
                            if (isRefresh) {
                                recyclerFooterLayout.setHasData();
                                mAdapter.setItemLists(list);
                            } else {
                                mAdapter.addToLast(list);
                            }

                            // With pageSize 10, a reply of 7 items marks the end. Exactly 10
                            // leaves load-more on, so the next call asks for the following page,
                            // which may come back empty.
                            if (list.size() < pageSize) {
                                recyclerFooterLayout.setNoData();
                            }

                            // Advances even when parsing failed and the list is empty.
                            page++;
                            //延迟一秒结束刷新状态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConstansUtils.setLogI("MainListActivity", "onFailure 被调用");
                            progressDialog.dismiss();
                            // Appending an empty list leaves the items unchanged. The page is not
                            // advanced, so the next load-more asks for the same page again.
                            final List<ArticleListItem> list = new LinkedList<>();
                            mAdapter.addToLast(list);
                            //延迟一秒结束刷新状态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onResponse(Response response) {

                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the post are only printed; the dialog is not
            // dismissed on this path.
            e.printStackTrace();
        }
    }
}
