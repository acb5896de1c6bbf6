/*
 * Hosts an orders and trading web page inside a WebView in ActivityHome, with a progress bar and
 * an error panel that has a reload button. onCreateView binds the views and installs the clients
 * without loading anything; onStart loads the manage-orders address. TradingWebClient toggles the
 * spinner and the error panel through the shared pageError flag, keeps navigation inside the
 * WebView and adds the device id to trading page links. onPause turns off script and storage and
 * blanks the page, and loadOrdersUrl turns them back on.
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
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.MiscUtils;

@SuppressLint("SetJavaScriptEnabled")
public class TradingWebFragment extends Fragment implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	private Context context;
	Button reloadButton;
	TextView messageView;
	RelativeLayout errorLayout;
	/**
	 * Set by onReceivedError and cleared only by the reload branch of onClick. While it is set,
	 * the client callbacks leave the error panel up and keep the WebView hidden.
	 */
	boolean pageError;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated against the container without attaching it, so its root layout
		// parameters are resolved for that parent.
		View viewTrading = inflater.inflate(R.layout.fragment_trading,
				container, false);
		webView = (WebView) viewTrading.findViewById(R.id.tradeWebView);
		context = getActivity();
		progressBar = (ProgressBar) viewTrading
				.findViewById(R.id.progressBar1);
		errorLayout = (RelativeLayout) viewTrading.findViewById(R.id.rl_inner);
		messageView = (TextView) viewTrading.findViewById(R.id.tv_message);
		reloadButton = (Button) viewTrading.findViewById(R.id.btn_reload);

		reloadButton.setOnClickListener(this);
		setupWebView();
		return viewTrading;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reload:
			// When the button shows the grant-permission text, ignoring case, a tap opens the app
			// permission settings through the host activity instead of reloading. Both casts
			// require the host to be ActivityHome.
			if (reloadButton.getText().toString()
					.equalsIgnoreCase(getString(R.string.grantPermission))) {
				((ActivityHome) context).openAppPermissionSettings();
			} else {
				pageError = false;
				// Account type 1 reloads the manage-orders address with only the theme appended,
				// without the customerId that loadOrdersUrl adds. Every other type loads the
				// activity's tradeUrl.
				if (NortaRa.getInstance().getAccount().getAccountType() == 1) {
					webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint()
							+ getString(R.string.manageOrdersUrl) + "&theme="
							+ ThemeHelper.getThemeName(context));
				} else {
					webView.loadUrl(((ActivityHome) context).tradeUrl);
				}
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
		webView.loadUrl("about:blank");
	}

	public class TradingWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			if (!pageError) {
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When "langId" is absent, "&langId=" plus the resource value is appended to the local
			// url, and the result is handed to the superclass call.
			if (!url.contains("langId")) {
				url = url + "&langId="
						+ context.getString(R.string.langId);
			}
			super.onPageStarted(view, url, favicon);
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
			// Set before the about:blank load so that load's onPageStarted keeps the error panel
			// visible.
			pageError = true;
			webView.loadUrl("about:blank");
			errorLayout.setVisibility(View.VISIBLE);
			messageView.setText(MiscUtils.errorMessage(errorCode));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The device id is joined with "&", so trading links are expected to already carry a
			// query string. Every link, changed or not, is then loaded in this WebView, and
			// returning true stops the default handling.
			if(url.contains("/touch/trading.php")){
			url+="&deviceId="+PreferenceStore.getInstance().getDeviceId();
			}
			// Logs each followed URL at error level under the "Manage Orders" tag.
			Log.e("Manage Orders","Url for "+url);
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Called from onCreateView; it only configures the WebView, and onStart does the first load.
	 */
	public void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new TradingWebClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Script and storage are enabled again first, because onPause switches them off. The customerId
	 * parameter is filled from getCustomerId.
	 */
	public void loadOrdersUrl() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint()
				+ getString(R.string.manageOrdersUrl)
				+ "&customerId="
				+ PreferenceStore.getInstance().getCustomerId() + "&theme="
				+ ThemeHelper.getThemeName(context));
	}

	@Override
	public void onStart() {
		super.onStart();

		// This reloads the orders page every time onStart runs.
		loadOrdersUrl();
	}

}
