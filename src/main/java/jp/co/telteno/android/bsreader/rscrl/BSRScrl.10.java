package jp.co.telteno.android.bsreader.rscrl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef
{
	// テキストCanvas
	private AbstractBSCanvas		m_canvas;
	// Viewerアクティビティ
	private AbstractBSViewer		m_parent;
	// BOOK情報構造体
	private BSFace					m_face;
	// マスター
	private BSComposite			m_master;
	// 非同期
	private AbstractBSAsync		m_async;
	// イベント・タッチ
	private BSTouch				m_Touch;
	// 座標・TBL
	private int						m_rcDisp[];					// BOOK表示最大領域サイズ
	private int						m_rcScrDisp[];				// BOOKTOP表示領域サイズ
	private int						m_rcRealDisp[];				// BOOKTOP表示サイズ
	private int						m_rcZoomDisp[];				// 拡大表示領域
	// リソース画像データ
	private BSCanvasImage			m_BSImage;
	// RSCRL用拡張ページ情報
	private ExtentionPage			m_rscrlExtentionPage;
	public BSRScrlZoom				m_rscrlZoom;

	private int m_nRScrlBank;									// オフスクリーンbank
	// 拡大ページデータ
	private byte m_pbPage[];									// イメージデータ
	public int	m_nBalloonListCount;							// ルビBalloonリスト数

	// ページ・フレーム・ルビ・スクロール情報
	public boolean		m_fEnableOffscr[];						// オフスクリーンイメージの有効無効
	private boolean		m_fRScrlConstSeqScrl;					// 自動スクロールかつ画面分割モード

	private int 		m_ptPageOff[][];						// イメージ表示Offset
	public int 			m_rcPlaneRect[][];						// イメージ表示座標
	private boolean 	m_fRScrlSeqScrl;						// 画面分割モード

	private boolean		m_fSmallpage;							// 小拡大ページ
	private int			m_nScale; 								// 表示率
	private int			m_nScaleFit;							// 幅合わせ表示率
	private int			m_rgbPageBack;							// ページフレームカラー
	private int 		m_nZoomImageScale;						// 拡大率(最大ページ÷ページ）

	private int		  		m_nZoomPage;							// 拡大対象ページ
	private int				m_nPageTrs;								// ﾍﾟｰｼﾞ遷移(0:なし,1:右移動,2:左移動)
	private int				m_nPageTrsCount;						// ﾍﾟｰｼﾞ遷移時のｶｳﾝﾀ
	private long			m_nScrollMillis;						// スクロール開始時間
	private boolean			m_fEventReady;							// スクリプトイベント用
	private boolean			m_fLeftBinding;							// 左綴じ
	private long			m_lnRScrlSeqScrlIconTime;				// auto scroll icon表示時間

	/**
	 * RSCRL EXPANDING PAGE
	 * ページ解析
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return
	 */
	private boolean rscrlScalingPage(int nFileNo, boolean fNormal)
	{
		if(!this.createRScrlScalingPage(nFileNo, fNormal))
		{
			return false;
		}
		// RSCRLページ作成
		int nIndex = chkZoomPage(m_nScale);
		if( fNormal &&
			nIndex > 0)
		{
			this.createZoomPage(nIndex);
		}
		else
		{
			this.createRSImgPage();
		}
		this.clearImageDisp();
		m_nRScrlBank = 0;
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		this.setScroll(false);
		m_fEventReady = false;
		m_lnRScrlSeqScrlIconTime = 0;

		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページイメージ作成
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return 
	 */
	private boolean createRScrlScalingPage(int nFileNo, boolean fNormal)
	{
		if (!this.loadRScrlPageFile(nFileNo, fNormal))
		{
			return false;
		}
		// RSCRLページ作
		m_fRScrlConstSeqScrl = this.chkRScrlConstSeqScrl();
		// 現在のページを拡大できるかチェック
		if( ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage) ||
			fNormal)
		{
			// 自動拡大必要な場合に同時に矩形設定する
			m_nZoomImageScale = 100;
			// 画面に合わせて(外枠サイズに) 不足しているサイズを拡大
			this.setRScrlPlaneFitScale();		// m_rcPlaneRect
			// 小拡大ページ設定
			m_fSmallpage = this.chkRScrlSmallpage();
		}
		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ファイル読み込み
	 * @param nFileNo ファイル番号
	 * @param fNormal 
	 * @return 
	 */
	private boolean loadRScrlPageFile(int nFileNo, boolean fNormal)
	{
		m_canvas.showProgressBar(true);		// Progress表示

		// 拡大ページ・オリジナルページデータ読み込み
		if(!fNormal)
		{
			if(!this.loadRScrlScalingPageFile(nFileNo))
			{
				m_canvas.showProgressBar(false);	// Progress破棄
				return false;
			}
		}
		else
		{
			if(!this.loadRScrlPageFile(nFileNo))
			{
				m_canvas.showProgressBar(false);	// Progress破棄
				return false;
			}
		}
		m_canvas.showProgressBar(false);	// Progress破棄
		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ファイル読み込み(拡大ページ)処理
	 * @param nFileNo ファイル番号
	 * @return 
	 */
	private boolean loadRScrlScalingPageFile(int nFileNo)
	{
		String strFilename;

		m_pbPage = null;
		m_nBalloonListCount = 0;

		// ファイル名作成
		strFilename = BSLib.mkFileName(m_face.getViewerMode(), nFileNo, m_canvas.m_master);

		// 先読み中止
		m_async.dlBreak();

		// 拡大ページ・オリジナルページデータ読み込み
		m_pbPage = m_canvas.getFileDirect(strFilename, 528);
		// 暗号化/復号化処理
		BSObfuscate.fileDecryption(m_face, m_pbPage, 0, 0, 3);
		if(!this.getRScrlStoryHead(m_pbPage))
		{
			return false;
		}

		// 描画情報初期化
		this.initRScrlRenderPri();
		this.initRScrlRenderFlg();

		return true;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページ遷移 検知
	 * @return true : 移動中, false : 終了
	 */
	private boolean touchRScrlPagejump()
	{
		int ptOff[] = new int[2];								// ページ移動オフセット
		int rcDisp[] = new int[4];								// ページ表示拡大領域

		if(m_Touch.m_fTouchPrev || m_Touch.m_fTouchNext)
		{
			// 外枠座標
			BSLib.copyRECT(rcDisp, m_rcZoomDisp);
			this.rscrlGetPageEdgePos(
					m_rcPlaneRect[0],
					rcDisp,
					m_ptPageOff[m_nRScrlBank],
					ptOff);
			// ページ移動可能判定
			this.rscrlGetPageOverOffset(ptOff, rcDisp);
			// 現在の表示位置(PO)の保存（ページ移動の時に初期化されるのを避けるため）
			this.setPageOffset(ptOff, m_nRScrlBank);
			// 拡大環境の復帰
			if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage))
			{
				this.rscrlExpandPageRestore();
			}
			else
			{
				// Scroll準備
				this.setuptouchRScrlPagejumpScroll();

				if(m_Touch.m_fTouchPrev)		// 前ページ
				{
					if(!this.prevRScrlPage())
					{
						m_nPageTrs = 2;
						if(m_fLeftBinding)
						{
							m_nPageTrs = 1;
						}
					}
				}
				else						// 次ページ
				{
					if(!this.nextRScrlPage())
					{
						m_nPageTrs = 1;
						if(m_fLeftBinding)
						{
							m_nPageTrs = 2;
						}
					}
				}
			}
			m_Touch.m_fTouchPrev = m_Touch.m_fTouchNext = false;
		}
		else
		{
			if(m_nZoomPage >= 0)		// 拡大ページ判定
			{
				m_canvas.setRotationWaitProcess(true);
				this.createZoomPage(m_nZoomPage);
				m_canvas.setRotationWaitProcess(false);
				m_nPageTrs = 0;
				m_nZoomPage = -1;
				m_nScrollMillis =
					System.currentTimeMillis();
				this.setUpdate(true);
				this.repaint();
			}
		}
		return this.touchRScrlPagejumpScroll();
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページジャンプスクロール設定
	 */
	private void setuptouchRScrlPagejumpScroll()
	{
		// スクリーンクリア
		BSLib.fillOffscr(null, m_BSImage.m_graBf, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		// オフスクリーンの枠外黒部分を設定
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
		m_nPageTrs = 0;
		m_nPageTrsCount = 0;
	}

	/**
	 * RSCRL EXPANDING PAGE
	 * ページジャンプスクロール
	 * @return true : 移動中
	 */
	private boolean touchRScrlPagejumpScroll()
	{
		if(m_nPageTrs == 0)
		{
			return false;
		}
		if(m_nPageTrsCount >= 125 * 4)							// スクロール終わり
		{
			m_nPageTrs = 0;
			setOptionMenuVisible(true);
			m_Touch.setTouchEventEnable(true);
			return false;
		}
		else													// スクロール途中
		{
			if(m_nPageTrsCount == 0)							// スクロール開始準備
			{
				m_Touch.setTouchEventEnable(false);
				setOptionMenuVisible(false);
			}
		}

		m_nPageTrsCount += 5 * 16;

		// オフスクリーン矩形設定
		if(m_nPageTrs == 1)
		{
			rscrlNextTransition(m_BSImage.m_graDisp);
		}
		else if(m_nPageTrs == 2)
		{
			rscrlPrevTransition(m_BSImage.m_graDisp);
		}
		return true;
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(次ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlNextTransition(Graphics gra)
	{
		if(!m_face.isWideMode())
		{
			rscrlTransition_058(gra);
		}
		else
		{
			rscrlTransition_086(gra);
		}
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(前ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlPrevTransition(Graphics gra)
	{
		if(m_face.isWideMode() == false)
		{
			rscrlTransition_070(gra);
		}
		else
		{
			rscrlTransition_082(gra);
		}
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(次ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlTransition_058(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[2] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				m_rcDisp[2] - nP, 0,
				nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, 0,
				m_rcDisp[2] - nP,
				m_rcDisp[3]);
		BSLib.setPOINT(ptP, nP, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * IllustScrl
	 *  ページ切替時のスクロールエフェクト(前ページ表示中)
	 * @param gra trs用グラフィック呼び出し
	 */
	private void rscrlTransition_070(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}
		nP = m_rcDisp[2] * m_nPageTrsCount / (250*2);

		// 前ページ
		BSLib.setRECT(rcBox, 0, 0, nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP,
				m_rcDisp[2] - nP, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				nP, 0, m_rcDisp[2] - nP, m_rcDisp[3]);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_082(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[3] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				0, m_rcDisp[3] - nP,
				m_rcDisp[2], nP);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, 0, m_rcDisp[2], m_rcDisp[3] - nP);
		BSLib.setPOINT(ptP, 0, nP);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	private void rscrlTransition_086(Graphics gra)
	{
		int nP;													// スクロールサイズ
		int ptP[] = new int[2];
		int rcBox[] = new int[4];

		if(m_nPageTrsCount > 250 * 2)
		{
			m_nPageTrsCount = 250 * 2;
		}

		nP = m_rcDisp[3] * m_nPageTrsCount / (250*2);

		// 次ページ
		BSLib.setRECT(rcBox,
				0, 0, m_rcDisp[2], nP);
		BSLib.setPOINT(ptP, 0,
				m_rcDisp[3] - nP);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgOff, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		// 現在ページ
		BSLib.setRECT(rcBox,
				0, nP, m_rcDisp[2], m_rcDisp[3] - nP);
		BSLib.setPOINT(ptP, 0, 0);
		BSLib.copyOffscr(rcBox, m_BSImage.m_imgBf, ptP, gra, m_rcDisp, m_rcScrDisp, false);

		m_canvas.setUpdate(true);
	}

	/**
	 * 大小切り替え
	 */
	private void chgRScrlWholePage()
	{
		int nBank;
		int pt[] = new int[2];									// ページ移動オフセット
		int rcDisp[] = new int[4];								// 外枠座標

		if( m_face.isNoFreeScroll() &&
			!m_fRScrlConstSeqScrl)
		{
			return;
		}
		// 表示状態の変更
		int nScaleMIN = m_canvas.getScaleMIN();
		if(m_nScale != nScaleMIN)
		{
			m_nScale = nScaleMIN;
			BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScale, 0);						// 外枠サイズ取得
			this.rscrlGetPageOverOffset(pt, rcDisp);
			if(m_fRScrlSeqScrl)
			{
				this.chgRScrlSeqScrl();
			}
		}
		else
		{
			if(m_nScaleFit == nScaleMIN)
			{
				m_nScale = m_canvas.getScaleMAX();
			}
			else
			{
				m_nScale = m_nScaleFit;
			}
				// 外枠サイズ取得
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

			nBank = m_nRScrlBank;
			this.setupRScrlFrame(nBank, 0, 1);
			BSLib.copyPOINT(pt, m_ptPageOff[nBank]);
		}
		this.resetRScrlPage(pt, m_nScale);
		this.exitRScrlZoom();
		m_canvas.m_nScale = m_nScale;
	}

	/**
	 * IllustScrl 小拡大ページ時のBallon表示準備
	 * @param rcBallon ページ範囲
	 * @param rcDisp 表示範囲
	 * @param rcScr 実画面範囲
	 * @return 表示倍率
	 */
	private int setupRScrlballoonSmallPage(
		int rcBallon[],
		int rcDisp[],
		int rcScr[]
		)
	{
		int rc[] = new int[4];									// ページ表示拡大領域
		int nScale;

		BSLib.setRECT(rcDisp, 0, 0, rcBallon[2], rcBallon[3]);

		if(m_BSImage.equalOrientation())
		{
			nScale = m_nScaleFit;
			if (nScale != 100)
			{
				// Ballon矩形設定実サイズ→拡大そのもの倍率
				int nScaleW = m_rcDisp[2] * 100 / rcDisp[2];
				int nScaleH = m_rcDisp[3] * 100 / rcDisp[3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			// Ballon座標設定
			BSLib.zoomRECT(rcScr, rcBallon, nScale, 0);
		}
		else
		{
			// 表示矩形設定実サイズ→拡大そのもの倍率
			BSLib.setRECT(rc, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());
			if(rscrlGetPageOverOffset(null,rc) != 1)
			{
				nScale = getRScrlPageScaleMIN(rc);
			}
			else
			{
				int nScaleW = rcDisp[2] * 100 / m_rcPlaneRect[0][2];
				int nScaleH = rcDisp[3] * 100 / m_rcPlaneRect[0][3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			if(nScale != 100)
			{
				rc[2] = m_rcPlaneRect[0][2] * nScale / 100;
				rc[3] = m_rcPlaneRect[0][3] * nScale / 100;
				rc[0] = (rcBallon[2] - rc[2]) / 2;
				rc[1] = (rcBallon[3] - rc[3]) / 2;
				if(!BSLib.intersectRect(rcDisp, rcDisp, rc))
				{
					return 0;
				}
				// 表示矩形設定実サイズ→拡大そのもの倍率
				int nScaleW = m_rcDisp[2] * 100 / rcDisp[2];
				int nScaleH = m_rcDisp[3] * 100 / rcDisp[3];
				nScale = (nScaleW<nScaleH) ? (nScaleW) : (nScaleH);
			}
			else
			{
				nScale = 100;
			}
			BSLib.zoomRECT(rcScr, rcDisp, nScale, 0);
			rc = null;
		}

		rcScr[0] = (m_rcScrDisp[2] - rcScr[2]) / 2;
		rcScr[1] = (m_rcScrDisp[3] - rcScr[3]) / 2;

		return nScale;
	}

	/**
	 * IllustScrl 横ページ表示に合わせる処理
	 */
	private void wideResImageTurn()
	{
		if(	(m_master == null || m_master.chkFormFirstEnd(3) != true) &&
			m_face.isWideMode())
		{
			System.gc();

			wideResImageTurn(ResImage.RS_FSPAGE_L.ordinal());		// 丸めＬ
			wideResImageTurn(ResImage.RS_FSPAGE_R.ordinal());		// 丸めＲ
			wideResImageTurn(ResImage.RS_FSCUR_D.ordinal());		// 丸め↓
			wideResImageTurn(ResImage.RS_FSCUR_L.ordinal());		// 丸め←
			wideResImageTurn(ResImage.RS_FSCUR_R.ordinal());		// 丸め→
			wideResImageTurn(ResImage.RS_FSCUR_U.ordinal());		// 丸め↑
			wideResImageTurn(ResImage.RS_FSTURN_LD.ordinal());		// 丸め↙
			wideResImageTurn(ResImage.RS_FSTURN_LU.ordinal());		// 丸め↖
			wideResImageTurn(ResImage.RS_FSTURN_RD.ordinal());		// 丸め↘
			wideResImageTurn(ResImage.RS_FSTURN_RU.ordinal());		// 丸め↗
			try
			{
				wideResImageTurn(ResImage.RS_SCALE_UP_ON.ordinal());	// 拡大ON
				wideResImageTurn(ResImage.RS_SCALE_UP_OFF.ordinal());	// 拡大OFF
				wideResImageTurn(ResImage.RS_SCALE_DOWN_ON.ordinal());// 縮小ON
				wideResImageTurn(ResImage.RS_SCALE_DOWN_OFF.ordinal());	// 縮小OFF
			}
			catch(NullPointerException e) {}
		}
	}

	/**
	 * IllustScrl 横ページ表示に合わせる処理
	 * 各画像の270度回転処理
	 * @param nIndex 回転するイメージのインデックス
	 */
	private void wideResImageTurn(int nIndex)
	{
		Image img = Image.createImage(m_BSImage.m_resImg[nIndex], 270f);
		m_BSImage.m_resImg[nIndex].recycle();
		m_BSImage.m_resImg[nIndex] = null;
		m_BSImage.m_resImg[nIndex] = img;
	}

	/**
	 * IllustScrl
	 * ツマミ描画
	 */
	public void paintRScrlZoom(Graphics gra, int nBank)
	{
		if(m_face.isWideMode())
		{
			gra.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_rscrlZoom.paintRScrlZoom(gra, nBank);
		if(m_face.isWideMode())
		{
			gra.drawCanvasRestore();
		}
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 */
	public void onConfigurationChanged90()
	{
		if (!m_BSImage.resetDisplaySize(m_parent, m_face))
		{
			return;
		}
		while(m_canvas.isRotationWaitProcess())
		{
			if(isUpdate())
			{
				this.setUpdate(false);
			}
			try {
				Thread.sleep(10);
				Thread.yield();
			}
			catch(InterruptedException e) {}
		}
		int nRot = m_canvas.getRotation_2();
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		this.setUpdate(false);
		m_canvas.setRotationExec(true);

		float fDegrees = 270;										// 回転角度の指定
		if (m_BSImage.getScrOrientation() == 1)
		{
			fDegrees = 90;
		}
		if(m_canvas.getRotation_2() == 3)
		{
			fDegrees = 90;
		}
		if(nRot == 3)
		{
			fDegrees = 270;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(fDegrees);
		Bitmap bmp = Bitmap.createBitmap(
							m_BSImage.m_imgDisp.getBitmap(), 0, 0,
							m_BSImage.m_imgDisp.getBitmap().getWidth(),
							m_BSImage.m_imgDisp.getBitmap().getHeight(),
							matrix, true);

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];

		int nScale = m_canvas.getScaleMIN();
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChanged(rcDisp, rcScr, rcReal, true);
		rcDisp = rcScr = rcReal = null;

		// テキスト表示系Img再設定
		this.resetRScrlGraphics();

		int nIndex = -1;
		if (m_canvas.getProcStack(this.getProcSP()-1) == 15)
		{
			nIndex = -2;
		}

		// ルビ再構成処理
		nScale = m_canvas.getProcStack(this.getProcSP()+nIndex);
		if( nScale == 6)
		{
			this.rscrlBalloonRender();
		}
		// 拡大率変更
		nScale = m_canvas.getProcStack(this.getProcSP()+nIndex);
		if( nScale == 36)
		{
			m_rscrlZoom.setupRScrlZoom();
		}

		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);

		// 表示イメージをバッファへコピー
		BSLib.copyOffscr(null,
				m_BSImage.m_imgDisp,
				null,
				m_BSImage.m_graBf,
				m_rcDisp,
				m_rcScrDisp,
				false);
		// 回転させたイメージを表示
		m_BSImage.m_graDisp.drawRegion(bmp, 0f);
		// 初期化
		this.setUpdate(false);
		bmp.recycle();
		bmp = null;
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 * 180度回転処理
	 */
	public void onConfigurationChanged180()
	{
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		m_canvas.setRotationExec(true);

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];
		int nScale = m_canvas.getScaleMIN();
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChangedLandscape(rcDisp, rcScr, rcReal, true);
		// Scroll情報
		boolean fScroll = this.m_canvas.isScroll();
		boolean fWritebnk = m_fEnableOffscr[m_nRScrlBank^1];
		// 初期化
		this.resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit);
		this.clearImageDisp();
		this.resetRScrlScroll(fScroll, fWritebnk);
		this.setUpdate(true);

		// ルビ再構成処理
		if (m_canvas.getProcStack(this.getProcSP()-1) == 6)
		{
			this.rscrlBalloonRender();
		}
		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);

		return;
	}

	/**
	 * IllustScrl 画面回転時のリスナー
	 */
	public void onConfigurationChangedMenuTop()
	{
		if (!m_BSImage.resetDisplaySize(m_parent, m_face))
		{
			return;
		}
		while(m_canvas.isRotationWaitProcess())
		{
			if(isUpdate())
			{
				this.setUpdate(false);
			}
			try
			{
				Thread.sleep(10);
				Thread.yield();
			}
			catch(InterruptedException e) {}
		}
		m_canvas.setRotation(
				m_parent.getWindowManager().getDefaultDisplay().getOrientation());

		// サイズ変更
		int rcDisp[] = new int[4];
		int rcScr[] = new int[4];
		int rcReal[] = new int[4];
		int nScale = m_canvas.getScaleMIN();
		if( m_nScale == nScale &&
			nScale != m_nScaleFit &&
			m_fRScrlSeqScrl == false)
		{
			this.chgRScrlSeqScrl();
		}
		m_BSImage.getAllDispSize(rcDisp, rcScr, rcReal);
		this.setRScrlConfigurationChanged(rcDisp, rcScr, rcReal, true);

		this.resetRScrlGraphics();

		m_canvas.m_nScale = m_nScaleFit;
		nScale = getRScrlPageScaleMIN();
		m_canvas.setScaleMIN(nScale);
	}
}
