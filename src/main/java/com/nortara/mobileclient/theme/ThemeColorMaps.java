/*
 * Builds and caches, per saved theme, lookup tables that screens and list adapters use to tint
 * their views. Each private builder asks ThemeHelper for the current theme name and returns a map
 * from a view or role key to an Android color or drawable resource id, filled only for "White" or
 * "Black" in any letter case. getThemeMaps, reached through the shared getInstance object, files
 * each builder's map under the Class of the screen or adapter that reads it and reuses the whole
 * table until the saved theme name changes. Callers look up by their own class and then by key,
 * and get null for a missing one.
 */
package com.nortara.mobileclient.theme;

import android.content.Context;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityChangePassword;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityLogin;
import com.nortara.mobileclient.activity.ActivitySettings;
import com.nortara.mobileclient.adapter.BalancePortraitAdapter;
import com.nortara.mobileclient.adapter.NavItemAdapter;
import com.nortara.mobileclient.adapter.NavSectionAdapter;
import com.nortara.mobileclient.adapter.NewsAdapter;
import com.nortara.mobileclient.adapter.OverviewAdapter;
import com.nortara.mobileclient.adapter.PositionPortraitAdapter;
import com.nortara.mobileclient.adapter.WatchlistAdapter;
import com.nortara.mobileclient.adapter.WatchlistLandscapeAdapter;
import com.nortara.mobileclient.adapter.WatchlistThickAdapter;
import com.nortara.mobileclient.fragment.BalanceFragment;
import com.nortara.mobileclient.fragment.GainersLosersFragment;
import com.nortara.mobileclient.fragment.OverviewFragment;
import com.nortara.mobileclient.fragment.PositionFragment;
import com.nortara.mobileclient.fragment.SearchFragment;
import com.nortara.mobileclient.fragment.WatchListFragment;

import java.util.HashMap;

public class ThemeColorMaps {

	/**
	 * Outer key is the reading class and the inner map is that class's key-to-resource table; null
	 * until the first getThemeMaps call, then replaced as a whole on each rebuild.
	 */
	private HashMap<Class, HashMap<String, Integer>> themeMaps;
	// the theme name the cached maps were built for
	private String themeName;
	
	private static ThemeColorMaps instance;
	
	/**
	 * Created on the first call and then handed to every caller, so all screens share one cache in
	 * themeMaps and themeName.
	 */
	public static ThemeColorMaps getInstance() {
		if(instance == null) {
			instance = new ThemeColorMaps();
		}
		return instance;
	}

	/** theme color for title bar **/
	private HashMap<String, Integer> getTitleBarColors(Context context) {
		// Starts empty, so a theme name other than White or Black yields an empty map rather than
		// null; each branch reads the saved theme again through ThemeHelper, as every builder
		// below does.
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("txtTitle", R.color.black);
			colorMaps.put("RelativeLayout1", R.color.white);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("txtTitle", R.color.white);
			colorMaps.put("RelativeLayout1", R.color.lightBlack);
		}
		
		return colorMaps;
	}

	/**
	 * Same keys and values as getTitleBarColors, but a separate map stored under
	 * NavSectionAdapter, so editing one leaves the other unchanged.
	 */
	private HashMap<String, Integer> getSettingsTitleColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("txtTitle", R.color.black);
			colorMaps.put("RelativeLayout1", R.color.white);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("txtTitle", R.color.white);
			colorMaps.put("RelativeLayout1", R.color.lightBlack);
		}
		return colorMaps;
	}
	/**
	 * Mixes resource kinds: the two imageViewChange keys, imageSearch and searchEditText hold
	 * drawable ids while the rest hold color ids, so the reading class has to treat each key by
	 * its kind. Stored under WatchListFragment.
	 */
	private HashMap<String, Integer> getWatchListColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("imageViewChangeThree", R.drawable.ic_line_three_black_24dp);
			colorMaps.put("imageViewChangeFive", R.drawable.ic_line_five_black_24dp);
			colorMaps.put("imageSearch", R.drawable.ic_search_black_24dp);
			colorMaps.put("portrate_LinearLayout", R.color.white);
			colorMaps.put("landscape_LinearLayout", R.color.white);
			colorMaps.put("changeValue",R.color.lightBlack);
			colorMaps.put("dummy",R.color.lightBlack);
			colorMaps.put("searchEditText",R.drawable.search_bg_white);
			colorMaps.put("rlWatchListLabel",R.color.white);
			colorMaps.put("tvWatchListLabel",R.color.black);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("imageViewChangeThree", R.drawable.ic_line_three_white_24dp);
			colorMaps.put("imageViewChangeFive", R.drawable.ic_line_five_white_24dp);
			colorMaps.put("imageSearch", R.drawable.ic_search_white_24dp);
			colorMaps.put("portrate_LinearLayout", R.color.lightBlack);
			colorMaps.put("landscape_LinearLayout", R.color.lightBlack);
			colorMaps.put("changeValue",R.color.white);
			colorMaps.put("dummy",R.color.white);
			colorMaps.put("searchEditText",R.drawable.search_bg_black);
			colorMaps.put("rlWatchListLabel",R.color.lightBlack);
			colorMaps.put("tvWatchListLabel",R.color.white);
		}
		return colorMaps;
	}

	/**
	 * For SearchFragment; searchEditText carries a drawable id, while tvRecentText and view are
	 * colors, and in White the recent-text label uses colorPrimary rather than black.
	 */
	private HashMap<String, Integer> getSearchRecentColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("searchEditText",R.drawable.search_bg_white);
			colorMaps.put("tvRecentText",R.color.colorPrimary);
			colorMaps.put("view",R.color.black);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("searchEditText",R.drawable.search_bg_black);
			colorMaps.put("tvRecentText",R.color.white);
			colorMaps.put("view",R.color.white);
		}
		return colorMaps;
	}
	/**
	 * For WatchlistThickAdapter. noChangeColor is black in both themes; only tvLastPrice and the
	 * noChangeColorBg background follow the theme.
	 */
	private HashMap<String, Integer> getPriceColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("tvLastPrice", R.color.black);
			colorMaps.put("noChangeColor", R.color.black);
			colorMaps.put("noChangeColorBg", R.color.gainerLosersGrey);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("tvLastPrice", R.color.white);
			colorMaps.put("noChangeColor", R.color.black);
			colorMaps.put("noChangeColorBg", R.color.lightBlack);
		}
		return colorMaps;
	}
	/**
	 * For WatchlistAdapter: the same keys as the thick rows plus tvSymbol, which takes
	 * tvLastPrice's color in each theme.
	 */
	private HashMap<String, Integer> getPriceRowColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("tvLastPrice", R.color.black);
			colorMaps.put("tvSymbol", R.color.black);
			colorMaps.put("noChangeColor", R.color.black);
			colorMaps.put("noChangeColorBg", R.color.gainerLosersGrey);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("tvLastPrice", R.color.white);
			colorMaps.put("tvSymbol", R.color.white);
			colorMaps.put("noChangeColor", R.color.black);
			colorMaps.put("noChangeColorBg", R.color.lightBlack);
		}
		return colorMaps;
	}
	/**
	 * For WatchlistLandscapeAdapter; unlike the two price maps above it has no noChangeColor key,
	 * so a lookup of that key returns null.
	 */
	private HashMap<String, Integer> getPriceChangeColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("tvLastPrice", R.color.black);
			colorMaps.put("tvSymbol", R.color.black);
			colorMaps.put("noChangeColorBg", R.color.gainerLosersGrey);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	colorMaps.put("tvLastPrice", R.color.white);
			colorMaps.put("tvSymbol", R.color.white);
	        	colorMaps.put("noChangeColorBg", R.color.lightBlack);
	        }
	        return colorMaps;
	}
	/**
	 * For BalanceFragment. The dark theme uses darkThemeColorPrimary here, not the lightBlack used
	 * on the watchlist screens.
	 */
	private HashMap<String, Integer> getBalanceLinearColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
		       colorMaps.put("linearLayout_balanceLandscape1", R.color.white);
			colorMaps.put("linearLayout_balancePortrate", R.color.white);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	colorMaps.put("linearLayout_balanceLandscape1", R.color.darkThemeColorPrimary);
			colorMaps.put("linearLayout_balancePortrate", R.color.darkThemeColorPrimary);
	        }
	        return colorMaps;
	}
	/**
	 * For PositionFragment: the two position container keys plus divider, which is greyLightDark
	 * on White and greyLight on Black.
	 */
	private HashMap<String, Integer> getDividerColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.white);
			colorMaps.put("linearLayout_positionPortrate", R.color.white);
			 colorMaps.put("divider", R.color.greyLightDark);
	        	
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.darkThemeColorPrimary);
			colorMaps.put("linearLayout_positionPortrate", R.color.darkThemeColorPrimary);
			colorMaps.put("divider", R.color.greyLight);
	        }
	        return colorMaps;
	}
	/**
	 * Stored under OverviewFragment although its keys name position layouts; its content matches
	 * getPositionLandscapeColors and the first two keys of getDividerColors.
	 */
	private HashMap<String, Integer> getPositionListColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.white);
			colorMaps.put("linearLayout_positionPortrate", R.color.white);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.darkThemeColorPrimary);
			colorMaps.put("linearLayout_positionPortrate", R.color.darkThemeColorPrimary);
	        }
	        return colorMaps;
	}
	/**
	 * Stored under GainersLosersFragment; the landscape and portrait keys get the same color
	 * within each theme.
	 */
	private HashMap<String, Integer> getPositionLandscapeColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.white);
			colorMaps.put("linearLayout_positionPortrate", R.color.white);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	    colorMaps.put("linearLayout_positionLandscape", R.color.darkThemeColorPrimary);
			colorMaps.put("linearLayout_positionPortrate", R.color.darkThemeColorPrimary);
	        }
	        return colorMaps;
	}
	/**
	 * For PositionPortraitAdapter. The keys green, red and black act as roles rather than literal
	 * colors: on Black, "black" maps to white and the gain and loss colors switch to the pie_more
	 * pair.
	 */
	private HashMap<String, Integer> getPositionPortraitColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("linearLayoutPositionPortrate", R.color.colorListRow);
			colorMaps.put("linearLayoutPositionPortrate2", R.color.white);
			colorMaps.put("tv_position_portrate_last", R.color.lightBlack);
			colorMaps.put("linearLayout_positionPortrate", R.color.white);
			colorMaps.put("green", R.color.colorListGreen);
			colorMaps.put("red", R.color.colorListRed);
            colorMaps.put("view", R.color.greyLightDark);
			colorMaps.put("black", R.color.black);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	    colorMaps.put("linearLayoutPositionPortrate", R.color.black);
			colorMaps.put("linearLayoutPositionPortrate2", R.color.lightBlack);
			colorMaps.put("tv_position_portrate_last", R.color.white);
			colorMaps.put("linearLayout_positionPortrate", R.color.lightBlack);
			colorMaps.put("green", R.color.pie_more_green);
			colorMaps.put("red", R.color.pie_more_red);
            colorMaps.put("view", R.color.greyLight);
			colorMaps.put("black", R.color.white);
	        }

	        return colorMaps;
	}
	/**
	 * For BalancePortraitAdapter: two background keys, where White pairs colorListRow with white
	 * and Black pairs black with lightBlack.
	 */
	private HashMap<String, Integer> getBalanceColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
	        if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
	        	    colorMaps.put("linearLayoutBalance", R.color.colorListRow);
			colorMaps.put("linearLayoutBalance2", R.color.white);
	        } else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
	        	    colorMaps.put("linearLayoutBalance", R.color.black);
			colorMaps.put("linearLayoutBalance2", R.color.lightBlack);
	        }
	        return colorMaps;
	}
		/**
		 * For NewsAdapter; the title stays colorPrimary in both themes and only the description
		 * color changes.
		 */
		private HashMap<String, Integer> getNewsColors(Context context) {
			HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
			if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
				colorMaps.put("news_title", R.color.colorPrimary);
				colorMaps.put("news_description", R.color.overViewBlue);
			} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
				colorMaps.put("news_title", R.color.colorPrimary);
				colorMaps.put("news_description", R.color.grey);
			}
			return colorMaps;
		}
	/**
	 * For OverviewAdapter, a single tvValue color: overViewBlue on White, greyLight on Black.
	 */
	private HashMap<String, Integer> getValueColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("tvValue", R.color.overViewBlue);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("tvValue", R.color.greyLight);
		}
		return colorMaps;
	}
	/**
	 * For ActivityHome; each theme gets its own navigation_text resource under the one
	 * navigationView key.
	 */
	private HashMap<String, Integer> getNavigationColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("navigationView", R.color.navigation_text_white);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("navigationView", R.color.navigation_text_black);
		}
		return colorMaps;
	}
	/**
	 * For ActivitySettings; these background values are the same ones getRefreshColors uses.
	 */
	private HashMap<String, Integer> getBackgroundColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("background", R.color.grey);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("background", R.color.lightBlack);
		}
		return colorMaps;
	}
	/**
	 * Stored under ActivityChangePassword; editText holds a drawable id, not a color.
	 */
	private HashMap<String, Integer> getSearchBarColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("editText", R.drawable.search_bg_white);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("editText", R.drawable.search_bg_black);
		}
		return colorMaps;
	}
	/**
	 * Stored under ActivityLogin: a refresh icon drawable plus the background color shared with
	 * getBackgroundColors.
	 */
	private HashMap<String, Integer> getRefreshColors(Context context) {
		HashMap<String, Integer> colorMaps = new HashMap<String, Integer>();
		if(ThemeHelper.getThemeName(context).equalsIgnoreCase("White")) {
			colorMaps.put("imageRefresh", R.drawable.ic_refresh_black_24dp);
			colorMaps.put("background", R.color.grey);
		} else if(ThemeHelper.getThemeName(context).equalsIgnoreCase("Black")) {
			colorMaps.put("imageRefresh", R.drawable.ic_refresh_white_24dp);
			colorMaps.put("background", R.color.lightBlack);
		}
		return colorMaps;
	}
	
	/**
	 * The map is cached for the saved theme and rebuilt when the saved theme changes.
	 */
	public HashMap<Class, HashMap<String, Integer>> getThemeMaps(Context context) {
		// The map built below always has entries, even when every inner map is empty for an
		// unknown theme name. So it is rebuilt only while the field is null or the theme changed.
		if(themeMaps == null || themeMaps.isEmpty() || !ThemeHelper.getThemeName(context).equals(themeName)){
			// A new map replaces the old one instead of clearing it, so a table a caller obtained
			// earlier keeps the previous theme's values.
			themeMaps = new HashMap<Class, HashMap<String, Integer>>();
			// The check above compares with equals, so a change only in letter case, such as White
			// to white, also forces a rebuild whose content is identical.
			themeName = ThemeHelper.getThemeName(context);
			
			// Keys are exact Class objects, so a subclass of a listed type gets null from get;
			// each of the nineteen builders runs once per rebuild.
			themeMaps.put(NavItemAdapter.class, getTitleBarColors(context));
			themeMaps.put(ActivityLogin.class, getRefreshColors(context));
			themeMaps.put(ActivityHome.class, getNavigationColors(context));
			themeMaps.put(WatchListFragment.class, getWatchListColors(context));
			themeMaps.put(NavSectionAdapter.class, getSettingsTitleColors(context));
			themeMaps.put(WatchlistThickAdapter.class, getPriceColors(context));
			themeMaps.put(WatchlistAdapter.class, getPriceRowColors(context));
			themeMaps.put(WatchlistLandscapeAdapter.class, getPriceChangeColors(context));
			themeMaps.put(SearchFragment.class, getSearchRecentColors(context));
			themeMaps.put(BalanceFragment.class, getBalanceLinearColors(context));
			themeMaps.put(PositionFragment.class, getDividerColors(context));
			themeMaps.put(BalancePortraitAdapter.class, getBalanceColors(context));
			themeMaps.put(PositionPortraitAdapter.class, getPositionPortraitColors(context));
			themeMaps.put(OverviewFragment.class, getPositionListColors(context));
			themeMaps.put(OverviewAdapter.class, getValueColors(context));
			themeMaps.put(NewsAdapter.class, getNewsColors(context));
			themeMaps.put(GainersLosersFragment.class, getPositionLandscapeColors(context));
			themeMaps.put(ActivityChangePassword.class, getSearchBarColors(context));
			themeMaps.put(ActivitySettings.class, getBackgroundColors(context));
		}
		
		// Returns the cached map itself, so a caller that modifies it changes what every later
		// caller sees until the next rebuild.
		return themeMaps;
	}
}
