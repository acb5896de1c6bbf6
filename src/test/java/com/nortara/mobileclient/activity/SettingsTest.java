/*
 * Reaches the settings screen through the home screen's side drawer and checks what it shows and
 * keeps. loginRemembering logs in with both remember boxes set. openFromDrawer clicks an entry
 * counted from the drawer's end once the server's entries are in, and openSettings builds the
 * recorded intent into an ActivitySettings. The test changes the blinking colour and the show-logo
 * switch. It then opens settings a second time from the same home screen, to see both choices read
 * back on screen and in PreferenceStore.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.settings.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Logs in on Stub Exchange with "remember user name" and "remember password" ticked. */
    static ActivityHome loginRemembering(String user, String password) {
        ActivityLogin login = openLogin("Stub Exchange");
        ((CheckBox) login.findViewById(R.id.chkRememberUsername)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.chkRememberPassword)).setChecked(true);
        ((EditText) login.findViewById(R.id.edt_Username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return openHome(login);
    }

    /** Clicks the drawer entry fromEnd places before the end (3 settings, 2 about) once the server's menu is in. */
    public static Intent openFromDrawer(ActivityHome home, int fromEnd) {
        ListView drawer = home.findViewById(R.id.drawer_list);
        // More than ten entries means the server's menu has been added, and only then do positions
        // counted from the end point at the fixed entries. For example, with 13 entries fromEnd 3
        // gives position 10.
        waitFor(() -> drawer.getAdapter().getCount() > 10);
        int position = drawer.getAdapter().getCount() - fromEnd;
        drawer.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    static ActivitySettings openSettings(ActivityHome home) {
        Intent next = openFromDrawer(home, 3);
        assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivitySettings.class, next).setup().visible().get();
    }

    @Test
    public void settingsShowTheAccountAndKeepTheColourAndLogoChoices() throws Exception {
        startStub();
        ActivityHome home = loginRemembering("alice", "alice123");
        ActivitySettings settings = openSettings(home);
        String shown = texts(settings.getWindow().getDecorView());
        // The expected account details are customer 200101, user alice, and the stub's host and
        // port, each ending a line in the collected text.
        assertTrue(shown, shown.contains("200101\n") && shown.contains("alice\n") && shown.contains("localhost:" + PORT + "\n"));
        assertEquals(settings.getColor(R.color.grey), ((ColorDrawable) settings.findViewById(R.id.llserver).getBackground()).getColor());

        TextView colour = settings.findViewById(R.id.tvBlinkingColor);
        assertEquals("Green / Red", colour.getText().toString());
        colour.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Green / Red" is item 1, the checked one. Picking item 0 and confirming switches the
        // setting to "Yellow".
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the dialog's choice reaches the text view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yellow", colour.getText().toString());
        Switch logo = settings.findViewById(R.id.switchShowLogo);
        assertFalse(logo.isChecked());
        logo.performClick();

        ActivitySettings again = openSettings(home);
        assertEquals("Yellow", ((TextView) again.findViewById(R.id.tvBlinkingColor)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.switchShowLogo)).isChecked());
        // After the changes, getBlinkingColor returns true for the Yellow choice and getShowLogo
        // returns true for the switched-on logo.
        assertTrue(PreferenceStore.getInstance().getBlinkingColor(again));
        assertTrue(PreferenceStore.getInstance().getShowLogo(again));

        again.findViewById(R.id.tvChangePassword).performClick();
        assertEquals(ActivityChangePassword.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
