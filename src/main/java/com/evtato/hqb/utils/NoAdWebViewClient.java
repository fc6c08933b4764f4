/*
 * Blocks every resource request whose host differs from the host of homeurl by answering with an
 * empty plain-text response. Requests to the home host, and URLs with no host, go on to the
 * default loading.
 */
package com.evtato.hqb.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * 只加载本站的内容，屏蔽其他域名插入的广告
 */
public class NoAdWebViewClient extends WebViewClient {

    private String homeurl;

    public NoAdWebViewClient(String homeurl, Context context) {
        this.homeurl = homeurl;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // Uri.parse(homeurl) is re-parsed on every request, and the host comparison is
        // case-sensitive.
        if (host != null && !host.equals(Uri.parse(homeurl).getHost())) {
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(view, url);
    }
}
