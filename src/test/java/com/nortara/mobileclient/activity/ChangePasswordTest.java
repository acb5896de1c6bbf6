/*
 * Tests the change-password screen reached from settings. Client-side checks and a server refusal
 * show toasts, while a success forgets the remembered password and logs out through a confirmation
 * dialog. A success really changes alice's password on the shared stub server. changedTo therefore
 * records the new password, and restore logs in with it and changes it back, so later tests can
 * still use alice123.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.intentservice.LogoutService;
import com.nortara.mobileclient.settings.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    /** alice's password while a test has it changed; put back through the app after the test. */
    private static String changedTo;

    /**
     * Opens settings from the given home screen, taps the change-password entry and builds the
     * activity from the intent that settings started.
     */
    private static ActivityChangePassword open(ActivityHome home) {
        ActivitySettings settings = SettingsTest.openSettings(home);
        settings.findViewById(R.id.tvChangePassword).performClick();
        return Robolectric.buildActivity(ActivityChangePassword.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
    }

    private static void submit(ActivityChangePassword screen, String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newP)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm)).setText(confirm);
        // Toasts are cleared first so callers can wait for a fresh toast instead of matching an
        // earlier one.
        ShadowToast.reset();
        screen.findViewById(R.id.changePassword).performClick();
    }

    /** Waits for the dialog that says the password was changed. */
    private static AlertDialog changed(ActivityChangePassword screen) {
        String text = screen.getString(R.string.your_password_is_now);
        // Matches on the message text, not just on any dialog, since another alert dialog may be
        // the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void blankMismatchAndRefusedChangesShowWhy() throws Exception {
        startStub();
        ActivityChangePassword screen = open(loginAs("alice", "alice123"));
        // The blank and mismatch checks answer without waiting, so their toasts are asserted at
        // once.
        submit(screen, "alice123", "", "");
        assertEquals("Fields should not be blank", ShadowToast.getTextOfLatestToast());
        submit(screen, "alice123", "alice456", "alice789");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only refused by the server, so the test waits for the toast.
        submit(screen, "wrong", "alice456", "alice456");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The old password is not correct", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Pointing the account at the next port makes the request fail to connect, which must show
        // the general error toast.
        NortaRa.getInstance().getAccount().setPort(PORT + 1); // nothing answers there
        submit(screen, "alice123", "alice456", "alice456");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void successForgetsTheRememberedPasswordAndLogsOut() throws Exception {
        startStub();
        ActivityChangePassword screen = open(SettingsTest.loginRemembering("alice", "alice123"));
        assertEquals("alice123", PreferenceStore.getInstance().getRememberedPassword(screen));
        // Set before submitting so that restore still runs if an assertion below fails.
        changedTo = "alice456";
        submit(screen, "alice123", "alice456", "alice456");
        AlertDialog dialog = changed(screen);
        // When the dialog appears the remembered password is already cleared, while the username
        // is kept.
        assertNull(PreferenceStore.getInstance().getRememberedPassword(screen));
        assertEquals("alice", PreferenceStore.getInstance().getRememberedUsername(screen));

        // Empties the started-service queue so the next read returns the logout service that the
        // dialog starts.
        while (shadowOf(screen).getNextStartedService() != null) {
            // the ping the login started
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(LogoutService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("isLogout", false));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // Both flags must match exactly, so the login screen starts a fresh task with the old
        // screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(screen.isFinishing());

        // The new password logs in (and is changed back, for the tests after this one).
        restore();
    }

    /**
     * Runs after every test; the success test also calls it directly, and setting changedTo back
     * to null makes the second call do nothing.
     */
    @After
    public void restore() {
        if (changedTo != null) {
            // Logging in with the changed password also shows the change took effect on the
            // server.
            ActivityChangePassword back = open(loginAs("alice", changedTo));
            submit(back, changedTo, "alice123", "alice123");
            changed(back);
            changedTo = null;
        }
    }
}
