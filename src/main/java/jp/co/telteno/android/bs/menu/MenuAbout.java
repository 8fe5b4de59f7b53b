/*
 * Shows the about text from the MenuModel in the launching intent's MENU_DATA extra as white
 * 20-point text in a scroll view, and returns RESULT_OK with that same intent.
 */
package jp.co.telteno.android.bs.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.menu.MenuModel;

public class MenuAbout extends Activity { 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        
        ScrollView sv = new ScrollView(this);
       
        sv.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET); 
        setContentView(sv);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        TextView textView = new TextView(this);
        // The intent must carry a MenuModel under MENU_DATA; if the extras bundle or the model is
        // null, this line throws a NullPointerException.
        textView.setText(((MenuModel)extras.get("MENU_DATA")).getAboutContents());
        textView.setTextSize(20.0f);
        textView.setTextColor(Color.WHITE);
       
        sv.addView(textView);
        
        setResult(Activity.RESULT_OK, intent);
    }
}
