/*
 * Fetches news for the quoted ticker on a background AsyncTask each time the fragment resumes and
 * lists it through NewsAdapter, with a loading indicator and an empty-state description. The task
 * URL-encodes the symbol and exchange, derives a host name from the account endpoint and calls
 * ApiClient.fetchTickerNews. onPostExecute then checks the client's lastStatusCode and parses the
 * JSON array into Item objects. Item fields are reused for other data: code holds the headline,
 * title the description, summary the source and symbol the link, and the click handler depends on
 * code and symbol. The items list is shared by the task, the adapter and the click listener.
 */
package com.nortara.mobileclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.activity.ActivityNewsWeb;
import com.nortara.mobileclient.adapter.NewsAdapter;
import com.nortara.mobileclient.model.Item;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists news for the static tickerSymbol and marketSymbol of ActivityNewQuote. Tapping a row
 * opens its link in ActivityNewsWeb.
 */
public class NewsFragment extends Fragment {

	ListView listView;
	NewsLoadTask loadTask;
	Context context;
	NewsAdapter adapter;
	/**
	 * The same list instance is filled in place by onPostExecute and wrapped by each adapter, so
	 * list positions match row positions.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	TextView descriptionView;
	RelativeLayout loadingLayout;
	ApiClient repository;

	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.news_listView);
		descriptionView = (TextView) view.findViewById(R.id.descDetails);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_indicator);
	}

	/**
	 * Runs in onCreateView, before onResume starts the task that uses repository and context.
	 */
	private void initDependencies() {
		repository = new ApiClient();
		context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater
				.inflate(R.layout.fragment_news, null, false);

		initDependencies();
		bindViews(mainView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item item = items.get(position);
				// A row whose headline contains the "no news found" text gets a toast instead of
				// opening a link.
				if(item.code.contains(getString(R.string.no_news_found_for))){
					Toast.makeText(
							context,
							getString(R.string.no_news_found_for)
									+ ActivityNewQuote.tickerSymbol, Toast.LENGTH_SHORT)
							.show();
				}
				else{
					Intent intent = new Intent(context, ActivityNewsWeb.class);
					// symbol carries the article link taken from the JSON "link" key.
					intent.putExtra("link", items.get(position).symbol);
					startActivity(intent);
				}

			}
		});

		return mainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a task in the RUNNING state is cancelled; a pending or finished task is left as it
		// is.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Builds a new adapter on each call over the shared items list.
	 */
	public void showNews() {
		loadingLayout.setVisibility(View.GONE);
		adapter = new NewsAdapter(context, items);
		listView.setAdapter(adapter);
	}

	private class NewsLoadTask extends AsyncTask<Void, Void, Void> {
		String response;
		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Any failure here, such as encoding or splitting the endpoint, is caught and leaves
			// response null. onPostExecute then treats that according to lastStatusCode.
			try {
				String symbol = URLEncoder.encode(
						ActivityNewQuote.tickerSymbol, "utf-8");
				String exchange = URLEncoder.encode(ActivityNewQuote.marketSymbol, "utf-8");
				String domain = NortaRa.getInstance().getAccount()
						.getEndpoint().split("//")[1].split(":")[0];
				 response = repository.fetchTickerNews(getString(R.string.urlForNews), PreferenceStore.getInstance()
						.getCustomerId(), context.getString(R.string.langId),
						domain, symbol, exchange);
			} catch (Exception e) {
					e.printStackTrace();
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// The indicator goes whatever the reply; only a full parse replaces the list.
			loadingLayout.setVisibility(View.GONE);
			// On a status other than 200, the raw response body is shown as a toast, or the retry
			// message when the request could not be made.
			if (repository.lastStatusCode == 200) {
				// A 200 reply with no body is shown as the empty state, the same as an empty
				// array.
				if (response != null) {
					try {
						JSONArray jsonArray = new JSONArray(response);
						// Items are replaced only after every object has parsed. A malformed
						// body or object therefore keeps the previous list.
						ArrayList<Item> parsed = new ArrayList<Item>();
						// On an empty array only the description view is shown, and items keeps
						// its previous contents.
						if (jsonArray.length() == 0) {
							descriptionView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							for (int i = 0; i < jsonArray.length(); i++) {
								Item news = new Item();

								JSONObject newsObject = jsonArray
										.getJSONObject(i);
								// Each getString throws JSONException when its key is missing,
								// which abandons the whole parse. Headline, description, source
								// and link map onto code, title, summary and symbol.
								news.code = newsObject.getString("title");
								// Line breaks are removed so the description is a single line of
								// text.
								news.title = newsObject.getString("description").replace("\n","").replace("\r","");
								news.summary = newsObject.getString("source");
								newsObject.getString("pubDate");
								news.symbol = newsObject.getString("link");
								parsed.add(news);
							}
							items.clear();
							items.addAll(parsed);

							descriptionView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							showNews();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					listView.setVisibility(View.GONE);
					descriptionView.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(context, response != null ? response : getString(R.string.pleaseTryAfterSomeTime), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An AsyncTask instance can only be executed once, so every resume creates a fresh task.
		loadTask = new NewsLoadTask();
		loadTask.execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
