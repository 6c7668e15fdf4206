/*
 * Shows the authorize page in a WebView and ends the login flow started by
 * MirotroLoginApple.Login. The page URL is built from the static clientId, redirectUri, state and
 * nonce. onPageStarted records each URL as it begins loading. The JavaScript bridge named
 * "mirotro" acts on close or loginSuccess only while that URL matches the redirect URI by scheme,
 * host and port. Each of the four exits (bridge close, the back button, system back and login
 * success) reports to MirotroLoginApple before the activity finishes.
 */
package com.mirotro.sdk.login.apple;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.UUID;

public class MirotroLoginAppleActivity extends Activity {
    private static final String TAG = "[LoginAppleActivity]";

    WebView mWebView;
    Button mBackButton;
    /**
     * volatile because onPageStarted writes it on the UI thread while the bridge methods read it
     * on a WebView background thread.
     */
    private volatile String mPageUrl = "";

    /**
     * Matches only scheme, host and port against the redirect URI, ignoring path and query. Ports
     * without an explicit value compare as -1 on both sides. The redirect URI comes URL-encoded
     * for the authorize URL, so it is decoded first.
     */
    private boolean isRedirectPage() {
        String pageUrl = mPageUrl;
        String redirectUri = MirotroLoginApple.redirectUri;
        if (pageUrl == null || pageUrl.isEmpty() || redirectUri == null || redirectUri.isEmpty()) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri redirect = Uri.parse(Uri.decode(redirectUri));
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(redirect.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(redirect.getHost())
                && page.getPort() == redirect.getPort();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirotro_login_apple);

        mWebView = findViewById(R.id.webview);

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the page to run its scripts and call the mirotro bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mBackButton = findViewById(R.id.button3);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MirotroLoginApple.DoLoginCancel();
                MirotroLoginAppleActivity.this.finish();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // Returning false lets every navigation, including the post to the redirect URI, load
            // inside this WebView, so onPageStarted sees it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理每一次跳转的链接
                return false; // 不拦截，让WebView继续加载
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of each load, so the bridge check follows the page now
                // loading, not the last one that finished.
                mPageUrl = url;
            }
        });

        // 创建JavaScript接口对象
        Object jsInterface = new Object() {
            @JavascriptInterface
            public void close() {
                // Calls from any page outside the redirect origin are ignored, so only a page
                // served there can end the flow.
                if (!MirotroLoginAppleActivity.this.isRedirectPage()) {
                    return;
                }
                // 关闭当前Activity
                MirotroLoginApple.DoLoginCancel();
                MirotroLoginAppleActivity.this.finish();
            }

            @JavascriptInterface
            public void loginSuccess(String params) {
                // params goes unchanged to DoLoginSuccess, which expects a query string such as
                // state=...&id_token=....
                if (!MirotroLoginAppleActivity.this.isRedirectPage()) {
                    return;
                }
                // 处理登录成功的参数
                MirotroLoginApple.DoLoginSuccess(params);
                // 关闭webview
                MirotroLoginAppleActivity.this.finish();
            }
        };

        // 将JavaScript接口对象添加到WebView
        mWebView.addJavascriptInterface(jsInterface, "mirotro");

        // frameId is new for each activity and is not checked afterwards. clientId and redirectUri
        // are inserted as they are, which is why isRedirectPage decodes redirectUri before
        // comparing.
        String frameId = UUID.randomUUID().toString();
        String url = "https://appleid.apple.com/auth/authorize?client_id="+ MirotroLoginApple.clientId +"&redirect_uri="+ MirotroLoginApple.redirectUri +"&response_type=code%20id_token&state="+MirotroLoginApple.state+"&nonce="+ MirotroLoginApple.nonce +"&response_mode=form_post&frame_id="+ frameId +"&m=11&v=1.5.5";

        // 加载网页
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The system back key cancels as the in-layout back button does.
        MirotroLoginApple.DoLoginCancel();
        super.onBackPressed();
    }
}
