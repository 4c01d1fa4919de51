package com.obviza.emeal;

public class KeyData {
   public static final String DB_FILE = "emeal";
   //nfc_log table name
   public static final String DB_TABLE = "tb_nfc_log";
   //setting table name
   public static final String DB_TABLE2 = "tb_setting";
   //license table name
   public static final String DB_TABLE3 = "tb_lic";
   //route point list table name
   public static final String DB_TABLE4 = "tb_route_pts";
   //employee list table name
   public static final String DB_TABLE5 = "tb_emp_list";
   //device table name
   public static final String DB_TABLE6 = "tb_lic_device";
   
   //process url
   public static final String API_post_point = "/emeal/api/api_post_meal.php";
   //synchronize employee json url
   public static final String API_json_sync_route = "/emeal/api/api_json_sync_emp.php";
   //test connection api
   public static final String API_CONN_TEST = "/api/api_obviza_test.php";
   //verify device API
   public static final String API_lic_device = "/api/api_lic_device.php";
   
   
   public static final String NFCUID = "Card No.";
   public static final String DEFAULT_CONN_METHOD = "http";
   public static final String DEFAULT_SERVER_IP = "192.168.1.10";
   public static final String DEFAULT_PORT_NO = "80";
   public static final String DEFAULT_C_NAME = "SAMPLECO";
}
