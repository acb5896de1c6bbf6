/*
 * Exercises the two remember checkboxes on the login screen against the stub server. A login with
 * both boxes ticked stores the user name and password in PreferenceStore. An ActivityLogin built
 * fresh afterwards fills its fields and ticks its boxes from that store. Picking a server that
 * does not allow stored passwords hides the box and drops the stored password but keeps the user
 * name. Each test starts the stub itself.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.settings.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remember user name and password: the checkboxes, what PreferenceStore keeps, what the next login screen restores. */
@RunWith(RobolectricTestRunner.class)
public class RememberCredentialsTest {

    private static String text(ActivityLogin login, int id) {
        return ((EditText) login.findViewById(id)).getText().toString();
    }

    private static CheckBox box(ActivityLogin login, int id) {
        return login.findViewById(id);
    }

    @Test
    public void checkedUserAndPasswordAreKeptAndRestoredWhereTheServerAllowsThePassword() throws Exception {
        startStub();
        Context app = RuntimeEnvironment.getApplication();
        ActivityLogin login = openLogin("Stub Exchange");
        CheckBox rememberPassword = box(login, R.id.chkRememberPassword);
        assertEquals(View.VISIBLE, rememberPassword.getVisibility());
        // Ticking the user-name box is the precondition for the password box, which until then is
        // visible but disabled.
        assertFalse(rememberPassword.isEnabled());
        box(login, R.id.chkRememberUsername).performClick();
        assertTrue(rememberPassword.isEnabled());
        rememberPassword.performClick();
        ((EditText) login.findViewById(R.id.edt_Username)).setText("alice");
        ((EditText) login.findViewById(R.id.edt_Password)).setText("alice123");
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishes once the login succeeds, so the stored values are read only
        // after that point.
        waitFor(() -> login.isFinishing());
        assertEquals("alice", PreferenceStore.getInstance().getRememberedUsername(app));
        assertEquals("alice123", PreferenceStore.getInstance().getRememberedPassword(app));
        // The raw "nortara" preferences are read directly. PreferenceStore hands back "alice", yet
        // no value in that file shows it in plain text.
        assertFalse(app.getSharedPreferences("nortara", 0).getAll().toString().contains("alice"));

        // Built without an intent, as a fresh launch would build it, so the filled fields can come
        // only from what was kept.
        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().visible().get();
        assertEquals("alice", text(next, R.id.edt_Username));
        assertEquals("alice123", text(next, R.id.edt_Password));
        assertTrue(box(next, R.id.chkRememberUsername).isChecked());
        assertTrue(box(next, R.id.chkRememberPassword).isChecked());

        // A server whose binding type doesn't allow it hides the option and forgets the password.
        ActivityLogin broker = openLogin("Stub Broker");
        assertEquals(View.GONE, box(broker, R.id.chkRememberPassword).getVisibility());
        assertEquals("", text(broker, R.id.edt_Password));
        assertNull(PreferenceStore.getInstance().getRememberedPassword(app));
        assertEquals("alice", text(broker, R.id.edt_Username));
    }

    @Test
    public void uncheckedPasswordIsForgottenAtTheNextLogin() throws Exception {
        startStub();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore.getInstance().setRememberedServer("Stub Exchange", app);
        PreferenceStore.getInstance().setRememberedUsername("alice", app);
        PreferenceStore.getInstance().setRememberedPassword("alice123", app);
        ActivityLogin login = openLogin("Stub Exchange");
        assertEquals("alice123", text(login, R.id.edt_Password));
        // The stored password ticks the box when the screen opens, so one click unticks it. The
        // login then uses the restored user name and password without typing.
        box(login, R.id.chkRememberPassword).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.isFinishing());
        assertNull(PreferenceStore.getInstance().getRememberedPassword(app));

        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().visible().get();
        // The user name stays, the password field is empty and its box is unticked.
        assertEquals("alice", text(next, R.id.edt_Username));
        assertEquals("", text(next, R.id.edt_Password));
        assertFalse(box(next, R.id.chkRememberPassword).isChecked());
    }
}
