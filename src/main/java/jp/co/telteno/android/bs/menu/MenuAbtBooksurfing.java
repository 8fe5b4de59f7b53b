package jp.co.telteno.android.bs.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.norvemex.cr.KokoronoSubetewo01.R;

public class MenuAbtBooksurfing extends Activity { 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abt_booksurfing);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        TextView ibox = (TextView)findViewById(R.id.viewer_version_title);
        ibox.setText(ResourceString.getResString(ResString.APP_VERSION_VIEWER));
        ibox = (TextView)findViewById(R.id.viewer_version);
        // The viewer version is whatever string the caller put into the MenuModel, not anything
        // read from this package.
        ibox.setText(((MenuModel)extras.get("MENU_DATA")).getVersion());
        ibox = (TextView)findViewById(R.id.app_version_title);
        ibox.setText(ResourceString.getResString(ResString.APP_VERSION_APPLICATION));
        ibox = (TextView)findViewById(R.id.app_version);
        
        PackageManager pm = getPackageManager();
        try {
        	// Looks up this app's own package record, so versionName is the installed app's
        	// declared version name. If the lookup throws NameNotFoundException, the app_version
        	// view keeps the text the layout gave it.
        	PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
        	ibox.setText(pi.versionName);
           
        } catch (PackageManager.NameNotFoundException e) {

        }
        ibox = (TextView)findViewById(R.id.viewer_contents1);
        ibox.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH1));
        ibox = (TextView)findViewById(R.id.viewer_contents2);
        ibox.setText(ResourceString.getResString(ResString.APP_VERSION_COPYRIGTH2));
        setResult(Activity.RESULT_OK, intent);
    }
}
