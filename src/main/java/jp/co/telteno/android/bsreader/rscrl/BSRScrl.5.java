package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {
	protected int m_nFrameMax;

	private int m_nPlaneCnt;
	private byte[] m_pbPage;
	private int[][] m_szPlaneBlk; // ブロック構成
	public int m_nBalloonIndex;

	private BSMedia m_media;
	private ExtentionPage m_rscrlExtentionPage;
	public BSRScrlImageCash m_rscrlImgCash;
	public boolean m_fUseRSImgcash;

	private RscrlExtentionData m_rscrlExtensionData;
	private boolean m_fRScrlSeqScrl;
	private boolean m_fRScrlConstSeqScrl;

	private boolean m_fRScrlSndEndAutoStep;// 自動スクロール要求(false:しない true:する)
	private boolean m_fScrollBack;
	private int m_nRScrlWaitTimeAutoStep;

	private boolean m_fEvent;

	private int m_nEventHead;
	private int m_nEventNo;
	private int m_nEventcodeId;
	private int m_nEventcodeParam;
	private int m_nPageNo;
	private int m_nRScrlBank;
	private int m_rgbPageBack;
	private AbstractBSCanvas m_canvas;
	private BSFace m_face;
	private BSCanvasImage m_BSImage;
	private BSTouch m_Touch;
	private int[] m_rcRealDisp;
	private int[] m_rcScrDisp;
	private int[] m_rcDisp;
	private int[] m_rcZoomDisp;
	private int[][] m_ptPageOff;
	private int[] m_nFrameNo;
	private byte[] m_bRenderPri;
	private byte[] m_bRenderFlg;
	private byte[] m_bBalloonParam;
	private int[] m_nPlaneAdr;
	public int[][] m_rcPlaneRect;
	private int[] m_nPlaneAtr;
	private boolean m_fSmallpage;
	private boolean m_fRScrlImageCashAble;
	private int m_nScale;
	private int m_nScaleFit;
	private int m_nZoomImageScale;
	private int[] m_rcZoomPlaneRect;
	private int[] m_nZoomPlaneAdr;
	private int[] m_szZoomBlock;
	private byte[] m_pbZoomPage;

	private boolean getRScrlFrameRect(int nFrmNo, int[] rcFrame) {
		int nSafetyOff, nPipot;
		int[] rcScreen, rcSafety, rcClip, ptFrame, rcDisp;

		if (nFrmNo < 0 || nFrmNo >= m_nFrameMax) {
			return false;
		}
		if (!getFrameRect(nFrmNo, rcFrame)) {
			return false;
		}
		nSafetyOff = getRScrlSafetyFrameOff(nFrmNo);
		if (nSafetyOff != 0) {
			// セーフティフレームから表示位置を求める
			rcScreen = new int[4];
			rcSafety = new int[4];
			rcClip = new int[4];
			ptFrame = new int[2];
			nPipot = BSLib.getByte(m_pbPage, nSafetyOff + 4);
			rcDisp = new int[4];
			BSLib.copyRECT(rcDisp, m_rcZoomDisp);
			BSLib.setRECT(rcScreen, 0, 0, rcDisp[2], rcDisp[3]);
			rcSafety[0] = BSLib.getShort(m_pbPage, nSafetyOff + 0);
			rcSafety[1] = BSLib.getShort(m_pbPage, nSafetyOff + 2);
			rcSafety[2] = m_face.getSafetyFrameW();
			rcSafety[3] = m_face.getSafetyFrameH();
			BSLib.setRECT(rcClip, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH());
			BSLib.setRECT(rcSafety, rcFrame[0] + rcSafety[0], rcFrame[1] + rcSafety[1], rcSafety[2], rcSafety[3]);
			BSLib.setRECT(rcClip, rcFrame[0], rcFrame[1], rcClip[2], rcClip[3]);
			if (BSLib.calcStepPreviewBounds(rcScreen, rcSafety, rcClip, nPipot, ptFrame)) {
				rcFrame[0] = ptFrame[0];
				rcFrame[1] = ptFrame[1];
				rcFrame[2] = rcScreen[2];
				rcFrame[3] = rcScreen[3];
			}
			rcScreen = null;
			rcSafety = null;
			rcClip = null;
			ptFrame = null;
		} else {
			BSRScrlZoom.getRScrlZoomRect(rcFrame, m_rcDisp, m_nScaleFit, m_nScale);
		}
		return true;
	}

	private boolean getRScrlFramePoint(int nFrmNo, int[] ptFrame) {
		int[] rcFrame = new int[4];
		int[] rcDisp;
		boolean fStep;

		if (getRScrlSafetyFrameOff(nFrmNo) != 0) {
			fStep = getRScrlFrameRect(nFrmNo, rcFrame);
		} else {
			fStep = getFrameRect(nFrmNo, rcFrame);
			BSRScrlZoom.getRScrlZoomRect(rcFrame, m_rcDisp, m_nScaleFit, m_nScale);
		}
		if (!fStep) {
			return false;
		}
		rcDisp = new int[4];
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrame, rcFrame);
		rscrlGetPageOverOffset(rcFrame, rcDisp);
		BSLib.setPOINT(ptFrame, rcFrame[0], rcFrame[1]);
		rcFrame = null;
		return true;
	}

	private int getRScrlFrameScrlTime(int nFrmNo) {
		int nFrmOff;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + 8);
	}

	private int getRScrlFrameFlg(int nFrmNo) {
		int nFrmOff;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + 10);
	}

	private int getRScrlFrameWaitTime(int nFrmNo) {
		int nFrmOff;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		nFrmOff = getFrameDataOff(nFrmNo);
		return nFrmOff == 0 ? 0 : BSLib.getByte(m_pbPage, nFrmOff + 9);
	}

	private int getRScrlSafetyFrameOff(int nFrmNo) {
		int nFrmOff, nFrmCnt;

		if (!m_face.checkFileVersionOver(4, 0)) {
			return 0;
		}
		if (m_nEventHead == 0) {
			return 0;
		}
		nFrmOff = BSLib.getInt(m_pbPage, m_nEventHead + 20);
		if (nFrmOff == 0) {
			return 0;
		}
		nFrmOff += m_nEventHead;
		// 先頭4バイトがフレーム数、以降1フレーム5バイト
		nFrmCnt = BSLib.getInt(m_pbPage, nFrmOff);
		if (nFrmCnt <= nFrmNo) {
			return 0;
		}
		return nFrmOff + nFrmNo * 5 + 4;
	}

	private void judgmentRscrlCondition() {
		if (m_rscrlExtensionData != null && m_rscrlExtensionData.isJudgmentCondition()) {
			PointerInt stepEventNo = new PointerInt(m_nEventcodeId);
			PointerInt stepEventParam = new PointerInt(m_nEventcodeParam);
			if (m_rscrlExtensionData.judgmentCondition(stepEventNo, stepEventParam, m_pbPage, m_nEventHead)) {
				m_nEventcodeId = stepEventNo.get();
				m_nEventcodeParam = stepEventParam.get();
			}
		}
	}

	private void setRScrlConstSeqScrl() {
		if (!m_fRScrlSeqScrl) {
			if (m_fRScrlConstSeqScrl && setupRScrlSeqScrl()) {
				m_fRScrlSeqScrl = true;
			}
		} else if (m_face.isNoFreeScroll() && setupRScrlSeqScrl()) {
			m_fRScrlSeqScrl = false;
		}
	}

	private void setupRScrlSndEndAutoStep() {
		int nFrmFlg;

		m_fRScrlSndEndAutoStep = false;
		if (!m_fRScrlSeqScrl && (m_nEventNo == 5 || m_nEventNo == 13)) {
			nFrmFlg = getRScrlFrameFlg(m_nFrameNo[m_nRScrlBank]);
			if ((nFrmFlg & 1) != 0) {
				m_fRScrlSndEndAutoStep = true;
			}
		}
	}

	private boolean rscrlSndEndAutoStep() {
		if (m_fRScrlSndEndAutoStep && !m_fRScrlSeqScrl && (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer())
				&& m_media.isPlayerNull()) {
			m_fRScrlSndEndAutoStep = false;
			if (setupRScrlScroll(0)) {
				setScroll(true);
				m_fScrollBack = false;
			} else {
				nextRScrlPage();
			}
			return true;
		}
		return false;
	}

	private void setupRScrlWaitTimeAutoStep() {
		int nWaitTime;

		m_nRScrlWaitTimeAutoStep = 0;
		if (!m_fRScrlSeqScrl) {
			nWaitTime = getRScrlFrameWaitTime(m_nFrameNo[m_nRScrlBank]);
			if (nWaitTime != 0) {
				// 待ち時間は100ms単位
				m_nRScrlWaitTimeAutoStep = nWaitTime * 100;
			}
		}
	}

	private boolean rscrlWaitTimeAutoStep() {
		if (m_fRScrlSeqScrl) {
			m_nRScrlWaitTimeAutoStep = 0;
		}
		if (m_nRScrlWaitTimeAutoStep != 0) {
			m_nRScrlWaitTimeAutoStep -= 20;
			if (m_nRScrlWaitTimeAutoStep <= 0) {
				m_nRScrlWaitTimeAutoStep = 0;
				if (setupRScrlScroll(0)) {
					setScroll(true);
					m_fScrollBack = false;
				} else {
					nextRScrlPage();
				}
				return true;
			}
		}
		return false;
	}

	private void initRScrlRenderPri() {
		int i;

		for (i = 0; i < m_nPlaneCnt; i++) {
			m_bRenderPri[i] = (byte) i;
		}
	}

	protected void initRScrlRenderFlg() {
		int i;

		for (i = 0; i < m_nPlaneCnt; i++) {
			m_bRenderFlg[i] = 1;
			if ((m_nPlaneAtr[i] & 1) != 0) {
				m_bRenderFlg[i] = 0;
			}
		}
	}

	public boolean renderRScrl(boolean isAllRender) {
		int nPageX, nPageY, nBank;
		int[] ptOff = new int[2];
		int[] rcDisp = new int[4];
		int[] rcPlane = new int[4];
		boolean fBlank;

		nBank = m_nRScrlBank;
		nPageX = m_ptPageOff[nBank][0];
		nPageY = m_ptPageOff[nBank][1];

		BSLib.copyPOINT(ptOff, m_ptPageOff[nBank]);
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		BSLib.copyRECT(rcPlane, m_rcPlaneRect[0]);
		fBlank = rscrlGetPageEdgePos(rcPlane, rcDisp, ptOff, ptOff);
		renderRScrlOffscr(m_BSImage.m_imgRSPage, m_BSImage.m_graDisp, ptOff, false);
		if (fBlank) {
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
			BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
			BSLib.setPOINT(ptOff, 0, 0);
			if (nPageX < 0 || rcPlane[2] < rcDisp[2]) {
				ptOff[0] = -nPageX;
			} else if (nPageX > rcPlane[2] - rcDisp[2]) {
				ptOff[0] = rcPlane[2] - rcDisp[2] - nPageX;
			}
			if (nPageY < 0 || rcPlane[3] < rcDisp[3]) {
				ptOff[1] = -nPageY;
			} else if (nPageY > rcPlane[3] - rcDisp[3]) {
				ptOff[1] = rcPlane[3] - rcDisp[3] - nPageY;
			}
			BSLib.zoomPOINT(ptOff, ptOff, m_nScale, 0);
			BSLib.copyOffscr(null, m_BSImage.m_imgOff, ptOff, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		}
		if (isAllRender) {
			// ▼ 全体をm_imgDispからm_graOffにコピー
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graOff, m_rcDisp, m_rcScrDisp, false);
		}
		setUpdate(true);

		return true;
	}

	private boolean renderRScrlOption(int nScale) {
		boolean ret = false;

		if (BSLib.isZoomIntegral(nScale) || (!m_fUseRSImgcash || m_fEvent || m_canvas.isScroll()
					|| m_Touch.m_syncRScrlProc.getTouchDrag() || m_Touch.isMultiTouch())) {
			ret = true;
		}
		return ret;
	}

	private boolean renderRScrlOffscr(Image img, Graphics g, int[] ptPageOff, boolean fRealdisp) {
		int nScale;
		int[] rcDisp, rcDisp2, rcScr, rcPage;
		float nScaleW, nScaleH;
		boolean option, ret = false;

		nScale = (int) ((float) (m_nScale * 100) / m_nZoomImageScale);
		option =renderRScrlOption(nScale);
		rcDisp = new int[4];
		rcDisp2 = new int[4];
		rcScr = new int[4];
		rcPage = new int[4];

		BSLib.setRECT(rcDisp, ptPageOff[0], ptPageOff[1], m_rcZoomDisp[2], m_rcZoomDisp[3]);
		BSLib.setRECT(rcPage, 0, 0, m_rcPlaneRect[0][2], m_rcPlaneRect[0][3]);
		if (BSLib.intersectRect(rcDisp, rcDisp, rcPage)) {
			BSLib.zoomRECT(rcDisp2, rcDisp, m_nScale, 0);

			// 表示座標を読み込み画像の倍率に合わせる
			BSLib.zoomRECT(rcDisp, rcDisp, m_nZoomImageScale, 0);

			BSLib.setRECT(rcDisp2, 0, 0, rcDisp2[2], rcDisp2[3]);
			BSLib.setRECT(rcScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
			if (BSLib.intersectRect(rcScr, rcScr, rcDisp2)) {
				BSLib.setRECT(rcScr, m_rcScrDisp[0], m_rcScrDisp[1], rcScr[2], rcScr[3]);
				nScaleW = nScaleH = nScale;
				if(m_nZoomImageScale != 100) {
					BSLib.setRECT(rcPage, 0, 0, img.getWidth(), img.getHeight());
					if (BSLib.intersectRect(rcDisp, rcDisp, rcPage)) {
						nScaleW = (float)(rcScr[2] * 100) / rcDisp[2];
						nScaleH = (float)(rcScr[3] * 100) / rcDisp[3];
					} else {
						return false;
					}
				}
				BSLib.copyScaledOffscr(g, img, rcScr, rcDisp, nScaleW, nScaleH, option, fRealdisp);
				ret = true;
			}
		}
		rcDisp = null;
		rcPage = null;

		return ret;
	}

	private boolean createRScrlImagePage() {
		int i, nPageNo, nScale;

		// 小ページ判定処理
		m_fSmallpage = chkRScrlSmallpage();

		// 小ページ画像キャッシュ設定判定
		m_fRScrlImageCashAble = false;
		int area = m_face.getClipFrameW() * m_face.getClipFrameH ();
		int diplay = m_rcRealDisp[2] * m_rcRealDisp[3];
		if ((m_fSmallpage == true) && (area > diplay)) {
			m_fRScrlImageCashAble = true;
		}
		nScale = 100;

		// 拡大利用可能で、ズーム倍率と一致する場合は、
		// 専用の画像を読み込む
		int index = getRScrlScalingPageScaleIndex(m_nScale);
		if (index != -1) {
			nScale = m_rscrlExtentionPage.getZoomPageScale(index);
			nPageNo = m_rscrlExtentionPage.getZoomPageNo(m_nPageNo, index + 1);
			if (loadRScrlPageFile(nPageNo, false) == false) {
				index = -1;
				nScale = 100;
				if (loadRScrlPageFile(m_nPageNo, true) == false) {
					return false;
				}
			}
		}

		if (m_fRScrlImageCashAble) {
			// 小判画像作成
			m_pbZoomPage = null;
			System.gc();		// VM用メモリ
			m_pbZoomPage = new byte[m_pbPage.length];
			System.arraycopy(m_pbPage, 0, m_pbZoomPage, 0, m_pbPage.length);
			BSLib.copyRECT(m_rcZoomPlaneRect, m_rcPlaneRect[0]);
			BSLib.copyRECT(m_szZoomBlock, m_szPlaneBlk[0]);
			for (i = 0; i < m_nPlaneCnt; i++) {
				m_nZoomPlaneAdr[i] = m_nPlaneAdr[i];
			}
			// 拡大画像を読み込んでいるとき、基本画像を元に戻す
			if (index != -1 && loadRScrlPageFile(m_nPageNo, true) == false) {
				return false;
			}
			if (m_rscrlImgCash.createRScrlSmallpage(m_rcZoomPlaneRect) == false) {
				nScale = 100;
				createRSImgPage();
			}
		} else {
			createRSImgPage();
			// 拡大画像を読み込んでいるとき、基本画像を元に戻す
			if (index != -1 && loadRScrlPageFile(m_nPageNo, true) == false) {
				return false;
			}
		}

		m_nZoomImageScale = nScale;

		return true;
	}

	/**
	 * 通常の画像読み込み処理
	 */
	protected boolean createRSImgPage() {
		int nPlane, nPlaneW, nPlaneH;
		boolean ret;

		// イメージを開放する
		if (m_BSImage.m_imgRSPage != null) {
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}

		nPlane = 0;
		nPlaneW = m_rcPlaneRect[nPlane][2];
		nPlaneH = m_rcPlaneRect[nPlane][3];
		System.gc();
		System.gc();

		m_BSImage.m_imgRSPage = Image.createImage(nPlaneW, nPlaneH);
		m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();

		ret = createRSImage(m_BSImage.m_graRSPage, m_BSImage.m_imgRSPage, nPlane);
		if (ret == false) {
			if (m_BSImage.m_imgRSPage != null) {
				m_BSImage.m_graRSPage = null;
			}
		} else {
			m_fUseRSImgcash = true;
		}

		return ret;
	}

	/**
	 * 吹き出し画像読み込み処理
	 */
	protected boolean createRSImgBallon() {
		int nPlane, nPlaneW, nPlaneH;
		boolean ret;

		if (m_BSImage.m_imgBalloon != null) {
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_graBallon = null;
		}

		nPlane = m_bBalloonParam[m_nBalloonIndex];
		nPlaneW = m_rcPlaneRect[nPlane][2];
		nPlaneH = m_rcPlaneRect[nPlane][3];
		System.gc();

		m_BSImage.m_imgBalloon = Image.createImage(nPlaneW, nPlaneH);
		m_BSImage.m_graBallon = m_BSImage.m_imgBalloon.getGraphics();


		ret = createRSImage(m_BSImage.m_graBallon, m_BSImage.m_imgBalloon, nPlane);
		if (ret == false) {
			if (m_BSImage.m_imgBalloon != null) {
				m_BSImage.m_imgBalloon.recycle();
				m_BSImage.m_graBallon = null;
			}
		}

		return ret;
	}

	/**
	 * 画像読み込み処理（共通）
	 *
	 * @return 画像読み込み結果
	 */
	private boolean createRSImage(final Graphics g, Image img, final int nPlaneNo) {
		int i, ii, nPlane, nBW, nBH, nBlkId, nBlkoff, nBlksize, nBlockW, nBlockH, nPlaneW, nPlaneH, nTbloff, nTblsize;
		int[] ptOff, rcScr, rcBlock;
		byte[] pbWk;
		boolean ret;
		Image imgRSImgcash = null;

		setOptionMenuVisible(false); // 残存処理の表示コントロールボタンを隠す

		try {
			nPlane = nPlaneNo;
			nPlaneW = m_rcPlaneRect[nPlane][2];
			nPlaneH = m_rcPlaneRect[nPlane][3];

			// 描画元指定領域の確認
			rcScr = new int[4];
			BSLib.setRECT(rcScr, 0, 0, nPlaneW, nPlaneH);

			nBlockW = m_szPlaneBlk[nPlane][0];
			nBlockH = m_szPlaneBlk[nPlane][1];
			nBW = (nPlaneW + nBlockW - 1) / nBlockW;
			nBH = (nPlaneH + nBlockH - 1) / nBlockH;
			nBlkId = 0;

			nTbloff = getRScrlPlaneBlkimgOff(nPlane, 0);
			nTblsize = 0;
			if(nTbloff != 0)
				nTblsize = getRScrlPlaneBlkimgOff(nPlane, 0 + 1) - nTbloff;

			ptOff = new int[2];
			rcBlock = new int[4];

			for (i = 0; i < nBH; i++) {
				for (ii = 0; ii < nBW; ii++) {
					nBlkoff = getRScrlPlaneBlkimgOff(nPlane, nBlkId + 1);
					nBlksize = getRScrlPlaneBlkimgOff(nPlane, nBlkId + 2) - nBlkoff;
					try {
						System.gc();
						pbWk = new byte[nTblsize + nBlksize];
						if (nTblsize > 0)
							System.arraycopy(m_pbPage, nTbloff, pbWk, 0, nTblsize);
						System.arraycopy(m_pbPage, nBlkoff, pbWk, nTblsize, nBlksize);

						imgRSImgcash = Image.createImage(pbWk, 0, pbWk.length);
						BSLib.setPOINT(ptOff, nBlockW * ii, nBlockH * i);
						BSLib.setRECT(rcBlock, 0, 0, imgRSImgcash.getWidth(), imgRSImgcash.getHeight());
						BSLib.copyOffscr(null, imgRSImgcash, ptOff, g, rcBlock, rcScr, false);
					} catch (Exception e) {
						ret = false;
						if (img != null) {
							img.recycle();
						}
						if (imgRSImgcash != null) {
							imgRSImgcash.recycle();
						}
						return ret;
					}

					if (imgRSImgcash != null) {
						imgRSImgcash.recycle();
						imgRSImgcash = null;
					}
					pbWk = null;
					nBlkId++;
				}
			}
			ret = true;
			System.gc();
		} catch (Exception e) {
			ret = false;
			if (img != null) {
				img.recycle();
			}
			if (imgRSImgcash != null) {
				imgRSImgcash.recycle();
			}
		}
		setOptionMenuVisible(true); // 残存処理の表示コントロールボタンを表示
		return ret;
	}


}
