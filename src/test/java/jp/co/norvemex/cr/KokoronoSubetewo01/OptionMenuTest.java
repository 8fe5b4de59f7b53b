/*
 * Drives the launched viewer under Robolectric through the frame view, free scroll with its zoom
 * and balloon views, and the bunko text view with an illustration. In each state it checks which
 * option menu items are offered and that choosing one moves to the expected processing state.
 * menu() fills a fresh RoboMenu through the activity's own onPrepareOptionsMenu, and items() maps
 * each item id back to ResOptionMenu by ordinal. choose() selects an item and then waits in
 * Screen.taken until the canvas thread has consumed it. The single test runs on one Screen, so
 * each step starts from the state the step before it left.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOILLUST;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_JPEGVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLBLN;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLZOOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.EnumSet;
import java.util.Set;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionMenuTest {
	/**
	 * Assigned by the test and shut down in close() after each test, which stops the canvas
	 * thread.
	 */
	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	/** MENU キーで開いたときのオプションメニュー */
	private Menu menu() {
		// A new menu each call starts empty, so its contents reflect only what
		// onPrepareOptionsMenu adds for the current state.
		Menu menu = new RoboMenu(m_screen.m_viewer);
		m_screen.m_viewer.onPrepareOptionsMenu(menu);
		return menu;
	}

	private Set<ResOptionMenu> items() {
		Menu menu = menu();
		Set<ResOptionMenu> items = EnumSet.noneOf(ResOptionMenu.class);
		for (int i = 0; i < menu.size(); i++) {
			// Item ids are ResOptionMenu ordinals, as choose() relies on, so indexing values() by
			// id recovers the enum constant. The EnumSet ignores order and duplicates, so
			// assertions compare which items are present, not their layout.
			items.add(ResOptionMenu.values()[menu.getItem(i).getItemId()]);
		}
		return items;
	}

	/** メニューに出ている項目を選ぶ */
	private void choose(ResOptionMenu item) {
		// findItem returns null when the item is not offered in the current state, and the
		// assertion turns that into a failure naming the item.
		MenuItem mi = menu().findItem(item.ordinal());
		assertNotNull(item + " shown", mi);
		m_screen.m_viewer.onOptionsItemSelected(mi);
		// Waiting here lets the next proc() or items() call see the state the selection switched
		// to.
		m_screen.taken();
	}

	private void tapBunko(int x, int y) {
		int[] disp = new int[4], scr = new int[4];
		m_screen.m_canvas.m_BSImage.getAllDispSize(disp, scr, new int[4]);
		// Maps a point in page dots to screen pixels, taking disp[2..3] as the page size and
		// scr[0..3] as its origin and size on screen. For example, with disp width 240, scr width
		// 480 and scr x 0, x = 46 becomes 92. The integer division truncates.
		x = scr[0] + x * scr[2] / disp[2];
		y = scr[1] + y * scr[3] / disp[3];
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		// Advances the main looper's clock by 300 ms so that messages it delayed for the tap run
		// before taken().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		m_screen.taken();
	}

	@Test
	public void eachViewerShowsItsItemsNoneWhileBusyAndItemsAct() throws Exception {
		m_screen = new Screen();
		// Waits up to 30 s for the first view, returning after 1000 ms without a redraw.
		m_screen.settle(1000, 30000);
		assertEquals(EnumSet.of(ResOptionMenu.MENU, ResOptionMenu.MOVE), items());
		m_screen.m_canvas.setDisenableKey(true);		// 音声の終わりまでキー無効のステップ
		// While keys are disabled, onPrepareOptionsMenu adds no item at all.
		assertEquals(0, menu().size());
		m_screen.m_canvas.setDisenableKey(false);

		// 自由スクロール
		for (int i = 0; i < 10 && m_screen.proc() == PROC_JPEGVIEW; i++) {
			// Steps at most 10 times, so a book that never leaves the frame view fails the next
			// assertion instead of looping forever.
			m_screen.key("DPAD_DOWN");
		}
		Set<ResOptionMenu> rscrl = EnumSet.of(ResOptionMenu.MENU, ResOptionMenu.MOVE, ResOptionMenu.ZOOM,
				ResOptionMenu.WHOLE_ON, ResOptionMenu.SEQUENCE_ON);
		// ROTATION_ON is expected only when the face reports rotation, so the expected set follows
		// the runtime configuration.
		if (m_screen.m_canvas.m_face.isRotation()) {
			rscrl.add(ResOptionMenu.ROTATION_ON);
		}
		assertEquals(rscrl, items());
		choose(ResOptionMenu.ZOOM);
		assertEquals(PROC_RSCRLZOOM, m_screen.proc());
		assertEquals(EnumSet.of(ResOptionMenu.BACK), items());
		choose(ResOptionMenu.BACK);
		m_screen.key("DPAD_CENTER");					// 吹き出し
		assertEquals(PROC_RSCRLBLN, m_screen.proc());
		assertEquals(EnumSet.of(ResOptionMenu.BACK), items());
		choose(ResOptionMenu.BACK);
		// BACK from either the zoom view or the balloon view returns to plain free scroll.
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		// 次のフレームへのスクロール中(描かないので進まない)
		m_screen.m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// The key is dispatched without taken(), so nothing draws the scroll along. This loop only
		// polls, for up to 500 × 10 ms, until the canvas thread has started the scroll.
		for (int i = 0; i < 500 && !m_screen.m_canvas.isScroll(); i++) {
			Thread.sleep(10);
		}
		assertTrue(m_screen.m_canvas.isScroll());
		// While a scroll is in progress the menu is empty.
		assertEquals(0, menu().size());
		// Settling draws again, which lets the scroll run to its end before the next step.
		m_screen.settle(500, 10000);

		// 文庫
		for (int i = 0; i < 10 && m_screen.proc() == PROC_RSCRLVIEW; i++) {
			// At most 10 steps to leave free scroll. The assertion below then requires that the
			// view reached is bunko.
			m_screen.key("DPAD_DOWN");
		}
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		assertEquals(EnumSet.of(ResOptionMenu.MENU, ResOptionMenu.MOVE), items());
		choose(ResOptionMenu.MOVE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The seek bar counts pages from zero.
		assertEquals("page 5 of 6", 4, ((SeekBar)dialog.findViewById(R.id.seekbar)).getProgress());
		// The negative button closes the dialog, and the bunko view must still be showing
		// afterwards.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tapBunko(46, 85);								// 挿絵のリンクを選んで
		tapBunko(46, 85);								// 開く
		assertEquals(PROC_BUNKOILLUST, m_screen.proc());
		assertEquals(EnumSet.of(ResOptionMenu.BACK), items());
		choose(ResOptionMenu.BACK);
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
	}
}
