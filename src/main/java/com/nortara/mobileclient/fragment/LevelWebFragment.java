/*
 * Shows a web page for the ticker held by the host ActivityNewQuote inside a WebView, with a
 * progress bar while a page loads and an error panel with a reload button when loading fails. The
 * address is built once in onCreateView and reused by the reload button and by onResume, which is
 * where loading actually starts. The pageError flag links the WebViewClient callbacks and the
 * click handler: a load error sets it, and only a reload tap clears it. When the activity's
 * indexFlag is "1", onResume shows a description text and loads nothing.
 */
package com.nortara.mobileclient.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.MiscUtils;

public class LevelWebFragment extends Fragment implements View.OnClickListener {
	WebView webView;

	Button reloadButton;
	TextView messageView;
	RelativeLayout errorLayout;
	/**
	 * Set by onReceivedError and cleared only by the reload tap. While it is true, onPageStarted
	 * leaves the error panel showing and onPageFinished keeps the WebView hidden.
	 */
	boolean pageError;
	/**
	 * Stays null until onCreateView builds it.
	 */
	String url = null;
	Context context;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		View viewLevel = inflater
				.inflate(R.layout.fragment_webview, null, false);
		errorLayout = (RelativeLayout) viewLevel.findViewById(R.id.rl_inner);
		messageView = (TextView) viewLevel.findViewById(R.id.tv_message);
		reloadButton = (Button) viewLevel.findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);

		progressBar = (ProgressBar) viewLevel.findViewById(R.id.progressBar1);

		url = NortaRa.getInstance().getAccount().getEndpoint()
				+ getString(R.string.leveliiUrl)
				+ ((ActivityNewQuote) context).tickerId + "&theme="
				+ ThemeHelper.getThemeName(context);
		webView = (WebView) viewLevel.findViewById(R.id.tradeWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebChromeClient(new LevelChromeClient());
		webView.setWebViewClient(new LevelWebClient());

		return viewLevel;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	public class LevelWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs for every finished load, including the about:blank load issued after an error,
			// so the spinner never stays up.
			progressBar.setVisibility(View.GONE);
			if (!pageError) {
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Skipped while pageError is set, so the about:blank load that follows an error does
			// not hide the error panel it just showed.
			if (!pageError) {
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The flag must be set before the about:blank load so that load's onPageStarted leaves
			// the error panel alone.
			pageError = true;
			webView.loadUrl("about:blank");
			errorLayout.setVisibility(View.VISIBLE);
			messageView.setText(MiscUtils.errorMessage(errorCode));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This code makes sure that when you click on the link within the
			// web view, it stays in the web view, otherwise you are directed
			// to the browser.
			view.loadUrl(url);
			return true;
		}
	}

	public class LevelChromeClient extends WebChromeClient {
		/**
		 * Only forwards to the superclass; progress is shown by the spinner toggled in
		 * LevelWebClient.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reload:
			// Clearing the flag first lets onPageStarted show the spinner and hide the error panel
			// again for this load.
			pageError = false;
			webView.loadUrl(url);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Script and storage are switched off and the page is blanked here; onResume turns them back on
		// before it loads again.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		webView.loadUrl("about:blank");
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Comparing from the literal side also treats a null indexFlag as the normal case. In the
		// "1" branch the page blanked by onPause is not reloaded.
		if ("1".equals(((ActivityNewQuote) context).indexFlag)) {
			errorLayout.setVisibility(View.VISIBLE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(getString(R.string.leve_desc));
			reloadButton.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		}
	}
}
