/*
 * Loads the trigger and alerts web page into a WebView, showing a progress bar while pages load
 * and an error panel with a reload button when loading fails. onCreateView builds alertUrl once
 * and attaches the clients. onResume and reloadPage enable JavaScript and storage and then load
 * that URL, while onPause disables both and blanks the page. The hasError flag is shared between
 * AlertWebClient and the reload button, so the error panel stays until a reload. Links are
 * followed inside the view, and links to the trading page get the device id appended.
 */
package com.nortara.mobileclient.fragment;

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
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.uitility.MiscUtils;

/**
 * Trigger and alerts page, loaded from the account base URL plus the trigger_and_alerts_url
 * string. JavaScript and storage are switched on only by onResume and reloadPage.
 */
public class TriggerAlertsFragment extends Fragment implements View.OnClickListener {
    WebView webView;
    /**
     * Fixed once per created view. A later change of the account endpoint is not picked up until
     * the view is created again.
     */
    String alertUrl = null;
    private ProgressBar progressBar;
    /**
     * Set by onReceivedError and cleared only by the reload button. While it is true, page
     * callbacks keep the WebView hidden behind the error panel.
     */
    boolean hasError;
    TextView messageText;
    RelativeLayout innerLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragView = inflater.inflate(R.layout.fragment_webview, null, false);
        innerLayout = (RelativeLayout) fragView.findViewById(R.id.rl_inner);
        messageText = (TextView) fragView.findViewById(R.id.tv_message);
        Button reloadButton = (Button) fragView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        progressBar = (ProgressBar) fragView.findViewById(R.id.progressBar1);
        alertUrl = NortaRa.getInstance().getAccount().getEndpoint() + getString(R.string.trigger_and_alerts_url);
        webView = (WebView) fragView.findViewById(R.id.tradeWebView);
        // This client only forwards progress to the superclass; AlertWebClient shows and hides the
        // progress bar.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new AlertWebClient());
        return fragView;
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
            hasError = false;
            // A tap can only happen while the fragment is resumed, and onResume has already
            // switched JavaScript and storage on by then, so only the load is needed here.
            webView.loadUrl(alertUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turned off together with blanking the page. onResume and reloadPage switch them back on before
        // loading alertUrl.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        webView.loadUrl("about:blank");
    }

    /**
     * Does the same as onResume and can be called from outside the fragment lifecycle. hasError is
     * left unchanged.
     */
    public void reloadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(alertUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(alertUrl);
    }

    public class AlertWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!hasError) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                innerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (!hasError) {
                webView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The trading page needs the device id
            if (url.contains("/touch/trading.php")) {
                // The id is appended with "&", so the link must already carry a query. For
                // example, "…/touch/trading.php?a=1" becomes "…/touch/trading.php?a=1&deviceId="
                // followed by the stored id.
                url = url + "&deviceId=" + PreferenceStore.getInstance().getDeviceId();
            }
            Log.e("Alert ", "Url for "+ url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // Loading about:blank fires the page callbacks again with hasError true. They only
            // hide the progress bar, so the error panel made visible next stays on screen.
            webView.loadUrl("about:blank");
            innerLayout.setVisibility(View.VISIBLE);
            messageText.setText(MiscUtils.errorMessage(errorCode));
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
