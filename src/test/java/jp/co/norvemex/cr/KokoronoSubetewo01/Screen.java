/*
 * Launches BSViewer through Robolectric, takes the BSCanvas as the first child of the content
 * view, and keeps an ARGB bitmap of the canvas's size as the display. settle draws into that
 * bitmap whenever the canvas asks. The canvas works on its own thread while the main looper only
 * runs when the test idles it, so every input method ends by waiting. taken polls the canvas's
 * pending key and menu codes, and settle idles the looper and redraws until drawing goes quiet.
 * Callers must call close() so the canvas thread ends.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_DL;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_JPEGVIEW;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Android's part for the viewer under Robolectric: starts BSViewer as the launcher does,
 * runs the main looper for the canvas thread, is the display the canvas draws into, and sends keys.
 */
class Screen {
	final BSViewer	m_viewer;
	final BSCanvas	m_canvas;
	final Bitmap	m_display;
	/**
	 * The canvas thread. resting() reads its state, and close() waits for it to end.
	 */
	private final Thread	m_runner;

	Screen() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.co.norvemex.cr.KokoronoSubetewo01", BSViewer.class.getName());
		// setup() takes the activity through create, start and resume, so the canvas is laid out
		// before its size is read below.
		m_viewer = Robolectric.buildActivity(BSViewer.class, launch).setup().get();
		m_canvas = (BSCanvas)((ViewGroup)m_viewer.findViewById(android.R.id.content)).getChildAt(0);
		// Sized once, from the canvas size after layout.
		m_display = Bitmap.createBitmap(m_canvas.getWidth(), m_canvas.getHeight(), Bitmap.Config.ARGB_8888);
		m_runner = m_canvas.m_runner;
	}

	/** アプリを終了させ、キャンバスのスレッドが終わるまで待つ */
	void close() throws InterruptedException {
		m_canvas.exit();
		// Each round idles the main looper so the exiting thread can finish. The limit of 1000
		// rounds stops the wait if the thread never ends.
		for (int i = 0; i < 1000 && m_runner.isAlive(); i++) {
			settle(0, 10);
		}
	}

	/** 表示中の処理番号(3:コマ 4:縦スクロール 22:文庫 ...)、なければ0 */
	int proc() {
		int sp = m_canvas.getProcSP();
		// The top of the stack is at sp - 1, and an empty stack gives 0.
		return sp > 0 ? m_canvas.getProcStack(sp - 1) : 0;
	}

	/** ビューアが表示されてキーを受け付けるか(13:ファイル読み込み中でなく) */
	private boolean shown() {
		int sp = m_canvas.getProcSP();
		int proc = sp > 0 ? m_canvas.getProcStack(sp - 1) : 0;
		return proc >= PROC_JPEGVIEW && proc != PROC_DL && m_canvas.isProcLoop(sp - 1);
	}

	/** キャンバスのスレッドが休んでいる(表示ループの sleep かダイアログ待ち)か */
	private boolean resting() {
		Thread.State state = m_runner.getState();
		// A terminated thread also counts as resting, so settle can still return after the thread
		// has exited.
		return state == Thread.State.TIMED_WAITING || state == Thread.State.WAITING || state == Thread.State.TERMINATED;
	}

	/** ビューアが表示されてキーを受け付け(13:ファイル読み込み中でなく)、描画が quietMs の間止まるまで(最大 maxMs)メインスレッドを回して描く */
	void settle(long quietMs, long maxMs) {
		long now = System.currentTimeMillis();
		long end = now + maxMs;
		long last = now;
		while (now < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each redraw restarts the quiet period.
			if (m_canvas.isUpdate() || m_canvas.isDirty()) {	// 描画要求か、Android が描き直す invalidate
				m_canvas.draw(new Canvas(m_display));
				last = now;
			}
			else if (now - last >= quietMs && (shown() && resting() || m_viewer.isFinishing())) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			now = System.currentTimeMillis();
		}
	}

	/** キーを押して離す(名前は KeyEvent の KEYCODE_ を除いたもの) */
	void key(String name) {
		int code = KeyEvent.keyCodeFromString(name);
		m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		taken();
	}

	/** 送ったキー(タッチからのものも)とオプションメニューの項目をキャンバスのスレッドが受け取るまで描きながら待ち、落ち着くまで待つ */
	void taken() {
		// A nonzero key code or a menu code of 0 or more means the canvas thread has not yet taken
		// the input. Up to 500 short settles are tried before the full settle.
		for (int i = 0; i < 500 && (m_canvas.getKeyCode() != 0 || m_canvas.getActionOptionMenuCode() >= 0); i++) {
			settle(10, 20);
		}
		settle(500, 10000);
	}

	/** キャンバスへのタッチ(BSTouch が受ける) */
	void touch(int action, long down, long at, int x, int y) {
		// The down time and event time are passed separately so that the up and move events belong
		// to the same gesture as their down.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		m_canvas.dispatchTouchEvent(e);
		e.recycle();
	}

	int pixel(int x, int y) {
		return m_display.getPixel(x, y);
	}

	void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			m_display.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
