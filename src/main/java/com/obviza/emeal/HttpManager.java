package com.obviza.emeal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers for HTTP GET that open a connection with a 10-second connect timeout. One decodes
 * the body into a Bitmap and the other reads it as text line by line. Errors from connecting or
 * reading are caught and logged, so callers get a null bitmap or the text gathered so far.
 */
public class HttpManager {
	   
	   //download image
	   public static Bitmap downloadImg(String url) throws IOException{
	      Bitmap bitmap = null;
	      InputStream in = null;
	      try {
         HttpURLConnection con = (HttpURLConnection) (new URL(url).openConnection());
         // Image responses may come from the cache, unlike getContent, which turns caching off so
         // that each call reaches the server.
         con.setUseCaches(true);
         // Sets only the connect timeout, 10000 ms = 10 s; no read timeout is set.
         con.setConnectTimeout(10000);
         con.connect();
	         in = con.getInputStream();
	         // decodeStream returns null when the body is not a decodable image.
	         bitmap = BitmapFactory.decodeStream(in);
	      } catch (Exception e) {
	         Log.d("Error downloading image", e.toString());
	      } finally {
	         in.close();
	      }
	      return bitmap;
	   }
	   
	   //retrieve content from URL
	   public static String getContent(String url) throws IOException{      
	      InputStream in = null;
	      String line = "";
	      // Starts empty, so a failure before any line is read returns "" rather than null.
	      String content = "";
	      
	      try { 
	       HttpURLConnection con = (HttpURLConnection) (new URL(url).openConnection());
	         con.setDoInput(true);
	         con.setDoOutput(true); 
	         con.setUseCaches(false);
	         con.setRequestMethod("GET");
	         con.setConnectTimeout(10000);
	         con.connect();
	         in = con.getInputStream();
	         InputStreamReader isr = new InputStreamReader(in);
	         BufferedReader reader = new BufferedReader(isr);
	         while ((line = reader.readLine()) != null) {
	           // Each line, the last one included, gets a trailing "\n"; callers comparing the
	           // reply must strip it.
	           content += line + "\n";
	         }   
	      } catch (Exception e) {
	         Log.d("Error", e.toString());
	      }finally {
	         in.close();
	      }
	      return content;
	   }

}
