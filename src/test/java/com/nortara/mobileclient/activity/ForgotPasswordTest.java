/*
 * From the login screen with Stub Broker picked, the forgot-password link must start
 * ActivityForgotPassword. That screen must show its title text and load the server's
 * forgot-password page with the mobile and theme query parameters.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.nortara.mobileclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's forgot-password link opens the picked server's page in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void linkOpensTheServersForgotPasswordPage() throws Exception {
        startStub();
        ActivityLogin login = openLogin("Stub Broker");
        login.findViewById(R.id.tvForgotPassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityForgotPassword.class.getName(), next.getComponent().getClassName());

        ActivityForgotPassword page = Robolectric.buildActivity(ActivityForgotPassword.class, next).setup().visible().get();
        assertTrue(texts(page.getWindow().getDecorView()).contains(page.getString(R.string.forgotPassword)));
        WebView web = page.findViewById(R.id.webView);
        // The full URL is asserted, query string included, so any change in how the page URL is
        // built fails here.
        assertEquals("http://127.0.0.1:" + PORT + "/Clients/ForgotPassword.php?mobile=1&theme=White", shadowOf(web).getLastLoadedUrl());
    }
}
