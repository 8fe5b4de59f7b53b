package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOILLUST;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOVIEW;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bunko segment (segment 2, mode 4, bunko/BSBunko) of the shipped book, reached from the start by keys.
 * Colours from src/main/book/bunko.py.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BunkoTest {
	private static final int	INK		= 0x1e1e46;		// glyph sheet ink
	private static final int	PAGE1	= 0xfff4d6;		// page 1 background
	private static final int	PAGE2	= 0xd6e8ff;		// page 2 background
	private static final int	SUN		= 0xfad228;		// the sun of illustration 0
	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	/** the display point of a point of the 240x260 bunko page */
	private int[] at(int x, int y) {
		int[] disp = new int[4], scr = new int[4];
		m_screen.m_canvas.m_BSImage.getAllDispSize(disp, scr, new int[4]);
		// Page point scaled by scr/disp size and moved by the screen origin, with integer
		// truncation. E.g. scr = {40, 10, 480, 520} and a 240x260 page: (120, 130) gives (40 +
		// 240, 10 + 260) = (280, 270).
		return new int[] {scr[0] + x * scr[2] / disp[2], scr[1] + y * scr[3] / disp[3]};
	}

	/** the display pixel at a point of the page is rgb, give or take 8 a channel (the offscreens are RGB_565) */
	private void assertColour(String what, int rgb, int x, int y) {
		int[] p = at(x, y);
		int c = m_screen.pixel(p[0], p[1]);
		// Checks blue, green and red in turn and ignores alpha. The first channel off by more than
		// 8 fails with both colours in hex.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((c >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
				assertEquals(what, Integer.toHexString(rgb), Integer.toHexString(c & 0xffffff));
			}
		}
	}

	private void tap(int x, int y) {
		int[] p = at(x, y);
		touch(p[0], p[1], p[0], p[1]);
	}

	/** a finger from (x1, y1) to (x2, y2) on the canvas in 100 ms; the tap timer runs out after it */
	private void touch(int x1, int y1, int x2, int y2) {
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x1, y1);
		m_screen.touch(MotionEvent.ACTION_MOVE, t, t + 50, x2, y2);
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 100, x2, y2);
		// Runs the delayed tap message, so a lone tap is handled before the next gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		m_screen.settle(500, 10000);
	}

	@Test
	public void pagesTurnByKeyAndTouchAndTheIllustrationOpens() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		// Seven DPAD_DOWN presses from the start reach page 0 of the bunko segment.
		for (int i = 0; i < 7; i++) {
			m_screen.key("DPAD_DOWN");
		}
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		assertEquals(2, m_screen.m_canvas.m_master.getSegmentNo());
		assertEquals(0, m_screen.m_canvas.m_bunko.getBunkoNo());
		assertColour("glyph 0 of the sheet, first in the second column", INK, 170, 34);
		assertColour("page1", PAGE1, 120, 220);

		m_screen.key("DPAD_DOWN");
		assertEquals(1, m_screen.m_canvas.m_bunko.getBunkoNo());
		assertColour("page2", PAGE2, 120, 220);
		m_screen.key("DPAD_UP");
		assertEquals(0, m_screen.m_canvas.m_bunko.getBunkoNo());
		touch(100, 200, 300, 200);		// swipe right: next page (right-to-left book)
		assertEquals(1, m_screen.m_canvas.m_bunko.getBunkoNo());
		assertColour("page2", PAGE2, 120, 220);
		// Swipe left: back to page 1.
		touch(300, 200, 100, 200);
		assertEquals(0, m_screen.m_canvas.m_bunko.getBunkoNo());
		assertColour("page1", PAGE1, 120, 220);

		// the thumbnail link: the first tap picks it, a tap on it opens illustration 0, a tap closes it
		tap(46, 85);
		tap(46, 85);
		assertEquals(PROC_BUNKOILLUST, m_screen.proc());
		assertColour("sun", SUN, 160, 70);
		tap(46, 85);
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		// Once the illustration is closed, the same point shows page 1 again.
		assertColour("page1", PAGE1, 160, 70);
	}
}
