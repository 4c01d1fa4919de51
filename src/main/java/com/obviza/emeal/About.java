package com.obviza.emeal;

import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class About extends MainActivity {
   TextView mtvLicContent;
  
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.about);
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy"); 
      String currentYear = sdf.format(new Date());  
      
      mtvLicContent = (TextView) findViewById(R.id.tvLicContent);
      mtvLicContent.setText(getResources().getString(R.string.option_menu_about_copyright) + currentYear + "\n" + "\n" +
            getResources().getString(R.string.option_menu_about_company) + "\n" + "\n" +
            getResources().getString(R.string.option_menu_about_rights_reserved));
      
   }
  
}
