/*
 * Runs the RS zoom mode. procRScrlZoom pushes its process on the canvas stack and polls every 40
 * ms, rebuilding the RS image and reading keys and option menu choices until input clears the loop
 * flag of that stack entry. setupRScrlZoom runs first: it builds an 11-step scale table and lays
 * out the two zoom buttons that paintRScrlZoom draws and the touch handlers hit-test. Each step
 * changes the scale, recentres the page offset and asks BSRScrl to rebuild the page. The chosen
 * scale is handed back through the canvas's m_nScale when the mode ends. The static helpers
 * convert offsets, points and rectangles between two scales.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

/** 
 * RS Zoom
 */
public class BSRScrlZoom implements BSDef {
	
	// ＲＳの拡大縮小操作の最大範囲(最大１０となる)
	static private final int RANGE_ZOOMOUT		 =	5;
	/**
	 * Number of table steps from the fit scale up to the maximum. RANGE_ZOOMOUT counts the steps
	 * from the fit scale down to the minimum.
	 */
	static private final int RANGE_ZOOMIN		 =	5;
	/**
	 * Smallest step width allowed between the zoom-out entries of m_nZoomRange.
	 */
	static private final int MIN_RANGE			 =	10;
	
	// BSCanvas
	private AbstractBSCanvas	m_canvas	=	null;
	
	// Image member
	private BSCanvasImage		m_BSImage	=	null;
	
	// RScrl class member
	private BSRScrl				m_rscrl		=	null;
	
	// Touch member
	private BSTouch				m_Touch					=	null;
	
	
	/**
	 * Local member
	 */
	private int[]				m_ptPageOff;
	private int[]				m_rcZoomDisp;				// 表示されるポイントの矩形を記憶
	private int[]				m_rcDisp;					// 操作時の矩形のスケールを保存しておく(ｸﾞﾛｰﾊﾞﾙで上書きをするため)
	private int[]				m_rcScrDisp;				// 画面の矩形
	private int[]				m_rcZoomInButton;
	private int[]				m_rcZoomOutButton;
	/**
	 * Scale table filled by setupRScrlZoom. Index 0 is the minimum, 1 to 4 fall below the fit
	 * scale, 5 is the fit scale, 6 to 9 rise above it and 10 is the maximum. chgRScrlZoom moves
	 * through it one entry at a time.
	 */
	private int[]				m_nZoomRange;
	private int					m_nScale		;			// 操作時スケール
	private int					m_nScaleMAX		;			// スケールの一番上
	private int					m_nScaleMIN		;			// スケールの一番下
	
	/**
	 * コンストラクタ
	 */
	public BSRScrlZoom( AbstractBSCanvas canvas ){
		m_ptPageOff					=	new int[2];
		m_rcZoomDisp				=	new int[4];
		m_rcDisp					=	new int[4];			// 作業用矩形
		m_rcScrDisp					=	new int[4];
		m_rcZoomInButton			=	new int[4];
		m_rcZoomOutButton			=	new int[4];
		m_nZoomRange				=	new int[11];
		
		m_canvas					=	canvas;
		m_BSImage					=	m_canvas.m_BSImage;
		m_rscrl						=	m_canvas.m_rscrl;
		m_Touch						=	m_canvas.m_Touch;
	}
	
	/** 
	 * ＲＳ拡大・縮小呼び出し
	 */
	public boolean procRScrlZoom(){
		
		if( !setupRScrlZoom() )
			return false;
		m_canvas.pushProc( PROC_RSCRLZOOM );
		setUpdate( true );
		repaint();
		
		try {
			// The loop flag belongs to the entry just pushed. keyCheckZoom and optionMenuRScrlZoom
			// clear it to end the mode; an interrupt during sleep also leaves the loop, and both
			// paths reach exitRScrlZoom and popProc.
			setProcLoop( getProcSP() - 1, true );
			while( isProcLoop( getProcSP() - 1 ) )
			{
				m_Touch.m_syncRScrlProc.setExecThread(true);
				
				m_rscrl.onRScrlRotaiton();
				
				// Input is read only while no repaint is pending. A scale change sets the update
				// flag again, which triggers the repaint below.
				if( !isUpdate() ){
					
					m_rscrl.createRSImage2( true );
					
					keyCheckZoom();
					optionMenuRScrlZoom();
					
					// When input has ended the mode, the pending update is dropped so no repaint
					// is requested on the way out.
					if( !isProcLoop( getProcSP() - 1 ) ){
						setUpdate( false );
						break;
					}
					
					if( isUpdate() ){
						repaint();
					}
				}
				
				m_Touch.m_syncRScrlProc.setExecThread(false);
				Thread.sleep( 40 );
			}
		} catch( InterruptedException e ) {}
		
		exitRScrlZoom();
		m_canvas.popProc();
		
		return true;
	}
	
	/**
	 * 描画メソッド
	 * @param g
	 */
	public void paintRScrlZoom( Graphics g, int Index )
	{
		// Copies the current display image to the screen, then draws both buttons. A button
		// switches to its OFF image once the scale sits at the limit it would move past.
		BSLib.copyOffscr( null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true );
		int nInImg  = ResImage.RS_SCALE_UP_ON.ordinal();
		int nOutImg = ResImage.RS_SCALE_DOWN_ON.ordinal();
		if( m_nScale == m_nScaleMAX )	nInImg = ResImage.RS_SCALE_UP_OFF.ordinal();
		if( m_nScale == m_nScaleMIN )	nOutImg = ResImage.RS_SCALE_DOWN_OFF.ordinal();
		BSLib.putResImage( g, m_BSImage.m_resImg[nInImg], m_rcZoomInButton[0], m_rcZoomInButton[1], 16, m_rcScrDisp[0], m_rcScrDisp[1], true );
		BSLib.putResImage( g, m_BSImage.m_resImg[nOutImg], m_rcZoomOutButton[0], m_rcZoomOutButton[1], 16, m_rcScrDisp[0], m_rcScrDisp[1], true );
	}
	
	/** 
	 * RSZoomのセットアップ
	 * @return
	 */
	public boolean setupRScrlZoom(){

		m_nScale					=	m_rscrl.getScale();
		m_rcScrDisp					=	m_BSImage.getScrDisp();
		m_rcDisp					=	m_BSImage.getDisp();
		m_rcZoomDisp				=	m_rscrl.getZoomDisp();
		int nBank					=	m_rscrl.getRScrlBank();
		m_ptPageOff					=	m_rscrl.getPageOffset( nBank );
		int nScaleFit				=	m_BSImage.getScale();
		m_nScaleMAX					=	m_canvas.getScaleMAX();
		m_nScaleMIN					=	m_canvas.getScaleMIN();
		
		// Example with minimum 20, fit 100 and maximum 400: the zoom-out step is 80/5 = 16, giving
		// 36, 52, 68 and 84 at indices 1 to 4. The zoom-in step is 300/5 = 60, giving 100, 160,
		// 220, 280 and 340 at indices 5 to 9. Indices 0 and 10 become 20 and 400.
		BSLib.resetArray( m_nZoomRange );
		
		int nRange = (int)( (float)( nScaleFit - m_nScaleMIN )/RANGE_ZOOMOUT );
		// A widened step can push low entries under the minimum. These are clamped to the minimum,
		// so the same value can repeat at several indices.
		if( nRange<MIN_RANGE )
			nRange = MIN_RANGE;
		
		for( int i=RANGE_ZOOMOUT-1; i>0; i-- ){
			m_nZoomRange[i] = (nScaleFit - (RANGE_ZOOMOUT - i) * nRange);
			if( m_nZoomRange[i] < m_nScaleMIN )
				m_nZoomRange[i] = m_nScaleMIN;
		}
		
		// The zoom-in step has no lower bound. If the maximum equals the fit scale, indices 5 to 9
		// all hold the fit scale.
		nRange = (int)( (float)( m_nScaleMAX - nScaleFit )/RANGE_ZOOMIN );
		for( int i=0; i<RANGE_ZOOMIN; i++ ){
			m_nZoomRange[i + RANGE_ZOOMOUT] = (nRange * i) + nScaleFit;
		}

		m_nZoomRange[0]	 = m_nScaleMIN;
		m_nZoomRange[10] = m_nScaleMAX;

		int nImgW = 0;
		int nImgH = 0;
		// Both buttons take the size of the zoom-in ON image, and the zoom-in button sits at the
		// right edge. In wide mode it is one button height from the top with zoom-out stacked
		// below; otherwise it is at the bottom with zoom-out to its left. If the image is missing,
		// the NullPointerException is swallowed and the layout is left unfinished.
		try {
			nImgW = m_BSImage.m_resImg[ResImage.RS_SCALE_UP_ON.ordinal()].getWidth();
			nImgH = m_BSImage.m_resImg[ResImage.RS_SCALE_UP_ON.ordinal()].getHeight();
			
			m_rcZoomInButton[0]  = m_rcScrDisp[2] - nImgW;
			m_rcZoomInButton[2]  = nImgW;
			m_rcZoomInButton[3]  = nImgH;
			if( m_canvas.m_face.isWideMode() ){
				m_rcZoomInButton[1]  = nImgH;
				BSLib.copyRECT( m_rcZoomOutButton, m_rcZoomInButton );
				m_rcZoomOutButton[1] += nImgH;
			}else{
				m_rcZoomInButton[1]  = m_rcScrDisp[3] - nImgH;	
				BSLib.copyRECT( m_rcZoomOutButton, m_rcZoomInButton );
				m_rcZoomOutButton[0] -= nImgW;
			}
		}
		catch( NullPointerException e ){}
		
		return true;
	}
	
	/** 
	 * RSZoomの終了処理
	 * @return
	 */
	public boolean exitRScrlZoom() {
		m_rscrl.exitRScrlZoom();
		return true;
	}
	
	/** 
	 * ボタン処理
	 * @return
	 */
	private boolean keyCheckZoom() {
		
		// Up, down, select, back and zoom end the mode and hand the current scale to the canvas.
		// Left and right step the scale down or up only while it is inside the limits. The key
		// code is reset in every case, and the result only says whether the key was one of these.
		boolean fResult = false;
		switch( m_canvas.getKeyCode() )
		{
			case KEY_UP:
			case KEY_DOWN:
			case KEY_SELECT:
			case KEY_BACK:
			case KEY_ZOOM:
				m_canvas.m_nScale = m_nScale;
				setProcLoop( getProcSP() - 1, false );
				fResult = true;
				break;
			case KEY_LEFT:
				if( m_nScale > m_nScaleMIN ){
					chgRScrlZoom( -1 );
					setUpdate( true );
				}
				fResult = true;
				break;
			case KEY_RIGHT:
				if( m_nScale < m_nScaleMAX ){
					chgRScrlZoom( 1 );
					setUpdate( true );
				}
				fResult = true;
				break;
		}
		resetKeyCode();
		
		return fResult;
	}
	
	private void optionMenuRScrlZoom(){
		
		int opmenu = m_canvas.getActionOptionMenuCode();
		// A negative code means no menu choice is waiting. Only BACK is acted on, in the same way
		// as the back key, and the code is reset afterwards.
		if( opmenu < 0 ) return;
		
		ResOptionMenu[] abOptionMenu = ResOptionMenu.values();
		switch(abOptionMenu[opmenu]){
		case	BACK:
			m_canvas.m_nScale = m_nScale;
			setProcLoop( getProcSP() - 1, false );
			break;
			
		default:
			break;
		}
		
		 m_canvas.resetActionOptionMenuCode();
	}
	
	/**
	 * ズーム段階を一段変更する
	 * @param nMode
	 */
	private void chgRScrlZoom( int nMode ) {
		
		int				i;
		int				nPrevScale	= m_nScale;
		// i ends as the count of table entries not above the current scale. For example, scale 100
		// in the table above gives i = 6, so after i-- index 5 holds the current step; zoom-out
		// then takes 84 and zoom-in takes 160.
		for( i=0; i<m_nZoomRange.length && m_nZoomRange[i]<=m_nScale; i++ ){}
		
		// A scale below the first entry leaves i at 0, and nothing changes.
		if( i==0 || i>m_nZoomRange.length ) return;
		
		i--;
		if( nMode==-1 ){
			// From index 0, stepping down stays at index 0.
			if( i==0 ) i++;
			m_nScale = m_nZoomRange[i-1];
		}else if( nMode==1 ){
			// Callers must only step up while the scale is below the maximum, as keyCheckZoom
			// does, so that i + 1 stays inside the table.
			m_nScale = m_nZoomRange[i+1];
		}else{
			return;
		}
		
		// The offset is recentred before the page is rebuilt at the new scale. If the rebuild
		// fails, the new scale and offset remain but m_rcZoomDisp is not recomputed.
		getRScrlZoomOffset( m_ptPageOff, m_rcDisp, nPrevScale, m_nScale );
		
		if( !createRScrlZoomImage( m_ptPageOff, m_nScale ) ) return;
		BSLib.zoomScrtoDisp( m_rcZoomDisp, m_rcDisp, m_nScale, 0 );
	}
	
	/**
	 * スケール変化によるページの再作成
	 * PageTopOffを再計算し作成を行う
	 * @param ptPageOff
	 * @param nZoom
	 * @return
	 */
	private boolean createRScrlZoomImage( int[] ptPageOff, int nZoom ){
		return m_rscrl.resetRScrlPage( ptPageOff, nZoom );
	}
	
	/**
	 * 現在の表示座標をズーム後の座標へ変換する
	 * 
	 * @param ptOff					ズーム後の座標を保存する配列
	 * @param rcOriginalDisp		自動スケールを取得するための座標
	 * @param nBefore				前回のズーム
	 * @param nAfter				次回のズーム
	 */
	static public void getRScrlZoomOffset( int[] ptOff, int[] rcOriginalDisp, int nBefore, int nAfter )
	{
		int		nX		;
		int		nY		;
		int[]	rcBeforDisp=	new int[ 4 ];
		int[]	rcAfrerDisp=	new int[ 4 ];
		
		// Both conversions start from the same rectangle, so the offset moves by half the size
		// difference and the view centre stays put. For example, if zoomScrtoDisp gives widths 200
		// before and 100 after, 50 is added to x.
		BSLib.zoomScrtoDisp( rcBeforDisp, rcOriginalDisp, nBefore, 0 );
		BSLib.zoomScrtoDisp( rcAfrerDisp, rcOriginalDisp, nAfter,  0 );
		
		
		nX = (rcBeforDisp[ 2 ] - rcAfrerDisp[ 2 ]) / 2;
		nY = (rcBeforDisp[ 3 ] - rcAfrerDisp[ 3 ]) / 2;
		
		ptOff[ 0 ] += nX;
		ptOff[ 1 ] += nY;
	}

	/**
	 * スタンプの座標を変換する
	 * 
	 * @param ptOff					ズーム後の座標を保存する配列
	 * @param ptCenter				スタンプのタッチ位置
	 * @param nBefore				前回のズーム
	 * @param nAfter				次回のズーム
	 */
	static public void getRScrlZoomPointOffset( int[] ptOff, int [] ptCenter, int nBefore, int nAfter )
	{
		int		nX	;
		int		nY	;
			
		int[]	rcBeforPoint=	new int[ 2 ];
		int[]	rcAfrerPoint=	new int[ 2 ];
		
		BSLib.zoomScrtoPoint( rcBeforPoint, ptCenter, nBefore, 0 );
		BSLib.zoomScrtoPoint( rcAfrerPoint, ptCenter, nAfter,  0 );
		
		// Unlike getRScrlZoomOffset, the full difference is added, so the converted touch point
		// itself keeps its place.
		nX = rcBeforPoint[ 0 ] - rcAfrerPoint[ 0 ];
		nY = rcBeforPoint[ 1 ] - rcAfrerPoint[ 1 ];
		
		ptOff[ 0 ] += nX;
		ptOff[ 1 ] += nY;
	}
	
	/**
	 * スケールに合った矩形座標を取得する
	 * 
	 * @param rcDst					ズーム後の矩形を保存する配列
	 * @param rcOriginalDisp		自動スケールを取得するための矩形
	 * @param nBefore				前回のズーム
	 * @param nAfter				次回のズーム
	 */
	static public void getRScrlZoomRect( int[] rcDst, int[] rcOriginalDisp, int nBefore, int nAfter )
	{
		int[] pt = new int[2];
		
		// The rectangle's origin is shifted separately as a point. Its size is first scaled by
		// nBefore and then converted for nAfter. The saved origin then overwrites whatever
		// position that conversion produced.
		BSLib.copyPOINT( pt , rcDst );
		getRScrlZoomOffset( pt, rcOriginalDisp, nBefore, nAfter );
		
		BSLib.zoomRECT( rcDst, rcDst, nBefore, 0 );		// 拡大して座標を合わせてから縮小
		BSLib.zoomScrtoDisp( rcDst, rcDst, nAfter,  0 );
		rcDst[0] = pt[0];
		rcDst[1] = pt[1];
	}
	
	/** 
	 * RSタップ(ズームボタン)
	 * @param coor
	 */
	public void touchReleasedRScrlTapZoom( Coordinate coor ){
		
		boolean result = touchRScrlZoomButton( coor );
		// A tap outside both buttons posts the key code of the ZOOM option menu entry instead.
		if( result != true ) keyPressed( ResOptionMenu.ZOOM.getKeyCode() );
	}
		
	/** 
	 * RSタップ(ズームタッチ)
	 * @param coor
	 */
	public boolean touchReleasedRScrlLongTouchZoom( Coordinate coor ){

		return touchRScrlZoomButton( coor );
	}
	
	/**
	 * @param coor
	 * @return
	 */
	public boolean isRScrlZoomTouchButton( Coordinate coor ){
		// Relies on chkRScrlZoomTouchButtonRect returning 0 for a miss.
		return (chkRScrlZoomTouchButtonRect( coor ) != 0) ? true:false;
	}
	
	/** 
	 * 座標判定(ズームボタン)
	 * @param coor
	 */
	private int chkRScrlZoomTouchButtonRect( Coordinate coor ){
		
		// The zoom-out button is tested first, so it wins where the two rectangles overlap. Both
		// rectangles are tested relative to the screen rectangle.
		if( coor.isInsideRect( m_rcZoomOutButton, m_rcScrDisp, 16 ) )
		{
			return ZOOM_OUT;
		}
		
		if( coor.isInsideRect( m_rcZoomInButton, m_rcScrDisp, 16 ) )
		{
			return ZOOM_IN;
		}
		
		return 0;
	}
	
	/**
	 * 画面内のあたり判定(あたったらtrue)
	 * @param coor
	 * @return
	 */
	private boolean touchRScrlZoomButton( Coordinate coor ){
		
		// A hit posts one of these local key codes through the canvas: the zoom-out button sends
		// I_UP and the zoom-in button sends I_DOWN.
		int I_UP   = 21;
		int I_DOWN = 22;
		
	    int touchbutton = chkRScrlZoomTouchButtonRect( coor );
	    if( touchbutton == ZOOM_OUT ) 		{ keyPressed( I_UP ); return true; }
	    else if( touchbutton == ZOOM_IN ) { keyPressed( I_DOWN ); return true; }
		
		return false;
	}
	
	//----------------------------------
	// canvas call
	//----------------------------------
	/** 描画要求 */
	private void repaint(){
		// These wrappers pass straight through to the canvas, which owns the process stack, the
		// loop flags, the update flag and the key state.
		m_canvas.repaint();
	}
	
	/** ループフラグチェック */
	private boolean isProcLoop( int nIndex ){
		return m_canvas.isProcLoop( nIndex );
	}
	
	/** ループフラグセット */
	private void setProcLoop( int nIndex, boolean fLoop ){
		m_canvas.setProcLoop( nIndex, fLoop );
	}
	
	/** スタックポインタ取得 */
	private int getProcSP(){
		return m_canvas.getProcSP();
	}
	
	/** 画面更新フラグセット */
	private void setUpdate( boolean fUpdate ){
		
		m_canvas.setUpdate( fUpdate );
	}
	
	/** 画面更新フラグチェック */
	private boolean isUpdate(){
		return m_canvas.isUpdate();
	}
	
	/** キー押下リセット */
	private void resetKeyCode(){
		m_canvas.resetKeyCode();
	}
	
	/** キー押下 */
	private boolean keyPressed( int nKeyCode ){
		return m_canvas.keyPressed( nKeyCode );
	}
	
}
