/*
 * Starts the viewer under Robolectric with native graphics and checks that it opens in JPEG-view
 * processing on segment 0, with koma 0 drawn red at the left middle of the display.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_JPEGVIEW;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BSViewerTest {
	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	@Test
	public void startShowsFirstKomaOfSegmentZero() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		assertEquals(PROC_JPEGVIEW, m_screen.proc());
		assertEquals(0, m_screen.m_canvas.m_master.getSegmentNo());
		int c = m_screen.pixel(m_screen.m_display.getWidth() / 4, m_screen.m_display.getHeight() / 2);
		// Masking a channel with 0xc0 keeps only its top two bits, so red must be at least 192 and
		// green below 64.
		assertEquals("red koma 0", 0xc0, (c >> 16) & 0xc0);
		assertEquals("red koma 0", 0, (c >> 8) & 0xc0);
	}
}
