/*
 * Shows the heat map web page for ActivityNewQuote.marketId in a WebView and switches among a
 * progress bar, the page and an error panel with a reload button. The URL is built from the
 * account endpoint, the heat map path, the market id and the theme name, and is kept in currentUrl
 * for reloads. onPause turns off JavaScript and DOM storage and blanks the page, and onResume
 * turns them back on and reloads currentUrl.
 */
package com.nortara.mobileclient.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class HeatMapFragment extends Fragment implements View.OnClickListener {
	ProgressBar progressBar;
	WebView webView;
	Context context;
	Button reloadButton;
	boolean loadFailed;
	RelativeLayout errorLayout;
	TextView messageText;
	String currentUrl;
	CountDownTimer retryTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_webview, null, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		webView = (WebView) view.findViewById(R.id.tradeWebView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		errorLayout = (RelativeLayout) view.findViewById(R.id.rl_inner);
		messageText = (TextView) view.findViewById(R.id.tv_message);
		reloadButton = (Button) view.findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(new HeatMapWebViewClient());
		// retries until the market id is available
		retryTimer = new CountDownTimer(1000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				startLoadIfReady();
			}
		};
		startLoadIfReady();
		return view;
	}

	/**
	 * While marketId is null, each call restarts the one-second timer and its onFinish calls back
	 * here, so the check repeats about once a second.
	 */
	private void startLoadIfReady() {
		if (ActivityNewQuote.marketId == null) {
			retryTimer.start();
		} else {
			loadHeatMap();
		}
	}

	/**
	 * isAdded guards getString, which throws IllegalStateException on a detached fragment. In that
	 * case nothing is loaded and currentUrl keeps its old value.
	 */
	private void loadHeatMap() {
		try {
			if (isAdded()) {
				currentUrl = NortaRa.getInstance().getAccount().getEndpoint()
						+ getString(R.string.heatMapUrl)
						+ ActivityNewQuote.marketId + "&theme="
						+ ThemeHelper.getThemeName(context);
				webView.loadUrl(currentUrl);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null)
			webView.destroy();
		// stops the retries of a market id that never came
		if (retryTimer != null)
			retryTimer.cancel();
	}

	public class HeatMapWebViewClient extends WebViewClient {

		/**
		 * Returning true after loading the URL keeps every followed link inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			if (!loadFailed)
				webView.setVisibility(View.VISIBLE);
		}

		/**
		 * While loadFailed is set, for example during the about:blank load after an error, the
		 * error panel stays on screen instead of being hidden.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!loadFailed) {
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Loading about:blank replaces the WebView's own error page, and errorCode picks the
		 * message shown in the panel.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
			webView.loadUrl("about:blank");
			errorLayout.setVisibility(View.VISIBLE);
			messageText.setText(MiscUtils.errorMessage(errorCode));
		}
	}

	public class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		context = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		// Below API 18 clearView blanks the page; newer versions load about:blank, which onResume
		// replaces with currentUrl.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			webView.clearView();
		} else {
			webView.loadUrl("about:blank");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(currentUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reload:
			// Clearing the flag first lets the next onPageStarted hide the error panel and show
			// the progress bar.
			loadFailed = false;
			webView.loadUrl(currentUrl);
			break;
		}
	}
}
