/*
 * Shows one instrument's quote as a set of swipeable pages with two matching tab strips, one shown
 * in portrait and one in landscape. onCreate reads the ticker and market from saved state or from
 * the launching intent. It then adds tabs with setupTabs, builds the page list with initFragments
 * and joins them in setupViewPager. Tabs and pages follow the same choice of language and global
 * flag, so their positions line up. The symbol and market fields are static, so every instance
 * shares one value. The trade actions leave a pending order in ActivityHome's static fields and
 * close this screen.
 */
package com.nortara.mobileclient.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.adapter.FragmentListPagerAdapter;
import com.nortara.mobileclient.fragment.GainersLosersFragment;
import com.nortara.mobileclient.fragment.HeatMapFragment;
import com.nortara.mobileclient.fragment.LevelWebFragment;
import com.nortara.mobileclient.fragment.NewsFragment;
import com.nortara.mobileclient.fragment.OverviewFragment;
import com.nortara.mobileclient.fragment.ResearchFragment;
import com.nortara.mobileclient.fragment.TradingViewFragment;
import com.nortara.mobileclient.language.LanguageHelper;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.uitility.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewQuote extends BaseActivity {

	public CustomViewPager viewPager;

	private List<Fragment> fragments;
	FragmentListPagerAdapter pagerAdapter;
	public String tickerId=null;
	/**
	 * Static, so all instances and any class reading it by name share one value; reloadQuote also
	 * writes it.
	 */
	public static String tickerSymbol;
	public static String marketSymbol;
	public static String marketId;
	TextView tradeButton;
	public String indexFlag;

	TabLayout tabLayout;
	TabLayout tabLayout2;

	Intent intent;
	public NortaRa app;

	/**
	 * Every new instance resets the shared marketId. onCreate sets it again from restored state,
	 * or on a fresh start from the market the user picked.
	 */
	public ActivityNewQuote() {
		marketId = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the four values that onCreate reads back before it falls back to the intent.
		// marketId is saved as well because the constructor clears it on every new instance.
		outState.putString("tickerId", tickerId);
		outState.putString("tickerSymbol", tickerSymbol);
		outState.putString("marketSymbol", marketSymbol);
		outState.putString("marketId", marketId);
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the visibility of the strips and the trade button changes here; the tabs and pages
		// built in onCreate stay as they are.
		updateLayoutForOrientation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = NortaRa.getInstance();

		setContentView(R.layout.activity_new_quote);

		intent = getIntent();
		// Check for restored state
		if (savedInstanceState != null) {
			tickerId = savedInstanceState.getString("tickerId");
			tickerSymbol = savedInstanceState.getString("tickerSymbol");
			marketSymbol = savedInstanceState.getString("marketSymbol");
			marketId=savedInstanceState.getString("marketId");

		} else {
			// Load from Intent
			tickerId = intent.getStringExtra("tickerId");
			tickerSymbol = intent.getStringExtra("tickerSymbol");
			marketSymbol = intent.getStringExtra("marketSymbol");
			// On a fresh start the market comes from the stored preferences, not from the intent.
			marketId = PreferenceStore.getInstance().getMarketId(this);
		}


		// wire value to toolbar title

		if (intent.getStringExtra("titleSymbol").isEmpty())
			setupToolbar(getString(R.string.quote), true);
		else
			setupToolbar(intent.getStringExtra("titleSymbol"), true);


		// "1" when the symbol contains a caret, for example "^ABC" gives "1" and "ABC" gives "0".
		indexFlag = tickerSymbol.contains("^") ? "1" : "0";
		tabLayout = findViewById(R.id.tab_layout);
		tabLayout2 = findViewById(R.id.tab_layout2);
		tradeButton = findViewById(R.id.menu_item_trade);

		viewPager = findViewById(R.id.pager);
		// Both strips get the same tabs. This must run before setupViewPager, which sizes its
		// adapter from tabLayout's tab count.
		setupTabs(tabLayout);
		setupTabs(tabLayout2);

		// adapter info
		initFragments();
		setupViewPager();
		viewPager = findViewById(R.id.pager);

		tradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets a buy order as pending in ActivityHome, with no ticker id passed, then
				// closes this screen.
				ActivityHome.orderPending = true;
				ActivityHome.isBuy = true;
				finish();
			}
		});
	}

	/**
	 * Builds the pages in the same order in which setupTabs adds tabs, because a tap on tab N
	 * opens page N. Arabic uses the English order reversed. The global flag adds the chart,
	 * technical insight and heat map pages, giving 7 pages instead of 4. Any other language leaves
	 * the list empty, and setupTabs then adds no tabs either.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("English")) {
			if (PreferenceStore.getInstance().getGlobalFlag()) {
				fragments.add(new OverviewFragment());
				fragments.add(new LevelWebFragment());
				fragments.add(new TradingViewFragment());
				fragments.add(new ResearchFragment());
				fragments.add(new NewsFragment());
				fragments.add(new GainersLosersFragment());
				fragments.add(new HeatMapFragment());
			} else {
				fragments.add(new OverviewFragment());
				fragments.add(new LevelWebFragment());
				fragments.add(new NewsFragment());
				fragments.add(new GainersLosersFragment());
			}
		} else if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("العربية")) {
			if (PreferenceStore.getInstance().getGlobalFlag()) {
				fragments.add(new HeatMapFragment());
				fragments.add(new GainersLosersFragment());
				fragments.add(new NewsFragment());
				fragments.add(new ResearchFragment());
				fragments.add(new TradingViewFragment());

				fragments.add(new LevelWebFragment());
				fragments.add(new OverviewFragment());

			} else {
				fragments.add(new GainersLosersFragment());
				fragments.add(new NewsFragment());
				fragments.add(new LevelWebFragment());
				fragments.add(new OverviewFragment());
			}
		} else return;
	}

	private void setupViewPager() {
		// The tab count comes from tabLayout, so the tabs must already exist; tabLayout2 holds the
		// same number.
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// Both strips follow swipes. In Arabic the pager then starts on its last page, which is
		// Overview in both Arabic layouts, just as English starts on Overview at page 0.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout2));

		if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("العربية"))
			viewPager.setCurrentItem(fragments.size()-1);

		 	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {

					viewPager.setCurrentItem(position);
					// the chart pages lock paging
					if (LanguageHelper.getCurrentLanguage(ActivityNewQuote.this).
							equalsIgnoreCase("English")) {
						// In the English global layout, pages 2 and 3 are chart and technical
						// insight. Paging is locked there so swipes go to the content; the other
						// layout has no chart pages.
						if (PreferenceStore.getInstance().getGlobalFlag() && (position == 2 || position == 3)) {
							viewPager.setPagingLocked(true);
						} else {
							viewPager.setPagingLocked(false);
						}
					} else if (LanguageHelper.getCurrentLanguage(ActivityNewQuote.this).
							equalsIgnoreCase("العربية")) {
						// The Arabic global layout is the English one reversed over 7 pages, so
						// English 2 and 3 become 6−2=4 (chart) and 6−3=3 (technical insight).
						if (PreferenceStore.getInstance().getGlobalFlag() && (position == 3 || position == 4)) {
							viewPager.setPagingLocked(true);

						} else {
							viewPager.setPagingLocked(false); }
					}
					else return;

		}
	});

}

	/**
	 * Adds the tabs for the current language and global flag, in the same order initFragments adds
	 * pages, and makes a tap on a tab move the pager to that index.
	 */
	private void setupTabs(TabLayout tabLayout) {

		if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("English")) {
			if (PreferenceStore.getInstance().getGlobalFlag()) {

				tabLayout.addTab(tabLayout.newTab().setText(R.string.overview));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.levelii));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.chart));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.technicalInsight));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.news));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.gainerslosers));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.heatmap));
			} else {

				tabLayout.addTab(tabLayout.newTab().setText(R.string.overview));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.levelii));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.news));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.gainerslosers));
			}
		} else if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("العربية")) {
			if (PreferenceStore.getInstance().getGlobalFlag()) {
				tabLayout.addTab(tabLayout.newTab().setText(R.string.heatmap));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.gainerslosers));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.news));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.technicalInsight));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.chart));

			} else {
				tabLayout.addTab(tabLayout.newTab().setText(R.string.gainerslosers));
				tabLayout.addTab(tabLayout.newTab().setText(R.string.news));
			}
			// Level II and Overview end both Arabic layouts, so they are added once after either
			// branch.
			tabLayout.addTab(tabLayout.newTab().setText(R.string.levelii));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.overview));



		}
		
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Moves the pager to the tapped tab's index, which only shows the right page while tab
		// order and page order match.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
		});
	}


	/**
	 * Works like the trade button but carries the order side and the ticker id to ActivityHome.
	 */
	public void returnToHome(boolean isBuy, String selectedTickerId) {
		ActivityHome.orderPending = true;
		ActivityHome.isBuy = isBuy;
		ActivityHome.selectedTickerId = selectedTickerId;
		finish();
	}
	/**
	 * Changes the shown ticker without starting a new activity. this.tickerSymbol writes the
	 * static field, so every reader sees the new symbol. A new adapter is set over the same
	 * fragment list. English then moves to page 0 (Overview) and any other language to page 4.
	 */
	public void reloadQuote(String tickerId,String tickerSymbol){
		this.tickerId=tickerId;
		this.tickerSymbol=tickerSymbol;
		setupToolbar(tickerSymbol,true);
		pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
		viewPager.setAdapter(pagerAdapter);
		
		if (LanguageHelper.getCurrentLanguage(this).equalsIgnoreCase("English"))
		viewPager.setCurrentItem(0);
		else viewPager.setCurrentItem(4);
		// setAdapter put the pager on page 0 without telling the tabs; they follow the page here.
		tabLayout.getTabAt(viewPager.getCurrentItem()).select();
		tabLayout2.getTabAt(viewPager.getCurrentItem()).select();
		
	}

	/**
	 * Portrait shows the first strip and the trade button; landscape shows the second strip and
	 * hides the trade button.
	 */
	private void updateLayoutForOrientation() {
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout2.setVisibility(View.GONE);
			tradeButton.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
			tabLayout2.setVisibility(View.VISIBLE);
			tradeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the same portrait and landscape choice on every start, with one more rule: in portrait
	 * the trade button shows only when the account is not view-only.
	 */
	@Override
	protected void onStart() {
		Configuration config = getResources().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout2.setVisibility(View.GONE);
			if (!NortaRa.getInstance().getAccount().isViewOnly()) {
				tradeButton.setVisibility(View.VISIBLE);
			} else {
				tradeButton.setVisibility(View.GONE);
			}
		} else {
			tabLayout.setVisibility(View.GONE);
			tabLayout2.setVisibility(View.VISIBLE);
			tradeButton.setVisibility(View.GONE);
		}
		super.onStart();
	}

}
