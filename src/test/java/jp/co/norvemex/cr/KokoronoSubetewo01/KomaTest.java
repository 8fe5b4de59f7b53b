/*
 * Exercises the frame viewer with keys, taps and flicks, and by paging across segment boundaries,
 * judging state from single pixels. Red stands for koma 0, grey for the next koma, and white at
 * (150, 70) for koma 0's balloon. tap lets 300 ms pass on the main looper before calling taken, so
 * the single tap is confirmed. flick sends a three-event stroke over 60 ms, and pageTo presses a
 * key until the wanted segment is current.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_BUNKOVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_JPEGVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLVIEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KomaTest {
	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	private static boolean isRed(int c) {
		return ((c >> 16) & 0xff) > 150 && ((c >> 8) & 0xff) < 100;
	}

	private static boolean isGray(int c) {
		// Grey means a red channel between 40 and 90 with green and blue each within 8 of it. For
		// example, 0xff404242 passes: red 64, green and blue 66.
		int r = (c >> 16) & 0xff;
		return r > 40 && r < 90 && Math.abs(r - ((c >> 8) & 0xff)) < 8 && Math.abs(r - (c & 0xff)) < 8;
	}

	/** コマ0の吹き出し(白)が見えているか。見えていなければそこは赤 */
	private boolean balloon() {
		// Any colour other than opaque white or red fails the check, so a half-drawn frame is
		// reported instead of being read as no balloon.
		int c = m_screen.pixel(150, 70);
		assertTrue(Integer.toHexString(c), c == 0xffffffff || isRed(c));
		return c == 0xffffffff;
	}

	private void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
		// シングルタップの確定はダブルタップ待ちの後
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		m_screen.taken();
	}

	private void flick(int x0, int x1, int y) {
		long t = SystemClock.uptimeMillis();
		m_screen.touch(MotionEvent.ACTION_DOWN, t, t, x0, y);
		m_screen.touch(MotionEvent.ACTION_MOVE, t, t + 30, (x0 + x1) / 2, y);
		m_screen.touch(MotionEvent.ACTION_UP, t, t + 60, x1, y);
		m_screen.taken();
	}

	@Test
	public void stepsAndPagesByKeyAndTouchWithBalloonAndTransition() throws Exception {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		assertEquals(PROC_JPEGVIEW, m_screen.proc());
		assertTrue(isRed(m_screen.pixel(20, 235)));
		assertTrue(!balloon());

		m_screen.key("DPAD_CENTER");	// 次のステップ: 吹き出し
		assertTrue(balloon());
		m_screen.key("DPAD_RIGHT");		// 前のステップ
		assertTrue(!balloon());
		tap(160, 235);					// 次のステップ
		assertTrue(balloon());

		// 次のコマ: 右へ押し出し(旧コマの赤が右へ出ていく途中のフレームを数える)
		m_screen.m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		m_screen.m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// The key events above go straight to dispatchKeyEvent, so frames of the push-out can be
		// sampled while it runs.
		Set<Integer> edges = new HashSet<>();
		long end = System.currentTimeMillis() + 20000;
		// Each sample scans row 235 in 8-pixel steps from x = 4 for the first red pixel. When the
		// pixel 8 to its left is grey, that x is a boundary of the outgoing koma. Distinct
		// boundaries are collected until the right edge turns grey or 20 s pass.
		while (!isGray(m_screen.pixel(300, 235)) && System.currentTimeMillis() < end) {
			m_screen.settle(0, 50);
			int x = 4;
			while (x < 320 && !isRed(m_screen.pixel(x, 235))) {
				x += 8;
			}
			if (x > 4 && x < 320 && isGray(m_screen.pixel(x - 8, 235))) {
				edges.add(x);
			}
			Thread.sleep(20);
		}
		m_screen.settle(500, 10000);
		// At least three distinct boundary positions show that the transition drew intermediate
		// frames rather than jumping.
		assertTrue("frames " + edges, edges.size() >= 3);
		assertTrue(isGray(m_screen.pixel(20, 235)) && isGray(m_screen.pixel(300, 235)));

		flick(260, 60, 235);			// 左へフリック: 前のコマの最後のステップ
		assertTrue(isRed(m_screen.pixel(20, 235)));
		assertTrue(balloon());
		flick(60, 260, 235);			// 右へフリック: 次のコマ
		assertTrue(isGray(m_screen.pixel(20, 235)));
	}

	/** 数回まで key を押して、セグメント seg に入る */
	private void pageTo(String key, int seg) {
		// Stops after ten presses at most; the assertion then reports a segment that was never
		// reached.
		for (int i = 0; i < 10 && m_screen.m_canvas.m_master.getSegmentNo() != seg; i++) {
			m_screen.key(key);
		}
		assertEquals(seg, m_screen.m_canvas.m_master.getSegmentNo());
	}

	@Test
	public void pagingPastASegmentGoesOnInTheNextViewerAndBack() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		// Paging down passes from frames into free scroll and then into bunko. Paging up must land
		// on the last page of each viewer on the way back.
		pageTo("DPAD_DOWN", 1);
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		int c = m_screen.pixel(40, 235);		// 自由スクロールの先頭ページ(緑)
		assertTrue(Integer.toHexString(c), ((c >> 8) & 0xff) > 2 * ((c >> 16) & 0xff));
		pageTo("DPAD_DOWN", 2);
		assertEquals(PROC_BUNKOVIEW, m_screen.proc());
		pageTo("DPAD_UP", 1);
		assertEquals(PROC_RSCRLVIEW, m_screen.proc());
		c = m_screen.pixel(40, 235);			// 自由スクロールの最後のページ(紫)
		assertTrue(Integer.toHexString(c), (c & 0xff) > 2 * ((c >> 8) & 0xff));
		pageTo("DPAD_UP", 0);
		assertEquals(PROC_JPEGVIEW, m_screen.proc());
		assertTrue(isGray(m_screen.pixel(20, 235)));	// 最後のコマ
	}
}
