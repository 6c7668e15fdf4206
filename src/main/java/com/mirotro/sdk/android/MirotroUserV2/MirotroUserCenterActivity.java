/*
 * Full-screen WebView that hosts the web user centre at the base URL plus "/web_sdk_user/#/".
 * Pages talk to native code through a JavaScript bridge named "mirotro". The bridge methods that
 * touch user data, links or logout first check isPageFromBaseUrl, which compares the current
 * main-frame URL in mPageUrl with the base URL. Load errors switch to a bundled 404 page and
 * remember the failing URL, so the bridge's reload() can retry it. JS close() saves the WebView
 * state into MirotroLogic, and the next fresh open restores that state instead of loading the
 * entry URL.
 */
package com.mirotro.sdk.android.MirotroUserV2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mirotro.sdk.android.R;
import com.mirotro.sdk.android.MirotroLog;
import com.mirotro.sdk.android.MirotroLogic;
import com.mirotro.sdk.android.MirotroTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心 内置浏览器 webView
 */
public class MirotroUserCenterActivity extends Activity {

    static String TAG = "[MirotroUserWeb]";
    /**
     * Key under which the WebView's own bundle is nested inside the activity's instance state.
     */
    private final static String WEBVIEW_STATE_KEY = "webview_state_key";

    /**
     * 背景
     */
    private View mBackgroundView;

    /**
     * 关闭按钮
     */
    private Button mCloseButton;

    /**
     * 进度条
     */
    private ProgressBar mProgressBar;

    /***
     * 网页
     */
    private WebView mWebView;
    /**
     * Starts empty, so reload() falls back to the entry URL until a load error records a real URL.
     */
    private String mErrorUrl = "";

    /**
     * 当前主框架页面地址
     */
    private volatile String mPageUrl;

    /**
     * Null on a fresh launch. Only close() reads it.
     */
    Bundle mSavedInstanceState ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags are set before setContentView, so the layout is laid out without a
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_mirotro_user_web);

        // Both views must exist before the restore or load below, which uses mWebView.
        initCloseButton();
        initWebView();


        mSavedInstanceState = savedInstanceState;


        // A recreated center restores its own saved state. Else state is taken from MirotroLogic,
        // which the JS close() fills, so a reopened center resumes the last page instead of
        // reloading the entry URL.
        Bundle savedWebView = savedInstanceState == null ? null : savedInstanceState.getBundle(WEBVIEW_STATE_KEY);
        if (savedWebView != null) {
            mWebView.restoreState(savedWebView);
        } else if(MirotroLogic.getInstance().webViewState != null){
            // MirotroLogic's copy is not cleared here, so every later fresh open restores this
            // same state until close() replaces it.
            mWebView.restoreState(MirotroLogic.getInstance().webViewState);
            Log.d(TAG, "onSaveInstanceState: 加载 ？");
        }else{
            load();
            Log.d(TAG, "onSaveInstanceState: 加载 url");
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState: 保存 ？");
        Bundle webviewBundle = new Bundle();
        // This bundle goes only into outState under WEBVIEW_STATE_KEY. It is separate from the
        // copy held in MirotroLogic.
        mWebView.saveState(webviewBundle);
        outState.putBundle(WEBVIEW_STATE_KEY, webviewBundle);

    }

    void initCloseButton() {
        mCloseButton = findViewById(R.id.MirotroUserCloseButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() is posted to the UI thread of MirotroLogic's context activity, so that
                // context must be non-null.
                MirotroLogic.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });

            }
        });
    }

    void initWebView() {
        final Activity activity = this;
        mWebView = findViewById(R.id.MirotroUserWeb);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            View decorView = getWindow().getDecorView();
            //获取不到根节点的，拿不到刘海屏高度及边界转角弧度
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                DisplayCutout displayCutoutCompat = insets.getDisplayCutout();
                if (displayCutoutCompat != null) {
                    int left = displayCutoutCompat.getSafeInsetLeft();
                    int top = displayCutoutCompat.getSafeInsetTop();
                    int bottom = displayCutoutCompat.getSafeInsetBottom();
                    int right = displayCutoutCompat.getSafeInsetRight();

                }
            }
        }

        // The ids must match views in activity_mirotro_user_web, or findViewById returns null and
        // later calls fail.
        mProgressBar = findViewById(R.id.MirotroUserProgressBar);


        mBackgroundView = findViewById(R.id.MirotroBacngroundView);


        WebSettings webSettings = mWebView.getSettings();
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        //多窗体
        webSettings.setSupportMultipleWindows(true);
        //开启DomStorage缓存
        webSettings.setDomStorageEnabled(true);
        //设置应用不使用缓存加载
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 添加js回调方法
        mWebView.addJavascriptInterface(new Object() {

            /**
             * 返回用户信息
             * @return 用户数据
             */
            @JavascriptInterface
            public String getUserInfoV2() {
                // Pages with a different scheme, host or port get an empty string instead of the
                // user data.
                if (!isPageFromBaseUrl())
                    return "";
                return MirotroUserLogic.GetUserInfo().toInfo();
            }

            /**
             * 返回用户信息
             * @return 空字符串
             */
            @JavascriptInterface
            public String getUserInfo() {
                // Always returns an empty string, for any page.
                return "";
            }

            /**
             * 关闭用户中心
             */
            @JavascriptInterface
            public void close() {
                // The WebView may only be touched on the UI thread, and bridge methods run on a
                // WebView background thread, so the save is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle webviewBundle = new Bundle();
                        mWebView.saveState(webviewBundle);
                        // This is the bundle that onCreate restores on the next fresh open.
                        MirotroLogic.getInstance().webViewState = webviewBundle;

                    }
                });
                activity.finish();//关闭当前窗口
            }

            /**
             * 打开第三方Url
             * @param url
             */
            @JavascriptInterface
            public void openUrl(String url) {
                // The URL is handed to whichever app handles ACTION_VIEW for it, such as a
                // browser.
                if (!isPageFromBaseUrl())
                    return;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            /**
             * 清除缓存，当前不做任何处理
             */
            @JavascriptInterface
            public void clearCache() {
            }

            /**
             * 获取AppId
             * @return
             */
            @JavascriptInterface
            public String getAppId() {
                // Like close, reload and clearCache, this answers any page without the origin
                // check.
                return MirotroLogic.getInstance().MirotroAppId;
            }

            /**
             * WebView要求重新加载
             */
            @JavascriptInterface
            public void reload() {
                // reloadErrorUrl moves to the UI thread itself, so it can be called straight from
                // the bridge thread.
                reloadErrorUrl();
            }

            /**
             * 切换账号
             */
            @JavascriptInterface
            public void logout() {
                if (!isPageFromBaseUrl())
                    return;
                // Logout goes through the public MirotroUser facade, and then the center closes.
                MirotroUser.Logout();
                activity.finish();
            }

            /**
             * 加群
             * @param url
             */
            @JavascriptInterface
            public void joinQQGroup(String url) {
                if (!isPageFromBaseUrl())
                    return;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            /**
             * 在线客服
             * @param url
             */
            @JavascriptInterface
            public void connectCustomerService(String url) {
                if (!isPageFromBaseUrl())
                    return;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            /**
             * 打开用内置的webView打开网页
             * @param url
             */
            @JavascriptInterface
            public void openProtocol(String url) {
                if (!isPageFromBaseUrl())
                    return;
                MirotroLog.logD("打开网页：" + url);
                // Unlike openUrl, the page opens in the app's own WebView through MirotroTools,
                // not in an external app.
                MirotroTools.openUrlWithWebView(activity, url);
            }

            /**
             * 是否安装微信
             * @return
             */
            @JavascriptInterface
            public boolean isWeixinAvilible() {
                // Answers any page origin and passes this activity as the context.
                return MirotroUserTools.isWeixinAvilible(activity);
            }

        }, "mirotro");


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The URL is recorded both when a page starts and when it finishes, so the bridge
                // checks the page that is loading now. The field is volatile because the bridge
                // reads it from another thread.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPageUrl = url;
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle an empty URL itself.
                if (url.isEmpty())
                    return false;

                // The URL is loaded again with a Referer header. Returning true cancels the
                // default load, so the page loads only once, with the header.
                if(url.contains("wx.tenpay.com")){
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://www.game-platform.example");
                    view.loadUrl(url,extraHeaders);
                    return true;
                }

                // H5页面出现 微信etc:// 链接时调用
                try {
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("alipay")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ignored) {
                    // The app is missing; the WebView can't load its scheme either.
                    return true;
                }
                // Any other URL falls through to the default, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default for this overload passes the URL string to the method above, so the
                // same scheme rules apply on API levels that call this version.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError: errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError: description = " + description);
                Log.e(TAG, "onReceivedError: failingUrl = " + failingUrl);


                // The failing URL is saved before the 404 page replaces it, so a later JS reload()
                // retries the original address.
                mErrorUrl = failingUrl;
                mWebView.loadUrl("file:///android_asset/404page/404.html");


            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Icon, "/api/" and ".png" failures are ignored. Only a status above 400 on the
                // exact entry URL shows the 404 page. For example, 404 on base +
                // "/web_sdk_user/#/" qualifies, but 400 does not. mErrorUrl is left unchanged
                // here, so reload() goes back through load() unless an earlier error set it.
                int statusCode = errorResponse.getStatusCode();
                String url = request.getUrl().toString();

                if (url.contains("favicon.ico"))
                    return;

                if (url.contains("/api/"))
                    return;

                if (url.contains(".png"))
                    return;

                Log.e(TAG, "onReceivedHttpError: errorResponse = " + errorResponse);
                Log.e(TAG, "onReceivedHttpError: errorResponse getStatusCode = " + errorResponse.getStatusCode());
                Log.e(TAG, "onReceivedHttpError: url = " + url);

                if (statusCode > 400 && url.equals(MirotroLogic.getInstance().GetBaseUrl() + "/web_sdk_user/#/")) {
                    mWebView.loadUrl("file:///android_asset/404page/404.html");
                }


            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100. Any lower value shows it again, so a new load brings
                // it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

    }

    private void load() {

        String url = MirotroLogic.getInstance().GetBaseUrl();

        // The hash route "#/" is the app's entry view. The HTTP error check above compares against
        // this exact string.
        mWebView.loadUrl(
                url + "/web_sdk_user/#/");

    }

    private boolean isPageFromBaseUrl() {
        String page = mPageUrl;
        String baseUrl = MirotroLogic.getInstance().GetBaseUrl();
        if (page == null || baseUrl == null)
            return false;
        Uri base = Uri.parse(baseUrl);
        Uri current = Uri.parse(page);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(current.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(current.getHost())
                && base.getPort() == current.getPort();
    }

    private void reloadErrorUrl() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The empty default is 0 characters long and fails this test, so the entry URL is
                // loaded instead.
                if (mErrorUrl != null && mErrorUrl.length() > 5) {
                    mWebView.loadUrl(mErrorUrl);
                } else {
                    load();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving with back does not save state into MirotroLogic. The next fresh open
            // restores whatever JS close() last stored, or loads the entry URL.
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    void close() {

        // The WebView bundle goes into the creation bundle, not into MirotroLogic, so it has no
        // effect on what a later fresh open restores.
        onSaveInstanceState(mSavedInstanceState);
        finish();

    }


}
