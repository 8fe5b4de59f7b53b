/*
 * Lists the index entries from the MenuModel in the MENU_DATA extra, showing each map's title and
 * summary values as a two-line row. Tapping a row records its position in that model, returns the
 * model with RESULT_INDEX and closes the screen. Leaving without a tap keeps the RESULT_OK result
 * set in onCreate.
 */
package jp.co.telteno.android.bs.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.menu.MenuModel;

public class MenuIndex extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	
    	super.onCreate(savedInstanceState); 
    	setListAdapter(new SimpleAdapter(this, 
    			getIndex(),
                android.R.layout.simple_list_item_2,
                new String[] {"title", "summary" },
                new int[] {android.R.id.text1, android.R.id.text2 }));
    	
    	getListView().setTextFilterEnabled(true);
    	setResult(Activity.RESULT_OK, getIntent());
    }

    /**
     * Reads the model from the launching intent; the returned maps must hold the keys title and
     * summary that the adapter binds.
     */
    protected List<Map<String, String>> getIndex()
    {
    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	MenuModel bsModel = (MenuModel)extras.get("MENU_DATA");
    	return bsModel.getIndex();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	Intent intent = new Intent();
    	// A fresh model is read from the launching intent, updated with the tapped position and
    	// sent back in a new intent, so the caller learns the choice from the returned model.
    	MenuModel bsModel = (MenuModel)getIntent().getExtras().get("MENU_DATA");
    	bsModel.setSelectedIndex(position);
    	intent.putExtra("MENU_DATA", bsModel);
    	this.setResult(MenuDef.RESULT_INDEX, intent);
    	finish();
    }

}
