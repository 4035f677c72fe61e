/*
 * Shows the server's privacy policy page in a WebView under a fixed title, and closes when the
 * back button is pressed.
 */
package com.renmetor.myapplication2.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renmetor.myapplication2.R;

import api.ApiUrls;

public class PrivacyPolicyActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        ButterKnife.bind(this);
        mTitle.setText("隐私政策");
        // Makes the title visible explicitly, so the layout's default visibility cannot hide it.
        mTitle.setVisibility(View.VISIBLE);
        // 强制加载网络
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The URL is ApiUrls.BASE_URL followed by a fixed static path, so the page always comes
        // from whichever server BASE_URL names.
        webview.loadUrl(ApiUrls.BASE_URL + "/Static/Clause/privacy.html");

    }

    @OnClick(R.id.title_left)
    public void left() {
        finish();
    }
}
