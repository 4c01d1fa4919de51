package com.obviza.emeal;

import android.os.Build;

/**
 * The device's brand, model and serial number, as android.os.Build gives them.
 */
public class DeviceInfo {

   public static String getBuildBrand() {
      return Build.BRAND;
   }

   public static String getBuildModel() {
      return Build.MODEL;
   }

   public static String getBuildSerialNumber() {
      return Build.SERIAL;
   }
}
