/*
 * Profile tab that fills the avatar, name, title and three balances from the ACache store and
 * wires the setting rows. Most of these keys are written by HomeFragment's network replies, so
 * they show the last cached state rather than results from a request made here. Logout asks for
 * confirmation in a dialog; confirming clears the cache and the OkHttp3Utils cache and cookies,
 * opens LoginActivity and finishes the host activity.
 */
package com.torsaza.mingyida.home.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.ui.IncomeDetailActivity;
import com.torsaza.mingyida.login.ui.LoginActivity;
import com.torsaza.mingyida.utils.ACache;
import com.torsaza.mingyida.utils.OkHttp3Utils;
import com.torsaza.mingyida.utils.ToastUtils;

/**
 * 个人信息
 */
public class ProfileFragment extends Fragment {
    private ACache aCache;
    private TextView tv;
    /**
     * A single builder is reused for every logout tap; it starts non-cancelable.
     */
    private AlertDialog.Builder loginDialog;
    private OkHttp3Utils http3Utils;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cache, HTTP helper and dialog builder are created here so the listeners attached in
        // onActivityCreated can use them.
        aCache = ACache.get(getContext());
        http3Utils = OkHttp3Utils.getInstance(getActivity());
        loginDialog = new AlertDialog.Builder(getContext());
        loginDialog.setCancelable(false);
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RoundedImageView profile_userIcon = (RoundedImageView) getActivity().findViewById(R.id.profile_userIcon);
        // Same avatar load as on the home tab: the cached path is appended to a fixed server
        // prefix.
        Glide.with(getContext()).load("http://admin.clinic-app.example/public" +aCache.getAsString("avatar")).into(profile_userIcon);

        TextView profile_name = (TextView) getActivity().findViewById(R.id.profile_name);
        profile_name.setText(aCache.getAsString("userName"));

        TextView profile_position = (TextView) getActivity().findViewById(R.id.profile_position);
        profile_position.setText(aCache.getAsString("title"));

        TextView profile_gold = (TextView) getActivity().findViewById(R.id.profile_gold);
        // HomeFragment.getDoctorInfo stores money, picket_money and moneyGot after passing them
        // through isNoData, so a fetched value that was empty reads "0" here.
        profile_gold.setText(aCache.getAsString("money")+"豆");

        TextView profile_silver = (TextView) getActivity().findViewById(R.id.profile_silver);
        profile_silver.setText(aCache.getAsString("picket_money")+"豆");

        TextView profile_withdraw = (TextView) getActivity().findViewById(R.id.profile_withdraw);
        profile_withdraw.setText(aCache.getAsString("moneyGot")+"元");

        TextView profile_io_detail = (TextView) getActivity().findViewById(R.id.profile_io_detail);
        // Both this detail link and the settings-detail row below open IncomeDetailActivity.
        profile_io_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),IncomeDetailActivity.class);
                startActivity(intent);
            }
        });

        TextView profile_setting_detail_title = (TextView) getActivity().findViewById(R.id.profile_setting_detail_title);
        profile_setting_detail_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),IncomeDetailActivity.class);
                startActivity(intent);
            }
        });

        TextView profile_setting_person_title = (TextView) getActivity().findViewById(R.id.profile_setting_person_title);
        profile_setting_person_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastL(getActivity(),"此功能尚在开发中");
            }
        });

        TextView profile_setting_remind_title = (TextView) getActivity().findViewById(R.id.profile_setting_remind_title);
        profile_setting_remind_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toastL(getActivity(),"此功能尚在开发中");
            }
        });

        final TextView profile_logout = (TextView) getActivity().findViewById(R.id.profile_logout);
        profile_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.setTitle(getResources().getString(R.string.hint));
                loginDialog.setMessage("确定要退出吗");
                // The buttons are set again on each tap, so the latest listeners replace earlier
                // ones on the shared builder.
                loginDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清除数据
                        aCache.clear();
                        aCache.remove("userId");
                        http3Utils.clearCache();
                        http3Utils.clearCookies();
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        startActivity(intent);
                        // finish ends the host activity, so going back from LoginActivity does not
                        // return to this tab. getActivity is used here before the dialog is
                        // dismissed.
                        getActivity().finish();
                        dialog.dismiss();
                    }
                });
                loginDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The first dialog is built while the builder is still non-cancelable. The builder
                // is then made cancelable, so dialogs created on later taps can be dismissed with
                // the back key.
                loginDialog.create().show();
                loginDialog.setCancelable(true);
            }
        });
    }
}
