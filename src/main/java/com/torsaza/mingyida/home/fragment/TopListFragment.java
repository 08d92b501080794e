/*
 * Shows a list of TopListItem entries in a pull-to-refresh recycler view, filled from a POST
 * request. onCreateView gets the ACache that holds the userId. onViewCreated builds the list, its
 * header, the refresh listener and the progress dialog. onStart shows the dialog and starts the
 * first load, and every pull-to-refresh starts the same load. The request callbacks move onto the
 * activity's UI thread before touching views, where they dismiss the dialog, give the adapter the
 * parsed items (or an empty list on failure) and end the refresh animation one second later.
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
import com.torsaza.mingyida.home.adapter.TopListRecyclerListAdapter;
import com.torsaza.mingyida.home.untity.TopListItem;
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

public class TopListFragment extends Fragment {


    private static final String TAG = "TopListFragment";
    UltimateRecyclerView mUltimateRecyclerView;
    TopListRecyclerListAdapter mAdapter;
    WrapRecyclerView mWrapRecyclerView;
    private ProgressDialog progressDialog;
    private ACache mCache;
    RecyclerHeaderLayout recyclerHeaderLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mCache is set here, before onViewCreated and onStart run, so getList can read the userId
        // from it.
        mCache = ACache.get(getContext());
        return inflater.inflate(R.layout.fragment_toplist,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.toplist_recycler);
        // The refresh container wraps a WrapRecyclerView. The layout manager, animator and adapter
        // go on that inner view, while the header and refresh listener go on the outer container.
        mWrapRecyclerView = mUltimateRecyclerView.getRefreshableView();
        mWrapRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mWrapRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter =new TopListRecyclerListAdapter(getContext());
        mWrapRecyclerView.setAdapter(mAdapter);
        recyclerHeaderLayout = new RecyclerHeaderLayout(getContext());
        mUltimateRecyclerView.setHeaderLayout(recyclerHeaderLayout);

        // A pull reloads the whole list through the same path as onStart, again with true as the
        // argument.
        mUltimateRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WrapRecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                ConstansUtils.setLogI(TAG,"onRefresh");
                getList(true);
            }
        });
        // The dialog is built once per view, so onStart only has to show it. Being cancelable lets
        // the user close it before the reply arrives.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes started again, so the dialog and a full
        // reload happen on every return, not only on first display.
        progressDialog.show();
        getList(true);
    }

    /**
     * Builds the request from the cached userId and the hot-question service name, then posts it.
     * The outcome is delivered only through the callback object, never returned.
     */
    private void getList(boolean isLoadMore) {


        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("id",mCache.getAsString("userId"));
        paramsMap.put("service", ConstansUtils.HOT_QUESTION_SERVICE);

        final OkHttp3Utils okHttp3Utils  = OkHttp3Utils.getInstance(getContext());
        // The connectivity check only decides whether the offline toast is shown; the request
        // below is sent in both cases.
        boolean isNetWorkConnected = okHttp3Utils.isNetworkConnected();
        ConstansUtils.setLogI(TAG,"isNetWorkConnected: "+isNetWorkConnected);
        try {
            if (isNetWorkConnected){

            }else {
                ToastUtils.toastL(getContext(), "网络不给力，当前是离线状态");
            }
            okHttp3Utils.doPost("https://api.service.example/", null, paramsMap, new OkHttpRequestInterface() {


                @Override
                public void onResponse(final String result) {

                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // reply cannot be parsed.
                            progressDialog.dismiss();
                            List<TopListItem> itemLists =  new LinkedList<>();
                            // Every field is read with getString, so a missing key throws and ends
                            // the loop. The items parsed before that point still reach the
                            // adapter. For example, if the third element lacks "job", two items
                            // are shown; if "data" is missing, the list stays empty.
                            try {
                                JSONObject object = new JSONObject(result);
                                JSONArray jsonArray = object.getJSONArray("data");

                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    TopListItem item = new TopListItem();
                                    item.setQid(jsonObject.getString("qid"));
                                    item.setContent(jsonObject.getString("content"));
                                    item.setDoctor(jsonObject.getString("doctor"));
                                    item.setQuestion_drop(jsonObject.getString("question_drop"));
                                    item.setNum(jsonObject.getString("num"));
                                    item.setPay_num(jsonObject.getString("pay_num"));
                                    item.setUsername(jsonObject.getString("username"));
                                    item.setDoctorAvatar(jsonObject.getString("doctorAvatar"));
                                    item.setDepartment(jsonObject.getString("department"));
                                    item.setJob(jsonObject.getString("job"));
                                    itemLists.add(item);
                                }
                            } catch (JSONException e) {
                                ConstansUtils.setLogI(TAG,"返回参数解析错误");
                            }

                            // The whole parsed list, empty or not, is handed to the adapter on
                            // every successful reply.
                            mAdapter.setItemLists(itemLists);
                            // This Handler is created inside the UI-thread runnable, so the
                            // delayed task also runs on the UI thread. It closes the refresh
                            // header after 1000 ms rather than at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();
                                }
                            }, 1000*1);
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
                            ConstansUtils.setLogI("MainListActivity","onFailure 被调用");

                            progressDialog.dismiss();
                            // On failure the adapter gets an empty list through addToLast instead
                            // of setItemLists. The dialog and refresh header are then closed the
                            // same way as on success.
                            mAdapter.addToLast(new LinkedList<TopListItem>());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mUltimateRecyclerView.onRefreshComplete();
                                }
                            }, 1000*1);
                        }
                    });

                }

                // The raw Response variant of the callback does nothing here; results are handled
                // through onResponse(String).
                @Override
                public void onResponse(Response response) {

                }
            });
        } catch (Exception e) {
            // If starting the request throws, the trace is printed and no callback runs. Because
            // only the callbacks dismiss the dialog, it stays shown in that case.
            e.printStackTrace();
        }
    }
}
