package com.obviza.emeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startCreatesTablesAndFirstSettingsRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        for (String table : new String[] { "tb_nfc_log", "tb_setting", "tb_lic", "tb_emp_list", "tb_lic_device" }) {
            assertEquals(table, value("select name from sqlite_master where name = ?", table));
        }
        assertEquals("1", value("select count(*) from tb_setting"));
        assertEquals("192.168.1.10", value("select server_ip from tb_setting"));
        assertEquals("80", value("select port_no from tb_setting"));
        assertEquals(main.getString(R.string.nfc_check_enable), text(main, R.id.tvNFCUID));
        assertFalse(main.isFinishing());
    }

    @Test
    public void startWithoutNfcAdapterFinishes() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.nfc_check_not_support), text(main, R.id.tvNFCUID));
    }

    @Test
    public void optionsMenuOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        Class<?>[] screens = { Settings.class, LogeMeal.class, DeviceLicense.class, About.class };
        assertEquals(screens.length, menu.size());
        for (int i = 0; i < screens.length; i++) {
            main.onOptionsItemSelected(menu.getItem(i));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backKeyAsksToQuitTheMainScreenAndLeavesTheOthers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        pressBack(main);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.quit_desc), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        pressBack(main);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        About about = Robolectric.buildActivity(About.class).setup().get();
        pressBack(about);
        assertTrue(about.isFinishing());
    }

    static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void cardTapGreetsLogsAndPostsTheMeal() throws Exception {
        Settings settings = pointAtServer();
        settings.findViewById(R.id.btnSyncRoute).performClick();
        waitFor(() -> "3".equals(value("select count(*) from tb_emp_list")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ImageView image = main.findViewById(R.id.image_default);

        controller.newIntent(tap(0x04, 0xA1, 0xB2, 0xC3));
        assertEquals(main.getString(R.string.msg_wellcome) + "Chen Mei, Amy(04A1B2C3) ", text(main, R.id.tvNFCUID));
        assertEquals("1", value("select count(*) from tb_nfc_log where nfc_UID = '04A1B2C3'"));
        waitFor(() -> "1".equals(value("select sync_yn from tb_nfc_log")) && image.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.meals().size());
        assertEquals("04A1B2C3", server.meals().get(0)[0]);
        assertEquals(value("select log_date from tb_nfc_log"), server.meals().get(0)[1]);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        controller.newIntent(tap(0x04, 0xA1, 0xB2, 0xC3));
        assertEquals(main.getString(R.string.point_checked), ShadowToast.getTextOfLatestToast());
        assertEquals("1", value("select count(*) from tb_nfc_log"));

        controller.newIntent(tap(0x01, 0x02, 0x03, 0x04));
        assertEquals(R.drawable.ano_unknown, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("1", value("select count(*) from tb_nfc_log"));

        controller.newIntent(tap(0x0A, 0x0B, 0x0C, 0x0D));
        assertEquals(main.getString(R.string.msg_wellcome) + "Smith John(0A0B0C0D) ", text(main, R.id.tvNFCUID));
        waitFor(() -> server.meals().size() == 2);
    }

    static Intent tap(int... uid) {
        byte[] id = new byte[uid.length];
        for (int i = 0; i < uid.length; i++) id[i] = (byte) uid[i];
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
