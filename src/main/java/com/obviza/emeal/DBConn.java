/*
 * Creates the app's local SQLite schema: five tables for card log entries, settings, license data,
 * the employee list and devices, named by KeyData constants. SQLiteOpenHelper runs onCreate when
 * the database is first opened and does not yet exist, and compares the version passed to the
 * constructor against the stored one to decide whether onUpgrade runs.
 */
package com.obviza.emeal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBConn extends SQLiteOpenHelper {

   /**
    * The name is the database file name and the version is the schema version; all four arguments
    * go straight to SQLiteOpenHelper.
    */
   public DBConn(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
      
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // sync_yn is NOT NULL, so every insert into the log table must supply it or the insert
      // fails.
      db.execSQL(  "CREATE TABLE if not exists " + KeyData.DB_TABLE + " (_id INTEGER PRIMARY KEY autoincrement, " + "log_date DATETIME, "
            + "nfc_type TEXT, " + "nfc_UID TEXT NOT NULL, " + "uid TEXT, " + "log_remarks TEXT, " + "device_id TEXT, " + "log_device_ip TEXT, "
            + "sync_yn INTEGER NOT NULL);");
      db.execSQL("CREATE TABLE if not exists " + KeyData.DB_TABLE2 + " (_id INTEGER PRIMARY KEY autoincrement, " 
            + "pw_setting TEXT, " + "c_name TEXT, " + "server_ip TEXT, " + "port_no INTEGER, " + "set_lang TEXT, " + "date_lic_exp DATETIME, " 
    		+ "days_grace INTEGER); ");
      db.execSQL("CREATE TABLE if not exists " + KeyData.DB_TABLE3 + " (_id INTEGER PRIMARY KEY autoincrement, " 
            + "code_lic TEXT, " + "date_lic_start DATE, " + "date_lic_end DATE, " + "days_grace INTEGER, " + "c_name DATETIME); ");
	  // These employee-list columns must match the CREATE statement in JSONParser.sync_tb_emp,
	  // which drops and rebuilds this table on each sync.
	  db.execSQL("CREATE TABLE if not exists " + KeyData.DB_TABLE5 + " (_id INTEGER PRIMARY KEY autoincrement, " 
            + "id_site INTEGER, " + "id_dept INTEGER, " + "code_emp_custom TEXT, " + "emp_namefirst TEXT, " + "emp_namelast TEXT, " 
	        + "emp_namealias TEXT, " + "emp_nameoth TEXT, " + "emp_photo_path TEXT, " + "emp_photo_filename TEXT, " + "emp_position TEXT, "
	        + "id_emptype TEXT, " + "last_nfc_UID TEXT, " + "site_code TEXT, " + "dept_name TEXT, " + "emptype_name TEXT);");
	  // Column order matters: DeviceLicense reads brand, model and serial by positions 1, 2 and 3,
	  // after _id at 0.
	  db.execSQL("CREATE TABLE if not exists " + KeyData.DB_TABLE6 + " (_id INTEGER PRIMARY KEY autoincrement, " 
            + "dev_brand TEXT, " + "dev_model text, " + "dev_sn text, " + "date_registered DATE); ");

   }
   
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

   }

}
