/*
 * Shows the service screen. onCreateView inflates the layout and binds its views through
 * ButterKnife. It then sizes a top spacer view to the status bar's height and colors it, so the
 * content can draw beneath a transparent system status bar. Two tappable rows open other
 * activities. The fault-report row opens its activity only when MyApplication holds a non-empty
 * Bluetooth address; otherwise it shows a toast.
 */
package com.renmetor.myapplication2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.ToastUtil;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.activity.CommonProbleActivity;
import com.renmetor.myapplication2.activity.FailureReportingActivity;
import com.renmetor.myapplication2.appliction.MyApplication;

import base.BaseFragment;

public class SerViceFragment extends BaseFragment {
    @Bind(R.id.view_status)
    View view_status;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, null);
        // Binding must come before applyStatusBarStyle, because view_status stays null until
        // ButterKnife fills it.
        ButterKnife.bind(this, view);
        applyStatusBarStyle(view_status,R.color.service_bg);
        return view;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, so the result stays 0 and the spacer collapses to no height.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Needs the fragment attached, because it reads getActivity() and getResources() to size the
     * spacer and change the window.
     */
    public void applyStatusBarStyle(View view_status,int id) {


        // LinearLayout.LayoutParams fit only when the spacer's parent is a LinearLayout; the
        // height is in pixels, taken from getStatusBarHeight.
        view_status.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity())));
        view_status.setBackgroundColor(getResources().getColor(id));

        // lay the content out behind a transparent status bar
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Color 0 is fully transparent, so the spacer's color shows through the status bar;
        // Window.setStatusBarColor exists from API level 21.
        getActivity().getWindow().setStatusBarColor(0);

    }
    @OnClick(R.id.clear_cache_relative)
    public void  clear_cache_relative(){

        startActivity(new Intent(getActivity(),CommonProbleActivity.class));
    }

    @OnClick(R.id.fault_reporting_linear)
    public void fault_reporting_linear() {
        // A null or empty address counts as no bound vehicle, and the toast is shown instead of
        // the report screen.
        if (MyApplication.bluetoothAddress==null||MyApplication.bluetoothAddress.equals("")){
            ToastUtil.show(getActivity(),"请先绑定车辆");
        }else {
            startActivity(new Intent(getActivity(), FailureReportingActivity.class));
        }
    }
}
