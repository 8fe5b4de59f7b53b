/*
 * Holds a viewer's drawing buffers and works out where a content page sits on the device screen.
 * Rects are int[4] arrays of x, y, width and height, orientation is 1 for portrait and 0 for
 * landscape, and scale is a percentage. initDisplay must run first to read the real screen size.
 * setDisplaySize then takes the content orientation from the clip frame, fits a scale and fills
 * the screen and content rects, while resetDisplaySize redoes the rects when the device
 * configuration turns. The recycle methods free the image buffers, and releaseDispRECT drops the
 * rect arrays.
 */
package jp.co.telteno.android.bsreader.bs;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/**********************************************************************************
 * 機能						:Canvasで表示するBitmapクラス
 **********************************************************************************/
public class BSCanvasImage implements BSDef {
	//表示用バッファ
	public Image m_imgDisp = null;
	/**
	 * Each Image field here is paired with its own Graphics; the recycle methods null the Graphics
	 * whenever they recycle its image.
	 */
	public Graphics m_graDisp = null;
	
	// 統合用イメージ＆ Graphics
	// 再描画時、これらのイメージをコピーすることで不要描画を省略する
	public Image m_imgBf = null;			// BalloonForeImage
	public Graphics m_graBf = null;
	public Image m_imgBalloon = null;		// Balloon Only
	public Graphics m_graBallon = null;
	public Image m_imgFore = null;			// Fore
	public Graphics m_graFore = null;
	public Image m_imgBack = null;			// Back
	public Graphics m_graBack = null;
	/**
	 * Image arrays such as this one are freed as a whole through BSLib.releaseRSImgcash, not
	 * element by element.
	 */
	public Image[] m_imgSheet = null;  	//変形BScrollFre

	// メモリキャッシュ
	public Image m_imgOff = null;			// ページキャッシュ
	public Graphics m_graOff = null;
	public Image m_imgRSPage = null;		// ページ統合イメージ
	public Graphics m_graRSPage = null;
	public Image m_imgCash = null;
	public Image[] m_imgIllust = null;		// Illustバッファ
	/**
	 * Released by recycleImages together with the other cache arrays.
	 */
	public Image[] m_chImg = null;			// ChSysMes メッセージ
	
	// キャッシュデータ配列
	public Image[] m_imgRSImgcash; 	  //ImgCashバッファ

    //共通で表示するリソース
    public Image[] m_resImg = null;
    /**
     * Shared resources survive recycleImages and are freed only by recycleALLImages.
     */
    public Image[] m_OptionMenuImg = null;
    
    //! 表画面 実サイズ
    private	int[] m_rcRealDisp = new int[4];
    //! 表画面 サイズ
    private int[] m_rcScrDisp = new int[4];
    //! 表画面(有効画面) サイズ
    private int[] m_rcDisp = new int[4];
    
    //! 縦横状態
    private int m_nOrientation = -1;
    //! スクリーンの縦横状態
    private int m_nScrOrientation = -1;
    //! 倍率
    private int m_nScale = 100;
	
	/*********************************************************
	 * recycleImages 再描画で再利用しないイメージを解放する
	 *		#クリアは必要に応じて各々が行う
	 *********************************************************/
	public void recycleImages() {
		// Only the Graphics references are nulled here; the Image fields themselves stay set to
		// the recycled images.
		if (m_imgBf != null) {
			m_imgBf.recycle();
			m_graBf = null;
		}
		if(m_imgFore != null){
			m_imgFore.recycle();
			m_graFore = null;
		}
		if(m_imgBack != null){
			m_imgBack.recycle();
			m_graBack = null;
		}
		if(m_imgBalloon != null){
			m_imgBalloon.recycle();
			m_graBallon = null;
		}
		if (m_imgOff != null) {
			m_imgOff.recycle();
			m_graOff = null;
		}
		if (m_imgRSPage != null) {
			m_imgRSPage.recycle();
			m_graRSPage = null;
		}
		// m_imgCash has no Graphics partner, so only the image is recycled.
		if (m_imgCash != null) {
			m_imgCash.recycle();
		}
		// Array buffers are handed to the BSLib helper, which receives them even when null.
		BSLib.releaseRSImgcash(m_imgRSImgcash);
		BSLib.releaseRSImgcash(m_imgSheet);
		BSLib.releaseRSImgcash(m_imgIllust);
		BSLib.releaseRSImgcash(m_chImg);
		
		// Requests a collection once the buffers have been let go, so their memory can be
		// reclaimed.
		System.gc();
	}

	/*********************************************************
	 * recycleALLImages 本クラスのイメージをすべて解放する
	 *		#クリアは必要に応じて各々が行う
	 *********************************************************/
	public void recycleALLImages() {
		// Runs the partial release first, then also frees the display buffer and the shared
		// resource arrays that recycleImages keeps.
		recycleImages();

		if(m_imgDisp != null) {
			m_imgDisp.recycle();
			m_graDisp = null;
		}
		BSLib.releaseRSImgcash(m_resImg);
		BSLib.releaseRSImgcash(m_OptionMenuImg);
		System.gc();
	}
	
	/*********************************************************
	 * releaseDispRECT 表・裏の表示範囲をすべて解放する
	 *********************************************************/
	public void releaseDispRECT() {
		// Nothing in this class reallocates these arrays; setWideMode indexes m_rcRealDisp
		// directly and would throw NullPointerException after this call.
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
	}
    
    /*************************************************************************************************************
	 * 表示画面の初期化
	 * @param context Activity
	 *************************************************************************************************************/
	public void initDisplay(Context context) throws BSException{
		// Fills m_rcRealDisp; getRealDisp substitutes 240x240 when the display reports a zero
		// size.
		getRealDisp(context);
		
		//表示サイズが0だった時点で、エラーとする。
		if (0 == m_rcRealDisp[2] || 0 == m_rcRealDisp[3]) {
			throw new BSException(ErrorCode.ERRCODE_DISPSIZE);
		}
		
		// The screen and effective rects start out as the whole real screen until setDisplaySize
		// narrows them.
		BSLib.copyRECT(m_rcScrDisp, m_rcRealDisp);
		BSLib.copyRECT(m_rcDisp, m_rcRealDisp);
	}
	
	/*************************************************************************************************************
	 * 表示サイズ取得
	 * @param context	コンテキスト
	 * @return 実画面Rect
	 *************************************************************************************************************/
	private int[] getRealDisp(Context context) {
		// Reads the pixel size of the window manager's default display.
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int w = disp.getWidth();
		int h = disp.getHeight();
		if( 0 == w || 0 == h ){ // 画面サイズが０ はありえない。エラー処理
			//エラー処理をやらないので、適当
			BSLib.setRECT(m_rcRealDisp, 0, 0, 240, 240);
			return m_rcRealDisp;
		}
		else {
			// 画面座標を取得する
			BSLib.setRECT(m_rcRealDisp, 0, 0, w, h);
		}
		return m_rcRealDisp;
	}
	
	/*************************************************************************************************************
	 * 表示範囲の設定
	 * @param bsface		設定を行うBSFaceクラス
	 * return 設定結果		常にtrue
	 *************************************************************************************************************/
	public boolean setDisplaySize(BSFace bsface) {
		//	画面に収まる	画面少し小さい		画面収まらない
		//	 100				100					100～200
		
		// 縦横方向チェック
		setScrOrientation(bsface);
		
		// ワイド画面モード用のscaleをセットします。
		// 1画面以内は scale = 100
		setWideMode(bsface);
		
		// 画面表示サイズを設定する
		setDisplay(bsface);
		
		// Always true, because the result of setWideMode is ignored.
		return true;
	}
	
	/*************************************************************************************************************
	 * 表示範囲の設定
	 * @param bsface		設定を行うBSFaceクラス
	 * @param nScaleMode	Scaleモード(1:Normal,2:Suparノーマル)
	 * return 設定結果		常にtrue
	 *************************************************************************************************************/
	public boolean setDisplaySize(BSFace bsface, int nScaleMode) {
		//	画面に収まる	画面少し小さい		画面収まらない
		//	 100				100					100～200
		
		// 縦横方向チェック
		setScrOrientation(bsface);
		
		// ワイド画面モード用のscaleをセットします。
		// 1画面以内は scale = 100
		setWideMode(bsface);
		
		// Snaps the fitted scale to a fixed step: mode 1 gives 50 below 100 and 100 otherwise,
		// while mode 2 also allows 200, so a fitted 150 becomes 100, 230 becomes 200 and 80
		// becomes 50. Any other mode keeps the fitted value.
		if (1 == nScaleMode) {
			//Normal
			if (m_nScale < 100) {
				setScale(50);
			}else{
				setScale(100);
			}
		} else if (2 == nScaleMode) {
			//Supar Normal
			if (m_nScale < 100) {
				setScale(50);
			}else if ( 200 <= m_nScale ) {
				setScale(200);
			}else{
				setScale(100);
			}
		} else {
			// 倍率変更なし
		}
		
		// 画面表示サイズを設定する
		setDisplay(bsface);
		
		return true;
	}
	
	/*************************************************************************************************************
	 * 縦横方向設定
	 * @param bsface	コンテンツの縦横情報を取得するbsfaceクラス
	 *************************************************************************************************************/
	private void setScrOrientation(BSFace bsface) {
		// A square clip frame counts as portrait.
		int cw = bsface.getClipFrameW();
		int ch = bsface.getClipFrameH();
		if( ch >= cw ) {
			m_nOrientation = 1;	// 縦
		}
		else {
			m_nOrientation = 0;	// 横
		}
		// The screen orientation is made to follow the content, so chkScrOrientation later turns
		// the real rect to match the page rather than the device.
		m_nScrOrientation = m_nOrientation;

	}
	
	/*************************************************************************************************************
	 * コンテンツが画面に収まる倍率を設定する
	 * @param bsface	コンテンツの縦横情報を取得するbsfaceクラス
	 * return 成功：true　
	 *************************************************************************************************************/
	private boolean setWideMode( BSFace bsface ) {
		// An early false leaves m_nScale at its previous value.
		if( 0 == m_rcRealDisp[2] || 0 == m_rcRealDisp[3] )
		{
			return false;
		}
		// Called with one array as both arguments, this swaps width and height of m_rcRealDisp in
		// place when they disagree with m_nScrOrientation.
		if(!chkScrOrientation( m_rcRealDisp, m_rcRealDisp ) ) {
			return false;
		}
		
		int nScaleW, nScaleH;
		int sw, sh, cw, ch, stw, sth;
		// Multiplying by 100 makes each ratio a percentage: a 480x800 screen with a 320x480 clip
		// frame gives nScaleW = 48000/320 = 150 and nScaleH = 80000/480 = 166.
		sw = m_rcRealDisp[2] * 100;	//画面サイズは100倍
		sh = m_rcRealDisp[3] * 100;
		cw = bsface.getClipFrameW();
		ch = bsface.getClipFrameH();
		stw = bsface.getSafetyFrameW();
		sth = bsface.getSafetyFrameH();
		nScaleW = sw / cw;
		nScaleH = sh / ch;
		// Both branches keep the smaller ratio so the whole frame fits; in the example 150 < 166,
		// so m_nScale becomes 150.
		if( nScaleW > 100 && nScaleH > 100 )
		{//ページより画面のほうが大きい時
			if(nScaleW > nScaleH)
			{//画面を全部利用する時
				m_nScale = nScaleH;
			}
			else
			{//ページが画面に収まるように縮小
				m_nScale = nScaleW;
			}
		}
		else
		{
			//画面にページが収まらないときはセーフティフレームで判定
			
			nScaleW = sw / stw;
			nScaleH = sh / sth;
            // When the clip frame does not fit, the safety frame decides. With a 480x800 screen
            // and a 600x900 clip frame, nScaleW is 80; a 450x700 safety frame then gives 106 and
            // 114, so the scale stays 100 rather than shrinking.
            if( nScaleW >= 100 && nScaleH >= 100 )
			{//画面のほうがセーフティフレームより大きい 
                m_nScale = 100;
            }
			else if(nScaleW > nScaleH)
            {//画面を全部利用する時
				m_nScale = nScaleH;
            }
			else
			{
				//セーフティフレームが収まるようにする。
				m_nScale = nScaleW;
            }
		}
		// Integer division can yield 0 for a frame far larger than the screen; m_nScale already
		// holds that value when false is returned.
		if( m_nScale <= 0 )
		{
			return false;
		}
		return true;
	}
	
	/*************************************************************************************************************
	 * 表示画面を再設定
	 * @param bsface	コンテンツの縦横情報を取得するbsfaceクラス
	 *************************************************************************************************************/
	private void setDisplay(BSFace bsface) {
		// Passes the member arrays so results land in place, with m_rcRealDisp as both source and
		// destination of the orientation swap.
		calcDisplay(bsface, m_rcDisp, m_rcScrDisp, m_rcRealDisp );
	}
	
	/*************************************************************************************************************
	 * 画面縦横モード、Scale から表示範囲を計算する
	 * @param bsface	コンテンツの縦横情報を取得するbsfaceクラス
	 * @param rcDisp	有効画面Rect
	 * @param rcScrDisp 表示画面Rect
	 * @param rcRealDisp実表面Rect
	 *************************************************************************************************************/
	private void calcDisplay(BSFace bsface, int[] rcDisp, int[] rcScrDisp, int[] rcRealDisp ){
		int iCWidth;
		int iCHeight;
		int[] rc = new int[4];
		
		// Copies m_rcRealDisp into rcRealDisp, turned to m_nScrOrientation; it returns early only
		// on a zero size, and then rcDisp and rcScrDisp are left unchanged.
		if(!chkScrOrientation( rcRealDisp, m_rcRealDisp ) ) {
			return;
		}
		
		// Rotated faces use the whole real screen for both rects, and no scale is applied.
		if(bsface.isRotation()) {
			BSLib.copyRECT( rcDisp, rcRealDisp );
			BSLib.copyRECT( rcScrDisp, rcRealDisp );
		}
		else {
			iCWidth = bsface.getClipFrameW();
			iCHeight = bsface.getClipFrameH();

			// rcDisp starts as the unscaled clip frame at the origin.
			rcDisp[0] = 0;			rcDisp[1] = 0;
			rcDisp[2] = iCWidth;	rcDisp[3] = iCHeight;
			
            // Integer arithmetic truncates; a 320x480 frame at scale 150 becomes 480x720.
            iCWidth = m_nScale * iCWidth/100;
            iCHeight = m_nScale * iCHeight/100;
            
            // mPageRect
            if( bsface.getViewerMode() == MODE_RSCRL ) {
                rcDisp[2] = iCWidth;
                rcDisp[3] = iCHeight;
            }
            
            // mDispRect
			rcScrDisp[0] = (rcRealDisp[2] - iCWidth)/2;   // x
			rcScrDisp[1] = (rcRealDisp[3] - iCHeight)/2;  // y
			rcScrDisp[2] = iCWidth;               // width
			rcScrDisp[3] = iCHeight;             // height
			
            
            // 表画面に合わせる
			BSLib.intersectRect(rcScrDisp, rcScrDisp, rcRealDisp );
			// 原点ベース変更をもどす
			BSLib.setRECT(rc, 0, 0, rcScrDisp[2], rcScrDisp[3]);
			// コンテンツ画面を合わせる
			BSLib.intersectRect(rcDisp, rcDisp, rc);
		}
	}
	
	/********************************************************* 
	 * 表示サイズ再取得　(サイズが変更されているとき)
	 * @param context		コンテキスト
	 * @param bsface		設定を行うBSFaceクラス
	 * return 設定結果		設定できればtrue
	 *********************************************************/
	public boolean resetDisplaySize(Context context, BSFace bsface) {
		int orientation;
        boolean bRet = false;
        
        // Portrait maps to 1, and every other configuration value, not only landscape, maps to 0.
        Configuration config = context.getResources().getConfiguration();
		
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 0;
        }

		// Only a changed screen orientation triggers work; the content orientation and m_nScale
		// are kept, and true is returned only in that case.
		if (m_nScrOrientation != orientation) {
			m_nScrOrientation = orientation;
			// Re-reads the display, since width and height swap after the device turns.
			getRealDisp(context);
			setDisplay(bsface);
            bRet = true;
		}
        
        return bRet;
	}

	/*************************************************************************************************************
	 * スクリーンの縦横に合わせてRectを設定する
	 * @param rcDst		表示画面Rect
	 * @param rcSrc 有効画面Rect
	 * @return true:設定済み／false:サイズが0
	 *************************************************************************************************************/
	private boolean chkScrOrientation(int[] rcDst, int[] rcSrc) {
		// On a zero width or height, false is returned and rcDst is left untouched.
		int iSWidth, iSHeight;
		
		iSWidth = rcSrc[2];
		iSHeight = rcSrc[3];
		if( 0 == iSWidth || 0 == iSHeight ) {
			return false;
		}
		
		if( m_nScrOrientation == 1 ) {
			if( iSHeight >= iSWidth ) {
				BSLib.copyRECT(rcDst, rcSrc);
				return true;
			}
		}
		else if( m_nScrOrientation == 0 ){
			if( iSHeight <= iSWidth ) {
				BSLib.copyRECT(rcDst, rcSrc);
				return true;
			}
		}
		// Reached on a mismatch, or when the orientation is neither 0 nor 1: the origin is kept
		// and width and height are swapped. They were read into locals first, so this also works
		// when rcDst and rcSrc are one array.
		BSLib.setRECT(rcDst, rcSrc[0], rcSrc[1], iSHeight, iSWidth);
		return true;
	}
	
	/*************************************************************************************************************
	 * 画面縦横モードで、画面サイズを取得する（実画面の縦横情報とは関係なく）
	 * @param orientation	縦横情報(0横／1縦)
	 * @param bsface	表示に使うbsfaceクラス
	 * @param rcDisp 有効画面Rect用配列
	 * @param rcScrDisp 表示画面Rect用配列
	 * @param rcRealDisp 実画面Rect用配列
	 *************************************************************************************************************/
	public void getDisplaySizeOrientation(int orientation, BSFace bsface, //IN
		int[] rcDisp, int[] rcScrDisp, int[] rcRealDisp){
		// For the current orientation the stored rects are copied out. Otherwise the result is
		// computed into the caller's arrays with the current scale, and the member rects stay
		// unchanged.
		if( m_nScrOrientation == orientation ) {
			getAllDispSize( rcDisp, rcScrDisp, rcRealDisp );
		}
		else {
			int nSrrOrientation = m_nScrOrientation;
			m_nScrOrientation = orientation;
			calcDisplay( bsface, rcDisp, rcScrDisp, rcRealDisp );
			// The restore is needed because calcDisplay and chkScrOrientation read this field, and
			// later calls must see the real screen orientation again.
			m_nScrOrientation = nSrrOrientation;
		}
	}
	
	
	
	
	//**************************************************************************************************************
	// public 型メソッド(アクセッサ系)
	//**************************************************************************************************************
	
	/*******************************************************************
	 * 倍率取得
	 *******************************************************************/
	public int getScale(){
		return m_nScale;
	}
	
	/*******************************************************************
	 * 倍率セット
	 *******************************************************************/
	public void setScale(int scale){
		// No range check; the new value only affects rects computed by the next calcDisplay.
		m_nScale = scale;
	}
	
	/*******************************************************************
	 * 縦横情報取得
	 *******************************************************************/
	public int getOrientation(){
		return m_nOrientation;
	}
	
	/*******************************************************************
	 * スクリーン縦横情報取得
	 *******************************************************************/
	public int getScrOrientation() {
		return m_nScrOrientation;
	}
	
	/************************************************************************************************************
	 * スクリーンの縦横幅と、縦横方向が等しいか
	 * @return	true:等しい／false:等しくない
	 ************************************************************************************************************/
	public boolean equalOrientation() {
		// Both fields start at -1, so this is true before any orientation has been set.
		return (m_nOrientation == m_nScrOrientation);
	}
	
	/*************************************************************************************************************
	 * 画面サイズをすべて取得する
	 * @param rcDisp 有効画面Rect用配列
	 * @param rcScrDisp 表示画面Rect用配列
	 * @param rcRealDisp 実画面Rect用配列
	 *************************************************************************************************************/
	public void getAllDispSize(int[] rcDisp, int[] rcScrDisp, int[] rcRealDisp){
		// Each caller array needs room for four ints.
		BSLib.copyRECT(rcDisp, m_rcDisp);
		BSLib.copyRECT(rcScrDisp, m_rcScrDisp);
		BSLib.copyRECT(rcRealDisp, m_rcRealDisp);
	}
	
	/*****************************************************
	 * 実画面サイズを取得する
	 *****************************************************/
	public int[] getRealDisp() {
		// A new array is built on each call and filled by copyRECT, rather than the field itself
		// being handed out.
		int[] rc = new int[4];
		BSLib.copyRECT(rc, m_rcRealDisp);
		return rc;
	}
	
	/*****************************************************
	 * 表示画面エリアを取得する
	 *****************************************************/
	public int[] getScrDisp() {
		int[] rc = new int[4];
		BSLib.copyRECT(rc, m_rcScrDisp);
		return rc;
	}
	
	/*****************************************************
	 * 有効表示画面エリアを取得する
	 *****************************************************/
	public int[] getDisp() {
		int[] rc = new int[4];
		BSLib.copyRECT(rc, m_rcDisp);
		return rc;
	}
}
