/*
 * Parses server JSON. sync_tb_emp replaces the local employee table with the records in a
 * response. getJSON2ListView parses a JSON array text into the shared static field. sync_tb_emp
 * drops and recreates the table before parsing, so a reply without a usable list leaves the table
 * empty. It returns the record count as a string, or "" after a JSON error or a missing list.
 */
package com.obviza.emeal;

import android.content.ContentValues;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser extends MainActivity {
	
	/**
	 * Static, so all instances share it; after a failed parse getJSON2ListView returns the
	 * previous array, or null if none was parsed yet.
	 */
	static JSONArray jarray;
  
	JSONParser(){}
    
    public static String sync_tb_emp(String obj){
    	try {
    		mdbconn.execSQL("DROP TABLE " + KeyData.DB_TABLE5 + ";");
    		// This schema must stay identical to the employee table in DBConn.onCreate.
    		mdbconn.execSQL("CREATE TABLE if not exists " + KeyData.DB_TABLE5 + " (_id INTEGER PRIMARY KEY autoincrement, " 
    	            + "id_site INTEGER, " + "id_dept INTEGER, " + "code_emp_custom TEXT, " + "emp_namefirst TEXT, " + "emp_namelast TEXT, " 
    		        + "emp_namealias TEXT, " + "emp_nameoth TEXT, " + "emp_photo_path TEXT, " + "emp_photo_filename TEXT, " + "emp_position TEXT, "
    		        + "id_emptype TEXT, " + "last_nfc_UID TEXT, " + "site_code TEXT, " + "dept_name TEXT, " + "emptype_name TEXT);");
    		
    		JSONObject json = new JSONObject(obj);
            // optJSONArray gives null when the key is missing or not an array; jArray.length()
            // then throws NullPointerException, which the catch below turns into "".
            JSONArray jArray = json.optJSONArray("tb_emp_list");
      
            // looping through all records
            for(int i=0;i<jArray.length();i++){
        	 
                JSONObject c = jArray.getJSONObject(i);  
                
            	// optString yields "" for a missing key, and Integer.parseInt("") throws
            	// NumberFormatException, which this method does not catch.
            	int id_site = Integer.parseInt(c.optString("id_site"));
				
				int id_dept = Integer.parseInt(c.optString("id_dept"));
				
				String code_emp_custom = c.optString("code_emp_custom");
				
				String emp_namefirst = c.optString("emp_namefirst");
				
				String emp_namelast = c.optString("emp_namelast");
				
				String emp_namealias = c.optString("emp_namealias");
				
				String emp_nameoth = c.optString("emp_nameoth");
				
				String emp_photo_path = c.optString("emp_photo_path");
				
				String emp_photo_filename = c.optString("emp_photo_filename");
				
				String emp_position = c.optString("emp_position");
				
				// Parsed as int but stored in a TEXT column, so SQLite keeps e.g. 3 as the text
				// "3".
				int id_emptype = Integer.parseInt(c.optString("id_emptype"));
				
				String last_nfc_UID = c.optString("last_nfc_UID");
				
				String site_code = c.optString("site_code");
				
				String dept_name = c.optString("dept_name");
				
				String emptype_name = c.optString("emptype_name");
          
            	ContentValues cv = new ContentValues();
				cv.put("id_site", id_site);
				cv.put("id_dept", id_dept);
				cv.put("code_emp_custom", code_emp_custom);
				cv.put("emp_namefirst", emp_namefirst);
				cv.put("emp_namelast", emp_namelast);
				cv.put("emp_namealias", emp_namealias);
				cv.put("emp_nameoth", emp_nameoth);
				cv.put("emp_photo_path", emp_photo_path);
				cv.put("emp_photo_filename", emp_photo_filename);
				cv.put("emp_position", emp_position);
				cv.put("id_emptype", id_emptype);
				cv.put("last_nfc_UID", last_nfc_UID);
				cv.put("site_code", site_code);
				cv.put("dept_name", dept_name);
				cv.put("emptype_name", emptype_name);
      
				mdbconn.insert(KeyData.DB_TABLE5, null, cv);
        }
    	    // Reports the number of array entries processed, e.g. three records give "3".
    	    return String.valueOf(jArray.length());
          }catch(JSONException | NullPointerException e){	 
          e.printStackTrace();
         }
			// Reached only after a caught JSONException or NullPointerException.
			return "";
    }
    
   
    
    /**
     * Expects the text to be a top-level JSON array such as [{...},{...}]; an object or invalid
     * text is only logged.
     */
    public JSONArray getJSON2ListView(String json){
    	try {
    		jarray = new JSONArray(json);
    	}
    	catch(JSONException e){
        Log.e("JSON Parser", "Error parsing data "+e.toString());
    	}
        return jarray;
    } 
}
