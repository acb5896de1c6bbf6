/*
 * Shared helpers for the Robolectric tests. startStub launches the stub broker, waitFor pumps the
 * main looper until a condition holds, and the open and login helpers chain these to reach the
 * login and home screens. loginAs is openLogin, typing and a click, then openHome; texts flattens
 * a view tree into lines for assertions.
 */
package com.nortara.mobileclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityLogin;
import com.nortara.mobileclient.model.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Starts the stub server (once a JVM) and waits for the app's background work. */
public final class TestSupport {
    /**
     * Port the stub server listens on; tests build expected URLs from it and use PORT + 1 as an
     * address where nothing answers.
     */
    public static final int PORT = 8089;

    private TestSupport() {
    }

    public static void startStub() throws IOException {
        try {
            stubserver.BrokerStub.start(PORT);
        } catch (BindException alreadyRunning) {
            // An earlier test class (another Robolectric sandbox) started it.
        }
    }

    /** Idles the main looper until the condition holds, letting AsyncTasks finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives the condition up to 15 seconds, checked about every 50 ms, before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before each check so work posted to the main thread is delivered
            // first; background threads keep running during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Opens the login screen, waits for the server list and picks the named server. */
    public static ActivityLogin openLogin(String server) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().visible().get();
        Spinner servers = login.findViewById(R.id.spnServer);
        waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() > 1);
        // Every matching name is selected, so with duplicate names the last one wins; with no
        // match the spinner keeps its current selection.
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            if (((ServerConfig) servers.getAdapter().getItem(i)).getName().equals(server)) {
                servers.setSelection(i);
            }
        }
        // Idling lets the selection listener react before the caller touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in through the login screen on Stub Exchange and opens the home screen it starts. */
    public static ActivityHome loginAs(String user, String password) {
        ActivityLogin login = openLogin("Stub Exchange");
        ((EditText) login.findViewById(R.id.edt_Username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return openHome(login);
    }

    /** Waits for the login screen to start the home screen and opens it. */
    public static ActivityHome openHome(ActivityLogin login) {
        // A one-element array because the lambda can only write through an effectively final
        // reference.
        Intent[] home = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains all queued started activities on each poll, so a home intent queued behind
            // other intents is still found.
            while ((next = Shadows.shadowOf(login).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ActivityHome.class.getName())) {
                    home[0] = next;
                }
            }
            return home[0] != null;
        });
        return Robolectric.buildActivity(ActivityHome.class, home[0]).setup().visible().get();
    }

    /** The text of every TextView shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view contributes nothing, nor do its children, so hidden text never
        // reaches assertions.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty TextViews are skipped so no blank lines appear.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
