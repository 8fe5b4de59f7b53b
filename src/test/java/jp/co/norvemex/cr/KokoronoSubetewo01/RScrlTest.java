/*
 * Tests the free-scroll segment by reading pixel colours from Screen's display bitmap and by
 * querying the BSRScrl state. start() launches the app, steps into segment 1 and returns the
 * BSRScrl the canvas itself holds, so later reads show live state. Every input helper (key,
 * pageKey, menu, tap, drag) ends by settling, so assertions see what has actually been drawn. Each
 * test builds its own Screen, and close() stops it after the test.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLBLN;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLZOOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.time.Duration;

import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * The free-scroll segment (segment 1, BSRScrl) driven from BSViewer's start: keys, touches
 * through BSTouch and the option menu. The page is 240x640 dots (two 240x320 frames, light and
 * dark), shown at 133% from screen y 22; page 0 green with a balloon, page 1 purple with a
 * click event that jumps to page 0 (src/main/book/rscrl.py).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RScrlTest {
	/**
	 * Expected RGB values without alpha, matched within a tolerance by assertColour.
	 */
	private static final int GREEN = 0x28a03c;
	private static final int DARK_GREEN = 0x186024;
	private static final int PURPLE = 0x963cb4;
	private static final int GREY = 0x404040;
	private static final int WHITE = 0xffffff;

	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	/** 起動して DPAD_DOWN 3回(コマ0、ステップ1、コマ1)で縦スクロールの1ページ目へ */
	private BSRScrl start() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		for (int i = 0; i < 3; i++) {
			m_screen.key("DPAD_DOWN");
		}
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		assertEquals(1, m_screen.m_canvas.m_master.getSegmentNo());
		// This is the object the canvas drives, not a copy, so its getters follow each later
		// input.
		return m_screen.m_canvas.m_rscrl;
	}

	/** ページが替わるキー(しおりの保存を待つ) */
	private void pageKey(String name) {
		m_screen.key(name);
		// Settle returns only after 1500 ms without a redraw while the canvas thread rests, with a
		// limit of 10 s.
		m_screen.settle(1500, 10000);
	}

	private void assertColour(String what, int rgb, int x, int y) {
		int c = m_screen.pixel(x, y);
		for (int s = 0; s < 24; s += 8) {
			// For s = 0, 8 and 16 the shift picks blue, green and red, and alpha is never
			// compared. Each channel must differ by less than 12. For example, 0x2aa23a passes
			// against GREEN 0x28a03c, since every channel is off by 2.
			assertTrue(what + ": " + Integer.toHexString(c), Math.abs((c >> s & 0xff) - (rgb >> s & 0xff)) < 12);
		}
	}

	private MenuItem menuItem(ResOptionMenu item) {
		RoboMenu menu = new RoboMenu(m_screen.m_viewer);
		m_screen.m_viewer.onPrepareOptionsMenu(menu);
		// Returns null when the item is not offered, which balloonViewBackAndExecution relies on.
		return menu.findItem(item.ordinal());
	}

	/** オプションメニューから選ぶ(メニューに無ければ失敗) */
	private void menu(ResOptionMenu item) {
		MenuItem mi = menuItem(item);
		assertNotNull(item + " in the menu", mi);
		m_screen.m_viewer.onOptionsItemSelected(mi);
		// Unlike choose() in OptionMenuTest, this waits only for a 500 ms quiet period and does
		// not poll the pending menu code.
		m_screen.settle(500, 10000);
	}

	/** シングルタップ(ダブルタップ待ちの 200ms を過ごす) */
	private void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		m_screen.settle(300, 5000);
	}

	/** 6回に分けてなぞり、止めてから離す(慣性スクロールなし) */
	private void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x0, y0);
		for (int i = 1; i <= 6; i++) {
			// Step i sits i/6 of the way along. For drag(160,300,160,180), y runs 280, 260, …, 180
			// with event times 20 ms apart. ACTION_UP comes at t+420, 300 ms after the last move
			// at t+120, so the finger has stopped before release.
			m_screen.touch(MotionEvent.ACTION_MOVE, t, t + 20 * i, x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6);
			Thread.sleep(30);
		}
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 420, x1, y1);
		m_screen.settle(500, 10000);
	}

	private static int offsetY(BSRScrl r) {
		// Index 1 is the vertical offset of the page in the current bank.
		return r.getPageOffset(r.getRScrlBank())[1];
	}

	@Test
	public void stepsFramesAndScrollsByDragAndKey() throws Exception {
		BSRScrl r = start();
		assertColour("page 0 frame 0", GREEN, 60, 240);
		m_screen.key("DPAD_DOWN");
		// One key within page 0 advances to frame 1 without changing the page.
		assertEquals(1, r.getRScrlFrameNo(r.getRScrlBank()));
		assertColour("page 0 frame 1", DARK_GREEN, 60, 240);
		pageKey("DPAD_DOWN");
		assertEquals(1, r.getRScrlPageNo());
		assertColour("page 1 frame 0", PURPLE, 60, 240);
		pageKey("DPAD_UP");
		assertEquals(0, r.getRScrlPageNo());
		// Going back from page 1 lands on the last frame of page 0, not the first.
		assertColour("back on the last frame of page 0", DARK_GREEN, 60, 240);
		m_screen.key("DPAD_UP");
		assertColour("page 0 frame 0", GREEN, 60, 240);

		// なぞると自由スクロールになり、ページが指について動く
		drag(160, 300, 160, 180);
		// Dragging switches the view into sequential scroll.
		assertTrue(r.isRScrlSeqScrl());
		int y = offsetY(r);
		// The finger moved 120 screen pixels, which at 133% is at most 90 page dots, hence the
		// upper bound.
		assertTrue("dragged to " + y, y > 0 && y <= 90);
		assertColour("frame 0 stays at the top", GREEN, 60, 40);
		assertColour("frame 1 comes up from below", DARK_GREEN, 60, 440);
		// 自由スクロール中のキーは 80 ドット(133% で 60)ずつ
		m_screen.key("DPAD_DOWN");
		assertEquals(y + 60, offsetY(r));
	}

	@Test
	public void zoomsInAndOut() {
		BSRScrl r = start();
		// The scale at which the page fits, saved as the reference for the zoom checks.
		int fit = r.getScale();
		menu(ResOptionMenu.ZOOM);
		assertEquals(PROC_RSCRLZOOM, m_screen.proc());
		m_screen.key("DPAD_RIGHT");
		assertTrue(r.getScale() > fit);
		assertColour("the 1 grows", WHITE, 206, 240);
		// ズームボタン(右下、縮小はその左)
		int[] scr = m_screen.m_canvas.m_BSImage.getScrDisp();
		// These are offsets from the bottom-right corner of the screen area returned by
		// getScrDisp. The assertion below shows that this tap restores the fit scale.
		tap(scr[2] - 48, scr[3] - 16);
		assertEquals(fit, r.getScale());
		m_screen.key("DPAD_LEFT");
		int out = r.getScale();
		assertTrue(out < fit);
		menu(ResOptionMenu.BACK);
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		// The scale chosen in the zoom view is kept after BACK.
		assertEquals(out, r.getScale());
		// At this scale the page is narrower than the screen, so x = 8 falls in the grey margin.
		assertColour("narrower than the screen", GREY, 8, 240);
		assertColour("page", GREEN, 60, 240);
	}

	@Test
	public void wholeViewAndSequentialScrollOnAndOff() {
		BSRScrl r = start();
		menu(ResOptionMenu.WHOLE_ON);
		assertTrue(r.isWholeView());
		assertColour("margin", GREY, 40, 240);
		assertColour("frame 1 in the whole page", DARK_GREEN, 120, 400);
		menu(ResOptionMenu.WHOLE_OFF);
		assertFalse(r.isWholeView());
		assertColour("frame 0 at fit", GREEN, 40, 240);

		menu(ResOptionMenu.SEQUENCE_ON);
		assertTrue(r.isRScrlSeqScrl());
		m_screen.key("DPAD_DOWN");
		// In sequential scroll one key moves by 60 instead of advancing a frame.
		assertEquals("scrolled, not stepped", 60, offsetY(r));
		menu(ResOptionMenu.SEQUENCE_OFF);
		assertFalse(r.isRScrlSeqScrl());
		// Turning sequential scroll off snaps the view to a frame boundary. 320 is the height of
		// one frame in page dots.
		assertEquals("back on a frame", 320, offsetY(r));
		assertColour("frame 1", DARK_GREEN, 60, 240);
	}

	@Test
	public void balloonViewBackAndExecution() {
		BSRScrl r = start();
		m_screen.key("DPAD_CENTER");
		assertEquals(PROC_RSCRLBLN, m_screen.proc());
		assertColour("balloon", WHITE, 80, 220);
		// Only a balloon with something to run offers EXECUTION.
		assertNull("a plain balloon has nothing to run", menuItem(ResOptionMenu.EXECUTION));
		menu(ResOptionMenu.BACK);
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		assertColour("balloon gone", GREEN, 80, 220);

		// 2ページ目のクリックイベントをタップ、EXECUTION で 1ページ目へ飛ぶ
		m_screen.key("DPAD_DOWN");
		// The first key moves to frame 1, and this one crosses to page 1.
		pageKey("DPAD_DOWN");
		assertEquals(1, r.getRScrlPageNo());
		// Tapping the click event opens the balloon state for it.
		tap(80, 220);
		assertEquals(PROC_RSCRLBLN, m_screen.proc());
		menu(ResOptionMenu.EXECUTION);
		// The jump to page 0 loads another page, so this waits for a longer quiet period before
		// checking.
		m_screen.settle(1500, 10000);
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		assertEquals(0, r.getRScrlPageNo());
		assertColour("page 0", GREEN, 60, 240);
	}
}
