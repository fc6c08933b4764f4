/*
 * Adds a thin horizontal ProgressBar as a child at the top-left and drives it from a
 * WebChromeClient installed in the constructor.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView。
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp in pixels, e.g. density 2.0 gives 6 px, and the cast truncates fractions.
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView extends AbsoluteLayout, so these params with x=0, y=0 pin the bar at the top of
        // the content.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        // A later setWebChromeClient call replaces this client, and the bar then stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value below 100 shows the bar again, so each new page load brings it back.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
