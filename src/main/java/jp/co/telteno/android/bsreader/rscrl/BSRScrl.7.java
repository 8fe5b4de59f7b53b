package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

public class BSRScrl implements BSDef {
	
	/** 最大フレーム数 */
	protected int		m_nFrameMax;
	/** 描画フラグ */
	private byte		m_bRenderFlg[];
	/** BSFace */
	private BSFace		m_face;
	/** AbstractBSCanvas */
	private AbstractBSCanvas	m_canvas;
	/** ページビットマップ */
	private byte		m_pbPage[];
	/** バルーン番号リスト */
	private byte		m_bBalloonList[];
	/** バルーン属性リスト */
	private byte		m_bBalloonAtr[];
	/** バルーンパラメータリスト */
	private byte		m_bBalloonParam[];
	/** バルーン数 */
	public int		m_nBalloonListCount;
	/** バルーンインデックス */
	public int		m_nBalloonIndex;
	/** バルーン外部処理リターンコード */
	protected int		m_nBlnEndKey;
	/** バルーン外部処理リターンフラグ */
	protected boolean	m_fBlnEndKey;
	/** イベントレディフラグ */
	private boolean		m_fEventReady;
	/** イベントコードID */
	private int			m_nEventcodeId;
	/** イベントコードパラメータ */
	private int			m_nEventcodeParam;
	/** イベントコード依存ページフレーム */
	private int			m_nEventcodeDependFrame;
	/** インサイドイベント発生管理リスト */
	private byte		m_bInsideFlg[];
	/** タッチ処理 */
	private BSTouch		m_Touch;
	/** 常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙフラグ */
	private boolean		m_fRScrlConstSeqScrl;
	/** 小コマ処理フラグ */
	private boolean		m_fWithSmallpage;
	/** 拡大バルーンインデックス */
	private int			m_nExpandBallonIndex;
	/** 退避フレーム番号 */
	protected int		m_nFrameNoBkup;
	/** 表示バンク */
	private int			m_nRScrlBank;
	/** ページ背景色 */
	private int			m_rgbPageBack;
	/** 画像 */
	private BSCanvasImage	m_BSImage;
	private int			m_rcRealDisp[];
	private int			m_rcScrDisp[];
	private int			m_rcDisp[];
	private int			m_rcZoomDisp[];
	/** ページオフセット */
	private int			m_ptPageOff[][];
	/** フレーム番号 */
	private int			m_nFrameNo[];
	/** タッチでのバルーン終了フラグ */
	private boolean		m_fTouchBlnEndKey;
	/** プレーン矩形 */
	public int			m_rcPlaneRect[][];
	/** プレーン属性 */
	private int			m_nPlaneAtr[];
	/** ｼｰｹﾝｼｬﾙｽｸﾛｰﾙフラグ */
	private boolean		m_fRScrlSeqScrl;
	/** 退避ページオフセット */
	private int			m_ptPageOffBkup[];
	/** ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ開始メッセージフラグ */
	private boolean		m_fRScrlSecScrlBeginMes;
	/** 表示倍率 */
	private int			m_nScale;
	/** フィット倍率 */
	private int			m_nScaleFit;

	
	/**
	 * [R]ｲﾝｲﾍﾞﾝﾄ設定
	 * @return  ｲﾍﾞﾝﾄ処理有り無し
	 */
	private boolean setupRScrlInsideEvent()
	{
		if( m_fRScrlSeqScrl != false ) {
			return false;
		}
		
		int nEvtcnt = getScrlInsideEventCount();
		if( nEvtcnt == 0 ) {
			return false;
		}
		
		int rcDisp[] = new int[4];
		int rcEvt[] = new int[4];
		int rcDst[] = new int[4];
		BSLib.setRECT(rcDisp,0,0,m_rcZoomDisp[2],m_rcZoomDisp[3]);
		
		boolean fEventGo = false;
		m_nEventcodeId = 0;
		m_nEventcodeParam = 0;
		m_nEventcodeDependFrame = 0;
		for( int i=nEvtcnt-1 ; i>=0 ; i-- ) {
			if( BSLib.getBit(m_bInsideFlg,0,i) != false ){
				continue;
			}
			
			getScrlInsideEventRect(i,rcEvt);
			rectPageToDisp(rcEvt,rcEvt,m_nRScrlBank);
			if( BSLib.intersectRect(rcDst,rcDisp,rcEvt) == false ) {
				continue;
			}
			
			int nEvtArea = rcEvt[2]*rcEvt[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			fEventGo = false;
			
			getScrlInsideEventCode(i);
			if( m_nEventcodeDependFrame == 0 ) {
				if( nCrossArea >= nEvtArea/2 ) {
					fEventGo = true;
				}
			} else {
				if( m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame-1 ) {
					fEventGo = true;
				}
			}
			
			if( fEventGo == false ) {
				continue;
			}
			BSLib.setBit(m_bInsideFlg,0,i,true);
			
			if( m_nEventcodeDependFrame != 0 ) {
				break;
			}
		}
		
		boolean fResult = false;
		if( m_nEventcodeId != 0 && fEventGo != false ) {
			fResult = setupRScrlevent(m_nEventcodeId,m_nEventcodeParam);
		}
		rcDisp = rcEvt = rcDst = null;
		
		return fResult;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ処理
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @return  true:正常終了, false:異常終了
	 */
	private boolean procRScrlballoon(boolean fSmallpage)
	{
		if( setupRScrlballoon(fSmallpage) == false ) {
			return false;
		}
		
		m_canvas.pushProc(6);
		setUpdate(true);
		repaint();
		
		try
		{
			setProcLoop(getProcSP()-1,true);
			while( isProcLoop(getProcSP()-1) != false )
			{
				onRScrlRotaiton();
				m_Touch.m_syncRScrlProc.setExecThread(true);
				if( m_canvas.isSuspending() == false ) {
					if(isUpdate() == false ) {
						readyRScrlevent();
						createRSImage2(false);
						if( beginRScrlSeqScrlMesbox() == false && rscrlDialogSelectedIndex() == false ) {
							scrlClickFrameBlink();
							keyCheckRScrlballoon();
							optionMenuRScrlballoon();
						}
						if( isProcLoop(getProcSP()-1) == false ) {
							setUpdate(false);
							break;
						}
						
						if( isUpdate() != false ) {
							repaint();
						}
					}
				} else {
					m_canvas.waitRun();
				}
				m_Touch.m_syncRScrlProc.setExecThread(false);
				Thread.sleep(40);
			}
		}
		catch (InterruptedException e) {
		}
		
		exitRScrlballoon();
		m_canvas.popProc();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ描画処理
	 * @param g  Graphicsｸﾗｽ
	 * @param nIndex  表示バルーンインデックス
	 */
	public void paintRScrlballoon(Graphics g,int nIndex)
	{
		if( m_face.isWideMode() ) {
			g.drawCanvasTurn(180f,m_rcRealDisp[2]/2,m_rcRealDisp[3]/2);
		}

		BSLib.copyOffscr(null,m_BSImage.m_imgDisp, null,g, m_rcDisp,m_rcScrDisp, true );
		putRScrlSeqScrlIcon(g,nIndex);

		if( m_canvas.isRotationExec() == false ) {
			fillScrlClickFrame(m_nRScrlBank,g,true);
			paintScrlClickFrame(m_nRScrlBank,g,true);
		}
		
		if( m_face.isWideMode() ) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ処理 早送り、戻し、終了キー対応
	 * @return ｷｰがﾊﾞﾙｰﾝの関係ｷｰかどうか
	 */
	private boolean keyCheckRScrlballoon()
	{
		boolean fResult = false;
		
		if( m_fEventReady != false ) {
			return false;
		}
		
		switch( m_canvas.getKeyCode() )
		{
			case 101:
				if( rscrlPrevBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;
			case 102:
				if( rscrlNextBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;

			case 103:
			case 104:
				rscrlEndBalloon();
				m_fBlnEndKey = true;
				m_nBlnEndKey = m_canvas.getKeyCode();
				setProcLoop(getProcSP()-1,false);
				fResult = true;
				break;

			case 105:
			case 202:
				if( isScrlBalloonClickEvent() != false ) {
					int nIdx = m_bBalloonList[m_nBalloonIndex];
					if( getScrlClickEventCode(nIdx) != false ) {
						setupRScrlevent(m_nEventcodeId,m_nEventcodeParam);
						if( m_nEventcodeId == 12 || m_nEventcodeId == 14 ) {
							rscrlEndBalloon();
							setProcLoop(getProcSP()-1,false);
						}
						fResult = true;
					}
					break;
				}
				if( rscrlNextBalloon() == false ) {
					rscrlEndBalloon();
					setProcLoop(getProcSP()-1,false);
				}
				fResult = true;
				break;
			case 201:
				rscrlEndBalloon();
				setProcLoop(getProcSP()-1,false);
				fResult = true;
				break;
			default:
				break;
		}
		resetKeyCode();
		
		return fResult;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ設定 
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @return  true:正常設定, false:異常設定
	 */
	private boolean setupRScrlballoon(boolean fSmallpage)
	{
		if( m_face.checkFileVersionOver(3,3) == false ) {
			return false;
		}
		
		if( createRScrlballoonList(fSmallpage,false) == false ) {
			return false;
		}

		rscrlBalloonRender();

		m_fBlnEndKey = false;
		m_nBlnEndKey = 0;
		resetKeyCode();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ後始末
	 */
	private void exitRScrlballoon()
	{
		initRScrlRenderFlg();
	}

	/**
	 * [R]ﾊﾞﾙｰﾝﾘｽﾄ作成
	 * @param fSmallpage  true:小コマ処理, false:通常処理
	 * @param fCheckExist  true:存在するかのみ, false:バルーンリスト作成
	 * @return  true:新しい表示,False:新しいバルーン無し
	 */
	public boolean createRScrlballoonList(boolean fSmallpage,boolean fCheckExist)
	{
		int rcDst[] = new int[4];
		int rcClick[] = new int[4];
		int rcPage[] = new int[4];
		m_fWithSmallpage = fSmallpage;
		
		int rcDisp[] = new int[4];
		BSLib.copyRECT(rcDisp,m_rcZoomDisp);
		BSLib.setRECT(rcPage,0,0,rcDisp[2],rcDisp[3]);
		rectDispToPage(rcPage,rcPage,m_nRScrlBank);
		
		// バルーンリスト作成
		m_nBalloonListCount = 0;
		m_nBalloonIndex = m_nExpandBallonIndex;
		m_nExpandBallonIndex = 0;
		int nClickcnt = getScrlClickEventCount();
		for( int i=0 ; i<nClickcnt ; i++ ) {
			getScrlClickEventRect(i,rcClick);
			if( BSLib.intersectRect(rcDst,rcPage,rcClick) == false ) {
				continue;
			}
			// バルーンリストに追加する条件
			int nClickArea = rcClick[2]*rcClick[3];
			int nDispArea = rcDisp[2]*rcDisp[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			if( getScrlClickEventCode(i) == false ) {
				continue;	// イベントコードが取得できなかった
			}
			
			if( fSmallpage == false ) {
				// 通常
				if( m_nEventcodeDependFrame == 255 ) {
					continue;	// 常に小コマ表示
				}
				boolean fAddlist = false;
				if( m_nEventcodeDependFrame == 0 || m_fRScrlSeqScrl != false ) {
					if( nCrossArea >= nClickArea/2 || nCrossArea >= nDispArea/2 ) {
						fAddlist = true;
					}
				} else {
					if( m_nFrameNo[m_nRScrlBank] == m_nEventcodeDependFrame-1 ) {
						if( nCrossArea > 0 ) {
							fAddlist = true;
						}
					} else {
						if( m_nScaleFit > m_nScale ) {
							if( nCrossArea >= nClickArea/2 ) {
								fAddlist = true;
							}
						}
					}
				}
				if( fAddlist == false ) {
					continue;	// 追加する必要無し
				}
			} else {
				// 小コマ
				if( m_nEventcodeDependFrame != 255 ) {
					continue;	// 小コマ以外の処理は除外
				}
			}
			
			if( fCheckExist != false ) {
				// フラグチェックのみ
				return true;
			}
			
			addRScrlballoonList(i,m_nEventcodeId,m_nEventcodeParam);			
			if( m_nBalloonListCount == 108 ) {
				break;
			}
			if( fSmallpage != false ) {
				break;
			}
		}

		rcPage = rcDst = rcClick = null;

		return (m_nBalloonListCount!=0)? true : false;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝﾘｽﾄに追加する
	 * @param nBalloonNo  バルーンNo.
	 * @param nAtr  属性
	 * @param nParam  パラメータ
	 */
	private void addRScrlballoonList(int nBalloonNo,int nAtr,int nParam)
	{
		// 通常リストに追加する場合のみ同一のものを追加しない
		if( nAtr == 0 ) {
			for( int i=0 ; i<m_nBalloonListCount ; i++ ) {
				if( m_bBalloonAtr[i] == 0 && m_bBalloonParam[i] == nParam ) {
					return;
				}
			}
		}
		m_bBalloonList[m_nBalloonListCount] = (byte)nBalloonNo;
		m_bBalloonAtr[m_nBalloonListCount] = (byte)nAtr;
		m_bBalloonParam[m_nBalloonListCount] = (byte)nParam;
		m_nBalloonListCount++;
	}

	/**
	 * [R]小コマ処理の有無を返す 
	 * @return  true:存在する, False:存在しない
	 */
	private boolean chkRScrlSmallpage()
	{
		int rcClick[] = new int[4];

		int nClickcnt = getScrlClickEventCount();
		for( int i=0 ; i<nClickcnt ; i++ ) {
			getScrlClickEventRect(i,rcClick);
			if( getScrlClickEventCode(i) == false ) {
				continue;	// イベントコードが取得できなかった
			}
			
			if( m_nEventcodeDependFrame == 255 ) {
				return true;	// 常に小コマ表示
			}
		}
		
		return false;
	}

	/**
	 * [R]バルーンレンダリング 
	 */
	private void rscrlBalloonRender()
	{
		if( m_bBalloonAtr[m_nBalloonIndex] != 0 ) {
			return;	// フレーム以外は表示していない
		}

		int rcDisp[] = new int[4];
		int nPlane = m_bBalloonParam[m_nBalloonIndex];
		int nBank = m_nRScrlBank;

		// 描画フラグを対象プレーンのみに設定
		initRScrlRenderFlg();
		m_bRenderFlg[nPlane] |= 1;

		//背景色で初期化
		if( ( m_nPlaneAtr[nPlane] & 8 ) != 0 ) {
			// 背景フラグがある
			BSLib.fillOffscr(null,m_BSImage.m_graDisp,m_rgbPageBack,m_rcDisp,m_rcScrDisp, false );
		}else {
			// 背景では無い
			BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
		}
		createRSImgBallon();

		// プレーン描画
		int rcBallon[] = new int[4];
		int ptOff[] = new int[2];
		int rcScr[] = new int[4];
		if( (m_bRenderFlg[nPlane] & 1) != 0 ) {
			BSLib.copyRECT(rcBallon,m_rcPlaneRect[nPlane]);
			
			int rate;
			if( ( m_nPlaneAtr[nPlane] & 4 ) != 0 ) {
				rate = setupRScrlballoonSmallPage( rcBallon, rcDisp, rcScr );
			} else {
				rate = m_nScale;
				// プレーンのページ座標を表示座標へ
				BSLib.setRECT(rcDisp,0,0,rcBallon[2],rcBallon[3]);
				ptOff[0] = rcBallon[0] - m_ptPageOff[nBank][0];
				ptOff[1] = rcBallon[1] - m_ptPageOff[nBank][1];
				BSLib.setRECT(rcScr,ptOff[0],ptOff[1],rcBallon[2],rcBallon[3]);
				rcScr[0] = (int)(rcScr[0] * m_nScale / 100f + 0.5);
				rcScr[1] = (int)(rcScr[1] * m_nScale / 100f + 0.5);
				rcScr[2] = (int)(rcScr[2] * m_nScale / 100f + 0.5);
				rcScr[3] = (int)(rcScr[3] * m_nScale / 100f + 0.5);
			}
			boolean option = renderRScrlOption(rate);
			BSLib.copyScaledOffscr(m_BSImage.m_graDisp, m_BSImage.m_imgBalloon, rcScr, rcDisp, rate, option, true);
		}
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ早送り 
	 * @return  true:正常表示, false:表示終了
	 */
	private boolean rscrlNextBalloon()
	{
		// 次のﾊﾞﾙｰﾝを表示
		BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
		m_nBalloonIndex++;
		if( m_nBalloonIndex == m_nBalloonListCount ) {
			return false;
		}
		setUpdate(true);
		
		rscrlBalloonRender();
		
		return true;
	}

	/**
	 * [R]ﾊﾞﾙｰﾝ戻し 
	 * @return  true:正常処理, false:表示終了
	 */
	private boolean rscrlPrevBalloon()
	{
		// 前のﾊﾞﾙｰﾝを表示
		m_nBalloonIndex--;
		if( m_nBalloonIndex == -1 ) {
			return false;
		}
		setUpdate(true);
		
		rscrlBalloonRender();
		
		return true;
	}
	
	/**
	 * [R]シングルタップ処理 
	 * @param coor  座標データ
	 * @param fBlnEndKey  タッチでのバルーン終了フラグ
	 */
	public void touchReleasedRScrlTapBalloon(Coordinate coor,boolean fBlnEndKey)
	{
		int NextBalloon = m_nBalloonIndex;
		int rcClick[] = new int[4];
		int count;
		if( isScrlBalloonClickEvent(m_nBalloonIndex) == false ) //通常バルーン
		{
			if(m_nBalloonIndex+1 < m_nBalloonListCount )
			{
				keyPressed(20);
				return;
			}
			NextBalloon = m_nBalloonIndex;
		}else
		{
			int rcScr[] = new int[4];
			BSLib.copyRECT(rcScr,m_rcZoomDisp);
			for(count = 0; count < m_nBalloonListCount; count++)
			{
				if(isScrlBalloonClickEvent(count) != false)
				{
					int nClickNo = m_bBalloonList[count];
					getScrlClickEventRect(nClickNo,rcClick);
					rectPageToDisp(rcClick,rcClick,m_nRScrlBank);
					if( BSLib.intersectRect(rcClick, rcScr, rcClick) == false ) {
						continue;
					}
					// 表示倍率で拡大
					BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
					
					if( coor.isInsideRect(rcClick,m_rcScrDisp) == false) {
						continue;	// 座標が違う
					}
					
					// イベントコードを取得
					if( getScrlClickEventCode(nClickNo) == false ) {
						continue;	// イベントの取得に失敗した
					}
					
					m_nBalloonIndex = count;
					keyPressed(23);
					return;
				}
				else
				{
					// クリック不可能なバルーンがあった場合、そのインデックスを記録する
					if(NextBalloon == m_nBalloonIndex)
					{
						// 最初のクリック不能なバルーンが出てきたときしか記録しない
						if(m_nBalloonIndex < count )
						{
							NextBalloon = count;
						}
					}
				}
			}
		}
		
		// このバルーンの次のクリック不可能なバルーンの位置にNextBalloonは設定されている
		if(NextBalloon != m_nBalloonIndex && NextBalloon < m_nBalloonListCount )
		{
			m_nBalloonIndex = NextBalloon-1;
			keyPressed(20);
		}
		else
		{
			// 小コマ処理以外のｼｰｹﾝｼｬﾙｽｸﾛｰﾙ中は終了キーを設定する
			if( m_fWithSmallpage == false && m_fRScrlSeqScrl != false ) {
				m_nBlnEndKey = 207;
				m_fBlnEndKey = true;
			}
			
			// キーを実行
			keyPressed(ResOptionMenu.BACK.getKeyCode());
			m_fTouchBlnEndKey = fBlnEndKey;
		}
	}
	

	/**
	 * [R]ﾊﾞﾙｰﾝ終了
	 */
	protected void rscrlEndBalloon()
	{
		// バルーンを片づける
		BSLib.copyOffscr(null,m_BSImage.m_imgOff, null,m_BSImage.m_graDisp, m_rcDisp,m_rcScrDisp, false );
	}

	/**
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ設定
	 * @return  true:設定完了　false:設定失敗
	 */
	private boolean setupRScrlSeqScrl()
	{
		//メモリ退避
		BSLib.copyPOINT(m_ptPageOffBkup,m_ptPageOff[m_nRScrlBank]);
		m_nFrameNoBkup = m_nFrameNo[m_nRScrlBank];
		return true;
	}

	/**
	 * [R]常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙチェック
	 * @return  true:常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ　false:常時ｼｰｹﾝｼｬﾙｽｸﾛｰﾙで無い
	 */
	private boolean chkRScrlConstSeqScrl()
	{
		try
		{
			int nPageFlg = BSLib.getInt(m_pbPage,8);
			if( (nPageFlg & 0x40000) != 0 ) {
				return true;
			}
		}catch(Exception e)
		{
			return false;
		}
		
		if( m_nFrameMax == 0 ) {
			return true;
		}

		return false;
	}
	
	/**
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙON/OFF
	 * @return  true:ｼｰｹﾝｼｬﾙｽｸﾛｰﾙOFF or ON　false:設定失敗
	 */
	public boolean chgRScrlSeqScrl()
	{
		boolean fResult;
		
		if( m_fRScrlSeqScrl == false ) //ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ込み,ｼｰｹﾝｼｬﾙのみ
		{
			if( m_face.isNoFreeScroll() != false ) {
				return false;
			}
			if( setupRScrlSeqScrl() != false )
			{
				m_fRScrlSeqScrl = true;
				m_fRScrlSecScrlBeginMes = true;
				setUpdate(true);
				fResult = true;
			}
			else
			{
				fResult = false;
			}
		}
		else
		{
			//フリーのものは常時ｼｰｹﾝｼｬﾙスクロール以外なら
			//OFFにする
			if(m_fRScrlConstSeqScrl == false)
			{
				exitRScrlSeqScrl();
				m_fRScrlSeqScrl = false;
				fResult = true;
			}
			else
			{
				fResult = false;
			}
		}
		return fResult;
	}
	
	/***
	 * [R]ｼｰｹﾝｼｬﾙｽｸﾛｰﾙ状態かどうかチェック
	 * @return true:ｼｰｹﾝｼｬﾙ中読みｽｸﾛｰﾙ状態
	 * false:通常状態
	 */
	public boolean isRScrlSeqScrl()
	{
		return m_fRScrlSeqScrl;
	}

	/**
	 * [R]一番近いフレームを検索
	 * @return  一番近いフレーム
	 */
	private int getPeriStepRScrlSeqScrl()
	{
		int ptStep[] = new int[2];
		int ptFrame[] = new int[4];
		int nStep = -1;
		float length = -1;
		
		ptStep[0] = m_ptPageOff[m_nRScrlBank][0];
		ptStep[1] = m_ptPageOff[m_nRScrlBank][1];
		
		for( int i=0 ; i<m_nFrameMax ; i++ )
		{
			boolean fStep;
			if( getRScrlSafetyFrameOff(i) != 0 ) {
				fStep = getRScrlFrameRect(i,ptFrame);
			} else {
				fStep = getFrameRect(i,ptFrame);
				BSRScrlZoom.getRScrlZoomRect(ptFrame,m_rcDisp,m_nScaleFit,m_nScale);
			}
			if( fStep == false ) {
				break;
			}
			
			int rcDisp[] = new int[4];
			BSLib.copyRECT(rcDisp,m_rcZoomDisp);

			if(m_nScale == m_canvas.getScaleMIN())
			{
				//最小倍率の場合
				ptFrame[0] = 0;
				ptFrame[1] = 0;
			}
			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp,ptFrame,ptFrame);
			rscrlGetPageOverOffset(ptFrame,rcDisp);
			
			float dx = ptFrame[0]-ptStep[0];
			float dy = ptFrame[1]-ptStep[1];
			float length2 = (float)Math.sqrt(dx*dx+dy*dy);	//2次元の距離で判定
			if( length == -1 || length > length2 ) {
				nStep = i;
				length = length2;
			}
		}
		if( nStep == -1 ) {
			nStep = m_nFrameMax-1;
		}
		
		ptStep = ptFrame = null;
		
		return nStep;
	}
	
	/**
	 * [R]エリア内のフレームNOを取得する
	 * @param nFrameNo  検索開始フレームNO
	 * @param ptOff  チェック位置
	 * @param nMode  0:最大のフレーム　0以外:最初のフレーム
	 * @return  現在位置で70%以上表示されるフレームNO
	 */
	private int getRScrlAreaFrameNo(int nFrameNo,int ptOff[],int nMode)
	{
		int rcDisp[] = new int[4];
		int rcFrame[] = new int[4];
		int rcDst[] = new int[4];
		int nFrame = nFrameNo;
		
		BSLib.copyRECT(rcDisp,m_rcZoomDisp);
		rcDisp[0] = ptOff[0];
		rcDisp[1] = ptOff[1];
		for( int i=0 ; i<m_nFrameMax ; i++ )
		{
			boolean fFrame;
			if( getRScrlSafetyFrameOff(i) != 0 ) {
				fFrame = getRScrlFrameRect(i,rcFrame);
			} else {
				fFrame = getFrameRect(i,rcFrame);
				BSRScrlZoom.getRScrlZoomRect(rcFrame,m_rcDisp,m_nScaleFit,m_nScale);
			}
			if( fFrame == false){
				break;
			}

			rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp,rcFrame,rcFrame);
			rscrlGetPageOverOffset(rcFrame,rcDisp);
			
			if( BSLib.intersectRect(rcDst,rcDisp,rcFrame) == false ) {
				continue;
			}
			
			int nFrameArea = rcFrame[2]*rcFrame[3];
			int nCrossArea = rcDst[2]*rcDst[3];
			if( nCrossArea*100 >= nFrameArea*70 ) {
				if( nMode != 0 ) {
					if( i < nFrame ) {
						nFrame = i;
					}
					break;
				}
				if( i > nFrame ) {
					nFrame = i;
				}
			}
		}

		return nFrame;
	}

	/**
	 * [R]次のｼｰｹﾝｼｬﾙｽｸﾛｰﾙステップ実行
	 * 次のフレーム位置をm_ptPageOffBkupに取得する 
	 */
	public void getNextStepRScrlSeqScrl()
	{
		if( m_pbPage != null ) {
			m_nFrameNoBkup = getPeriStepRScrlSeqScrl();
			if( m_nFrameNoBkup+1 >= 0 && m_nFrameNoBkup+1 < m_nFrameMax ) {
				m_nFrameNoBkup++;
			}
			getRScrlFramePoint(m_nFrameNoBkup,m_ptPageOffBkup);
		}
	}
	
	/**
	 * [R]次のエリアフレームを取得する
	 * @param pptOff  比較検索するエリア
	 * @return 次のフレームNO(1～)
	 */
	private int nextRScrlAreaFrameViewer(int pptOff[])
	{
		int nFrame = m_nFrameNo[m_nRScrlBank];
		int ptOff[] = new int[2];
		BSLib.copyPOINT(ptOff,m_ptPageOff[m_nRScrlBank]);
		
		int nNowFrame = getRScrlAreaFrameNo(nFrame,ptOff,0);
		if( nNowFrame+1 < m_nFrameMax ) {
			nNowFrame = nNowFrame+1;
			getRScrlFramePoint(nNowFrame,pptOff);
		} else {
			nNowFrame = -1;
		}

		return nNowFrame+1;
	}
}
