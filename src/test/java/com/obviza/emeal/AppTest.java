package com.obviza.emeal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import mealserver.MealServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

/** Gives the device an NFC adapter, and starts the meal server's stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    MealServer server;

    @Before
    public void giveNfcAdapter() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    static MealServer startServer() throws IOException {
        return new MealServer(new InetSocketAddress("127.0.0.1", 0), Path.of("stubs/mealserver/data"));
    }

    /** Points the app at the stand-in the way a user does: server and port on Settings, then Save. */
    Settings pointAtServer() throws IOException {
        server = startServer();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        save(settings, "127.0.0.1", server.port());
        return settings;
    }

    static void save(Settings settings, String host, int port) {
        ((EditText) settings.findViewById(R.id.etServerIP)).setText(host);
        ((EditText) settings.findViewById(R.id.etPortNo)).setText(String.valueOf(port));
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.btnSaveSettings).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** Runs the main looper until a background task's result has arrived. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first column of the first row, or null when there is none. */
    static String value(String sql, String... args) {
        try (Cursor c = MainActivity.mdbconn.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
