package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.touch.BSTouch;

// ビットシアター閲覧用継続スクロールクラス
public class BSRScrl implements BSDef {
	private AbstractBSCanvas m_canvas;
	private BSFace m_face;
	private AbstractBSDL m_dl;
	private BSCanvasImage m_BSImage;

	private boolean m_fRScrlConstSeqScrl; // 逐次表示補正フラグ

	private int m_rgbPageBack;
	private int m_nEventHead;

	private int m_nPageNo; // 現在印字中のページ番号
	protected int m_nFrameMax = 0;  // フレーム数

	private boolean m_fLeftBinding;
	private BSTouch m_Touch;

	private int[] m_rcScrDisp;
	private int[] m_rcDisp; // 表示矩形
	private int[] m_rcZoomDisp; // ズーム値で割った表示枠

	private byte[] m_pbPage;		// ページデータ

	private int[][] m_ptPageOff; // ページオフセット(バンク毎)
	private int[] m_nFrameNo; // フレーム番号(バンク毎)
	private int[] m_rcFrameAll; // フレーム全体
	private int[] m_nPlaneAdr; // プレーン配列アドレス
	public int[][] m_rcPlaneRect; // プレーン rectangle
	private int[][] m_szPlaneBlk; // プレーン block size
	private int[] m_nPlaneAtr; // プレーン attribute
	private int m_nPlaneCnt; // プレーン数

	private boolean m_fRScrlSeqScrl; // 継続スクロール表示になったか

	private int m_nScale;
	private int m_nScaleFit; // フィットした時の倍率
	private int m_nScaleSave; // 退避した表示倍率
	private int m_nScaleMinSave; // 退避した最小表示倍率
	private int m_nZoomImageScale;// 表示中のズーム画像の倍率

	private ExtentionPage m_rscrlExtentionPage; // 継続スクロール拡張ページ

	// ズーム率対応ページの番号を返す(0=大ジャケ 1-n=ズーム倍率対応ページ)
	// ズーム率対応ページを表示中で同じズーム率のときは-1
	private int chkZoomPage(int zoomrate){
		if(!m_face.checkFileVersionOver(5, 3)){
			return -1;
		}

		// iPhone拡張をのぞく
		if(!m_face.isSmartphone()){
			return -1;
		}

		if( m_rscrlExtentionPage == null ){
			return -1;
		}

        if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
            return -1;
        }

        int rscrlScale = 100;
        int rscrlZoomNo = getRScrlScalingPageScaleIndex(zoomrate);
		if(rscrlZoomNo != -1){
			rscrlScale = m_rscrlExtentionPage.getZoomPageScale(rscrlZoomNo);
		}
        rscrlZoomNo += 1; // 0x00指定は大ジャケ
		if(m_nZoomImageScale == rscrlScale){
			// 表示済み
			rscrlZoomNo = -1;
		}

        return rscrlZoomNo;
   }

	// ページ表示時にズーム率対応ページをロード
	//	 0=大ジャケ
	//	 1-n=ズーム倍率対応ページ
	private boolean createZoomPage(int npageno){
		if(!m_face.checkFileVersionOver(5, 3)){
			return false;
		}

		// iPhone拡張をのぞく
        if(!m_face.isSmartphone()){
            return false;
        }

		if(m_rscrlExtentionPage == null){
			return false;
		}

		// 作成中はタッチを無効にする
		m_Touch.setTouchEventEnable(false);

		// デフォルトは大ジャケ
		int rscrlScale = 100;
		boolean isLoadNomalPageFile = true;
		int nImgno = m_nPageNo;

		// 0x00指定は大ジャケ
		if(npageno != 0){
			// ズーム画像引き落とし確定
			rscrlScale = m_rscrlExtentionPage.getZoomPageScale(npageno - 1);
		}

		// ページ番号
		nImgno = m_rscrlExtentionPage.getZoomPageNo(nImgno, npageno);

		if(rscrlScale != 100){
			// ズームページ
			isLoadNomalPageFile = false;
		}

		if(!createRScrlScalingPage(nImgno, isLoadNomalPageFile)){
			// make zoom error
			m_Touch.setTouchEventEnable(true);// タッチ状態を戻す
			return false;
		}

		createRSImgPage();

        // **********
        // 新規にロードするページに倍率を更新
        // **********
		clearImageDisp();
		if(!isLoadNomalPageFile){
			// 大ジャケ再ロード
			loadRScrlPageFile(m_nPageNo);
		}

		m_nZoomImageScale = rscrlScale;

		// 画像を描く
		renderRScrl(true);
		m_Touch.setTouchEventEnable(true);// タッチ状態を戻す

		return true;

	}

	// 引数で指定された倍率に等倍より近いズーム対応ページがあれば、そのインデックスを返す(なければ-1)
	private int getRScrlScalingPageScaleIndex(int zoom){
		int index = -1;
		if(m_face.checkFileVersionOver(5, 3) && m_face.isSmartphone() && m_rscrlExtentionPage != null){
			int pageCount = m_rscrlExtentionPage.getZoomPageCount();
			if(pageCount > 0){
				int[] pageScale = new int[pageCount];
				m_rscrlExtentionPage.getZoomPageScale(pageScale);
				int range = Math.abs(100 - zoom);
				for(int i=0; i<pageCount; i++){
					// 表示倍率の範囲内で最も近いもの
					if(pageScale[i] <= m_canvas.getScaleMAX() && pageScale[i] >= m_canvas.getScaleMIN()
							&& Math.abs(pageScale[i] - zoom) < range){
						index = i;
						range = Math.abs(pageScale[i] - zoom);
					}
				}
				return index;
			}
		}
		return index;
	}

	/**
	 * ビットシアターページ位置補正
	 *
	 * @param rcPage ページRect はみだし補正
	 * @param rcDisp 表示矩形
	 * @param ptOff	 補正前の画面offset
	 * @param pptXY  補正後の画面offset
	 * @return true = edgefit, false = noedge
	 */
	public boolean rscrlGetPageEdgePos(int[] rcPage, int[] rcDisp, int[] ptOff, int[] pptXY){
		boolean retval = false;

		BSLib.copyPOINT(pptXY, ptOff);
		if( ptOff[0] < 0 ){
			pptXY[0] = 0;
			retval = true;
		}

		if( ptOff[1] < 0 ){
			pptXY[1] = 0;
			retval = true;
		}

		if( ptOff[0] > 0 ){
			if( ptOff[0] > (rcPage[2] - rcDisp[2]) ){
				pptXY[0] = rcPage[2] - rcDisp[2];
				retval = true;
			}
		}

		if( ptOff[1] > 0 ){
			if( ptOff[1] > (rcPage[3] - rcDisp[3]) ){
				pptXY[1] = rcPage[3] - rcDisp[3];
				retval = true;
			}
		}

		return retval;
	}

	/**
	 * 表示枠より小さいページの中央合わせを処理
	 *
	 * @param ptCenterOff 更新する画面offset
	 * @param rcDisp 表示枠
	 * @return 中央合わせ方法
	 * 		0=中央にしない
	 * 		1=両方とも中央
	 * 		2=横方向を中央
	 * 		3=縦方向を中央
	 */
	public int rscrlGetPageOverOffset(int[] ptCenterOff, int[] rcDisp){
		int[] rcPage = new int[4];
		int[] pt = new int[2];

		BSLib.copyRECT(rcPage, m_rcPlaneRect[0]);
		// 中央合わせ位置
		pt[0] = (rcPage[2] - rcDisp[2]) / 2;
		pt[1] = (rcPage[3] - rcDisp[3]) / 2;

		int nOverEdge = rscrlCompPageDisp(rcDisp);
		if(ptCenterOff != null){
			switch(nOverEdge){
			case 1:
				BSLib.copyPOINT(ptCenterOff, pt);
				break;
			case 2:
				ptCenterOff[0] = pt[0];
				break;
			case 3:
				ptCenterOff[1] = pt[1];
				break;
			default:
				break;
			}
		}
		return nOverEdge;
	}

	/**
	 * ページと表示枠の大きさを比較
	 *
	 * @param rcDisp 表示口
	 * @return 表示方法
	 * 		0=普通に表示
	 * 		1=両方とも中央
	 * 		2=横方向を中央
	 * 		3=縦方向を中央
	 */
	private int rscrlCompPageDisp(int[] rcDisp){
		int[] rcPage = new int[4];

		BSLib.copyRECT(rcPage, m_rcPlaneRect[0]);
		if(rcPage[2] < rcDisp[2] && rcPage[3] < rcDisp[3]){
			// 縦横とも表示枠のほうが大きいとき
			return 1;

		}else if(rcPage[2]<rcDisp[2]){
			// 横倍率が小さい
			return 2;

		}else if(rcPage[3]<rcDisp[3]){
			// 縦倍率が小さい
			return 3;

		}else{
			return 0;

		}
	}

	/**
	 * イメージをクリア
	 */
	public void clearImageDisp(){
		BSLib.fillOffscr(null, m_BSImage.m_graOff, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
		BSLib.fillOffscr(null, m_BSImage.m_graDisp, m_rgbPageBack, m_rcDisp, m_rcScrDisp, false);
	}

	/**
	 * 継続モード実行中チェック
	 *
	 * @return true=継続
	 */
	public boolean isRScrlConstSeqScrl(){
		return m_fRScrlConstSeqScrl;
	}

	/**
	 * ビットシアターフレーム表示処理
	 *
	 * @param nBank 設定するイメージbank
	 * @param nFrame フレーム指定
	 * @param nOffsetMode event処理モード
	 *		0=現在のページオフセット
	 * 		1=フレームの先頭
	 *		その他=フレームの末尾
	 */
	protected void setupRScrlFrame(int nBank, int nFrame, int nOffsetMode){
		m_nFrameNo[nBank] = nFrame;

		int[] ptOff = new int[2];

		BSLib.setPOINT(ptOff, 0, 0);

		int nPX = m_rcPlaneRect[0][0];
		int nPY = m_rcPlaneRect[0][1];
		int nPW = m_rcPlaneRect[0][2];
		int nPH = m_rcPlaneRect[0][3];

		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);

		int nMode = 0;

		if( nOffsetMode != 0 ){
			// 選択したフレームに飛ぶ
			int[] rcFrm = new int[4];

			if(!getRScrlFrameRect(m_nFrameNo[nBank], rcFrm) || m_fRScrlConstSeqScrl){
				// フレーム設定
				if(!m_fLeftBinding){
					// 右開き
					if( nOffsetMode == 1 ){	// フレーム移動
						nMode = 0;
					}else{
						nMode = 2;
					}

				}else{ // 左開き
					if( nOffsetMode == 1 ){	// フレーム移動
						nMode = 1;
					}else{
						nMode = 3;
					}
				}

				rscrlGetFrameEdgePos(nMode, m_rcPlaneRect[0], ptOff);

				// 小さいページのセンタリング処理
				if( nPW < rcDisp[2] ){
					ptOff[0] = (nPW - rcDisp[2]) / 2 + nPX;
				}

				if( nPH < rcDisp[3] ){
					ptOff[1] = (nPH - rcDisp[3]) / 2 + nPY;
				}

			}else{

				if (nOffsetMode == 1 ){
					// いき
					if(rcFrm[2] >= rcDisp[2]){
						ptOff[0] = rcFrm[0] + rcFrm[2] - rcDisp[2];
					}else{
						ptOff[0] = rcFrm[0];
					}
					ptOff[1] = rcFrm[1];
				}else{
					// 帰り 縦
					ptOff[0] = rcFrm[0];
					if(rcFrm[3] >= rcDisp[3]){
						ptOff[1] = rcFrm[1] + rcFrm[3] - rcDisp[3];
					}else{
						ptOff[1] = rcFrm[1];
					}
				}
			}
			rcFrm = null;
		}else{
			// 現在のページオフセットを使う
			BSLib.copyPOINT(ptOff, m_ptPageOff[nBank]);
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, ptOff, ptOff);
		rscrlGetPageOverOffset(ptOff, rcDisp);

		// フレームオフセット設定
		setPageOffset(ptOff, nBank);

		ptOff = null;
	}

	// フレーム位置を取得
	private void rscrlGetFrameEdgePos(int nEdge, int[] prcFrm, int[] pptXY){
		pptXY[0] = 0;
		pptXY[1] = 0;

		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		BSLib.copyRECT(rcDisp, m_rcZoomDisp);

		switch(nEdge){
		case 0: // 右上
			pptXY[0] = prcFrm[0] + prcFrm[2] - rcDisp[2];
			pptXY[1] = prcFrm[1];
			break;
		case 1: // 左上
			pptXY[0] = prcFrm[0];
			pptXY[1] = prcFrm[1];
			break;
		case 2: // 左下
			pptXY[0] = prcFrm[0];
			pptXY[1] = prcFrm[1] + prcFrm[3] - rcDisp[3];
			break;
		case 3: // 右下
			pptXY[0] = prcFrm[0] + prcFrm[2] - rcDisp[2];
			pptXY[1] = prcFrm[1] + prcFrm[3] - rcDisp[3];
			break;
		}
	}


	// ______________________________________________________________SETUP/INIT

	/********************************************************************
	 * 継続コンテンツ データをロード
	 ********************************************************************/
	private boolean loadRScrlPageFile(int nFileno){

		m_pbPage = null;
		System.gc();

		byte[] pbDBFilebuf = m_dl.getFileDB(nFileno);
		if(pbDBFilebuf == null) return false;

		m_pbPage = new byte[pbDBFilebuf.length];
		System.arraycopy(pbDBFilebuf, 0, m_pbPage, 0, pbDBFilebuf.length);

		return getRScrlStoryHead(m_pbPage);
	}

	/********************************************************************
	 * 継続コンテンツ ヘッダを取得 rscrl用
	 ********************************************************************/
	private boolean getRScrlStoryHead(byte[] pbBuf){
		int nOff;
		int nHeadSize;
		try {
			int nR = BSLib.getByte(pbBuf, 24) ;
			int nG = BSLib.getByte(pbBuf, 25) ;
			int nB = BSLib.getByte(pbBuf, 26) ;

			m_rgbPageBack = nG << 8 | nR | nB << 16;

			nHeadSize = BSLib.getInt(pbBuf, 0);		// size of header
			nOff = BSLib.getInt(pbBuf, nHeadSize + 4);
			m_nEventHead = nOff + 4;

			m_nFrameMax = getFrameCount(); // フレーム数を取得

			// rawデータ取得(共通)
			getFrameRectAll(m_rcFrameAll);

			nOff = BSLib.getInt(pbBuf, nHeadSize + 8);	// plane table
			m_nPlaneCnt = BSLib.getInt(pbBuf, nOff);	// num_of_plane
			nOff += 4;
			for( int i=0; i<m_nPlaneCnt; i++ ){
				m_nPlaneAdr[i] = BSLib.getInt(pbBuf, nOff);
				m_rcPlaneRect[i][0] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 4);
				m_rcPlaneRect[i][1] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 6);
				m_rcPlaneRect[i][2] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 8);
				m_rcPlaneRect[i][3] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 10);
				m_szPlaneBlk[i][0] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 12);
				m_szPlaneBlk[i][1] = BSLib.getShort(pbBuf, m_nPlaneAdr[i] + 14);
				m_nPlaneAtr[i] = BSLib.getUShort(pbBuf, m_nPlaneAdr[i] + 16);
				nOff += 4;
			}

			// 拡張ページ処理
			if(m_face.checkFileVersionOver(5, 0)){
				if(m_rscrlExtentionPage == null){
					m_rscrlExtentionPage = ExtentionPage.initExtentionPage(pbBuf, 4, m_nEventHead);
				}
			}

			return true;

		}catch(Exception e){
		}

		return false;

	}

	// ====================================================================
	// フィットスケール
	// ====================================================================
	private void setRScrlPlaneFitScale(){
		m_Touch.setTouchDragEnable(true);

		int nScaleMIN = getRScrlPageScaleMIN();
		// スクロール制限時 => フィット倍率に固定
		if(m_face.isNoFreeScroll() && !m_fRScrlConstSeqScrl){
			m_Touch.setTouchDragEnable(false);
			m_nScale = m_nScaleFit;
			m_canvas.m_nScale = m_nScale;
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);

		}else{
			int nScaleMINsave = m_canvas.getScaleMIN();
			if(m_nScale > m_nScaleFit){
				// フィット表示 or フィット復帰時に初期化
				m_nScaleSave = 0;

			}else if(m_nScale == m_nScaleFit){
				if(m_nScaleSave != 0){
					m_nScale = m_nScaleSave;
					nScaleMINsave = m_nScaleMinSave;
					m_nScaleSave = 0;
					setRScrlSmallScale(nScaleMIN, nScaleMINsave);
				}

			}else{
				setRScrlSmallScale(nScaleMIN, nScaleMINsave);
			}
		}

		if(m_nScale == nScaleMIN && m_fRScrlSeqScrl){
			// 継続スクロール表示を切り替える
			chgRScrlSeqScrl();
		}

		// 最小スケール変更
		m_canvas.setScaleMIN(nScaleMIN);
	}

	private int getRScrlPageScaleMIN(){
		int rateX = (int)(( m_rcScrDisp[2] * 100 / (float)m_rcPlaneRect[0][2] ) + 0.5);
		int rateY = (int)(( m_rcScrDisp[3] * 100 / (float)m_rcPlaneRect[0][3] ) + 0.5);

		rateX = rateX >= rateY ? rateY : rateX;
		if( rateX > 100 ) rateX = 100;

		rateX = rateX > m_nScaleFit ? m_nScaleFit : rateX;
		return rateX;
	}

	private int getRScrlPageScaleMIN(int[] rcScr){
		int rateX = (int)(( rcScr[2] * 100 / (float)m_rcPlaneRect[0][2] ) + 0.5);
		int rateY = (int)(( rcScr[3] * 100 / (float)m_rcPlaneRect[0][3] ) + 0.5);

		rateX = rateX >= rateY ? rateY : rateX;
		if( rateX > 100 ) rateX = 100;

		rateX = rateX > m_nScaleFit ? m_nScaleFit : rateX;
		return rateX;
	}

	private void setRScrlSmallScale(int nScaleMIN, int nScaleMINsave){
		int nRate;

		// 倍率計算処理
		nRate = (int)(( (m_nScaleFit - nScaleMIN) * (m_nScaleFit - m_nScale) / (float)(m_nScaleFit - nScaleMINsave) ) + 0.5);
		if(nRate == 0){
			m_nScaleSave = m_nScale;
			m_nScaleMinSave = nScaleMINsave;
		}else{
			m_nScaleSave = 0;
		}

		// 倍率更新
		m_nScale = m_nScaleFit - nRate;
		m_canvas.m_nScale = m_nScale;
		BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScale, 0);
	}

	//
	// 次のコマのワクへ飛ぶ(コマ割りあるとき専用)
	//
	private int nextRScrlMoveFrameViewer(int[] pptOff, int nBank){

		int[] rcFrm = new int[4];
		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		int nFrmno;
		int nFrmcnt;
		int nScrloffx, nScrloffy;

		nFrmno = m_nFrameNo[nBank];

		// メインフレームの要求先判断
		if(getRScrlSafetyFrameOff(nFrmno) != 0){
			getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

		}else{
			getFrameRect(nFrmno, rcFrm); // 自動フレーム
			BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
		}

		BSLib.copyPOINT(pptOff, m_ptPageOff[nBank]);

		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrm, rcFrm); // 枠なので自分にたいして使う
		rscrlGetPageOverOffset(rcFrm, rcDisp);

		// スクロール量
		nScrloffx = rcDisp[2]-10;
		nScrloffy = rcDisp[3]-10;

		if(pptOff[0] <= rcFrm[0]){
			if( (pptOff[1]+rcDisp[3]) >= (rcFrm[1]+rcFrm[3]) ){
				// 次のフレームへ
				nFrmcnt = getFrameCount();
				if(nFrmcnt == nFrmno + 1){
					return 0;
				}
				nFrmno ++;
				// メインフレームの要求先判断
				if(getRScrlSafetyFrameOff(nFrmno) != 0){
					getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

				}else{
					getFrameRect(nFrmno, rcFrm); // 自動フレーム
					BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
				}
				// 次のフレームの右上を設定
				if( rcFrm[2] >= rcDisp[2] ){
					pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				}else{
					pptOff[0] = rcFrm[0];
				}
				// 上にきせ
				pptOff[1] = rcFrm[1];
			}else{
				// 横移動
				pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				// 縦移動
				if( (pptOff[1]+rcDisp[3]+nScrloffy) > (rcFrm[1]+rcFrm[3]) ){
					// 縦全体をみせる
					if( rcFrm[3] >= rcDisp[3] ){
						pptOff[1] = rcFrm[1]+rcFrm[3]-rcDisp[3];
					}else{
						pptOff[1] = rcFrm[1];
					}
				}else{
					pptOff[1] = pptOff[1] + nScrloffy;
				}
			}
		}else{
			if( (pptOff[0]-nScrloffx) < rcFrm[0] ){
				// 外にでちゃわないように
				pptOff[0] = rcFrm[0];
			}else{
				pptOff[0] = (pptOff[0]-nScrloffx);
			}
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, pptOff, pptOff);
		rscrlGetPageOverOffset(pptOff, rcDisp);
		rcFrm = null;
		return nFrmno + 1;
	}

	/**
	 * 前のコマのワクへ飛ぶ(コマ割りあるとき専用)
	 *
	 * @return 移動先のフレーム番号+1 (0=移動しない)
	 */
	private int prevRScrlMoveFrameViewer(int[] pptOff, int nBank){

		int[] rcFrm = new int[4];
		int[] rcDisp = new int[4]; // m_rcZoomDispをコピーしとく
		int nFrmno;
		int nScrloffx, nScrloffy;

		nFrmno = m_nFrameNo[nBank];

		// メインフレームの要求先判断
		if(getRScrlSafetyFrameOff(nFrmno) != 0){
			getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

		}else{
			getFrameRect(nFrmno, rcFrm); // 自動フレーム
			BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
		}

		BSLib.copyPOINT(pptOff, m_ptPageOff[nBank]);

		BSLib.copyRECT(rcDisp, m_rcZoomDisp);
		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, rcFrm, rcFrm); // 枠なので自分にたいして使う
		rscrlGetPageOverOffset(rcFrm, rcDisp);

		nScrloffx = rcDisp[2]-10;
		nScrloffy = rcDisp[3]-10;

		if( (pptOff[0]+rcDisp[2]) >= (rcFrm[0] + rcFrm[2]) ){

			if( pptOff[1] <= rcFrm[1] ){
				// 前のフレームへ
				if(nFrmno == 0){
					return 0;
				}
				nFrmno--;
				// メインフレームの要求先判断
				if(getRScrlSafetyFrameOff(nFrmno) != 0){
					getRScrlFrameRect(nFrmno, rcFrm); // ダイレクトフレーム

				}else{
					getFrameRect(nFrmno, rcFrm); // 自動フレーム
					BSRScrlZoom.getRScrlZoomRect(rcFrm, m_rcDisp, m_nScaleFit, m_nScale);
				}
				// フレームの左下に移動
				pptOff[0] = rcFrm[0];
				if( rcFrm[3] >= rcDisp[3] ){
					pptOff[1] = rcFrm[1]+rcFrm[3]-rcDisp[3];
				}else{
					pptOff[1] = rcFrm[1];
				}
			}else{
				// 縦スクロール
				pptOff[0] = rcFrm[0];
				if( (pptOff[1]-nScrloffy) < rcFrm[1] ){
					// 上端
					pptOff[1] = rcFrm[1];
				}else{
					pptOff[1] = pptOff[1]-nScrloffy;
				}
			}
		}else{
			// 横移動
			if( (pptOff[0]+rcDisp[2]+nScrloffx) > (rcFrm[0]+rcFrm[2]) ){
				if( rcFrm[2] >= rcDisp[2] ){
					pptOff[0] = rcFrm[0]+rcFrm[2]-rcDisp[2];
				}else{
					pptOff[0] = rcFrm[0];
				}
			}else{
				pptOff[0] = pptOff[0]+nScrloffx;
			}
		}

		rscrlGetPageEdgePos(m_rcPlaneRect[0], rcDisp, pptOff, pptOff);
		rscrlGetPageOverOffset(pptOff, rcDisp);
		rcFrm = null;
		return nFrmno + 1;
	}

}
