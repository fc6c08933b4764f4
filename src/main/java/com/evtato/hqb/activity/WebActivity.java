/*
 * Shows a fixed web page in a ProgressWebView under the app title, with the right toolbar icon
 * hidden.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.ProgressWebView;

public class WebActivity extends BaseActivity {

    private LinearLayout addWebView_ll;
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.mid_tv)).setText("后勤宝");
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        webView = (ProgressWebView) findview(R.id.webView);
        // The address is fixed here; nothing from the launching intent changes which page is
        // loaded.
        webView.loadUrl("http://www.app.example");
    }
}
