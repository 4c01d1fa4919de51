/*
 * Settings screen that checks a server, stores its connection details and starts an employee data
 * sync. onCreate opens the writable database and fills the fields from the first row of
 * fetchServerInfo. The save button runs PostSettings to fetch a test page; its reply becomes the
 * company name, saved with host and port in tb_setting. The sync button runs SyncRoute, which
 * hands the reply to JSONParser.sync_tb_emp. Both tasks use the inherited progress dialog pd, and
 * both use mdbconn, which onCreate opens.
 */
package com.obviza.emeal;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class Settings extends MainActivity
{
	String set_lang;
	private EditText mServerIP;
	private EditText mPortNo;
	private EditText mCompany;
	
	private Button mbtnSaveSettings;
	private Button mbtnSyncRoute;
	private TextView routeSyncStatus;
	
	/**
	 * Opened once in onCreate and used by the language listener and the PostSettings save.
	 */
	private SQLiteDatabase mdbconn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		routeSyncStatus = (TextView) findViewById(R.id.tvRouteSyncStatus); 
		mCompany = (EditText) findViewById(R.id.etCompany); 
		mServerIP = (EditText) findViewById(R.id.etServerIP);
		mPortNo = (EditText) findViewById(R.id.etPortNo);
		mbtnSaveSettings = (Button) findViewById(R.id.btnSaveSettings);
		mbtnSaveSettings.setOnClickListener(mbtnSaveOnClick);
		mbtnSyncRoute = (Button) findViewById(R.id.btnSyncRoute);
		mbtnSyncRoute.setOnClickListener(mbtnSyncRouteOnClick);
		
		DBConn dbhelper = new DBConn(getApplicationContext(), "emeal", null, 1);
		mdbconn = dbhelper.getWritableDatabase();
		Cursor crs = fetchServerInfo();
		// A null cursor ends setup here, before the language spinner gets its listener.
		if (crs == null) return;
		
		// With no saved row, the fields are blank and the language is US; otherwise they come from
		// the first row.
		if(crs.getCount() == 0) {
			mCompany.setText(""); 
			mServerIP.setText("");
			mPortNo.setText("");
			set_lang="US";
		} else {
			crs.moveToFirst();
			mCompany.setText(crs.getString(crs.getColumnIndex("c_name"))); 
			mServerIP.setText(crs.getString(crs.getColumnIndex("server_ip")));
			mPortNo.setText(crs.getString(crs.getColumnIndex("port_no")));
			set_lang = crs.getString(crs.getColumnIndex("set_lang"));
		}
		crs.close();

		spinnerctrl  = (Spinner)findViewById(R.id.spinnerLanguage);
		spinnerctrl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions 1, 2 and 3 map to US, TW and CN; any other position changes nothing.
				// The update has no WHERE clause, so it writes the code to every row of tb_setting
				// before the locale is applied.
				if (position == 1) {
					appCountry = "US";
					String sql = "update tb_setting set set_lang = '"+appCountry+"';";
					mdbconn.execSQL(sql);
					setLocale(appCountry);
				} else if (position == 2) {
					appCountry = "TW";
					String sql = "update tb_setting set set_lang = '"+appCountry+"';";
					mdbconn.execSQL(sql);
					setLocale(appCountry);
				} else if (position == 3) {
					appCountry = "CN";
					String sql = "update tb_setting set set_lang = '"+appCountry+"';";
					mdbconn.execSQL(sql);
					setLocale(appCountry);
				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0){ }
		});
	}
	
	// Finds the spinner position of the language matching a country code
	private int getIndex(Spinner spinner, String country)
	{
		int index = 0;
		String spinnerRetriveValue = "";
		
		// HK shares the traditional Chinese label with TW, and unknown codes get English.
		if (country == "CN") {spinnerRetriveValue = "中文简体";}
		else if (country == "TW") {spinnerRetriveValue = "中文繁體";}
		else if (country == "HK") {spinnerRetriveValue = "中文繁體";}
		else if (country == "US") {spinnerRetriveValue = "English";}
		else {spinnerRetriveValue = "English";}
		
		// Case-insensitive scan where the first matching item wins; the result stays 0 when no
		// label matches.
		for (int i=0;i<spinner.getCount();i++) {
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(spinnerRetriveValue)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	 
	/**
	 * Tests the server by fetching the test API, and stores the settings only when the reply is
	 * not null. A port of 80 or a blank port is left out of the URL, so port 8080 on host h gives
	 * h:8080/api/api_obviza_test.php.
	 */
	protected View.OnClickListener mbtnSaveOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			String server_ip = mServerIP.getText().toString();
			String port_no = mPortNo.getText().toString();
			
			if (CONN_METHOD == "") CONN_METHOD = "http";
			String url = "";
			PostSettings postSettings = new PostSettings();
		    if (port_no != "80" && port_no != "") {
		    	url = CONN_METHOD+"://"+server_ip+":"+port_no+"/api/api_obviza_test.php";
		    	postSettings.execute(new String[] { url });
		    } else {
		    	url = CONN_METHOD+"://"+server_ip+"/api/api_obviza_test.php";
		    	postSettings.execute(new String[] { url });
		    }
		} 
	};
	
	protected View.OnClickListener mbtnSyncRouteOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// The dialog is set up and shown here on the UI thread, before the task starts, and
			// SyncRoute dismisses it when done.
			showProgressDialog();
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.pd_fetching));
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			
			String server_ip = mServerIP.getText().toString();
			String port_no = mPortNo.getText().toString();
	
			SyncRoute syncRoute = new SyncRoute();
			String url ="";
			String api_conn = "";
			String query_url = "";
			// The device serial goes into the query, so host h and port 8080 give
			// h:8080/emeal/api/api_json_sync_emp.php?device_sn= followed by that serial.
			String deviceSN = DeviceInfo.getBuildSerialNumber();
			query_url = "?device_sn="+deviceSN;
			api_conn = "/emeal/api/api_json_sync_emp.php"+query_url;
			
			// CONN_METHOD supplies the URL scheme, with http put in its place when it is blank.
			if (CONN_METHOD == "") CONN_METHOD = "http";
			if (port_no != "80" && port_no != "") {
		    	url = CONN_METHOD+"://"+server_ip+":"+port_no+api_conn;
			    pd.show();
			    syncRoute.execute(new String[] { url });
		    } else {
		    	url = CONN_METHOD+"://"+server_ip+api_conn;
			    pd.show();
			    syncRoute.execute(new String[] { url });
		    }
		} 
	};
	
	private class SyncRoute extends AsyncTask<String, String, String> 
	{
		@Override
		protected void onPreExecute() {}
	
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try {
				// A thrown exception leaves result null, and that null still goes to the parser in
				// onPostExecute.
				result = HttpManager.getContent(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			return result;
		}
	
		@Override
		protected void onPostExecute(String result)
		{
			// A non-empty string returned by the parser is shown ahead of the completion text; an
			// empty one shows the no-data text.
			String error = JSONParser.sync_tb_emp(result);
			if (error != "") {
				routeSyncStatus.setText(error+" "+getResources().getString(R.string.route_sync_complete));
			} else {
				routeSyncStatus.setText(getResources().getString(R.string.route_sync_no_data));
			}
			pd.dismiss();
		}
	}

	private class PostSettings extends AsyncTask<String, Integer, String>
	{
	    /**
	     * Holds the raw reply; it stays null when the request throws, and the exception is only
	     * logged.
	     */
	    String content = null;
	    
		@Override
		protected void onPreExecute()
		{
			showProgressDialog();
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getResources().getString(R.string.pd_checking));
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			try {
				content = HttpManager.getContent(params[0]);
			} catch (Exception e) {
				Log.d("Background Task",e.toString());
			}
			return content;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The fields are read again when the reply arrives, so any text typed while the
			// request was running is what gets stored.
			server_ip = mServerIP.getText().toString();
			port_no = mPortNo.getText().toString();
			if (result == null) {
				Toast.makeText(Settings.this, getResources().getString(R.string.server_conn_fail), Toast.LENGTH_SHORT).show();
				pd.dismiss();
			} else {
				// Newlines are removed from the reply, so a reply of "abc\n" is stored and shown
				// as "abc".
				String companyName = result.replace("\n", "");
				Cursor crs = fetchServerInfo();
				if (crs == null) return;
				
				// With no saved row a new one is inserted; otherwise the first row is updated by
				// its _id, so later saves overwrite that row instead of adding more.
				if(crs.getCount() == 0) {
		            ContentValues values = new ContentValues();
		            values.put("c_name", companyName);
		            values.put("server_ip", server_ip);
		            values.put("port_no", port_no);
		            mdbconn.insert("tb_setting", null, values);
				} else {
					crs.moveToFirst();
					ContentValues values = new ContentValues();
					values.put("c_name", companyName);
					values.put("server_ip", server_ip);
					values.put("port_no", port_no);
					mdbconn.update("tb_setting", values, "_id = ?", new String[] { crs.getString(crs.getColumnIndex("_id")) });
				}
				crs.close();
				mCompany.setText(companyName);
				pd.dismiss();
				Toast.makeText(Settings.this, getResources().getString(R.string.option_menu_settings_connto)+" "+companyName+".\n"+getResources().getString(R.string.option_menu_settings_saved), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
