/*
 * Shows a paged list of the cached user's fans in a pull-to-refresh recycler, with a footer that
 * tracks whether more pages exist. onViewCreated wires the views and listeners, and each onStart
 * shows a progress dialog and reloads page 1. A pull-down calls getFansList(true), which replaces
 * the list. Reaching the last item calls getFansList(false) only while the footer still reports
 * more data, and the results are appended. The shared page counter advances after each successful
 * reply, and a reply shorter than pageSize marks the footer empty. Both reply paths close the
 * dialog and end the refresh state a second later.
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
import com.torsaza.mingyida.home.adapter.FansListAdapter;
import com.torsaza.mingyida.home.untity.FansListItem;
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
 * 粉丝列表对应fragment
 *
 */

public class FansListFragment extends Fragment {

    /**
     * Tag passed to ConstansUtils.setLogI for this fragment's logs.
     */
    private static final String TAG = "FansListFragment";
    UltimateRecyclerView fans_recyclerView;
    WrapRecyclerView fans_wrapView;
    /**
     * Holds the shown fans; its contents are replaced on refresh and appended to on load-more.
     */
    FansListAdapter mAdapter;
    //头部内容
    RecyclerHeaderLayout fans_headerLayout;
    //尾部内容  这里手动设置
    RecyclerFooterLayout fans_footerLayout;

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
    private ProgressDialog fans_dialog;
    private ACache mCache;

    /**
     * Creates the fragment with the given name stored under the key name in its arguments bundle.
     */
    public static FansListFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        FansListFragment fragment = new FansListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Gets the cache here because onViewCreated and onStart run after this and need the
        // userId.
        mCache = ACache.get(getContext());
        return inflater.inflate(R.layout.fragment_fans, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fans_recyclerView = (UltimateRecyclerView) view.findViewById(R.id.fanslist_recycler);
        // The pull-to-refresh view wraps this RecyclerView, so the layout manager, animator and
        // adapter go on the inner one.
        fans_wrapView = fans_recyclerView.getRefreshableView();//获取RecyclerView实体对象
        fans_wrapView.setLayoutManager(new LinearLayoutManager(getContext()));//显示方式 垂直显示
        fans_wrapView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new FansListAdapter(getContext());
        fans_wrapView.setAdapter(mAdapter);

        //设置头部和尾部布局对象
        fans_headerLayout = new RecyclerHeaderLayout(getContext());
        fans_recyclerView.setHeaderLayout(fans_headerLayout);

        fans_footerLayout = new RecyclerFooterLayout(getContext());
        // This footer's has-more flag gates load-more and is set by the reply handler.
        fans_recyclerView.setSecondFooterLayout(fans_footerLayout);
        /**
         * 设置下拉监听
         */
        fans_recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG, "onRefresh");
                getFansList(true);
            }
        });
        /**
         * 设置上拉监听
         */
        fans_recyclerView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // After a short page has marked the footer empty, nothing is requested until a
                // refresh clears the mark.
                boolean hasMoreData = fans_footerLayout.isHasMoreData();
                ConstansUtils.setLogI(TAG, "是否还有更多数据 " + hasMoreData);
                if (hasMoreData) {
                    getFansList(false);
                }
            }
        });

        // 设置ProgressDialog属性
        fans_dialog = new ProgressDialog(getContext());
        fans_dialog.setMessage("请稍后...");
        // The user can close it with back; the request keeps running.
        fans_dialog.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment reloads page 1 and replaces the list.
        fans_dialog.show();
        getFansList(true);
    }

    private void getFansList(final boolean isRefresh) {
        // A refresh restarts at page 1; load-more asks for the next page.
        if (isRefresh) {
            page = 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("service", ConstansUtils.FANS_SERVICE);
        // The cached userId is sent under the key id.
        params.put("id", mCache.getAsString("userId"));
        params.put("page", page + "");
        params.put("perpage", pageSize + "");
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
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    // The callbacks touch views, so the work is posted to the UI thread through
                    // the host activity.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fans_dialog.dismiss();
                            final List<FansListItem> list = new LinkedList<>();
                            // A JSONException stops parsing at the bad item but keeps the fans
                            // read so far.
                            try {
                                JSONObject result = new JSONObject(successResponse);
                                // Here data is itself the array of fans, with no items wrapper
                                // around it.
                                JSONArray data = result.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    FansListItem fansListItem = new FansListItem();
                                    fansListItem.setUserId(item.getString("userId"));
                                    fansListItem.setAvatar(item.getString("avatar"));
                                    fansListItem.setMobileNum(item.getString("mobileNum"));
                                    fansListItem.setUserName(item.getString("userName"));
                                    //加入集合
                                    list.add(fansListItem);
                                }
                            } catch (JSONException e) {
                                ConstansUtils.setLogI(TAG, "返回参数解析错误");
                            }
                            // A refresh clears the footer's no-data mark and replaces the items.
                            // Load-more appends to the items already shown.
                            if (isRefresh) {
                                fans_footerLayout.setHasData();
                                mAdapter.setItemLists(list);
                            } else {
                                mAdapter.addToLast(list);
                            }

                            // With pageSize 10, a reply of 4 fans marks the end. A full page of 10
                            // keeps load-more on, even if the next page turns out empty.
                            if (list.size() < pageSize) {
                                fans_footerLayout.setNoData();
                            }

                            // Advances even when parsing failed and the list is empty.
                            page++;
                            //延迟一秒结束刷新状态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fans_recyclerView.onRefreshComplete();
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
                            fans_dialog.dismiss();
                            // Appending an empty list changes nothing. The page is not advanced,
                            // so the next load-more asks for the same page again.
                            final List<FansListItem> list = new LinkedList<>();
                            mAdapter.addToLast(list);
                            //延迟一秒结束刷新状态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fans_recyclerView.onRefreshComplete();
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
