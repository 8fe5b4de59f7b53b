package jp.co.telteno.android.bsreader.jpeg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.norvemex.cr.KokoronoSubetewo01.BSViewer;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.graphics.Image;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BSKomaTransTest {
	private AbstractBSCanvas m_canvas;
	private Canvas m_screen;

	/** 描画要求があれば画面に描く(onDraw の代わり) */
	private void pump() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		if (m_canvas.isUpdate()) {
			m_canvas.draw(m_screen);
		}
		Thread.sleep(10);
	}

	private static int[] pixels(Image img) {
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getPixels(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return px;
	}

	private static boolean isRed(int c) {
		return ((c >> 16) & 0xff) > 150 && (c & 0xff) < 100;
	}

	@Test
	public void komaChangeRunsTransitionFramesAndEndsOnNewKoma() throws Exception {
		BSViewer viewer = Robolectric.buildActivity(BSViewer.class).setup().get();
		m_canvas = (AbstractBSCanvas) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		m_screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

		// コマ0 (赤) が表示されるまで
		long limit = System.currentTimeMillis() + 60000;
		while (m_canvas.m_koma == null || m_canvas.getProcSP() == 0
				|| !m_canvas.isProcLoop(m_canvas.getProcSP() - 1)
				|| !isRed(m_canvas.m_BSImage.m_imgDisp.getBitmap().getPixel(5, 300))) {
			assertTrue("koma 0 not shown", System.currentTimeMillis() < limit);
			pump();
		}
		// ステップ1 (吹き出し) へ
		int[] old = pixels(m_canvas.m_BSImage.m_imgDisp);
		m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		while (Arrays.equals(old, pixels(m_canvas.m_BSImage.m_imgDisp))) {
			assertTrue("step 1 not shown", System.currentTimeMillis() < limit);
			pump();
		}
		pump();
		old = pixels(m_canvas.m_BSImage.m_imgDisp);

		// コマ1へ: 旧画面とも新画面とも違うフレームを数え、新画面に落ち着くまで
		m_canvas.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		int nFrames = 0;
		int nStill = 0;
		int[] last = old;
		while (nFrames == 0 || nStill < 10) {
			assertTrue("frames seen: " + nFrames, System.currentTimeMillis() < limit);
			pump();
			int[] disp = pixels(m_canvas.m_BSImage.m_imgDisp);
			int[] fore = pixels(m_canvas.m_BSImage.m_imgFore);
			if (Arrays.equals(disp, fore)) {
				nStill++;
			}
			else {
				nStill = 0;
				if (!Arrays.equals(disp, old) && !Arrays.equals(disp, last)) {
					nFrames++;
					last = disp;
				}
			}
		}
		assertTrue("frames seen: " + nFrames, nFrames >= 3);
		assertFalse(Arrays.equals(old, pixels(m_canvas.m_BSImage.m_imgDisp)));
	}
}
