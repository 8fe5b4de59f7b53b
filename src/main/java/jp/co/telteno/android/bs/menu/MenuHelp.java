/*
 * Loads a bundled HTML help page into a WebView that is the whole content view. The page depends
 * on the reader mode held by the MenuModel in MENU_DATA, and its language folder depends on the
 * default locale. The URL is built from the asset help directory, then the language folder, then
 * the page file.
 */
package jp.co.telteno.android.bs.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.menu.MenuModel;

public class MenuHelp extends Activity {
	private WebView webview;
	/**
	 * The same value is used for both width and height when the WebView is set as content.
	 */
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final String HELP_DIR		= "file:///android_asset/help/";
	private static final String HELP_JAPANESE	= "japanese/";
	private static final String HELP_ENGLISH	= "english/";
	private static final String HELP_BUNKO		= "help_bunko.html";
	private static final String HELP_JPEG		= "help_koma.html";
	private static final String HELP_RSCRL		= "help_rscrl.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		MenuModel menuModel = (MenuModel) extras.get("MENU_DATA");
		
		String locale = HELP_ENGLISH;
		// Only the exact Japan locale (language ja, country JP) selects Japanese; plain ja without
		// a country, or any other locale, falls back to English.
		if ( Locale.JAPAN.equals(Locale.getDefault()) )
		{
			locale = HELP_JAPANESE;
		}		
		String file = HELP_DIR + locale;
		
		// mode 2: frame (jpeg) viewer, mode 3: roll scroll viewer, otherwise bunko
		if (menuModel.getMode() == BSDef.MODE_JPEG) {
			file += HELP_JPEG;
		} else if (menuModel.getMode() == BSDef.MODE_RSCRL) {
			file += HELP_RSCRL;
		} else {
			file += HELP_BUNKO;
		}
		webview = new WebView(this);
		webview.loadUrl(file);
		setContentView(webview,
				new ViewGroup.LayoutParams(WC, WC));

	}
}
