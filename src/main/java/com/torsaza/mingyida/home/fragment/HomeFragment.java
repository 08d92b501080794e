/*
 * Home tab that fills its header and counters from strings held in the ACache store, then
 * refreshes that store from the server. onActivityCreated reads cached values into the views,
 * wires the tile clicks and sends a login request whose reply rewrites the cached profile fields.
 * onResume sends an info request whose reply updates the counters, the cache and the red badge.
 * All views are looked up through the host activity, so the fragment's layout must already be in
 * the activity's view tree, which holds from onActivityCreated on. Two tiles hand a SwitchFragment
 * callback to MainActivity and then call skip on it.
 */
package com.torsaza.mingyida.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.MainActivity;
import com.torsaza.mingyida.QrCodeActivity;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.ui.MydActivity;
import com.torsaza.mingyida.home.ui.TopicActivity;
import com.torsaza.mingyida.login.ui.LoginActivity;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 首页界面
*/
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    /**
     * Key-value store shared across screens: userName, avatar and the counters are read here, and
     * the network replies below write avatar, title, money, picket_money and moneyGot, which
     * ProfileFragment also reads.
     */
    private ACache mCache;
    TextView home_name;
    RoundedImageView home_doctor_im;
    /**
     * Badge that getDoctorInfo shows only when the pending-answer count is not "0".
     */
    TextView home_red_point;
    TextView home_myd2;
    TextView home_fs2;
    TextView home_jkb;
    TextView home_topic2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cache is obtained here, before onActivityCreated and onResume, both of which read
        // it.
        mCache = ACache.get(getActivity());
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial texts come from the cache, so they show values from the last stored replies
        // until getDoctorInfo refreshes them.
        home_name = (TextView) getActivity().findViewById(R.id.home_name);
        home_name.setText(mCache.getAsString("userName"));
        home_doctor_im = (RoundedImageView) getActivity().findViewById(R.id.home_doctor_im);
        // The cached avatar is a path appended to a fixed server prefix; Glide loads the result
        // asynchronously into the rounded view.
        Glide.with(getContext()).load("http://admin.clinic-app.example/public" + mCache.getAsString("avatar")).into(home_doctor_im);
        // 点击打开二维码页面
        ImageView home_qrcode = (ImageView) getActivity().findViewById(R.id.home_qrcode);
        home_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), QrCodeActivity.class);
                startActivity(intent);
            }
        });
        home_jkb = (TextView) getActivity().findViewById(R.id.home_jkb);
        home_jkb.setText("健康豆：" + mCache.getAsString("vmoney"));
        home_red_point = (TextView) getActivity().findViewById(R.id.iv_tab_red);
        // The badge starts hidden; getDoctorInfo makes it visible once a nonzero count arrives.
        home_red_point.setVisibility(View.GONE);
        home_myd2 = (TextView) getActivity().findViewById(R.id.home_myd2);
        home_myd2.setText("待回答:" + mCache.getAsString("toQuesCount") + "个");
        home_red_point.setVisibility(View.GONE);
        home_fs2 = (TextView) getActivity().findViewById(R.id.home_fs2);
        home_fs2.setText("粉丝数:" + mCache.getAsString("attenCount") + "个");
        home_topic2 = (TextView) getActivity().findViewById(R.id.home_topic2);
        home_topic2.setText("文章数:" + mCache.getAsString("newsCount") + "篇");
        LinearLayout ll_myd = (LinearLayout) getActivity().findViewById(R.id.ll_myd);
        ll_myd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache entry questionFlag is set to "0" before MydActivity opens; the
                // ask-question tile set up in getDoctorInfo stores "1" before opening the same
                // activity, so the flag must be written before startActivity.
                mCache.put("questionFlag","0");
                Intent intent = new Intent(getActivity(), MydActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout ll_influence = (LinearLayout) getActivity().findViewById(R.id.ll_influence);
        ll_influence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be MainActivity. The callback chosen here selects
                // pager page 4 without a scroll animation, and it is registered before skip is
                // called on the host.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setSwitchFragment(new MainActivity.SwitchFragment() {
                    @Override
                    public void goToFragment(ViewPager view) {
                        view.setCurrentItem(4, false);
                    }
                });
                mainActivity.skip();
            }
        });

        LinearLayout ll_toplist = (LinearLayout) getActivity().findViewById(R.id.ll_toplist);
        ll_toplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.setSwitchFragment(new MainActivity.SwitchFragment() {
                    @Override
                    public void goToFragment(ViewPager view) {
                        // Same pattern as the influence tile, but targeting pager page 5.
                        view.setCurrentItem(5, false);
                    }
                });
                mainActivity.skip();
            }
        });

        LinearLayout ll_topic = (LinearLayout) getActivity().findViewById(R.id.ll_topic);
        ll_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // This callback ignores the pager it receives and starts TopicActivity instead.
                mainActivity.setSwitchFragment(new MainActivity.SwitchFragment() {
                    @Override
                    public void goToFragment(ViewPager view) {
                        Intent intent = new Intent(getActivity(), TopicActivity.class);
                        startActivity(intent);
                    }
                });
                mainActivity.skip();
            }
        });

        LinearLayout ll_prescription = (LinearLayout) getActivity().findViewById(R.id.ll_prescription);
        ll_prescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prescription, follow-up and special-disease tiles only show a toast.
                ToastUtils.toastL(getActivity(), "此功能尚在开发中");
            }
        });

        LinearLayout ll_follow_up = (LinearLayout) getActivity().findViewById(R.id.ll_follow_up);
        ll_follow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastL(getActivity(), "此功能尚在开发中");
            }
        });

        LinearLayout ll_special_disease = (LinearLayout) getActivity().findViewById(R.id.ll_special_disease);
        ll_special_disease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastL(getActivity(), "此功能尚在开发中");
            }
        });
        // The login request is sent once each time the activity is created, while getDoctorInfo
        // runs on every resume.
        getLoginInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDoctorInfo();
    }

    /**
     * Posts the cached username and password with the login service name so that the cached
     * profile fields stay current. Having no network only shows a toast, and the request is still
     * sent. A reply whose ret is anything other than "200" is treated as an expired login and
     * opens LoginActivity.
     */
    private void getLoginInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("username", mCache.getAsString("username"));
        params.put("password", mCache.getAsString("password"));
        params.put("service",ConstansUtils.LOGIN_SERVICE);
        final OkHttp3Utils instance = OkHttp3Utils.getInstance(getContext());
        if (!instance.isNetworkConnected()){
            ToastUtils.toastL(getContext(),"网络不给力，当前是离线状态");
        }
        try {
            instance.doPost("https://api.clinic-app.example/", null, params,new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only the cache is written on success, and no view is touched, so this
                        // branch needs no runOnUiThread. A missing key throws JSONException; puts
                        // done before that key remain stored, and later ones are skipped.
                        if (jsonObject.getString("ret").equals("200")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            mCache.put("userId", data.getString("userId"));
                            mCache.put("avatar", data.getString("avatar"));
                            mCache.put("wgQrcode",data.getString("wgQrcode"));
                            mCache.put("title",data.getString("title"));
                            mCache.put("position",data.getString("position"));
                        } else {
                            final Activity activity = getActivity();
                            if (activity == null) return;   // the page was left before the reply came
                            // The toast and the navigation run on the UI thread through the
                            // activity captured above.
                            activity.runOnUiThread(() -> {
                            Toast.makeText(getContext(),"登录过期，请重新登录",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    activity.runOnUiThread(() -> Toast.makeText(getContext(), "服务器连接失败", Toast.LENGTH_SHORT).show());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the cached userId with the info service name. On a ret of "200" it stores the counters
     * and the money fields, then updates the counter texts and the badge. Every stored value
     * passes through isNoData, so "null" or empty text becomes "0". Each call also attaches the
     * ask-question click listener, which replaces the one set on the previous resume.
     */
    private void getDoctorInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", mCache.getAsString("userId"));
        params.put("service",ConstansUtils.INFO_SERVICE);
        final OkHttp3Utils instance = OkHttp3Utils.getInstance(getContext());
        if (!instance.isNetworkConnected()){
            ToastUtils.toastL(getContext(),"网络不给力，当前是离线状态");
        }
        try {
            instance.doPost("https://api.clinic-app.example/", null, params,new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(final String result) {
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    // JSON parsing and the view updates both run inside runOnUiThread, because the
                    // text views may only be changed on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                Log.i("HomeResponse",result);
                                if (jsonObject.getString("ret").equals("200")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    mCache.put("toQuesCount", isNoData(data.getString("toQuesCount")));
                                    mCache.put("attenCount", isNoData(data.getString("attenCount")));
                                    mCache.put("newsCount", isNoData(data.getString("newsCount")));
                                    mCache.put("money", isNoData(data.getString("money")));
                                    mCache.put("moneyGot", isNoData(data.getString("moneyGot")));
                                    mCache.put("picket_money", isNoData(data.getString("picket_money")));
                                    // The bean counter shows the money value just cached,
                                    // replacing the vmoney value written in onActivityCreated.
                                    home_jkb.setText("健康豆：" + mCache.getAsString("money"));
                                    home_myd2.setText("待回答:" + mCache.getAsString("toQuesCount") + "个");
                                    // Example: a toQuesCount of "null" becomes "0" and hides the
                                    // badge, while "3" shows it.
                                    if (isNoData(data.getString("toQuesCount")).equals("0")){
                                        home_red_point.setVisibility(View.GONE);
                                    }else{
                                        home_red_point.setVisibility(View.VISIBLE);
                                    }
                                    home_fs2.setText("粉丝数:" + mCache.getAsString("attenCount") + "个");
                                    home_topic2.setText("专题:" + mCache.getAsString("newsCount") + "篇");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        LinearLayout ll_askquestion = (LinearLayout) getActivity().findViewById(R.id.ll_askquestion);
        ll_askquestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores flag "1" before opening MydActivity; the ll_myd tile stores "0" for the
                // same activity.
                mCache.put("questionFlag", "1");
                Intent intent = new Intent(getActivity(), MydActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps the literal text "null" and the empty string to "0", and returns any other value
     * unchanged. Example: "" gives "0" and "12" gives "12". A null argument throws
     * NullPointerException at equals.
     */
    private String isNoData(String value) {
        if (value.equals("null") || value.equals("")) {
            value = "0";
        }
        return value;
    }
}
