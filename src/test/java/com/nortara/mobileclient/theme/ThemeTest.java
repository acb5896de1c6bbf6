/*
 * Checks the light and dark themes: the theme name ThemeHelper reports, the style it maps that
 * name to, the colour of an About screen's toolbar, and the background that ThemeColorMaps gives
 * for the settings screen. The default is White with ThemeLight; after setThemeName("Black") the
 * same checks expect ThemeDark and the dark colours. toolbarColour() builds a new About activity
 * on every call, so it shows the theme in force at that moment.
 */
package com.nortara.mobileclient.theme;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityAbout;
import com.nortara.mobileclient.activity.ActivitySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private static int toolbarColour() {
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        return ((ColorDrawable) about.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void eachThemeNameOpensScreensInItsStyle() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("White", ThemeHelper.getThemeName(app));
        assertEquals(R.style.ThemeLight, ThemeHelper.getThemeStyle(app));
        assertEquals(app.getColor(R.color.colorPrimary), toolbarColour());
        // The map holds colour resource ids, not resolved colours, so it is compared with
        // R.color.grey itself.
        assertEquals(R.color.grey, (int) ThemeColorMaps.getInstance().getThemeMaps(app).get(ActivitySettings.class).get("background"));

        ThemeHelper.setThemeName("Black", app);
        assertEquals(R.style.ThemeDark, ThemeHelper.getThemeStyle(app));
        assertEquals(app.getColor(R.color.darkThemeColorPrimary), toolbarColour());
        assertEquals(R.color.lightBlack, (int) ThemeColorMaps.getInstance().getThemeMaps(app).get(ActivitySettings.class).get("background"));
    }
}
