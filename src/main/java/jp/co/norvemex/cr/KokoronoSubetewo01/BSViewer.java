/*
 * Hosts the reader view as a full-screen activity and passes lifecycle events, option menu
 * requests and activity results to it. Pause suspends the view and closes the bookmark database;
 * resume wakes the view and reopens the database. A pause while the app is finishing ends the
 * process. Until title processing has ended, any configuration change is forced back to the
 * orientation captured at create or resume. The main menu runs as a separate activity whose result
 * is routed back into BSMenu.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import jp.co.telteno.android.bs.menu.MenuDef;
import jp.co.telteno.android.bs.menu.MenuTop;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

public class BSViewer extends AbstractBSViewer implements MenuDef { 
	public static String	m_strSoftkeyL		= null; 
	public static String	m_strSoftkeyR		= null; 
	
	/**
	 * Request code for the main menu; onActivityResult handles only results that carry it.
	 */
	private static final int ACTIVITY_MAIN = 0;

	private BSCanvas m_canvas = null;
	/**
	 * Stays -1 until setMoveNo stores a value.
	 */
	private int nMoveNo = -1;
	private int m_defaultOrientation;

	

	public void exit() {
		this.finish();
		
	}

	@Override
	public int getMoveNo() {
		return nMoveNo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		MenuModel objretdata = null;
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == ACTIVITY_MAIN) {
			BSMedia.reflectSetting(this);
			if(intent != null){
				Bundle extras = intent.getExtras();
				objretdata = (MenuModel)extras.get(MENU_DATA);
				
				switch (resultCode) {
				case RESULT_INDEX:
					m_canvas.m_menu.setIndexResult(objretdata.getSelectedIndex());
					break;
				case RESULT_USE_BOOKMARK:
					BSBookmark.setSelectedBookmark(objretdata.getSelectedBookmark());
					break;
					
				case RESULT_FIHISH_APPLICATION:
					m_canvas.exit();
					break;
					
				// Bunko index results are passed on as RESULT_INDEX, so BSMenu sees one code for
				// both.
				case RESULT_BUNKO_INDEX:
					m_canvas.m_menu.setBunkoIndexResult(extras.getInt("now"));
					resultCode = RESULT_INDEX;
					break;
					
				default:
						break;
				}
			}
			else{
				// With no intent, a bunko link-back looks up the link target from the current
				// bunko number and reports it as an index result.
				if (resultCode == RESULT_BUNKO_LINK_BACK) {					//menuを経ないで直接BACK
					int now = m_canvas.m_bunko.getBunkoNo();
					int back = m_canvas.m_bunko.m_bunkoEvt.getBunkLinkBack(now);
					m_canvas.m_menu.setBunkoIndexResult(back);
					resultCode = RESULT_INDEX;
				}
			}
			// Every result code for this request reaches the menu, translated or not.
			BSMenu.setMainmenuResult(resultCode);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
			// After the title ends, the view rotates only if the title allows it; before that, the
			// orientation stays locked to m_defaultOrientation.
			if (BSTitle.isProcTitleEnd()) {
				if (m_canvas.m_face != null) {
					if (m_canvas.isRotationable()) {
						m_canvas.onConfigurationChanged();
					}
				}
			}
			else {
				newConfig.orientation = m_defaultOrientation;
				if (m_defaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setScrOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (m_defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					setScrOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		m_canvas = new BSCanvas(this);
		setContentView(m_canvas);

		// Captured and applied right away, so the screen keeps its launch orientation during title
		// processing.
		m_defaultOrientation = getResources().getConfiguration().orientation;
		onConfigurationChanged(getResources().getConfiguration());

		m_canvas.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		m_canvas.selectOptionsItemAction(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Suspends the view unless the app is finishing, and closes the bookmark database that
		// onResume reopens.
		if(m_canvas != null) {
			if(!m_canvas.isAppFinish()) {
				m_canvas.setSuspend();
			}
			
			if (m_canvas.m_bmk != null) {
				m_canvas.m_bmk.closeDBHelper();
			}
		}
		super.onPause();
		
		// Once the app is finishing, the whole process exits after the base pause completes.
		if(m_canvas.isAppFinish()) {
			m_canvas = null;
			Log.w("booksurfing", "kill process...");	
			System.exit(0);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The canvas clears and refills the menu each time it is about to be shown.
		m_canvas.makeOptionsMenu(menu);
		return true;
	}

	@Override
	public void onResume() {
		if (m_canvas != null) {
			m_canvas.setResume();
			m_canvas.m_bmk.openDBHelper(this);
		}
		
		// Re-reads the current orientation as the new default before locking to it again.
		m_defaultOrientation = getResources().getConfiguration().orientation;
		onConfigurationChanged(getResources().getConfiguration());
		super.onResume();
	}
	
	public void platformRequest(String url) {

		try {
			// Opens the URL in a fixed browser activity through a VIEW intent; only
			// UnsupportedOperationException is caught and printed.
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(
					"com.google.android.browser",
					"com.google.android.browser.BrowserActivity"));
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(url));
			startActivityForResult(intent, 2);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMoveNo(int no) {
		nMoveNo = no;
	}

	@Override
	public void setScrOrientation(int nOrientation) {

		int orientation = -1;
		setRequestedOrientation(nOrientation);
		Configuration newConfig = getResources().getConfiguration();
		
		// Any value other than portrait is treated as landscape.
		if(nOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			orientation = Configuration.ORIENTATION_PORTRAIT;
		}
		else {
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		newConfig.orientation = orientation;
		// Calls the base handler directly, so this class's own onConfigurationChanged logic does
		// not run again.
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void startMainMenu(MenuModel objData) {
		Intent intent = new Intent(getApplicationContext(), MenuTop.class);
		intent.putExtra(MENU_DATA, objData);
		// Passes the current requested orientation so the menu activity can match it.
		intent.putExtra(MENU_SCR_ORIENTATION, getRequestedOrientation());
		startActivityForResult(intent, ACTIVITY_MAIN);
	}

	@Override
	public void startSelectMenu(MenuModel objData, ResOptionMenu selectimage) {

	}

	@Override
	public void stopOrientation() {
	}

	/**
	 * Releases the orientation lock only for titles that allow rotation.
	 */
	@Override
	public void startOrientation() {
		if (m_canvas != null) {
			if (m_canvas.m_face != null) {
				if (m_canvas.isRotationable()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		}
	}
}
