/*
 * Switches the app between English and Arabic through the language dialog, from the login screen
 * and from the settings screen, under Robolectric after startStub(). choose() reads which entry
 * the dialog had checked, clicks another, confirms, and idles the main looper so the work posted
 * by the switch runs. The login test follows the restart that the switch asks for into a new
 * ActivityLogin. It then imitates a new process by resetting NortaRa's language flag and calling
 * onCreate again. The settings test expects the screen to show the new language after each choice,
 * and R.string.langId to read 3 for Arabic and 2 for English.
 */
package com.nortara.mobileclient.language;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityLogin;
import com.nortara.mobileclient.activity.ActivitySettings;
import com.nortara.mobileclient.activity.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** In the open language dialog: returns the preselected entry, picks another and presses OK. */
    private static int choose(int position) {
        // The latest dialog must be the androidx language dialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // This is read before the click; the tests expect 0 while English is in use and 1 while
        // Arabic is.
        int preselected = dialog.getListView().getCheckedItemPosition();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the restart or redraw posted by OK would not have happened yet when the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return preselected;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginSwitchRestartsLoginInArabicAndTheNextStartKeepsIt() throws Exception {
        startStub();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.llLanguage).performClick();
        // English is checked at first, so 0 comes back, and entry 1 picks Arabic.
        assertEquals(0, choose(1));
        // The login screen is not redrawn; it starts a new login screen and finishes itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The new screen is built from the intent that was started, as Android would launch it.
        ActivityLogin arabic = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
        assertEquals("العربية", text(arabic, R.id.tvLanguage));
        assertEquals("اختر اللغة", text(arabic, R.id.tvLanguageTitle));
        assertEquals("تسجيل الدخول", text(arabic, R.id.btnLogin));
        assertEquals("تذكر اسم المستخدم", text(arabic, R.id.chkRememberUsername));
        assertEquals("اسم المستخدم", ((TextView) arabic.findViewById(R.id.edt_Username)).getHint().toString());
        // langId follows the resource language in use: 3 for Arabic.
        assertEquals("3", arabic.getString(R.string.langId));

        // A new process starts in the device's English until NortaRa.onCreate applies the kept choice.
        NortaRa.getInstance().setArabic(false);
        // Resetting the flag alone would leave the screen English; onCreate has to restore the
        // kept choice for the checks below to pass.
        NortaRa.getInstance().onCreate();
        ActivityLogin restarted = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals("اختر اللغة", text(restarted, R.id.tvLanguageTitle));
        assertEquals("3", restarted.getString(R.string.langId));
    }

    @Test
    public void settingsSwitchRecreatesTheScreenInEachLanguage() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class,
                SettingsTest.openFromDrawer(home, 3)).setup();
        settings.get().findViewById(R.id.tvLanguage).performClick();
        // From settings the same dialog is used, and English is again checked first.
        assertEquals(0, choose(1));
        assertEquals("العربية", text(settings.get(), R.id.tvLanguage));
        assertEquals("الإعدادات", settings.get().getSupportActionBar().getTitle().toString());
        assertEquals("3", settings.get().getString(R.string.langId));

        // This time the dialog is opened from llLanguage rather than tvLanguage; the test expects
        // both to open it.
        settings.get().findViewById(R.id.llLanguage).performClick();
        // Arabic is now checked, so 1 comes back, and entry 0 returns to English.
        assertEquals(1, choose(0));
        assertEquals("English", text(settings.get(), R.id.tvLanguage));
        assertEquals("Settings", settings.get().getSupportActionBar().getTitle().toString());
        assertEquals("2", settings.get().getString(R.string.langId));
    }
}
