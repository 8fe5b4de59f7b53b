/*
 * Runs a paged "bunko" text viewer. procBunkoview sets up the graphics, the character tables and
 * the first page, then polls every 20 ms. Each pass gives priority to an active transition, then
 * page events, rapid scroll, downloads and auto-step, and only then reads keys and the option
 * menu. Each page is fetched through m_async and m_dl, copied and decoded into m_pbBunkobin, and
 * parsed by loadBunkoKoma42 or loadBunkoKoma43 (chosen by m_fVT) into m_bk_* fields and link and
 * string offset tables; drawBunko42 or drawBunko43 then renders it onto m_BSImage.m_graDisp. Loop
 * control, the update flag and the key code live on the canvas, so a page must be parsed before
 * the sound, event, transition or drawing calls read the m_bk_* fields. exitBunkoview nulls the
 * helper objects and tables, so nothing that uses them may run after it.
 */
package jp.co.telteno.android.bsreader.bunko;

import android.util.Log;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSMenuDef;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKomaTrans;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

/**
 * 文庫ビューア制御
 */
public class BSBunko implements BSDef {
	private static final int	BK_GAUGE_COL 	= 0x004C4C4C;	// ゲージ色
	/**
	 * Offsets inside the face binary's bunko section. The entries at nBase+0, +4 and +8 hold
	 * offsets to the info block, the character table and the BGM table, and the illustration count
	 * sits 4 bytes into the info block.
	 */
	private static final int	BUNKO_INFO_ILLUSTCNT	=		4;		// イラスト数
	private static final int	BUNKO_OFFTBL_INFO		=		0;		// ユーザー管理情報へのオフセットテーブル
	private static final int	BUNKO_OFFTBL_CTBL		=		4;		// 文字テーブルへのオフセットテーブル
	private static final int	BUNKO_OFFTBL40_BGM		=		8;		// BGM情報へのオフセットテーブル
	private AbstractBSCanvas	m_canvas		=	null;
	private BSFace				m_face			=	null;
	private AbstractBSViewer	m_parent		=	null;
	private BSError				m_error			=	null;
	private AbstractBSDL		m_dl			=	null;
	private AbstractBSAsync		m_async			=	null;
	private BSComposite			m_master		=	null;
	private BSCanvasImage		m_BSImage  	=	null;
	private BSTouch				m_Touch    	=	null;
	private BSMenu				m_menu			=	null;
	private BSBookmark			m_bmk      	=	null;
	protected BSMedia			m_media		=	null;
	private BSKomaTrans			m_bunkoTrans	= 	null;
	protected BSBunkoSnd		m_bunkoSnd		=	null;
	public BSBunkoEvent 		m_bunkoEvt		=	null;
	private BSbunkoRScrl		m_bunkoRScrl	=	null;
	private boolean				m_fBunkoViewerResult	= false;
	/**
	 * Rectangles stored as {x, y, w, h}, filled by getAllDispSize in setupBunkoview. The width and
	 * height of m_rcDisp size every off-screen image created here.
	 */
	private int[]				m_rcRealDisp 		= new int[4];
	private int[]				m_rcScrDisp			= new int[4];
	private int[]				m_rcDisp			= new int[4];
	/**
	 * Percentage scale, replaced by m_BSImage.getScale() during setup. It is passed to every zoom
	 * and copy helper.
	 */
	private int					m_nScale			= 100;
	/**
	 * Per-block glyph rectangles of the shared character dictionary, filled by loadBunkoChartbl42
	 * or loadBunkoChartbl43. In the 42 layout, bits 0x100, 0x200 and 0x400 of m_chX carry flags
	 * that were stripped out of the width and height bytes.
	 */
	private int[]				m_chX			=	null;	// 画像辞書701
	private int[]				m_chY			=	null;	// 画像辞書701
	private int[]				m_chW			=	null;	// 画像辞書701
	private int[]				m_chH			=	null;	// 画像辞書701
	/**
	 * Offsets into m_pbBunkobin of each link record on the current page. An entry of 0 is a
	 * placeholder with no boxes. The link count is a single byte and page 0 adds one placeholder,
	 * so at most 255 + 1 = 256 entries are written.
	 */
	private	int[]				m_nBunkoLinkAdr		=	new int[256];
	/**
	 * Offsets of each string record on the current page. The string count is one byte, so at most
	 * 255 of the 256 slots are used.
	 */
	private	int[]				m_nBunkoStrAdr		=	new int[256];
	private int					m_nBunkoLinkCount	=	0;
	private int					m_nBunkoStrCount	=	0;
	private int					m_nBunkoNo			=	0;
	/**
	 * Index of the selected link. -1 means no link is selected yet, and the next link step moves
	 * to 0.
	 */
	private int					m_nBunkoLinkIndex	=	0;
	/**
	 * Decoded bytes of the current page. It is replaced on each setupBunkoKoma and read by the
	 * loaders, the drawers, the link helpers and m_bunkoSnd.
	 */
	private 		byte[]		m_pbBunkobin		=	null;
	/**
	 * Chosen once in setupBunkoview from checkFileVersionLarge(4,2). It selects the 43 loaders and
	 * drawers, which read with getUShort/getShort, instead of the 42 ones, which read with
	 * getUShortR/getShortR.
	 */
	private boolean				m_fVT				=	false;
	private int[]				m_nBunkoKomajumpList	=	null;
	private int					m_nBunkoKomajumpListCount;
	private int					m_nBunkoIllustCount;
	private int					m_nBunkoBgmCount;
	protected		int[]		m_ptScrlBeginDisp	=	new int[2];
	protected 		int[]		m_ptScrlEndDisp		=	new int[2];
	protected 		int[]		m_ptScrlDisp		=	new int[2];
	/**
	 * Stays null until the first page whose swapXY is not 2. It then keeps that swapXY value, XOR
	 * 1 in wide mode, for the rest of the session.
	 */
	private 		Integer		isLeftBinding		=	null;
	/**
	 * Byte 1 of each page. A value of 2 selects rapid-scroll handling: up/down keys only, a cached
	 * image strip and no gauge or transition. A value of 0 chooses the vertical text axis in the
	 * drawers.
	 */
	private int					m_bk_swapXY			=	0;
	private int					m_bk_rgbBack		=	0;
	private int					m_bk_effectNo		=	0;
	private int					m_bk_effectTime		=	0;
	private int					m_bk_bgmNo			=	0;
	private int					m_bk_soundNo		=	0;
	/**
	 * Per-page auto-step value. The values 0xfe and 0xfb block forward steps, 0xfd and 0xfa end
	 * the file sequence forward, and 0xfc, 0xfb and 0xfa block backward steps.
	 */
	private int					m_bk_waitTime		=	0;
	private int					m_bk_eventNo		=	0;
	private int					m_bk_eventParam		=	0;
	private int					m_bk_sndtblCount	=	0;
	/**
	 * Offset in m_pbBunkobin of the page sound table that follows its count byte, handed to
	 * m_bunkoSnd with m_bk_sndtblCount.
	 */
	private int					m_bk_sndtblAdr		=	0;
	private int					m_bk_frameListCnt	=	0;
	/**
	 * Offset of the page frame list, whose entries are 4 bytes each and number m_bk_frameListCnt.
	 * It is exposed through getFrameListOff.
	 */
	private int					m_bk_frameListOff	=	0;
	/**
	 * Current rapid-scroll frame. It is reset to 0 on load, or to the last frame when the page is
	 * entered backwards.
	 */
	private int					m_nBunkoRScrlFrameNo =	0;
	private boolean				m_fBunkoTrs			=	false;
	/**
	 * Link-reset mode passed to setBunkoHyplinkIndex once the current transition finishes, stored
	 * by setupBunkoTransition.
	 */
	private int					m_nBunkoTransEndHyplink	=	0;
	
	/**
	 * BSBunko クラスを初期化する．
	 * @param canvas Viewer表示キャンパス
	 */
	public BSBunko(AbstractBSCanvas canvas) {
		m_canvas	=	canvas;
		// The canvas context is cast to the viewer activity, which later receives screen
		// orientation and database helpers.
		m_parent      	=	(AbstractBSViewer)m_canvas.getContext();
		m_face		=	m_canvas.m_face;
		m_master		=	(BSComposite)m_canvas.m_master ;
		m_error		=	m_canvas.m_error;
		m_dl		=	m_canvas.m_dl;

		m_async		=	m_canvas.m_async;

		m_BSImage	=	m_canvas.m_BSImage;

		m_Touch		=	m_canvas.m_Touch;
		m_bmk		=	m_canvas.m_bmk;
		// Reserves bunko bookmark storage before any page is shown, because every page change
		// saves an automatic bookmark.
		m_bmk.allocBunkoBookMark();
		m_menu		=	m_canvas.m_menu;
		m_media	=	m_canvas.m_media;
	}

	/**
	 * 文庫表示.
	 * @return true:正常, false:異常
	 */
	public boolean procBunkoview() {
		// Pushes this procedure, so getProcSP() - 1 is this viewer's slot for setProcLoop and
		// isProcLoop until popProc.
		m_canvas.pushProc(PROC_BUNKOVIEW);
		//---------------------------------------
		// セットアップ
		//---------------------------------------
		if(!setupBunkoview()){
			// A failed setup is reported, but the loop still starts unless the error handling
			// marked the app as finishing.
			m_error.procError(new BSException(ErrorCode.ERRCODE_SETUPVIEW));
		}
		if(!m_canvas.isAppFinish()) {
			setUpdate(true);
			repaint();
			//	メインループ
			try {
				// Any handler can end the loop by clearing this slot, as the exit menu, a segment
				// change or the finish dialog do.
				setProcLoop(getProcSP() - 1, true);
				m_canvas.setOptionMenuVisible(true);
				m_Touch.setTouchEventEnable(true);
				while(isProcLoop(getProcSP() - 1)) {
					// サスペンド
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
					} else {
						//描画更新
						if(!isUpdate()){
							// Each step returns true when it handled this pass, so the later steps
							// (downloads, auto-step, keys, menu) wait while a transition, page
							// event or rapid scroll is running.
							if(!bunkoTransition()){
								 if(!m_bunkoEvt.bunkoPageEvent()) {
									if(!m_bunkoRScrl.bunkoRScrlScrl()) {
										// 配信
										m_async.fileLD();
										// 自動送り
										if(!m_bunkoEvt.bunkoWaitTimeAutoStep() && !bunkoDialogSelectedIndex()) {
											//BGM
											m_bunkoSnd.resumeBunkoBgm(m_nBunkoBgmCount);
											//キーチェック
											keyCheckBunkoview();
											//オプションメニューチェック
											optionMenuBunkoview();
										}
									}
								 }
							}
							// Once the loop was ended inside this pass, the update flag is cleared
							// so no repaint is queued for a viewer that is closing.
							if(!isProcLoop(getProcSP() - 1))setUpdate(false);
							if(isUpdate())repaint();
						}
					}
					// An interrupt while sleeping leaves the loop through the catch below, and
					// cleanup still runs.
					Thread.sleep(20);
				}
			}
			catch(InterruptedException e) {
			}
		}
		//---------------------------------------
		// 後始末
		//---------------------------------------
		exitBunkoview();
		// Pops the procedure after cleanup. The result tells the caller whether to continue, for
		// example into another segment, which gives true, or to stop, which gives false.
		m_canvas.popProc();
		return m_fBunkoViewerResult;
	}

	/**
	 * Polls the dialog selection, where -1 means nothing was chosen, and acts on it according to
	 * which dialog is open. Returns true when a selection was consumed, so the main loop skips key
	 * and menu handling for that pass.
	 */
	private boolean bunkoDialogSelectedIndex(){
		boolean ret = false;
		int index = m_menu.setDialogSelectedIndex();
		if (index != -1) {
			switch (m_canvas.getDialogIndex()) {
			case DIALOG_CONTENTS_FINISH:
				if (index == 1) {
					// In the content-finish dialog, choice 1 restarts at page 0. Any other choice
					// falls through and closes the viewer with result true.
					bunkoPageJump(0);
					break;
				}
				// index が 1 以外の場合は終了処理へ続く
			case DIALOG_NEXTSEARCH_READ:
				setProcLoop(getProcSP() - 1, false);
				m_fBunkoViewerResult = true;
				break;
			case DIALOG_ERROR:
				// The error dialog stores an automatic bookmark at the current page before the app
				// exits.
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,true);
				m_canvas.exit();
				break;
			case DIALOG_MOVEMENU:
				// The move menu's selected index is used directly as the target page.
				bunkoPageJump(index);
				break;
			}
			setUpdate(true);
			// Resets the stored choice and dialog id, so the same selection is not handled on the
			// next pass.
			BSDialog.resetSelectedIndex();
			m_canvas.setDialogIndex(0);
			ret = true;
		}
		return ret;
	}

	/**
	 * 文庫表示.
	 * @param  g グラフィックス・インターフェース
	 */
	public void paintBunkoview(Graphics g, int nIndex) {
		// ワイド用
		if (m_face.isWideMode()) {
			// Wide mode draws everything rotated 180 degrees about the centre. The matching
			// drawCanvasRestore below must always follow.
			g.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		//文庫イベント描画
		if(!m_bunkoEvt.paintBunkoEvent(g, true)) {
			boolean optimaizeRect = false;
			// A cheaper rectangle copy is allowed unless the view is zoomed in by a non-integral
			// scale with nothing moving. For example, scale 150 with no transition, event or
			// scroll keeps it false.
			if( BSLib.isZoom(m_nScale) != ZOOM_IN || BSLib.isZoomIntegral(m_nScale) || m_bunkoTrans.isKomaTrs() || m_bunkoEvt.isKomaEvent() || m_canvas.isScroll()) {
				optimaizeRect = true;
			}
			//文庫コマを描画
			BSLib.copyWide(g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, optimaizeRect);
		}
		//文庫ゲージの描画
		drawBunkoGauge(g, true);

		// ワイド用復帰
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**
	 * 文庫キーチェック.
	 * @return true:キー入力をした, false:キー入力はしなかった.
	 */
	private boolean keyCheckBunkoview() {
		//文庫キーチェックフラグ
		boolean fResult = false; 
		// Reads the pending key once; it is cleared at the end whatever branch ran.
		int nKeycode = m_canvas.getKeyCode();
		// 上下左右
		if(m_bk_swapXY == 2){
			switch(nKeycode){
				case KEY_UP:
					// In rapid-scroll pages, up/down first move between frames inside the page.
					// Only when setupBunkoRSScrl reports no frame left does the page change.
					if(!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, true)){
						bunkoPrevstep(true);
					}
					fResult = true; 
					break;
				case KEY_DOWN:
					if(!m_bunkoRScrl.setupBunkoRSScrl(m_bk_frameListCnt, false)){
						bunkoNextstep(true);
					}
					fResult = true; 
					break;
			}
		} else{
			//右開き・左開き対応
			if(isLeftBinding.intValue() == 1) {
				// For left-bound books, left and right are swapped, so pressing LEFT becomes RIGHT
				// and steps back instead of forward.
				if(nKeycode == KEY_LEFT) {
					nKeycode = KEY_RIGHT;
				} else if(nKeycode == KEY_RIGHT) {
					nKeycode = KEY_LEFT;
				}
			}
			switch(nKeycode) {
				case KEY_UP:
					bunkoPrevstep(true);
					fResult = true; 
					break;
				case KEY_DOWN:
					bunkoNextstep(true);
					fResult = true; 
					break;
				case KEY_LEFT:
					bunkoNextstep(false);
					fResult = true; 
					break;
				case KEY_RIGHT:
					bunkoPrevstep(false);
					fResult = true; 
					break;
				// 文庫ハイパーリンクOK
				case KEY_SELECT:
					// Runs the selected link's code. With no selection or the page-0 placeholder,
					// getBunkoLinkcode gives 0 and nothing runs.
					int nLinkcode = getBunkoLinkcode(m_nBunkoLinkIndex);
					if(nLinkcode > 0) {
						m_bunkoEvt.execBunkoEvent(nLinkcode, m_nBunkoNo);
					}
					fResult = true; 
					break;
			}
		}
		//文庫キーチェックフラグが立っていない場合
		if(!fResult){
			// Keys that the paging block did not consume fall through to the menu, move and back
			// handling.
			switch(nKeycode) {
 			// バックキー操作
			case KEY_BACK :
				// The back key is consumed only under the SOFTBANK_DL solution option. There it
				// steps back through link history when a back link exists and the move menu is
				// allowed.
				if(AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL){
					if ( m_canvas.m_face.getViewerMode() == MODE_BUNKO
							&& m_canvas.m_bunko.m_bunkoEvt.isBackLink()
							&& !m_canvas.m_face.isDisenableMoveMenu() ) {
						if(m_canvas.m_bunko.execBunkoHistory(1))
							m_canvas.repaint() ;
					}
					fResult = true;
				}
				break;
			case KEY_MENU:
				// The main menu receives a bookmark detail for the current page, so it can save a
				// bookmark there.
				BookmarkDetail select = createBunkoSaveBookmarkDetail();
				int maimenu = m_menu.procMainmenu(select);
				switch(maimenu){
					case BSMenuDef.RESULT_FIHISH_APPLICATION:
						m_fBunkoViewerResult	=	false;
						setProcLoop(getProcSP() - 1, false);
						m_canvas.exit();
						// 本ビューア終了
						break;
					case BSMenuDef.RESULT_INDEX:
						moveIndex(m_menu.getJumpTablePage());
						break;
					case BSMenuDef.RESULT_USE_BOOKMARK:
						bunkoUseBookmarkJump(null);
						break;
				}
				setUpdate(true);
				fResult = true;
				break;
			case KEY_MOVE:
				if(!m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nBunkoNo)){
					setUpdate(true);
				}
				fResult = true;
				break;
			}
		}
		// Clears the key after every check, so one press is acted on only once.
		resetKeyCode();
		return fResult;
	}
	
	/**
	 * 索引移動(もくじ・こまジャンプ).
	 */
	private void moveIndex(int JumpTablePage){
		// With a composite master, the table page is translated into a page number within the
		// current segment; otherwise it is used as is.
		int nPage ;
		if(m_master != null){
			nPage =		m_master.getIndexPageNo(m_face.getViewerMode(),m_master.getSegmentNo(),JumpTablePage);
		}else{
			nPage =	JumpTablePage;
		}
		bunkoPageJump(nPage);
	}

	/**
	 * オプションメニュー処理
	 */
	public void optionMenuBunkoview() {
		// A negative code means no option item was picked. Otherwise the code is an ordinal of
		// ResOptionMenu.
		int actionCode = m_canvas.getActionOptionMenuCode();
		if(actionCode >= 0) {
			final ResOptionMenu optionList[] = ResOptionMenu.values();
			switch(optionList[actionCode]) {
			case MOVE:
				if(!m_face.isDisenableMoveMenu() && m_menu.procMovemenu(m_nBunkoNo)) setUpdate(true);
				break;
			case MENU:
				BookmarkDetail select = createBunkoSaveBookmarkDetail();
				int maimenu = m_menu.procMainmenu(select);
				switch(maimenu){
					case BSMenuDef.RESULT_FIHISH_APPLICATION:
							m_fBunkoViewerResult	=	false;
							setProcLoop(getProcSP() - 1, false);
							m_canvas.exit();
							// 本ビューア終了
							break;
					case BSMenuDef.RESULT_INDEX:
							moveIndex(m_menu.getJumpTablePage());
							break;
					case BSMenuDef.RESULT_USE_BOOKMARK:
							bunkoUseBookmarkJump(null);
							break;
				}
				setUpdate(true);
				break;
			case MOVE_INDEX:
				// Jumps to the first jump-list entry minus one. For example, a list head of 5
				// moves to page 4.
				moveIndex(getBunkoJumpPage() -1);
				setUpdate(true);
				break;
			case MOVE_BOOKMARK:
				// Opens a bookmark database per use; the helper is closed after the lookup.
				BookmarkDBHelper dbHelper = new BookmarkDBHelper(m_parent, MAJOR_VER, MINOR_VER, RS_VER);
				BookmarkDBUtil dbUtil = new BookmarkDBUtil(dbHelper);
				final long bookmarkBaseID = dbUtil.selectBookmark(BSFace.getGuid());
				// A base id of 0 means this content has no stored bookmark, which gives the same
				// message as a missing type-1 detail.
				if(bookmarkBaseID != 0) {
					BookmarkDetail selectDetail = dbUtil.selectBookDetail(bookmarkBaseID, BookmarkDetail.BOOKMARK_TYPE_1);
					if(selectDetail == null) {
						m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
					} else {
						bunkoUseBookmarkJump(selectDetail);
						setUpdate(true);
					}
				} else {
					m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
				}
				dbUtil.close();
				break;
			case BOOKMARK:
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_1, true);
				m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
				break;
			case EXIT:
				m_fBunkoViewerResult	=	false;
				setProcLoop(getProcSP() - 1, false);
				m_canvas.exit();
				break;
			case HELP_INFO:
			case HELP_VERSION:
			case HELP_TITLE:
				m_menu.procSelectMenu(optionList[actionCode]);
				break;
			}
			// Resets the action code after handling, so the same menu choice is not run twice.
			m_canvas.resetActionOptionMenuCode();
		}
	}

	/**
	 * こまジャンプ ページセグメント.
	 */
	private void bunkoPageJump(int moveNo){
		 if(m_master != null){
			 // Asks the master whether the target page lies in another segment. If switching
			 // succeeds, this viewer ends with result true so the caller can load that segment.
			 int nRet = m_master.checkSegmentJump(m_nBunkoNo ,moveNo);
			if(nRet == BSMaster.SEGMENT_JUMP_OTHER){
				boolean result =	m_master.chengeSegment(BSMaster.SEGMENT_CHANGE);
				if(result){
					setProcLoop(getProcSP() - 1, false);
					m_fBunkoViewerResult = true;
					return ;
				}
			}
			// Whenever a master exists, the page number is replaced by the master's segment page
			// number, even without a segment switch.
			moveNo =		m_master.getSegmentPageNo();
		}
		// Jumping to the page already shown is skipped, which avoids a reload and a second
		// automatic bookmark.
		if(moveNo != m_nBunkoNo){
			bunkoKomajump(moveNo);
		}
	}

	/**
	 * Restores reading from the saved bookmark when select is null, otherwise from the given
	 * detail. Returns true on a segment switch or on a successful page jump.
	 */
	public boolean bunkoUseBookmarkJump(BookmarkDetail select){
		boolean fRet ;
		if(select == null){
			fRet = m_bmk.setUseBookmarkInfo();
		}else{
			fRet = m_bmk.setUseBookmarkInfo(select);
		}
		// When the bookmark could not be applied in this segment, a bookmark-driven segment switch
		// is tried. If it succeeds, this viewer ends with result true.
		if (!fRet) {
			if (m_master.chengeSegment(BSMaster.SEGMENT_LOADBOOKMARK)) {
				m_fBunkoViewerResult = true;
				setProcLoop(getProcSP() - 1, false);
				return true;
			}
		}
		fRet =bunkoKomajump(m_bmk.getBkmkFileNo());
		return fRet;
	}
	
	/**
	 * 文庫 次ステップ移動、文字ステップ移動
	 * @param fNextpage true：次コマへ，false：リンク先へ
	 */
	protected void  bunkoNextstep(boolean fNextpage) {
		// Steps links first. For example, with 3 links and index 1, a link step selects index 2,
		// while a step at index 2 changes the page instead.
		if(m_nBunkoLinkIndex + 1 < m_nBunkoLinkCount && !fNextpage ) {
			m_nBunkoLinkIndex++;
			drawBunko(m_BSImage.m_graDisp, false);
			setUpdate(true);
		}else{
			// Touch is disabled while a page change runs and re-enabled on each return path below.
			m_Touch.setTouchEventEnable(false);
			//最終コマかどうか
			if(m_bk_waitTime == 0xfe || m_bk_waitTime == 0xfb) {
				m_Touch.setTouchEventEnable(true);
				return ;
			}
			//次ファイルが存在するかチェック
			if(m_nBunkoNo + 1 >= m_face.getFileMax() || m_bk_waitTime == 0xfd || m_bk_waitTime == 0xfa) {
				if(m_master != null) {
					if(m_master.getSegmentNo() + 1 < m_master.getSegmentCount()) {
						boolean result =	m_master.chengeSegment(BSMaster.SEGMENT_CHANGENEXT);
						if(result){
							setProcLoop(getProcSP() - 1, false);
							m_fBunkoViewerResult = true;
						}
					} else{
						// コンテンツ終了確認ダイアログ
						m_menu.selContentsFinish();
					}
				} else{
					// コンテンツ終了確認ダイアログ
					m_menu.selContentsFinish();
				}
				m_Touch.setTouchEventEnable(true);
				return ;
			}
			int nFileNo = m_nBunkoNo + 1;
			// The result is 1 when the file is ready, 0 when it is still downloading, and any
			// other value is an error code. Here a 0 is not waited for, so the step is simply
			// dropped.
			int ret = m_async.asyncGetFile(nFileNo,false);
			if(ret != 0 && ret!= 1){
				//取得エラー
				m_error.procError(new BSException(ret));
			}
			//  読込み完了フラグ
			boolean fSetup = ret == 1;
			if(fSetup){
				fSetup = setupBunkoKoma(nFileNo,false);
				if(fSetup) {
					// Page background music is started only when no page sound effect was set up.
					if (!setupBunkoPageSE()) {
						m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
					}
					m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime);
					// Mode 2 is used after a page step and mode 0 after a link step, so link
					// stepping lands on the first link of the new page. See setBunkoHyplinkIndex.
					int  nHyplink = 2;
					if(fNextpage == false) {
						nHyplink = 0;
					}
					// When a transition starts, drawing, link selection and the page event are
					// deferred until bunkoTransition sees it finish.
					if(!setupBunkoTurnover(false,nHyplink)) {
						setBunkoHyplinkIndex(nHyplink);
						drawBunko(m_BSImage.m_graDisp, false);
						m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
					}
					saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,false);
					setUpdate(true);
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}
	/**
	 * 文庫 前ステップ移動、文字ステップ移動
	 * @param fPrevpage true：前コマへ，false：リンク先へ
	 */
	private void bunkoPrevstep(boolean fPrevpage) {
		// Steps back through links first, while a link step is requested and the index is above 0.
		if(m_nBunkoLinkIndex > 0 && !fPrevpage ) {
			m_nBunkoLinkIndex--;
			drawBunko(m_BSImage.m_graDisp, false);
			setUpdate(true);
		}else{
			m_Touch.setTouchEventEnable(false);
			// Wait values 0xfc, 0xfb and 0xfa block backward movement entirely.
			if (m_bk_waitTime == 0xfc || m_bk_waitTime == 0xfb || m_bk_waitTime == 0xfa) {
				m_Touch.setTouchEventEnable(true);
				return;
			}
			if(m_nBunkoNo > 0) {
				int nFileNo = m_nBunkoNo - 1;
				int ret = m_async.asyncGetFile(nFileNo,true);
				if(ret != 0 && ret!= 1){
				//取得エラー
					m_error.procError(new BSException(ret));
				}
				//  読込み完了フラグ
				boolean fSetup = ret == 1;
				if(fSetup){
					// fBack true makes the loader start rapid scroll on the last frame of the
					// previous page.
					fSetup = setupBunkoKoma(nFileNo,true);
					if(fSetup) {
						if (!setupBunkoPageSE()) {
							m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
						}
						m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime);
						// Mode 1 selects the last link when stepping back by link; a page step
						// uses mode 2.
						int  nHyplink = 1;
						if(fPrevpage == true) {
							nHyplink = 2;
						}
						if(!setupBunkoTurnover(true,nHyplink)) {
							setBunkoHyplinkIndex(nHyplink);
							drawBunko(m_BSImage.m_graDisp, false);
							m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
						}
						saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,false);
						setUpdate(true);
					}
				}
			} else{
				// On page 0, the step moves to the previous segment if the master has one;
				// otherwise nothing happens.
				if(m_master != null) {
					if(m_master.getSegmentNo() > 0) {
						boolean result =	m_master.chengeSegment(BSMaster.SEGMENT_CHANGEPREV);
						if(result){
							setProcLoop(getProcSP() - 1, false);
							m_fBunkoViewerResult = true;
						}
					}
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}
	
	/**
	 * 文庫デコードセットアップ.
	 * @return true:正常, false:異常
	 */
	private boolean setupBunkoview() {
		boolean fResult = false;
		// The rectangles and scale must be read before createBunkoGraphics, which sizes its images
		// from them.
		m_BSImage.getAllDispSize(m_rcDisp,m_rcScrDisp,m_rcRealDisp);
		m_nScale = m_BSImage.getScale();
		/** グラフィックス **/
		if(!createBunkoGraphics()) return fResult;
		/** クラスのインスタンス化 **/
		 m_bunkoTrans = new BSKomaTrans(m_canvas);
		m_bunkoSnd		=	new BSBunkoSnd(this);
		m_bunkoEvt 	= new BSBunkoEvent(m_canvas, this);
// RapidScroll表示初期設定
		m_bunkoRScrl = new BSbunkoRScrl(m_canvas,this);
		/** 1st文庫コマ取得 **/
		if(m_master == null){
			// Without a master the start page is the bookmarked file; with one it is the first
			// entry returned by setupStartPosition, and null aborts setup.
			m_nBunkoNo = m_bmk.getBkmkFileNo();
		}else{
			int[] nPos = m_master.setupStartPosition(m_face.getFileMax(),m_bmk);
			if(nPos == null) return fResult;
			m_nBunkoNo = nPos[0] ;
		}
		m_fVT	= false;
		if(m_face.checkFileVersionLarge(4,2))	m_fVT =	true;
		/** 文字画像、キー操作文字ブロック情報 **/
		if(m_fVT){
			if(!loadBunkoChartbl43()) return fResult;
		}else{
			if(!loadBunkoChartbl42()) return fResult;
		}
// 自動送り停止
		m_bunkoEvt.resetBunkoWaitTimeAutoStep();
		// 画面の向き設定
		m_parent.setScrOrientation(m_BSImage.getOrientation());
		// 最初の表示ファイル取得
		int ret = m_async.asyncGetFile(m_nBunkoNo,false);
		if(ret != 0 && ret!= 1){
			//取得エラー
			m_error.procError(new BSException(ret));
			return fResult;
		}
		//まだダウンロードされていない場合は待つ
		if(ret == 0) {
			m_async.asyncWait(m_nBunkoNo,true);
		}
		if(setupBunkoKoma(m_nBunkoNo,false)) {
			if (!setupBunkoPageSE()) {
				m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
			}
			m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime);
			int  nHyplink = 2;
			if(!setupBunkoTurnover(false,nHyplink)) {
				setBunkoHyplinkIndex(nHyplink);
				drawBunko(m_BSImage.m_graDisp, false);
				m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
			}
			// Bookmark saving is enabled before the first automatic save; exitBunkoview disables
			// it again.
			m_bmk.enableSaveBkmk(true);
			saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,false);
			fResult = true;
		}
		if(AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL) m_canvas.showProgressBar(false);
		return fResult;
	}

	/**
	 * Prepares m_imgBf with a title or the current display, then creates a fresh m_imgDisp copied
	 * from it, so the screen shows that content until the first page is drawn. Any exception gives
	 * false.
	 */
	private boolean createBunkoGraphics() {
		boolean fResult = false;
		try{
			System.gc();
// セットアップ後の表示のためのに背景色で初期化
			m_BSImage.m_imgBf = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();
// タイトル描画
			if(m_master != null && m_master.getStatus() != 0) {
// タイトルになっている場合があるため表示中の画像を再利用
				BSLib.copyScaledOffscr(m_BSImage.m_graBf, m_BSImage.m_imgDisp, m_rcDisp,
								null, 100f, true, false);
			}else{
				// If the display image already matches m_rcDisp, the title is drawn straight into
				// the buffer. Otherwise it is drawn at screen size and scaled by 100 / m_nScale ×
				// 100, which for scale 200 gives 50.
				if ((m_BSImage.m_imgDisp.getWidth() == m_rcDisp[2])
						&& (m_BSImage.m_imgDisp.getHeight() == m_rcDisp[3])) {
					m_canvas.drawTitle(m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
				} else {
					Image imgDisp = Image.createImage(m_rcScrDisp[2],
							m_rcScrDisp[3]);
					Graphics graDisp = imgDisp.getGraphics();
					m_canvas.drawTitle(graDisp, m_rcScrDisp, m_rcScrDisp, false);
					float fScaleD = 100f / (float) m_nScale;
					fScaleD *= 100f;
					BSLib.copyScaledOffscr(m_BSImage.m_graBf, imgDisp, m_rcDisp, null, fScaleD, false, false);
					imgDisp.recycle();
				}
			}
			// 表示開始表示遮蔽
			m_BSImage.m_imgDisp = Image.createImage(m_rcDisp[2], m_rcDisp[3]);
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
			BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp,
					m_rcDisp, m_rcScrDisp, false);
			fResult = true;
		}
		catch(Exception e) {
		}
		return fResult;
	}
	protected boolean isVT (){
		return m_fVT;
	}
	/**
	 * 文庫解放.
	 */
	private void exitBunkoview() {
		//画面情報を消去
		if(m_media != null) m_media.stopSound();
		// Waits in 40 ms steps until any running download ends, and stops waiting if the sleep
		// throws, before exitDL is called.
		while(m_dl.isDLFlag()) {
			try {
				Thread.sleep(40);
			} catch (Exception e) {
				break;
			}
		}
		// このビューアでのダウンロード終了
		m_dl.exitDL();
		// オプションメニューなど無効化
		m_canvas.setOptionMenuVisible(false);
		// 戻す
		m_Touch.setTouchDragEnable(true);
		// タッチ操作無効
		m_Touch.setTouchEventEnable(false);
		// しおり無効
		m_bmk.enableSaveBkmk(false);
		//その他利用画像の破棄
		m_BSImage.recycleImages();
		// Drops page data and helper references so they can be collected. Nothing that reads them
		// may be called on this instance afterwards.
		m_pbBunkobin = null;
		m_nBunkoLinkAdr = null ;
		m_nBunkoStrAdr =    null ;
		m_ptScrlBeginDisp =null;
		m_ptScrlEndDisp =null;
		m_ptScrlDisp =null;
		m_chX =	null;
		m_chY =	null;
		m_chW =	null;
		m_chH =	null;
		m_nBunkoKomajumpList = null;
		m_nBunkoBgmCount = 0;
		m_bunkoTrans = null;
		m_bunkoSnd = null;
		m_bunkoEvt = null;
		m_bunkoRScrl = null;
		//ガベージコレクト
		System.gc();
	}

	/**
	 * 文庫ジャンプ.
	 * @param  nKomaNo 表示文庫コマ番号
	 */
	protected boolean bunkoKomajump(int nKomaNo) {
		// Shows page nKomaNo through the same steps as setup: fetch (waiting while it downloads),
		// parse, sound, auto-step, transition or draw, and an automatic bookmark. Returns false on
		// a fetch error or a parse failure.
		m_Touch.setTouchEventEnable(false);
		boolean fResult = false;
		// ファイル取得
		int ret = m_async.asyncGetFile(nKomaNo,false);
		if(ret != 0 && ret!= 1){
		//取得エラー
			m_error.procError(new BSException(ret));
			return fResult;
		}
		//まだダウンロードされていない場合は待つ
		if(ret == 0) {
			m_async.asyncWait(nKomaNo,true);
		}
		if(setupBunkoKoma(nKomaNo,false)) {
			if (!setupBunkoPageSE()) {
				m_bunkoSnd.setupBunkoPageBgm(m_bk_bgmNo, m_nBunkoBgmCount);
			}
			m_bunkoEvt.setupBunkoWaitTimeAutoStep(m_bk_waitTime);
			int  nHyplink = 2;
			if(!setupBunkoTurnover(false,nHyplink)) {
				setBunkoHyplinkIndex(nHyplink);
				drawBunko(m_BSImage.m_graDisp, false);
				m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
			}
			saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,false);
			fResult = true;
		}
		m_Touch.setTouchEventEnable(true);
		return fResult;
	}
	
	/**
	 * 文庫リンク情報取得.
	 * @param nLinkId リンク管理ID
	 * @return ハイパーリンクコード
	 */
	private int getBunkoLinkcode(int nLinkId) {
		// A link record holds a box count byte, then count × 8 bytes of boxes, then a 2-byte code.
		// For example, with count 2 at offset 100 the code is read at 117. Out-of-range ids and
		// the 0 placeholder give 0.
		int nLinkcode = 0;
		if(nLinkId >= 0) {
			if(nLinkId < m_nBunkoLinkCount) {
				int off = m_nBunkoLinkAdr[nLinkId];
				if(off != 0) {
					int cnt = BSLib.getByte(m_pbBunkobin, off);
					off += cnt * 8 + 1;
					if(m_fVT ){
						nLinkcode = BSLib.getUShort(m_pbBunkobin, off);
					}else{
						nLinkcode = BSLib.getUShortR(m_pbBunkobin, off);
					}
				}
			}
		}
		return nLinkcode;
	}

	/**
	 * 文庫文字列取得.
	 * @param nStrId 文字列ID
	 * @return 文字列
	 */
	protected String getBunkoString(int nStrId){
		// A string record holds a 2-byte length followed by that many bytes, decoded with the
		// platform default charset. An id at or above the count, or a decoding exception, gives
		// null.
		String str = null;
		if(nStrId < m_nBunkoStrCount) {
			int off = m_nBunkoStrAdr[nStrId];
			int len = 0;
			if(m_fVT){
				len = BSLib.getUShort(m_pbBunkobin, off);
			}else{
				len = BSLib.getUShortR(m_pbBunkobin, off);
			}
			off += 2;
			try {
				str = new String(m_pbBunkobin, off,  len);
			} catch (Exception e) {
			}
		}
		return str;
	}

	/**
	 * イラスト描画.
	 * @param  g グラフィックス・インターフェース
	 * @param nProcIndex 呼び出し手のプロシジャサブインデックス
	 */
	public void paintBunkoIllust(Graphics g, int nProcIndex) {
		// ワイド用
		if (m_face.isWideMode()) {
			// Uses the same 180-degree wide-mode rotation as paintBunkoview around the event's
			// illustration drawing.
			g.drawCanvasTurn(180f, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2);
		}
		m_bunkoEvt.paintBunkoIllust(g, nProcIndex);
		// ワイド用復帰
		if (m_face.isWideMode()) {
			g.drawCanvasRestore();
		}
	}

	/**.
	 * 1ページ分の情報を取得
	 * @param nKomaNo    文庫コマ番号
	 * @return true:正常, false:異常
	 */
	private boolean setupBunkoKoma(int nKomaNo,boolean fBack) {
		boolean	fResult = false;
		// Rejects page numbers outside 0 .. getFileMax() - 1 before any state changes.
		if (nKomaNo < 0 || nKomaNo >= m_face.getFileMax()) return fResult;
		
		//ファイル取得
		m_pbBunkobin = null ;
		byte[] pbDBFilebuf = m_dl.getFileDB(nKomaNo);
		if(pbDBFilebuf == null) return fResult;
		int nDBFileSize = pbDBFilebuf.length;
		// Decodes a private copy, so the buffer held by m_dl stays unchanged.
		m_pbBunkobin =new byte[nDBFileSize];
		//DB入力バッファをセット
		System.arraycopy(pbDBFilebuf, 0, m_pbBunkobin, 0,nDBFileSize);
		//ファイル復号化
		BSObfuscate.fileDecryption(m_face,m_pbBunkobin,0, 0, OBFUSCATE_DATA);
		// The page number is set before parsing, because the loaders add the link placeholder only
		// when m_nBunkoNo is 0.
		m_nBunkoNo = nKomaNo;

		if(m_fVT) {
			fResult = loadBunkoKoma43(fBack);
		}else{
			fResult = loadBunkoKoma42(fBack);
		}
		if(!fResult) return fResult;
		// Every load leaves no link selected; callers then apply a mode through
		// setBunkoHyplinkIndex, directly or after a transition.
		m_nBunkoLinkIndex	=	-1;
		fResult = true;
		return fResult;
	}

	protected byte[] getBunkobin(){
		return m_pbBunkobin;
	}

	/**
	 * Walks a 42-layout page to set the m_bk_* fields, the link and string offset tables, the
	 * sound table position and the rapid-scroll state, caching images only in rapid-scroll pages.
	 * Returns false on any exception or image decode failure.
	 */
	private boolean loadBunkoKoma42(boolean fBack) {
		boolean fResult = false;
		try {
//作成済み画像の開放
			releaseRSImgcash();
			int off = 0;
			// 開き
			m_bk_swapXY	=	BSLib.getByte(m_pbBunkobin, off + 1);
			off		+=	2;
			// Binding is fixed from the first non-rapid-scroll page only, and the gauge image is
			// rotated at the same time.
			if(isLeftBinding == null && m_bk_swapXY != 2) {
				int tmp = m_bk_swapXY;
				if(m_face.isWideMode()){
					tmp ^= 1;
				}
				isLeftBinding = tmp;
				turnImageTextGauge();
			}
// RGBカラー
			int nR = BSLib.getByte(m_pbBunkobin, off);
			int nG = BSLib.getByte(m_pbBunkobin, off + 1);
			int nB = BSLib.getByte(m_pbBunkobin, off + 2);
			off		+=	3;
			//コマ背景
			m_bk_rgbBack			=	(nG << 8) | nR | (nB << 16);
			//コマ幅高さ
			off	+=	2;
// 初期化
			m_bk_effectNo	= 0;
			m_bk_effectTime	= 0;
			m_bk_bgmNo		= 0;
			m_bk_soundNo	= 0;
			m_bk_waitTime	= 0;
			m_bk_eventNo	= 0;
			m_bk_eventParam	= 0;
			m_bk_frameListCnt	= 0;
			m_bk_frameListOff	= 0;
			// Files past version 4.0 carry an 8-byte block (effect, effect time, BGM, sound, wait,
			// event, event parameter, frame count) followed by the 4-byte frame entries.
			if(m_face.checkFileVersionOver(4,0)) {
				m_bk_effectNo	= BSLib.getByte(m_pbBunkobin, off);
				m_bk_effectTime	= BSLib.getByte(m_pbBunkobin, off + 1);
				m_bk_bgmNo		= BSLib.getByte(m_pbBunkobin, off + 2);
				m_bk_soundNo	= BSLib.getByte(m_pbBunkobin, off + 3);
				m_bk_waitTime	= BSLib.getByte(m_pbBunkobin, off + 4);
				m_bk_eventNo	= BSLib.getByte(m_pbBunkobin, off + 5);
				m_bk_eventParam	= BSLib.getByte(m_pbBunkobin, off + 6);
				m_bk_frameListCnt	= BSLib.getByte(m_pbBunkobin, off + 7);
				off	+=	8;
				m_bk_frameListOff	= off;
				off	+=	  m_bk_frameListCnt * 4;
			}
			int c;
			// The page chart image and its block table are only skipped here; drawBunko42 decodes
			// them when drawing.
			int gifLen = BSLib.getUShortR(m_pbBunkobin, off);
			off += 2;
			if(gifLen > 0){
				off += gifLen;
				c = BSLib.getUShortR(m_pbBunkobin, off);
				off	+=	2;
				off	+=	c;
			}
			// ドローイング情報
			c = BSLib.getByte(m_pbBunkobin, off);
			off++;
			int i;
			//イメージキャッシュ
			if(m_bk_swapXY == 2){
				releaseRSImgcash();
				m_BSImage.m_imgRSImgcash = new Image[c];
			}
			for(i = 0; i <c; i++) {
				off	++;//xoff
				off	++;//yoff
				int jpgLen = BSLib.getUShortR(m_pbBunkobin, off);
				off	+=	2;
				if(m_BSImage.m_imgRSImgcash != null){
					try {
						System.gc();
						m_BSImage.m_imgRSImgcash[i] = Image.createImage(m_pbBunkobin, off, jpgLen);
					} catch(Exception e) {
						return fResult;
					}
				}
				off += jpgLen;
			}
// 編集用情報
			//行数
			c =		BSLib.getByte(m_pbBunkobin, off);
			off++;
			for(i = 0; i < c; i++){
				off++;//top
				off++;//left
				int cc = BSLib.getByte(m_pbBunkobin, off);
				off++;
				for(int j = 0; j < cc; j++) {
					int data =	BSLib.getUShortR(m_pbBunkobin, off);
					off	+=	2;
					int h =  (data >> 3) & 0x07;
					int v =  (data >> 0) & 0x07;
					if(h == 7 && v == 7) {
						off	+=	2;
					}
				}
			}
// リンク情報
			m_nBunkoLinkCount = 0;
			int nLinkCount	= BSLib.getByte(m_pbBunkobin, off);
			off++;
			if(nLinkCount > 0) {
				// Page 0 gets an extra entry 0 with offset 0. For example, 2 links give entries
				// [0, a, b] and a count of 3.
				if(m_nBunkoNo == 0) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount]	= 0;
					m_nBunkoLinkCount++;
				}
				for(i = 0; i < nLinkCount; i++) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount]	= off;
					m_nBunkoLinkCount++;
					c = BSLib.getByte(m_pbBunkobin, off);
					off++;
					off	+=	2;
					off += c * 8;
				}
			}
// 文字列情報
			m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, off);
			off++;
			for(i = 0; i < m_nBunkoStrCount; i++){
				m_nBunkoStrAdr[i] = off;
				c = BSLib.getUShortR(m_pbBunkobin, off);
				off	+=	2;
				off	+=	c;
			}
// サウンド情報
			m_bk_sndtblCount	= 0;
			m_bk_sndtblAdr		= 0;
			if(m_face.checkFileVersionOver(4,0)) {
				m_bk_sndtblCount	= BSLib.getByte(m_pbBunkobin, off);
				off++;
				m_bk_sndtblAdr		= off;
			}
//	RapidScrool初期化
			m_bunkoRScrl.resetFcimgoff();
			m_nBunkoRScrlFrameNo	= 0;
			if(fBack == true) {	// 前コマ用
				m_nBunkoRScrlFrameNo	= m_bk_frameListCnt - 1;
				if(m_nBunkoRScrlFrameNo < 0) m_nBunkoRScrlFrameNo	= 0;
			}
			m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt, m_nBunkoRScrlFrameNo);
			fResult = true;
		} catch(Exception e) {
		}
		return fResult;
	}

	protected int getBunkoRScrlFrameNo() {
		return m_nBunkoRScrlFrameNo;
	}

	protected void setBunkoRScrlFrameNo(int nFrameNo) {
		m_nBunkoRScrlFrameNo	= nFrameNo;
	}

	/**
	 * 文字画像，キー操作文字ブロック情報を取得.
	 * @return true:正常, false:異常
	 */
	private boolean loadBunkoChartbl42() {
		boolean fResult = false;
		InputStream in = null;
		byte[] pbFace = m_face.getFaceBin();
		if(pbFace == null) return fResult;
		try{
			// The int at offset 0 points to a table whose entry at +4+PAGEOFFTBL_BUNKO gives this
			// section's base; a base of 0 means there is no bunko section.
			int nBase = BSLib.getInt(pbFace, 0);
			nBase = BSLib.getInt(pbFace, nBase + 4 + PAGEOFFTBL_BUNKO);
			if(nBase == 0) return fResult;
			int off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL_INFO);
			m_nBunkoIllustCount	=	BSLib.getInt(pbFace, nBase + off + BUNKO_INFO_ILLUSTCNT);
			off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL_CTBL);
			int ctblLen = BSLib.getInt(pbFace, nBase + off);
			off += 4;
			in = new ByteArrayInputStream(pbFace, nBase + off, ctblLen);
			// 画像
			int c = in.read() & 0xFF;
			// 文字画像辞書701
			m_BSImage.m_chImg = new Image[c];
			for(int i = 0; i < c; i++) {
				int len = vyg_read_int(in);
				byte[] img = new byte[len];
				vyg_read_bytes(in, img, len);
				try {
					m_BSImage.m_chImg[i] = Image.createImage(img, 0, len);
				} catch(Exception e) {
					return fResult;
				}
			}
			// 画像ブロック
			c = vyg_read_int(in) / 4;
			// 文字ブロック辞書701
			m_chX =	new int[c];
			m_chY =	new int[c];
			m_chW =	new int[c];
			m_chH =	new int[c];
			for(int i = 0; i < c; i++) {
				m_chX[i] = in.read() & 0xFF;
				m_chY[i] = in.read() & 0xFF;
				m_chW[i] = in.read() & 0xFF;
				m_chH[i] = in.read() & 0xFF;
				//文字サイズ補正
				// 幅が0x80(半角)の場合フラグと判断する
				if(m_chW[i] >= 0x80) {
					m_chX[i] |= 0x100;
					m_chW[i] -= 0x80;
				}
				// 高さが0x80(半角)の場合フラグと判断する
				if(m_chH[i] >= 0x80) {
					m_chX[i] |= 0x200;
					m_chH[i] -= 0x80;
				}
				// 高さが0x40(半角)の場合フラグと判断する
				if(m_chH[i] >= 0x40) {
					m_chX[i] |= 0x400;
					m_chH[i] -= 0x40;
				}
			}
//コマジャンプテーブル
			m_nBunkoKomajumpList	=	 null;
			m_nBunkoKomajumpListCount	=	0;
			if(m_face.checkFileVersionOver(3,4)) {
				c = in.read() & 0xFF;
				m_nBunkoKomajumpListCount	=	c;
				if(m_nBunkoKomajumpListCount > 0) {
					m_nBunkoKomajumpList = new int[c];
					for(int  i = 0; i < c; i++){
						m_nBunkoKomajumpList[i]	=	vyg_read_int(in);
					}
				}
			}
			in.close();
			in = null;
// BGM情報
			m_nBunkoBgmCount = 0;
			if(m_face.checkFileVersionOver(4,0)) {
				// The BGM table is an int count, then entries each made of an int size and its
				// data. For example, sizes 10 and 20 copy 4+10+4+20 = 38 bytes to m_bunkoSnd.
				off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL40_BGM);
				if(off != 0){
					off	+=	nBase;
					m_nBunkoBgmCount = BSLib.getInt(pbFace, off);
					if(m_nBunkoBgmCount != 0){
						off	+=	4;
						int  nEndIndex;
						int  nEndSize	;
						nEndIndex = off;
						for(int i = 0; i < m_nBunkoBgmCount; i++){
							nEndSize = BSLib.getInt(pbFace, nEndIndex);
							nEndIndex += 4;
							nEndIndex += nEndSize;
						}
						int nBunkoBgmTableSize = nEndIndex - off;
						byte[] pbBunkoBgm = new byte[nBunkoBgmTableSize];
						System.arraycopy(pbFace, off, pbBunkoBgm, 0, nBunkoBgmTableSize);
						m_bunkoSnd.setBunkoBgm(pbBunkoBgm);
					}
				}
			}
			System.gc();
			fResult = true;
		} catch(Exception e) {
		} finally {
			try {
				if(in != null) in.close();
			} catch(Exception e) {
			}
		}
		return fResult;
	}
	/**
	 * Reads two bytes as a big-endian value, so 0x01, 0x02 give 258. At end of stream each read
	 * gives -1, which masks to 255.
	 */
	private int vyg_read_int(InputStream in) throws IOException {
		int hi = in.read() & 255;
		int lo = in.read() & 255;
		return (hi * 256) + lo;
	}
	/**
	 * Repeats the read because one call may return fewer bytes than asked. End of stream raises
	 * IOException.
	 */
	private void vyg_read_bytes(InputStream in, byte[] buf, int count) throws IOException {
		int off = 0;
		while(count > 0) {
			int len = in.read(buf, off, count);
			if(len < 0) {
				throw new IOException("read_bytes error");
			}
			off += len;
			count -= len;
		}
	}

	/**
	 * 文庫リンクFrame設定.
	 * @param   nHyplinkReset : setBunkoHyplinkIndex reset
	 */
	void setBunkoHyplinkIndex(int nHyplinkReset) {
		//ハイパーリンクの初期化
		m_nBunkoLinkIndex = 0;
		if(m_nBunkoLinkCount > 0) {
			if(nHyplinkReset == 1) {
				m_nBunkoLinkIndex = m_nBunkoLinkCount - 1;
			}else if (nHyplinkReset == 2) {
				if(m_nBunkoLinkAdr[0] != 0)	m_nBunkoLinkIndex = -1;
			}
		}
	}

	/**
	 * Walks a 43-layout page like loadBunkoKoma42, but with big-endian reads, sizes that depend on
	 * the version byte and no character lines; drawBunko43 reads those lines after the sound
	 * table.
	 */
	private boolean loadBunkoKoma43(boolean fBack) {
		boolean fResult = false;
		try {
//作成済み画像の開放
			releaseRSImgcash();
			int off = 0;
//			ビューア互換
			int bk_version = BSLib.getByte(m_pbBunkobin, off);
			
			off++;
			// 開き
			m_bk_swapXY	=	BSLib.getByte(m_pbBunkobin, off);
			off		+=	1;
			if(isLeftBinding == null && m_bk_swapXY != 2) {
				int tmp = m_bk_swapXY;
				if(m_face.isWideMode()){
					tmp ^= 1;
				}
				isLeftBinding = tmp;
				turnImageTextGauge();
			}
// RGBカラー
			int nR = BSLib.getByte(m_pbBunkobin, off);
			int nG = BSLib.getByte(m_pbBunkobin, off + 1);
			int nB = BSLib.getByte(m_pbBunkobin, off + 2);
			off		+=	3;
			//コマ背景
			m_bk_rgbBack			=	(nG << 8) | nR | (nB << 16);
			//コマ幅高さ
			off	+=	2;
// 初期化
			m_bk_effectNo	= 0;
			m_bk_effectTime	= 0;
			m_bk_bgmNo		= 0;
			m_bk_soundNo	= 0;
			m_bk_waitTime	= 0;
			m_bk_eventNo	= 0;
			m_bk_eventParam	= 0;
			m_bk_frameListCnt	= 0;
			m_bk_frameListOff	= 0;
			if(m_face.checkFileVersionOver(4,0)) {
				m_bk_effectNo	= BSLib.getByte(m_pbBunkobin, off);
				m_bk_effectTime	= BSLib.getByte(m_pbBunkobin, off + 1);
				m_bk_bgmNo		= BSLib.getByte(m_pbBunkobin, off + 2);
				m_bk_soundNo	= BSLib.getByte(m_pbBunkobin, off + 3);
				m_bk_waitTime	= BSLib.getByte(m_pbBunkobin, off + 4);
				m_bk_eventNo	= BSLib.getByte(m_pbBunkobin, off + 5);
				m_bk_eventParam	= BSLib.getByte(m_pbBunkobin, off + 6);
				m_bk_frameListCnt	= BSLib.getByte(m_pbBunkobin, off + 7);
				off	+=	8;
				m_bk_frameListOff	= off;
				off	+=	  m_bk_frameListCnt * 4;
			}
			int c;
			int gifLen;
			if(bk_version < 6){
				gifLen = BSLib.getUShort(m_pbBunkobin, off);
				off += 2;
			}else{
				gifLen = BSLib.getInt(m_pbBunkobin, off);
				off += 4;
			}
			if(gifLen > 0){
				off += gifLen;
				c = BSLib.getUShort(m_pbBunkobin, off);
				off	+=	2;
				if(bk_version < 6){
					off	+=	c * 4;
				}else{
					off	+=	c * 6;
				}
			}
			// ドローイング情報
			c = BSLib.getByte(m_pbBunkobin, off);
			off++;
			int i;
			//イメージキャッシュ
			if(m_bk_swapXY == 2){
				releaseRSImgcash();
				m_BSImage.m_imgRSImgcash = new Image[c];
			}
			for(i = 0; i <c; i++) {
				// Skips the two 2-byte signed positions that drawBunko43 reads.
				off	+=	4;//xoff yoff
				int jpgLen ;
				if(bk_version < 6){
					jpgLen = BSLib.getUShort(m_pbBunkobin, off);
					off	+=	2;
				}else{
					jpgLen = BSLib.getInt(m_pbBunkobin, off);
					off	+=	4;
				}
				if(m_BSImage.m_imgRSImgcash != null){
					try {
						m_BSImage.m_imgRSImgcash[i] = Image.createImage(m_pbBunkobin, off, jpgLen);
					} catch(Exception e) {
						return fResult;
					}
				}
				off += jpgLen;
			}
// リンク情報
			m_nBunkoLinkCount = 0;
			int nLinkCount	= BSLib.getByte(m_pbBunkobin, off);
			off++;
			if(nLinkCount > 0) {
				if(m_nBunkoNo == 0) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount]	= 0;
					m_nBunkoLinkCount++;
				}
				for(i = 0; i < nLinkCount; i++) {
					m_nBunkoLinkAdr[m_nBunkoLinkCount]	= off;
					m_nBunkoLinkCount++;
					c = BSLib.getByte(m_pbBunkobin, off);
					off++;
					off	+=	2;
					off += c * 8;
				}
			}
// 文字列情報
			m_nBunkoStrCount = BSLib.getByte(m_pbBunkobin, off);
			off++;
			for(i = 0; i < m_nBunkoStrCount; i++){
				m_nBunkoStrAdr[i] = off;
				c = BSLib.getUShort(m_pbBunkobin, off);
				off	+=	2;
				off	+=	c;
			}
// サウンド情報
			m_bk_sndtblCount	= 0;
			m_bk_sndtblAdr		= 0;
			// The sound table is read in every 43 page: a count byte, then entries each made of a
			// 4-byte length and data.
			m_bk_sndtblCount	= BSLib.getByte(m_pbBunkobin, off);
			off++;
			m_bk_sndtblAdr		= off;
			for(i = 0; i < m_bk_sndtblCount; i++) {
				c = BSLib.getInt(m_pbBunkobin, off);
				off += 4;
				off += c;
			}
//	RapidScrool初期化
			m_bunkoRScrl.resetFcimgoff();
			m_nBunkoRScrlFrameNo	= 0;
			if(fBack == true) {	// 前コマ用
				m_nBunkoRScrlFrameNo	= m_bk_frameListCnt - 1;
				if(m_nBunkoRScrlFrameNo < 0) m_nBunkoRScrlFrameNo	= 0;
			}
			m_bunkoRScrl.bunkoRScrlFramePos(m_bk_frameListCnt, m_nBunkoRScrlFrameNo);
			fResult = true;
		} catch(Exception e) {
		}
		return fResult;
	}
	
	/**
	 * 文字画像，キー操作文字ブロック情報を取得.(電書協形式)
	 * @return true:正常, false:異常
	 */
	private boolean loadBunkoChartbl43() {
		boolean fResult = false;
		byte[] pbFace = m_face.getFaceBin();
		if(pbFace == null) return fResult;
		try{
			// Finds the section the same way as loadBunkoChartbl42, but reads the table in place.
			// The +4 skips the table's length field.
			int nBase = BSLib.getInt(pbFace, 0);
			nBase = BSLib.getInt(pbFace, nBase + 4 + PAGEOFFTBL_BUNKO);
			if(nBase == 0) return fResult;
			int off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL_INFO);
			m_nBunkoIllustCount	=	BSLib.getInt(pbFace, nBase + off + BUNKO_INFO_ILLUSTCNT);
			off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL_CTBL) + nBase + 4;
			// 画像
			int c  = BSLib.getByte(pbFace, off);
			off++;
			// 文字画像辞書701
			m_BSImage.m_chImg = new Image[c];
			for(int i = 0; i < c; i++) {
				int len;
				// Smartphone builds use 4-byte image lengths and 6-byte block entries; other
				// builds use 2-byte lengths and 5-byte entries with a 2-byte X.
				if(m_face.isSmartphone()){
					len = BSLib.getInt(pbFace, off);
					off += 4;
				}else{
					len = BSLib.getUShort(pbFace, off);
					off += 2;
				}
				try {
					m_BSImage.m_chImg[i] = Image.createImage(pbFace, off, len);
				} catch(Exception e) {
					return fResult;
				}
				off += len;
			}
			// 画像ブロック
			c = BSLib.getUShort(pbFace, off);
			off += 2;
			// 文字ブロック辞書701
			m_chX =	new int[c];
			m_chY =	new int[c];
			m_chW =	new int[c];
			m_chH =	new int[c];
			for(int i = 0; i < c; i++) {
				if(m_face.isSmartphone()){
					m_chX[i] = BSLib.getByte(pbFace, off);
					off++;
				}else{
					m_chX[i] = BSLib.getUShort(pbFace, off);
					off += 2;
				}
				m_chY[i] = BSLib.getByte(pbFace, off);
				off++;
				m_chW[i] = BSLib.getByte(pbFace, off);
				off++;
				m_chH[i] = BSLib.getByte(pbFace, off);
				off++;
				if(m_face.isSmartphone()){
					int xy			= BSLib.getByte(pbFace, off);
					off++;
					int wh			= BSLib.getByte(pbFace, off);
					off++;
					// 上位ビットを加算する
					m_chX[i] +=	((short)(xy & 0xF0) << 4);
					m_chY[i] +=	((short)(xy & 0x0F) << 8);
					m_chW[i] +=	((short)(wh & 0xF0) << 4);
					m_chH[i] +=	((short)(wh & 0x0F) << 8);
				}
			}
//コマジャンプテーブル
			m_nBunkoKomajumpList	=	 null;
			m_nBunkoKomajumpListCount	=	0;
			m_nBunkoKomajumpListCount	=	BSLib.getByte(pbFace, off);
			off++;
			if(m_nBunkoKomajumpListCount > 0) {
				m_nBunkoKomajumpList = new int[m_nBunkoKomajumpListCount];
				for(int  i = 0; i < m_nBunkoKomajumpListCount; i++){
					m_nBunkoKomajumpList[i]	= BSLib.getUShort(pbFace, off);
					off += 2;
				}
			}
// BGM情報
			m_nBunkoBgmCount = 0;
			off = BSLib.getInt(pbFace, nBase + BUNKO_OFFTBL40_BGM);
			if(off != 0){
				off	+=	nBase;
				m_nBunkoBgmCount = BSLib.getInt(pbFace, off);
				if(m_nBunkoBgmCount != 0){
					off	+=	4;
					int  nEndIndex;
					int  nEndSize	;
					nEndIndex = off;
					for(int i = 0; i < m_nBunkoBgmCount; i++){
						nEndSize = BSLib.getInt(pbFace, nEndIndex);
						nEndIndex += 4;
						nEndIndex += nEndSize;
					}
					int nBunkoBgmTableSize = nEndIndex - off;
					byte[] pbBunkoBgm = new byte[nBunkoBgmTableSize];
					System.arraycopy(pbFace, off, pbBunkoBgm, 0, nBunkoBgmTableSize);
					m_bunkoSnd.setBunkoBgm(pbBunkoBgm);
				}
			}
			System.gc();
			fResult = true;
		} catch(Exception e) {
			return fResult;
		}
		return fResult;
	}
	
	protected int getBunkoIllustCount(){
		return m_nBunkoIllustCount;
	}

		/**
		 * rapid scrollイメージキャッシュ用画像解放
		 */
		private void releaseRSImgcash(){
			BSLib.releaseRSImgcash(m_BSImage.m_imgRSImgcash);
			m_BSImage.m_imgRSImgcash = null;
		}

	private boolean	setupBunkoPageSE() {
		// Returns true when the page sound effect was set up; callers start page background music
		// only when it returns false.
		return m_bunkoSnd.setupBunkoPageSE(m_bk_sndtblAdr, m_bk_sndtblCount, m_pbBunkobin, m_bk_soundNo);
	}

	protected boolean	setupBunkoSE(int nSENo, int nSELoop, boolean fAAC) {
		return m_bunkoSnd.setupBunkoSE(m_bk_sndtblAdr, m_bk_sndtblCount, nSENo, nSELoop, fAAC);
	}

	/**
	 * Draws the current page into g through the drawer that matches the file version chosen in
	 * setupBunkoview.
	 */
	private void drawBunko(Graphics g, boolean fRealdisp) {
		if(m_fVT){
			drawBunko43(g,fRealdisp);
		}else{
			drawBunko42(g,fRealdisp);
		}
	}
	
	protected void drawBunko() {
		drawBunko(m_BSImage.m_graDisp,false);
	}

	private void drawBunko42(Graphics g, boolean fRealdisp) {
		try {
			if(m_pbBunkobin != null) {
				// コマ背景
				BSLib.fillOffscr(null, g, m_bk_rgbBack, m_rcDisp, m_rcScrDisp,fRealdisp);
				// Skips the 7 header bytes: 2 mode bytes, 3 colour bytes and 2 size bytes,
				// matching loadBunkoKoma42.
				int off = 7;		// offset
				if(m_face.checkFileVersionOver(4,0)) {
					int nCount = BSLib.getByte(m_pbBunkobin, off + 7);
					off	+=	8;
					off	+=	  nCount * 4;
				}
// チャート情報
				int pngLen = (m_pbBunkobin[off] & 0xFF) * 256 + (m_pbBunkobin[off + 1] & 0xFF);
				off += 2;
				Image pi  = null;
				// 画像ブロック
				int[] tX = null;
				int[] tY = null;
				int[] tW = null;
				int[] tH = null;
				if(pngLen > 0) {
					try {
						pi = Image.createImage(m_pbBunkobin, off, pngLen);
					} catch(Exception e) {
						return;
					}
					off += pngLen;
					int c = (m_pbBunkobin[off] & 0xFF) * 256 + (m_pbBunkobin[off + 1] & 0xFF);
					off += 2;
					// The table length is in bytes at 4 bytes per block, the same as in the shared
					// dictionary.
					c /= 4;
					tX =	new int[c];
					tY =	new int[c];
					tW =	new int[c];
					tH =	new int[c];
					for(int i = 0; i < c; i++) {
						tX[i] = m_pbBunkobin[off++] & 0xFF;
						tY[i] = m_pbBunkobin[off++] & 0xFF;
						tW[i] = m_pbBunkobin[off++] & 0xFF;
						tH[i] = m_pbBunkobin[off++] & 0xFF;
						//文字サイズ補正
						// 幅が0x80(半角)の場合フラグと判断する
						if(tW[i] >= 0x80) {
							tX[i] |= 0x100;
							tW[i] -= 0x80;
						}
						// 高さが0x80(半角)の場合フラグと判断する
						if(tH[i] >= 0x80) {
							tX[i] |= 0x200;
							tH[i] -= 0x80;
						}
					}
				}
// 画像情報
				BSLib.clipOffscr(g, 0, 0, m_rcDisp[2], m_rcDisp[3], m_rcDisp, m_rcScrDisp, m_rcRealDisp,fRealdisp);
				int rcDisp[] = new int[4];
				int rcImg[] = new int[4];
				int rcDst[] = new int[4];
				BSLib.setRECT(rcDisp, 0, 0, m_rcDisp[2], m_rcDisp[3]);
				int c = m_pbBunkobin[off++] & 0xFF;
				for(int i = 0; i < c; i++) {
					int x = m_pbBunkobin[off++] & 0xFF;
					int y = m_pbBunkobin[off++] & 0xFF;
					// In rapid-scroll pages of version 4.0 and later, positions are stored in
					// units of 8 pixels, so 3 becomes 24.
					if (m_face.checkFileVersionOver(4,0) && m_bk_swapXY == 2) {
						x *= 8;
						y *= 8;
					}
					int jpgLen = (m_pbBunkobin[off] & 0xFF) * 256 + ( m_pbBunkobin[off + 1] & 0xFF);
					off += 2;
					int ptFcimgOff[] = new int[2];
					m_bunkoRScrl.getFcimgoff(ptFcimgOff);
					x -= ptFcimgOff[0];
					y -= ptFcimgOff[1];
					// Without a cache each image is decoded, drawn and recycled. Only the part
					// that intersects the display is drawn in both paths.
					if(m_BSImage.m_imgRSImgcash == null) {
						Image  img2 = null;
						try {
							img2 = Image.createImage(m_pbBunkobin, off, jpgLen);
						} catch(Exception e) {
							img2 = null;
							rcDisp = null;
							rcImg = null;
							rcDst = null;
							System.gc();
							return;
						}
						off += jpgLen;
						BSLib.setRECT(rcImg, x, y, img2.getWidth(), img2.getHeight());
						if(BSLib.intersectRect(rcDst, rcDisp, rcImg)) {
							g.drawRegion(img2, rcDst[0] - rcImg[0], rcDst[1] - rcImg[1], rcDst[2], rcDst[3], 0, rcDst[0], rcDst[1], Graphics.LEFT | Graphics.TOP);
						}
						img2.recycle();
					} else{
						off += jpgLen;
						BSLib.setRECT(rcImg, x, y, m_BSImage.m_imgRSImgcash[i].getWidth(), m_BSImage.m_imgRSImgcash[i].getHeight());
						if(BSLib.intersectRect(rcDst, rcDisp, rcImg)){
							g.drawRegion(m_BSImage.m_imgRSImgcash[i],
										rcDst[0]- rcImg[0], rcDst[1]- rcImg[1], rcDst[2], rcDst[3],
										0, rcDst[0], rcDst[1],Graphics.LEFT | Graphics.TOP);
						}
					}
				}
				// メモリ解放
				rcDisp = null;
				rcImg = null;
				rcDst = null;
// 編集用情報
				int lineCount = m_pbBunkobin[off++] & 0xFF;
				for(int i = 0; i < lineCount; i++) {
					int top = m_pbBunkobin[off++] & 0xFF;
					int left = m_pbBunkobin[off++] & 0xFF;
					int charCount = m_pbBunkobin[off++] & 0xFF;
					for(int j = 0; j < charCount; j++) {
						// Splits a code into index (bits 6 and up), h (bits 3–5) and v (bits 0–2).
						// For example, 0x0152 gives index 5, h 2 and v 2.
						int data = (m_pbBunkobin[off++] & 0xFF) * 256 + (m_pbBunkobin[off++] & 0xFF);
						int index = data >> 6;
						int h = (data >> 3) & 0x07;
						int v = (data >> 0) & 0x07;
						// h and v both 7 is an escape to explicit h and v bytes. An h of 0x80 or
						// more adds 1024 to the index and is reduced modulo 0x80.
						if(h == 7 && v == 7) {
							h = m_pbBunkobin[off++] & 0xFF;
							v = m_pbBunkobin[off++] & 0xFF;
							if(h >= 0x80) {
								index += 1024;
							}
							h %= 0x80; 
						}
						v -= 2;
						int x;
						int y;
						int width;
						int height;
						Image ci;
						// Indices within the shared dictionary take images from m_chImg, where x /
						// 240 picks the image and x % 240 is the offset, so x=500 gives image 2
						// and offset 20. Higher indices use the page table and its image.
						if(index < m_chX.length) {
							x = m_chX[index];
							y = m_chY[index];
							width = m_chW[index];
							height = m_chH[index];
							ci = m_BSImage.m_chImg[x / 240];
							x %= 240;
						} else {
							index -= m_chX.length;
							x = tX[index];
							y = tY[index];
							width = tW[index];
							height = tH[index];
							ci = pi;
						}
						// With mode 0 text advances down from (left+h, top+v). Otherwise the same
						// values are drawn with the axes swapped.
						if(m_bk_swapXY == 0) {
							BSLib.clipOffscr(g, left + h, top + v, width, height, m_rcDisp, m_rcScrDisp, m_rcRealDisp,fRealdisp);
							g.drawImage(ci, left + h - x, top + v - y, Graphics.LEFT | Graphics.TOP);
						} else {
							BSLib.clipOffscr(g, top + v, left + h, height, width, m_rcDisp, m_rcScrDisp, m_rcRealDisp,fRealdisp);
							g.drawImage(ci, top + v - x, left + h - y, Graphics.LEFT | Graphics.TOP);
						}
						// Each glyph moves the line position by its v offset plus its height.
						top += v + height;
					}
				}
				// Removes the glyph clip, and then draws the link boxes on top.
				BSLib.clipOffscr(g, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp,fRealdisp);
				if(pi != null) try { pi.getBitmap().recycle(); } catch(Exception e) { }
				drawBunkoHyperlinkBox(g,fRealdisp);
			}
		} catch(Exception e) {
		}
	}

	private void drawBunko43(Graphics g, boolean fRealdisp) {
		try {
			if (m_pbBunkobin != null) {
				int[] rcDisp2 = new int[4];
				// When zoomed out, drawing goes to an off-screen image sized by zoomScrtoDisp and
				// is scaled down at the end; otherwise it is sized like m_rcDisp.
				if (BSLib.isZoom(m_nScale) == ZOOM_OUT) {
					BSLib.zoomScrtoDisp(rcDisp2, m_rcDisp, m_nScale, ZOOM_OUT);
				} else {
					BSLib.copyRECT(rcDisp2, m_rcDisp);
				}
				// The off-screen image is created once and reused for later pages.
				if (m_BSImage.m_imgOff == null || m_BSImage.m_graOff == null) {
					m_BSImage.m_imgOff = Image.createImage(rcDisp2[2],
							rcDisp2[3]);
					m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
				}
				// コマ背景
				BSLib.fillOffscr(null, g, m_bk_rgbBack, m_rcDisp, m_rcScrDisp,
						fRealdisp);
				BSLib.fillOffscr(null, m_BSImage.m_graOff, m_bk_rgbBack,
						rcDisp2, rcDisp2, fRealdisp);
				// チャート情報
				int off = 0;
				// ビューア互換
				int bk_version = BSLib.getByte(m_pbBunkobin, off);
				off += 7;

				// The frame count sits at byte 7+7 = 14, and the 8-byte block after byte 7 is
				// assumed present.
				int nCount = BSLib.getByte(m_pbBunkobin, off + 7);
				off += 8;
				off += nCount * 4;

				int pngLen;
				if (bk_version < 6) {
					pngLen = BSLib.getUShort(m_pbBunkobin, off);
					off += 2;
				} else {
					pngLen = BSLib.getInt(m_pbBunkobin, off);
					off += 4;
				}
				Image pi = null;
				// 画像ブロック
				int[] tX = null;
				int[] tY = null;
				int[] tW = null;
				int[] tH = null;
				if (pngLen > 0) {
					try {
						pi = Image.createImage(m_pbBunkobin, off, pngLen);
					} catch (Exception e) {
						return;
					}
					off += pngLen;
					int c = BSLib.getUShort(m_pbBunkobin, off);
					off += 2;
					tX = new int[c];
					tY = new int[c];
					tW = new int[c];
					tH = new int[c];
					for (int i = 0; i < c; i++) {
						tX[i] = BSLib.getByte(m_pbBunkobin, off);
						off++;
						tY[i] = BSLib.getByte(m_pbBunkobin, off);
						off++;
						tW[i] = BSLib.getByte(m_pbBunkobin, off);
						off++;
						tH[i] = BSLib.getByte(m_pbBunkobin, off);
						off++;
						if (bk_version >= 6) {
							int xy = BSLib.getByte(m_pbBunkobin, off);
							off++;
							int wh = BSLib.getByte(m_pbBunkobin, off);
							off++;

							tX[i] += ((xy & 0xF0) << 4); // 文字左上位置xをセット
							tY[i] += ((xy & 0x0F) << 8); // 文字左上位置yをセット
							tW[i] += ((wh & 0xF0) << 4);
							tH[i] += ((wh & 0x0F) << 8);
						}
					}
				}
				// 画像情報
				int disp_xoff = 0;
				int disp_yoff = 0;

				int rcDisp[] = new int[4];
				int rcImg[] = new int[4];
				int rcDst[] = new int[4];

				BSLib.setRECT(rcDisp, 0, 0, rcDisp2[2], rcDisp2[3]);
				BSLib.clipOffscr(m_BSImage.m_graOff, rcDisp, rcDisp2, m_rcScrDisp, m_rcRealDisp,fRealdisp);

				int c = BSLib.getByte(m_pbBunkobin, off);
				off++;
				int ptFcimgOff[] = new int[2];
				for (int i = 0; i < c; i++) {
					// Positions are signed 2-byte values, so images may start left of or above the
					// page.
					int x = BSLib.getShort(m_pbBunkobin, off);
					off += 2;
					int y = BSLib.getShort(m_pbBunkobin, off);
					off += 2;
					int jpgLen;
					if (bk_version < 6) {
						jpgLen = BSLib.getUShort(m_pbBunkobin, off);
						off += 2;
					} else {
						jpgLen = BSLib.getInt(m_pbBunkobin, off);
						off += 4;
					}
					m_bunkoRScrl.getFcimgoff(ptFcimgOff);
					x += disp_xoff;
					x -= ptFcimgOff[0];
					y += disp_yoff;
					y -= ptFcimgOff[1];
					if (m_BSImage.m_imgRSImgcash == null) {
						Image img2 = null;
						try {
							img2 = Image.createImage(m_pbBunkobin, off, jpgLen);
						} catch (Exception e) {
							return;
						}
						off += jpgLen;
						BSLib.setRECT(rcImg, x, y, img2.getWidth(), img2
								.getHeight());
						if (BSLib.intersectRect(rcDst, rcDisp, rcImg)) {
							m_BSImage.m_graOff
									.drawRegion(img2, rcDst[0] - rcImg[0],
											rcDst[1] - rcImg[1], rcDst[2],
											rcDst[3], 0, rcDst[0], rcDst[1],
											Graphics.LEFT | Graphics.TOP);
						}
						img2.recycle();
					} else {
						off += jpgLen;
						BSLib.setRECT(rcImg, x, y,
								m_BSImage.m_imgRSImgcash[i].getWidth(),
								m_BSImage.m_imgRSImgcash[i].getHeight());
						if (BSLib.intersectRect(rcDst, rcDisp, rcImg)) {
							m_BSImage.m_graOff.drawRegion(
									m_BSImage.m_imgRSImgcash[i], rcDst[0]
											- rcImg[0], rcDst[1] - rcImg[1],
									rcDst[2], rcDst[3], 0, rcDst[0], rcDst[1],
									Graphics.LEFT | Graphics.TOP);
						}
					}
				}
				// メモリ解放
				rcDisp = null;
				rcImg = null;
				rcDst = null;
// リンク情報
				int nLinkCount = BSLib.getByte(m_pbBunkobin, off);
				off++;
				if (nLinkCount > 0) {
					for (int i = 0; i < nLinkCount; i++) {
						c = BSLib.getByte(m_pbBunkobin, off);
						off++;
						off += c * 8 + 2;
					}
				}
// 文字列情報
				int nStringCount = BSLib.getByte(m_pbBunkobin, off);
				off++;
				for (int i = 0; i < nStringCount; i++) {
					c = BSLib.getUShort(m_pbBunkobin, off);
					off += 2;
					off += c;
				}
// サウンド情報
				int nSoundCount = BSLib.getByte(m_pbBunkobin, off);
				off += 1;
				for (int i = 0; i < nSoundCount; i++) {
					c = BSLib.getInt(m_pbBunkobin, off);
					off += 4;
					off += c;
				}

				// In mode 0 the pen starts at the clip frame width on x; otherwise it starts at 0.
				int l_posx = 0;
				int l_posy = 0;
				if (m_bk_swapXY == 0) {
					l_posx = m_face.getClipFrameW();
					l_posy = 0;
				}

				// 編集用情報
				while (true) {
					// 使用コマンド=0,こまIndexNo(2byte), 1-2usIndex,2-2byte-X,Y=256位置, 3-2byte with OffSet
					int p = BSLib.getUShort(m_pbBunkobin, off);
					off += 2;
					if (p == 0xffff)
						break;
					switch (p & 0xc000) {
					case 0xc000:
						break;
					case 0x8000:
						// 相対位置指定(1byte)後に文字描画
						int pp = BSLib.getByte(m_pbBunkobin, off);
						off++;
						int n = (pp & 0xf0) >> 4;
						if ((n & 0x8) != 0) {
							l_posx += n - 16;
						} else {
							l_posx += n;
						}
						n = pp & 0xf;
						if ((n & 0x8) != 0) {
							l_posy += n - 16;
						} else {
							l_posy += n;
						}
						break;
					case 0x4000:
						// 相対位置指定のみ
						n = (p & 0x3f80) >> 7;
						if ((n & 0x40) != 0) {
							l_posx += n - 128;
						} else {
							l_posx += n;
						}
						n = (p & 0x7f);
						if ((n & 0x40) != 0) {
							l_posy += n - 128;
						} else {
							l_posy += n;
						}
						continue;
					case 0x0000:
						// Set This Position
						l_posx = (p & 0x7ff);
						l_posy = (p & 0x3800) >> 3;
						l_posy |= BSLib.getByte(m_pbBunkobin, off);
						off++;
						continue;
					}

					int x, y, width, height;
					Image ci;
					// The low 14 bits select a shared-dictionary block, or a page block after the
					// dictionary size. The image index is x divided by the clip frame width.
					int idx = p & 0x3fff;
					if (idx < m_chX.length) {
						x = m_chX[idx];
						y = m_chY[idx];
						width = m_chW[idx];
						height = m_chH[idx];
						ci = m_BSImage.m_chImg[(x / m_face.getClipFrameW())];
						x %= m_face.getClipFrameW();
					} else {
						idx -= m_chX.length;
						x = tX[idx];
						y = tY[idx];
						width = tW[idx];
						height = tH[idx];
						ci = pi;
					}
					BSLib.clipOffscr(m_BSImage.m_graOff, l_posx, l_posy, width,
							height, rcDisp2, m_rcScrDisp, m_rcRealDisp,fRealdisp);
					m_BSImage.m_graOff.drawImage(ci, l_posx - x + disp_xoff,
							l_posy - y + disp_yoff, Graphics.LEFT | Graphics.TOP);
					// After each glyph the pen moves down by its height in mode 0, or right by its
					// width otherwise.
					if (m_bk_swapXY == 0)
						l_posy += height;
					else
						l_posx += width;
				}

				BSLib.clipOffscr(m_BSImage.m_graOff, null, rcDisp2, m_rcScrDisp,
						m_rcRealDisp,fRealdisp);
				if (pi != null)
					pi.recycle();
				if (BSLib.isZoom(m_nScale) == ZOOM_OUT) {
					boolean optimaizeRect = false;
					if(m_canvas.isScroll()) {
						optimaizeRect = true;
					}
					BSLib.copyWide(g, m_BSImage.m_imgOff, null, rcDisp2, m_rcDisp, m_nScale, optimaizeRect);
				} else {
					BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, g, rcDisp2,
							m_rcScrDisp,fRealdisp);
				}
				rcDisp2 = null;
				drawBunkoHyperlinkBox(g,fRealdisp);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * リンクＦＲＡＭＥ描画.
	 * @param g グラフィックス・インターフェース
	 */
	private void drawBunkoHyperlinkBox(Graphics g, boolean fRealdisp) {
		try {
			// Boxes are drawn only when a real link is selected: its boxes are framed, then every
			// link's boxes are filled. With the placeholder selected nothing is drawn.
			if(0 <= m_nBunkoLinkIndex && m_nBunkoLinkIndex < m_nBunkoLinkCount) {
				if(drawBunkoHyperlinkRect(g,fRealdisp)) {
					for(int i = 0; i < m_nBunkoLinkCount; i++) {
						drawBunkoHyperlinkFill(i, g,fRealdisp);
					}
				}
			}
		} catch(Exception e) {
		}
	}
	
	/**
	 * リンクエリア枠描画.
	 * @param g グラフィックス・インターフェース
	 */
	private boolean drawBunkoHyperlinkRect(Graphics g, boolean fRealdisp) {
		// Frames each box of the selected link that has positive width and height. Returns false
		// for the 0-offset placeholder.
		int off = m_nBunkoLinkAdr[m_nBunkoLinkIndex];
		if(off != 0) {
			int rect[] = new int[4];
			//描画範囲
			int cnt = BSLib.getByte(m_pbBunkobin, off);
			off++;
			for(int i = 0; i < cnt; i++) {
				getBunkoHyperlinkBox(rect, off);
				if(rect[2] > 0 && rect[3] > 0) {
					BSLib.frameOffscr(rect, g, 0xff, m_rcDisp, m_rcScrDisp,fRealdisp);
				}
				off += 8;
			}
			rect =	null;
			return true;
		}
		return false;
	}
	
	/**
	 * リンクＦＲＡＭＥ描画.
	 * @param g グラフィックス・インターフェース
	 */
	private void drawBunkoHyperlinkFill(int nLinkIndex, Graphics g, boolean fRealdisp) {
		int off = m_nBunkoLinkAdr[nLinkIndex];
		if(off != 0) {
			//BOXカラー
			final int LINKCOL  = 0x0000FF;
			final int LINKALPHA = 0x33;
			int rect[] = new int[4];
			//描画範囲
			int cnt = BSLib.getByte(m_pbBunkobin, off);
			off++;
			for(int i = 0; i < cnt; i++) {
				getBunkoHyperlinkBox(rect, off);
				if(rect[2] > 0 && rect[3] > 0) {
					// The colour carries the alpha in its top byte, giving 0x330000FF, so the fill
					// lets the text show through.
					BSLib.fillOffscr(rect, g, LINKCOL|(LINKALPHA<<24), m_rcDisp, m_rcScrDisp,fRealdisp);
				}
				off += 8;
			}
			rect =	null;
		}
	}
	
	/**
	 * リンクエリアボックス取得.
	 * @param  rcDst 表示矩形リンクエリアボックス
	 * @param  nOff リンクエリアボックス情報オフセット
	 */
	private void getBunkoHyperlinkBox(int rcDst[], int nOff) {
		// Reads four signed 2-byte values (x, y, w, h) from a box and scales them from page to
		// display coordinates. A read failure is only logged, and rcDst keeps whatever values it
		// held.
		try {
			if(m_fVT){
				rcDst[0] = BSLib.getShort(m_pbBunkobin, nOff);
				rcDst[1] = BSLib.getShort(m_pbBunkobin, nOff + 2);
				rcDst[2] = BSLib.getShort(m_pbBunkobin, nOff + 4);
				rcDst[3] = BSLib.getShort(m_pbBunkobin, nOff + 6);
			}else{
				rcDst[0] = BSLib.getShortR(m_pbBunkobin, nOff);
				rcDst[1] = BSLib.getShortR(m_pbBunkobin, nOff + 2);
				rcDst[2] = BSLib.getShortR(m_pbBunkobin, nOff + 4);
				rcDst[3] = BSLib.getShortR(m_pbBunkobin, nOff + 6);
			}
			BSLib.zoomRECT(rcDst, rcDst, m_nScale, ZOOM_OUT);
		} catch(Exception e) {
			final boolean f = (m_pbBunkobin != null) ? true : false;
			Log.e("getBunkoHyperlinkBox", "m_pbBunkobin=" + f + ", nOff=" + nOff + "");
		}
	}

	/**
	 * 文庫ゲージ描画.
	 * @param g グラフィックス・インターフェース
	 */
	private void drawBunkoGauge(Graphics g, boolean fRealdisp) {
		// The page-progress gauge is not drawn in rapid-scroll pages.
		if(m_bk_swapXY != 2){
			int nNow = m_nBunkoNo;
			int nMax = m_face.getFileMax() - 1;
			// With a single file nMax would be 0, so it is set to 1 to avoid division by zero.
			if(nMax == 0) nMax = 1;
			int nLX1 =0, nLX2, nLY1, nLY2, nPX, nPY;
			int rcDisp[] = new int[4];
			int rcScrDisp[] = new int[4];
			int nAlign = 0;
			BSLib.zoomRECT(rcDisp, m_rcDisp, m_nScale, ZOOM_IN); 
			BSLib.copyRECT(rcScrDisp, m_rcScrDisp);
			if(!m_face.isWideMode()) {
				// Places the marker proportionally and mirrors it for mode 0. For example, with 11
				// files, page 2 and width 300, nPX is 300×2/10 = 60, and mode 0 gives 240.
				nPX = (rcDisp[2] * nNow) / nMax;
				if(m_bk_swapXY == 0) nPX = rcDisp[2] - nPX;
				nPY  = rcDisp[3];
				nLY1 = rcScrDisp[3];
				nLX2  = rcScrDisp[2];
				nLY2 = rcScrDisp[3];
				nAlign = 33;
			} else {
				nPY = (rcDisp[3] * nNow) / nMax;
				if(m_bk_swapXY == 0) nPY = rcDisp[3] - nPY;
				nPX  = rcDisp[2];
				nLX1 = rcScrDisp[2];
				nLY1 = 0;
				nLX2  = rcScrDisp[2];
				nLY2 = rcScrDisp[3];
				nAlign = 18;
			}
			BSLib.putResImage(g,m_BSImage.m_resImg[ResImage.TXT_GAUGE.ordinal()], nPX, nPY, nAlign, rcScrDisp[0],rcScrDisp[1] ,fRealdisp);
			
			BSLib.lineOffscr(nLX1, nLY1, nLX2, nLY2, g, BK_GAUGE_COL, rcScrDisp[0], rcScrDisp[1],fRealdisp);
		}
	}

	/**
	 * Starts a page effect only for forward moves in non-rapid-scroll pages whose effect number
	 * and time are both nonzero. Otherwise returns false so the caller draws at once.
	 */
	private boolean setupBunkoTurnover(boolean fBack, int nReqHyplink) {
		int nTransNo = 0;
		int nTransTime = 0;
		if(m_bk_swapXY == 2){
			return false;
		}
		else{
			if(fBack == false && m_bk_effectNo != 0 && m_bk_effectTime > 0) {
				nTransNo = m_bk_effectNo;
				nTransTime = m_bk_effectTime;
			}
		}
		return setupBunkoTransition(m_BSImage.m_graDisp, nTransNo, nTransTime,nReqHyplink);
	}
	private boolean setupBunkoTransition(Graphics g, int nTransNo, int nTransTime, int nReqHyplink) {
		m_fBunkoTrs = false;
		if(nTransNo != 0) {
			// Saves the current screen as the back image and draws the new page as the fore image,
			// which setupKomaTrans then blends into g.
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBack, m_rcDisp, m_rcScrDisp,false);
			drawBunko(m_BSImage.m_graFore, false);
			m_fBunkoTrs =  m_bunkoTrans.setupKomaTrans(g, 0, nTransNo, nTransTime, 0, m_bk_rgbBack);
		}
		if(m_fBunkoTrs) m_nBunkoTransEndHyplink = nReqHyplink;
		return m_fBunkoTrs;
	}
	private boolean bunkoTransition() {
		boolean fResult = true;
		// komaTrans returns true while a transition is active. On the step where it reports
		// finished, the deferred link selection, drawing and page event run.
		if(m_bunkoTrans.komaTrans(m_BSImage.m_graDisp)) {
			if(!m_bunkoTrans.isKomaTrs()) {
				m_Touch.setTouchEventEnable(false);
				setBunkoHyplinkIndex(m_nBunkoTransEndHyplink);
				drawBunko(m_BSImage.m_graDisp, false);
				m_bunkoEvt.setupBunkoPageEvent(m_bk_eventNo, m_bk_eventParam);
				m_Touch.setTouchEventEnable(true);
			}
			setUpdate(true);
		} else {
			fResult = false;
		}
		return fResult;
	}
	
	/**
	 * ブックマーク保存.
	 * @param type 保存種別
	 * @param isSave 保存するかどうか
	 */
	public void saveBookmark(int type,boolean isSave) {
		m_bmk.saveBunkoBookmark(m_nBunkoNo,type,isSave);
	}
	
	private BookmarkDetail createBunkoSaveBookmarkDetail() {
		return m_bmk.createSaveBunkoBookmarkDetail(m_nBunkoNo);
	}
	
	/**
	 * 文庫タッチリリース処理
	 * @param coor タッチ座標
	 */
	public void touchReleasedBunkoTap(Coordinate coor) {
		//イベントがないときのみ
		if(!m_bunkoEvt.isEvent()) {
			//文字アニメの場合はReturn送出
			if(m_bunkoTrans.isKomaTrs()){
				this.keyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
			}else{
				if(m_nBunkoLinkCount > 0) {
					//次のコマも
					if(m_nBunkoLinkIndex < 0 ) {
						bunkoNextstep(false);
						repaint();
						return;
					}
					//リンク処理
					if(0 <= m_nBunkoLinkIndex && m_nBunkoLinkIndex < m_nBunkoLinkCount) {
						int nOff = m_nBunkoLinkAdr[m_nBunkoLinkIndex];
						if(nOff == 0) {
							bunkoNextstep(false);
							repaint();
							return;
						}
						// The tap is tested against each box clipped to the page, then scaled to
						// screen coordinates and compared using the screen offsets.
						int rcScr[] =  new int[4];
						BSLib.setRECT(rcScr, 0, 0, m_rcDisp[2], m_rcDisp[3]);
						for(int index = 0; index < m_nBunkoLinkCount; index++) {
							int nOff1 = m_nBunkoLinkAdr[index];
							if(nOff1 != 0) {
								int rect[] = new int[4];
								int cnt = BSLib.getByte(m_pbBunkobin, nOff1);
								nOff1++;
								for(int i = 0; i < cnt; i++) {
									getBunkoHyperlinkBox(rect, nOff1);
									if(rect[2] > 0 && rect[3] > 0) {
										if(BSLib.intersectRect(rect, rcScr, rect)) {
											BSLib.zoomRECT(rect, rect, m_nScale, ZOOM_IN); 
											if(coor.isInsideRect(rect, m_rcScrDisp)) {
												// Setting index - 1 lets bunkoNextstep(false)
												// advance exactly to the tapped link and redraw. The
												// centre key then goes through KEY_SELECT and runs
												// that link.
												m_nBunkoLinkIndex = index - 1;
												bunkoNextstep(false);
												this.keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
												repaint();
												return;
											}
										}
									}
									nOff1 += 8;
								}
							}
						}
						
					}
				}
				// A tap that hits no link acts as a down key, which steps forward.
				this.keyPressed(KeyEvent.KEYCODE_DPAD_DOWN);
			}
		}
	}
	
	public void setRScrlScrollMillis(long suspendtime) {
		// Guards for calls before setup or after exitBunkoview, when the rapid-scroll helper is
		// null.
		if(m_bunkoRScrl	!= null)	{
			m_bunkoRScrl.setRScrlScrollMillis(suspendtime);
		}
	}

	 //Canvasクラスメソッド呼び出し ショートカット群
	/**
	 * 再描画要求
	 */
	private void repaint() {
		m_canvas.repaint();
	}
	
	/**
	 * ループの継続判定を取得する．
	 * @param index プロシジャインデックス
	 * @return true:継続する, false:継続しない
	 */
	private boolean isProcLoop(int index) {
		return m_canvas.isProcLoop(index);
	}
	
	/**
	 * ループの継続判定を設定する．
	 * @param index プロシジャインデックス
	 * @param ProcLoop 継続判定フラグ
	 */
	private void setProcLoop(int index, boolean ProcLoop) {
		m_canvas.setProcLoop(index, ProcLoop);
	}
	
	/**
	 * プロシジャインデックスを取得
	 * @return プロシジャインデックス
	 */
	private int getProcSP(){
		// Returns the canvas procedure stack pointer. Because this viewer pushed itself, its own
		// slot is this value minus one.
		return m_canvas.getProcSP();
	}
	/**
	 * 更新フラグをセットする．
	 * @param update true:更新する, false:更新しない
	 */
	private void setUpdate(boolean update) {
		m_canvas.setUpdate(update);
	}
	
	/**
	 * 更新フラグを取得する．
	 * @return 更新フラグ
	 */
	private boolean isUpdate() {
		return m_canvas.isUpdate();
	}
	/**
	 * キーコードの解除．
	 */
	private void resetKeyCode(){
		m_canvas.resetKeyCode();
	}
	/**
	 * キーイベント送出
	 * @param keyCode キーコード
	 * @return true:可能, false:不可能
	 */
	private boolean keyPressed(int keyCode) {
		int cmapKeyCode = keyCode;
		//ワイド処理
		if(m_face.isWideMode() && keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			cmapKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		}
		return m_canvas.keyPressed(cmapKeyCode);
	}
	/**
	 * 文庫jumppageリスト、先頭を取得.
	 * 先頭値が0xFFFF、0以下、またはファイル数以上である場合は0を返却
	 * @return ジャンプリストの先頭ページ
	 */
	public int getBunkoJumpPage() {
		int pageNo = 0;
		if(m_nBunkoKomajumpList != null) {
			pageNo = m_nBunkoKomajumpList[0];
			// A head entry of 0xffff, 0 or less, or at or beyond the file count gives 0. For
			// example, with 10 files a head of 12 gives 0.
			if(pageNo == 0xffff || pageNo >= m_face.getFileMax() || pageNo <= 0) pageNo = 0;
		}
		return pageNo;
	}
	/**
	 * 文庫ゲージ画像回転.
	 * TextBChartBookのゲージを回転
	 */
	private void turnImageTextGauge() {
		// In wide mode the gauge image is replaced by a copy rotated 270 degrees, and the old
		// bitmap is recycled. This is skipped when the master's chkFormFirstEnd check for bunko
		// mode holds.
		if(!(m_master != null && m_master.chkFormFirstEnd(MODE_BUNKO)) && m_face.isWideMode() ) {
			int id = ResImage.TXT_GAUGE.ordinal();
			Image image =Image.createImage(m_BSImage.m_resImg[id], 270f);
			m_BSImage.m_resImg[id].recycle();
			m_BSImage.m_resImg[id] = null;
			m_BSImage.m_resImg[id] = image;
		}
	}
	
	/**
	 * 文庫番号取得.
	 * @return 文庫番号
	 */
	public int getBunkoNo() {
		return m_nBunkoNo;
	}
	/**
	 * 開き取得.
	 * @return 開き情報
	 */
	protected int getSwapXY() {
		return m_bk_swapXY;
	}
	/**
	 * 開き取得.
	 * 左開きの場合はtrue
	 * @return 開き方
	 */
	public boolean isLeftBinding() {
		// Returns false until binding has been fixed by a non-rapid-scroll page.
		return isLeftBinding == null ? false : isLeftBinding.intValue() != 0;
	}
	
	protected int getFrameListOff(){
		return m_bk_frameListOff;
	}
	
	public boolean execBunkoHistory(int mode) {
		return m_bunkoEvt.execEventBunkoHistory(mode, m_nBunkoNo, true);
	}
}
