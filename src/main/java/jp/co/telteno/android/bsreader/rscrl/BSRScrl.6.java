package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSRScrl implements BSDef{


	private AbstractBSCanvas m_canvas;
	private BSCanvasImage m_BSImage;
	private BSFace m_face;
	private BSMenu m_menu;
	private BSMedia m_media;
	private RscrlExtentionData m_rscrlExtensionData;
	private AbstractBSDL m_dl;

	//! キャンバス座標系(画面実サイズ) [nLeft, nTop, nWidth, nHeight]
	private int[] m_rcRealDisp;
	//! キャンバス座標系 [nLeft, nTop, nWidth, nHeight]
	private int[] m_rcScrDisp;
	//! DLデータ座標系(拡大率を掛けた後のサイズ) [nLeft, nTop, nWidth, nHeight]
	private int[] m_rcDisp;
	//! ページデータ
	private byte[] m_pbPage;
	//! オフスクリーンデータ有効フラグ(バンク毎)
	public boolean[] m_fEnableOffscr;
	//! オフスクリーン毎のページオフセット
	private int[][] m_ptPageOff;
	//! オフスクリーン毎のコマ番号
	private int[] m_nFrameNo;

	private int m_nMaterialSize;
	private byte[] m_pbMaterialbuf;

	//! スクロール開始位置
	public  int[] m_ptScrlBegin;
	//! スクロール終了位置
	private int[] m_ptScrlEnd;
	//! スクロール開始位置(表示座標系)
	private int[] m_ptScrlBeginDisp;
	//! スクロール終了位置(表示座標系)
	private int[] m_ptScrlEndDisp;
	//! スクロール位置(表示座標系)
	private int[] m_ptScrlDisp;

	//! 分割表示データオフセット
	private int m_nPlaneRenderStep;		//!< 状態
	private int m_nTblOff;				//!< ブロックテーブルオフセット
	private int m_nTblSize;				//!< ブロックテーブルサイズ
	private int m_nBlkOff;				//!< ブロックオフセット
	private int m_nBlkSize;				//!< ブロックサイズ
	private int[] m_nPlaneRenderCount;	//!< 繰り返しカウント
	private int m_nPlaneRenderOff[];	//!< ブロックの貼り付け位置
	private int m_nBlockW;				//!< ブロック画像の横の数
	private int m_nBlockH;				//!< ブロック画像の縦の数
	public boolean m_fUseRSImgcash;			//!< RSImgcashを使う

	private int[] m_rcZoomPlaneRect;	//!< zoom後のページサイズ
	private int[] m_szZoomBlock;		//!< zoom後のブロックサイズ
	private byte[] m_pbZoomPage;		//!< zoom後のページデータ

	private int m_nScrlTime;			//!< スクロール時間 (ミリ秒)
	private int m_nScrlCount;			//!< スクロール経過 (ミリ秒)

	private int m_rgbPageBack;			//!< ページ背景色

	//! 逆方向スクロール中
	private boolean m_fScrollBack;

	private boolean m_fRScrlSecScrlEndMes;
	private boolean m_fRScrlSecScrlBeginMes;

	//! 動画イベント進行で使用
	private boolean m_fEvent;					//!< イベント実行状態
	private int m_nEventNo;						//!< 何かイベントが発生したのかを記憶する
	private int m_nEventParam;					//!< イベント引数
	private int m_nEventHead;
	private int m_nEventCount;					//!< 振動イベント時の振動カウント
	private int m_nEventCount2;
	private int m_nEventTime;					//!< イベント中の時間管理
	private int m_nEventVibration;				//!< イベントの振動幅
	private boolean m_fEventReady;				//!< イベント待ち状態
	private boolean m_fEventTimerFirst;			//!< イベント時タイマー使用フラグ
	private int m_nEventBkltSpeed;				//!< バックライト点灯速度
	private int m_nEventBkltCount;				//!< バックライト点灯セル数
	private boolean m_fEventBkltWithVib;		//!< バックライト点灯時の振動同時発生フラグ
	private boolean m_fEventDispDisenable;		//!< 動画時「Displaybuffer 無効化」

	private int m_nRScrlBank;



	//! 構図倍率
	private int m_nScale;
	private int m_nScaleFit;

	protected boolean createRSImage2(boolean fPaint) {
		return createRSImage2(m_pbZoomPage, m_rcZoomPlaneRect, m_szZoomBlock, fPaint);
	}

	/**
	 * 構図モード時に使用する画像を作成
	 * @param pbPage
	 * @param rcPlane
	 * @param szBlock
	 * @param fPaint
	 * @return 該当描画等が終了したか？
	 */
	protected boolean createRSImage2(byte[] pbPage, int[] rcPlane, int[] szBlock, boolean fPaint) {
		if (m_fUseRSImgcash) {
			return(true);
		} else if (m_nPlaneRenderStep == 99) {
			return(false);
		}

		boolean fRet = false;
		switch (m_nPlaneRenderStep) {
		case 0:											// ブロック画像属性設定
			try {
				int nPlane = 0;		// 固定
				//分割単位をつくる
				int nBlockW = szBlock[0];
				int nBlockH = szBlock[1];
				m_nBlockW = (rcPlane[2] + nBlockW - 1) / nBlockW;
				m_nBlockH = (rcPlane[3] + nBlockH - 1) / nBlockH;
				m_nTblOff=getRScrlPlaneBlkimgOff(pbPage,nPlane, 0);

				m_nTblSize = 0;
				if (m_nTblOff != 0)
				{
					m_nTblSize=getRScrlPlaneBlkimgOff(pbPage,nPlane, 1)-m_nTblOff;
				}

				int nBlkId = m_nPlaneRenderCount[0] + m_nPlaneRenderCount[1] * m_nBlockW;
				m_nBlkOff = getRScrlPlaneBlkimgOff(pbPage,nPlane, nBlkId+1);
				m_nBlkSize = getRScrlPlaneBlkimgOff(pbPage,nPlane, nBlkId+2) - m_nBlkOff;
				BSLib.setPOINT(m_nPlaneRenderOff,m_nPlaneRenderCount[0] * nBlockW,m_nPlaneRenderCount[1] * nBlockH);

				m_nPlaneRenderStep++;
			} catch (Exception e) {
				//インメモリ作成時エラー
				m_fUseRSImgcash = false;
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;
		case 1:											// ブロック画像作成
			try {
				//インメモリの作成
				System.gc();
				byte[] pbWk=new byte[m_nTblSize+m_nBlkSize];

				//テーブル情報をコピー
				if (m_nTblSize>0)
				{
					System.arraycopy(pbPage, m_nTblOff , pbWk, 0, m_nTblSize);
				}
				//データをコピー
				System.arraycopy(pbPage, m_nBlkOff , pbWk, m_nTblSize, m_nBlkSize);
				m_BSImage.m_imgCash = Image.createImage(pbWk, 0, pbWk.length);
				m_nPlaneRenderStep++;
			} catch (Exception e) {
				//インメモリ作成時エラー
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;

		case 2:		// ブロック画像貼り付け
			try {
				int[] rcBlock = new int[4];		// [nLeft, nTop, nWidth, nHeight]
				BSLib.setRECT(rcBlock, 0, 0, m_BSImage.m_imgCash.getWidth(), m_BSImage.m_imgCash.getHeight());

				// 画像貼り付け
				BSLib.copyOffscr(null, m_BSImage.m_imgCash, m_nPlaneRenderOff, m_BSImage.m_graRSPage, rcBlock, rcPlane, false);

				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}

				int x=m_nPlaneRenderCount[0];

				if (x + 1 < m_nBlockW)
				{
					m_nPlaneRenderCount[0]++;
				} else {
					m_nPlaneRenderCount[0] = 0;
					m_nPlaneRenderCount[1]++;
				}

				paintRSImageable(fPaint);

				if (m_nPlaneRenderCount[1] >= m_nBlockH) {
					// すべて完成
					m_fUseRSImgcash = true;		// 分割データでの描画が完了
					paintRSImageable(fPaint);
				}
				fRet = true;

				m_nPlaneRenderStep = 0;
				m_nBlkOff=0;
				m_nBlkSize=0;
				System.gc();
			} catch (Exception e) {
				//CG貼り付け失敗
				m_fUseRSImgcash = false;
				if (m_BSImage.m_imgCash != null) {
					m_BSImage.m_imgCash.recycle();
					m_BSImage.m_imgCash = null;
				}
				fRet = false;
				m_nPlaneRenderStep = 99;
			}
			break;
		}

		return(fRet);
	}

	private void paintRSImageable(boolean fPaint) {//!< 画像データの1ページ分完成時の処理
		clearImageDisp();
		renderRScrl(true);

		if (fPaint) {
			setUpdate(true);
			repaint();
		} else {
			setUpdate(false);
		}
	}

	/**
	 * スクロールのセットアップを行う
	 * @param nMode
	 * @return
	 */
	private boolean setupRScrlScroll(int nMode) {
		setScroll(false);

		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;
		if (!m_fEnableOffscr[nWritebnk]) {
			return (false);
		}
		setupRScrlScrollPage();
		int len = BSLib.pointLength(m_ptScrlBeginDisp, m_ptScrlEndDisp);
		m_nScrollMillis = System.currentTimeMillis();
		m_nScrlTime = (len >> 2) * 2;
		if (m_nScrlTime > 600)
			m_nScrlTime = 600;
		m_nScrlCount = 0;

		if (nMode != 2) {
			int nSt = 0;
			if (nMode == 0) {
				nSt = getRScrlFrameScrlTime(m_nFrameNo[nDispbnk]);
			} else if (nMode == 1) {
				nSt = getRScrlFrameScrlTime(m_nFrameNo[nWritebnk]);
			} else {
				nSt = 1;
			}
			if (nSt != 0) {
				m_nScrlTime = nSt * 100;
			}
		}

		return (true);
	}

	/**
	 * スクロールの開始・終了位置を設定し、
	 * 表示座標系に変換する
	 */
	public void setupRScrlScrollPage() {
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		BSLib.copyPOINT(m_ptScrlBegin, m_ptPageOff[nDispbnk]);
		BSLib.copyPOINT(m_ptScrlEnd,   m_ptPageOff[nWritebnk]);

		// 対応座標にセット
		posPageToDisp(m_ptScrlBegin, m_ptScrlBeginDisp, nDispbnk);
		posPageToDisp(m_ptScrlEnd, m_ptScrlEndDisp, nDispbnk);

		BSLib.copyPOINT(m_ptScrlDisp, m_ptScrlBeginDisp);
	}

	/**
	 * スクロール メイン処理
	 */
	protected boolean scrollRScrl() {
		if (!m_canvas.isScroll()) {
			return false;
		}
		m_canvas.closeOptionMenu();

		int ptScrl[] = new int[2];
		int nDispbnk = m_nRScrlBank;

		m_dl.setDLThreadWaitFlag(true);
		if (m_nScrlCount <= m_nScrlTime) {
			m_nScrlCount = (int)(System.currentTimeMillis() - m_nScrollMillis);
			int nKeycode = m_canvas.getKeyCode();
			if (m_nScrlCount > m_nScrlTime
					|| ((!m_fScrollBack) && (nKeycode == 102 || nKeycode == 105))
					|| (m_fScrollBack && nKeycode == 101)) {
				m_nScrlCount = m_nScrlTime;
			}
			if (m_nScrlCount > m_nScrlTime) {
				m_nScrlCount = m_nScrlTime;
			}
			if (m_nScrlTime == 0) {
				m_nScrlTime = 1;
			}

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);	// バッファをクリア
			ptScrl[0] = (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[0];
			ptScrl[1] = (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[1];
			setPageOffset(ptScrl, nDispbnk);				// 座標修正
			renderRScrl(false);							// 再描画

			m_nScrlCount++;
		} else {
			setScroll(false);
			m_dl.setDLThreadWaitFlag(false);

			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			flipRScrlOffscr();
			renderRScrl(true);
			setUpdate(true);
			repaint();
			nextRScrlFrame();
			saveBookmark(0, false);				// 途中までブックマーク保存
			setupRScrlInsideEvent();
			setupRScrlSndEndAutoStep();
			setupRScrlWaitTimeAutoStep();
		}

		resetKeyCode();
		setUpdate(true);
		return (true);
	}

	private long m_nScrollMillis;

	public void setRScrlScrollMillis(long suspendtime) {
		m_nScrollMillis += suspendtime;
	}

	/**
	 * ドラッグスクロールの描画を行う
	 * @param ptOff
	 * @param nDispbnk
	 * @param fAllRender
	 */
	public void dragScrollRScrlRender(int[] ptOff, int nDispbnk, boolean fAllRender) {
		if (m_canvas.isRotationExec()) {
			// 回転中
			return;
		}

		int point[] = new int[2];
		BSLib.copyPOINT(point, ptOff);

		// DLのバッファをクリア
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		// 座標修正
		setPageOffset(point, nDispbnk);
		// 再描画
		renderRScrl(fAllRender);
		repaint();
	}

	/**
	 * ドラッグスクロール終了時の描画(全体描画)を行う
	 * @param ptOff
	 * @param nDispbnk
	 */
	public void dragScrollRScrlRenderEnd(int[] ptOff, int nDispbnk) {
		dragScrollRScrlRender(ptOff, nDispbnk, true);
	}

	/**
	 * 構図の次のコマを設定
	 */
	protected void nextRScrlFrame() {
		int ptOffPage[] = new int[2];
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		int nFrm = 0;
		if (m_nScaleFit > m_nScale) {
			nFrm = nextRScrlAreaFrameViewer(ptOffPage);
		} else {
			nFrm = nextRScrlMoveFrameViewer(ptOffPage, nDispbnk);
		}

		if (nFrm != 0) {
			nFrm--;
			nextRScrlFrame2(ptOffPage, nFrm);
		} else {
			m_fEnableOffscr[nWritebnk] = false;
		}

		ptOffPage = null;
	}

	/**
	 * 次のコマの位置を書き込み側のオフスクリーンに設定する
	 * @param ptOffPage
	 * @param nFrm
	 */
	private void nextRScrlFrame2(int[] ptOffPage, int nFrm) {
		int nWritebnk = m_nRScrlBank ^ 1;
		setPageOffset(ptOffPage, nWritebnk);
		if (nFrm != -1) {
			m_nFrameNo[nWritebnk] = nFrm;
		}
		m_fEnableOffscr[nWritebnk] = true;
	}

	/**
	 * 前のコマを設定
	 */
	private void prevRScrlFrame() {
		int ptOffPage[] = new int[2];
		int nDispbnk = m_nRScrlBank;
		int nWritebnk = m_nRScrlBank ^ 1;

		int nFrm = 0;
		if (m_nScaleFit > m_nScale) {
			nFrm = prevRScrlAreaFrameViewer(ptOffPage);
		} else {
			nFrm = prevRScrlMoveFrameViewer(ptOffPage,nDispbnk);
		}

		if (nFrm != 0) {
			nFrm--;
			setPageOffset(ptOffPage, nWritebnk);
			m_nFrameNo[nWritebnk] = nFrm;
			m_fEnableOffscr[nWritebnk] = true;
		} else {
			m_fEnableOffscr[nWritebnk] = false;
		}
	}

	/**
	 * 動画進行イベント
	 * @param nEvtno
	 * @param nEvtparam
	 * @return イベント有無
	 */
	private boolean setupRScrlevent(int nEvtno, int nEvtparam) {
		m_fEvent=false;
		m_nEventNo=0;
		m_nEventParam=0;
		m_nEventCount=0;
		m_nEventCount2=0;
		m_nEventTime=0;
		m_nEventVibration=0;
		m_fEventTimerFirst=false;
		m_nEventBkltSpeed=0;
		m_nEventBkltCount=0;
		m_fEventBkltWithVib=false;
		m_fEventDispDisenable=false;

		if (nEvtno == 0) return(m_fEvent);
		m_nEventNo = nEvtno;

		switch (m_nEventNo) {
		case 1:		// 振動
			m_nEventTime=5000/10;
			m_fEvent = true;
			break;
		case 2:		// 振動
			m_nEventTime=10000/10;
			m_fEvent = true;
			break;
		case 3:		// 振動
			m_nEventTime=1000/10;
			m_fEvent = true;
			break;
		case 4:		// 振動
			m_nEventTime=3000/10;
			m_fEvent = true;
			break;
		case 5:		// サウンド
			rscrlSoundEvent(nEvtparam,0);//サウンド再生
			break;
		case 7:		// URL
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		case 8:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case 9:		// バックライト
			m_fEventBkltWithVib=BSLib.int2bool((nEvtparam & 1) >> 0);
			m_nEventBkltSpeed=(nEvtparam & 6) >> 1;
			m_nEventBkltCount=(((nEvtparam & 0xf0) >> 4) + 1);
			m_fEvent = true;
			break;
		case 10:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case 11:
			m_nEventTime=nEvtparam*100;
			m_fEvent = true;
			break;
		case 12:	// ページジャンプ
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case 13:	// サウンド(再生回数指定)
			rscrlSoundEvent(nEvtparam & 0xff,(nEvtparam >> 8) & 0xff);//サウンド再生
			break;
		case 14:	// 拡大
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case 15:	// 拡張データ
			m_nEventParam=nEvtparam;
			m_fEvent = true;
			break;
		case 17:	// 電話発信
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		case 18:	// メール送信
			m_nEventParam=nEvtparam-1;
			m_fEvent = true;
			break;
		default:
			break;
		}

		if (m_nEventNo != 0) {
			switch (m_nEventNo)
			{
			case 9:
				if (!m_fEventBkltWithVib) {
					if (!m_media.isBacklightEnable()) {
						m_nEventNo = 0;
					}
				}
				break;
			case 11:
				if (!m_media.isVibrationEnable()) {
					m_nEventNo = 0;
				}
				break;
			}
		}

		if (m_nEventNo != 0)// イベントがあった
		{
			m_fEventReady=true;// イベント発生待ち状態に
			m_fEventTimerFirst=true;
		}
		return(m_fEvent);
	}

	
	/**
	 * 動画進行イベント メイン
	 */
	private void readyRScrlevent() {
		if (m_fRScrlSecScrlEndMes || m_fRScrlSecScrlBeginMes || !m_fEventReady) return;

		// イベント待ち
		m_fEventReady=false;// フラグオフ
		// イベント処理開始
		resetKeyCode();
		procRScrlevent();
		setUpdate(true);
	}

	private void procRScrlevent() {
		// イベント実行
		m_canvas.pushProc(5);
		setUpdate(true);
		repaint();

		try {
			// イベントループ開始
			setProcLoop(getProcSP()-1, true);
			while (isProcLoop(getProcSP()-1)) {

				if (m_canvas.isSuspending()) {
					m_canvas.waitRun();
					continue;
				}
				onRScrlRotaiton();

				if (!isUpdate()) {
					// イベント処理
					switch (m_nEventNo) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 8:
					case 10:
					case 11:
						setOptionMenuVisible(false);
						rscrlVibrationEvent();
						break;
					case 5:
						rscrlSoundEvent(m_nEventParam,1);
						m_fEvent=false;
						break;
					case 7:
						rscrlUrlEvent(m_nEventParam);
						m_fEvent=false;
						break;

					case 9:
						setOptionMenuVisible(false);
						rscrlBacklightEvent();
						break;

					case 12: // ページジャンプ
						rscrlPagejump(m_nEventParam, 0, null);
						m_fEvent=false;
						break;

					case 14:
						rscrlExpandPage(m_nEventParam);
						m_fEvent=false;
						break;

					case 15:
						if (m_rscrlExtensionData != null) {
							m_rscrlExtensionData.updateConditionFlag(m_nEventParam, m_pbPage, m_nEventHead);
						}
						m_fEvent=false;
						break;

					case 17:
						rscrlPhoneToEvent(m_nEventParam);
						m_fEvent=false;
						break;

					case 18:
						rscrlMailToEvent(m_nEventParam);
						m_fEvent=false;
						break;

					default:
						break;
					}
					// イベントを終了するかを判定
					if (!m_fEvent) {
						setProcLoop(getProcSP()-1, false);
					}
					if (!isProcLoop(getProcSP() - 1))// ループ終了
					{
						setUpdate(false);
						continue;
					}

					if (isUpdate()) repaint();
				}

				Thread.sleep(1000 / 25);
			}

		} catch (InterruptedException e) {}

		setOptionMenuVisible(true);
		m_canvas.popProc();
	}

	/**
	 * イベントの画面描画を行う
	 * @param g 対象のGraphics
	 * @param nIndex 画面番号
	 */
	public void paintRScrlevent(Graphics g, int nIndex) {
		if (!m_fEvent) {
			return;
		}
		boolean fOption = true;
		if (m_face.isWideMode()) {
			g.drawCanvasTurn(180.0F, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		switch (m_nEventNo) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 8:
		case 10:
		case 11:
		case 9:
			int ptOff[] = new int[2];
			if (m_face.isWideMode()) {
				BSLib.setPOINT(ptOff, m_nEventVibration * 2, 0);
			} else {
				BSLib.setPOINT(ptOff, 0, m_nEventVibration * 2);
			}
			if (!m_fEventDispDisenable) // 振動イベント
			{
				BSLib.copyOffscr(null, m_BSImage.m_imgDisp, ptOff, g,m_rcDisp, m_rcScrDisp, fOption);
			} else if (m_BSImage.m_graBf != null) {
				BSLib.copyOffscr(null, m_BSImage.m_imgBf, ptOff, g,m_rcDisp, m_rcScrDisp, fOption);
			} else {
				BSLib.fillOffscr(null, g, 0x808080, m_rcDisp, m_rcScrDisp, true);
			}
			ptOff = null;
			break;
		default:
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, fOption);
			break;
		}
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * 構図の振動イベントの処理
	 */
	private void rscrlVibrationEvent() {
		scrlVibrationEvent();
	}

	private void rscrlUrlEvent(int nMatno) {
		scrlUrlJump(nMatno);
	}

	private void rscrlPhoneToEvent(int nMatno) {
		if (getScrlMatrial(nMatno)) {
			String strUrl = null;
			try {
				strUrl = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} catch (Exception e) {
			}

			if (strUrl != null) {
				m_menu.phoneTo(strUrl);
			}
			m_pbMaterialbuf = null;
		}
	}

	private void rscrlMailToEvent(int nMatno) {
		if (getScrlMatrial(nMatno)) {
			String strUrl = null;
			try {
				strUrl = new String(m_pbMaterialbuf, 0, m_nMaterialSize);
			} catch (Exception e) {
			}

			if (strUrl != null) {
				m_menu.mailTo(strUrl);
			}
			m_pbMaterialbuf = null;
		}
	}

	private void rscrlBacklightEvent() {
		scrlBacklightEvent();
	}

	private boolean getRScrlMaterial(int nMatno) {
		return getScrlMatrial(nMatno);
	}

	private void rscrlSoundEvent(int nSndNo, int nSndFlg) {
		if (nSndNo != 0) {
			if (getRScrlMaterial(nSndNo - 1)) {
				int nLoop = (nSndFlg & 0xf) + 1;
				if ((nSndFlg & 0x10) != 0) {
					nLoop = 255;
				}
				// 素材データを復号
				BSObfuscate.fileDecryption(m_face, m_pbMaterialbuf, 0, 0, 4);
				if (m_media.setupSound(m_pbMaterialbuf, nLoop, false)) {
					if (m_media.isSoundEnable()) {
						m_media.startSound();
					}
				}
				m_pbMaterialbuf = null;
			}
		} else {
			if ((nSndFlg & 0x80) != 0) {
				m_media.stopSound();
			}
		}
	}
}
