/*
 * Runs a meal check-in kiosk screen. On startup it opens the local SQLite database, creates the
 * log, setting and license tables when they are absent, and loads or seeds the server settings
 * that later URL building reads. While the activity is in the foreground, NFC tags arrive through
 * foreground dispatch. Each scan is compared with the last UID kept in shared preferences, looked
 * up in the employee table, logged as unsynced for known staff, and shown with a welcome text and
 * photo. When a network is present, each unsynced log row is then sent by its own background task,
 * and a Sync reply marks the pending rows uploaded.
 */
package com.obviza.emeal;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tags reach this instance's onNewIntent because onResume aims a single-top pending intent at this
 * class.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * URL scheme placed before "://" in the sync URL and the photo URL built in onNewIntent.
     */
    public String CONN_METHOD ="";
    /**
     * server_ip and port_no are filled in onCreate from tb_setting or the seeded values, and
     * onNewIntent reads them to build URLs; lang is set by setLocale.
     */
    public String c_name, server_ip, port_no, lang;
    Locale myLocale;
    public String appCountry ="";
    /**
     * Hex text of the latest scanned tag ID, used as the key for the employee lookup, the log row
     * and the repeat-scan check.
     */
    String cardID_hex;
    public String currentCountry;
    public String BuildBrand ="", BuildModel ="", BuildSN="";
    AlertDialog.Builder adb;
    TextView mNFCUID, mtvNFCinfo, mtvDBList, mTestLink;
    ImageView iv_emp, iv_default;
    Spinner spinnerctrl;
    NfcAdapter nfcAdapter;
    String imagePath = null;
    String imageUrl = null;
    //ProgressDialog
    public ProgressDialog pd;

    /**
     * Static, so any class in the package can reach it as MainActivity.mdbconn; every query helper
     * here needs onCreate to have opened it first.
     */
    public static SQLiteDatabase mdbconn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 螢幕保持開通狀態

        //取得設備資訊
        BuildBrand = DeviceInfo.getBuildBrand();
        BuildModel = DeviceInfo.getBuildModel();
        BuildSN = DeviceInfo.getBuildSerialNumber();

        // The three tables below are created by this method itself, each only when sqlite_master
        // has no entry for it.
        DBConn dbhdr = new DBConn(MainActivity.this, "emeal", null, 1);                  // 開啟連線
        mdbconn = dbhdr.getWritableDatabase();                                                              // 開啟資料表

        // 判斷傳送方式
        if(CONN_METHOD== ""){
            CONN_METHOD = "http";
        }

        String dbCreateNFClog = "";
        String countTB = "";

        //判斷並建立log資料庫
        dbCreateNFClog = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'tb_nfc_log'";
        Cursor c0 = mdbconn.rawQuery(dbCreateNFClog, null);
        if ( c0 != null) {       // 利用 count 判斷資料表是否存在
            // A count of zero means the table is missing; the CREATE also carries if not exists,
            // so running it on an existing table would change nothing.
            if(c0.getCount()==0){
                // Rows are inserted with sync_yn 0 and sync() flips 0 to 1; nfc_UID and sync_yn
                // are the only NOT NULL columns, so each insert must supply both.
                dbCreateNFClog = "CREATE TABLE if not exists tb_nfc_log (_id INTEGER PRIMARY KEY autoincrement, log_date DATETIME, nfc_type TEXT, nfc_UID TEXT NOT NULL, uid TEXT, log_remarks TEXT, device_id TEXT, log_device_ip TEXT, sync_yn INTEGER NOT NULL);";
                mdbconn.execSQL(dbCreateNFClog);
            }
            c0.close();
        }

        //判斷並建立系統設定資料表
        countTB = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'tb_setting'";
        Cursor c1 = mdbconn.rawQuery(countTB, null);
        if ( c1 != null) {
            // 利用 count 判斷資料表是否存在
            if(c1.getCount()==0){
                // Holds the single settings row that fetchServerInfo reads back.
                countTB = "CREATE TABLE if not exists tb_setting (_id INTEGER PRIMARY KEY autoincrement, pw_setting TEXT, c_name TEXT, server_ip TEXT, port_no INTEGER, set_lang TEXT, date_lic_exp DATETIME, days_grace INTEGER); ";
                mdbconn.execSQL(countTB);
            }
            c1.close();
        }

        //判斷並建立授權資料庫表格
        countTB = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'tb_lic'";
        Cursor c2 = mdbconn.rawQuery(countTB, null);
        if ( c2 != null) {
            if(c2.getCount()==0){
                countTB = "CREATE TABLE if not exists tb_lic (_id INTEGER PRIMARY KEY autoincrement, code_lic TEXT, date_lic_start DATE, date_lic_end DATE, days_grace INTEGER, c_name DATETIME); ";
                mdbconn.execSQL(countTB);
            }
            c2.close();
        }

        // Returned cursor is already on its first row, or empty when no settings exist yet.
        Cursor d = fetchServerInfo();

        // 取得手機系統語系代碼
        currentCountry = getResources().getConfiguration().locale.getCountry();

        if(d == null) {
            return;
        } else if(d.getCount()==0) {     // tb_setting 無資料，則新增一筆

            // Only these four country codes are kept; any other device country, e.g. JP, is stored
            // as US.
            if ("HK".equals(currentCountry) || "TW".equals(currentCountry) || "CN".equals(currentCountry) || "US".equals(currentCountry)) {
                appCountry = currentCountry;
            } else {
                appCountry = "US";
            }

            // Seeds the one settings row on first run; server_ip and port_no are mirrored into the
            // fields so the URLs in onNewIntent work without reading the row back.
            ContentValues cv = new ContentValues();
            cv.put("c_name", "SAMPLECO");
            cv.put("server_ip", "192.168.1.10");
            cv.put("port_no", "80");
            cv.put("set_lang", appCountry);

            mdbconn.insert("tb_setting", null, cv);
            server_ip ="192.168.1.10";
            port_no = "80";

        }else{
            //取得連線資料
            d.moveToFirst();
            c_name = d.getString(d.getColumnIndex("c_name"));
            server_ip = d.getString(d.getColumnIndex("server_ip"));
            if (d.getString(d.getColumnIndex("port_no")) == ""){
                port_no = "80";
            } else {
                port_no = d.getString(d.getColumnIndex("port_no"));
            }
            if (d.getString(d.getColumnIndex("set_lang")) == "") {
                appCountry = "US";
            } else {
                appCountry = d.getString(d.getColumnIndex("set_lang"));
            }
        }

        //關閉游標
        d.close();

        mNFCUID = (TextView) findViewById(R.id.tvNFCUID); //UID control
        mTestLink = (TextView) findViewById(R.id.tvTestLink);
        mtvNFCinfo = (TextView) findViewById(R.id.tvNFCinfo);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The activity closes when no adapter exists, since onResume and onPause call into
        // nfcAdapter directly.
        if(nfcAdapter == null){
            mNFCUID.setText(R.string.nfc_check_not_support);
            finish(); // 結束程式
            return;
        }
        // A present but disabled adapter only shows a prompt; the activity stays open.
        if (!nfcAdapter.isEnabled()){
            mNFCUID.setText(R.string.nfc_check_enable);
        }
    }

    /**
     * Runs on the main thread for each dispatched tag; only the photo download and the sync
     * requests run in background tasks.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // Private preferences that keep the UID of the previous scan across restarts.
        final SharedPreferences settings = getSharedPreferences("nfc_UID_info", MODE_PRIVATE);

        iv_default = (ImageView) findViewById(R.id.image_default);
        ViewGroup.LayoutParams layoutParams = iv_default.getLayoutParams();

        String UrlSyncPost = CONN_METHOD + "://" + server_ip + "/emeal/api/api_post_meal.php";
        if (port_no !="" && port_no !="80") {
            UrlSyncPost = CONN_METHOD + "://" + server_ip + ":" + port_no + "/emeal/api/api_post_meal.php";
        }

        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The raw tag ID bytes become hex text through Codeutil; this is the form held in
        // tb_emp_list.last_nfc_UID and tb_nfc_log.nfc_UID.
        cardID_hex = Codeutil.bytesToHexString(tagFromIntent.getId());

        // The default "0" means a first scan never matches. The same card scanned twice in a row
        // only shows a toast and is neither logged nor synced, because the stored UID changes only
        // in the else branch.
        if(settings.getString("nfc_UID", String.valueOf(0)).equals(cardID_hex)){
            Toast.makeText(this, getResources().getString(R.string.point_checked) ,Toast.LENGTH_LONG).show();
        }else{

            //取得UID對應之人員資訊
            Cursor c = mdbconn.rawQuery("select * from tb_emp_list where last_nfc_UID = '" + cardID_hex + "' limit 1", null);

            if(c == null) {
                return;
            }if(c.getCount() == 0) {

                //未知人員之圖片及訊息
                layoutParams.width = 300;
                layoutParams.height = 300;
                iv_default.setLayoutParams(layoutParams);
                iv_default.setImageResource(R.drawable.ano_unknown);

                // Returns the screen to idle after two seconds: hides the UID text, restores the
                // idle image and shows the info prompt again.
                mNFCUID.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mNFCUID.setVisibility(View.INVISIBLE);
                        iv_default.setImageResource(R.drawable.ano_no_150);
                        mtvNFCinfo.setVisibility(View.VISIBLE);

                    }
                }, 2000);

            } else {

                // 設定 Message
                c.moveToFirst();

                // Built as welcome text, last name, a space and first name, then ", alias" when
                // the alias is non-empty, then the UID in brackets; e.g. Doe, Jane, alias JD and
                // UID 04a1 give welcome+"Doe Jane, JD(04a1) ".
                String strWellcome = "";
                strWellcome = strWellcome + getResources().getString(R.string.msg_wellcome);
                strWellcome = strWellcome + c.getString(c.getColumnIndex("emp_namelast"));
                strWellcome = strWellcome + " ";
                strWellcome = strWellcome + c.getString(c.getColumnIndex("emp_namefirst"));

                if (!"".equals(c.getString(c.getColumnIndex("emp_namealias")))) {
                    strWellcome = strWellcome + ", ";
                    strWellcome = strWellcome + c.getString(c.getColumnIndex("emp_namealias"));
                }
                strWellcome = strWellcome + "(" + cardID_hex + ") ";

                // Turns "../" in the stored path into "/" and prefixes the file name with 200_, so
                // path ../photos/ and file a.jpg give /photos/200_a.jpg, which is appended right
                // after the host and port below.
                imagePath = c.getString(c.getColumnIndex("emp_photo_path")).replace("../","/") + "200_" + c.getString(c.getColumnIndex("emp_photo_filename"));

                // Only known employees get a log row; sync_yn 0 lets the sync pass below pick this
                // row up in the same call.
                ContentValues cv = new ContentValues();
                cv.put("nfc_UID", cardID_hex);
                cv.put("log_date", getDateTime());
                cv.put("sync_yn", "0");

                mdbconn.insert("tb_nfc_log", null, cv);

                //顯示圖片
                layoutParams.width = 300;
                layoutParams.height = 300;
                iv_default.setLayoutParams(layoutParams);

                if (imagePath != null) {
                    imageUrl = CONN_METHOD + "://" + server_ip + imagePath;
                    if (port_no !="" && port_no !="80") {
                        imageUrl = CONN_METHOD + "://" + server_ip + ":" + port_no + imagePath;
                    }
                    ImageDownloader task = new ImageDownloader();
                    // Without a network no download starts, and the image view keeps the image it
                    // already shows.
                    if (isNetworkAvailable()) {
                        task.execute(new String[]{imageUrl});
                    }
                }

                mtvNFCinfo.setVisibility(View.INVISIBLE);
                mNFCUID.setText(strWellcome);
                mNFCUID.setVisibility(View.VISIBLE);

                // Known staff see the welcome for five seconds, against two for unknown cards,
                // before the same idle reset.
                mNFCUID.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mNFCUID.setVisibility(View.INVISIBLE);
                    iv_default.setImageResource(R.drawable.ano_no_150);
                    mtvNFCinfo.setVisibility(View.VISIBLE);

                }
                }, 5000);
            }

            c.close();

            // Store the updated preference
            settings.edit().putString("nfc_UID", cardID_hex).apply();

            if (isNetworkAvailable()) {               //判斷網路狀態

                String cmdSync = "&device_sn=";
                // Unsynced rows in _id order, with columns _id, nfc_UID, log_date and sync_yn, so
                // getString(1) and getString(2) below are the UID and the date.
                final Cursor fullLog = fetchAlllog("0","");

                if(fullLog.getCount() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.log_sync_no_data) ,Toast.LENGTH_LONG).show();
                }else{

                    // The first row is sent before the loop because the loop starts with
                    // moveToNext, which would skip it.
                    fullLog.moveToFirst();
                    try {
                        // The action parameter is the MD5 of "add" from Codeutil; the id parameter
                        // carries the row's nfc_UID, not its _id.
                        String mdActionString = Codeutil.getMD5("add");
                        String strParams = "?action=" + mdActionString;
                        strParams = strParams + "&id=" + URLEncoder.encode(fullLog.getString(1), "UTF-8");
                        strParams = strParams + "&log_date=" + URLEncoder.encode(fullLog.getString(2), "UTF-8");
                        strParams = strParams + cmdSync + URLEncoder.encode(BuildSN, "UTF-8");
                        // Each row gets its own AsyncTask and request, and each reply is judged
                        // separately in SyncPostTask.
                        new SyncPostTask().execute(new String [] { UrlSyncPost + strParams });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    while(fullLog.moveToNext()) {
                        try {
                            String mdActionString = Codeutil.getMD5("add");
                            String strParams = "?action=" +  mdActionString;
                            strParams = strParams + "&id=" + URLEncoder.encode(fullLog.getString(1), "UTF-8");
                            strParams = strParams + "&log_date=" + URLEncoder.encode(fullLog.getString(2), "UTF-8");
                            strParams = strParams + cmdSync + URLEncoder.encode(BuildSN, "UTF-8");
                            new SyncPostTask().execute(new String [] { UrlSyncPost + strParams });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //遊標的使用結束後要將其關閉
                fullLog.close();

            } else {
                Toast.makeText(this, getResources().getString(R.string.log_sync_offline) ,Toast.LENGTH_LONG).show();
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * 更新本地端log檔案狀態：未上傳=>已上傳
     */
    public void sync() {
         // One statement marks every pending row uploaded, not only the row whose request got the
         // reply.
         mdbconn.execSQL("update tb_nfc_log set sync_yn = '1' where sync_yn = '0'");
    }

    /**
     * 清除本地端log
     */
    public void clear_log_local() {
        // Dropping the table also drops its autoincrement counter, so new ids start again; the
        // recreated schema must match the one in onCreate.
        mdbconn.execSQL("DROP TABLE tb_nfc_log;");

        String dbCreateNFClog;
        dbCreateNFClog = "CREATE TABLE if not exists tb_nfc_log (_id INTEGER PRIMARY KEY autoincrement, log_date DATETIME, nfc_type TEXT, nfc_UID TEXT NOT NULL, uid TEXT, log_remarks TEXT, device_id TEXT, log_device_ip TEXT, sync_yn INTEGER NOT NULL);";
        mdbconn.execSQL(dbCreateNFClog);
    }

    // 取得伺服器設定資料
    public Cursor fetchServerInfo(){
        // The cursor is left on its first row, and the caller must close it.
        Cursor c = mdbconn.rawQuery("select * from tb_setting limit 1;", null);
        if(c != null)c.moveToFirst();  //游標移到第一筆資料
        return c;
    }

    // 取得NFC log 歷史資料
    public Cursor fetchAlllog(String showall, String order){

        String syncYN = "";
        String sortby = "";
        String strQuery = "";

        if (showall=="all") {
            syncYN = " sync_yn <> ''";
        } else {
            syncYN = " sync_yn = " + showall;
        }
        if (order=="") {
            sortby = " order by _id";
        } else {
            sortby = " order by _id desc";
        }

        strQuery = "select _id, nfc_UID, log_date, sync_yn from tb_nfc_log";
        strQuery = strQuery + " where " +  syncYN + sortby + ";";

        Cursor c = mdbconn.rawQuery(strQuery, null);

        if(c != null) {
            c.moveToFirst();  //游標移到第一筆資料
        }
        return c;
    }

    // 取得NFC log 歷史資料 (包含人員資料)
    public Cursor fetchAlllog_desc(String showall, String order){

        String syncYN = "";
        String sortby = "";
        String strQuery = "";

        if (showall=="all") {
            syncYN = " sync_yn <> ''";
        } else {
            syncYN = " sync_yn = " + showall;
        }
        if (order=="") {
            sortby = " order by a._id";
        } else {
            sortby = " order by a._id desc";
        }

        strQuery = "select a._id, b.site_code||'. '||b.dept_name||'. '||b.code_emp_custom||'. '||b.emp_namelast||' '||b.emp_namefirst emp_info, a.nfc_UID, log_date, sync_yn";
        strQuery = strQuery + " from tb_nfc_log a";
        strQuery = strQuery + " left outer join tb_emp_list b on a.nfc_UID = b.last_nfc_UID" ;
        strQuery = strQuery + " where " +  syncYN + sortby + ";";

        Cursor c = mdbconn.rawQuery(strQuery, null);

        if(c != null) {
            c.moveToFirst();  //游標移到第一筆資料
        }
        return c;
    }

    //判斷網路狀態
    public boolean isNetworkAvailable() {
        // Checks only that an active network exists and reports itself available; the server is
        // not contacted, so a sync can still fail later.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if it is available
        if (networkInfo != null && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Downloads one image URL off the main thread and shows it in iv_default; a failure is logged
     * and leaves the current image in place.
     */
    public class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {

        Bitmap bitmap  = null;

        @Override
        protected Bitmap doInBackground(String... params) {    // 在背景執行
            try {
                bitmap = HttpManager.downloadImg(params[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return bitmap;
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(Bitmap result) {           // 取得執行結果後執行
            super.onPostExecute(result);
            if (result != null) {
                iv_default.setImageBitmap(result);
            }
        }
    }


    /**
     * Fetches one URL through HttpManager.getContent and reads the body as the server's sync
     * answer; a null body means the request failed.
     */
    public class SyncPostTask extends AsyncTask<String, Integer, String> {

        String content  = null;

        @Override
        protected String doInBackground(String... params) {    // 在背景執行
            try {
                content = HttpManager.getContent(params[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return content;

        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(String result) {           // 取得執行結果後執行

            if (result==null) {
                Toast.makeText(MainActivity.this,getResources().getString(R.string.log_sync_offline) + getResources().getString(R.string.server_conn_fail),Toast.LENGTH_LONG).show();
            }else{

                //取代換行及空白
                String strResult = result.replace("\n","").replace(" ","");

                // A Sync reply marks all pending rows uploaded through sync(), not only the row
                // this request carried.
                if (strResult.equals("Sync")) {
                    sync();
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.log_sync_online),Toast.LENGTH_LONG).show();
                }else if(strResult.equals("No Action")) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.log_sync_offline) + getResources().getString(R.string.offline_wrong_param), Toast.LENGTH_LONG).show();
                }else{
                    // Any other body is shown to the user next to the expected answer to help
                    // diagnose server replies.
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.log_sync_offline) + getResources().getString(R.string.log_sync_no_data) + " result: " + strResult + ", ans: Sync", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // SINGLE_TOP makes the system deliver tags to onNewIntent of this running instance instead
        // of starting a new one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        IntentFilter[] intentFiltersArray = new IntentFilter[] {};

        // Dispatch is active only between onResume and onPause and must be paired with the disable
        // call in onPause.
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, null);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Must be called before super.onPause, while the activity is still resumed.
        nfcAdapter.disableForegroundDispatch(this);
        super.onPause();
    }

    /**
     * 返回当前時間，格式为yyyy-MM-dd HH:mm:ss
     */
    public String getDateTime() {
        // Produces the text stored in log_date, using the device default locale and time zone.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dtFormat.format(date);
    }

    /**
     * 建立並設定ProgressDialog
     */
    public void showProgressDialog() {

        // Creates the dialog once and reuses it on later calls; title and indeterminate mode are
        // set again each time, and showing it is left to the caller.
        if (pd == null) {
            pd = new ProgressDialog(this);
        }
        pd.setTitle(getResources().getString(R.string.pd_status));
        pd.setIndeterminate(true);

    }

    /**
     * Maps TW and HK to zh_TW, CN to zh_CN and anything else to en_US, applies that locale to the
     * app resources, then starts this activity again so its layouts load in the new language.
     */
    public void setLocale(String country) {

        if (country!="HK" || country!="TW" || country!="CN" || country!="US"){
            String localeCountry;
            if (country=="TW" || country=="HK"){
                lang = "zh";
                localeCountry = "TW";
            } else if (country=="CN"){
                lang = "zh";
                localeCountry = "CN";
            }else{   //預設語系
                lang = "en";
                localeCountry = "US";
            }

            myLocale = new Locale(lang, localeCountry);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
            Intent refresh = new Intent(this, getClass());
            startActivity(refresh);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and then calls finish; other keys return false, so this
        // handler does not consume them.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //判斷是否為主頁
            if (this.getClass() == MainActivity.class)
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.quit_desc)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    //建立 Option Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids are Menu.FIRST plus 0 to 3, and onOptionsItemSelected switches on the same ids;
        // the fourth argument sets the display order.
        menu.add(menu.NONE, menu.FIRST + 0, 1, R.string.option_menu_settings);
        menu.add(menu.NONE, menu.FIRST + 1, 2, R.string.option_menu_log);
        menu.add(menu.NONE, menu.FIRST + 2, 3, R.string.option_menu_lic);
        menu.add(menu.NONE, menu.FIRST + 3, 4, R.string.option_menu_about);
        return true;
    }

    //Selected Option Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id opens its screen, and the super call still runs after the switch for every
        // item.
        switch (item.getItemId()){
            case Menu.FIRST:
                Intent intent1 = new Intent();
                intent1.setClass(MainActivity.this, Settings.class);
                startActivity(intent1);
                break;
            case Menu.FIRST + 1:
                Intent intent2 = new Intent();
                intent2.setClass(MainActivity.this, LogeMeal.class);
                startActivity(intent2);
                break;
            case Menu.FIRST + 2:
                Intent intent3 = new Intent();
                intent3.setClass(MainActivity.this, DeviceLicense.class);
                startActivity(intent3);
                break;
            case Menu.FIRST + 3:
                Intent intent4 = new Intent(MainActivity.this, About.class);
                startActivity(intent4);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
