/*
 * Runs timed page effects for a panel reader (screen shaking with or without device vibration, and
 * screen blinking) and dispatches numeric panel event codes to panel jumps, illustration updates,
 * history moves, URL, mail and phone links, and sound. setupBunkoPageEvent arms an effect and
 * resets its state. A timer then calls bunkoPageEvent repeatedly, which advances counters and
 * flips m_nEventVibration or m_fEventDispDisenable, and paintBunkoEvent draws the page using those
 * values. Panel-jump history is kept as two capped stacks, forward and back, loaded from the
 * canvas bookmark object in the constructor. An auto-advance wait timer is also ticked here.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSBunkoEvent implements BSDef {
	
	/**
	 * True while an effect is running; painting and ticking do nothing once it is false.
	 */
	private boolean m_fEvent;
	private int		m_nEventNo;
	private int		m_nEventTime;
	private int		m_nEventCount, m_nEventCount2;
	/**
	 * Shake direction: 1 or -1 while shaking, 0 when still; paintBunkoEvent turns it into a ±2
	 * pixel offset.
	 */
	private int		m_nEventVibration;
	private int		m_nEventBkltSpeed;
	private int		m_nEventBkltCount;
	private boolean	m_fEventBkltWithVib;
	/**
	 * When true, paintBunkoEvent draws the off-screen buffer image instead of the display image
	 * (the "dark" half of a blink).
	 */
	private boolean	m_fEventDispDisenable;
	/**
	 * Makes the first tick after setup do the start-up work (redraw, start vibration) instead of
	 * only stepping.
	 */
	private boolean m_fEventTimerFirst;
	/**
	 * 0 = no wait, 255 = wait for sound to end, anything else = remaining time counted down by 40
	 * per tick.
	 */
	private int		m_nBunkoWaitTimeAutoStep;
	
	private AbstractBSCanvas	m_canvas = null;
	private	BSMedia		m_media = null;
	private BSBunko		m_bunko = null;
	private BSCanvasImage		m_BSImage = null;
	
	public static final int	BUNKO_HIS_FORE				= 0;		// 前に進む
	public static final int	BUNKO_HIS_BACK				= 1;		// 後に戻る
	public static final int BUNKO_HIS_MAX				= 10;		// 記憶履歴数
	private int[] arrayBunkoHistoryCount					= new int[2];		// 記憶回数
	private int[][] arrayBunkoHistory							= new int [2][BUNKO_HIS_MAX];
	
	public BSBunkoIllust m_bunkoIllust = null;
	
	public BSBunkoEvent(AbstractBSCanvas canvas, BSBunko bunko){
		
		m_canvas = canvas;
		m_bunko = bunko;
		m_media = m_canvas.m_media;
		m_BSImage = m_canvas.m_BSImage;
		
		//-----------------------------------
		//	マンガ演出イベント処理用
			
		// 全画面に対する拡大率（マンガ演出初期表示で使う）
		m_nScale = m_canvas.m_BSImage.getScale();
		
		// m_rcDisp and m_rcScrDisp are declared further down, but their initializers run before
		// this constructor body, so the arrays already exist here.
		m_BSImage.getAllDispSize(
			m_rcDisp /* RECTRANGE <out> 画面座標 x,y,w,h 倍率適応後 */,
			m_rcScrDisp /* RECTRANGE <out> 物理画面有効座標 x				, y, w, h */,
			new int[4] /* RECTRANGE <out> 物理画面クリップ座標 x, y, w, h */);
		
		// Gives the shared image object a buffer the size of the scaled display, so m_graBf is
		// non-null for the blink effect.
		m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
		m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
		// イベント処理用算出変数
		//-----------------------------------
		
		// キャンバスデータ取得処理
		// [in] none
		// [uot] m_bmk.getBunkoHistoryCount(); マンガ演出履歴の記憶数の取得
		// [uot] m_bmk.getBunkoHistory()マンガ演出の履歴データ取得
		arrayBunkoHistoryCount = m_canvas.m_bmk.getBunkoHistoryCount();
		arrayBunkoHistory = m_canvas.m_bmk.getBunkoHistory();
	}
	
	/*
	*	BUNKOイベント設定処理(ページ)
	*
	*	値	  : イベントコード
	*	param : イベントパラメータ
	*/
	protected boolean setupBunkoPageEvent(int nEventNo, int nEventParam) {
		boolean fResult;
		
		fResult = false;
		{
			// Clears any previous effect first, so an unknown or rejected code leaves nothing
			// running; m_nEventCount2 is reset later, on the first backlight tick.
			m_fEvent = fResult;
			m_nEventNo = 0;
			m_nEventTime = 0;
			m_nEventCount = 0;
			m_nEventVibration = 0;
			m_nEventBkltSpeed = 0;
			m_nEventBkltCount = 0;
		}
		m_fEventBkltWithVib = false;
		m_fEventDispDisenable = false;
		
		// Code 0 means no event and returns false.
		if (nEventNo != 0) {
			m_nEventNo = nEventNo;
			m_fEventTimerFirst = true;
			
			switch (m_nEventNo) {
			case EVENT_VIB05: /* 縦振動(軽) */
				m_nEventTime = 500;
				fResult = true;
				break;
			case EVENT_VIB10: /* 縦振動(中) */
				m_nEventTime = 1000;
				fResult = true;
				break;
			case EVENT_VIB01: /* 横振動(軽) */
				m_nEventTime = 100;
				fResult = true;
				break;
			case EVENT_VIB03: /* 横振動(中) */
				m_nEventTime = 300;
				fResult = true;
				break;
			case EVENT_URLJUMP: /* 外部リンク(URL) */
				// Opens the link at once and leaves fResult false, so no timed effect follows.
				bunkoUrlJump(nEventParam);
				break;
			case EVENT_VIBVAL: /* 振動:任意の時間 */
			case EVENT_SCRVIB: /* 振動:揺れ表現のみ(振動なし) */
			case EVENT_VIBVIB: /* 振動:揺れ表現なし */
				{
					// Parameter is in tenths of the unit used above, e.g. 5 gives 500, the same
					// length as EVENT_VIB05.
					m_nEventTime = nEventParam * 100;
					fResult = true;
				}
				break;
			case EVENT_BACKLIGHT: /* 画面点滅 */
				{
					int bill_mask;
					int bill_shift;
					
					bill_mask = BKLT_WITHVIB;
					bill_shift = BKLT_WITHVIB_SHT;
					m_fEventBkltWithVib = BSLib.int2bool(((nEventParam & bill_mask) >> bill_shift));
					bill_mask = BKLT_SPEED;
					bill_shift = BKLT_SPEED_SHT;
					m_nEventBkltSpeed = ((nEventParam & bill_mask) >> bill_shift);
					bill_mask = BKLT_COUNT;
					bill_shift = BKLT_COUNT_SHT;
					// The +1 makes the blink count at least 1 even when the field is zero.
					m_nEventBkltCount = ((nEventParam & bill_mask) >> bill_shift) + 1;
				}
				
				fResult = true;
				break;
			default: 
				break;
			}
			
			// A second pass rejects effects the device cannot show; a blink with vibration is kept
			// even without backlight control, since the shake still has a visible effect.
			switch (m_nEventNo) {
			case EVENT_BACKLIGHT:
				/* バックライト制御が出来ない場合無処理とする */
				if (!m_fEventBkltWithVib && !m_media.isBacklightEnable()) {
					fResult = false;
				}
				
				break;
			case EVENT_VIBVIB:
				/* バイブレーションが出来ない場合無処理とする */
				if (!m_media.isVibrationEnable()) {
					fResult = false;
				}
				
				break;
			default: 
				break;
			}
		}
		
		{
			m_fEvent = fResult;
		}
		return fResult;
	}
	
	/*
	*	BUNKOイベント判定処理(ページ)
	*
	*	値	  : イベント有無
	*/
	protected boolean isEvent() {
		return m_fEvent;
	}
	
	/*
	*	BUNKOイベント先頭画面処理
	*/
	protected boolean paintBunkoEvent(Graphics g, boolean fRealdisp) {
		boolean		fResult;
		
		if (m_fEvent) {
			boolean 	fOption;
			
			fResult = true;
			fOption = true;
			switch (m_nEventNo) {
			case EVENT_VIB05:		/* 縦振動(軽) */
			case EVENT_VIB10:		/* 縦振動(中) */
			case EVENT_VIB01:		/* 横振動(軽) */
			case EVENT_VIB03:		/* 横振動(中) */
			case EVENT_VIBVAL:		// 振動:任意の時間 
			case EVENT_BACKLIGHT:		// 画面点滅
			case EVENT_SCRVIB:		// 振動:揺れ表現のみ(振動なし)
			case EVENT_VIBVIB:		// 振動:揺れ表現なし
				{
					int[] ptOff;
					ptOff = new int[2];
					// In wide mode the shake is horizontal, otherwise vertical; e.g.
					// m_nEventVibration -1 gives an offset of -2 pixels. EVENT_VIBVIB and a blink
					// without vibration keep it at 0, so they draw unshifted.
					if (m_canvas.m_face.isWideMode()) {
						ptOff[0] = m_nEventVibration * 2;
					} else {
						ptOff[1] = m_nEventVibration * 2;
					}
					
					if (m_fEventDispDisenable) {
						if (m_BSImage.m_graBf != null) {
							BSLib.copyWide(
								g,	// GRAPHICS 出力先グラフィックス
								m_BSImage.m_imgBf,	// IMAGE	<in> 元イメージ
								ptOff,	// int ptOffX, ptOffY	<in> オフセット(px)
								m_rcDisp,	// RECTRANGE	<in> 画面座標 x, y, w, h 倍率適応後
								m_rcScrDisp,	// RECTRANGE	<in> 物理画面有効座標 x, y, w, h
								m_nScale,	// int			<in> 全画面拡大率 ex. 120*120%
											// 設定 = 120
								fOption		// boolean		<in> フリップ有効
							);	// コピー
							
						} else {
							// グラフィックが無い場合は灰色でべた塗
							BSLib.fillOffscr(null, g, CS_COLOR_GRAY, m_rcDisp, m_rcScrDisp, fRealdisp);
							}
					} else {
						BSLib.copyWide(
							g,	// GRAPHICS 出力先グラフィックス
							m_canvas.m_BSImage.m_imgDisp,	// IMAGE	<in> 元イメージ
							ptOff,	// int ptOffX, ptOffY	<in> オフセット(px)
							m_rcDisp,	// RECTRANGE	<in> 画面座標 x, y, w, h 倍率適応後
							m_rcScrDisp,	// RECTRANGE	<in> 物理画面有効座標 x, y, w, h
							m_nScale,	// int			<in> 全画面拡大率 ex. 120*120%
										// 設定 = 120
							fOption			// boolean		<in> フリップ有効
						);		// コピー
						}
					}
				break;
			default: 
				BSLib.copyWide(
					g,	// GRAPHICS 出力先グラフィックス
					m_canvas.m_BSImage.m_imgDisp,	// IMAGE	<in> 元イメージ
					null,	// int ptOffX, ptOffY	<in> オフセット(px)
					m_rcDisp,	// RECTRANGE	<in> 画面座標 x, y, w, h 倍率適応後
					m_rcScrDisp,	// RECTRANGE	<in> 物理画面有効座標 x, y, w, h
					m_nScale,	// int			<in> 全画面拡大率 ex. 120*120%
								// 設定 = 120
					fOption			// boolean		<in> フリップ有効
				);		// コピー
				break;
			}
		} else {
			// Returns false and draws nothing when no effect is active.
			fResult = false;
		}
		
		return fResult;
	}
	
	/*
	*	BUNKOイベント処理(ページ)
	*
	*	値 : イベント処理実行結果
	*/
	protected boolean bunkoPageEvent() {
		boolean fResult;
		
		if (m_fEvent) {
			fResult = true;
			switch (m_nEventNo) {
			case EVENT_VIB05:	/* 縦振動(軽) */
			case EVENT_VIB10:	/* 縦振動(中) */
			case EVENT_VIB01:	/* 横振動(軽) */
			case EVENT_VIB03:	// 横振動(中)
			case EVENT_VIBVAL:	// 振動:任意の時間
			case EVENT_SCRVIB:	// 振動:揺れ表現のみ(振動なし)
			case EVENT_VIBVIB:	// 振動:揺れ表現なし
				bunkoVibrationEvent();
				break;
			case EVENT_BACKLIGHT:	// 画面点滅
				bunkoBacklightEvent();
				break;
			default: 
				break;
			}
			
			// イベント中はキー入力をリセット
			m_canvas.resetKeyCode();
			
		} else {
			fResult = false;
		}
		
		return fResult;
	}
	
	/*
	*	BUNKOイベント処理(振動)
	*/
	private void bunkoVibrationEvent() {
		// 初回フラグON
		if (m_fEventTimerFirst) {
			/* 最初だけ配置済みBUNKOページ再描画 */
			m_fEventTimerFirst = false;

			m_bunko.drawBunko();
			if (m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB) {
				m_media.startVibration(m_nEventTime);
			}
			// Each tick adds 60 to the counter; e.g. EVENT_VIB05 (500) ends on the ninth tick,
			// when the counter reaches 540.
			m_nEventCount += 60;
			// For EVENT_VIBVIB the direction is never set, so the phone vibrates but the screen
			// does not move.
			if (m_nEventNo != EVENT_VIBVIB) {
				m_nEventVibration = 1;
			}
		} else {
			m_nEventCount += 60;
			if (m_nEventNo != EVENT_VIBVIB) {
				m_nEventVibration *= -1;
			}
		}
		if (m_nEventTime <= m_nEventCount) {
			if (m_media.isVibrationEnable() && m_nEventNo != EVENT_SCRVIB) {
				m_media.stopVibration();
			}
			
			m_fEvent = false;
			m_nEventVibration = 0;
		}
		
		// Requests a repaint every tick so the flipped offset is drawn.
		m_canvas.setUpdate(true);
	}
	
	/*
	*	BUNKOイベント処理(URL JUMP)
	*
	* @param nUrlNo:URLデータNo.
	* 
	*/
	private void bunkoUrlJump(int nUrlNo) {
		String strUrl;
		
		// A null string means no link for that number, and nothing happens.
		strUrl = m_bunko.getBunkoString(nUrlNo);
		
		if (strUrl != null) {
			// 外部リンクの値があれば実行
			m_canvas.m_menu.urlJump(strUrl);
			m_canvas.setUpdate(true);
		}
	}
	
	/*
	*	BUNKOイベント処理(バックライト)
	*/
	private void bunkoBacklightEvent() {
		int nTotaltime;
		
		// 初回フラグON
		if (m_fEventTimerFirst) {
			/* 最初だけ配置済みBUNKOページ再描画 */
			m_fEventTimerFirst = false;
			// Each blink phase lasts BKLT_SPDTBL[speed], counted in steps of 40; the vibration
			// length covers all on/off phases plus an extra 1000.
			m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];
			nTotaltime = BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount * 2;
			m_bunko.drawBunko();
			if (m_media.isBacklightEnable()) {
				// 表示制御（カウント開始時）
				m_fEventDispDisenable = false;
				BSLib.backlightOffscr(
					m_BSImage.m_imgDisp,
					m_BSImage.m_graBf,
					m_rcDisp,
					m_rcScrDisp
				);
			}
			
			if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
				m_media.startVibration(nTotaltime + 1000);
			}
			if (m_fEventBkltWithVib) {
				m_nEventVibration = 1;
			}
			m_nEventCount += 40;
			m_nEventCount2 = 0;
		} else {
			if (m_fEventBkltWithVib) {
				m_nEventVibration *= -1;
			}
			m_nEventCount += 40;
		}
		
		// Each completed phase increments m_nEventCount2 and toggles the display; after
		// m_nEventBkltCount*2 phases the effect ends. For a count of 1 there are two phases: one
		// toggle, then the end.
		if (m_nEventCount >= m_nEventTime) {
			m_nEventCount2++;
			m_nEventCount = 0;
			if (m_nEventCount2 < m_nEventBkltCount * 2) {
				// Without backlight control the phases still run, so a blink with vibration keeps
				// shaking without blanking.
				if (m_media.isBacklightEnable()) {
					// 表示制御（カウント経過後）
					m_fEventDispDisenable ^= true;
				}
			} else {
				if (m_media.isVibrationEnable() && m_fEventBkltWithVib) {
					m_media.stopVibration();
				}
				
				m_fEvent = false;
				m_nEventVibration = 0;
			}
		}
		
		m_canvas.setUpdate(true);
	}
	
	/*
	*	BUNKOイベント処理(メール)
	*/
	private boolean bunkoMailTo(int nAdrNo) {
		String strAdr;
		boolean result;
		
		// Returns false, and does nothing, when no address string exists for that number.
		strAdr = m_bunko.getBunkoString(nAdrNo);
		
		if (strAdr == null) {
			result = false;
		} else {
			// Menu.mailTo()処理
			m_canvas.m_menu.mailTo(strAdr);
			m_canvas.setUpdate(true);
			result = true;
		}
		
		return result;
	}
	
	/*
	*	BUNKOイベント処理(電話発信)
	*/
	private boolean bunkoPhoneTo(int nPhoneNo) {
		String strPhone;
		boolean result;
		
		strPhone = m_bunko.getBunkoString(nPhoneNo);
		
		if (strPhone == null) {
			result = false;
		} else {
			// Menu.phoneTo()処理
			m_canvas.m_menu.phoneTo(strPhone);
			
			m_canvas.setUpdate(true);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Moves one step through the history: pops a panel number from the stack given by mode, jumps
	 * there, and pushes the current panel onto the opposite stack.
	 */
	protected boolean execEventBunkoHistory(int mode, int nowKomaNo, boolean isNotPageCheck) {
		boolean result;
		int nKomaback;
		int nKomano;
		
		nKomano = popBunkoHistory(mode);
		
		// When the popped panel equals the current one, the entry has already been removed and is
		// dropped; isNotPageCheck skips this comparison.
		if (nKomano == -1 || ((isNotPageCheck == false) && (nKomano == nowKomaNo))){
			// 履歴が無い場合は処理を行わない
			// Backへの処理、現在と同じ場合は処理しない
			result = false;
		} else {
			nKomaback = nowKomaNo;
			
			m_bunko.bunkoKomajump(nKomano);
			m_canvas.setUpdate(true);
			if (mode == BUNKO_HIS_FORE) {
				// 今のコマ番号をバックに
				pushBunkoHistory(BUNKO_HIS_BACK, nKomaback);
			} else {
				// 今のコマ番号をフロントに
				pushBunkoHistory(BUNKO_HIS_FORE, nKomaback);
			}
			result = true;
		} 
		return result;
	}
	
	/**
	 * Maps event code ranges to actions, e.g. code 1 jumps to panel 0 and code 31003 plays SE 3;
	 * codes outside every range, such as 10000, return false.
	 */
	protected boolean execBunkoEvent(int nEvtcode, int nBunkoNo) {
		boolean fResult = false;
		
		int komano = nBunkoNo;
		
		if ((1 <= nEvtcode) && (nEvtcode <= 9999)) {
			// コマジャンプ処理
			int nKomano;
			int nKomaback;
			
			nKomano = nEvtcode - 1;
			// A jump outside the file count, or to the current panel, does nothing but still
			// returns true.
			if (nKomano < m_canvas.m_face.getFileMax() && (nKomano != komano)) {
				nKomaback = komano;
				
				m_bunko.bunkoKomajump(nKomano);
				m_canvas.setUpdate(true);
				
				// A new jump starts a new branch, so the forward history is discarded before the
				// current panel is pushed to the back stack.
				clrBunkoHistory(BUNKO_HIS_FORE);
				pushBunkoHistory(BUNKO_HIS_BACK, nKomaback);
				
			}
			fResult = true;
		} else if ((10001 <= nEvtcode) && (nEvtcode <= 19999)) {
			// 差分表示処理(イラスト)
			
			// マンガ演出の初回の場合のみクラスをnew
			if (m_bunkoIllust == null){
				// Within this class the illustration handler is created only here, on the first
				// illustration code, and reused afterwards.
				m_bunkoIllust = new BSBunkoIllust(m_canvas, m_bunko);
			}
			m_bunkoIllust.procBunkoIllust(nEvtcode - 10001);
			m_canvas.setUpdate(true);
			fResult = true;
			
		} else if (nEvtcode == 20000) {
			// 履歴を戻る
			execEventBunkoHistory(BUNKO_HIS_BACK, komano, false);
			fResult = true;
			
		} else if (nEvtcode == 20001) {
			// 履歴を進む
			execEventBunkoHistory(BUNKO_HIS_FORE, komano, false);
			fResult = true;
			
		} else if ((30001 <= nEvtcode) && (nEvtcode <= 30999)) {
			// URLリンク
			bunkoUrlJump(nEvtcode - 30001);
			fResult = true;
			
		} else if (nEvtcode == 31000) {
			// BGM 再生停止
			if (m_bunko.m_bunkoSnd.getBunkoPlayBgmNo() == 0) {
				m_media.stopSound();
			}
			fResult = true;
			
		} else if ((31001 <= nEvtcode) && (nEvtcode <= 31007)) {
			// SE 再生
			if (m_bunko.setupBunkoSE(nEvtcode - 31001 + 1, 1, false)) {
				fResult = true;
			}
			
		} else if ((32000 <= nEvtcode) && (nEvtcode <= 32999)) {
			// MailTo処理
			if (bunkoMailTo(nEvtcode - 32000)) {
				fResult = true;
			}
			
		} else if ((33000 <= nEvtcode) && (nEvtcode <= 33999)) {
			// TelTo処理
			if (bunkoPhoneTo(nEvtcode - 33000)) {
				fResult = true;
			}
		}
		
		return fResult;
	}
	/**
	 * Needs m_bunkoIllust to exist, i.e. an illustration code must have run through execBunkoEvent
	 * first.
	 */
	public void paintBunkoIllust(Graphics g, int nProcIndex){
		m_bunkoIllust.paintBunkoIllust( g, nProcIndex);
	}
	
	//-----------------------------------
	//	イベント処理用変数処理
	
	private int		m_nScale;									// 全画面拡大率 ex. 120*120% 設定 = 120
	
	private int[]						m_rcScrDisp = new int[4];	// 物理画面有効座標 x, y, w, h
	private int[]						m_rcDisp	= new int[4];	// 画面座標 x, y, w, h 倍率適応後
	/**
	*	マンガ履歴のクリア
	*	履歴の記憶数も0にする
	*
	*/
	protected void clrBunkoHistory(int nHiscode){
		// Any other code clears both stacks. Only the counts are reset; old entries stay in the
		// array and are overwritten by later pushes.
		if(nHiscode == BUNKO_HIS_FORE || nHiscode == BUNKO_HIS_BACK){
			// 引数値に対する履歴の記憶数0
			arrayBunkoHistoryCount[nHiscode] = 0;
		}else{
			// 全履歴の記憶数クリア
			arrayBunkoHistoryCount[0] = 0;
			arrayBunkoHistoryCount[1] = 0;
		}
	}
	/**
	* マンガ履歴の保存
	*/
	private void pushBunkoHistory(int nHiscode, int nHisdata){
		
		// A full stack drops its oldest entry: items shift left one place and the new one goes
		// last, so the newest BUNKO_HIS_MAX panels are kept.
		if(arrayBunkoHistoryCount[nHiscode] >= BUNKO_HIS_MAX){
			for(int i=1; i<BUNKO_HIS_MAX; i++){
				arrayBunkoHistory[nHiscode][i-1] = arrayBunkoHistory[nHiscode][i];
			}
			arrayBunkoHistory[nHiscode][BUNKO_HIS_MAX-1] = nHisdata;
		}else{
			arrayBunkoHistory[nHiscode][arrayBunkoHistoryCount[nHiscode]] = nHisdata;
			arrayBunkoHistoryCount[nHiscode]++;
		}
	}
	/**
	* マンガ履歴の取得（取り出すのでデータが消える）
	* @return データが無い場合は-1
	*/
	private int popBunkoHistory(int nHiscode){
		int nData;
		
		if(arrayBunkoHistoryCount[nHiscode] == 0){
			nData = -1;
		}else{
			// Last in, first out: reads the top entry at count-1, then shrinks the count.
			nData = arrayBunkoHistory[nHiscode][-1 + arrayBunkoHistoryCount[nHiscode]];
			arrayBunkoHistoryCount[nHiscode]--;
		}
		return nData;
	}
	/**
	* 次コマ移動までの待ち時間の設定
	*
	*/
	protected boolean setupBunkoWaitTimeAutoStep(int nWaitTime) {
		m_nBunkoWaitTimeAutoStep = 0;
		if (nWaitTime != 0) {
			// Values 1 to 240 are scaled by 100, e.g. 30 gives 3000, which lasts 75 ticks of 40.
			// Values 241 to 254, 255 without sound, and negatives return false with no wait.
			if (nWaitTime <= 240) {
				// 240以下の時は時間待ち
				m_nBunkoWaitTimeAutoStep = nWaitTime * 100;
				return true;
			}
			if ((nWaitTime == 255) && (m_media.isSoundEnable())) {
				/* サウンド終了待ち */
				m_nBunkoWaitTimeAutoStep = 255;
				return true;
			}
		}
		return false;
		
	}
	/**
	* 次コマ移動までの待ち時間の定期処理
	*/
	protected boolean bunkoWaitTimeAutoStep(){
		if (m_nBunkoWaitTimeAutoStep != 0) {
			// Time values are multiples of 100, and 100n−40k never equals 255, so a countdown can
			// never be mistaken for the sound-wait marker.
			if (m_nBunkoWaitTimeAutoStep != 255) {
				/* 時間経過待ち */
				m_nBunkoWaitTimeAutoStep -= 40;
				if (m_nBunkoWaitTimeAutoStep <= 0) {
					/* 次のコマへ */
					m_nBunkoWaitTimeAutoStep = 0;
					
					// 次コマ移動
					m_bunko.bunkoNextstep(true);
					return true;
				}
			} else {
				/* 音終了待ち */
				if (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer()) {
					/* 次のコマへ */
					m_nBunkoWaitTimeAutoStep = 0;
					
					// 次コマ移動
					m_bunko.bunkoNextstep(true);
					return true;
				}
			}
		}
		return false;
	}
	/**
	* 次コマ移動までの待ち時間の設定を無効にする
	*
	*/
	protected void resetBunkoWaitTimeAutoStep() {
		m_nBunkoWaitTimeAutoStep = 0;
	}
	
	
	public boolean isKomaEvent(){
		return m_fEvent;
	}
	
	/**
	 * True when there is at least one panel to go back to.
	 */
	public boolean isBackLink(){
		boolean res = false;
		if(arrayBunkoHistoryCount[BUNKO_HIS_BACK] != 0){
			res = true;
		}
		return res;
	}
	// 前のコマに戻る(Back）処理
	public int getBunkLinkBack(int nowPage){
		// Returns -1 and leaves both stacks unchanged when the back history is empty.
		int komaNo = popBunkoHistory(BUNKO_HIS_BACK);
		if(komaNo != -1){
			// 履歴ありの場合、現在の値をフォワードに
			pushBunkoHistory(BUNKO_HIS_FORE, nowPage);
		}
		return komaNo;
	}
	
	/**
	* 履歴データの取得
	*/
	public int[][] getBunkoHistoryData(){
		// Returns the field itself, so callers see later history changes and can modify it
		// directly.
		return arrayBunkoHistory;
	}

}
