/*
 * Shows a web page inside the app, with back, forward and refresh buttons and a loading bar.
 * invoke puts the URL and title into the intent. onCreate configures the WebView, sets the title,
 * registers listeners and loads the URL after getHttpUrl adds a scheme if one is missing. The
 * WebViewClient keeps link navigation in this view and recolors the arrows after each page, the
 * WebChromeClient drives the progress bar, and downloads are handed to another app through a view
 * intent.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.utils.LogUtil;

public class WebviewActivity extends Activity implements View.OnClickListener {

    private WebView mWebView;

    private ImageView mForward;

    private ImageView mBackward;

    private ImageView mRefresh;

    private ProgressBar mProgressBar;

    private BaseTitleBar mTitleBar;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dis_webview);

        this.mWebView = (WebView) findViewById(R.id.tuangou_webview);
        this.mForward = (ImageView) findViewById(R.id.forward);
        this.mBackward = (ImageView) findViewById(R.id.backward);
        this.mRefresh = (ImageView) findViewById(R.id.refresh);
        this.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.mTitleBar = (BaseTitleBar) findViewById(R.id.layer_webview_title_bar);
        // The initial scale is a percentage, so pages open at 70%. Zoom support and built-in
        // controls let the user change it, and JavaScript and DOM storage are enabled for
        // script-driven pages.
        this.mWebView.setInitialScale(70);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        Intent intent = getIntent();
        initView(intent.getStringExtra("webview_title"));
        registerListener();
        LogUtil.d("url=" + intent.getStringExtra("webview_url"));
        // The URL extra is expected to be non-null here: invoke only starts this screen with a
        // non-empty URL, and getHttpUrl calls toLowerCase on it.
        this.mWebView.loadUrl(getHttpUrl(intent.getStringExtra("webview_url")));
        this.mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another browser app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The arrow icons switch to gray versions when there is no history in that
                // direction, and they only update when a page finishes loading.
                if (mWebView.canGoForward()) {
                    WebviewActivity.this.mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
                } else {
                    WebviewActivity.this.mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
                }
                if (mWebView.canGoBack()) {
                    WebviewActivity.this.mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
                } else {
                    WebviewActivity.this.mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
                }
            }
        });
        this.mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                // The bar is made visible on every progress update and hidden once progress
                // reaches 100.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        this.mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Opens the download URL with an ACTION_VIEW intent, leaving the actual download
                // to whichever app handles it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private String getHttpUrl(String url) {

        String httpUrl = url;
        String lower = url.toLowerCase();
        // Add a scheme only when the url has none
        if (!lower.startsWith("http://") && !lower.startsWith("https://"))
            httpUrl = "http://" + url;
        return httpUrl;
    }

    private void initView(String tittle) {

        this.mTitleBar.setTitleName(tittle);
        this.mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        this.mTitleBar.hiddleRightDivider();
        this.mTitleBar.hiddeRightImg();
    }

    private void registerListener() {

        // Back is wired directly to the title bar's left image rather than going through onClick,
        // whose switch has no back case.
        this.mTitleBar.getTitleLeftImg().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
        this.mForward.setOnClickListener(this);
        this.mBackward.setOnClickListener(this);
        this.mRefresh.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {

        // History is cleared and the WebView destroyed before super.onDestroy, so its resources
        // are released along with the screen.
        this.mWebView.cancelLongPress();
        this.mWebView.clearHistory();
        this.mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Back and forward move only when history exists in that direction; refresh reloads the
        // current page.
        switch (v.getId()) {
            case R.id.backward:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }

                break;
            case R.id.refresh:
                mWebView.reload();
                break;
        }
    }

    /**
     * @param url
     *            url of webview page
     * @param title
     *            title of webview page
     */
    public static void invoke(Context activity, String url, String title) {

        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent it = new Intent(activity, WebviewActivity.class);
            it.putExtra("webview_url", url);
            it.putExtra("webview_title", title);
            activity.startActivity(it);
        }
    }
}
