package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.touch.BSTouch;

/**
 * Sets up and drives the roll-scroll viewer.
 */
public class BSRScrl implements BSDef
{
	//変数宣言

	/** 親クラスへのオブジェクト */
	private AbstractBSViewer				m_parent;
	/** BSCompositeへのオブジェクト */
	private BSComposite						m_master;
	/** BSCanvasへのオブジェクト */
	private AbstractBSCanvas				m_canvas;
	/** エラーへのオブジェクト */
	private BSError							m_error;
	/** イメージページへのオブジェクト */
	private BSCanvasImage					m_BSImage;
	/** BSFaceへのオブジェクト */
	private BSFace							m_face;
	/** タッチへのオブジェクト */
	private BSTouch							m_Touch;
	/** ダウンロードへのオブジェクト */
	private AbstractBSDL						m_dl;
	/** AsyncTaskへのオブジェクト */
	private AbstractBSAsync					m_async;
	/** 効果音へのオブジェクト */
	private BSMedia							m_media;
	/** ブックマークへのオブジェクト */
	private BSBookmark						m_bmk;
	/** RScrl拡張時に使用するオブジェクト */
	private RscrlExtentionData				m_rscrlExtensionData;
	/** RScrlで拡張EBの処理を行うオブジェクト */
	private ExtentionPage					m_rscrlExtentionPage;
	/** RScrl拡大縮小用の各種設定*/
	public BSRScrlZoom						m_rscrlZoom;
	/** RScrl拡大縮小倍率の設定ごとのイメージ保持用 */
	public BSRScrlImageCash					m_rscrlImgCash;

	/** 連続スクロールアイコンのID(方向ごと) */
	private final int[][]					m_nSeqScrolIconID;
	/** RScrlイベントを設定済み */
	private boolean							m_fEventReady;
	/** オフスクリーンのバンク番号 */
	private int								m_nRScrlBank;
	/** 表示中のページ番号 */
	private int								m_nPageNo;
	/** フレームの最大数 */
	protected int							m_nFrameMax;
	/** Planeの描画ステップ */
	private int								m_nPlaneRenderStep;
	/** ブロックのオフセット */
	private int								m_nBlkOff;
	/** ブロックのサイズ */
	private int								m_nBlkSize;
	/** RScrlで拡張EBのバルーンのIndex */
	private int								m_nExpandBallonIndex;
	/** RScrlした表示領域設定(データ上) */
	private int[]							m_rcRealDisp;
	/** スクリーン上の表示領域 */
	private int[]							m_rcScrDisp;
	/** RScrlしたDispの座標 */
	private int[]							m_rcDisp;
	/** RScrlしたZoom時のDispの座標 */
	private int[]							m_rcZoomDisp;
	/** RScrlのkmpのデータ一式 */
	private byte[]							m_pbPage;
	/** オフスクリーン表示可否 */
	public boolean[]						m_fEnableOffscr;
	/** RScrlしたページのページオフセット */
	private int[][]							m_ptPageOff;
	/** RScrlしたDispのオフセット */
	private int[][]							m_ptDispOff;
	/** RScrlしたフレーム番号 */
	private int[]							m_nFrameNo;
	/** RScrlしたフレームの矩形 */
	private int[]							m_rcFrameAll;
	/** RScrlしたフレームの順番 */
	private byte[]							m_bRenderPri;
	/** RScrlしたフレームのフラグ*/
	private byte[]							m_bRenderFlg;
	/** RScrlしたバルーンの表示順 */
	private byte[]							m_bBalloonList;
	/** RScrlしたバルーンの属性 */
	private byte[]							m_bBalloonAtr;
	/** RScrlしたバルーンのパラメーター */
	private byte[]							m_bBalloonParam;
	/** rscrlしたMaterialbuf格納用 */
	private byte[]							m_pbMaterialbuf;
	/** オブジェクトの割り込みイベントをチェックするフラグ */
	private byte[]							m_bInsideFlg;
	/** RScrlのStartPanel座標 */
	public int[]							m_ptScrlBegin;
	/** RScrlのEndPanel座標 */
	private int[]							m_ptScrlEnd;
	/** RScrlのStartPanelDisp座標 */
	private int[]							m_ptScrlBeginDisp;
	/** RScrlのEndPanelDisp座標 */
	private int[]							m_ptScrlEndDisp;
	/** RScrlのDispスクロール */
	private int[]							m_ptScrlDisp;
	/** (内部位置)ページがRScrlのPlaneアドレス */
	private int[]							m_nPlaneAdr;
	/** (内部位置)ページがRScrlのPlane矩形 */
	public int[][]							m_rcPlaneRect;
	/** (内部位置)ページがRScrlのPlaneブロック数 */
	private int[][]							m_szPlaneBlk;
	/** RScrlのPlaneの属性 */
	private int[]							m_nPlaneAtr;
	/** RScrlの再描写 */
	private int[]							m_nPlaneRenderCount;
	/** RScrlの再描写のオフセット */
	private int[]							m_nPlaneRenderOff;
	/** RScrlイメージの使用有無 */
	public boolean							m_fUseRSImgcash;
	/** RScrlで召喚ボタンを表示エフェクト一式有効か */
	private boolean							m_fRScrlSeqScrl;
	/** (内部位置)ページの召喚開始位置*/
	private int[]							m_ptPageOffBkup;
	/** RScrlの召喚で、作品中で一度も操作せずデータを読み込んだ場合は true , 一度でも一部の操作をした場合には false*/
	private boolean							m_fRScrlSecScrlBeginMes;
	/** RScrlの定数召喚に使用 */
	private boolean							m_fRScrlConstSeqScrl;
	/** RScrlの召喚 */
	private short[]							m_nSeqscrlIconId;
	/** RScrlの召喚アイコンタイマ */
	private long							m_lnRScrlSeqScrlIconTime;
	/** (内部位置)ページがRScrlの定数召喚時の再開位置 */
	private int[]							m_ptRScrlResumePageOff;
	/** RScrlのブックマークの読み込みの有無 */
	private boolean							m_fRScrlViewerResult;
	/** RScrlのBrokmark再読み込みを行う場合は trueの時 */
	private boolean							m_fRScrlResumeBookmark;
	/** RScrlが左綴じか */
	private boolean							m_fLeftBinding;
	/** RScrlの拡大率 */
	private int								m_nScale;
	/** RScrlのFit Scale 判断用 */
	private int								m_nScaleFit;
	/** RScrlを拡大するかチェック */
	private int								m_nZoom;
	/** RScrlで拡張EBの拡大率。サイズアップしたバルーンを再び縮小させるための判断に使用 */
	private int								m_nZoomImageScale;
	/** RScrlの拡大した矩形 */
	private int[]							m_rcZoomPlaneRect;
	/** RScrlの拡大したアドレス */
	private int[]							m_nZoomPlaneAdr;
	/** RScrlの拡大したブロック */
	private int[]							m_szZoomBlock;
	/** RScrlの拡大したページ */
	private byte[]							m_pbZoomPage;
	/** RScrlのズーム時に拡張EB処理を行ったページ番号 */
	private int								m_nZoomPage;
	/** RScrlのFittingのBackを有効にするかチェック*/
	private boolean							m_fScrollBack;

	/**
	 * 変数の作成
	 * @return 変数の初期化に失敗しましたらfalseを返します
	 */
	private boolean initRScrlview() {
		// 拡大・縮小用の設定で使用するオブジェクト
		m_rscrlZoom = new BSRScrlZoom(m_canvas);

		m_rscrlImgCash = new BSRScrlImageCash(m_canvas);

		if(m_face.isExtention50()){
			m_rscrlExtensionData = new RscrlExtentionData();
		}

		wideResImageTurn();

		// RScrl召喚アイコン設定
		m_nSeqScrolIconID[0][0] = ResImage.RS_FSCUR_R.ordinal();
		m_nSeqScrolIconID[0][1] = ResImage.RS_FSTURN_LU.ordinal();
		m_nSeqScrolIconID[0][2] = ResImage.RS_FSTURN_LD.ordinal();
		m_nSeqScrolIconID[0][3] = ResImage.RS_FSPAGE_R.ordinal();
		m_nSeqScrolIconID[1][0] = ResImage.RS_FSCUR_U.ordinal();
		m_nSeqScrolIconID[1][1] = 0;
		m_nSeqScrolIconID[1][2] = 0;
		m_nSeqScrolIconID[1][3] = 0;
		m_nSeqScrolIconID[2][0] = ResImage.RS_FSCUR_L.ordinal();
		m_nSeqScrolIconID[2][1] = ResImage.RS_FSTURN_RD.ordinal();
		m_nSeqScrolIconID[2][2] = ResImage.RS_FSTURN_RU.ordinal();
		m_nSeqScrolIconID[2][3] = ResImage.RS_FSPAGE_L.ordinal();
		m_nSeqScrolIconID[3][0] = ResImage.RS_FSCUR_D.ordinal();
		m_nSeqScrolIconID[3][1] = 0;
		m_nSeqScrolIconID[3][2] = 0;
		m_nSeqScrolIconID[3][3] = 0;

		int i;

		// 表示領域情報取得
		m_BSImage.getAllDispSize(m_rcDisp,m_rcScrDisp,m_rcRealDisp);
									// スケール情報取得
		m_nScale = m_nScaleFit = m_BSImage.getScale();
		// ズーム表示座標の算出
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		m_canvas.setScaleMAX(m_nScale * 2);	// 拡大率MAX設定

		try {

											// オフスクリーン作成
			if (!createRScrlGraphics()) {
				return false;
			}

			m_fEnableOffscr = new boolean[2];
			for (i=0; i<2; i++) {
				m_fEnableOffscr[i] = false;
			}
			m_pbPage = null;
			m_ptPageOff = new int[2][2];
			m_ptDispOff = new int[2][2];
			m_nFrameNo = new int[2];
			m_rcFrameAll = new int[4];
			m_ptScrlBegin = new int[2];
			m_ptScrlEnd = new int[2];
			m_ptScrlBeginDisp = new int[2];
			m_ptScrlEndDisp = new int[2];
			m_ptScrlDisp = new int[2];
			m_nPlaneAdr = new int[108];
			m_rcPlaneRect = new int[108][4];
			m_szPlaneBlk = new int[108][4];
			m_nPlaneAtr = new int[108];
			m_nPlaneRenderCount = new int[2];
			m_nPlaneRenderOff = new int[2];

			m_rcZoomPlaneRect = new int[4];
			m_szZoomBlock = new int[4];
			m_nZoomPlaneAdr = new int[108];
			m_ptPageOffBkup		= new int[2];
			m_ptRScrlResumePageOff = new int[2];
			m_nSeqscrlIconId = new short[4];
			m_bBalloonList = new byte[108];		// バルーンのZ座標
			m_bBalloonAtr = new byte[108];		// バルーンの属性
			m_bBalloonParam = new byte[108];	// バルーンのパラメータ
			m_bInsideFlg = new byte[108];		// rScrlでのオブジェクトのイベントに割り込みをするFlag
			BSLib.zeroByte(m_bInsideFlg, 0, 108);
			m_bRenderPri = new byte[108];
			m_bRenderFlg = new byte[108];
		}
		catch (Exception e) {
			return false;
		}

		m_fRScrlViewerResult		= false;				// チェックOFFにしておく
		m_nZoom						= 100;

		m_nExpandBallonIndex = 0;								// RScrlで拡張EBのバルーンのIndex

		BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
		m_nPlaneRenderStep = 0;
		m_nZoomPage = -1;

		m_fLeftBinding			= m_face.isLeftBinding();

		// ブックマークにより再スタートするパラメータの決定
		if (m_master == null) {
			m_nPageNo = m_bmk.getBkmkFileNo();
			m_nFrameNo[0] = m_bmk.getBkmkStep();
			BSLib.copyPOINT(m_ptPageOff[0], m_bmk.getBkmkOffset());

			m_fRScrlResumeBookmark = m_bmk.resumeBookmark();

		} else {
			// 設定チェック
			//ユーザが設定したレジューム継続の場合
			if(m_master.getStatus() == 0){
				m_fRScrlResumeBookmark = m_bmk.resumeBookmark();
			//RButtonでページジャンプした場合は、確実に再読み込みを行う
			}else if(m_master.getStatus() == 4){
				m_fRScrlResumeBookmark = true;
			}

			int[] param = m_master.setupStartPosition(m_face.getFileMax(), m_bmk);
			if (param == null) {
				return false;
			}
			m_nPageNo = param[0];
			m_nFrameNo[0] = param[1];
			m_ptPageOff[0][0] = param[2];
			m_ptPageOff[0][1] = param[3];

		}

		if(m_rscrlExtensionData != null){
			m_rscrlExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag());
		}
		return true;
	}

	/**
	 * オフスクリーン作成
	 * @return 変数の初期化に失敗しましたらfalseを返します
	 */
	private boolean createRScrlGraphics() {
		try {
			System.gc();

			m_BSImage.m_imgOff = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();

			// 一時オフスクリーン作成
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
			if ( (m_master != null) && (m_master.getStatus() != 0) ) {
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100.0F, true, false);
			} else {
				m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			}
			m_BSImage.m_imgDisp = null;
			m_BSImage.m_graDisp = null;

			System.gc();

			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();

			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * RScrl初期化
	 * @return 初期化に失敗しましたら falseを返します
	 */
	private boolean setupRScrlview() {

		int nResult;

		m_canvas.setRotationWaitProcess(true);	// 向きを変える時はタッチイベント等で処理が入ったりしないようにロックをかけておく

		if (!initRScrlview()) {
			return false;
		}

		m_parent.setScrOrientation(m_BSImage.getOrientation());

		nResult = m_async.asyncGetFile(m_nPageNo, false);
		if ((nResult != 0) && (nResult != 1)) {

			BSException stExcp = new BSException(nResult);
			m_error.procError(stExcp);
			return false;
		}

		if (nResult == 0) {
			m_canvas.showProgressBar(true);

			if (!m_async.asyncWait(m_nPageNo, true, false)) {
				m_canvas.showProgressBar(false);
				return false;
			}
		}

		if ( AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL ) {
			m_canvas.showProgressBar(false);
		}

		if (!setupRScrlPage(m_nPageNo)) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
		}

		m_canvas.setRotationWaitProcess(false);	// 回転終了

		if (m_fRScrlResumeBookmark) {
			if(m_bmk.isBkmkScrlFlag()){
				BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
				setupRScrlFrame(m_nRScrlBank, 0, 1);
				// 召喚再開位置の設定の後にオフセット位置の補正を行う
				m_fRScrlSeqScrl = false;
				if(setupRScrlSeqScrl()){
					m_fRScrlSeqScrl = true;
					setPageOffset(m_ptRScrlResumePageOff, m_nRScrlBank);
				}
			}else{
				setPageOffset(m_ptPageOff[0], m_nRScrlBank);
				setupRScrlFrame(m_nRScrlBank, m_nFrameNo[0], 0);
			}
		} else {

			if (m_master != null && m_master.isLastStep()) {
				// 地点指定では最後のフレームから表示
				setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, 1);
			} else {
				// ブックマークや無し再生など
				setupRScrlFrame(m_nRScrlBank, 0, 1);
			}
		}

		setRScrlConstSeqScrl();

		m_bmk.enableSaveBkmk(true);
		saveBookmark(0, false);					// ブックマーク保存
		m_fEnableOffscr[m_nRScrlBank] = true;	// オフスクリーン表示可

		// 表示
		renderRScrl(true);

		// ページを進める処理
		nextRScrlFrame();


		setupRScrlInsideEvent();

		// フレーム処理(SEEndTimer)
		setupRScrlSndEndAutoStep();

		// フレーム処理(WaitTimer)
		setupRScrlWaitTimeAutoStep();

		if(m_fRScrlSeqScrl){
			m_fRScrlSecScrlBeginMes = true;
		}

		setUpdate(true);

		if ( AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL ) {
			m_canvas.showProgressBar(false);
		}

		return true;
	}

	/**
	 * ページジャンプ
	 * @param nPageNo ジャンプするページ
	 * @param nKomaNo 表示するコマ
	 * @param pptOff  表示するオフセット
	 * @return true 正常にページジャンプできました / false ジャンプに失敗しました
	 */
	private boolean rscrlPagejump(int nPageNo, int nKomaNo, int[] pptOff){
		return rscrlPagejump(nPageNo, nKomaNo, pptOff, false);
	}
	/**
	 * RScrlの終了処理
	 */
	private void exitRScrlview() {
		if(m_media!=null){
			// 効果音停止
			m_media.stopSound();
		}

		// ダウンロード終了待ち
		while (m_dl.isDLFlag()) {
			try { Thread.sleep(40); } catch (Exception e) { break; }
		}
		m_dl.exitDL();

		setOptionMenuVisible(false);

		// タッチ初期化
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);

		// オブジェクト解放
		m_bmk.enableSaveBkmk(false);			// ブックマーク保存不可
		m_BSImage.recycleImages();

		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
		m_rcZoomDisp = null;

		m_pbPage = null;
		m_fEnableOffscr = null;
		m_ptPageOff = null;
		m_ptDispOff = null;
		m_nFrameNo = null;
		m_rcFrameAll = null;
		m_bRenderPri = null;
		m_bRenderFlg = null;
		m_bBalloonList = null;
		m_bBalloonAtr = null;
		m_bBalloonParam = null;
		m_pbMaterialbuf = null;
		m_bInsideFlg = null;
		m_ptScrlBegin = null;
		m_ptScrlEnd = null;
		m_ptScrlBeginDisp = null;
		m_ptScrlEndDisp = null;
		m_ptScrlDisp = null;
		m_nPlaneAdr = null;
		m_rcPlaneRect = null;
		m_szPlaneBlk = null;
		m_nPlaneAtr = null;
		m_nPlaneRenderCount = null;
		m_nPlaneRenderOff = null;
		m_ptPageOffBkup			=  null;
		m_nSeqscrlIconId		= null;
		m_ptRScrlResumePageOff 	= null;
		m_rcZoomPlaneRect 		= null;
		m_nZoomPlaneAdr 		= null;
		m_szZoomBlock 			= null;
		m_pbZoomPage 			= null;

		m_rscrlZoom = null;
		m_rscrlImgCash = null;
		m_rscrlExtensionData = null;

		System.gc();
	}

	/**
	 * RScrlのページジャンプ
	 * @param nPageNo ジャンプするページ
	 * @param nKomaNo 表示するコマ
	 * @param pptOff  表示するオフセット
	 * @param isUserBookmark フラグ
	 * @return true 正常にページジャンプできました / false ジャンプに失敗しました
	 */
	private boolean rscrlPagejump(int nPageNo, int nKomaNo, int[] pptOff, boolean isUserBookmark) {

		m_canvas.setRotationWaitProcess(true);	// 向きを変える時はタッチイベント等で処理が入ったりしないようにロックをかけておく
		m_Touch.setTouchEventEnable(false);
		setOptionMenuVisible(false);

		int nResult;

		boolean fResult;
		boolean fNowSeqscrl = m_fRScrlSeqScrl;

		nResult = m_async.asyncGetFile(nPageNo, false);
		if ((nResult != 0) && (nResult != 1)) {
			BSException stExcp = new BSException(nResult);
			m_error.procError(stExcp);
			fResult = false;
		} else {

			if (nResult == 0) {
				m_canvas.showProgressBar(true);
				if (!m_async.asyncWait(nPageNo, true)) {
					m_canvas.showProgressBar(false);
					m_Touch.setTouchEventEnable(true);
					return false;
				}
			}

			m_canvas.showProgressBar(false);

			if (!setupRScrlPage(nPageNo)) {
				m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			}
			m_canvas.setRotationWaitProcess(false);	// ページジャンプ終了
			onRScrlRotaiton();

			if (pptOff == null) {
				setupRScrlFrame(m_nRScrlBank, nKomaNo, 1);
			} else {
				// ブックマーク読み込み時のみ、指定のスクロールがONなら召喚アイコンから表示を始める
				if(!isUserBookmark){
					// RScrlでページジャンプする場合は、即時指定したオフセットの位置に遷移
					BSLib.copyPOINT(m_ptPageOff[m_nRScrlBank], pptOff);
					setupRScrlFrame(m_nRScrlBank, nKomaNo, 0);
				}else{

					if(m_bmk.isBkmkScrlFlag()){

						int[]	rcDispZoom = new int[4];
						int[]	ptZoomOff = new int[2];

						// 向きに合わせたオフセット値の算出
						getRScrlOrientationOffset(nKomaNo, pptOff, ptZoomOff);

						// 倍率に合わせたオフセット値の算出
						BSRScrlZoom.getRScrlZoomOffset(ptZoomOff, m_rcDisp, m_nScaleFit, m_nScale);
						BSLib.copyRECT(rcDispZoom, m_rcZoomDisp);

						rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDispZoom, ptZoomOff, ptZoomOff);
						rscrlGetPageOverOffset(ptZoomOff, rcDispZoom);

						// 座標情報をRScrlの再スタートに戻す
						BSLib.copyPOINT(m_ptRScrlResumePageOff, m_ptPageOff[0]);
						setupRScrlFrame(m_nRScrlBank, 0, 1);

						// 召喚再開位置の設定の後にオフセット位置の補正を行う
						m_fRScrlSeqScrl = false;
						if(setupRScrlSeqScrl()){
							m_fRScrlSeqScrl = true;
							// 召喚再開位置をもとにページとコマ位置の補正
							setPageOffset(ptZoomOff, m_nRScrlBank);
						}
					}else{

						setupRScrlFrame(m_nRScrlBank, nKomaNo, 1);
					}
				}
			}

			if(!isUserBookmark){
				// 定数召喚の設定
				setRScrlConstSeqScrl();
			}
			saveBookmark(0, false);					// ブックマーク保存
			m_fEnableOffscr[m_nRScrlBank] = true;	// オフスクリーン表示可

			// 表示
			renderRScrl(true);

			// ページを進める処理
			nextRScrlFrame();

			setupRScrlInsideEvent();

			// フレーム処理(SEEndTimer)
			setupRScrlSndEndAutoStep();

			// フレーム処理(WaitTimer)
			setupRScrlWaitTimeAutoStep();

			if(!m_bmk.isBkmkScrlFlag()){
				if( m_fRScrlSeqScrl && !setupRScrlSeqScrl() ){
					m_fRScrlSeqScrl = false;
				}
			}
			setRScrlSecScrlMesable(fNowSeqscrl);

			fResult = true;

			setUpdate(true);
			m_Touch.setTouchEventEnable(true);
		}

		return fResult;
	}

	/**
	 * ブロック情報からイメージがどのアドレスかを取得する
	 * @param nPlane ブロックのOffset
	 * @param nBlkno ブロックの番号
	 * @return イメージオフセット
	 */
	private int getRScrlPlaneBlkimgOff(int nPlane, int nBlkno) {
			int nOff;

		nOff = m_nPlaneAdr[nPlane];
			nOff += (nBlkno*4) + 18;

		return BSLib.getInt(m_pbPage, nOff);
	}

	/**
	 * ブロック情報からイメージがどのアドレスかを取得する
	 * @param pbPage ページデータ
	 * @param nPlane ブロックのOffset
	 * @param nBlkno ブロックの番号
	 * @return イメージオフセット
	 */
	private int getRScrlPlaneBlkimgOff(byte []pbPage, int nPlane, int nBlkno) {
			int nOff;

		nOff = m_nZoomPlaneAdr[nPlane];
			nOff += (nBlkno*4) + 18;

		return BSLib.getInt(pbPage, nOff);
	}

	/**
	 * オフスクリーンの交代
	 */
	private void flipRScrlOffscr() {

		m_nRScrlBank = (m_nRScrlBank ^ 1);
	}

	/**
	 * kmpファイルの読み込みを行う
	 * @param nPageno ページ番号
	 * @return 処理の結果 true:読み込み成功 false:読み込み失敗
	 */
	protected boolean setupRScrlPage(int nPageno) {

		// 拡張ページの初期化
		m_rscrlExtentionPage = null;
		// 拡張EBの拡大率の初期化
		m_nZoomImageScale = 100;

		// ページ読み込み
		if (!loadRScrlPageFile(nPageno)) {
			return false;
		}

		// RScrlの定数召喚の設定
		m_fRScrlConstSeqScrl = chkRScrlConstSeqScrl();

		setRScrlPlaneFitScale();

		m_nRScrlBank = 0;
		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		BSLib.zeroByte(m_bInsideFlg, 0, 108);
		setScroll(false);
		m_fEventReady = false;
		m_nPageNo = nPageno;

		m_fUseRSImgcash = false;

		BSLib.setPOINT(m_nPlaneRenderCount, 0, 0);
		m_nPlaneRenderStep = 0;
		m_nBlkOff = m_nBlkSize = 0;

		// イメージページの作成
		if (!createRScrlImagePage()) {
			m_error.procError(new BSException(ErrorCode.ERRCODE_CREATEIMAGE));
		}

		clearImageDisp();

		m_lnRScrlSeqScrlIconTime	= 0;

		// 条件を満たしているかもチェックしておく
		if(m_rscrlExtensionData != null){
			judgmentRscrlCondition();
		}
		return true;
	}
	/**
	 * 指定のオフセットと拡大率でページを描きなおす
	 * @param ptPageOff ページオフセット
	 * @param zoom 拡大率
	 * @return 常に true
	 */
	public boolean resetRScrlPage(int[] ptPageOff, int zoom) {
		m_nScale = zoom;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		// イメージの開放
		clearImageDisp();
		setScroll(false);	//スクロール停止
		m_fEventReady = false;

		m_fEnableOffscr[1] = m_fEnableOffscr[0] = false;
		setPageOffset(ptPageOff, m_nRScrlBank);

		setEnableOffscr(m_nRScrlBank, true);
		renderRScrl(false);	//再度描きなおし

		return true;
	}
	/**
	 * 拡大表示から縮小表示へ戻す
	 */
	public void exitRScrlZoom(){
		int[] rcDispZoom = new int[4];
		BSLib.copyRECT(rcDispZoom, m_rcZoomDisp);

		int[] ptPageOff = new int[2];

		boolean fBlank = rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDispZoom,  m_ptPageOff[m_nRScrlBank], ptPageOff);

		//後ろに余白ができてる場合は、スクロールバックを行う
		if(fBlank){

			// 真ん中のオフセットに合わせる
			rscrlGetPageOverOffset(ptPageOff, rcDispZoom);
			int nFrameNoBkup = getPeriStepRScrlSeqScrl();

			nextRScrlFrame2(ptPageOff, nFrameNoBkup);

			//実際のページに戻す場合は、強制的にEndEffectを選ぶ
			if(setupRScrlScroll(3)){
				setScroll(true);
				m_fScrollBack = false;
			}

		}else{
			nextRScrlFrame();
			renderRScrl(true);
		}
		// タッチでのページ送り中でなければ、ズーム中の拡張EBページを更新する
		if(!m_Touch.m_fTouchPrev && !m_Touch.m_fTouchNext){
			m_nZoomPage = chkZoomPage(m_nScale);
		}
	}

}
