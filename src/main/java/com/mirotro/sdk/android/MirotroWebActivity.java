/*
 * Shows a web page in its own activity: the URL comes from the EXTRA_URL intent extra, and the
 * back button finishes the activity.
 */
package com.mirotro.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内置网页界面：加载 MirotroTools.openUrlWithWebView 传入的链接，返回按钮关闭
 */
public class MirotroWebActivity extends Activity {
    /**
     * Intent extra key; package-private and set by MirotroTools.openUrlWithWebView.
     */
    static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        findViewById(R.id.backbutton).setOnClickListener(v -> finish());
    }
}
