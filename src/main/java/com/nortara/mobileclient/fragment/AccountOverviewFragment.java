/*
 * Shows a server-hosted account overview page in a WebView, with a loading animation while a page
 * loads and an error panel with a reload button after a failed load. The page address comes from
 * buildUrl and is loaded on every resume. onPause blanks the view and turns script and DOM storage
 * off, so loadAccountOverview must turn them back on before loading. The hasError flag links the
 * callbacks: once an error sets it, page starts and finishes leave the error panel up and the web
 * view hidden until the reload button clears it.
 */
package com.nortara.mobileclient.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.model.ServerConfig;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.uitility.MiscUtils;

/**
 * Covers the lint warning for enabling script in configureWebView and loadAccountOverview.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AccountOverviewFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private LottieAnimationView loadingView;
    RelativeLayout errorLayout;
    boolean hasError;
    Button reloadButton;
    TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_overview, container, false);
        loadingView = view.findViewById(R.id.lottieLoading);
        webView = view.findViewById(R.id.webViewAccountOverview);

        errorLayout = view.findViewById(R.id.rl_inner);
        messageView = view.findViewById(R.id.tv_message);
        reloadButton = view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);

        // Only installs settings and clients; the first load happens in onResume, after the view
        // exists.
        configureWebView();
        return  view;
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
            // loading animation again.
            hasError = false;
            webView.loadUrl(buildUrl());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);
        // Unloading the page after turning script off leaves nothing of it running while the
        // fragment is paused.
        webView.loadUrl("about:blank");
    }

    public void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new OverviewWebViewClient());
        webView.setWebChromeClient(new OverviewChromeClient());

    }

    @Override
    public void onResume() {
        super.onResume();
        loadAccountOverview();
    }

    public void loadAccountOverview(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(buildUrl());
    }

    private String buildUrl() {
        // Example: endpoint E, resource text "/p?x=1" and customer id 42 give
        // "E/p?x=1&customerId=42". The id is joined with "&", so the resource text needs its own
        // "?" for a valid query.
        ServerConfig config = NortaRa.getInstance().getAccount();
        return config.getEndpoint() + getString(R.string.account_overview_url)
                + "&customerId=" + PreferenceStore.getInstance().getCustomerId();
    }

    public class OverviewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class OverviewWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on every finish, including the blank page loaded after an error.
            loadingView.setVisibility(View.GONE);

            if(!hasError) {
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!hasError) {
                loadingView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hasError = true;
            // Replaces the failed page with a blank one; that load's callbacks see hasError set,
            // so the error panel stays shown.
            webView.loadUrl("about:blank");
            errorLayout.setVisibility(View.VISIBLE);
            reloadButton.setText(R.string.reload);
            messageView.setText(MiscUtils.errorMessage(errorCode));
        }

        /**
         * The host is cast to ActivityHome, so a tapped link requires this fragment to sit in that
         * activity or a subclass of it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are opened by the hosting activity instead of this web view
            if (getActivity() != null) {
                ((ActivityHome) getActivity()).showPage(url);
            }
        // Always true, so the web view never follows a link itself, even when getActivity() is null.
        return true;
        }
    }
}
