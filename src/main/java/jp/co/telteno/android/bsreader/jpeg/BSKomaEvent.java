/*
 * Runs one koma event, chosen by number. setupKomaEvent and setupKomaEvent2 reset the state fields
 * and decide whether the event needs timed work. URL, phone, mail, sound and flag events act at
 * once during setup and leave m_fEvent false. For timed events, komaEvent advances one tick per
 * call and sets the canvas update flag, and paintKomaEvent draws the current frame, shifted by the
 * shake value or replaced by the blink buffer. Setup must run before ticks and paints, because the
 * three methods share m_fEvent, m_nEventCount and m_nEventVibration.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSKomaEvent implements BSDef {
	/** 駒イベント番号 */
	private int m_nEventNo;
	/** 駒イベント制御フラグ */
	private boolean m_fEvent;
	/** 駒イベント実行時間 */
	private int m_nEventTime;
	/** 駒イベント経過時間 */
	private int m_nEventCount;
	/** 駒イベント(バイブ)の現在のバイブ値値 */
	private int m_nEventVibration;
	/** 駒イベント(画面 バライティ)のスピード */
	private int m_nEventBkltSpeed;
	/** 駒イベント(画面 バライティ)のカウント */
	private int m_nEventBkltCount;
	/** 駒イベント(画面 バライティ)の処理カウント */
	private int m_nEventCount2;
	/** 駒イベント(画面 バライティ・バイブ)のバイブ使用フラグ */
	private boolean m_fEventBkltWithVib;
	/** 駒イベント(画面 バライティ)の描画無効フラグ */
	private boolean m_fEventDispDisenable;
	/** 駒イベントの初回処理フラグ */
	private boolean m_fEventTimerFirst;

	/** キャンバス */
	private AbstractBSCanvas m_canvas = null;
	/**
	 * Holds the image state shared with the canvas: m_imgDisp is the normal frame, and m_imgBf
	 * with m_graBf is the blink buffer that the constructor creates.
	 */
	private BSCanvasImage m_BSImage = null;
	/** 駒制御 */
	private BSKoma m_koma = null;
	/** マルチメディア制御 */
	private BSMedia m_media = null;

	/** 現在表示している駒の表示範囲 */
	private int[] m_rcScrDisp = new int[4];
	/**
	 * Filled by getAllDispSize; entries 2 and 3 serve as the width and height of the off-screen
	 * buffer.
	 */
	private int[] m_rcDisp = new int[4];
	/** イメージの縮小拡大率 */
	private int m_nScale = 100;

	/**
	 * Reads the display rectangles and scale only once, so later size or scale changes on the
	 * canvas image are not seen by this instance.
	 */
	public BSKomaEvent(AbstractBSCanvas canvas, BSKoma koma) {
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_media = m_canvas.m_media;
		m_koma = koma;

		// The third rectangle is filled but then discarded.
		m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, new int[4]);
		m_nScale = m_canvas.m_BSImage.getScale();
		// Replaces any earlier buffer on the shared image with a new RGB_565 bitmap of the display
		// size.
		m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
		m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

	}

	/***************************************************************************
	 * コマイベント実行準備
	 */
	protected boolean setupKomaEvent(int nEventNo) {
		// Cleared before the hot-rect check, so a koma with a hot rect also stops any running
		// event and reports none.
		m_fEvent = false;

		if (m_koma.isKomaHotRect()) {
			return false;
		}

		return setupKomaEvent2(nEventNo);
	}

	/**
	 * Skips the hot-rect check that setupKomaEvent applies.
	 */
	protected boolean setupKomaEvent2(int nEventNo) {
		int	nKStepEvtParam	;			//イベントパラメータ数値
		m_fEvent = false;
		m_nEventNo = 0;

		m_nEventTime = 0;
		m_nEventCount = 0;
		m_nEventVibration = 0;
		m_nEventBkltSpeed = 0;
		m_nEventBkltCount = 0;
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;
		// Event number zero leaves every field reset and returns false.
		if (nEventNo != 0) {
			/**** 準備 */
			m_nEventNo = nEventNo;
			m_fEventTimerFirst = true;

			nKStepEvtParam = m_koma.getKomaStepEvtParam();
			switch (m_nEventNo) {
			/* 指定時間バイブ */
			case EVENT_VIB05: //単振動
				// Durations are in ms, and each tick adds 60: 500 ends on the 9th tick (540 ≥
				// 500), and 100 ends on the 2nd tick (120).
				m_nEventTime = 500;
				m_fEvent = true;
				break;
			/* 指定時間バイブ */
			case EVENT_VIB10: //震減衰:指定時間のみバイブレーション 
				m_nEventTime = 1000;
				m_fEvent = true;
				break;
			/* 指定時間バイブ */
			case EVENT_VIB01: //震増幅:指定時間のみバイブレーション 
				m_nEventTime = 100;
				m_fEvent = true;
				break;
			/* 指定時間バイブ */
			case EVENT_VIB03: //震粗密:指定時間のみバイブレーション 
				m_nEventTime = 300;
				m_fEvent = true;
				break;
			/* 指定内容でURL実行 */
			case EVENT_URLJUMP: //URLJUMP
				// Acts during setup and leaves m_fEvent false, so no ticks follow.
				komaUrlJump(nKStepEvtParam);
				m_canvas.setUpdate(true);
				break;
			/* 指定内容で画面バイブ */
			case EVENT_VIBVAL:	// 同時バイブ
			case EVENT_SCRVIB:	// ソフト バイ
			case EVENT_VIBVIB:	// 時系列バイ
				// For example, param 3 gives 600 ms, which ends on the 10th tick, when the count
				// reaches 600.
				m_nEventTime = nKStepEvtParam * 200;	// 実行時間(ms)
				m_fEvent = true;
				break;
			/* 画面 バライティ */
			case EVENT_BACKLIGHT:		
				// Unpacks the vibrate flag, speed index and blink count; the stored count is one
				// less than the blink count, so a zero field still gives one.
				m_fEventBkltWithVib = BSLib.int2bool((nKStepEvtParam & BKLT_WITHVIB) >> BKLT_WITHVIB_SHT);
				m_nEventBkltSpeed =  (nKStepEvtParam & BKLT_SPEED) >> BKLT_SPEED_SHT;
				m_nEventBkltCount = ((nKStepEvtParam & BKLT_COUNT) >> BKLT_COUNT_SHT) + 1;
				m_fEvent = true;
				break;
			/* 駒overlay */
			case EVENT_MOVE:	// Overlay
				m_fEvent = true; 
				break;
			/* 音声出力 */
			case EVENT_SOUNDEFFECT: //Sound
				// The low byte is the sound number and the next byte the play flags, as
				// startKomaSound reads them.
				m_koma.m_komaSnd.startKomaSound(
					nKStepEvtParam & 0xff,
					(nKStepEvtParam >> 8) & 0xff
				);
				break;
			/* Set Value */
			case EVENT_REFRESHFLG: //set flag
				if ( m_koma. m_komaExtensionData != null) {
					m_koma. m_komaExtensionData. updateConditionFlag( nKStepEvtParam);
				}				
				break;
			/* 電話帳 */
			case EVENT_PHONETO: //phoneTo
				komaPhoneTo( nKStepEvtParam);
				m_canvas.setUpdate(true);
				break;
			/* メール帳 */
			case EVENT_MAILTO: //mailTo
				komaMailTo( nKStepEvtParam);
				m_canvas.setUpdate(true);
			// Falls through into default, which does nothing more.
			default:
				break;
			}
			
			//	イベントの実行有無(このイベントが動作するかどうか)
			switch (m_nEventNo) {
			case EVENT_BACKLIGHT:
				if (!m_fEventBkltWithVib && !m_media.isBacklightEnable()) { //バイブなし & バックライト点滅不可
					m_fEvent = false;
				}
				break;
			case EVENT_VIBVIB:
				if (!m_media.isVibrationEnable()) {
					m_fEvent = false; 
				}
				break;
			}
		}
		return m_fEvent;
	}

	/***************************************************************************
	 * コマイベント描画
	 */
	protected boolean paintKomaEvent(Graphics g, boolean fRealdisp) {
		// Returns false when no event runs, so the caller draws the frame itself.
		boolean fResult = false;
		if (m_fEvent) {
			int[] ptOff;
			boolean	fOption = true;
			switch (m_nEventNo) {
			case EVENT_VIB05:
			case EVENT_VIB10:
			case EVENT_VIB01:
			case EVENT_VIB03:
			case EVENT_VIBVAL:	// バイ
			case EVENT_BACKLIGHT:	// バライティ
			case EVENT_SCRVIB:	// ソフト バイ
			case EVENT_VIBVIB:	// 時系列バイ
				ptOff = new int[2];
				// The shake is horizontal in wide mode and vertical otherwise; m_nEventVibration
				// is only -1, 0 or 1, so the shift is at most 2 pixels.
				if (m_canvas.m_face.isWideMode()) {
					ptOff[0] = m_nEventVibration * 2;
				} else {
					ptOff[1] = m_nEventVibration * 2;
				}
				// A false m_fEventDispDisenable draws the normal frame; a true one draws the blink
				// buffer, or a flat fill if the buffer's Graphics is missing.
				if (!m_fEventDispDisenable) {
					BSLib.copyWide(
						g, 
						m_canvas.m_BSImage.m_imgDisp,
						ptOff, 
						m_rcDisp, 
						m_rcScrDisp, 
						m_nScale,
						fOption
					);
				} else {
					if (m_BSImage.m_graBf != null) {
						BSLib.copyWide(
							g, 
							m_BSImage.m_imgBf, 
							ptOff, 
							m_rcDisp, 
							m_rcScrDisp, 
							m_nScale,
							fOption
						);
					} else {
						BSLib.fillOffscr(
							null,
							g,
							0x808080,
							m_rcDisp,
							m_rcScrDisp,
							fRealdisp
						);
					}
				}
				ptOff = null;
				break;
			// EVENT_MOVE draws the frame unshifted until its single tick ends it.
			default:
				/**** その他のイベントはそのまま描画 */
				BSLib.copyWide(
					g, 
					m_canvas.m_BSImage.m_imgDisp, 
					null,
					m_rcDisp, 
					m_rcScrDisp, 
					m_nScale,
					fOption
				);
				break;
			}
			fResult = true;
		}
		return fResult;
	}

	/***************************************************************************
	 * コマイベント実行
	 */
	protected boolean komaEvent() {
		boolean	fResult = false;
		if (m_fEvent) {
			switch (m_nEventNo) {
			/* 指定時間バイブ */
			case EVENT_VIB05: //単振動
			case EVENT_VIB10: //震減衰:指定時間のみバイブレーション 
			case EVENT_VIB01: //震増幅:指定時間のみバイブレーション 
			case EVENT_VIB03: //震粗密:指定時間のみバイブレーション 
			case EVENT_VIBVAL:	// バイ
			case EVENT_SCRVIB:	// ソフト バイ
			case EVENT_VIBVIB:	// 時系列バイ
				m_canvas.setOptionMenuVisible(false);
				komaVibrationEvent();
				break;
			/* 画面 バライティ */
			case EVENT_BACKLIGHT: // バライティ
				m_canvas.setOptionMenuVisible(false);
				komaBacklightEvent();
				break;
			/* 駒overlay */
			case EVENT_MOVE:	//画像上重ね
				{
					//重ねイベント実行終了.
					m_fEvent = false;		
					// Runs in one tick: resets the step number, then jumps to the koma given by
					// the event parameter.
					m_koma.resetKomaStepNo();
					m_koma.jpegKomajump(m_koma.getKomaStepEvtParam());
					m_canvas.setUpdate(true);
				}
				break;
			default:
				break;
			}
			// The key code is cleared on every tick while an event runs.
			m_canvas.resetKeyCode();
			fResult = true;
		} else {
			m_canvas.setOptionMenuVisible(true);
			fResult = false;
		}
		return fResult;
	}


	/***************************************************************************
	 * 駒のバイブレーション実行 m_nEventCount : 経過時間 m_nEventVibration : バイブ値
	 */
	private void komaVibrationEvent() {
		// On the first tick, hardware vibration starts once for the whole duration, except for
		// EVENT_SCRVIB, which only shakes the screen.
		if (m_fEventTimerFirst) {
			//最初の時だけ実行.
			m_fEventTimerFirst = false;
			if (m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB) {
				m_media.startVibration(m_nEventTime);
			}
			m_nEventCount += 60;
			// EVENT_VIBVIB never sets the shake value, so it stays 0 and the frame is not shifted.
			if (m_nEventNo != EVENT_VIBVIB ) { //不規則バイブでない
				m_nEventVibration = 1;
			}
		} else {
			m_nEventCount += 60;
			if (m_nEventNo != EVENT_VIBVIB) {
				m_nEventVibration = -m_nEventVibration; //不規則バイブでない
			}
		}
		// At the end, the shake value is set to 0 so the final paint is unshifted.
		if (m_nEventTime <= m_nEventCount) {
			if (m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB) {
				m_media.stopVibration();
			}
			m_fEvent = false;
			m_nEventVibration = 0;
		}
		m_canvas.setUpdate(true);
	}


	/**
	 * URLジャンプの処理を行う。
	 * 
	 * @param nUrlno
	 *            URL番号
	 */
	private void komaUrlJump(int nUrlno) {
		String strUrl = m_canvas.m_prog.getProgUrl(nUrlno);
		if (strUrl != null) {
			// 拡張データがある場合は送信データ付きURLを生成する
			if (m_koma. m_komaExtensionData != null) {
				// Ver5.0以降の時のみ
				if ( m_canvas.m_face.checkFileVersionOver(5, 0)) {
					// With extension data and file version 5.0 or later, the URL is rewritten to
					// carry send data.
					strUrl = m_koma. m_komaExtensionData. createSendDataUrl( strUrl);
				}
			}
			m_canvas.m_menu.urlJump(strUrl);
		}
	}

	/**
	 * 
	 * 電話の処理を行う
	 * 
	 * @param phoneNo 電話番号
	 */
	private void komaPhoneTo(int phoneNo) {

		// Looks up the phone number in the same program URL table as URL jumps; a null result does
		// nothing.
		String phoneNumber = m_canvas.m_prog.getProgUrl(phoneNo);
		if (phoneNumber != null) {

			m_canvas.m_menu.phoneTo(phoneNumber);
		} 
	}
	
	/**
	 * 
	 * メールの処理を行う
	 * 
	 * @param mailNo メール番号
	 */
	private void komaMailTo(int mailNo) {
		
		String mailAddress = m_canvas.m_prog.getProgUrl(mailNo);
		if (mailAddress != null ){

			m_canvas.m_menu.mailTo(mailAddress);
		}
	}

	/***************************************************************************
	 * 駒のバックライト点滅&バイブレーション実行 m_nEventCount : 経過時間 m_nEventVibration : バイブ値
	 */
	private void komaBacklightEvent() {
		int nTotaltime;
		// On the first tick, m_nEventTime becomes the phase length BKLT_SPDTBL[speed], and the
		// vibration runs phase × count × 2 + 1000 ms. For example, 200 and 2 give 1800 ms.
		if (m_fEventTimerFirst) {
			//最初の時だけ実行.
			m_fEventTimerFirst = false;

			/** 点滅による表示無効時間の設定 */
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];
			/** バイブレーションをいつ停止するかのために */
			nTotaltime = BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount * 2;

			/** 点滅時に表示する画像を準備 */			
			if (m_media.isBacklightEnable()) {
				m_fEventDispDisenable = false;;
				// Prepares the blink frame from m_imgDisp into the buffer's Graphics, for
				// paintKomaEvent to show while the display is disabled.
				BSLib.backlightOffscr(
						m_BSImage.m_imgDisp,
						m_BSImage.m_graBf,
						m_rcDisp,
						m_rcScrDisp);
			}
			if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
				m_media.startVibration(nTotaltime + 1000);
			}
			if (m_fEventBkltWithVib) { // 震がある
				m_nEventVibration = 1;
			}
			m_nEventCount += 20;
			m_nEventCount2 = 0;
		} else {
			if (m_fEventBkltWithVib) {
				m_nEventVibration = -m_nEventVibration; //震があるときだけ
			}
			m_nEventCount += 20;
		}

		// Each tick adds 20, so a phase of 200 lasts 10 ticks. With count 2, the display toggles
		// at phases 1, 2 and 3, and the event ends at phase 4.
		if (m_nEventCount >= m_nEventTime) {
			m_nEventCount2 ++ ;
			m_nEventCount = 0;

			if (m_nEventCount2 < m_nEventBkltCount * 2) {
				if (m_media.isBacklightEnable()) {
					m_fEventDispDisenable ^= true;
				}
			} else {
				// Stops vibration here, because it was started with 1000 ms to spare beyond the
				// blinking.
				if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
					m_media.stopVibration();
				}
				if (m_media.isBacklightEnable()) {
				}
				m_fEvent = false;
				m_nEventVibration = 0;
			}
		}
		m_canvas.setUpdate(true);
	}
	

	/***************************************************************************
	 * true : 駒イベントを実行している場合
	 */
	public boolean isKomaEvent() {
		// Stays true until a tick of komaEvent ends the timed work.
		return m_fEvent;
	}

}
