/*
 * Shows the trading web page in a WebView. Its URL is ActivityHome's tradeUrl with device id,
 * theme name and customer id appended. onStart loads it through reloadTrading, which first
 * switches JavaScript and DOM storage on, and onPause switches them off and blanks the page.
 * TradingWebClient shows a progress bar while a page loads and an error panel when loading fails,
 * and keeps links inside the view. The reload button either opens the app's permission settings or
 * clears the error flag and loads the URL again.
 */
package com.nortara.mobileclient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.MiscUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TradingFragment extends Fragment implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Taken from getActivity and cast to ActivityHome by buildTradingUrl and onClick, so the
     * fragment must be hosted by ActivityHome.
     */
    private Context context;
    boolean hasError;
    TextView messageText;
    RelativeLayout innerLayout;
    Button reloadButton;

    private String buildTradingUrl(){
        // Parameters are appended with "&", so tradeUrl must already carry a query. For example,
        // "…?x=1" with device "d1", theme "dark" and customer "7" gives
        // "…?x=1&deviceId=d1&theme=dark&customerId=7".
        ActivityHome home = (ActivityHome) context;
        return home.tradeUrl + "&deviceId=" + PreferenceStore.getInstance().getDeviceId() +
                "&theme=" + ThemeHelper.getThemeName(context) + "&customerId=" + PreferenceStore.getInstance().getCustomerId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trading, container, false);
        webView = (WebView) rootView.findViewById(R.id.tradeWebView);
        context = getActivity();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        innerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_inner);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        setupWebView();
        return  rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            // The button's label decides its action. When it matches the grantPermission text,
            // ignoring case, the tap opens permission settings through ActivityHome instead of
            // reloading.
            if(reloadButton.getText().toString().equalsIgnoreCase(getString(R.string.grantPermission))){
                ((ActivityHome)context).openAppPermissionSettings();
            } else {
                hasError = false;
                // hasError is cleared first, so the page callbacks for this load show the progress
                // bar and the WebView again.
                webView.loadUrl(buildTradingUrl());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        // Blanking the page here means that, after a pause, nothing from the trading page is
        // visible until reloadTrading loads it again.
        webView.loadUrl("about:blank");
    }

    public void setupWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new TradingWebClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page is loaded on every start, using the URL built from the current preferences and
        // theme.
        reloadTrading();
    }

    public void reloadTrading() {
        // Re-enabled here because the onPause override turns them off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(buildTradingUrl());
    }

    private class TradingWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if(!hasError){
                webView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            // Trading pages without device parameters get the full trading URL
            if(url.contains("trading") && !url.contains("deviceId")){
                url = buildTradingUrl();
            }
            if(!url.contains("langId")){
                url = url+ "&langId="+context.getString(R.string.langId);
            }
            super.onPageStarted(view, url, favicon);
            // While an error is showing, a new page start does not hide the error panel.
            if(!hasError){
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                innerLayout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // The blank page's start and finish callbacks then run with hasError true. They only
            // hide the progress bar, so the error panel shown next stays visible.
            webView.loadUrl("about:blank");
            innerLayout.setVisibility(View.VISIBLE);
            messageText.setText(MiscUtils.errorMessage(errorCode));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("Trading", "Url for "+ url);
            // Every link is loaded in this WebView and marked as handled.
            view.loadUrl(url);
            return true;
        }
    }
}
