/*
 * Shows a server-hosted research page for the ticker held in ActivityNewQuote.tickerSymbol in a
 * WebView. It covers the view with a progress bar while a page loads and shows an error panel with
 * a reload button when loading fails. onCreateView binds the views and attaches the web clients,
 * and onResume and the reload button both load the same URL built from the account endpoint. The
 * hasError flag is shared between the page callbacks and the reload handler. Once an error sets
 * it, page start and finish stop showing the WebView until a reload clears it.
 */
package com.nortara.mobileclient.fragment;

import android.content.res.Configuration;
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

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.uitility.MiscUtils;

public class ResearchFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Set only by onReceivedError and cleared only by the reload button. While it is true,
     * onPageStarted leaves the views untouched and onPageFinished keeps the WebView hidden, so the
     * error panel stays on screen.
     */
    boolean hasError;
    TextView messageText;
    RelativeLayout innerLayout;
    Button reloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Changed", "Chenged");
        View rootView = inflater.inflate(R.layout.fragment_webview, null, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        webView = (WebView) rootView.findViewById(R.id.tradeWebView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        innerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_inner);
        messageText = (TextView) rootView.findViewById(R.id.tv_message);
        reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        // Enabled once per created view and never turned off in this class, so they stay on across
        // pause and resume.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // This client only forwards progress to the superclass; the progress bar is shown and
        // hidden by PageWebClient's start and finish callbacks.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebClient());
        return rootView;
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
            // Same URL as in onResume. tickerSymbol is read at the time of loading and inserted without
            // escaping.
            webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint() +
                    "/Clients/research_invok.php?researchPage=event_lookup&tickerSymbol=" + ActivityNewQuote.tickerSymbol
                    + "&framed=1");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the page is reloaded with whatever
        // tickerSymbol holds at that moment.
        webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint() + "/Clients/research_invok.php?researchPage=event_lookup&tickerSymbol=" + ActivityNewQuote.tickerSymbol + "&framed=1");
    }

    private class PageWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            if (!hasError) {
                webView.setVisibility(View.VISIBLE);
            }
        }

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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // Loading about:blank fires onPageStarted and onPageFinished again. Because hasError
            // is already true, those calls only hide the progress bar, and the panel made visible
            // below stays in view.
            webView.loadUrl("about:blank");
            innerLayout.setVisibility(View.VISIBLE);
            messageText.setText(MiscUtils.errorMessage(errorCode));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each link is loaded in this same WebView rather than handed to another app;
            // returning true marks the load as handled here.
            view.loadUrl(url);
            return true;
        }
    }
}
