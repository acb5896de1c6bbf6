/*
 * Drives the launch path end to end. The splash activity must hand over to the login activity and
 * finish. The login screen, built from the splash's own intent, must then fill its server spinner
 * from the stub server. The rendered screen, its text and the server names are written to disk
 * before the final check.
 */
package com.nortara.mobileclient;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.nortara.mobileclient.activity.ActivityLogin;
import com.nortara.mobileclient.activity.ActivitySplash;
import com.nortara.mobileclient.model.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start: runs the app from its launcher activity against the stub server and leaves the login
 * screen with the server list in target/screens as a screenshot and as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void splashOpensLoginWithTheDownloadedServers() throws Exception {
        startStub();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash's started intent is reused below so the login activity gets the same extras
        // the app passes.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().visible().get();
        Spinner servers = login.findViewById(R.id.spnServer);
        // More than one entry is required because index zero is the placeholder row, so selecting
        // index 1 needs a real server.
        waitFor(() -> servers.getAdapter() != null && servers.getAdapter().getCount() > 1);
        servers.setSelection(1);
        // An always-true condition idles the main looper once, so the selection's listeners run
        // before the screenshot.
        waitFor(() -> true);

        View root = login.getWindow().getDecorView();
        // Both sizes are clamped to at least 1 because createBitmap rejects zero, which a view
        // that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The flattened screen text comes first, then one server name a line, so the final check
        // sees both.
        StringBuilder text = new StringBuilder(texts(root)).append("Servers:\n");
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            text.append(((ServerConfig) servers.getAdapter().getItem(i)).getName()).append('\n');
        }
        Files.write(new File(dir, "login.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        assertTrue(text.toString().contains("Stub Exchange"));
    }
}
