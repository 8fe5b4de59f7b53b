package jp.co.telteno.android.bsreader.rscrl;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef
{
	private  int         m_nRScrlBank;                              // バンク
	private  int   []    m_rcRealDisp;                              // 実表示領域
	private  int   []    m_rcScrDisp;                               // 画面イメージ(ベース)
	private  int   []    m_rcDisp;                                  // 画面イメージ(ズーム)
	private  int   []    m_rcZoomDisp;                              // ズーム表示領域
	private  int		 m_nPageNo;							        // ページ番号
	private  byte  []    m_pbPage;                                  // ページ情報イメージ

	private  int   []    m_nFrameNo;                                // フレーム番号
	private  int   [][]  m_ptPageOff;                               // Offset

	private  int		 m_nEventHead;						         // Event区画先頭

    // イベント関連
    private int          m_nEventCount;                            // イベントカウンタ
    private int          m_nEventCount2;                           // イベントカウンタ２
    private int          m_nEventTime;                             // イベント全体時間
    private int          m_nEventVibration;                        // バイブレーション
    private int          m_nEventcodeId;                           // イベント識別
    private int          m_nEventcodeParam;                        // イベント動作
    private int          m_nEventcodeDependFrame;                  // 依存フレーム
    private byte []      m_pbMaterialbuf;                          // マテリアルデータ
    private int          m_nMaterialSize;                          // マテリアルデータサイズ
	private boolean		 m_fEvent;							       // イベント
	private int			 m_nEventNo;							   // イベント種別
	private boolean		 m_fEventTimerFirst;						   // イベント開始フラグ
	private int			 m_nEventBkltCount;						   // バックライト回数
	private int			 m_nEventBkltSpeed;						   // バックライト表示時間
	private boolean		 m_fEventDispDisenable;					   // バックライトイベント時の表示の有効無効
	private boolean      m_fEventBkltWithVib;                      // バブレーション付きフラグ

    // クリックフレーム表示
    private boolean      m_fClickFrameBlink;                       // 点滅
    private int          m_nClickFrameBlinkStep;                   // 点滅ステップ

    // 風船関係
    public int           m_nBalloonListCount;                      // 風船リスト数
    public int           m_nBalloonIndex;                          // 現在の風船なんばー
    private byte []      m_bBalloonList;                           // 風船リスト(打ち抜き+枠)
    private byte []      m_bBalloonAtr;                            // 風船リスト(属性)
    private byte []      m_bInsideFlg;                             // Inside実施状態

    // アニメーション
    private BSFace m_face;                   // PageScroll Object
    private boolean      m_fRScrlSeqScrl;                          // 連続自動スクロール
    private boolean      m_fRScrlSecScrlBeginMes;                  // 連続自動スクロールメッセージ開始
    private boolean      m_fRScrlSecScrlEndMes;                    // 連続自動スクロールメッセージ終了
    
    //ペイント関係
    private BSCanvasImage m_BSImage;    // PaintImage Object
    
    // タッチ
    private BSTouch      m_Touch;       // TouchImage Object
    
    // メニュー
    private BSMenu       m_menu;	        // Menu Object
    
    // ブックマーク
    private BSBookmark   m_bmk;         // BSBookmark Object
    
    //音・バイブ　関係
    private BSMedia      m_media;  // BSMedia Object
    
    //スクロール設定
    private int          m_nScale;                                 // 倍率
    public  int [][]     m_rcPlaneRect;                            // 画面イメージ(最大枠)
    private int          m_nScaleFit;                              // 倍率(初期)
    
    // Rscrl Extention
    private RscrlExtentionData m_rscrlExtensionData;               // リフロー設定情報
    public  boolean [] m_fEnableOffscr;                            // オフスクリーン実状態
    
    //拡大縮小
    private ExtentionPage m_rscrlExtentionPage;                   // 見開き展開用オブジェクト
    private int m_nExpandBallonIndex;                            // バルーンindex（拡大用）
    protected int m_nBlnEndKey; // 動かす前の方向のバルーンキー
    protected  boolean   m_fBlnEndKey;

	/**
	 * Rscrlページ情報ブックマーク保存用
	 *
	 */
	private class RScrlSaveInfomation
	{
		public int nPageNo;
		public int nFrameNo;
		public byte[] dpConditionFlag;
		public boolean fRScrlSeqScrl;
		public int[] ptPageOff;
		
		public RScrlSaveInfomation(int nPageNo, int nFrameNo, byte[] dpConditionFlag, boolean fRScrlSeqScrl, int[] ptPageOff)
		{
			this.nPageNo = nPageNo;
			this.nFrameNo = nFrameNo;
			this.dpConditionFlag = dpConditionFlag;
			this.fRScrlSeqScrl = fRScrlSeqScrl;
			this.ptPageOff = ptPageOff;
		}
	}
	
	//============================================================
	//クリックフレーム関係

	//----------------------------------------
	/**
	 * シーケンススクロール時のクリックフレーム点滅
	 * @return 画面更新が必要な場合はtrue
	 */
	private boolean scrlClickFrameBlink()
	{
	    boolean fUpdate = false;
	    
	    if(isScrlBalloonClickEvent())
	    {
	        m_nClickFrameBlinkStep += 1;
	        if(m_nClickFrameBlinkStep >= 8)
	        {
	            m_nClickFrameBlinkStep = 0;
	            m_fClickFrameBlink ^= true;
	            fUpdate = true;
	        	setUpdate(true);
	        }
	    }
	    return fUpdate;
	}
	

	//----------------------------------------
	/**
	 * シーケンススクロール時のクリックフレーム表示
	 * @param nBank         画面指定
	 * @param g             Ｇｒａｐｈｉｃｓ
	 * @param fRealdisp     
	 */
    private void paintScrlClickFrame(int nBank,Graphics g,boolean fRealdisp)
    {
        int [] rcClick= new int[4];
        int [] rcScr = new int[4];
        int [] rcDst  = new int[4];
        int nClickNo;
        int nCol;

        if(m_nBalloonListCount <= 0){
            return;
        }
        
        if(isScrlBalloonClickEvent())
        {
            //Offscr(calc)からCanvasへクリップ
        	int[] rcDisp = new int[4];
        	BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.clipOffscr(g,
            		0,
            		0,
                    m_rcScrDisp[2],
                    m_rcScrDisp[3],
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);

            // イベント実行（イベント別に実行してください）
            nClickNo = m_bBalloonList[m_nBalloonIndex];
               
            // 風船
            getScrlClickEventRect(nClickNo,rcClick);
            
            // Offscr(calc)からCanvasへ矩形変換
            rectPageToDisp(rcClick,rcClick,nBank);
            
            // エリア外判定
            BSLib.setRECT(rcScr,0,0,rcDisp[2],rcDisp[3]);
            if(BSLib.intersectRect(rcDst,rcScr,rcClick)){
                
                nCol = 0x00000000;
                if(m_fClickFrameBlink){
                    nCol = 0x000000ff;
                }
        
            	// 矩形サイズ変換
                BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
                
                BSLib.frameOffscr(rcClick,g,nCol,
                		m_rcDisp,m_rcScrDisp,fRealdisp);
            }
                
            //CanvasからOffscr(calc)へクリップ復帰
            BSLib.clipOffscr(g,
                    null,
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);

        }
        
        rcClick = null;
        rcScr  = null;
        rcDst  = null;
    }
    
	/**
	 * 風船イベントの識別
	 * @return          識別状態
	 */
	public boolean isScrlBalloonClickEvent()
	{
	    if(m_bBalloonAtr[m_nBalloonIndex] != 0){
	        return true;
	    }else{
	        return false;
	    }
	}
	
	/**
	 * 風船イベントの識別
	 * @param index     風船ナンバ
	 * @return          識別状態
	 */
	public boolean isScrlBalloonClickEvent(int index)
	{
	    if(m_bBalloonAtr[index] != 0){
	        return true;
	    }else{
	        return false;
	    }
	}
	

	//----------------------------------------
	/**
	 * シーケンススクロール時の全クリックフレーム表示
	 * @param nBank
	 * @param g
	 * @param fRealdisp
	 */
    private void fillScrlClickFrame(int nBank,Graphics g,boolean fRealdisp)
    {
        int [] rcClick= new int[4];
        int [] rcScr = new int[4];
        int [] rcDst  = new int[4];

        if(isScrlBalloonClickEvent(m_nBalloonIndex))
        {
            int     nCol = 0;
            
            nCol = 0x33000000;
            nCol = nCol | 0x000000ff;
        
            //Offscr(calc)からCanvasへクリップ
            int[] rcDisp = new int[4];
            BSLib.copyRECT(rcDisp,m_rcZoomDisp);
            BSLib.clipOffscr(g,
                    0,
                    0,
                    m_rcScrDisp[2],
                    m_rcScrDisp[3],
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);
            
            // エリア外判定
            BSLib.setRECT(rcScr,0,0,rcDisp[2],rcDisp[3]);

            for(int count = 0;count < m_nBalloonListCount; count++){
                // イベント実行（イベント別に実行してください）
                if(isScrlBalloonClickEvent(count)){
                    int nClick = m_bBalloonList[count];
                    
                    // 風船
                    getScrlClickEventRect(nClick,rcClick);
                    // Offscr(calc)からCanvasへ矩形変換
                    rectPageToDisp(rcClick,rcClick,nBank);

                    if(BSLib.intersectRect(rcDst,rcScr,rcClick)){
            
                        // 矩形サイズ変換
                        BSLib.zoomRECT(rcClick,rcClick,m_nScale,0);
                        BSLib.fillOffscr(rcClick,g,nCol,
                                m_rcDisp,m_rcScrDisp,fRealdisp);
                    }
                }
            }
                
            //CanvasからOffscr(calc)へクリップ復帰
            BSLib.clipOffscr(g,
                    null,
                    m_rcDisp,
                    m_rcScrDisp,
                    m_rcRealDisp,
                    fRealdisp);
                        
        }
            rcClick = null;
            rcScr  = null;
            rcDst  = null;

    }

	//============================================================
	//イベント関係
    /**
     * 風船数を取得
     * @return  風船数
     */
    private int getScrlClickEventCount()
    {
        return getScrlEventCount(12);
    }
	
	 
	/**
	 * イベント数の取得
	 * @param nEventOff イベント読み込みオフセット値
	 * @return イベント数
	 */
	private int getScrlEventCount(int nEventOff)
	{
		if(m_nEventHead == 0){
			
			return(0);
		}
		int nEventCnt = m_nEventHead + BSLib.getInt(m_pbPage,m_nEventHead + nEventOff);	// イベント数区画
		if(nEventCnt == 0){																// イベント数取得
			
			return(0);
		}
		return(BSLib.getInt(m_pbPage,nEventCnt));										// イベント数
	
	}
	 
	 
	/**
	 * Event情報　領域情報　の取得
	 * @param nClickNo  　読込対象イベントナンバ
	 * @param rcClick     矩形情報
	 * @return  読込状況
	 */
	private boolean getScrlClickEventRect(int nClickNo,int []rcClick)
	{
	    return getScrlEventRect(nClickNo,rcClick,12);
	}
	
	
	private boolean getScrlEventRect(int nEventNo,int []rcEvent,int nEventOff)
	{
		int nEvtOff = getScrlEventDataOff(nEventNo,nEventOff);				// Event情報の取得

		if(nEvtOff == 0){
			return false;
		}
		
		rcEvent[0] = BSLib.getShort(m_pbPage,nEvtOff + 0);					// X座標
		rcEvent[1] = BSLib.getShort(m_pbPage,nEvtOff + 2);					// Y座標
		rcEvent[2] = BSLib.getShort(m_pbPage,nEvtOff + 4);					// 幅
		rcEvent[3] = BSLib.getShort(m_pbPage,nEvtOff + 6);					// 高さ
		
		return(true);
	}
	
	
	/**
	 * 該当する番号のアドレスを計算
	 * @param nEventNo             参照したいイベントナンバ
	 * @param nEvtHeadOff          イベント読み込みオフセット値
	 * @return nEventCnt + nOff    アドレス
	 */
	private int getScrlEventDataOff(int nEventNo,int nEvtHeadOff)
	{
		if(m_nEventHead == 0){
			
			return(0);
		}
				
		int nEventCnt = m_nEventHead + BSLib.getInt(m_pbPage,m_nEventHead + nEvtHeadOff);	// イベント数区画
		if(nEventCnt == 0){																// イベント数区画
			
			return(0);
		}	
		int nCnt = BSLib.getInt(m_pbPage,nEventCnt);									// イベント数
		if(nEventNo < 0 || nCnt <= nEventNo){
				
			return(0);
		}	
		
		int nEvtblkSize = 10;
		if(m_face.getViewerMode() == 3) {
			if(m_face.checkFileVersionOver(5, 0)){
				// Ver5以上
				nEvtblkSize = 14;
			}
			else if(m_face.checkFileVersionOver(4, 0)){
				// Ver4以上
				nEvtblkSize = 12;
			}
			else if(m_face.checkFileVersionOver(3, 1)){
				// Ver3.1以上
				nEvtblkSize = 11;
			}
	    }	
		
		nEventCnt = nEventCnt + 4 + nEvtblkSize * nEventNo;
		
		return(nEventCnt);
	}

	/**
	 * Event情報　領域情報　を取得
	 * @param nClickNo	入力Event番号
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlClickEventCode(int nClickNo)
	{
		return getScrlEventCode(nClickNo,12);
	}
	
	
	/**
	 * Event情報　情報　の取得
	 * @param nEventNo	入力Event番号
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlEventCode(int nEventNo,int nEventOff)
	{
		int nEvtOff;
		m_nEventcodeId = 0;
		m_nEventcodeParam = 0;
		m_nEventcodeDependFrame = 0;

		nEvtOff = getScrlEventDataOff(nEventNo,nEventOff);				// Event情報通知先へ移動（通知先無しの時はリターン）
		if(nEvtOff == 0){
			
			return false;
		}
		m_nEventcodeId = BSLib.getByte(m_pbPage,nEvtOff + 8);				// イベント実行
		m_nEventcodeParam = BSLib.getByte(m_pbPage,nEvtOff + 9);			// イベント実行値
		if(m_face.getViewerMode() == 3) {
			if(m_face.checkFileVersionOver(3, 1)){
				// Ver3.1以上
				m_nEventcodeDependFrame = BSLib.getByte(m_pbPage,nEvtOff + 10);// 依存フレーム
			}
			if(m_face.checkFileVersionOver(4, 0)){
				// Ver4以上
				m_nEventcodeParam |= (BSLib.getByte(m_pbPage,nEvtOff + 11))<< 8;// 表示タイプ
			}
			if(m_face.checkFileVersionOver(5, 0)){
				// Ver5以上
				if(m_rscrlExtensionData != null){
					m_rscrlExtensionData.getConditionParamater(nEvtOff, m_pbPage);
					judgmentRscrlCondition();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Inside情報　数　を取得
	 * @return  Insideボタン数
	 */
	private int getScrlInsideEventCount()
	{
		return(getScrlEventCount(16));
	}
	
	
	/**
	 * Inside情報　領域情報　を取得
	 * @param nInsideNo   入力Index
	 * @param rcInside		  入力情報
	 * @return 有効フラグ
	 */
	private boolean getScrlInsideEventRect(int nInsideNo,int []rcInside)
	{
		return(getScrlEventRect(nInsideNo,rcInside,16));
	}

	
	/**
	 * Inside情報　情報　を取得
	 * @param nInsideNo   入力Index
	 * @return 現在イベントへの処理移動
	 */
	private boolean getScrlInsideEventCode(int nInsideNo)
	{
		return(getScrlEventCode(nInsideNo,16));
	}

	/*******************************
	 * マテリアル付随イベント命令
	 * 
	 *******************************/

	/**
	 * マテリアルへのオフセット値
	 * @param nMatno   材料Index
	 * @return アドレス
	 */
	private int getScrlMatOff(int nMatno)
	{
		int nOff = BSLib.getInt(m_pbPage,m_nEventHead + 0);
		if(nOff == 0){
			
			return(0);
	    }
		nOff += nMatno * 4;
		return(BSLib.getInt(m_pbPage,m_nEventHead + nOff));
	}


	/**
	 * 計測用オフセット値を比較、データがあるならコピー
	 * @param nMatno  材料Index
	 * @return データ状況（有/無）
	 */
	private boolean getScrlMatrial(int nMatno)
	{
		m_nMaterialSize = 0;
		m_pbMaterialbuf = null;
		
		int nOff1 = getScrlMatOff(nMatno);
		int nOff2 = getScrlMatOff(nMatno + 1);
		if(nOff2 <= nOff1){
			return false;
		}
		if(nOff1 < 0 || m_nEventHead < 0 || m_nEventHead > m_pbPage.length
		|| nOff2 > m_pbPage.length - m_nEventHead){
			return false;
		}

		int nMaterialsize = nOff2 - nOff1;
		try{
			m_pbMaterialbuf = new byte[nMaterialsize];
			System.arraycopy(m_pbPage,m_nEventHead + nOff1,m_pbMaterialbuf,0,nMaterialsize);
			m_nMaterialSize = nMaterialsize;
		}catch(Exception e){
			return false;
		}
		return(true);
	}
	
	//============================================================
	//[[イベント動作関連]]

	/**
	 * バイブレーションイベント
	 * フレームの連続表示で発生させる
	 */
	private void scrlVibrationEvent()
	{
	    
		if(m_fEventTimerFirst){                                 // タイマー発生
		    
			m_fEventTimerFirst = false;
			
			if(m_media.isVibrationEnable() && m_nEventNo != 10){// バイブ動作（OS対応のみ）
			    
				m_media.startVibration(m_nEventTime);
			}
			if(m_nEventNo != 11){                               // 背景バイブの時は画面効果無し
			    
				m_nEventVibration = 1; 
			}
			m_nEventCount += 60;
		}
		else{  
		    
			if(m_nEventNo != 11){
				
				m_nEventVibration *= -1;                   // 画面振動（左右に揺らす）
			}
			m_nEventCount += 60;
		}

		if(m_nEventCount >= m_nEventTime){                      // イベント経過時間終了
		    
			if(m_media.isVibrationEnable() && m_nEventNo != 10){// バイブ動作（OS対応のみ）
			    
				m_media.stopVibration();
			}
			m_fEvent = false;
			m_nEventVibration = 0;
		}
        setUpdate(true);
	}

	
	/**
	 * URLジャンプイベント
	 * ボタン押下時に発生させる
	 * @param nMatno  材料Index
	 */
	private void scrlUrlJump(int nMatno)
	{
	    
	    String strUrl;
        if(getScrlMatrial(nMatno)){                          // マテリアルデータ検索
            strUrl = null;
            try {
                strUrl = new String(m_pbMaterialbuf,0,m_nMaterialSize);
            }
            catch(Exception e){
            }
            if(strUrl != null){
            	
            	// URL設定
            	if(m_rscrlExtensionData != null)
            	{
	            	// 拡張情報セット
	        		if(m_face.checkFileVersionOver(5, 0))
	        		{
	            		strUrl = m_rscrlExtensionData.createSendDataUrl(strUrl);
	        		}
            	}

            	// Jum先へ
                m_menu.urlJump(strUrl);
            }
            
            m_pbMaterialbuf = null; 
        }
        
	}
	

	/**
	 * バックライトイベント
	 * ボタン押下時に発生させる
	 */
	private void scrlBacklightEvent()
	{
	    
		if(m_fEventTimerFirst){                                 // 多重動作除外（タイマー活用）

			m_fEventTimerFirst = false;
	        m_nEventTime = BKLT_SPDTBL[m_nEventBkltSpeed];
	        int nTotaltime = (BKLT_SPDTBL[m_nEventBkltSpeed] * m_nEventBkltCount) * 2;
	        
	        if(m_media.isBacklightEnable()){                    // バックライト（OS対応のみ）
	        	
	            m_fEventDispDisenable = false;
	            BSLib.backlightOffscr(m_BSImage.m_imgDisp,m_BSImage.m_graBf,m_rcDisp,m_rcScrDisp);
	        }
	        if(m_media.isVibrationEnable() && m_fEventBkltWithVib){// バイブ動作（OS対応のみ）
	            
	            m_media.startVibration(nTotaltime + 1000);
	        }
	        if(m_fEventBkltWithVib){
	            
	            m_nEventVibration = 1; 
	        }
	        m_nEventCount += 40;
	        m_nEventCount2 = 0;
	    }else{  
	        
	        if(m_fEventBkltWithVib){
	            
	            m_nEventVibration *= -1;                   // 画面振動（左右に揺らす）
	        }
	        m_nEventCount += 40;
	    }

	    if(m_nEventCount >= m_nEventTime){
	        
	        m_nEventCount2++;
	        m_nEventCount = 0;
	        if(m_nEventCount2 < (m_nEventBkltCount*2)){
	            
	            if(m_media.isBacklightEnable()){                // バックライト（OS対応のみ）
	                
	                m_fEventDispDisenable ^= true;
	            }
	        }else{
	            
                if(m_media.isVibrationEnable() && m_fEventBkltWithVib){// バイブ動作（OS対応のみ）
                    
                    m_media.stopVibration();
                }
                m_media.isBacklightEnable();
                
	            m_fEvent = false;
	            m_nEventVibration = 0;
	        }
	    }
        setUpdate(true);
	}
	
	//============================================================
	//ブックマーク関係

	/**
	 * Rscrlのブックマーク保存処理
	 */
    public void saveBookmark(int type,boolean isSave)
    {
    	RScrlSaveInfomation saveInfo = getRScrlSaveInfo();
    	
        m_bmk.saveRScrlBookmark(saveInfo.nPageNo, saveInfo.nFrameNo, saveInfo.dpConditionFlag, saveInfo.fRScrlSeqScrl, saveInfo.ptPageOff, type, isSave);
    }
    
    /**
     * Rscrlのブックマーク保存処理
     * @return ブックマーク保存用詳細情報
     */
    private BookmarkDetail createRScrlSaveBookmarkDetail()
    {
    	RScrlSaveInfomation saveInfo = getRScrlSaveInfo();
    	
        return(m_bmk.createSaveRScrlBookmarkDetail(saveInfo.nPageNo, saveInfo.nFrameNo, saveInfo.dpConditionFlag, saveInfo.fRScrlSeqScrl, saveInfo.ptPageOff));
    }
    
    private RScrlSaveInfomation getRScrlSaveInfo(){
    	
		if(m_pbPage == null){
		
			return null;
		}
		
    	int[] ptPageOff = new int[2];
    	byte[] dpConditionFlag = null;
    	int nFrameNo = m_nFrameNo[m_nRScrlBank];
    	BSLib.copyPOINT(ptPageOff,m_ptPageOff[m_nRScrlBank]);
		if(m_rscrlExtensionData != null){
			
			// 拡張情報セット
			dpConditionFlag = m_rscrlExtensionData.getConditionFlag();
		}
		
		if(ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
			
			// 展開中はフレーム番号とオフセット値を補正
			nFrameNo = (byte)m_rscrlExtentionPage.getScalingFrameNo(0);
			BSLib.copyPOINT(ptPageOff,m_rscrlExtentionPage.scalingOffset[0]);
		}
		else{
			
        	// オフセット値をブックマークのフォーマットに合わせる
        	saveOffsetBookmark(nFrameNo, ptPageOff);
		}
		
	    // ブックマークコマンドへポスト
    	return new RScrlSaveInfomation(m_nPageNo, nFrameNo, dpConditionFlag, m_fRScrlSeqScrl, ptPageOff);
    }
 	//============================================================
	//［［風船、拡張情報関連］］
 	

	/**
	 * 画面外補正
	 * @param ptOff	補正前ページオフセット
	 */
	public void getRScrlZoomFitOffset(int nScale,int []ptOff,int []ptOut)
	{
		// オフセット値補正
		int rcDisp2[] = new int[4];
		int pt[] = new int[2];
		
		BSLib.copyPOINT(pt,ptOff);
		BSRScrlZoom.getRScrlZoomOffset(pt,m_rcDisp,nScale,m_nScaleFit);
	
		BSLib.zoomScrtoDisp(rcDisp2,m_rcDisp,m_nScaleFit,0);    // 全体単位へ
		rscrlGetPageEdgePos(m_rcPlaneRect[0],rcDisp2,pt,pt);
		rscrlGetPageOverOffset(pt,rcDisp2);

		BSLib.copyPOINT(ptOut,pt);
	}
	
	//============================================================
	//［［拡大関連関連］］

    /**
     * ページ拡大
     * @param nExpandPage 展開するページ番号（1始まり）
     */
	private void rscrlExpandPage(int nExpandPage){
		
		int nFrameNo;
		int nPage;
		int[] ptOffset = new int[2];
		
		if(m_rscrlExtentionPage == null
		|| nExpandPage > m_rscrlExtentionPage.getExtentionPageCount())
		{
			// 拡張ページが存在しない
			return;
		}
		
		m_Touch.setTouchEventEnable(false);
		// Inside実施状態を展開段ごとに108バイト単位でバックアップ
		System.arraycopy(m_bInsideFlg,0,
				m_rscrlExtentionPage.insideFlagBackUp,
				m_rscrlExtentionPage.getExpandPageIndex() * 108,
				108);
		
		// バックアップ
		int index = m_rscrlExtentionPage.getIndex();
		
		m_rscrlExtentionPage.clickEventgBackUp[index] = m_nBalloonIndex;
		m_rscrlExtentionPage.setScalingFrameNo(index,m_nFrameNo[m_nRScrlBank]);
		
		BSLib.copyPOINT(ptOffset,m_ptPageOff[m_nRScrlBank]);
		saveOffsetBookmark(m_nFrameNo[m_nRScrlBank],ptOffset);
		BSLib.copyPOINT(
				m_rscrlExtentionPage.scalingOffset[index],
				ptOffset);
		
		// 展開処理
		m_rscrlExtentionPage.setExpandPageNumber(m_rscrlExtentionPage.getExpandPageIndex(),nExpandPage - 1);
		m_rscrlExtentionPage.incrementExpandPageIndex();
		
		// 作成ページ
		nPage = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		if(! rscrlScalingPage(nPage,false)){
			
			// 拡張失敗
			m_Touch.setTouchEventEnable(true);
			return;
		}
		
		// 表示フレームを決める
		nFrameNo = 0;
		
		// フレーム読み込み
		setupRScrlFrame(m_nRScrlBank,nFrameNo,1);

		// 連続スライドセット
		setRScrlConstSeqScrl();
		
		if(m_fRScrlSeqScrl){
			
			// シーケンススクロールならば、矢印のインフォメーションアイコン設定
			setRScrlSeqScrlIcon(m_nRScrlBank);
		}
		
		m_fEnableOffscr[m_nRScrlBank] = true;
		
		// フレーム表示（全描画）
		renderRScrl(true);

		// 次フレームへ向けて準備
		nextRScrlFrame();

		// InEvent実行処理（この時点でキーを受け付ける）
		setupRScrlInsideEvent();

		// フレーム描画終了時に実行するイベント
		setupRScrlSndEndAutoStep();

		// フレーム描画完了のタイミングでウェイトをかけてタイミングをとる
		setupRScrlWaitTimeAutoStep();
		
		if(m_fRScrlSeqScrl){
			
			// スクロール準備
			m_fRScrlSecScrlBeginMes = true;
		}        
	    
	    setUpdate(true);
		m_Touch.setTouchEventEnable(true);
		
	}
	
	private void rscrlExpandPageRestore(){
		
		int nFrameNo;
		int nPage;
		int[] ptOffset;
		
		if(! ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
			
			// 展開していないのか
			return;
		}
		
		m_Touch.setTouchEventEnable(false);
		
		boolean fSecScrl = m_fRScrlSeqScrl;
		
		
		// 展開処理
		m_rscrlExtentionPage.decrementExpandPageIndex();
		
		// 作成ページ
		nPage = m_rscrlExtentionPage.getExpandPageNo(m_nPageNo);
		if(! rscrlScalingPage(nPage,nPage == m_nPageNo ? true : false)){
			
			m_Touch.setTouchEventEnable(true);
			return;
		}
		// バックアップを戻す
		System.arraycopy(m_rscrlExtentionPage.insideFlagBackUp,
				m_rscrlExtentionPage.getExpandPageIndex() * 108,
				m_bInsideFlg,
				0,
				108);
		
		int index = m_rscrlExtentionPage.getIndex();
		
		m_nExpandBallonIndex = m_rscrlExtentionPage.clickEventgBackUp[index];
		// 表示フレーム
		nFrameNo = m_rscrlExtentionPage.getScalingFrameNo(index);
		
		ptOffset = new int[2];
		BSLib.copyPOINT(ptOffset, m_rscrlExtentionPage.scalingOffset[index]);
		
		getRScrlOrientationOffset(nFrameNo,ptOffset,ptOffset);
		BSRScrlZoom.getRScrlZoomOffset(
				ptOffset,
				m_rcDisp,
				m_nScaleFit,
				m_nScale);
	
		rscrlGetPageEdgePos(
				m_rcPlaneRect[0],
				m_rcZoomDisp,
				ptOffset,
				ptOffset
				);
		rscrlGetPageOverOffset(ptOffset,m_rcZoomDisp);
		setPageOffset(ptOffset,m_nRScrlBank);

		setupRScrlFrame(m_nRScrlBank,nFrameNo,0);

		setRScrlConstSeqScrl();
		
		m_fEnableOffscr[m_nRScrlBank] = true;
		
		renderRScrl(true);
		
		// 次フレームへ向けて準備
		nextRScrlFrame();
		
		// InEvent実行処理（この時点でキーを受け付ける）
		setupRScrlInsideEvent();
		
		// フレーム描画終了時に実行するイベント
		setupRScrlSndEndAutoStep();
		
		// フレーム描画完了のタイミングでウェイトをかけてタイミングをとる
		setupRScrlWaitTimeAutoStep();
		
		if(m_fRScrlSeqScrl != fSecScrl){
			
			if(m_fRScrlSeqScrl) m_fRScrlSecScrlBeginMes = true;
			else m_fRScrlSecScrlEndMes = true;
		}
		
		m_fBlnEndKey = true;
		m_nBlnEndKey = 105;
		m_Touch.setTouchEventEnable(true);
	}
}
