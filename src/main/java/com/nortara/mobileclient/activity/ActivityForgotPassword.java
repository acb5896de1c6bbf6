/*
 * Shows the server's forgot-password page inside a WebView. The address is built once from the
 * account endpoint, the page path and the current theme name. A progress bar tracks loading, and a
 * load error swaps the page for an error layout whose reload button loads the same address again.
 */
package com.nortara.mobileclient.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.theme.ThemeHelper;

public class ActivityForgotPassword extends BaseActivity implements View.OnClickListener {

    /**
     * Set by a load error and cleared only by the reload button; while it is set, the page-start
     * and page-finish callbacks leave the web view hidden so the error layout stays on screen.
     */
    boolean loadFailed;
    Button reloadButton;
    RelativeLayout innerLayout;
    private String url;
    private ProgressBar progressBar;
    private WebView webView;

    private void initWebView(){
        innerLayout = findViewById(R.id.rl_inner);
        TextView textViewResult = findViewById(R.id.tv_message);
        reloadButton = findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressbar);
        // Starts full; ProgressChromeClient then moves it through the 0 to 100 progress of each
        // load.
        progressBar.setProgress(100);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.loadUrl(url);
    }

    /**
     * The theme goes on as a query parameter joined with "&theme=", e.g. the endpoint, then the
     * path resource, then "&theme=" and the name ThemeHelper returns.
     */
    private void buildForgotPasswordUrl() {
        url = NortaRa.getInstance().getAccount().getEndpoint() +
                getString(R.string.forgotPasswordUrl) + "&theme=" + ThemeHelper.getThemeName(this);
    }

    private void updateProgress(int progress){
        progressBar.setProgress(progress);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also fires after an error: the bar is hidden either way, but the web view reappears
            // only if no error was seen.
            progressBar.setVisibility(View.GONE);
            if(!loadFailed) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides both the page and the error layout behind the progress bar; skipped after an
            // error so the error layout is not hidden again.
            if(!loadFailed) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                innerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failed page stays hidden and the error layout with its reload button shows
            loadFailed = true;
            webView.setVisibility(View.GONE);
            innerLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link loads in this same WebView, and returning true stops the system from also
            // handling it, so navigation stays on this screen.
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_reload){
            // Cleared before loading so onPageStarted and onPageFinished show the bar and then the
            // page again.
            loadFailed = false;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiti_forgot_password);

        super.setupToolbar(getString(R.string.forgotPassword), true);
        buildForgotPasswordUrl();
        initWebView();
    }
}
