package com.nortara.mobileclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Starts the stub server (once a JVM) and waits for the app's background work. */
public final class TestSupport {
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
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The text of every TextView shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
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
