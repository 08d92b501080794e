/*
 * Influence screen that requests five scores for the cached userId and shows each one both as a
 * point on a RadarView and as a score in a label. initView looks up the radar and the labels
 * through the host activity, and getInfluenceInfo then posts the request. On a ret of "200" the
 * reply is parsed on the UI thread, and each score goes through changeToInt, which writes one
 * radar slot and returns the value for the label. Radar slots are fixed per metric: 0 news, 1
 * fans, 2 doctor, 3 greeted, 4 activity.
 */
package com.torsaza.mingyida.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsaza.mingyida.R;
import com.torsaza.mingyida.componentViews.RadarView;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.ConstansUtils;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.OkHttpRequestInterface;
import com.torsaza.mingyida.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影响力
 */
public class InfluenceFragment extends Fragment {
    private RadarView influence_radar;
    private ACache mCache;
    private TextView influence_doctor, influence_fans, influence_news, influence_activity, influence_greeted;

    private TextView tv;

    /**
     * Factory that puts the given name into the arguments bundle under "name" before returning the
     * new fragment.
     */
    public static InfluenceFragment newInstance(final String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        InfluenceFragment fragment = new InfluenceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mCache = ACache.get(getActivity());
        return inflater.inflate(R.layout.activity_influence, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because getInfluenceInfo and changeToInt use the radar and the
        // labels it looks up.
        initView();
        getInfluenceInfo();
    }

    private void initView() {
        influence_radar = (RadarView) getActivity().findViewById(R.id.influence_radar);
        influence_doctor = (TextView) getActivity().findViewById(R.id.influence_doctor);
        influence_fans = (TextView) getActivity().findViewById(R.id.influence_fans);
        influence_news = (TextView) getActivity().findViewById(R.id.influence_news);
        influence_activity = (TextView) getActivity().findViewById(R.id.influence_activity);
        influence_greeted = (TextView) getActivity().findViewById(R.id.influence_greeted);
    }

    private void getInfluenceInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("id", mCache.getAsString("userId"));
        params.put("service", ConstansUtils.INFLUENCE_SERVICE);
        OkHttp3Utils http3Utils = OkHttp3Utils.getInstance(getContext());
        if (!http3Utils.isNetworkConnected()) {
            ToastUtils.toastL(getContext(), "网络不给力，当前是离线状态");
            // When offline, all five radar slots are set to 0.0 one at a time, which requires
            // getData to hold at least five entries. The request below is still attempted.
            for (int i = 0; i < 5; i++) {
                List<Double> data = influence_radar.getData();
                data.set(i, 0.0);
                influence_radar.setData(data);
            }
        }

        try {
            http3Utils.doPost("https://api.clinic-app.example/", null, params, new OkHttpRequestInterface() {
                @Override
                public void onResponse(Response response) {

                }

                @Override
                public void onResponse(final String result) {
                    final Activity activity = getActivity();
                    if (activity == null) return;   // the page was left before the reply came
                    activity.runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getDouble throws JSONException for a missing or non-numeric
                                // field; labels already set keep their new text, and later ones
                                // are left unchanged.
                                if (jsonObject.getString("ret").equals("200")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    influence_doctor.setText("名医答(" + changeToInt(2, data.getDouble("doctorCount")) + "分)");
                                    influence_news.setText("文章数(" + changeToInt(0, data.getDouble("newsCount")) + "分)");
                                    influence_fans.setText("粉丝数(" + changeToInt(1, data.getDouble("fansCount")) + "分)");
                                    influence_activity.setText("活跃度(" + changeToInt(4, data.getDouble("activityCount")) + "分)");
                                    influence_greeted.setText("欢迎度(" + changeToInt(3, data.getDouble("greetedCount")) + "分)");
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps a raw score for the radar and returns the number for the label. Above 100, both the
     * radar and the label get 100. Below 20, the radar is raised to 20 while the label keeps the
     * rounded raw value. Otherwise both take the rounded value. Examples: 7.6 gives radar 20 and
     * label 8; 63.4 gives 63 and 63; 150 gives 100 and 100. A negative input also puts 20 on the
     * radar.
     */
    private long changeToInt(int index, double num) {
        long radarValue, score = 100;
        if (num > 100) {
            radarValue = 100;
        } else {
            if (num < 20) {
                radarValue = 20;
                score = Math.round(num);
            } else {
                radarValue = Math.round(num);
                score = radarValue;
            }
        }
        // The radar list is fetched, changed at index, and passed back through setData after each
        // single-slot change.
        List<Double> data = influence_radar.getData();
        data.set(index, (double) radarValue);
        influence_radar.setData(data);
        return score;
    }


}
