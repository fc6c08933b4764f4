// Stand-in for the Aliyun mobile push SDK (not served by any registry): only the members the app calls.
package com.alibaba.sdk.android.push.notification;

/**
 * Holds only the content string it was built with.
 */
public class CPushMessage {

    private final String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
