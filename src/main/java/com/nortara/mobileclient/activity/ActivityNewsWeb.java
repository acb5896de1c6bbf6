/*
 * Shows the page whose address comes in the intent's "link" extra, inside a WebView with
 * JavaScript and DOM storage turned on. ProgressWebViewClient switches between the progress bar
 * and the WebView as each page starts and finishes loading. It also keeps followed links inside
 * the same view. The toolbar's up arrow and the home menu item both close the screen.
 */
package com.nortara.mobileclient.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.nortara.mobileclient.R;

public class ActivityNewsWeb extends BaseActivity {
	WebView webView;
	ProgressBar progressBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

			Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// wire value to toolbar title
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(getString(R.string.news));
		}

		// show the up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		webView= findViewById(R.id.tradeWebView);
		 progressBar= findViewById(R.id.progressBar1);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new ProgressWebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));


	}
	/**
	 * Hides the WebView and shows the spinner while any page loads, followed links included, and
	 * reverses this once the page has finished.
	 */
	private class ProgressWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The WebView stays hidden during each load, so a half-drawn page is not shown;
			// onPageFinished makes it visible again.
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link here and returns true, which tells WebView the app has handled it.
			// Links therefore open in this view instead of being passed to another app.
			view.loadUrl(url);
			return true;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Gives the action bar's home item the same effect as the toolbar's navigation click.
		if (item.getItemId() == android.R.id.home) {
			super.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
