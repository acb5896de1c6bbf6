/*
 * Shows a web page for one tab inside a WebView, with a progress bar while a page loads and an
 * error panel with a reload button when loading fails. newInstance puts the tab position and an
 * optional fixed URL in the arguments, and onCreateView reads them back, wires the views and
 * installs PageClient. onResume and the reload button both clear hasError and load the URL from
 * buildUrl. PageClient's callbacks read and set hasError to decide which of the progress bar,
 * WebView and error panel is visible.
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
import com.nortara.mobileclient.uitility.MiscUtils;

public class WebViewFragment extends Fragment implements View.OnClickListener{
	private int tabPosition;
	private String defaultUrl;
	private Context context;
	private ProgressBar progressBar;
	private WebView webView;
	RelativeLayout innerLayout;
	Button reloadButton;
	TextView messageView;
	boolean hasError;
	
	/**
	 * A non-null defaultUrl is returned as is. Otherwise the URL is the host ActivityHome's
	 * dynamicMenuItems entry at tabPosition with a langId parameter appended: "a.php" gets
	 * "?langId=", "a?" gets "langId=", and "a?x=1" gets "&langId=", each followed by the langId
	 * string. A NullPointerException anywhere here leaves the result as the empty string.
	 */
	private String buildUrl(){
		String url = "";
		try{
			if(defaultUrl != null){
				url =  defaultUrl;
				return url;
			}
			// Line breaks are removed before the ending is checked, so a trailing newline cannot
			// hide a final '?' or '.php'.
			String base = ((ActivityHome)getContext()).dynamicMenuItems.get(tabPosition).getUrl().replace("\n", "").replace("\r", "");
			if(base.charAt(base.length()-1) == '?')
				base = base+"langId="+context.getString(R.string.langId);
			else if(base.endsWith(".php")) // so it does not add unnecessary & sign
				base = base+"?langId="+context.getString(R.string.langId);
			else
				base = base+"&langId="+context.getString(R.string.langId);
			Log.e("Dynamic WebView URL => ", base.trim());
			url = base.trim();
		}catch(NullPointerException e){
				
		}
		return url;
	}
	
	/**
	 * The values travel in the arguments Bundle rather than in fields, so they are still there
	 * when the system recreates the fragment.
	 */
	public static WebViewFragment newInstance(int tabPosition, String defaultUrl){
		WebViewFragment fragment = new WebViewFragment();
		Bundle b= new Bundle();
		b.putInt("tabPosition", tabPosition);
		b.putString("defaultUrl", defaultUrl);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// buildUrl uses this context to read the langId string, so it has to be set before
		// onResume runs.
		context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		tabPosition = getArguments().getInt("tabPosition", 0);
		defaultUrl = getArguments().getString("defaultUrl", null);
		View v = inflater.inflate(R.layout.fragment_webview, null, false);
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
		webView = (WebView)v.findViewById(R.id.tradeWebView);
	    progressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
	    innerLayout = (RelativeLayout)v.findViewById(R.id.rl_inner);
	    messageView = (TextView)v.findViewById(R.id.tv_message);
	    reloadButton = (Button)v.findViewById(R.id.btn_reload);
	    reloadButton.setOnClickListener(this);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    webView.setWebChromeClient(new ChromeClient());
	    webView.setWebViewClient(new PageClient());
	    return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			// webView is null if onCreateView never ran, which is why it is checked before being
			// destroyed.
			webView.destroy();
		}
	}
	
	/**
	 * While hasError is true, the start and finish events of later loads leave the WebView hidden
	 * and the error panel showing.
	 */
	private class PageClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			if(!hasError)
				webView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(!hasError){
				progressBar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				innerLayout.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// This stays true until the reload button or onResume clears it.
			hasError = true;
			// Loading about:blank replaces the browser's own error page. Because hasError is
			// already true, this blank load keeps the WebView hidden.
			webView.loadUrl("about:blank");
			innerLayout.setVisibility(View.VISIBLE);
			messageView.setText(MiscUtils.errorMessage(errorCode));
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded in this same WebView, and returning true tells the WebView the
			// request has been handled.
			view.loadUrl(url);
			return true;
		}
	}
	
	private class ChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_reload){ 
			hasError = false;
			// hasError is cleared first so that the new load's onPageStarted shows the progress
			// bar and hides the error panel.
			webView.loadUrl(buildUrl());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hasError = false;
		// The page reloads each time the fragment resumes, not only the first time.
		webView.loadUrl(buildUrl());
	}
}
