/*
 * Shows the meal log stored locally in a list and offers two buttons: one sends log rows to a
 * server and one clears the local log. Both click handlers rebuild the list through
 * displayListView afterwards. The sync handler builds an endpoint URL from connection settings
 * inherited from MainActivity. It then starts one SyncPostTask per cursor row, passing that row's
 * values as query parameters.
 */
package com.obviza.emeal;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

public class LogeMeal extends MainActivity {
	SimpleCursorAdapter dataAdapter;

	private LayoutInflater inflater;
	private Button mbtnSync;
	private Button mbtnClearTB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set layout view for the meal log screen
		setContentView(R.layout.log_emeal);

		mbtnSync = (Button) findViewById(R.id.btnSyncM);
		mbtnClearTB = (Button) findViewById(R.id.btnClearTB);

		displayListView();
		mbtnSync.setOnClickListener(mbtnSyncOnClick);
		mbtnClearTB.setOnClickListener(mbtnClearTBOnClick);
	}

	protected View.OnClickListener mbtnSyncOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty CONN_METHOD is written back to the inherited field as "http", so later
			// requests see the default too.
			if ("".equals(CONN_METHOD)) {
				CONN_METHOD = "http";
			}
			String urlSyncPost = CONN_METHOD + "://" + server_ip
					+ "/emeal/api/api_post_meal.php";

			if (!"".equals(port_no) && !"80".equals(port_no)) {
				urlSyncPost = CONN_METHOD + "://" + server_ip + ":" + port_no
						+ "/emeal/api/api_post_meal.php";
			}

			if (isNetworkAvailable()) {
				Cursor cursor = fetchAlllog("0", "");
				// With no rows, only a toast is shown; the cursor is still closed and the list
				// rebuilt below.
				if (cursor.getCount() == 0) {
					Toast.makeText(
							LogeMeal.this,
							getResources().getString(R.string.log_sync_no_data),
							Toast.LENGTH_LONG).show();
				} else {
					// The first row is posted here and the while loop's moveToNext visits the
					// rest, so each row gets exactly one request.
					cursor.moveToFirst();

					try {
						// Columns 1 and 2 of the cursor supply id and log_date. A failure from
						// encoding or from Codeutil.getMD5 is only printed, and that row is not
						// posted.
						String params = "?action=" + Codeutil.getMD5("add");
						params += "&id="
								+ URLEncoder.encode(cursor.getString(1),
										"UTF-8");
						params += "&log_date="
								+ URLEncoder.encode(cursor.getString(2),
										"UTF-8");
						// device_sn is the same BuildSN value for every row.
						params += "&device_sn="
								+ URLEncoder.encode(BuildSN, "UTF-8");
						String url = urlSyncPost + params;

						SyncPostTask postdata = new SyncPostTask();
						postdata.execute(url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}

					while (cursor.moveToNext()) {
						try {
							String params = "?action=" + Codeutil.getMD5("add");
							params += "&id="
									+ URLEncoder.encode(cursor.getString(1),
											"UTF-8");
							params += "&log_date="
									+ URLEncoder.encode(cursor.getString(2),
											"UTF-8");
							params += "&device_sn="
									+ URLEncoder.encode(BuildSN, "UTF-8");
							String url = urlSyncPost + params;

							// call api to post_data to server
							SyncPostTask postdata = new SyncPostTask();
							postdata.execute(url);

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
					}
				}

				cursor.close();
				displayListView();
			} else {
				// No connect to server
				Toast.makeText(LogeMeal.this,
						getResources().getString(R.string.server_conn_fail),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	protected View.OnClickListener mbtnClearTBOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DBConn dbhelper = new DBConn(getApplicationContext(), "emeal",
					null, 1);
			// The writable database is stored in the inherited mdbconn field before
			// clear_log_local runs.
			mdbconn = dbhelper.getWritableDatabase();
			clear_log_local();
			displayListView();
		}
	};

	private void displayListView() {
		// SimpleCursorAdapter needs an "_id" column. columns[i] is shown in to[i], so the two
		// arrays must keep the same order and length.
		Cursor cursor = fetchAlllog_desc("all","d");

		// The desired columns to be bound
		String[] columns = new String[] { "_id", "emp_info",
				"nfc_UID", "log_date", "sync_yn" };

		// the XML defined views which the data will be bound to
		int[] to = new int[] { R.id.id_log, R.id.emp_info, R.id.nfc_UID,
				R.id.log_date, R.id.sync_yn };

		// create the adapter using the cursor pointing to the desired data
		// as well as the layout information
		dataAdapter = new SimpleCursorAdapter(this, R.layout.log_adapter,
				cursor, columns, to, 0);

		ListView listView = (ListView) findViewById(R.id.lvLogeMeal);

		dataAdapter.notifyDataSetChanged();

		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Get the cursor, positioned to the corresponding row in the
				// result set
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				// Get the row id of the log entry
				String logId = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				// Shows the clicked entry's _id as a short toast.
				Toast.makeText(getApplicationContext(), logId,
						Toast.LENGTH_SHORT).show();

			}
		});

	}

}
