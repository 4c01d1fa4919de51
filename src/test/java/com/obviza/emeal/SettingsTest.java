package com.obviza.emeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import mealserver.MealServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void showsSavedSettingsAndSwitchesLanguage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ContentValues cv = new ContentValues();
        cv.put("c_name", "ACME");
        cv.put("server_ip", "meals.example");
        cv.put("port_no", 8080);
        MainActivity.mdbconn.update("tb_setting", cv, null, null);

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("ACME", text(settings, R.id.etCompany));
        assertEquals("meals.example", text(settings, R.id.etServerIP));
        assertEquals("8080", text(settings, R.id.etPortNo));

        settings = chooseLanguage(settings, 2, "TW");
        assertEquals("儲存", text(settings, R.id.btnSaveSettings));
        settings = chooseLanguage(settings, 3, "CN");
        assertEquals("保存", text(settings, R.id.btnSaveSettings));
        settings = chooseLanguage(settings, 1, "US");
        assertEquals("Save", text(settings, R.id.btnSaveSettings));
    }

    /** Picks a spinner position, checks the stored code, and returns the screen it restarts. */
    static Settings chooseLanguage(Settings settings, int position, String country) {
        ((Spinner) settings.findViewById(R.id.spinnerLanguage)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(country, value("select set_lang from tb_setting"));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(Settings.class, restart).setup().get();
    }

    @Test
    public void saveStoresTheServerReplyAgainAfterALanguageThenFailsWithNothingListening() throws Exception {
        Settings settings = pointAtServer();
        String port = String.valueOf(server.port());
        assertEquals("Sample Canteen Co.", value("select c_name from tb_setting where server_ip = '127.0.0.1' and port_no = ?", port));
        assertEquals("Sample Canteen Co.", text(settings, R.id.etCompany));

        chooseLanguage(settings, 2, "TW");
        MealServer other = startServer();
        save(settings, "127.0.0.1", other.port());
        other.stop();
        assertEquals(String.valueOf(other.port()), value("select port_no from tb_setting"));

        save(settings, "127.0.0.1", other.port());
        assertEquals(settings.getString(R.string.server_conn_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.pd.isShowing());
        assertEquals("1", value("select count(*) from tb_setting"));
        assertEquals(String.valueOf(other.port()), value("select port_no from tb_setting"));
    }

    @Test
    public void syncLoadsTheServersEmployees() throws Exception {
        Settings settings = pointAtServer();
        settings.findViewById(R.id.btnSyncRoute).performClick();
        waitFor(() -> !text(settings, R.id.tvRouteSyncStatus).isEmpty());

        assertEquals("3 " + settings.getString(R.string.route_sync_complete), text(settings, R.id.tvRouteSyncStatus));
        assertEquals("Mei", value("select emp_namefirst from tb_emp_list where last_nfc_UID = '04A1B2C3' and id_dept = 10"));

        server.stop();
        settings.findViewById(R.id.btnSyncRoute).performClick();
        waitFor(() -> text(settings, R.id.tvRouteSyncStatus).equals(settings.getString(R.string.route_sync_no_data)));
    }
}
