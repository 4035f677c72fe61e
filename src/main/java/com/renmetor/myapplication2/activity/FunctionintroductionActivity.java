/*
 * Shows the terms-of-use page in a WebView, loaded from the server's static clause path under
 * ApiUrls.BASE_URL, with a back button that closes the screen.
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

public class FunctionintroductionActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduction);
        ButterKnife.bind(this);
        mTitle.setText("使用条款");
        mTitle.setVisibility(View.VISIBLE);

        // Caching is disabled and the existing cache is cleared first, so each opening fetches the
        // current page from the server instead of a stored copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);
        final String url = ApiUrls.BASE_URL+ "/Static/Clause/useInstructions.html";

        webview.loadUrl(url);
    }

    @OnClick(R.id.title_left)
    public void left(){
        finish();
    }
}
