/*
 * Shows a server-hosted trading chart for the host activity's ticker in a WebView, with a progress
 * bar during loads and an error panel with a reload button after a failure. The host Context saved
 * in onAttach must be an ActivityNewQuote, since the chart address reads its tickerId along with
 * the current theme name. The page is loaded on every resume and by the reload button, both using
 * the same address. The hasError flag ties the load callbacks together: after an error, later page
 * starts and finishes leave the error panel in view until reload clears the flag.
 */
package com.nortara.mobileclient.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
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
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.MiscUtils;

public class TradingViewFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private Context context;
    RelativeLayout errorLayout;
    boolean hasError;
    Button reloadButton;
    TextView messageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onResume, so context is set by the time the URL is
        // built.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_webview, null, false);
        progressBar = view.findViewById(R.id.progressBar1);
        webView = view.findViewById(R.id.tradeWebView);
        progressBar = view.findViewById(R.id.progressBar1);
        errorLayout = view.findViewById(R.id.rl_inner);
        messageView = view.findViewById(R.id.tv_message);
        reloadButton = view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);

        // Enabled once here and not changed afterwards in this class.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new TradingChromeClient());
        webView.setWebViewClient(new TradingWebViewClient());
        return view;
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
            // Cleared first so the reload's onPageStarted hides the error panel and shows the
            // progress bar.
            hasError = false;
            // Same URL as in onResume(); keep the two in step.
            webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint()
                    + "/component/tradingview/?tickerId="
                    + ((ActivityNewQuote) context).tickerId
                    + "&theme=" + ThemeHelper.getThemeName(context)
                    + "&tradeLinkOnly=1"
                    + "&useMobile=1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so coming back to the screen reloads the chart. Example: ticker id
        // 7 and theme name "dark" give the endpoint, the chart path and
        // "?tickerId=7&theme=dark&tradeLinkOnly=1&useMobile=1".
        webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint()
                + "/component/tradingview/?tickerId="
                + ((ActivityNewQuote) context).tickerId
                + "&theme=" + ThemeHelper.getThemeName(context)
                + "&tradeLinkOnly=1"
                + "&useMobile=1");
    }

    private class TradingWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on every finish, including the blank page loaded after an error.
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
                // Hiding errorLayout here is what removes the error panel once a reload starts.
                errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // Swaps the failed page for a blank one; that load's callbacks see hasError set and
            // keep the error panel shown.
            webView.loadUrl("about:blank");
            errorLayout.setVisibility(View.VISIBLE);
            messageView.setText(MiscUtils.errorMessage(errorCode));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same view; returning true tells the view the load is
            // already handled.
            view.loadUrl(url);
            return true;
        }
    }

    private class TradingChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends each page console message to the error log with its line and source, then
            // leaves the return value to the default handling.
            String messageToDisplay = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
            Log.e("MyApplication", messageToDisplay);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
