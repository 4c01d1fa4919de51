package com.obviza.emeal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codeutil {

   // a card's UID as upper-case hex, two digits a byte, no separator
   public static String bytesToHexString(byte[] src) {
      StringBuilder sb = new StringBuilder();
      for (byte b : src) {
         sb.append(String.format("%02X", b & 0xff));
      }
      return sb.toString();
   }

   // the 32-digit lower-case hex MD5 of a string's UTF-8 bytes
   public static String getMD5(String str) throws NoSuchAlgorithmException {
      MessageDigest md = MessageDigest.getInstance("MD5");
      StringBuilder sb = new StringBuilder();
      for (byte b : md.digest(str.getBytes(StandardCharsets.UTF_8))) {
         sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
   }
}
