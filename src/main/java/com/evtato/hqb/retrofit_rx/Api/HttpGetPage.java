/*
 * Variant of HttpGet whose three constructors mirror the parent's but always switch off the
 * progress indicator, suited to paged or background loads.
 */
package com.evtato.hqb.retrofit_rx.Api;

import java.util.Map;

public class HttpGetPage extends HttpGet {
    public HttpGetPage() {
        setShowProgress(false);
    }

    public HttpGetPage(String mothed, String baseUrl, Map<String, Object> params) {
        super(mothed, baseUrl, params);
        setShowProgress(false);
    }

    public HttpGetPage(String mothed) {
        super(mothed);
        setShowProgress(false);
    }
}
