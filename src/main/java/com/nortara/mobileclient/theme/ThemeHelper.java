/*
 * Stores and resolves the app's theme choice: the name is read from and written to
 * PreferenceStore, the two choices offered are "White" and "Black", and getThemeStyle turns the
 * saved name into a style resource through a lazily built name-to-style map.
 */
package com.nortara.mobileclient.theme;

import android.content.Context;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.settings.PreferenceStore;

import java.util.HashMap;

public class ThemeHelper {

	public static CharSequence[] getThemeNames() {
		return new CharSequence[] { "White", "Black" };
	}

	public static int getThemeStyle(Context context) {
		// The lookup is case-sensitive, unlike the equalsIgnoreCase checks in ThemeColorMaps, so
		// the saved name must match "White" or "Black" exactly.
		return getStyleMap().get(getThemeName(context));
	}

	private static HashMap<String, Integer> themeStyles;

	public static String getThemeName(Context context) {
		PreferenceStore settings = PreferenceStore.getInstance();
		return settings.getTheme(context);
	}

	private static HashMap<String, Integer> getStyleMap() {
		if (themeStyles == null || themeStyles.isEmpty()) {
			themeStyles = new HashMap<String, Integer>();
			
				themeStyles.put("White", R.style.ThemeLight);
				themeStyles.put("Black", R.style.ThemeDark);
		
		}

		return themeStyles;

	}

	public static void setThemeName(String themeName, Context context) {
		PreferenceStore settings = PreferenceStore.getInstance();
	settings.setTheme(themeName, context);
	
	}
}
