package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;

/**
 * 縦スクロール（連続）表示の制御クラス
 */
public class BSRScrl implements BSDef
{
	private class RScrlSaveInfomation{
		public int nPageNo;
		public int nFrameNo;
		public byte[] dpConditionFlag;
		public boolean fRScrlSeqScrl;
		public int[] ptPageOff;
		
		public RScrlSaveInfomation(int nPageNo, int nFrameNo, byte[] dpConditionFlag,boolean fRScrlSeqScrl,int[] ptPageOff){
			this.nPageNo=nPageNo;
			this.nFrameNo=nFrameNo;
			this.dpConditionFlag=dpConditionFlag;
			this.fRScrlSeqScrl=fRScrlSeqScrl;
			this.ptPageOff=ptPageOff;
		}
	}
	
	private AbstractBSViewer	m_parent;
	private BSFace				m_face;				// 表示系
	private AbstractBSCanvas	m_canvas;			// キャンバスクラス
	private AbstractBSDL		m_dl;				// データリードクラス
	private BSCanvasImage		m_BSImage;			// DL情報＆描画処理クラス
	private BSTouch				m_Touch;			// touch event

    private BSMedia  m_media;  // バックライト制御用

	public boolean 		m_fEnableOffscr[];	// 連続スクロール時のオフスクリーン描画可能フラグ

	// RScrl state information
	private int 			m_nZoomPage;
	public int				m_nBalloonIndex;   //参照中のバルーンINDEX
	
	private int				m_nFrameNo[];		// 連続スクロールのフレーム番号
	private int				m_nPageNo;			// 連続スクロールのページ番号
	private int				m_nPageTrs;			// ページ・トランジェクション

	private int[][]			m_ptPageOff;		// 連続スクロールのオフセット座標値(bank)

	private int				m_nRScrlBank;		// 連続スクロールのバンク情報

	private byte[]          m_bBalloonAtr;      //バルーン描画種別
	private byte[]          m_bBalloonParam;    //バルーンのﾊﾟﾗﾒｰﾀ情報
	public int[][]          m_rcPlaneRect;      //参照ページのﾌﾟﾚｰﾝ情報
	private int[]           m_nPlaneAtr;        //参照ページのﾌﾟﾚｰﾝ属性
	
	public boolean          m_fUseRSImgcash;    //縦スクロール画面用画像ｷｬｯｼｭの使用有無
	
	private long			m_nScrollMillis;	// オートステップ ＆ ズーム実行時のミリ秒カウント
	
	private int				m_nScale;			// 縦スクロール ズーム倍率
	
	private int				m_nScaleFit;			// 縦スクロール FIT時のズーム倍率
	private int				m_nEventNo;
	
	public BSRScrlZoom m_rscrlZoom;
	
	private boolean 		m_fEvent;
	
	// Screen
	private int[]			m_rcRealDisp;		// リアル表示サイズ	※ 表示枠を含まない表示領域
	private int[]			m_rcScrDisp;		// 画面表示サイズ	※ 表示枠を含むデバイスの画面表示サイズ
	private int[]			m_rcDisp;			// 描画領域サイズ    ※ ＲＥＡＬサイズより表示枠を引いた領域サイズ
	
	// 縮小表示
	private boolean			m_fWithSmallpage;	// 縮小画面モード
	private boolean			m_fSmallpage;		// 縮小画面中フラグ
	private int[]			m_rcZoomDisp;		// 拡大表示サイズ
	private int				m_rgbPageBack;		// ページ背景色の保存
	
	// seqScrl
	private boolean			m_fRScrlSeqScrl;	// 縦スクロールシーケンシャルスクロール実行フラグ
	
	private boolean			m_fRScrlSndEndAutoStep; //次ページに進む効果音をセットする（音声終了時のオートステップ時）
	
	/**
	 *  回転処理
	 */
	protected void onRScrlRotaiton()
	{
		if(isRotate180())
		{
			onRScrlRotaiton180();
		}
		else
		{
			if( m_canvas.getRotationMenu() ==2 ) {
				//メニューからの回転
				
				//ズーム表示中なら、オフスクリーンを再生成
				//<Android>スクリーンの回転では割り込まれないようにする
				m_nZoomPage = chkZoomPage( m_nScale );
				if( m_nZoomPage >= 0 )
				{
					m_canvas.setRotationWaitProcess(true);
					
					createZoomPage( m_nZoomPage );
					m_canvas.setRotationWaitProcess(false);
					
					m_nPageTrs = 0;
					m_nZoomPage = -1;
					m_nScrollMillis = System.currentTimeMillis();
				}
				
				//バルーン表示中なら、対象ページが現在画面に出ているかにかかわらず再描画
				if( m_canvas.getProcStack( getProcSP()-1 ) == 6 /*PROC_BALOON*/ ) {
					rscrlBalloonRender();
				}
				
				setUpdate( true );
				repaint();
				
				m_canvas.setRotationMenu( -1 );
			} else if( m_canvas.isRotationExec() ) {
				//自動回転
			
				m_Touch.onTouchRScrlRotaiton();
				
				//offScrに黒フィルをかけ、フェードイン
				long time = 0;
				long finishtime = 250;
				int c = (int)(finishtime/40);
				int count = 0;
				int alpha = 0xff/c;
				alpha *= 2;
				
				m_canvas.pushProc( 15 );
					repaint();
					try{
						setProcLoop(getProcSP()-1, true );
						while( isProcLoop(getProcSP()-1)) {
							//サスペンド状態の時は待機する
							if(m_canvas.isSuspending()) {
								m_canvas.waitRun();
								continue;
							}
							
							if( !isUpdate() ) {
								int argb32=0;
								if(count < c/2) {
									argb32 = alpha;
									argb32 = argb32 << 24;
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								} else if(count == c/2) {
									argb32 = 0;
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								} else {
									argb32 = alpha * (c-count);
									argb32 = argb32 << 24;
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									BSLib.fillOffscr(null, m_BSImage.m_graDisp, argb32, m_rcDisp, m_rcScrDisp, false);
								}
								setUpdate( true );
								
								if(c <= count) {
									//オフスクリーンの内容をそのまま表示面へコピー
									BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
									//キャンバスに１度paintさせておく
									m_canvas.paintWait();
									setProcLoop(getProcSP()-1, false );
								}
								if(!isProcLoop(getProcSP()-1)) {
									setUpdate( false );
									break;
								}
								if( isUpdate() ) { repaint(); }
								
								time = time + 40;
								count++;
							}
							Thread.sleep(40);
						}
					}catch(InterruptedException e){
					}
					
				
				//ズーム表示中なら、オフスクリーンを再生成
				m_nZoomPage = chkZoomPage( m_nScale );
				if( m_nZoomPage >= 0 )
				{
					m_dl.setDLThreadWaitFlag( false );
					m_canvas.setRotationWaitProcess( true );
					createZoomPage( m_nZoomPage );
					m_canvas.setRotationWaitProcess( false );
					
					m_nPageTrs = 0;
					m_nZoomPage = -1;
					m_nScrollMillis = System.currentTimeMillis();
					
					if( m_canvas.getProcStack( getProcSP()-2 ) == 6 /*PROC_BALOON*/ ) {
						rscrlBalloonRender();
					}
					
					if( m_canvas.getProcStack( getProcSP()-2 ) == 36 /*PROC_RSCRLZOOM*/ ) {
						m_rscrlZoom.setupRScrlZoom();
					}
				}

				if( m_fEvent && m_nEventNo == 9 ) 
				{
				if( m_media.isBacklightEnable() ) BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
				}     
				
				//events can be accepted
				m_Touch.setTouchEventEnable(true);

				setUpdate( true );
				repaint();
				
				m_canvas.popProc();
				m_canvas.setRotationExec( false );
				try{ Thread.sleep( 100 ); }catch(InterruptedException e) {};					//画面再構成待ち
			}
		}
		
	}
	
	/** 
	 * 180度回転処理
	 */
	protected void onRScrlRotaiton180()
	{
			onConfigurationChanged180();

			m_Touch.onTouchRScrlRotaiton();
	
			m_nZoomPage = chkZoomPage( m_nScale );
			if( m_nZoomPage >= 0 )
			{
				m_canvas.setRotationWaitProcess( true );
				createZoomPage( m_nZoomPage );
				m_canvas.setRotationWaitProcess( false );
				
				m_nPageTrs = 0;
				m_nZoomPage = -1;
				m_nScrollMillis = System.currentTimeMillis();
				
				if( m_canvas.getProcStack( getProcSP()-1 ) == 6 /*PROC_BALOON*/ ) {
					rscrlBalloonRender();
				}
			}
			if( m_fEvent && m_nEventNo == 9 ) 
			{
             if( m_media.isBacklightEnable() ) BSLib.backlightOffscr(m_BSImage.m_imgDisp, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp);
			}     
			
			//events can be accepted
			m_Touch.setTouchEventEnable(true);
	
		setUpdate( true );
		repaint();
		m_canvas.setRotationExec( false );
		try{ Thread.sleep( 100 ); }catch(InterruptedException e) {};					//画面再構成待ち
	}
	
	public boolean isRotate180()
	{
		//回転定数保存
		int beforeR = m_canvas.getRotation_2();
		m_canvas.setRotation( m_parent.getWindowManager().getDefaultDisplay().getOrientation());
		int afterR = m_canvas.getRotation_2();
		
		//上下逆への回転ならtrue
		if( (beforeR == 1 && afterR == 3) || (beforeR == 3 && afterR == 1) ) {
			return true;
		}else {
			return false;
		}
	}


	//上下矯正する描画方法
	public void paintRScrlRtation(Graphics g, int  nIndex)
	{
		BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true );
	}

	/**
	 * 連続トランジションの表示系リコンフィグ処理
	 */
	private void setRScrlConfigurationChanged(int[] rcDisp, int[] rcScr, int[] rcReal, boolean isRotation)
	{
		int[] ptOff =new int[2];
		
		int	nBank=m_nRScrlBank;
		
		int nFrameNo = m_nFrameNo[nBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if(!m_fRScrlSeqScrl){
			// 表示ドットを保存
			setAllDispSize( rcDisp, rcScr, rcReal );
			
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			setupRScrlFrame( m_nRScrlBank, nFrameNo ,1);
			
			// オフセット再設定
			BSLib.copyPOINT(ptOff,m_ptPageOff[nBank]);
		}else{
			//ズームフィット時の位置取得
			getRScrlZoomFitOffset(nScale,m_ptPageOff[nBank],ptOff);

			//回転時以外はズーム補正をしない。
			if( isRotation)
			{

				// 表示ドットを保存
				setAllDispSize( rcDisp, rcScr, rcReal );

				// 表示系が変更されたので再度設定。
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				//回転時の画像ずれ補正
				int nW, nH;
	    		nW = m_rcZoomDisp[ 2 ];
	    		nH = m_rcZoomDisp[ 3 ];
	    	
	    		ptOff[0] += (nH - nW)/2;
	    		ptOff[1] += (nW - nH)/2;

				// 画像のはみ出し補正
				rscrlGetPageEdgePos( m_rcPlaneRect[0] ,m_rcZoomDisp , ptOff, ptOff );	
				rscrlGetPageOverOffset( ptOff, m_rcZoomDisp );
			}
		}
		
		// 元へ戻す
		setPageOffset( ptOff, nBank );
		ptOff=null;
	}
	
	/**
	 * 連続トランジションの表示系リコンフィグ処理
	 */
	private void setRScrlConfigurationChangedLandscape(int[] rcDisp, int[] rcScr, int[] rcReal, boolean isRotation)
	{
		int[] ptOff =new int[2];
		
		int	nBank=m_nRScrlBank;
		
		int nFrameNo = m_nFrameNo[nBank];
		int nScale = m_nScale;
		m_nScale = m_nScaleFit;
		if(!m_fRScrlSeqScrl){
			// 表示ドットを保存
			setAllDispSize( rcDisp, rcScr, rcReal );
			
			BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
			setupRScrlFrame( m_nRScrlBank, nFrameNo ,1);
			
			// オフセット再設定
			BSLib.copyPOINT(ptOff,m_ptPageOff[nBank]);
		}else{
			//ズームフィット時の位置取得
			getRScrlZoomFitOffset(nScale,m_ptPageOff[nBank],ptOff);
			
			//回転の場合は、画像ずれ補正が必要
			if( isRotation)
			{

				// 表示ドットを保存
				setAllDispSize( rcDisp, rcScr, rcReal );

				// 表示系が変更されたので再度設定。
				BSLib.zoomScrtoDisp(m_rcZoomDisp, m_rcDisp, m_nScaleFit, 0);
				
				// 画像のはみ出し補正
				rscrlGetPageEdgePos( m_rcPlaneRect[0] ,m_rcZoomDisp , ptOff, ptOff );	
				rscrlGetPageOverOffset( ptOff, m_rcZoomDisp );
			}
		}
		
		// 元へ戻す
		setPageOffset( ptOff, nBank );
		ptOff=null;
	}


	
	// 連続スクロールのオフスクリーン生成
	private boolean resetRScrlGraphics()
	{
		
		// オフスクリーン
		m_BSImage.m_imgOff 	= null;
		m_BSImage.m_graOff	= null;
		// 連続画像
		m_BSImage.m_imgBf	= null;
		m_BSImage.m_graBf	= null;

        boolean result = true;
    	if( (!createRScrlGraphics()) )
		{
			m_canvas.setSuspending(false);
    			result =  false;
		} else {
				boolean fWritebnk = m_fEnableOffscr[m_nRScrlBank^1];
				boolean fScroll=m_canvas.isScroll();
				
				// ズームFITでページを再設定
				resetRScrlPage(m_ptPageOff[m_nRScrlBank], m_nScaleFit );	
				// 描画領域を黒クリア
				clearImageDisp();
				
				// 再設定
				resetRScrlScroll(fScroll, fWritebnk);
				setUpdate(true);
		}
    	return result;
    }
	
	// 連続スクロールのオフスクリーン生成
	private boolean resetRScrlScroll(boolean fScroll, boolean fWritebnk)
	{
		int next = m_nRScrlBank^1;
		m_fEnableOffscr[ next ] = fWritebnk;
		
		// 自動スクロール制御
		setScroll( fScroll );
		
		// 自動スクロールか
		if( fScroll )
		{
			// 書き込み許可状態か
			if( fWritebnk )
			{
				// 書き込み側バンクのフレームを再設定
				setupRScrlFrame( next, m_nFrameNo[next], 1 );
	
				// オートスクロール準備
				setupRScrlScrollPage();
				// オートスクロール実行
				scrollRScrl();

				return true;
			}
			else{
				// オートスクロールを中止
				setScroll( false );		
			}
		}

		// １コマ分追加
		nextRScrlFrame();
		renderRScrl( true );
		return true;
	}
    
	
	/**
	 * ブックマーク処理 (回転時のOffset保存)
	 *   現在の状態から回転前の状態に戻し、その時の回転前状態でのｵﾌｾｯﾄを取得。
	 */
	private void saveOffsetBookmark(int nFrameNo, int[] ptOffNo)
	{		
		// ズーム中または回転状態が異なる場合のみ、offsetを算出しなおす。
		if( m_nScale != m_nScaleFit || !m_BSImage.equalOrientation() ){
	        int nBookOrientation = m_BSImage.getOrientation();
			getRScrlOrientationOffset(ptOffNo,nFrameNo,nBookOrientation,!m_BSImage.equalOrientation());
		}
        
	}

	
	/** Offset値を指定されたDisplayOrientation地点での座標にして算出
	 *  (画面回転時の回転前位置保持・回転後位置復帰 用)
	 *  「指定されたDisplayOrientation」のスケールはズームFITでからのOffset算出を仕様とする。
	 */
	private void getRScrlOrientationOffset(int nFrameNo,  int[] ptOff, int[] ptOut)
	{
	    // 再設定
		BSLib.copyPOINT( ptOut, ptOff );
		
		if( !m_BSImage.equalOrientation() )			//現在の回転状態と、指定された回転の状態が異なる場合
		{
	    	//現在の状態保存
	    	int nScale = m_nScale;//状態を一時保存
	    	m_nScale = m_nScaleFit;
	    	
			int nBookRotation = m_BSImage.getOrientation();
			
			 //現在の回転状態で、指定されたScaleFitでの表示サイズを取得
			m_BSImage.getDisplaySizeOrientation(nBookRotation, m_face, m_rcDisp, m_rcScrDisp, m_rcRealDisp);
			
			nBookRotation = m_BSImage.getScrOrientation();
			//回転状態でオフセット位置に合わせ描画状態を変更
			getRScrlOrientationOffset(ptOut,nFrameNo, nBookRotation , true);
			
			m_nScale = nScale;
		}
	}

	/**
	 * 指定位置のOrientationOffset算出 (画面回転時の回転前位置保持・回転後位置復帰 用)
	 * ズームFITで一時的にm_ptPageOffを算出し、元の状態に戻す
	 * @param ptOffset 指定ｵﾌｾｯﾄ座標（算出結果で上書き）
	 * @param nOrientation 指定したい回転
	 * @param isRotation 再構成時の画像ずれの補正実施したい場合はtrue
	 */
	private void getRScrlOrientationOffset(int[] ptOffset, int nFrameNo, int nOrientation , boolean isRotation){
		int		nBank = m_nRScrlBank;
		int[]	pt 	=  new int[2];
		int[]	area 	=  new int[4];
		
		//現在の状態保存
		int scale = m_nScale;

		// 現在の拡大率で、範囲でのオフセット保持
		int frame = m_nFrameNo[nBank];
		BSLib.copyPOINT(pt, m_ptPageOff[nBank]);
		BSLib.copyRECT(area, m_rcZoomDisp);  //Dispなしのzoom座標サイズ

		int[] rcDisp = new int[4];
		int[] rcScr = new int[4];
		int[] rcReal =  new int[4];
		
		
		// 指定されたDisplayOrientation地点でのオフセット情報設定
		m_nFrameNo[nBank] = nFrameNo;
		
		//指定された回転の状態で、Offsetを変更
		setPageOffset( ptOffset, nBank);
		
		//座標の保持
		m_BSImage.getDisplaySizeOrientation(nOrientation, m_face, rcDisp, rcScr, rcReal);
		setRScrlConfigurationChanged(rcDisp, rcScr, rcReal,isRotation);

		//コピーする
		BSLib.copyPOINT(ptOffset, m_ptPageOff[nBank]);

		// 元の状態に戻す
		m_nScale = scale;
		
		m_nFrameNo[nBank] = frame;
		m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		BSLib.copyRECT( m_rcZoomDisp, area );
	
		setPageOffset( pt, nBank);
		
		rcScr = null;
		rcReal = null;
		pt = null;
		area = null;
	}	
	
	
	// 表示サイズの設定  新コールセット用
	private void setAllDispSize(int[] rcDisp, int[] rcScr, int[] rcReal){
		BSLib.copyRECT( m_rcDisp, rcDisp );
		BSLib.copyRECT( m_rcScrDisp, rcScr);
		BSLib.copyRECT( m_rcRealDisp, rcReal);
	}
    
	// 表示座標の設定
	public void setDisp(int[] rcDisp){
		m_rcDisp = rcDisp;
	}
	
	// 表示座標の返却
	public int[] getDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcDisp );
		return rc;
	}
	
	// 描画エリアサイズの返却
	public int[] getScrDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcScrDisp );
		return rc;
	}
	public int[] getZoomDisp(){
		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcZoomDisp );
		return rc;
	}
	
	//m_nScale ズーム倍率
	public int getScale(){
		return m_nScale;
	}
	
	// ページ取得
	public int getRScrlPageNo() {
		return m_nPageNo;
	}
	
	// 連続スクロールのフレーム番号
	public int getRScrlFrameNo( int index ) {
		return m_nFrameNo[ index ];
	}
	
	// 連続表示(現在表示側のフレーム)
	public int getRScrlBank(){
		return m_nRScrlBank;
	}
	
	// 縦スクロール画面用画像ｷｬｯｼｭの使用有無
	public boolean getUseRSImgcash(){
		return m_fUseRSImgcash;
	}
	
	// 縮小画面モード
	public boolean getWithSmallpage() {
		return m_fWithSmallpage;
	}
	
	/** オートステップの時の効果音をセットする */
	public void setRScrlSndEndAutoStep(boolean autoStep) {
		m_fRScrlSndEndAutoStep = autoStep;
	}
	
	/**
     * <連続> ステインバンクのスクロール処理可・不可
     */
   	public void setEnableOffscr( int nBank, boolean isEnableOffscr)
	{
		m_fEnableOffscr[nBank] = isEnableOffscr;
	}         
   	
   	/**
     * 参照ページのプレーン矩形のコピーを返す
     */
   	public int[] getPagePlane(int index)
	{
   		int rc[] = new int[4];
		BSLib.copyRECT( rc, m_rcPlaneRect[index] );
		return rc;
	}
   	
   	// バルーンの描画種別を返す
	public int getBalloonAtr() {
		return m_bBalloonAtr[m_nBalloonIndex];
	}

	// バルーンの描画パーシャル情報を返す
	public int getBalloonParam() {
		return m_bBalloonParam[m_nBalloonIndex];
	}
	
	/**
     * プレーン属性を返す
     * @param nIndex
     * @return
     */
	public int getPlaneAtr(int nIndex)
	{
		return m_nPlaneAtr[nIndex];
	}
	
	/** ページ背景色の取得 */
	public int getPageBackColor() {
		return m_rgbPageBack;
	}
	
	// 縮小表示中
	public boolean isSmallpage()
	{
		return m_fSmallpage;
	}
	
	/** 全体ズームならtrue */
	public boolean isWholeView(){
		return m_nScale == m_canvas.getScaleMIN();
	}
	
	// For BSCanvas
	// ----------------------------------------------------------
	private void repaint(){
		m_canvas.repaint();
	}
	
	private boolean isProcLoop(int i){
		return m_canvas.isProcLoop(i);
	}
	
	private void setProcLoop(int i, boolean flag){
		m_canvas.setProcLoop(i,flag);
	}
	
	private int getProcSP(){ 
		return m_canvas.getProcSP();
	}
	
	private void setUpdate(boolean flag){
		m_canvas.setUpdate(flag);
	}
	
	private boolean isUpdate(){
		return m_canvas.isUpdate();
	}
	
	private void setOptionMenuVisible(boolean value){
		m_canvas.setOptionMenuVisible(value);
	}
	
	private void setKeyCode(int nKey){
		m_canvas.setKeyCode(nKey);
	}
	
	private void resetKeyCode(){
		m_canvas.resetKeyCode();
	}
	
	private void setScroll(boolean flag){
		m_canvas.setScroll(flag);
	}
	
	private boolean keyPressed(int nKey){
		// ワイドモード時はキー20をキー21として渡す
		int nRKey = nKey;
		if (m_face.isWideMode() && nKey==20)
			nRKey = 21;
		return m_canvas.keyPressed(nRKey);
	}
	// ----------------------------------------------------------
}
