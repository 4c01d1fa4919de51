/*
 * Shows this device's brand, model and serial, keeps a row for it in the local device table, and
 * asks the server whether that serial is registered. onCreate builds the license-check URL from
 * the inherited connection settings. It inserts a device row when none exists for the serial, or
 * otherwise shows the stored values. If the network is available, it starts GetInfoTask with the
 * serial as a query parameter. The task fetches the reply off the UI thread and, back on it, sets
 * a registration time on the device row when the reply is "registered", or shows a not-registered
 * message otherwise.
 */
package com.obviza.emeal;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public class DeviceLicense extends MainActivity {
	
	TextView mtvDeviceBrand, mtvDeviceModel, mtvDeviceSN, RegMsg;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.license);

		mtvDeviceBrand = (TextView) findViewById(R.id.tvDeviceBrand);
		mtvDeviceModel = (TextView) findViewById(R.id.tvDeviceModel);
		mtvDeviceSN = (TextView) findViewById(R.id.tvDeviceSN);
		RegMsg = (TextView) findViewById(R.id.tvRegMsg);
		
		if (CONN_METHOD == "") { CONN_METHOD = "http"; };
		String CONN_QUERY = CONN_METHOD + "://" + server_ip + KeyData.API_lic_device;
        if ((port_no != "") && (port_no != "80")) {
        	CONN_QUERY = CONN_METHOD + "://" + server_ip + ":" + port_no + KeyData.API_lic_device;
        }
        
        mtvDeviceBrand.setText(BuildBrand);
        mtvDeviceModel.setText(BuildModel);
        mtvDeviceSN.setText(BuildSN); 
        
        
        // Looks up by serial with a bound parameter; a row is inserted only when none matches, so
        // at most one row per serial is expected.
        String sqlQry = "select * from " + KeyData.DB_TABLE6 + " where dev_sn = ?" ;
    	Cursor dbcursor1 = mdbconn.rawQuery(sqlQry, new String[]{String.valueOf(BuildSN)});
    	
    	if (dbcursor1==null)
    		return;
    	
        // A first-time row has no date_registered; it is filled only after the server confirms
        // registration.
        if(dbcursor1.getCount() == 0){
        	ContentValues cv = new ContentValues();
            cv.put("dev_brand", BuildBrand);
	        cv.put("dev_model", BuildModel);
	        cv.put("dev_sn", BuildSN);
            mdbconn.insert(KeyData.DB_TABLE6, null, cv);
        }
        else {
        	// Reads by column index, where 0 is _id and 1 to 3 are brand, model and serial in
        	// DBConn's table order.
        	dbcursor1.moveToFirst();
    		
    		mtvDeviceBrand.setText(dbcursor1.getString(1));
    		mtvDeviceModel.setText(dbcursor1.getString(2));
    		mtvDeviceSN.setText(dbcursor1.getString(3)); 
            }
        
        // Closed before the network request starts, so the cursor is not held open while the task
        // runs.
        dbcursor1.close();
    	
    	boolean Conn = isNetworkAvailable();
    	if(Conn == true) {
        	try {
        		// For example, serial ABC123 gives the query string ?device_sn=ABC123.
        		String criteria = "?device_sn=" + BuildSN;
        		
       		  	new GetInfoTask().execute(CONN_QUERY + criteria);
            } 
            catch (Exception e) {
               e.printStackTrace();
            }
       	 }    
        
	}
	

	/**
	 * Fetches the server's reply for the given URL in the background, then updates the UI and the
	 * device row with the result.
	 */
	private class GetInfoTask extends AsyncTask<String, Integer, String> {
	      String content = null;
	      @Override
	      protected void onPreExecute() {
	         //set up progress bar
	    	  showProgressDialog();
			  // pd is the inherited progress dialog; it is dismissed in onPostExecute whatever the
			  // outcome.
			  pd.show(); 
	      }
	      
	      @Override
	      protected String doInBackground(String... uri) {
	         try {
	            // Null is returned only if getContent throws; otherwise the body text comes back,
	            // which may be empty.
	            content = HttpManager.getContent(uri[0]);
	            return content;
	         }
	         catch (Exception e) {
	            Log.d("Background Task", e.toString());
	            return null;
	         }
	      }
	      @Override
	      protected void onPostExecute(String result) {
	         super.onPostExecute(result);
	         
	         
	         if(result==null){
       		  Toast.makeText(DeviceLicense.this,
                    getResources().getString(R.string.server_conn_fail),
                    Toast.LENGTH_LONG).show();
       	  } else {
       		  // getContent adds "\n" after every line, so a one-line reply arrives as
       		  // "registered\n"; removing newlines lets the exact match succeed.
       		  String check_result = (result.replace("\n","")).toString();
       		  
       		  if (check_result.equals("registered")){
       			
       			// The timestamp comes from the inherited getDateTime and is written as text into
       			// date_registered for this serial's row.
       			String sqlQry = "update " + KeyData.DB_TABLE6 + " set date_registered = '" + getDateTime() + "' where dev_sn = ?" ;
       			mdbconn.execSQL(sqlQry, new Object[]{String.valueOf(BuildSN)});
       			  
       			RegMsg.setText(getResources().getString(R.string.option_menu_lic_registered));
       		  } else {
       			RegMsg.setText(getResources().getString(R.string.option_menu_lic_notregister) + '\n' + getResources().getString(R.string.add_device2server));
       		  }
       		  

       		  }
	         
	         pd.dismiss();
	      }
	   }

	   

}
