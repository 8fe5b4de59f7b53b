/*
 * Tests open MenuTop through the options menu, drive its preferences and sub-activities, and then
 * check the viewer's segment, process, bookmark rows and settings. started waits for a pending
 * startActivityForResult, records it per caller in m_requests and builds the target activity from
 * that intent. back hands that request's intent, together with the finished activity's result code
 * and data, to the same caller. Because the viewer draws from its own thread, settled polls until
 * that thread's stack shows it back inside a method starting with proc and no update is pending,
 * three checks in a row.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLVIEW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bs.menu.MenuAbout;
import jp.co.telteno.android.bs.menu.MenuAbtBooksurfing;
import jp.co.telteno.android.bs.menu.MenuHelp;
import jp.co.telteno.android.bs.menu.MenuIndex;
import jp.co.telteno.android.bs.menu.MenuTop;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main menu (MenuTop and its sub-menus), the move dialog, bookmarks and settings, driven from the viewer.
 * Android's part is done here: the viewer pauses while a menu Activity runs, the Activity is started with
 * the recorded intent, and its result goes back to the caller's onActivityResult (then the viewer resumes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private Screen m_screen;
	/**
	 * Holds the last request made by each caller. back reads it, so started must have run for a
	 * caller before back is called for it.
	 */
	private final Map<Activity, ShadowActivity.IntentForResult> m_requests = new HashMap<Activity, ShadowActivity.IntentForResult>();

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	private void start() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		settled();
	}

	private static Instrumentation android() {
		// The Instrumentation of Robolectric's activity thread, used to pause and resume the
		// viewer as the system would.
		return ((ActivityThread)RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now, without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** オプションメニューの項目を選ぶ */
	private void option(ResOptionMenu item) {
		// onPrepareOptionsMenu fills the RoboMenu first; items are then found by the ResOptionMenu
		// ordinal used as their id.
		Menu menu = new RoboMenu(m_screen.m_viewer);
		m_screen.m_viewer.onPrepareOptionsMenu(menu);
		m_screen.m_viewer.onOptionsItemSelected(menu.findItem(item.ordinal()));
	}

	/** caller が startActivityForResult した intent を待って、それで Activity を起動する */
	private <T extends Activity> T started(Activity caller, Class<T> cls) throws InterruptedException {
		ShadowActivity.IntentForResult request = null;
		// Polls up to 1000 times, idling and sleeping 10 ms between tries, because the request may
		// only appear after queued work has run.
		for (int i = 0; i < 1000 && (request = shadowOf(caller).getNextStartedActivityForResult()) == null; i++) {
			idle();
			Thread.sleep(10);
		}
		assertNotNull(cls.getSimpleName() + " started", request);
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		m_requests.put(caller, request);
		// Only the viewer is paused. A menu activity that starts another is left as it is,
		// matching the resume that back does only for the viewer.
		if (caller == m_screen.m_viewer) {
			android().callActivityOnPause(caller);
		}
		// setup() drives the new activity through create, start and resume, so its preferences and
		// views exist when the test continues.
		T activity = Robolectric.buildActivity(cls, request.intent).setup().get();
		idle();
		return activity;
	}

	/** MENU を選んで MenuTop を開く */
	private MenuTop menu() throws InterruptedException {
		option(ResOptionMenu.MENU);
		return started(m_screen.m_viewer, MenuTop.class);
	}

	/** MenuTop の項目を押す */
	private void click(PreferenceActivity top, String key) {
		// performClick takes the preference screen, and idle then runs whatever dialog or activity
		// start the click posted.
		top.findPreference(key).performClick(top.getPreferenceScreen());
		idle();
	}

	/** 終わった(終わっていなければ BACK で閉じた) Activity の結果を caller に返す。ビューアはその後再開する */
	private void back(Activity caller, Activity done) {
		// An activity that has not finished is closed with BACK, so the result passed on is
		// whatever BACK produced.
		if (!done.isFinishing()) {
			done.onBackPressed();
		}
		shadowOf(caller).receiveResult(m_requests.get(caller).intent,
				shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		if (caller == m_screen.m_viewer) {
			android().callActivityOnResume(caller);
			settled();
		}
	}

	/** ビューアのスレッドが表示ループに戻り、描画が止まるまで待つ */
	private void settled() {
		// quiet counts consecutive idle checks: three in a row end the wait, and 500 rounds cap
		// it. Idle means there is no runner thread, or no update is pending while stack frame 1 is
		// a method whose name starts with proc.
		for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
			m_screen.settle(100, 10000);
			Thread runner = m_screen.m_canvas.m_runner;
			StackTraceElement[] stack = runner != null ? runner.getStackTrace() : null;
			boolean idle = runner == null || !m_screen.m_canvas.isUpdate()
					&& stack.length > 1 && stack[1].getMethodName().startsWith("proc");
			quiet = idle ? quiet + 1 : 0;
		}
	}

	private void key(String name) {
		m_screen.key(name);
		settled();
	}

	private AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private BookmarkDetail savedBookmark(int type) {
		BookmarkDBUtil util = new BookmarkDBUtil(new BookmarkDBHelper(m_screen.m_viewer, 5, 3, 0));
		long id = util.selectBookmark(BSFace.getGuid());
		// Returns null when no book row exists for this GUID (selectBookmark gives 0); otherwise
		// it returns the detail of the given type. Type 0 is read after pause and finish, type 1
		// after saving to the first bookmark slot.
		BookmarkDetail detail = id != 0 ? util.selectBookDetail(id, type) : null;
		util.close();
		return detail;
	}

	private boolean balloonShown() {
		// Counts pure white at (150, 80) as the balloon, ignoring alpha.
		int c = m_screen.pixel(150, 80);
		return (c & 0xffffff) == 0xffffff;
	}

	@Test
	public void mainMenuOpensMenuTopWithTheBooksModel() throws Exception {
		start();
		MenuTop top = menu();
		// The MENU_DATA extra carries the model: mode 2, this book's GUID and 3 index entries.
		MenuModel model = (MenuModel)top.getIntent().getSerializableExtra("MENU_DATA");
		assertEquals(2, model.getMode());
		assertArrayEquals(BSFace.getGuid(), model.getGuid());
		assertEquals(3, model.getIndex().size());
		ListView list = top.getListView();
		List<String> keys = new ArrayList<String>();
		// Each row must be able to build a view. The keys are collected so that the check below
		// ignores their order and any extra rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertNotNull(list.getAdapter().getView(i, null, list));
			keys.add(((Preference)list.getAdapter().getItem(i)).getKey());
		}
		assertTrue(keys.toString(), keys.containsAll(Arrays.asList("index", "about", "save_bookmark", "sound_setting",
				"vibration_setting", "backlight_setting", "help", "abt_booksurfing", "fihish")));
		// Once the menu returns, one step down must show the balloon, which proves the viewer's
		// loop resumed.
		back(m_screen.m_viewer, top);
		key("DPAD_DOWN");
		assertTrue("viewer runs on after the menu", balloonShown());
	}

	@Test
	public void indexAndBunkoIndexReturnToTheirPage() throws Exception {
		start();
		MenuTop top = menu();
		click(top, "index");
		MenuIndex index = started(top, MenuIndex.class);
		ListView list = index.getListView();
		// Index item 2 is chosen, then both activities return in turn, and the viewer must land in
		// bunko view on segment 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		back(top, index);
		back(m_screen.m_viewer, top);
		assertEquals(2, m_screen.m_canvas.m_master.getSegmentNo());
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		key("DPAD_DOWN");
		assertEquals(1, m_screen.m_canvas.m_bunko.getBunkoNo());

		// From bunko view, clicking index and then closing MenuTop straight away leaves the viewer
		// on bunko page 0.
		top = menu();
		click(top, "index");
		back(m_screen.m_viewer, top);
		assertEquals(0, m_screen.m_canvas.m_bunko.getBunkoNo());

		key("DPAD_DOWN");
		m_screen.key("M");						// M キーからも同じもくじへ
		top = started(m_screen.m_viewer, MenuTop.class);
		click(top, "index");
		back(m_screen.m_viewer, top);
		assertEquals(2, m_screen.m_canvas.m_master.getSegmentNo());
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		assertEquals(0, m_screen.m_canvas.m_bunko.getBunkoNo());
	}

	@Test
	public void moveDialogJumpsToTheChosenPage() throws Exception {
		start();
		option(ResOptionMenu.MOVE);
		settled();
		AlertDialog dialog = dialog();
		SeekBar seek = (SeekBar)dialog.findViewById(R.id.seekbar);
		assertEquals("pages 1..6", 5, seek.getMax());
		seek.setProgress(4);
		dialog.findViewById(R.id.ff_button).performClick();
		dialog.findViewById(R.id.rew_button).performClick();
		dialog.findViewById(R.id.rew_button).performClick();
		assertEquals("4", ((TextView)dialog.findViewById(R.id.now)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settled();
		assertEquals(1, m_screen.m_canvas.m_master.getSegmentNo());
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		assertEquals(1, m_screen.m_canvas.m_rscrl.getRScrlPageNo());
	}

	@Test
	public void bookmarkReturnsToSavedPageStepAndOffset() throws Exception {
		start();
		for (int i = 0; i < 4; i++) {
			key("DPAD_DOWN");					// 自由スクロール 1 ページ目の 2 フレーム目
		}
		BSRScrl rscrl = m_screen.m_canvas.m_rscrl;
		// Page, frame and offset are captured before opening the menu so the restore can be
		// compared exactly.
		int[] place = {rscrl.getRScrlPageNo(), rscrl.getRScrlFrameNo(rscrl.getRScrlBank())};
		int[] offset = rscrl.getPageOffset(rscrl.getRScrlBank());

		MenuTop top = menu();
		click(top, "save_bookmark");
		shadowOf(dialog()).clickOnItem(0);		// しおり１
		idle();
		back(m_screen.m_viewer, top);
		BookmarkDetail saved = savedBookmark(1);
		// The saved row holds segment 1, page 0, frame 1.
		assertArrayEquals(new int[] {1, 0, 1}, new int[] {saved.masterSegment, saved.pageNO, saved.frameNO});

		// Three more steps reach bunko view, so using the bookmark has to cross back into free
		// scroll.
		for (int i = 0; i < 3; i++) {
			key("DPAD_DOWN");
		}
		assertEquals("bunko", PROC_BUNKOVIEW, m_screen.proc());
		top = menu();
		click(top, "use_bookmark");
		shadowOf(dialog()).clickOnItem(0);		// しおり１
		idle();
		back(m_screen.m_viewer, top);
		assertEquals(1, m_screen.m_canvas.m_master.getSegmentNo());
		rscrl = m_screen.m_canvas.m_rscrl;
		assertArrayEquals(place, new int[] {rscrl.getRScrlPageNo(), rscrl.getRScrlFrameNo(rscrl.getRScrlBank())});
		assertArrayEquals(offset, rscrl.getPageOffset(rscrl.getRScrlBank()));
	}

	@Test
	public void pauseSavesThePlaceAndTheNextStartResumesThere() throws Exception {
		start();
		for (int i = 0; i < 4; i++) {
			key("DPAD_DOWN");					// 自由スクロール 1 ページ目の 2 フレーム目
		}
		int[] offset = m_screen.m_canvas.m_rscrl.getPageOffset(m_screen.m_canvas.m_rscrl.getRScrlBank());
		// Pausing alone writes the automatic bookmark: segment 1, mode 3, page 0, frame 1.
		android().callActivityOnPause(m_screen.m_viewer);
		BookmarkDetail saved = savedBookmark(0);
		assertArrayEquals(new int[] {1, 3, 0, 1}, new int[] {saved.masterSegment, saved.viewerMode, saved.pageNO, saved.frameNO});
		android().callActivityOnResume(m_screen.m_viewer);
		m_screen.close();

		// A fresh start reads that row and must resume on the same page, frame and offset.
		start();
		assertEquals(1, m_screen.m_canvas.m_master.getSegmentNo());
		BSRScrl rscrl = m_screen.m_canvas.m_rscrl;
		assertArrayEquals(new int[] {0, 1}, new int[] {rscrl.getRScrlPageNo(), rscrl.getRScrlFrameNo(rscrl.getRScrlBank())});
		assertArrayEquals(offset, rscrl.getPageOffset(rscrl.getRScrlBank()));
	}

	@Test
	public void settingsAreKeptAndReachTheViewer() throws Exception {
		start();
		assertTrue(m_screen.m_canvas.m_media.isSoundEnable());
		MenuTop top = menu();
		((ListPreference)top.findPreference("sound_setting")).setValue("mute");
		// The sound value is set on the ListPreference itself. The two checkbox clicks must leave
		// vibration and backlight stored as false, as checked below.
		click(top, "vibration_setting");
		click(top, "backlight_setting");
		back(m_screen.m_viewer, top);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_screen.m_viewer);
		assertEquals("mute", pref.getString("sound_setting", null));
		assertFalse(pref.getBoolean("vibration_setting", true));
		assertFalse(pref.getBoolean("backlight_setting", true));
		// All three settings must reach the viewer's media object once the menu has returned.
		assertFalse(m_screen.m_canvas.m_media.isSoundEnable());
		assertFalse(m_screen.m_canvas.m_media.isVibrationEnable());
		assertFalse(m_screen.m_canvas.m_media.isBacklightEnable());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void helpAboutAndVersionShowTheirPages() throws Exception {
		// The ja-rJP qualifier makes help load the page under help/japanese and about show the
		// Japanese book text.
		start();
		MenuTop top = menu();
		click(top, "help");
		MenuHelp help = started(top, MenuHelp.class);
		WebView web = (WebView)((ViewGroup)help.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/help/japanese/help_koma.html", url);
		// Opening the asset path after the URL prefix proves that the loaded help page exists
		// among the assets.
		help.getAssets().open(url.substring("file:///android_asset/".length())).close();
		back(top, help);

		click(top, "about");
		MenuAbout about = started(top, MenuAbout.class);
		ScrollView sv = (ScrollView)((ViewGroup)about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView)sv.getChildAt(0)).getText().toString().startsWith("サンプルブック"));
		back(top, about);

		click(top, "abt_booksurfing");
		MenuAbtBooksurfing version = started(top, MenuAbtBooksurfing.class);
		assertEquals("5.3.1", ((TextView)version.findViewById(R.id.viewer_version)).getText().toString());
		assertEquals("1.0", ((TextView)version.findViewById(R.id.app_version)).getText().toString());
		back(top, version);
		back(m_screen.m_viewer, top);
	}

	@Test
	public void finishEndsTheAppWithThePlaceSaved() throws Exception {
		start();
		key("DPAD_DOWN");					// コマ 0 ステップ 1
		MenuTop top = menu();
		click(top, "fihish");
		// Confirming the finish dialog sets MenuTop's result code to 4. back passes that code to
		// the viewer, which then finishes with koma 0, step 1 saved.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, shadowOf(top).getResultCode());
		back(m_screen.m_viewer, top);
		assertTrue(m_screen.m_viewer.isFinishing());
		BookmarkDetail saved = savedBookmark(0);
		assertEquals(0, saved.komaNO);
		assertEquals(1, saved.stepNO);
	}
}
