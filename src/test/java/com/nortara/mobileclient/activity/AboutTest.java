/*
 * Logs in as alice and opens About from the drawer. The About screen's link must show the stub
 * server's root URL, and tapping it must start a VIEW intent for exactly that URL.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nortara.mobileclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutFromTheDrawerOpensTheWebsite() throws Exception {
        startStub();
        Intent next = SettingsTest.openFromDrawer(loginAs("alice", "alice123"), 2);
        assertEquals(ActivityAbout.class.getName(), next.getComponent().getClassName());
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, next).setup().visible().get();
        assertEquals("About", about.getSupportActionBar().getTitle().toString());

        TextView link = about.findViewById(R.id.setting_nortara);
        assertEquals("http://localhost:" + PORT + "/", link.getText().toString());
        link.performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The VIEW intent's data must equal the link's shown text, so the displayed URL and the
        // opened URL can't differ.
        assertEquals(link.getText().toString(), web.getDataString());
    }
}
