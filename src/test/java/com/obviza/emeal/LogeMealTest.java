package com.obviza.emeal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogeMealTest extends AppTest {

    static void logMeal(String uid, String date) {
        ContentValues cv = new ContentValues();
        cv.put("nfc_UID", uid);
        cv.put("log_date", date);
        cv.put("sync_yn", 0);
        MainActivity.mdbconn.insert("tb_nfc_log", null, cv);
    }

    @Test
    public void listsTheLogWithEmployeesAndClears() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ContentValues emp = new ContentValues();
        emp.put("site_code", "S1");
        emp.put("dept_name", "Kitchen");
        emp.put("code_emp_custom", "E001");
        emp.put("emp_namelast", "Chen");
        emp.put("emp_namefirst", "Mei");
        emp.put("last_nfc_UID", "04A1B2C3");
        MainActivity.mdbconn.insert("tb_emp_list", null, emp);
        logMeal("04A1B2C3", "2026-12-17 12:00:00");
        logMeal("FFFFFFFF", "2026-12-17 12:05:00");

        LogeMeal log = Robolectric.buildActivity(LogeMeal.class).setup().get();
        ListView list = log.findViewById(R.id.lvLogeMeal);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals("FFFFFFFF", ((TextView) newest.findViewById(R.id.nfc_UID)).getText().toString());
        View first = list.getChildAt(1);
        assertEquals("S1. Kitchen. E001. Chen Mei", ((TextView) first.findViewById(R.id.emp_info)).getText().toString());
        assertEquals("2026-12-17 12:00:00", ((TextView) first.findViewById(R.id.log_date)).getText().toString());

        log.findViewById(R.id.btnClearTB).performClick();
        assertEquals(0, ((ListView) log.findViewById(R.id.lvLogeMeal)).getCount());
        assertEquals("0", value("select count(*) from tb_nfc_log"));
    }

    @Test
    public void syncPostsEveryUnsyncedMeal() throws Exception {
        pointAtServer();
        logMeal("04A1B2C3", "2026-12-17 12:00:00");
        logMeal("04D4E5F6", "2026-12-17 12:01:00");

        LogeMeal log = Robolectric.buildActivity(LogeMeal.class).setup().get();
        log.findViewById(R.id.btnSyncM).performClick();
        waitFor(() -> server.meals().size() == 2 && "0".equals(value("select count(*) from tb_nfc_log where sync_yn = 0")));
        assertEquals("04A1B2C3", server.meals().get(0)[0]);
        assertEquals("2026-12-17 12:01:00", server.meals().get(1)[1]);
    }
}
