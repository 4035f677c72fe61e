/*
 * Shows one recorded trip on a map page loaded in a WebView. onCreate reads the trip's start and
 * end times, locations, distance, duration and speed from Intent extras. It appends them, together
 * with the imei, memberId and sessionId held in MyApplication, as query parameters to a page under
 * ApiUrls.BASE_URL. The page is loaded with JavaScript, file access and DOM storage enabled. The
 * title bar's left button closes the screen.
 */
package com.renmetor.myapplication2.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import api.ApiUrls;

import com.renmetor.myapplication2.R;
import com.renmetor.myapplication2.appliction.MyApplication;

public class HistoricalActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.webview)
    WebView webview;
    public String startTime;
    public String endTime;
    public String startLocation;
    public String endLocation;
    public String distance;
    public String travelTime;
    public String averageSpeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        title.setText("历史轨迹");
        // Callers must use these exact extra keys. Note that "time" fills travelTime and "speed"
        // fills averageSpeed, so key and field names differ.
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        startLocation=getIntent().getStringExtra("startLocation");
        endLocation=getIntent().getStringExtra("endLocation");
        distance=getIntent().getStringExtra("distance");
        travelTime=getIntent().getStringExtra("time");
        averageSpeed=getIntent().getStringExtra("speed");
        //支持Js
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        // The trip's values are encoded for the query string. A missing extra turns into the text
        // "null" in it.
        String url = ApiUrls.BASE_URL+"/Static/Map/TmapTrajectoryNew.html?imei="+ MyApplication.imei+"&memberId="+MyApplication.memberId+"&sessionId="+MyApplication.sessionId+"&startDate="+Uri.encode(startTime)+"&endDate="+Uri.encode(endTime)+"&startLocation="+Uri.encode(startLocation)+"&endLocation="+Uri.encode(endLocation)+"&distance="+Uri.encode(distance)+"&time="+Uri.encode(travelTime)+"&speed="+Uri.encode(averageSpeed);
        // The settings above are applied before this call, so the first load already runs with
        // scripts and DOM storage on.
        webview.loadUrl(url);
        // the session id is masked so it does not end up in the log
        Log.i("历史轨迹", " 轨迹" + url.replaceAll("sessionId=[^&]*", "sessionId=***"));
    }

    @OnClick(R.id.title_left)
    public void left() {
        // This ends the activity and returns to whichever screen started it.
        finish();
    }


}
