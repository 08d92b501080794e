/*
 * Shows the user's income and expense records. onCreate sets up left-edge swipe-back and the
 * RecyclerView, then posts the cached userId to the account-detail service. Each returned row
 * becomes an IncomeListItem: the type code is mapped to a label, the amounts are reformatted and
 * the seconds timestamp is turned into date text. Rows are appended to list on the main thread and
 * pushed to IncomeListAdapter. The adapter and the dialog share that list, so a tapped position
 * indexes straight into it when show builds the dialog.
 */
package com.torsaza.mingyida.home.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.adapter.IncomeListAdapter;
import com.torsaza.mingyida.home.untity.IncomeListItem;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ScreenUtils;
import com.torsaza.mingyida.utils.ToastUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */

public class IncomeDetailActivity extends SwipeBackActivity
{
    IncomeListAdapter mAdapter;
    RecyclerView incomeView;
    List<IncomeListItem> list = new ArrayList<>();
    /**
     * Formats amounts without grouping, with at most eleven fraction digits and trailing zeros
     * dropped: 12.50 becomes "12.5" and 3.000 becomes "3".
     */
    DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

    private SwipeBackLayout mSwipeBackLayout;
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is created first because getIncomeInfo reads userId from it.
        mCache = ACache.get(IncomeDetailActivity.this);
        setContentView(R.layout.activity_income_detail);
        setSwipeBackEnable(true);
        mSwipeBackLayout = getSwipeBackLayout();
        mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // 设置右滑距离
        mSwipeBackLayout.setEdgeSize(200);
        // initView runs before getIncomeInfo so that mAdapter exists by the time the response
        // handler calls update on it.
        initView();
        getIncomeInfo();
        setStateBarTranslucent();
    }
    /**
     * On KitKat the status bar is made translucent. From Lollipop that flag is removed again, and
     * the layout is extended under a transparent status bar instead, so content shows behind the
     * bar on both.
     */
    private void setStateBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置透明状态栏,
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initView() {
        ((ImageView)findViewById(R.id.income_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        incomeView = (RecyclerView) findViewById(R.id.income_list);
        // The adapter receives the same list instance that the response handler fills; the click
        // listener passes the row position to show, which reads that list.
        mAdapter = new IncomeListAdapter(IncomeDetailActivity.this, list);
        mAdapter.setmItemClickListener(new IncomeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                show(position);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        incomeView.setLayoutManager(manager);
        incomeView.setAdapter(mAdapter);
    }

    /**
     * Rows are appended to list rather than replacing it; onCreate calls this once.
     */
    private void getIncomeInfo() {
        Map<String, String> params = new HashMap<>();
        // The user id comes from the ACache entry "userId". A failed network check below only
        // shows a toast, and the request is still sent.
        params.put("id", mCache.getAsString("userId"));
        params.put("service", ConstansUtils.ACCOUNT_DETAIL_SERVICE);

        OkHttp3Utils mOkhttpUtils = OkHttp3Utils.getInstance(IncomeDetailActivity.this);
        if (!mOkhttpUtils.isNetworkConnected())
            ToastUtils.toastL(IncomeDetailActivity.this,"网络不给力，当前是离线状态");
        try {
            mOkhttpUtils.doPost("https://api.healthcloud.example/", null, params, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(String response) {
                    // Parsing and list changes run on the UI thread, so list and the adapter are
                    // touched from a single thread.
                    runOnUiThread(() -> {
                        IncomeListItem mIncome;
                        try {
                            JSONObject res = new JSONObject(response);
                            // Rows are added only when ret is "200"; otherwise list is left as it
                            // was, though mAdapter.update still runs afterwards.
                            if (res.getString("ret").equals("200")){
                                //解析返回的数据
                                JSONArray detail = res.getJSONArray("data");
                                for (int i = 0; i < detail.length();i++){
                                    mIncome = new IncomeListItem();
                                    JSONObject jsonUrl = detail.getJSONObject(i);
                                    mIncome.setId(jsonUrl.getString("id"));
                                    mIncome.setUser_id(jsonUrl.getString("user_id"));
                                    // 具体收益类型
                                    mIncome.setAccount_type(accountType(jsonUrl.getString("account_type")));
                                    // org.json returns the text "null" for a JSON null, so a null
                                    // or empty money value is stored unchanged, while a number
                                    // such as "8.10" is reformatted to "8.1".
                                    if (jsonUrl.getString("money").equals("null") || jsonUrl.getString("money").isEmpty())
                                        mIncome.setMoney(jsonUrl.getString("money"));
                                    else
                                        mIncome.setMoney(decimalFormat.format(Double.parseDouble(jsonUrl.getString("money"))));
                                    // The picket_money field gets the same treatment as money.
                                    if (jsonUrl.getString("picket_money").equals("null") || jsonUrl.getString("picket_money").isEmpty())
                                        mIncome.setPicket_money(jsonUrl.getString("picket_money"));
                                    else
                                        mIncome.setPicket_money(decimalFormat.format(Double.parseDouble(jsonUrl.getString("picket_money"))));
                                    mIncome.setAmount(jsonUrl.getString("amount"));
                                    mIncome.setAdd_up_time(dateToStamp(jsonUrl.getString("add_up_time")));
                                    mIncome.setDrop_reason(jsonUrl.getString("drop_reason"));
                                    list.add(mIncome);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error ends the loop early; rows already added stay in list
                            // and are still passed to the adapter.
                            e.printStackTrace();
                        }
                        mAdapter.update(list);
                    });
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a dialog for the list entry at position from a custom layout. It shows the time, the
     * type, and the money and picket amounts with reduce or plus wording depending on the type,
     * plus the drop reason; the button dismisses it.
     */
    private void show(int position) {
        //加载自定义样式的布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_income, null, false);
        //构建AlertDialog
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        TextView dialogTime =(TextView) view.findViewById(R.id.income_dialog_time);
        TextView dialogType = (TextView) view.findViewById(R.id.income_dialog_type);
        TextView dialogMoney = (TextView) view.findViewById(R.id.income_dialog_money);
        TextView dialogPicket = (TextView) view.findViewById(R.id.income_dialog_picket);
        TextView dialogChange = (TextView) view.findViewById(R.id.income_dialog_change);
        TextView dialogBtn =(TextView)view.findViewById(R.id.income_dialog_btn);
        // 点击事件
        dialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.income_title);
        dialogTime.setText(String.format(getResources().getString(R.string.income_time), list.get(position).getAdd_up_time()));
        dialogType.setText(String.format(getResources().getString(R.string.income_type), list.get(position).getAccount_type()));
        if(list.get(position).getAccount_type() == "提现"){
            // changeToString shows "0" for amounts that were stored as empty or as "null".
            dialogMoney.setText(String.format(getResources().getString(R.string.income_money_reduce), changeToString(list.get(position).getMoney())));
            dialogPicket.setText(String.format(getResources().getString(R.string.income_picket_reduce),changeToString(list.get(position).getPicket_money())));

        }
        else {
            dialogMoney.setText(String.format(getResources().getString(R.string.income_money_plus), changeToString(list.get(position).getMoney())));
            dialogPicket.setText(String.format(getResources().getString(R.string.income_picket_plus), changeToString(list.get(position).getPicket_money())));

        }
        dialogChange.setText(String.format(getResources().getString(R.string.income_change),list.get(position).getDrop_reason()));

        dialog.show();
        // The size is set after show, once the dialog window exists. The width is three quarters
        // of the screen, dividing first, so 1080 / 4 * 3 = 810.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    /*
     将时间戳转换为时间；不是时间戳时为空
     */
    private static String dateToStamp(String s) {
        // Treats s as seconds since the epoch; appending "000" turns it into milliseconds. For
        // example, "1500000000" becomes 1500000000000 and is formatted as yyyy-MM-dd HH:mm:ss in
        // the default time zone. Text that is not an integer, including "null" or "1.5", returns
        // "". An empty string becomes "000", which is 0, the epoch itself.
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        long lt;
        try {
            lt = new Long(s + "000");
        } catch (NumberFormatException e) {
            return "";
        }
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }
    /**
     * Maps the server's account_type codes "0" to "5" onto the labels shown in the list and the
     * dialog; any other code gives null.
     */
    private static String accountType(String type){
        switch (type){
            case "0":
                type="回答问题";
                break;
            case "1":
                type="分享收入";
                break;
            case "2":
                type="偷听收入";
                break;
            case "3":
                type="提问抵扣";
                break;
            case "4":
                type="提现";
                break;
            case "5":
                type="领取红包";
                break;
            default:
                type=null;
                break;
        }
        return type;
    }

    /**
     * Substitutes "0" for an empty or "null" amount so the dialog never prints those; any other
     * text passes through unchanged.
     */
    private String changeToString(String s){
        String res;
        if (s.equals("") || s.equals("null"))
            res = "0";
        else res = s;
        return res;
    }
}
