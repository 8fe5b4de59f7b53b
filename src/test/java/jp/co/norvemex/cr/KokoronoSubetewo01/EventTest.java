/*
 * Each test starts the viewer through Screen and then drives keys, dialog buttons, lifecycle calls
 * or configuration changes. It checks the process state, the latest dialog, single pixels and the
 * automatic bookmark row in the bookmark database. Some tests change one packaged asset first:
 * they copy it, patch a few bytes and hand the copy to the viewer through a stub fast-boot object
 * before the screen settles. Dialog answers go through click, which settles the screen afterwards,
 * so the assertions that follow see the effect of the answer.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import static jp.co.telteno.android.bsreader.common.BSDef.PROC_JPEGVIEW;
import static jp.co.telteno.android.bsreader.common.BSDef.PROC_RSCRLVIEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import jp.co.telteno.android.bsreader.bookmark.BookmarkBase;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.common.BSBookIndex;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.error.ErrorString;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.setting.BSSetting;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventTest {
	private Screen m_screen;

	@After
	public void close() throws Exception {
		m_screen.close();
	}

	private Screen start() {
		m_screen = new Screen();
		m_screen.settle(1000, 30000);
		return m_screen;
	}

	/** 起動して、name の中身をタイトルが読む前に data に差し替える(キャンバスの m_fb: 先読み済みファイルの受け口) */
	private Screen start(final String name, final byte[] data) {
		m_screen = new Screen();
		// The stub has to be installed before the first settle, because the viewer's reading
		// happens while settling; every buffer query reports nothing preloaded.
		m_screen.m_canvas.m_fb = new AbstractBSFastBoot() {
			// Only the named file is served, and it comes back as a fresh copy on each call, so
			// each read sees the patched bytes as given; any other name gets null.
			public byte[] getFileDirect(String fileName) { return fileName.equals(name) ? data.clone() : null; }
			public boolean FastBoot(int nextSearchNum) { return true; }
			public int getNextSearchBuf() { return -1; }
			public boolean IsExistMasterBuf() { return false; }
			public boolean IsExistFaceBuf() { return false; }
			public boolean IsExistProgBuf() { return false; }
			public boolean IsExistContentsBuf() { return false; }
			public byte[] getMasterBuf() { return null; }
			public byte[] getFaceBuf() { return null; }
			public byte[] getProgBuf() { return null; }
			public byte[] getContentsBuf() { return null; }
		};
		m_screen.settle(1000, 5000);
		return m_screen;
	}

	/** 最後に出たダイアログのボタンを押す */
	private AlertDialog click(int button) {
		// Takes the most recent dialog from the shadow. If the expected dialog has not been shown
		// yet, this is an older dialog or null, and the button lookup then fails.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Settles after the click so that whatever the button starts has run before the caller
		// asserts.
		m_screen.settle(500, 10000);
		return dialog;
	}

	/** データベースの自動しおり(type 0) */
	private BookmarkDetail autoBookmark() {
		// Opens the database with the same helper arguments as the other tests, finds this book's
		// row by its GUID and reads its type-0 detail. The connection is closed before the detail
		// is returned.
		BookmarkDBUtil db = new BookmarkDBUtil(new BookmarkDBHelper(m_screen.m_viewer, 5, 3, 0));
		BookmarkDetail detail = db.selectBookDetail(db.selectBookmark(BSFace.getGuid()), 0);
		db.close();
		return detail;
	}

	/**
	 * Reads the whole packaged asset; try-with-resources closes the stream even when the read
	 * throws.
	 */
	private static byte[] asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	private static boolean isRed(int c) {
		// Red means a red channel above 150 and green below 100; blue is ignored. For example,
		// 0xffc83232 has red 200 and green 50, so it counts.
		return ((c >> 16) & 0xff) > 150 && ((c >> 8) & 0xff) < 100;
	}

	/** ページが横長に割り付けられているか */
	private boolean wide() {
		// Compares entries 2 and 3 of the page's display array; the page counts as wide only when
		// entry 2 is larger.
		int[] disp = m_screen.m_canvas.m_BSImage.getDisp();
		return disp[2] > disp[3];
	}

	/** 画面の向きを変え、BSViewer に構成の変更を伝える */
	private void turn(String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		// The viewer is told of the change by calling onConfigurationChanged directly with the
		// configuration after the new qualifiers.
		m_screen.m_viewer.onConfigurationChanged(m_screen.m_viewer.getResources().getConfiguration());
		m_screen.settle(500, 10000);
	}

	@Test
	public void backKeyAsksToFinishNoGoesOnYesEndsWithPlaceSaved() {
		// One DPAD_DOWN moves to step 1 of koma 0, which is the place the automatic bookmark must
		// hold at the end.
		Screen s = start();
		s.key("DPAD_DOWN");
		s.key("BACK");
		// The first BACK is answered No. The title proves it was the finish question, and the
		// viewer stays in JPEG view without finishing.
		AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ResourceString.getResString(ResString.APP_FINISH_DIALOG_TITLE), shadowOf(dialog).getTitle());
		assertFalse(s.m_viewer.isFinishing());
		assertEquals(PROC_JPEGVIEW, s.proc());

		// A second BACK answered Yes finishes the activity, and the automatic bookmark then reads
		// koma 0, step 1.
		s.key("BACK");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.m_viewer.isFinishing());
		BookmarkDetail place = autoBookmark();
		assertEquals(0, place.komaNO);
		assertEquals(1, place.stepNO);
	}

	@Test
	public void finishingAfterASkippedSaveAndWithoutABookmarkRowSavesThePlace() throws Exception {
		// 設定に署名がないと保存は飛ばされる: 書き込み中のままにはならない
		Screen s = start();
		PreferenceManager.getDefaultSharedPreferences(s.m_viewer).edit().remove("RSHEAD_SIG").commit();
		s.key("BACK");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.m_viewer.isFinishing());
		// isUpdate is false after finishing both here, where the save was skipped, and in the
		// second half, where it ran.
		assertFalse(BookmarkDBUtil.isUpdate());
		s.close();

		// この作品のしおりがない(ほかの作品に押し出された)ときも、終了で今の場所を書く
		s = start();
		s.key("DPAD_DOWN");
		// Both the book table and the detail table are emptied before BACK, so no row exists for
		// this book; finishing must still write one, and step 1 is read back.
		SQLiteDatabase db = new BookmarkDBHelper(s.m_viewer, 5, 3, 0).getWritableDatabase();
		db.delete(BookmarkBase.TABLE_NAME, null, null);
		db.delete(BookmarkDetail.TABLE_NAME, null, null);
		db.close();
		s.key("BACK");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.m_viewer.isFinishing());
		assertFalse(BookmarkDBUtil.isUpdate());
		assertEquals(1, autoBookmark().stepNO);
	}

	@Test
	public void pauseStopsVibrationAndSavesPlaceResumeGoesOn() throws Exception {
		Screen s = start();
		s.key("DPAD_DOWN");
		// コマ1へ: 振動イベントが始まったところで中断する
		s.m_viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// The DPAD_DOWN above is dispatched directly and not followed by a settle, so the loop
		// below can catch the vibration while it is still running.
		ShadowVibrator vibrator = shadowOf((Vibrator)s.m_viewer.getSystemService(Context.VIBRATOR_SERVICE));
		// Polls in slices of about 10 ms for up to 30 s until the shadow vibrator reports
		// vibrating; the assertion after the loop fails if it never started.
		for (long end = System.currentTimeMillis() + 30000; !vibrator.isVibrating() && System.currentTimeMillis() < end; ) {
			s.settle(0, 10);
			Thread.sleep(10);
		}
		assertTrue(vibrator.isVibrating());
		// Pausing must both stop the vibration and write koma 1 as the automatic bookmark.
		new Instrumentation().callActivityOnPause(s.m_viewer);
		assertFalse(vibrator.isVibrating());
		assertEquals(1, autoBookmark().komaNO);

		// After resume, DPAD_UP returns to koma 0, whose left middle pixel must be red again.
		new Instrumentation().callActivityOnResume(s.m_viewer);
		s.settle(500, 10000);
		s.key("DPAD_UP");
		assertTrue(isRed(s.pixel(s.m_display.getWidth() / 4, s.m_display.getHeight() / 2)));
	}

	@Test
	public void turningTheScreenLaysThePageOutAgainUnlessRotationIsOff() throws Exception {
		// 自由スクロールのセグメントを回転できる作品(5.3、端末 ID 30 のスマートフォン)にする
		byte[] plain = asset("face0001.bin");
		// The copy grows by four zero bytes, of which only the last is set, to 0x02. Byte 48
		// receives the old length cast to a byte, which wraps if the asset is 256 bytes or longer.
		byte[] face = Arrays.copyOf(plain, plain.length + 4);
		face[4] = 5;
		face[5] = 3;
		face[48] = (byte)plain.length;		// 端末ビットマップ
		face[50] = 4;
		face[plain.length + 3] = 0x02;
		Screen s = start("face0001.bin", face);
		// Presses DPAD_DOWN at most ten times, stopping as soon as segment 1 is current.
		for (int i = 0; i < 10 && s.m_canvas.m_master.getSegmentNo() != 1; i++) {
			s.key("DPAD_DOWN");
		}
		assertEquals(PROC_RSCRLVIEW, s.proc());
		assertFalse(wide());

		// Adding the land qualifier must lay the free-scroll page out wide.
		turn("+land");
		assertTrue(wide());

		// ROTATION_OFF is chosen through a prepared RoboMenu, looked up by its enum ordinal. After
		// that, turning back to portrait must leave the layout wide.
		RoboMenu menu = new RoboMenu(s.m_viewer);
		s.m_viewer.onPrepareOptionsMenu(menu);
		s.m_viewer.onOptionsItemSelected(menu.findItem(ResOptionMenu.ROTATION_OFF.ordinal()));
		s.settle(500, 10000);
		turn("+port");
		assertTrue(wide());
	}

	@Test
	public void stepEventsOpenUrlAndVibrate() {
		Screen s = start();
		s.key("DPAD_DOWN");
		// Step 1 of koma 0 shows a URL dialog. Yes must start an ACTION_VIEW intent whose data
		// equals the dialog's message.
		AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.example.com/", shadowOf(dialog).getMessage().toString());
		Intent view = shadowOf(s.m_viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/", view.getDataString());

		// The next step vibrates, and the shadow reports a duration of 500 ms.
		s.key("DPAD_DOWN");
		Vibrator vibrator = (Vibrator)s.m_viewer.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void stepSoundPlaysOnlyWithSoundOn() {
		// コマ0のステップ0の音: BSMedia が書き出した WAV を MediaPlayer で鳴らす
		String wav = "/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/audio.wav";
		// Registering media info for the file path lets ShadowMediaPlayer accept it as a source
		// with a 60000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer the viewer creates is recorded, so the list size counts how many
		// players it made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Screen s = start();
		// Starting alone must create exactly one player, and that player must be playing the
		// step-0 sound.
		assertEquals(1, players.size());
		assertTrue(players.get(0).isReallyPlaying());

		// 設定で音を切り、ステップ0に戻る
		PreferenceManager.getDefaultSharedPreferences(s.m_viewer).edit()
				.putString("sound_setting", BSSetting.getSoundSettingValues(s.m_viewer.getResources())[0]).commit();
		// The sound preference is set to the first value from the settings resources, and
		// reflectSetting pushes it into the media layer before the step changes.
		BSMedia.reflectSetting(s.m_viewer);
		// Down opens step 1's dialog, which is answered No, and up returns to step 0. With sound
		// off, a second player is made but does not play, and the first has reached END.
		s.key("DPAD_DOWN");
		click(DialogInterface.BUTTON_NEGATIVE);
		s.key("DPAD_UP");
		assertEquals(2, players.size());
		assertFalse(players.get(0).isReallyPlaying());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertFalse(players.get(1).isReallyPlaying());
	}

	@Test
	public void obfuscatedSegmentIsShownLikePlainOnes() throws Exception {
		Screen s = start();
		byte[] face = asset("face0000.bin");
		// Bytes 6 and 7 of the face asset must read 0xFF and 0x38, and koma 0's file must not hold
		// 'P' at byte 5. Even so, the screen must show koma 0 in red.
		assertEquals(0xFF, face[6] & 0xFF);
		assertEquals(0x38, face[7] & 0xFF);
		byte[] koma = asset("k0000_0000.bin");
		assertNotEquals("koma 0 scrambled on disk", 'P', koma[5]);
		assertTrue(isRed(s.pixel(s.m_display.getWidth() / 4, s.m_display.getHeight() / 2)));
	}

	@Test
	public void missingPageFileAsksToRetryOrEnd() throws Exception {
		// セグメント0のファイル数を 2 から 3 に: k0000_0002.bin はない
		byte[] face = asset("face0000.bin");
		// Byte 12 is rebuilt with only the two bits named by entries 0 and 1 of the table for
		// index 0.
		int[] bits = BSTerminalInfo.getObfusvateTable(0);
		face[12] = (byte)((1 << bits[0]) | (1 << bits[1]));	// 3 を難読化したもの
		Screen s = start("face0000.bin", face);
		// Starting with this face shows the retry-or-end dialog; after No the app keeps running.
		AlertDialog retry = click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR), shadowOf(retry).getTitle());
		assertFalse(s.m_viewer.isFinishing());

		// Two steps down reach the absent koma again, which must raise a new dialog object with
		// the same title.
		s.key("DPAD_DOWN");
		s.key("DPAD_DOWN");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(retry, again);
		assertEquals(ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR), shadowOf(again).getTitle());

		// 読み続けて、ないコマへまた進むと同じ問い合わせになる
		AlertDialog answered = click(DialogInterface.BUTTON_NEGATIVE);
		s.key("DPAD_UP");
		s.key("DPAD_DOWN");
		s.key("DPAD_DOWN");
		again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals(answered, again);
		assertEquals(ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR), shadowOf(again).getTitle());
		shadowOf(again).clickOnItem(0);
		s.settle(500, 10000);
		assertTrue(s.m_viewer.isFinishing());
		assertEquals(1, autoBookmark().komaNO);
	}

	@Test
	public void contentsEntryOfAnotherViewModeIsListedWithoutItsPage() throws Exception {
		// 目次の 1 件目を表示モード 2 に(ページの文字列は 1 と 3 にだけある)
		byte[] master = asset("master.bin");
		// In a little-endian view of master.bin, the int at 0 gives a position whose int at +8 is
		// the table offset. The short at table + (int at table + 4) + 6 is set to 2.
		ByteBuffer b = ByteBuffer.wrap(master).order(ByteOrder.LITTLE_ENDIAN);
		int table = b.getInt(b.getInt(0) + 8);
		b.putShort(table + b.getInt(table + 4) + 6, (short)2);
		Screen s = start("master.bin", master);
		// The book must still open in JPEG view, and the menu index keeps all 3 entries, but only
		// entry 0 loses its summary.
		assertEquals(PROC_JPEGVIEW, s.proc());
		List<Map<String, String>> index = s.m_canvas.m_face.getMenuIndexData();
		assertEquals(3, index.size());
		assertNull(index.get(0).get(BSBookIndex.SUMMARY_KEY));
		assertNotNull(index.get(1).get(BSBookIndex.SUMMARY_KEY));
	}

	@Test
	public void faceOfUnsupportedVersionIsRefused() throws Exception {
		byte[] face = asset("face0000.bin");
		// With byte 4 set to 6, start must fail with the file-version message, and after the No
		// button the activity is finishing.
		face[4] = 6;
		Screen s = start("face0000.bin", face);
		AlertDialog dialog = click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ErrorString.getErrorString(ErrorCode.ERRCODE_FILEVERSION), shadowOf(dialog).getMessage());
		assertTrue(s.m_viewer.isFinishing());
	}
}
