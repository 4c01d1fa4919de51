package com.obviza.emeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoScreensTest extends AppTest {

    @Test
    public void aboutShowsCopyrightWithThisYear() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(text(about, R.id.tvLicContent).startsWith(about.getString(R.string.option_menu_about_copyright) + year + "\n"));
    }

    @Test
    public void licenceStoresTheDeviceAndShowsTheServersRefusal() throws Exception {
        pointAtServer();
        DeviceLicense lic = Robolectric.buildActivity(DeviceLicense.class).setup().get();

        assertEquals(Build.BRAND, text(lic, R.id.tvDeviceBrand));
        assertEquals(Build.MODEL, text(lic, R.id.tvDeviceModel));
        assertEquals(Build.SERIAL, text(lic, R.id.tvDeviceSN));
        assertEquals(Build.MODEL, value("select dev_model from tb_lic_device where dev_sn = ?", Build.SERIAL));
        waitFor(() -> !text(lic, R.id.tvRegMsg).isEmpty());
        assertTrue(text(lic, R.id.tvRegMsg).startsWith(lic.getString(R.string.option_menu_lic_notregister)));
    }
}
