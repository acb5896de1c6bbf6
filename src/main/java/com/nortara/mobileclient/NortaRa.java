/*
 * Application subclass that holds process-wide client state: a static handle to itself, the
 * current server account, the market menu list and several public flags. On startup it applies the
 * saved language, removes legacy preference files and sets the theme, in that order. Locale
 * changes go through LocaleUtils, and the chosen locale is applied again on every system
 * configuration change.
 */
package com.nortara.mobileclient;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import com.nortara.mobileclient.model.DynamicMenuItem;
import com.nortara.mobileclient.model.Quote;
import com.nortara.mobileclient.model.ServerConfig;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NortaRa extends Application {

	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static NortaRa instance;

	public boolean showServerAlert = true;

	public boolean debugMode = false;

	ServerConfig account;

	private List<DynamicMenuItem> markets;

	public boolean synced, languageChanged;

	/**
	 * Deletes the legacy preference files when the old
	 * "com.nortara.mobileclient_preferences" file exists.
	 */
	private void migrateLegacyPrefs() {

		String oldFile = "com.nortara.mobileclient_preferences";

		// The old file is the trigger: when it is absent, nothing is deleted. It is removed last,
		// so if cleanup stops partway the next start runs it again.
		if (!hasPrefsFile(oldFile)) {
			return;
		}

		deletePrefsFile("savedTheme");
		deletePrefsFile("savedLanguage");
		deletePrefsFile("nortara");
		deletePrefsFile(oldFile);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private void deletePrefsFile(String name) {
		// Shared preference files are stored as dataDir/shared_prefs/<name>.xml. A missing file is
		// skipped, and the result of delete is ignored.
		java.io.File f = new java.io.File(getApplicationContext()
				.getApplicationInfo().dataDir + "/shared_prefs/" + name + ".xml");
		if (f.exists()) {
			f.delete();
		}
	}

	public static NortaRa getInstance() {
		return instance;
	}

	public List<DynamicMenuItem> getMarkets() {
		// An empty list is reported as null, so callers need only one null check to detect that
		// there are no markets.
		if (markets == null || markets.isEmpty()) {
			return null;
		}
		return markets;
	}

	public ServerConfig getAccount() {
		return account;
	}

	public boolean hasPrefsFile(String fileName) {
		ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
		String filePath = appInfo.dataDir + "/shared_prefs/" + fileName + ".xml";
		java.io.File f = new java.io.File(filePath);
		return f.exists();
	}

	public void setMarkets(List<DynamicMenuItem> markets) {
		this.markets = markets;
	}

	public void setAlerts(ArrayList<Quote> result) {
	}

	public void setAccount(ServerConfig account) {
		this.account = account;
	}

	public void setArabic(boolean value) {
		// True selects the "ar" locale and false selects "en". Either way, the base context's
		// current configuration is then updated.
		if (value) {
			LocaleUtils.setLocale(new Locale("ar"));
		} else {
			LocaleUtils.setLocale(new Locale("en"));
		}
		
		LocaleUtils.applyLegacyLocale(this, this.getBaseContext()
				.getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the chosen locale to each new configuration.
		LocaleUtils.applyLegacyLocale(this, newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that the steps below can already reach getInstance.
		instance = this;

		// A true getLocale selects Arabic, and the locale is applied before the preference
		// cleanup and theme setup.
		setArabic(PreferenceStore.getInstance().getLocale(this));

		migrateLegacyPrefs();

		// Apply the first available theme.
		ThemeHelper.setThemeName(ThemeHelper.getThemeNames()[0].toString(), this);
	}
}
