/*
 * Runs the koma viewer. procJpegview prepares the first koma, then polls a 20 ms loop that offers
 * each tick to the transformation, scroll, sound, event, timed-step and dialog handlers in a fixed
 * priority order. Only when none of them claims the tick does the loop load files, animate the
 * caption and hot rect, and read keys and the option menu. A koma is a file of length-prefixed
 * sections: setupKoma decodes its image sheets, setupKomaStep reads one step's settings and either
 * starts a scroll or shows the step, and drawKomaOffscr tiles the sheets at the current offset
 * onto offscreen images. Successful step changes save an automatic bookmark, and a loop ended with
 * m_fKomaViewerResult set makes procJpegview return true so its caller can switch segment.
 */
package jp.co.telteno.android.bsreader.jpeg;

import android.util.Log;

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
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;
import jp.co.telteno.android.bsreader.touch.Coordinate;

/**
 * コマビューア本体
 */
public class BSKoma implements BSDef {

	/**
	 * Shared collaborators. The constructor copies each of them from the canvas, so this viewer
	 * draws into, and reads state from, the same objects the canvas uses.
	 */
	private AbstractBSCanvas m_canvas = null;
	private AbstractBSViewer m_parent = null;
	private BSError m_error = null;
	private BSFace m_face = null;
	private BSProg m_prog = null;
	/**
	 * Null when no composite is attached. The segment-switching branches in the step and page
	 * navigation test it before calling into it.
	 */
	private BSComposite m_master = null;
	private AbstractBSDL m_dl = null;
	private AbstractBSAsync m_async = null;
	private BSCanvasImage m_BSImage = null;
	private BSTouch m_Touch = null;
	private BSMenu m_menu = null;
	private BSBookmark m_bmk = null;
	protected BSMedia m_media = null;
	
	// イベント系
	protected BSKomaSnd m_komaSnd = null;
	private BSKomaEvent m_komaEvt = null;
	private BSKomaTrans m_komaTrans = null;
	
	//拡張情報
	protected KomaExtentionData m_komaExtensionData = null;

	/**
	 * Three {x, y, w, h} rectangles filled together by getAllDispSize. m_rcDisp gives the
	 * offscreen size used for layout, m_rcScrDisp gives the screen origin added when drawing with
	 * fRealdisp, and m_rcRealDisp gives the centre for wide-mode rotation and is passed to
	 * clipping.
	 */
	private int m_rcRealDisp[] = new int[4];
	private int m_rcScrDisp[] = new int[4];
	private int m_rcDisp[] = new int[4];
	/**
	 * Display scale in percent. When isZoom reports mode 3, step and balloon coordinates are
	 * multiplied by it: 120 at scale 150 becomes 180.
	 */
	private int m_nScale = 100;

	/**
	 * Returned by procJpegview. It is set true wherever the loop is ended to move to another
	 * segment, and false on a plain exit.
	 */
	private boolean m_fKomaViewerResult = false;	// 前話・次話ジャンプ時に使う
	private int m_nKomaNo; //現在表示中のコマ番号
	private int m_nKomaStepNo; //現在表示中のコマ内ステップ番号

	/**
	 * m_pbKomabin is a decrypted private copy of the current koma file, made of sections that each
	 * start with a 4-byte size. m_pbKomasec holds the single section last extracted by
	 * getSectionKomabin, and is cleared once that section has been decoded.
	 */
	private byte[] m_pbKomabin = null;
	private byte[] m_pbKomasec = null;

	/**
	 * Current offset of the koma image relative to the display. Scrolling moves it toward each
	 * step's position.
	 */
	private int m_ptKomaOff[] = new int[2];
	private int m_rgbKomaCaptionBack;
	private int m_rgbKomaCaptionFore;

	// 現在表示しているコマとステップの設定値
	private int m_nKomaFlg;
	/**
	 * Background colour packed as R | G<<8 | B<<16. It fills screen areas that the image does not
	 * cover.
	 */
	private int m_nKomaBackCol;
	/**
	 * Width and height of each of up to four decoded sheets, indexed row-major like
	 * m_BSImage.m_imgSheet.
	 */
	private int m_whSheet[][] = new int[4][2];
	/**
	 * Shift produced by the safety frame for the current step. Balloon and hot-rect positions
	 * subtract it so they stay aligned with the shifted image.
	 */
	private int m_ptKomaOffGap[] = new int[2];
	/**
	 * Sheet grid columns and rows, taken from the low and high nibble of one program byte.
	 */
	private int m_nKomaImgW, m_nKomaImgH;
	private int m_nKomaStepCnt, m_nKomaBlnCnt;
	private int m_nKomaTransNo;
	private int m_nKomaTransTime;
	private int m_nKomaTransFlg;
	private int m_nKomaSafetyFrame;
	private int m_nKomaSoundCount;

	private int m_nKStepFlg, m_nKStepBlnNo;
	private int m_nKStepEvtNo, m_nKStepScrlTime;
	private int m_nKStepX, m_nKStepY;
	private int m_nKStepCaption, m_nKStepHotRect;
	/**
	 * Time left before an automatic step, in milliseconds. komaWaitTimeAutoStep lowers it by 20 on
	 * each loop tick.
	 */
	private int m_nKStepWaitTime;
	private int m_nKStepEvtParam;
	private int m_nKStepSndNo;
	private int m_nKStepSndFlg;
	private int m_nKStepBlnX, m_nKStepBlnY;

	// ホットライン・キャプション
	private boolean m_fKomaCaption;
	private String m_strKomaCaption = null;
	private int m_rcKomaCaptionBox[] = new int[4];
	/**
	 * m_nKomaCaptionStep counts loop ticks up to 8 between moves. m_nKomaCaptionX is the left edge
	 * of the text as it slides left, and m_nKomaCaptionW is the text's pixel width.
	 */
	private int m_nKomaCaptionStep;
	private int m_nKomaCaptionX;
	private int m_nKomaCaptionW;
	private boolean m_fKomaHotRect;
	/**
	 * komaHotRect flips this every eighth tick to make the hot-rect frame blink.
	 */
	private boolean m_fKomaHotRectShow;
	private int m_rcKomaHotRectBox[] = new int[4];
	private int m_nKomaHotRectStep;

	// ホットライン・空フキ・スクロール結合配列
	private byte[] m_bKomaHotList = null; // ホットライン有無int値
	private byte[] m_bBalloonList = null; // 吹き出し有無int値

	// スクロール
	private boolean m_fScrollBack;
	/**
	 * m_nScrlTime is the scroll duration in ms and m_nScrlCount the elapsed ms. m_nScrollMillis is
	 * the start time, shifted on resume so that elapsed time leaves out pauses.
	 */
	private int m_nScrlTime;
	private int m_nScrlCount;
	private long m_nScrollMillis;
	private boolean m_fKomaScrollPause;
	/**
	 * Makes the first komaScroll tick record the start time instead of measuring elapsed time.
	 */
	private boolean m_fScrlTimerFirst;
	private int m_ptScrlBegin[] = new int[2];
	private int m_ptScrlEnd[] = new int[2];
	private byte[] m_bScrlList = null; // スクロール有無int値

	// 自動送り
	private boolean m_fKomaAutostep;
	/**
	 * Auto-step delay in ms, and the time at which it was armed.
	 */
	private int m_nKomaAutostepTime;
	private long m_nKomaAutostepMillis;

	// キーイベント
	private boolean m_fKomaSndEndAutoStep;

	//その他
	private Font m_font = new Font( 15 );

	// コンストラクタ
	public BSKoma( AbstractBSCanvas canvas ) {
		// Each collaborator is read once from the canvas here. Replacing one on the canvas later
		// is not seen by this object.
		m_canvas = canvas;
		m_parent = (AbstractBSViewer) m_canvas.getContext();
		m_face = m_canvas.m_face;
		m_prog = m_canvas.m_prog;
		m_master = (BSComposite) m_canvas.m_master;
		m_error = m_canvas.m_error;
		m_dl = m_canvas.m_dl;
		m_async = m_canvas.m_async;
		m_BSImage = m_canvas.m_BSImage;
		m_Touch = m_canvas.m_Touch;
		m_bmk = m_canvas.m_bmk;
		m_menu = m_canvas.m_menu;
		m_media = m_canvas.m_media;
	}

	/*
	 * 表示開始
	 */
	public boolean procJpegview() {
		// Pushes this procedure so that getProcSP() - 1 indexes its loop flag. Every setProcLoop
		// call in this class targets that slot, and popProc at the end removes it.
		m_canvas.pushProc( PROC_JPEGVIEW );
		
		// コマ表示準備
		if ( !setupJpegview() ) {
			// A setup failure goes to the error handler. The loop below still starts unless the
			// app has been marked as finishing.
			m_error.procError( new BSException( ErrorCode.ERRCODE_SETUPVIEW ) );
		}
		
		// コマ表示状態で、メインループに入る
		if ( !m_canvas.isAppFinish() ) {
			setUpdate( true );
			repaint();
			try {
				// The loop runs while this slot's flag is true. Any handler that clears the flag
				// ends the loop after the current tick.
				setProcLoop( getProcSP() - 1, true );
				m_canvas.setOptionMenuVisible( true );
				m_Touch.setTouchEventEnable( true );
				while ( isProcLoop( getProcSP() - 1 ) ) {
					if ( !m_canvas.isSuspending() ) {
						// A tick does nothing while the update flag is still set, so handlers only
						// run once the previous change has been cleared.
						if ( !isUpdate() ) {
							// Handlers short-circuit in this order. A running transformation,
							// scroll, sound, event, timed step or pending dialog choice consumes
							// the tick. Only an idle tick reaches file loading, caption, hot rect,
							// key and option-menu handling.
							if ( !komaTrans() && !komaScroll() &&
							!komaSound() && !komaEvent() &&
							!komaAutostep() && !komaSndEndAutoStep() && !komaWaitTimeAutoStep() && !komaDialogSelectedIndex() ) {
								// 非同期ファイルロード
								m_async.fileLD();
								komaCaption();
								komaHotRect();
								keyCheckJpegview();
								optionMenuJpegview();
							}
							// メインループ終了検査
							if ( !isProcLoop( getProcSP() - 1 ) ) {
								// Checked again because a handler above may have ended the loop.
								// Clearing the update flag stops a repaint after exit.
								setUpdate( false );
								break;
							}
							if ( isUpdate() ) {
								repaint();
							}
						}
					}
					else {
						// While the canvas is suspended, the thread blocks in waitRun instead of
						// running handlers.
						m_canvas.waitRun();
					}
					// Fixed 20 ms tick. The counters in komaCaption, komaHotRect and
					// komaWaitTimeAutoStep are all measured in these ticks.
					Thread.sleep( 20 );
				}
			}
			catch ( InterruptedException e ) {
			}
		}
		// コマ表示終了
		exitJpegview();

		m_canvas.popProc();
		return m_fKomaViewerResult; // 前話・次話への移動のための戻り値
	}
	
	/**
	 * Applies a choice made in a dialog, chosen by which dialog index is open. A value of -1 from
	 * setDialogSelectedIndex means nothing is pending. Any other value is handled and the method
	 * returns true, which consumes the tick.
	 */
	private boolean komaDialogSelectedIndex() {
		boolean result = false;
		int selectIdx = m_menu.setDialogSelectedIndex();
		if( selectIdx != -1 ) {
			switch( m_canvas.getDialogIndex() ) {
			// For dialog 3, selection 1 restarts at page 0, step 0. Any other selection falls
			// through to dialog 13's handling, which ends the loop with a result of true.
			case 3:
				if( selectIdx == 1 ) {	//「はい」選択
					m_nKomaStepNo = 0;
					jpegPageJump( 0 );	// 1Pへ
					break;
				}
				// 「はい」以外は次の処理へ続く
			case 13:
				setProcLoop( getProcSP() - 1, false );
				m_fKomaViewerResult = true;
				break;
			// The automatic bookmark is saved with force before the canvas exits.
			case 5:
				// ブックマーク保存して終了
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, true);
				m_canvas.exit();
				break;
			case 9:
				// The selected index is used directly as the page number.
				jpegPageJump(selectIdx);
				break;
			}
			// Clears the selection so it is applied only once.
			BSDialog.resetSelectedIndex();
			setUpdate( true );
			
			// The dialog index is kept while a message box is still open.
			if( !m_canvas.isDialogMessageBox() ) {
				m_canvas.setDialogIndex( 0 );
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * In wide mode the canvas is rotated 180 degrees around the centre of the real display, and
	 * restored at the end.
	 */
	public void paintJpegview( Graphics g, int nIndex ) {
		if ( m_face.isWideMode() ) {
			g.drawCanvasTurn( 180, m_rcRealDisp[2] / 2, m_rcRealDisp[3] / 2 );
		}
		
		// When the event helper paints this frame, the koma image and hot-rect fill are skipped.
		if( m_komaEvt.paintKomaEvent(g, true) ) {
		}
		else {
			boolean zoomFn = false;
			// zoomFn stays false only when the zoom mode is 2, the scale is not integral, and no
			// transformation, event or scroll is active. copyWide receives it as is.
			if ( BSLib.isZoom( m_nScale ) != 2 || BSLib.isZoomIntegral( m_nScale )
			|| m_komaTrans.isKomaTrs() || m_komaEvt.isKomaEvent()
			|| m_canvas.isScroll() ) {
				zoomFn = true;
			}
			BSLib.copyWide( g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, zoomFn );
			if ( m_fKomaHotRect ) {
				darwKomaHotFill( g, true );
			}
		}

		if ( m_face.isWideMode() ) {
			g.drawCanvasRestore();
		}
	}
	
	/**
	 * Acts on the latest key and returns true when a listed key was handled. While keys are
	 * disabled, the key code is left in place.
	 */
	private boolean keyCheckJpegview() {
		boolean fResult = false;

		if( m_canvas.isDisenableKey() ) {
			
		} else {
			BookmarkDetail bookDetail = null;
			switch ( m_canvas.getKeyCode() ) {
				// UP and RIGHT go back a step; DOWN and LEFT go forward.
				case KEY_UP:
				case KEY_RIGHT:
					// 前のステップへ
					jpegPrevstep();
					fResult = true;
					break;
				case KEY_DOWN:
				case KEY_LEFT:
					// 次のステップへ
					jpegNextstep();
					fResult = true;
					break;
				case KEY_SELECT:
					// With a hot rect on the step, select fires the step's event instead of
					// advancing.
					if ( m_fKomaHotRect ) { // コマ進行値に合わせる
						m_komaEvt.setupKomaEvent2(m_nKStepEvtNo);
					}
					else {
						jpegNextstep();
					}
					fResult = true;
					break;
				case KEY_MENU:
					// メインメニュー
					bookDetail = createKomaSaveBookmarkDetail();
					int nRet = m_menu.procMainmenu( bookDetail );
					switch ( nRet ) {
					case BSMenuDef.RESULT_INDEX:
						m_nKomaStepNo = 0;
						// With a composite, the master turns the index table choice (view mode,
						// page, koma) into a page number. Without one, the table page is used as
						// it is.
						int nPage;
						// 統合リスト・コンテンツリストの操作は segmentNo と komaNo で
						if ( m_master != null )
							nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(),m_menu.getJumpTablePage(),m_menu.getJumpTableKoma());
						else
							nPage = m_menu.getJumpTablePage();
						jpegPageJump( nPage );
						break;
					case BSMenuDef.RESULT_USE_BOOKMARK:	// ブックマーク復帰
						jpegUseBookmarkJump( null );
						break;
					case BSMenuDef.RESULT_FIHISH_APPLICATION:	// コンテンツ選択画面へ
						// Leaving for content selection ends the loop with a result of false.
						m_fKomaViewerResult = false;
						setProcLoop( getProcSP() - 1, false );
						m_canvas.exit();
						break;
					}
					setUpdate( true );
					fResult = true;
					break;
				case KEY_MOVE:
					// 移動メニュー
					if ( !m_face.isDisenableMoveMenu() ) {
						if ( m_menu.procMovemenu( m_nKomaNo ) ) {
							setUpdate( true );
						}
					}
					fResult = true;
					break;
				default:
					break;
			}
			// The key code is cleared whether or not it matched a case.
			resetKeyCode();
		}

		return fResult;
	}
	
	/**
	 * The same index-jump logic as the KEY_MENU branch, shared by the option-menu paths.
	 */
	private void moveIndex() {
		m_nKomaStepNo = 0;
		int nPage;
		// 統合リスト・コンテンツリストの操作は segmentNo と komaNo で
		if ( m_master != null )
			nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(),m_menu.getJumpTablePage(),m_menu.getJumpTableKoma());
		else
			nPage = m_menu.getJumpTablePage();
		jpegPageJump( nPage );
	}

	private void optionMenuJpegview() {
		// The action code is an ordinal into ResOptionMenu.values(), and a negative value means no
		// action. It is reset at the end so each action runs only once.
		int ActionOptionMenuCode = m_canvas.getActionOptionMenuCode();
		if( ActionOptionMenuCode >= 0 ) {
			ResOptionMenu[] optionList = ResOptionMenu.values();
			BookmarkDetail bookDetail = null;
			switch ( optionList[ActionOptionMenuCode] ) {
				case MENU:
					bookDetail = createKomaSaveBookmarkDetail();
					int nRet = m_menu.procMainmenu( bookDetail );
					switch ( nRet ) {
					case BSMenuDef.RESULT_INDEX:
						moveIndex();
						break;
					case BSMenuDef.RESULT_USE_BOOKMARK:	// ブックマーク復帰
						jpegUseBookmarkJump( null );
						break;
					case BSMenuDef.RESULT_FIHISH_APPLICATION:	// コンテンツ選択画面へ
						m_fKomaViewerResult = false;
						setProcLoop( getProcSP() - 1, false );
						m_canvas.exit();
						break;
					}
					setUpdate( true );
					break;
				case MOVE:
					if ( !m_face.isDisenableMoveMenu() ) {
						if ( m_menu.procMovemenu( m_nKomaNo ) ) {
							setUpdate( true );
						}
					}
					break;
				case EXIT:
					m_fKomaViewerResult = false;
					setProcLoop( getProcSP() - 1, false );
					m_canvas.exit();
					break;
				case BOOKMARK:
					// A type-1 bookmark is saved with force, then a confirmation message is shown.
					saveBookmark(BookmarkDetail.BOOKMARK_TYPE_1, true);
					m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
					break;
				case MOVE_BOOKMARK:
					// Looks up this content's bookmark base by GUID; a result of 0 means there is
					// none. If the base exists, its type-1 detail is restored. A missing base or
					// detail shows the same not-found message. The helper is closed on every path.
					BookmarkDBHelper dbHelper = new BookmarkDBHelper(m_parent, MAJOR_VER, MINOR_VER, RS_VER);
					BookmarkDBUtil dbUtil = new BookmarkDBUtil(dbHelper);							
					long bookmarkBaseID = dbUtil.selectBookmark(BSFace.getGuid());
					if ( bookmarkBaseID != 0 ) {
						BookmarkDetail selectDetail = dbUtil.selectBookDetail(bookmarkBaseID, BookmarkDetail.BOOKMARK_TYPE_1);
						if( selectDetail == null ) {
							m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
						}
						else {
							jpegUseBookmarkJump( selectDetail );
							setUpdate(true);
						}
					}
					else {
						m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
					}
					dbUtil.close();
					break;
				case MOVE_INDEX:
					// The index jump happens only when the selection menu returns 1.
					if( m_menu.procSelectMenu(optionList[ActionOptionMenuCode]) == 1 ) {
						moveIndex();
						setUpdate( true );
					}
					break;
				case HELP_TITLE:
				case HELP_INFO:
				case HELP_VERSION:
					// For help items the menu's result is ignored.
					m_menu.procSelectMenu(optionList[ActionOptionMenuCode]);
					break;
			}
			m_canvas.resetActionOptionMenuCode();
		}
	}
	
	// 一巻または統合 JPEG ビューア 内の任意ページへジャンプ
	private boolean jpegPageJump( int moveNo ) {
		// Jumps to page moveNo and returns whether a koma was loaded. With a composite, a
		// checkSegmentJump result of 0 asks the master to change segment; if that succeeds, the
		// loop ends with a result of true. Otherwise moveNo is replaced by the master's segment
		// page number.
		boolean result = false;
		if ( m_master != null ) {
			int checkKanketuKan = m_master
			.checkSegmentJump( m_nKomaNo, moveNo );
			if ( checkKanketuKan == 0 ) {
				result = m_master.chengeSegment( 3 );
				if ( result ) {
					setProcLoop( getProcSP() - 1, false );
					m_fKomaViewerResult = true;
					return result;
				}
			}
			moveNo = m_master.getSegmentPageNo();
		}
		// Jumping to the koma already shown does nothing and returns false.
		if ( moveNo != m_nKomaNo ) {
			m_nKomaStepNo = 0;
			result = jpegKomajump( moveNo );
		}
		return result;
	}
	
	public boolean jpegUseBookmarkJump(BookmarkDetail bmkInfo) {
		// Restores a bookmark: the one already held by the bookmark object when bmkInfo is null,
		// otherwise the given detail. If setUseBookmarkInfo returns false and the master changes
		// segment, the loop ends with a result of true. Otherwise the bookmark's step, condition
		// flags and koma are loaded.
		boolean result = false;
		boolean isChangeSegment = false;
		if (bmkInfo == null) {
			isChangeSegment = m_bmk.setUseBookmarkInfo();
		}
		else {
			isChangeSegment = m_bmk.setUseBookmarkInfo( bmkInfo );
		}

		if ( !isChangeSegment && m_master.chengeSegment( 4 ) ) {
			m_fKomaViewerResult = true;
			setProcLoop( getProcSP() - 1, false );
			result = true;
		}
		else {
			// The step is set before jpegKomajump, which shows m_nKomaStepNo.
			m_nKomaStepNo = m_bmk.getBkmkStep();
			if ( m_komaExtensionData != null ) {
				m_komaExtensionData.loadConditionFlag( m_bmk.getBkmkConditionFlag() );
			}
			result = jpegKomajump( m_bmk.getBkmkFileNo() );
		}
		return result;
	}

	private void jpegNextstep() {
		// Inside the koma, this sets up the next step and redraws. At the last step it loads the
		// next koma, unless the koma's flags forbid moving on or mark it as finished. Past the
		// last koma it moves to the next segment, or shows the contents-finished choice when there
		// is none. Touch input is turned off while loading.
		if ( m_nKomaStepNo + 1 < m_nKomaStepCnt ) {
			if ( setupKomaStep( m_nKomaStepNo + 1, false ) ) {
				// The bookmark is saved only after the step was set up successfully.
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setUpdate( true );
			}
		}
		else {
			m_Touch.setTouchEventEnable(false);
			if ( ( m_nKomaFlg & KKOMAFLG_NOTNEXT ) == 0 ) {
				if ( m_nKomaNo + 1 < m_face.getFileMax() &&
						( m_nKomaFlg & KKOMAFLG_FINISH ) == 0 ) {
					int nFileNo = m_nKomaNo + 1;
					// Results 0 and 1 count as success, and only 0 needs asyncWait. Any other
					// value is used as the error code of a BSException.
					int ret = m_async.asyncGetFile( nFileNo, false );
					if ( ret == 0 || ret == 1 ) {
						// asyncWait returning false means the wait was cancelled, and the current
						// koma stays on screen.
						if ( ret == 0 && !m_async.asyncWait( nFileNo, true ) ) {
							m_Touch.setTouchEventEnable(true);
							return; //キャンセル
						}
						// The new koma starts at step 0, with its transformation prepared before
						// the bookmark is saved.
						if ( setupKoma( nFileNo ) ) {
							if ( setupKomaStep( 0, false ) ) {
								drawKomaOffscr( m_BSImage.m_graDisp, null, false );
								setupKomaTrans();
								saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
								setUpdate( true );
							}
						}
					}
					else {
						m_error.procError( new BSException( ret ) );
						return;
					}
				}
				else {
					// 次のセグメントがあれば移動、なければコンテンツ終了
					if ( m_master != null
							&& m_master.getSegmentNo() + 1 < m_master.getSegmentCount() ) {
						if ( m_master
						.chengeSegment( 1 ) ) {
							setProcLoop( getProcSP() - 1, false );
							m_fKomaViewerResult = true;
						}
					}
					else {
						m_canvas.paintWait();
						m_menu.selContentsFinish();
					}
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}

	private void jpegPrevstep() {
		// On a koma flagged for auto-step, going back returns to step 0 rather than the previous
		// step. At step 0 it loads the previous koma at its last step with fBack true, and at koma
		// 0 it asks the master for the previous segment.
		if ( m_nKomaStepNo > 0 ) {
			int nStepno = m_nKomaStepNo - 1;
			if ( ( m_nKomaFlg & KKOMAFLG_AUTOSTEP ) != 0 )
				nStepno = 0;
			if ( setupKomaStep( nStepno, true ) ) {
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setUpdate( true );
			}
		}
		else {
			m_Touch.setTouchEventEnable(false);
			if ( ( m_nKomaFlg & KKOMAFLG_NOTBACK ) == 0 ) { // 前話不可
				if ( m_nKomaNo > 0 ) {
					int nFileNo = m_nKomaNo - 1;
					int ret = m_async.asyncGetFile( nFileNo, true );
					if ( ret == 0 || ret == 1 ) {
						if ( ret == 0 && !m_async.asyncWait( nFileNo, true ) ) {
							m_Touch.setTouchEventEnable(true);
							return; //キャンセル
						}
						if ( setupKoma( nFileNo ) ) {
							if ( setupKomaStep( m_nKomaStepCnt - 1, true ) ) {
								saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
								drawKomaOffscr( m_BSImage.m_graDisp, null, false );
								setUpdate( true );
							}
						}
					}
					else {
						m_error.procError( new BSException( ret ) );
						return;
					}
				}
				else {
					if ( m_master != null && m_master.getSegmentNo() > 0 ) {
						if ( m_master
						.chengeSegment( 2 ) ) {
							setProcLoop( getProcSP() - 1, false );
							m_fKomaViewerResult = true;
						}
					}
				}
			}
			m_Touch.setTouchEventEnable(true);
		}
	}

	// 全体準備
	private boolean initJpegview() {
		// Creates the helpers, reads the display rectangles and scale, and rebuilds the offscreen
		// images. It then picks the start koma and step: from the bookmark without a composite,
		// otherwise from segData[0] and segData[1] given by the master. A null segData aborts
		// setup.
		m_komaSnd = new BSKomaSnd( this );
		m_komaEvt = new BSKomaEvent( m_canvas, this );
		m_komaTrans = new BSKomaTrans( m_canvas, this );
		if( m_face.isExtention50() ){
			m_komaExtensionData = new KomaExtentionData();
		}

		m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, m_rcRealDisp );
		m_nScale = m_BSImage.getScale();

		if ( !createKomaGraphics() ) {
			return false;
		}

		m_pbKomabin = null;
		m_pbKomasec = null;

		// Room for up to four sheets. setupKoma fills W*H of them.
		m_BSImage.m_imgSheet = new Image[4];

		if ( m_master == null ) {
			m_nKomaNo = m_bmk.getBkmkFileNo();
			m_nKomaStepNo = m_bmk.getBkmkStep();
		}
		else {
			int segData[] = m_master.setupStartPosition(
					m_face.getFileMax(), m_bmk );
			if ( segData == null )
				return false;
			m_nKomaNo = segData[0];
			m_nKomaStepNo = segData[1];
		}
		if ( m_komaExtensionData != null ) {
			m_komaExtensionData.loadConditionFlag( m_bmk.getBkmkConditionFlag() );
		}

		return true;
	}

	// 画面系のコンテキスト作成
	private boolean createKomaGraphics() {
		// Rebuilds the BF and display images at m_rcDisp size, carrying the title picture across.
		// With a master whose status is nonzero, the old display image is copied at 100. If the
		// old display image already has the right size, the title is drawn straight into BF.
		// Otherwise it is drawn at screen size and scaled by 100/scale*100 percent, about 66.7 for
		// scale 150. Any exception returns false.
		boolean fResult = false;
		try {
			// Collection is requested before the full-size image allocations below.
			System.gc();
			System.gc();
			// ＢＦ再作成
			m_BSImage.m_imgBf = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
			m_BSImage.m_graBf = m_BSImage.m_imgBf.getGraphics();

			// タイトル描画
			if ( m_master != null && m_master.getStatus() != 0 ) {
				BSLib.copyScaledOffscr( m_BSImage.m_graBf, m_BSImage.m_imgDisp, m_rcDisp, null, 100, true, false );
			}
			else if ( m_BSImage.m_imgDisp.getWidth() == m_rcDisp[2] && m_BSImage.m_imgDisp.getHeight() == m_rcDisp[3] ) {
				m_canvas.drawTitle( m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false );
			}
			else {
				Image imgDisp = Image.createImage( m_rcScrDisp[2], m_rcScrDisp[3] );
				Graphics graDisp = imgDisp.getGraphics();
				m_canvas.drawTitle( graDisp, m_rcScrDisp, m_rcScrDisp, false );
				float scr = ( float ) 100 / ( float ) m_nScale * 100;
				BSLib.copyScaledOffscr( m_BSImage.m_graBf, imgDisp, m_rcDisp, null, scr, false, false );
				imgDisp.recycle();
			}

			// ＤＩ
			m_BSImage.m_imgDisp = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
			BSLib.copyOffscr( null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false );
			fResult = true;
		}
		catch ( Exception e ) {
		}
		return fResult;
	}
	
	protected int getKomaNo() {
		return m_nKomaNo;
	}
	
	protected void resetKomaStepNo() {
		m_nKomaStepNo = 0;
	}

	// 画面表示準備
	private boolean setupJpegview() {
		// After initJpegview, waits for the first koma's file; a cancelled wait returns false. If
		// the master reports the last step, the viewer starts at the koma's last step with
		// backward scrolling. Any scroll begun here is finished at once, then bookmark saving is
		// enabled and an automatic bookmark saved.
		boolean fResult = false;
		if ( !initJpegview() ) {
			return false;
		}
		m_parent.setScrOrientation( m_BSImage.getOrientation() );

		// 最初のコマ表示
		int ret = m_async.asyncGetFile( m_nKomaNo, false );
		if ( ret == 0 || ret == 1 ) {
			if ( ret == 0 && !m_async.asyncWait( m_nKomaNo, true, false ) ) {
				m_Touch.setTouchEventEnable(true);
				return false; //キャンセル
			}
		}
		else {
			m_error.procError( new BSException( ret ) );
			return false;
		}
		boolean fLastKomaStep = false;
		if ( m_master != null )
			fLastKomaStep = m_master.isLastStep();
		if ( setupKoma( m_nKomaNo ) ) {
			int nStep = m_nKomaStepNo;
			if ( fLastKomaStep )
				nStep = m_nKomaStepCnt - 1;
			if ( setupKomaStep( nStep, fLastKomaStep ) ) {
				komaScrlEnd(); // スクロール終了
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setupKomaTrans();
				m_bmk.enableSaveBkmk( true );
	            saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
				fResult = true;
			}
		}
		// Under this one solution option, the progress bar is hidden once the first koma is shown
		// or has failed.
		if ( AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL ) {
			m_canvas.showProgressBar( false );
		}

		return fResult;
	}

	// 終了処理
	private void exitJpegview() {
		// Stops sound, then waits in 40 ms steps while a download is in progress; an exception
		// during the sleep ends the wait. It then shuts down the downloader, restores menu and
		// touch state, disables bookmark saving and releases the images.
		if( m_media != null ) {
			m_media.stopSound();
		}
		
		while( m_dl.isDLFlag() ) {
			try {
				Thread.sleep( 40 );
			}
			catch( Exception e ) {
				break;
			}
		}
		m_dl.exitDL();
		m_canvas.setOptionMenuVisible(false);
		m_Touch.setTouchDragEnable(true);
		m_Touch.setTouchEventEnable(false);
		m_bmk.enableSaveBkmk( false );
		m_BSImage.recycleImages();

		// Arrays, buffers and helpers are dropped so the following gc can reclaim them.
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
		m_pbKomabin = null;
		m_pbKomasec = null;
		m_ptKomaOff = null; // 現在座標
		m_whSheet = null;
		m_rcKomaCaptionBox = null; // 画面
		m_rcKomaHotRectBox = null;
		m_bKomaHotList = null; // ホットライン有無int値
		m_bBalloonList = null; // 吹き出し有無int値
		m_ptScrlBegin = null; // スクロール
		m_ptScrlEnd = null;
		m_bScrlList = null; // スクロール有無int値
		m_komaSnd = null;
		m_komaEvt = null;
		m_komaTrans = null;
		m_komaExtensionData = null;
		System.gc();
	}

	/**
	 * 表示中のコマオフスクリーンを描画する
	 */
	private void drawKomaOffscr( Graphics g, int[] ptOff2, boolean fRealdisp ) {
		// Draws the current koma onto g at m_ptKomaOff plus the optional ptOff2 shift. With
		// fRealdisp, the screen origin from m_rcScrDisp is added to every destination.
		int nOffX = m_ptKomaOff[0];
		int nOffY = m_ptKomaOff[1];
		int nOffX2 = 0;
		int nOffY2 = 0;
		if ( ptOff2 != null ) {
			nOffX2 = ptOff2[0];
			nOffY2 = ptOff2[1];
		}
		
		//コマ画像と画面の背景比較
		int szImg[] = new int[2];
		if ( calcSheetSize( szImg ) ) {
			int rcDst[] = new int[4];
			int rcScr[] = new int[4];
			int rcImg[] = new int[4];
			int rcBack[][] = new int[4][4];

			// X, Y, W, H
			rcScr[0] = 0;
			rcScr[1] = 0;
			rcScr[2] = m_rcDisp[2];
			rcScr[3] = m_rcDisp[3];
			// The whole image is placed at the negative offset in display coordinates. diffRect
			// returns up to four screen strips it does not cover, and these are filled with the
			// background colour. For example, a 400-wide image at x -100 on a 480-wide screen
			// leaves the strip from x 300 to 480.
			rcImg[0] = -( nOffX + nOffX2 );
			rcImg[1] = -( nOffY + nOffY2 );
			rcImg[2] = szImg[0];
			rcImg[3] = szImg[1];
			int nBakCnt = BSLib.diffRect( rcImg, rcScr, rcBack, 0 );
			if ( nBakCnt != 0 ) {
				BSLib.setColorRGB( g, m_nKomaBackCol );
				for ( int i = 0; i < nBakCnt; i++ ) {
					BSLib.fillOffscr( rcBack[i], g, m_nKomaBackCol,
							m_rcDisp, m_rcScrDisp, fRealdisp );
				}
			}

			// コマ画像描画
			rcImg[1] = -( nOffY + nOffY2 );
			int nImgY = 0;
			int nImgNo = 0;
			// Sheets are tiled row-major. rcImg moves right by each sheet's width, and down by the
			// row's last sheet height. The source point is the visible destination plus the offset
			// minus the sheet's origin: with offset X 100 and sheet 0 at x 0, the drawn part
			// starts at screen x 0 and source x 100.
			for ( int i = 0; i < m_nKomaImgH; i++ ) {
				rcImg[0] = -( nOffX + nOffX2 );
				int nImgX = 0;
				for ( int ii = 0; ii < m_nKomaImgW; ii++ ) {
					// A null sheet is neither drawn nor counted in the x advance, but still uses
					// up its index.
					if ( m_BSImage.m_imgSheet[nImgNo] != null ) {
						rcImg[2] = m_whSheet[nImgNo][0];
						rcImg[3] = m_whSheet[nImgNo][1];
						if ( BSLib.intersectRect( rcDst, rcScr, rcImg ) ) {
							int nImgX2 = rcDst[0] + ( nOffX + nOffX2 ) - nImgX;
							int nImgY2 = rcDst[1] + ( nOffY + nOffY2 ) - nImgY;
							if( fRealdisp ) {
								rcDst[0] += m_rcScrDisp[0];
								rcDst[1] += m_rcScrDisp[1];
							}
							g.drawRegion( m_BSImage.m_imgSheet[nImgNo],
							nImgX2, nImgY2, rcDst[2], rcDst[3], 0,
							rcDst[0], rcDst[1], Graphics.TOP | Graphics.LEFT );
						}
						rcImg[0] += rcImg[2];
						nImgX += rcImg[2];
					}
					nImgNo++;
				}
				rcImg[1] += rcImg[3];
				nImgY += rcImg[3];
			}

			// The balloon is drawn only when no scroll is running. Its position is in display
			// coordinates and is shifted only by ptOff2, not by the koma offset.
			if ( !m_canvas.isScroll()
			&& m_nKStepBlnNo != 0 // 空フキを描画する
			&& m_BSImage.m_imgBalloon != null ) {
				rcImg[0] = m_nKStepBlnX - nOffX2;
				rcImg[1] = m_nKStepBlnY - nOffY2;
				rcImg[2] = m_BSImage.m_imgBalloon.getWidth();
				rcImg[3] = m_BSImage.m_imgBalloon.getHeight();
				if ( BSLib.intersectRect( rcDst, rcScr, rcImg ) ) {
					int nBlnX = rcDst[0] - rcImg[0];
					int nBlnY = rcDst[1] - rcImg[1];
					if( fRealdisp ) {
						rcDst[0] += m_rcScrDisp[0];
						rcDst[1] += m_rcScrDisp[1];
					}
					g.drawRegion( m_BSImage.m_imgBalloon, nBlnX, nBlnY,
					rcDst[2], rcDst[3], 0,
					rcDst[0], rcDst[1], Graphics.TOP | Graphics.LEFT );
				}
			}

			szImg = null;
			rcDst = null;
			rcScr = null;
			rcImg = null;
			rcBack = null;
		}
	}

	// 頭出し（余白なし）：ファイルロード＆ステップ表示
	protected boolean jpegKomajump( int nKomaNo ) {
		// Loads koma nKomaNo and shows step m_nKomaStepNo, which callers set beforehand. A file
		// error goes to the error handler and returns false, as does a cancelled wait.
		m_Touch.setTouchEventEnable(false);
		boolean fResult = false;
		int ret = m_async.asyncGetFile( nKomaNo, false );
		if ( ret == 0 || ret == 1 ) {
			if ( ret == 0 && !m_async.asyncWait( nKomaNo, true ) ) {
				m_Touch.setTouchEventEnable(true);
				return false; //キャンセル
			}
		}
		else {
			m_error.procError( new BSException( ret ) );
			return false;
		}
		if( setupKoma( nKomaNo ) ) {
			if( setupKomaStep( m_nKomaStepNo, false ) ) {
				komaScrlEnd(); // スクロール終了
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setupKomaTrans();
				saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO, false);
				fResult = true;
			}
		}
		m_Touch.setTouchEventEnable(true);
		return fResult;
	}

	// 表示コマ設定
	private boolean setupKoma( int nKoma ) {
		// Switches to koma nKoma and returns false on a bad index, a missing file or a section
		// that fails to decode. m_nKomaNo changes only on success. Settings come from the program
		// table, with later fields read only for newer file versions.
		if ( nKoma < 0 || nKoma >= m_face.getFileMax() ) {
			return false;
		}

		// The current foreground image is copied into the back image before the sheets are
		// replaced.
		BSLib.copyOffscr( null, m_BSImage.m_imgFore, null, m_BSImage.m_graBack,
		m_rcDisp, m_rcScrDisp, false );

		// メモリ解放
		for ( int i = 0; i < 4; i++ ) {
			if ( m_BSImage.m_imgSheet[i] != null ) {
				m_BSImage.m_imgSheet[i].recycle();
				m_BSImage.m_imgSheet[i] = null;
			}
		}

		// ファイルリソースから設定を取得
		byte abProg[] = m_prog.getProgBin();
		// 画像情報
		int nOff = m_prog.getProgKomaOff( nKoma );
		m_nKomaFlg = BSLib.getByte( abProg, nOff + KKOMA_FLG );
		int nR = BSLib.getByte( abProg, nOff + KKOMA_BKRED );
		int nG = BSLib.getByte( abProg, nOff + KKOMA_BKGREEN );
		int nB = BSLib.getByte( abProg, nOff + KKOMA_BKBLUE );
		// For example, R 0x10, G 0x20 and B 0x30 pack to 0x302010.
		m_nKomaBackCol = nR | ( nG << 8 ) | ( nB << 16 );
		int nImgAlign = BSLib.getByte( abProg, nOff + KKOMA_IMGWH );
		// For example, the byte 0x21 gives 1 column and 2 rows, so two sheets are decoded.
		m_nKomaImgW = nImgAlign & 0x0f;
		m_nKomaImgH = ( nImgAlign & 0xf0 ) >> 4;
		m_nKomaStepCnt = BSLib.getByte( abProg, nOff + KKOMA_STEPCNT );
		m_nKomaBlnCnt = BSLib.getByte( abProg, nOff + KKOMA_BLNCNT );

		// 変形設定
		m_nKomaTransNo = 0;
		m_nKomaTransTime = 0;
		m_nKomaTransFlg = 0;
		m_nKomaSafetyFrame = 0;
		m_nKomaSoundCount = 0;
		if ( m_face.checkFileVersionOver( 2, 0 ) ) {
			m_nKomaTransNo = BSLib.getByte( abProg, nOff + KKOMA20_TRANSNO );
			m_nKomaTransTime = BSLib.getByte( abProg, nOff + KKOMA20_TRANSTIME );
		
			if( m_face.checkFileVersionOver( 4, 0 ) ) {
				m_nKomaTransFlg = BSLib.getByte( abProg, nOff + KKOMA40_TRANSFLG );
				m_nKomaSafetyFrame = BSLib.getUShort( abProg, nOff + KKOMA40_SAFETYFRM );
			}
		}
		
		if( m_face.checkFileVersionOver( 5, 0 ) ) {
			m_nKomaSoundCount = BSLib.getUShort( abProg, nOff + KKOMA21_SNDCNT );
		}

		// DDBから画像を読む
		m_pbKomabin = null;
		byte abFilebuf[] = m_dl.getFileDB( nKoma );
		if ( abFilebuf == null ) {
			return false;
		}
		int nDBFileSize = abFilebuf.length;
		// The DB buffer is copied before decryption, so this object decrypts its own array.
		m_pbKomabin = new byte[nDBFileSize];
		System.arraycopy( abFilebuf, 0, m_pbKomabin, 0, nDBFileSize );
		// 内容の復号
		abFilebuf = null;
		// Extension-data bytes at the end of the file are excluded, and only the leading part is
		// decrypted.
		int nFileSize = getkomaExtensionDataSize();
		nFileSize = nDBFileSize - nFileSize;
		BSObfuscate.fileDecryption( m_face, m_pbKomabin, 0, nFileSize, OBFUSCATE_DATA );

		// ファイルリソース内の画像を読み込み
		int nSheetCount = m_nKomaImgW * m_nKomaImgH;
		// Sections 0 to W*H-1 are the sheets, in row-major order.
		for ( int i = 0; i < nSheetCount; i++ ) {
			if ( !getSectionKomabin( i ) ) { //セクション画像を展開
				return false;
			}
			if ( m_pbKomasec == null ) { //エラー
				return false;
			}

			boolean fResult = false;
			try {
				// In zoom mode 3 each sheet is decoded already scaled by m_nScale.
				if ( BSLib.isZoom( m_nScale ) == 3 ) { //拡大
					m_BSImage.m_imgSheet[i] = Image.createImage( m_pbKomasec, 0,
							m_pbKomasec.length, m_nScale );
				}
				else {
					m_BSImage.m_imgSheet[i] = Image.createImage( m_pbKomasec, 0,
							m_pbKomasec.length );
				}
				m_whSheet[i][0] = m_BSImage.m_imgSheet[i].getWidth();
				m_whSheet[i][1] = m_BSImage.m_imgSheet[i].getHeight();
			}
			catch ( Exception e ) {
				return fResult;
			}
			m_pbKomasec = null;
		}

		// The koma number is committed only after every sheet has decoded, and the per-step lists
		// are then rebuilt for it.
		m_nKomaNo = nKoma;
		createKomaEventList(); //hukiコンボ、ホットライン全部読み込み
		return true;
	}
	
	private int getkomaExtensionDataSize() {
		// Size of the extension block at the end of version 5+ files when extension data exists.
		// The section count is sheets plus balloons plus sounds, for example 2 + 3 + 1 = 6. A
		// 40-byte block then gives 48 once the fixed 8 is added. If setup fails, the result is 0.
		int fileSize = 0;
		if( m_komaExtensionData != null && m_face.checkFileVersionOver( 5, 0 ) ) {
			int sectionNumber = m_nKomaImgW * m_nKomaImgH + m_nKomaBlnCnt + m_nKomaSoundCount;
			boolean isSetup = m_komaExtensionData.setUpExtensionData( m_pbKomabin, sectionNumber );
			if( !isSetup ) {
				fileSize = 0;
			} else {
				fileSize += m_komaExtensionData.getExtentionDataSize();
				
				fileSize += 8;
			}
		}
		
		return fileSize;
	}
	
	// コマステップ表示設定
	private boolean setupKomaStep( int nStep, boolean fBack ) {
		// Shows step nStep, returning false outside [0, m_nKomaStepCnt) or when the balloon fails
		// to decode. It reads the step record, applies scale and safety gap, and loads the
		// balloon. It then arms the timed steps and key lock, and either starts a scroll or draws
		// the step and runs the per-step setup. fBack marks backward navigation for scroll timing.
		if ( nStep < 0 || nStep >= m_nKomaStepCnt ) {
			return false;
		}
		// The step number is stored first, so a balloon failure below still leaves it set.
		m_nKomaStepNo = nStep;

		// 空フキを破棄
		if ( m_BSImage.m_imgBalloon != null ) {
			m_BSImage.m_imgBalloon.recycle();
			m_BSImage.m_imgBalloon = null;
		}

		// ファイルリソースから設定を取得
		byte abProg[] = m_prog.getProgBin();
		int nOff = m_prog.getProgKomaStepOff( m_nKomaNo, nStep );
		// 設定
		m_nKStepFlg = BSLib.getByte( abProg, nOff + KSTEP_FLG );
		m_nKStepBlnNo = BSLib.getByte( abProg, nOff + KSTEP_BLN );
		m_nKStepEvtNo = BSLib.getByte( abProg, nOff + KSTEP_EVTNO );
		m_nKStepScrlTime = BSLib.getByte( abProg, nOff + KSTEP_SCLTIME );
		int nX = BSLib.getShort( abProg, nOff + KSTEP_X );
		int nY = BSLib.getShort( abProg, nOff + KSTEP_Y );
		if ( BSLib.isZoom( m_nScale ) == 3 ) {
			nX = nX * m_nScale / 100;
			nY = nY * m_nScale / 100;
		}
		// The gap is reset so that it applies only when a safety frame exists. Frame numbers are
		// 1-based, hence the -1.
		BSLib.setPOINT( m_ptKomaOffGap, 0, 0 );
		if( m_nKomaSafetyFrame != 0 ) {
			calcKomaSafetyGap( nX, nY, m_nKomaSafetyFrame - 1, nStep, m_ptKomaOffGap );
		}
		
		m_nKStepX = nX + m_ptKomaOffGap[0];
		m_nKStepY = nY + m_ptKomaOffGap[1];
		m_nKStepEvtParam = 0;
		m_nKStepSndNo = 0;
		m_nKStepSndFlg = 0;
		if ( m_face.checkFileVersionOver( 2, 0 ) ) {
			// In version 2+ files this field replaces the base event number read above.
			m_nKStepEvtNo = BSLib.getByte( abProg, nOff + KSTEP20_EVTNO );
			m_nKStepEvtParam = BSLib.getByte( abProg, nOff + KSTEP20_EVTPARAM );
			m_nKStepSndNo = BSLib.getByte( abProg, nOff + KSTEP20_SOUNDNO );
			m_nKStepSndFlg = BSLib.getByte( abProg, nOff + KSTEP20_SOUNDFLG );
		}
		m_fKomaHotRect = false;
		m_nKStepHotRect = 0;
		m_nKStepCaption = 0;
		if ( m_face.checkFileVersionOver( 3, 1 ) ) {
			m_nKStepHotRect = BSLib.getByte( abProg, nOff + KSTEP33_HOTRECT );
			m_nKStepCaption = BSLib.getByte( abProg, nOff + KSTEP33_CAPTION );
		}
		m_nKStepWaitTime = 0;
		if ( m_face.checkFileVersionOver( 4, 0 ) ) {
			// Version 4+ adds a high byte to the event parameter, and a wait time in tenths of a
			// second: 15 becomes 1500 ms.
			m_nKStepEvtParam |= (BSLib.getByte( abProg, nOff + KSTEP40_EVENTPARAM_HI )<<8);
			m_nKStepWaitTime = BSLib.getByte( abProg, nOff + KSTEP40_WAITTIME ) * 100;
		}
		if( m_face.checkFileVersionOver( 5, 0 ) ) {
			if( m_komaExtensionData != null ) {
				m_komaExtensionData.getConditionParamater( nOff, abProg );
			}
		}
		
		// 空フキ描画
		m_nKStepBlnX = 0;
		m_nKStepBlnY = 0;
		// Balloon numbers are 1-based, and 0 means no balloon. The position is scaled and shifted
		// by the safety gap, the same as the image offset.
		if ( m_nKStepBlnNo != 0 ) {
			nOff = m_prog.getKomaBlnOffset( m_nKomaNo, m_nKStepBlnNo - 1 );
			m_nKStepBlnX = BSLib.getShort( abProg, nOff );
			m_nKStepBlnY = BSLib.getShort( abProg, nOff + 2 );
			if ( BSLib.isZoom( m_nScale ) == 3 ) {
				m_nKStepBlnX = m_nKStepBlnX * m_nScale / 100;
				m_nKStepBlnY = m_nKStepBlnY * m_nScale / 100;
			}
			m_nKStepBlnX -= m_ptKomaOffGap[0];
			m_nKStepBlnY -= m_ptKomaOffGap[1];
		}
		if ( m_nKStepBlnNo != 0 ) {
			int nSheetCount = m_nKomaImgW * m_nKomaImgH;
			// Balloon images follow the sheets in the section list: with 4 sheets, balloon 2 is
			// section 5.
			if ( !getSectionKomabin( nSheetCount + m_nKStepBlnNo - 1 ) ) { //セクション画像を展開
				return false;
			}
			boolean fResult = false;
			try {
				if ( BSLib.isZoom( m_nScale ) == 3 ) { // 拡大
					m_BSImage.m_imgBalloon = Image.createImage( m_pbKomasec, 0,
							m_pbKomasec.length, m_nScale );
				}
				else {
					m_BSImage.m_imgBalloon = Image.createImage( m_pbKomasec, 0,
							m_pbKomasec.length );
				}
			}
			catch ( Exception e ) {
				return fResult;
			}
			m_pbKomasec = null;
		}

		setupKomaAutostep();
		setupKomaSndEndAutoStep();
		setupKomaSndDisenableKey();
		// When a scroll starts, komaScroll does the caption, hot rect, condition, event and sound
		// setup once the scroll ends. Without a scroll, the final image is drawn to the foreground
		// and that setup runs now.
		if ( setupKomaScroll( fBack ) ) {
		}
		else {
			drawKomaOffscr( m_BSImage.m_graFore, null, false );
			setUpKomaNoScroll();
		}
		// A key pressed during the change is dropped.
		resetKeyCode();

		return true;
	}
	
	private void setUpKomaNoScroll() {
		// The condition check runs before the event setup, so a rewritten event number is the one
		// used.
		setupKomaCaption();
		setupKomaHotRect();
		judgmentKomaCondition(); //条件分岐判定
		m_komaEvt.setupKomaEvent( m_nKStepEvtNo );
		m_komaSnd.setupKomaSound(m_nKStepSndNo);
	}
	
	protected int getKomaStepEvtParam() {
		return m_nKStepEvtParam;
	}
	
	// 連結画像サイズを計算
	private boolean calcSheetSize( int pszImg[] ) {
		// Full image size: width from the first row of sheets, height from the first column. A 2x2
		// grid of 300x200 sheets gives 600x400.
		BSLib.setSIZE( pszImg, 0, 0 );
		for ( int i = 0; i < m_nKomaImgW; i++ ) {
			pszImg[0] += m_whSheet[i][0];
		}
		for ( int i = 0; i < m_nKomaImgH; i++ ) {
			pszImg[1] += m_whSheet[i * m_nKomaImgW][1];
		}
		return true;
	}

	// セクション展開
	protected boolean getSectionKomabin( int nSecno ) {
		// Walks the length-prefixed sections and copies section nSecno into m_pbKomasec. A size
		// that is zero or negative, or larger than the bytes left, returns false and leaves
		// m_pbKomasec null. With sizes 100 then 200, section 1's data starts at offset 108.
		m_pbKomasec = null;

		int nOff = 0;
		int nSecno2 = 0;
		while ( true ) {
			// nOff < 0 also catches an offset that has wrapped past the int range.
			if ( m_pbKomabin == null || nOff < 0 || nOff > m_pbKomabin.length - 4 ) {
				return false;
			}
			int nSecsize = BSLib.getInt( m_pbKomabin, nOff );
			if ( nSecsize <= 0 ) {
				return false;
			}
			nOff += 4;
			if ( nSecsize > m_pbKomabin.length - nOff ) {
				return false;
			}
			if ( nSecno2 == nSecno ) {
				m_pbKomasec = new byte[nSecsize];
				System.arraycopy( m_pbKomabin, nOff, m_pbKomasec, 0, nSecsize );
				break;
			}
			nOff += nSecsize;
			nSecno2++;
		}

		return true;
	}

	// キャプション準備
	private boolean setupKomaCaption() {
		// Loads caption entry m_nKStepCaption - 1, where 0 means no caption. The entry's length is
		// the distance to the next entry's offset. The ticker starts just past the right edge,
		// with its counter at 8 so that the first tick draws it.
		m_fKomaCaption = false;
		m_strKomaCaption = null;
		if ( m_nKStepCaption != 0 ) {
			byte abProg[] = m_prog.getProgBin(); // テーブルデータ全体
			int nOff = m_prog.getProgCaptionOff( m_nKStepCaption - 1 );
			int nEndOff = m_prog.getProgCaptionOff( m_nKStepCaption );
			if ( nEndOff > nOff ) {
				// 文字色
				int nR = BSLib.getByte( abProg, nOff + KCAP_FORE_RGB );
				int nG = BSLib.getByte( abProg, nOff + KCAP_FORE_RGB + 1 );
				int nB = BSLib.getByte( abProg, nOff + KCAP_FORE_RGB + 2 );
				m_rgbKomaCaptionFore = nR | ( nG << 8 ) | ( nB << 16 );
				// 背景色
				nR = BSLib.getByte( abProg, nOff + KCAP_BACK_RGB );
				nG = BSLib.getByte( abProg, nOff + KCAP_BACK_RGB + 1 );
				nB = BSLib.getByte( abProg, nOff + KCAP_BACK_RGB + 2 );
				m_rgbKomaCaptionBack = nR | ( nG << 8 ) | ( nB << 16 );
				// 文字列
				int nLen = nEndOff - nOff - KCAP_STR;
				// Empty or undecodable text leaves the caption off.
				if ( nLen > 0 ) {
					try {
						m_strKomaCaption = BSLib.newString( abProg,
								nOff + KCAP_STR, nLen, true );
					}
					catch ( Exception e ) {
						m_strKomaCaption = null;
					}
					if ( m_strKomaCaption != null ) {
						m_nKomaCaptionW = m_font.stringWidth( m_strKomaCaption );
						m_nKomaCaptionX = m_rcDisp[2]; // ＤＩ幅の右外
						m_nKomaCaptionStep = 8;
						// 背景位置を算出
						setkomaCaptionBox();
						m_fKomaCaption = true;
					}
				}
			}
		}
		return m_fKomaCaption;
	}

	/* 画面サイズからキャプション矩形を設定する */
	private void setkomaCaptionBox() {
		// The box spans the full width and is font height + 5 tall, at the top or bottom according
		// to the step flag. In wide mode it sits inside a centred band: on a 480x800 display h is
		// 160, so a bottom caption ends 160 pixels above the bottom.
		m_rcKomaCaptionBox[0] = 0;
		m_rcKomaCaptionBox[2] = m_rcDisp[2];
		m_rcKomaCaptionBox[3] = m_font.getHeight() + 1 + 4;
		if ( !m_face.isWideMode() ) {
			if ( ( m_nKStepFlg & KSTEPFLG_UPCAPTION ) != 0 ) // 方向フラグ
				m_rcKomaCaptionBox[1] = 0;
			else
				m_rcKomaCaptionBox[1] = m_rcDisp[3] - m_rcKomaCaptionBox[3];
		}
		else {
			int h = ( m_rcDisp[3] - m_rcDisp[2] ) / 2;
			if ( ( m_nKStepFlg & KSTEPFLG_UPCAPTION ) != 0 ) // 方向フラグ
				m_rcKomaCaptionBox[1] = h;
			else
				m_rcKomaCaptionBox[1] = m_rcDisp[3]- h - m_rcKomaCaptionBox[3];
		}
	}

	// キャプション描画
	// 戻り値は更新が必要かどうか
	private boolean komaCaption() {
		// Moves the text 8 pixels left every eight ticks, and wraps it to the right edge once it
		// has fully left the screen. A 300-wide text wraps after X drops below -300.
		boolean fUpdate = false;
		if ( m_fKomaCaption ) {
			m_nKomaCaptionStep++;
			if ( m_nKomaCaptionStep >= 8 ) {
				m_nKomaCaptionStep = 0;
				m_nKomaCaptionX -= 8;
				if ( m_nKomaCaptionX + m_nKomaCaptionW < 0 ) {
					m_nKomaCaptionX = m_rcDisp[2]; // ＤＩ幅外
				}
				darwKomaCaption( m_BSImage.m_graDisp, false );
				fUpdate = true;
				setUpdate( true );
			}
		}
		return fUpdate;
	}

	// キャプション描画
	private void darwKomaCaption( Graphics g, boolean fRealdisp ) {
		// Clipping is limited to the caption box while it is filled and the text drawn, then reset
		// to the whole display.
		if ( m_fKomaCaption ) {
			if ( m_face.isWideMode() ) {
				m_rcKomaCaptionBox[1] += m_rcDisp[2] / 2;
				g.drawCanvasTurn( 270, m_rcDisp[2] / 2, m_rcDisp[3] / 2 );
				m_rcKomaCaptionBox[1] -= m_rcDisp[2] / 2;
			}
			BSLib.clipOffscr( g, m_rcKomaCaptionBox, m_rcDisp, m_rcScrDisp, m_rcRealDisp , fRealdisp);
			BSLib.fillOffscr( m_rcKomaCaptionBox, g, m_rgbKomaCaptionBack,
					m_rcDisp, m_rcScrDisp, fRealdisp );
			BSLib.putString( g, m_strKomaCaption, m_rgbKomaCaptionFore,
					m_nKomaCaptionX, m_rcKomaCaptionBox[1] + m_rcKomaCaptionBox[3] / 2, 16, m_font, m_rcScrDisp[0], m_rcScrDisp[1], fRealdisp );
			BSLib.clipOffscr( g, null, m_rcDisp, m_rcScrDisp, m_rcRealDisp, fRealdisp );
			if ( m_face.isWideMode() ) {
				g.drawCanvasRestore();
			}
		}
	}

	// ホットライン準備
	private boolean setupKomaHotRect() {
		// Reads x, y, w and h as shorts, zooms them with mode 3 and shifts them by the safety gap.
		// Blinking starts hidden with the counter at 8, so the first tick shows the frame.
		// setupKomaStep cleared the flag beforehand, so it stays false without an entry.
		if ( m_nKStepHotRect != 0 ) {
			int nOff = m_prog.getProgHotRectOff( m_nKStepHotRect - 1 );
			int nEndOff = m_prog.getProgHotRectOff( m_nKStepHotRect );
			if ( nEndOff > nOff ) {
				byte abProg[] = m_prog.getProgBin();
				m_rcKomaHotRectBox[0] = BSLib.getShort( abProg, nOff );
				m_rcKomaHotRectBox[1] = BSLib.getShort( abProg, nOff + 2 );
				m_rcKomaHotRectBox[2] = BSLib.getShort( abProg, nOff + 4 );
				m_rcKomaHotRectBox[3] = BSLib.getShort( abProg, nOff + 6 );
				BSLib.zoomRECT( m_rcKomaHotRectBox, m_rcKomaHotRectBox, m_nScale, 3 );
				m_rcKomaHotRectBox[0] -= m_ptKomaOffGap[0];
				m_rcKomaHotRectBox[1] -= m_ptKomaOffGap[1];
				m_fKomaHotRectShow = false;
				m_nKomaHotRectStep = 8;
				m_fKomaHotRect = true;
			}
		}
		return m_fKomaHotRect;
	}

	// ホットライン準備
	private void setupKomaHotFill( int KStepHotRect, int[] rect ) {
		// Reads a hot rect into the caller's array without touching the blink state. The array is
		// left unchanged for number 0 or an empty entry.
		if ( KStepHotRect != 0 ) {
			int nOff = m_prog.getProgHotRectOff( KStepHotRect - 1 );
			int nEndOff = m_prog.getProgHotRectOff( KStepHotRect );
			if ( nEndOff > nOff ) {
				byte abProg[] = m_prog.getProgBin();
				rect[0] = BSLib.getShort( abProg, nOff );
				rect[1] = BSLib.getShort( abProg, nOff + 2 );
				rect[2] = BSLib.getShort( abProg, nOff + 4 );
				rect[3] = BSLib.getShort( abProg, nOff + 6 );
				BSLib.zoomRECT( rect, rect, m_nScale, 3 );
				rect[0] -= m_ptKomaOffGap[0];
				rect[1] -= m_ptKomaOffGap[1];
			}
		}
	}

	// ホットライン更新
	// 戻り値は更新が必要かどうか
	private boolean komaHotRect() {
		// Switches the frame between colour 255 and 0 every eight ticks.
		boolean fUpdate = false;
		if ( m_fKomaHotRect ) {
			m_nKomaHotRectStep++;
			if ( m_nKomaHotRectStep >= 8 ) {
				m_nKomaHotRectStep = 0;
				m_fKomaHotRectShow ^= true; // ホットライン点灯/消灯
				darwKomaHotRect( m_BSImage.m_graDisp, false );
				fUpdate = true;
				setUpdate( true );
			}
		}
		return fUpdate;
	}

	// ホットライン枠描画
	private void darwKomaHotRect( Graphics g, boolean fRealdisp ) {
		if ( m_fKomaHotRect ) {
			int col = 0;
			if ( m_fKomaHotRectShow )
				col = 255;
			BSLib.frameOffscr( m_rcKomaHotRectBox, g, col, m_rcDisp, m_rcScrDisp, fRealdisp );
		}
	}

	// ホットライン描画 -- イメージマップで透過色で長方形描写
	private void darwKomaHotFill( Graphics g, boolean fRealdisp ) {
		if ( m_fKomaHotRect ) {
			// Fill colour passed to fillOffscr for the transparent rectangles.
			int col = 0x330000FF;
			int[] rcRect = new int[4];
			int start = 0, end = 0;
			// ステップがスクロール後に 表示される吹き出しは表示しない
			for ( int step = 0; step < m_nKomaStepCnt; step++ ) {
				end = step + 1; // 次のstepを初期値とする
				if ( (m_bBalloonList[step] != 0 || m_bKomaHotList[step] != 0)
				&& m_bScrlList[step] != 1 ) {
					continue;
				}
				else {
					if( m_nKomaStepNo < step ) {
						end = step;
						break;
					}
					start = step;
				}
			}
			int[] rcScr = new int[4];
			BSLib.setRECT( rcScr, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3] );
			// A hot rect is filled when its step has no balloon or is the current step. It is
			// clipped to the screen and then zoomed with mode 2.
			for ( int step = start; step < end; step++ ) {
				if ( m_bKomaHotList[step] != 0
				&& (m_bBalloonList[step] == 0 || step == m_nKomaStepNo) ) {
					setupKomaHotFill( m_bKomaHotList[step], rcRect );
					if ( BSLib.intersectRect( rcRect, rcScr, rcRect ) ) {
						BSLib.zoomRECT( rcRect, rcRect, m_nScale, 2 );
						BSLib.fillOffscr( rcRect, g, col, m_rcDisp, m_rcScrDisp, fRealdisp );
					}
				}
			}
		}
	}

	// 空フキ・ホットライン有無データ作成
	private boolean createKomaEventList() {
		// Rebuilds the three per-step lists at the step count. The hot list is filled only for
		// version 3.3+ files. A step is marked as scrolling when its raw position differs from the
		// last differing position, so step 0 is never marked. Positions (0,0), (0,0), (50,0) mark
		// only step 2.
		int[] pt = new int[2];
		int[] pt2 = new int[2];
		byte abProg[] = m_prog.getProgBin();
		m_bBalloonList = null;
		m_bKomaHotList = null;
		m_bScrlList = null;
		m_bBalloonList = new byte[m_nKomaStepCnt];
		m_bKomaHotList = new byte[m_nKomaStepCnt];
		m_bScrlList = new byte[m_nKomaStepCnt];
		for ( int step = 0; step < m_nKomaStepCnt; step++ ) {
			int nOff = m_prog.getProgKomaStepOff( m_nKomaNo, step );
			m_bBalloonList[step] = ( byte ) BSLib.getByte( abProg, nOff + KSTEP_BLN );
			if ( m_face.checkFileVersionOver( 3, 3 ) ) {
				m_bKomaHotList[step] = ( byte ) BSLib.getByte( abProg, nOff + KSTEP33_HOTRECT );
			}
			pt[0] = BSLib.getShort( abProg, nOff + KSTEP_X );
			pt[1] = BSLib.getShort( abProg, nOff + KSTEP_Y );
			if ( step == 0 ) {
				BSLib.copyPOINT( pt2, pt );
			}
			else if ( !BSLib.equalPOINT( pt, pt2 ) ) {
				m_bScrlList[step] = 1;
				BSLib.copyPOINT( pt2, pt );
			}
		}
		return true;
	}
	
	protected boolean isKomaHotRect() {
		return m_fKomaHotRect;
	}
	
	private void judgmentKomaCondition() {
		// The PointerInt values act as out-parameters, and the fields change only when
		// judgmentCondition returns true.
		if( m_komaExtensionData != null && m_komaExtensionData.isJudgmentCondition() ) {
			PointerInt eventNo = new PointerInt( m_nKStepEvtNo );
			PointerInt eventParam = new PointerInt( m_nKStepEvtParam );
			if( m_komaExtensionData.judgmentCondition( eventNo, eventParam ) ) {
				m_nKStepEvtNo = eventNo.get();
				m_nKStepEvtParam = eventParam.get();
			}
		}
	}
	
	protected void calcKomaSafetyGap( int nX, int nY, int nSafetyNo, int nStep, int pptGap[] ) {
		// An offset of 0 means the step has no safety record, and pptGap is left untouched.
		// Otherwise the safety rect is placed at the scaled record position plus the step
		// position, and the clip rect at the step position. calcStepPreviewBounds then supplies a
		// frame position.
		int nSafetyOff = m_prog.getProgKomaSafetyFrameOff( nSafetyNo, nStep );
		if ( nSafetyOff != 0 ) {
			byte abProg[] = m_prog.getProgBin();
			
			int rcScreen[] = new int[4];
			int rcSafety[] = new int[4];
			int rcSafety2[] = new int[4];
			int rcClip[] = new int[4];
			int rcClip2[] = new int[4];
			int ptFrame[] = new int[2];
			
			int nPipot = BSLib.getByte( abProg, nSafetyOff + SAFETY_FRMREC_PIPOT );
			rcSafety[0] = BSLib.getShort( abProg, nSafetyOff + SAFETY_FRMREC_X );
			rcSafety[1] = BSLib.getShort( abProg, nSafetyOff + SAFETY_FRMREC_Y );
			rcSafety[2] = m_face.getSafetyFrameW();
			rcSafety[3] = m_face.getSafetyFrameH();
			BSLib.setRECT( rcClip, 0, 0, m_face.getClipFrameW(), m_face.getClipFrameH() );
			
			BSLib.zoomRECT( rcSafety2, rcSafety, m_nScale, 3 );
			BSLib.zoomRECT( rcClip2, rcClip, m_nScale, 3 );
			
			BSLib.setRECT( rcScreen, 0, 0, m_rcDisp[2], m_rcDisp[3] );
			BSLib.setRECT( rcSafety, rcSafety2[0] + nX, rcSafety2[1] + nY, rcSafety2[2], rcSafety2[3] );
			BSLib.setRECT( rcClip, nX, nY, rcClip2[2], rcClip2[3] );
			
			if ( BSLib.calcStepPreviewBounds( rcScreen, rcSafety, rcClip, nPipot, ptFrame ) ) {
				// The gap is the frame position minus the step position: a step at (100, 50)
				// framed at (80, 50) gives (-20, 0).
				pptGap[0] = ptFrame[0] - nX;
				pptGap[1] = ptFrame[1] - nY;
			}
			
			rcScreen = null;
			rcSafety = null;
			rcClip = null;
			rcSafety2 = null;
			rcClip2 = null;
		}
	}
	
	private void setupKomaDisenableKey() {
		// The lock is cleared, then set again from the step flag. Locking also closes the option
		// menu.
		m_canvas.setDisenableKey(false);
		if ( (m_nKStepFlg & KSTEPFLG_DISKEY) != 0 ) {
			m_canvas.setDisenableKey(true);
			m_canvas.closeOptionMenu();
		}
	}
	
	private void setupKomaSndDisenableKey() {
		// Applied only when sound is enabled; otherwise the lock keeps its previous state.
		if( m_media.isSoundEnable() ) {
			setupKomaDisenableKey();
		}
	}
	
	// 音声終了ステップ
	private void setupKomaSndEndAutoStep() {
		m_fKomaSndEndAutoStep = false;
		if ( ( m_nKStepFlg & KSTEPFLG_SNDWAITNEXT ) != 0 )
			m_fKomaSndEndAutoStep = true;
	}

	// 音声終了ステップ - 音声終了をチェックしてステップ移動
	private boolean komaSndEndAutoStep() {
		boolean fResult = false;
		// Fires once: the flag is cleared before advancing. It needs a null player, and either no
		// loops left or a released player.
		if ( m_fKomaSndEndAutoStep && ( m_media.getPlayloop() <= 0 || m_media.isReleasePlayer() ) && m_media.isPlayerNull() ) {
			m_fKomaSndEndAutoStep = false;
			jpegNextstep();
			fResult = true;
		}
		return fResult;
	}
	
	public boolean isKomaSndEndAutoStep() {
		return m_fKomaSndEndAutoStep;
	}
	
	public void setKomaSndEndAutoStep( boolean autoStep ) {
		m_fKomaSndEndAutoStep = autoStep;
	}
	
	// 一定時間でステップ移動
	private boolean komaWaitTimeAutoStep() {
		// Counts down 20 on each tick that reaches this handler, so ticks claimed by earlier
		// handlers pause it. A wait of 1500 ms takes 75 such ticks.
		boolean fResult = false;
		if( m_nKStepWaitTime > 0 ) {
			m_nKStepWaitTime -= 20;
			if( m_nKStepWaitTime <= 0 ) {
				m_nKStepWaitTime = 0;
				jpegNextstep();
				fResult = true;
			}
		}
		return fResult;
	}

	// スクロール準備
	private boolean setupKomaScroll( boolean fBack ) {
		// Decides whether the move to the step's position is animated, and returns isScroll.
		// Forward uses the previous step's scroll time and backward uses the current step's, so
		// each step's time covers the move to the next step in either direction. Forward to step
		// 0, backward to the last step, and a zero time all jump straight to the position.
		setScroll(false);
		m_fKomaScrollPause = false;
		if ( m_ptKomaOff[0] != m_nKStepX || m_ptKomaOff[1] != m_nKStepY ) {
			if ( !fBack ) {
				if ( m_nKomaStepNo == 0 ) {
					m_ptKomaOff[0] = m_nKStepX;
					m_ptKomaOff[1] = m_nKStepY;
					return false;
				}
				byte abProg[] = m_prog.getProgBin();
				int nOff = m_prog.getProgKomaStepOff( m_nKomaNo, m_nKomaStepNo - 1 );
				m_nScrlTime = BSLib.getByte( abProg, nOff + KSTEP_SCLTIME ) * 100;
			}
			else {
				if ( m_nKomaStepNo == m_nKomaStepCnt - 1 ) {
					m_ptKomaOff[0] = m_nKStepX;
					m_ptKomaOff[1] = m_nKStepY;
					return false;
				}
				m_nScrlTime = m_nKStepScrlTime * 100;
			}
			if ( m_nScrlTime == 0 ) {
				m_ptKomaOff[0] = m_nKStepX;
				m_ptKomaOff[1] = m_nKStepY;
				return false;
			}

			// The scroll runs from the current offset to the step's position.
			BSLib.copyPOINT( m_ptScrlBegin, m_ptKomaOff );
			BSLib.setPOINT( m_ptScrlEnd, m_nKStepX, m_nKStepY );
			m_nScrlCount = 0;
			setScroll(true);
			m_fScrollBack = fBack;
			m_fScrlTimerFirst = true;
		}
		return m_canvas.isScroll();
	}

	// スクロール
	// 戻り値は更新が必要かどうか
	private boolean komaScroll() {
		// Returns true on every tick while a scroll runs. Select toggles pause, and resuming moves
		// the start time back by the elapsed count. A key in the direction of travel finishes the
		// scroll. The offset is interpolated: from (0,0) to (200,-100) over 1000 ms, 250 ms gives
		// (50,-25).
		boolean fResult = false;
		if ( m_canvas.isScroll() ) {
			// The option menu is closed on every scrolling tick.
			m_canvas.closeOptionMenu();
			if ( m_canvas.getKeyCode() == KEY_SELECT ) { // スクロールポーズ
				if ( !m_fKomaScrollPause ) {
					m_fKomaScrollPause = true;
				}
				else {
					m_fKomaScrollPause = false;
					m_nScrollMillis = System.currentTimeMillis() - (long)m_nScrlCount;//レジューム対応
				}
				resetKeyCode();
				setUpdate( true );
			}
			if ( !m_fKomaScrollPause ) {
				int nScrlCountBack = m_nScrlCount;
				// 進行方向のキーでスクロールを終了させる
				if( ( !m_fScrollBack && m_canvas.getKeyCode() == KEY_DOWN )
				|| ( m_fScrollBack && m_canvas.getKeyCode() == KEY_UP ) ) {
					nScrlCountBack = m_nScrlTime;
				}
				if ( m_fScrlTimerFirst ) {
					m_fScrlTimerFirst = false;
					m_nScrollMillis = System.currentTimeMillis();
					m_nScrlCount = 0;
				}
				else {
					m_nScrlCount = (int)( System.currentTimeMillis() - m_nScrollMillis );
				}
				// Completion is judged on the previous tick's elapsed time. The tick that passes
				// the duration draws the clamped end point, and the next tick finishes the scroll
				// and runs the per-step setup.
				if ( nScrlCountBack < m_nScrlTime ) {
					int nCount = m_nScrlCount;
					if ( nCount > m_nScrlTime )
						nCount = m_nScrlTime;
					m_ptKomaOff[0] =
					( m_ptScrlEnd[0] - m_ptScrlBegin[0] ) * nCount / m_nScrlTime + m_ptScrlBegin[0];
					m_ptKomaOff[1] =
					( m_ptScrlEnd[1] - m_ptScrlBegin[1] ) * nCount / m_nScrlTime + m_ptScrlBegin[1];
				}
				else {
					BSLib.copyPOINT( m_ptKomaOff, m_ptScrlEnd );
					setScroll(false);
					m_fKomaScrollPause = false;
					m_nScrlCount = 0;
					m_nScrlTime = 0;
					resetKeyCode();
					drawKomaOffscr( m_BSImage.m_graFore, null, false );
					setUpKomaNoScroll();
				}
				drawKomaOffscr( m_BSImage.m_graDisp, null, false );
				setUpdate( true );
			}
			fResult = true;
		}
		return fResult;
	}

	public void setKomaScrollMillis( long suspendtime ) {
		// Moves the start time forward by the suspended time, so elapsed time leaves out the
		// suspension.
		m_nScrollMillis += suspendtime;
	}
	
	// スクロール強制終了
	private void komaScrlEnd() {
		// Jumps a running scroll to its end, then does the same completion steps as komaScroll.
		if ( m_canvas.isScroll() ) {
			BSLib.copyPOINT( m_ptKomaOff, m_ptScrlEnd );
			setScroll(false);
			m_fKomaScrollPause = false;
			m_nScrlCount = 0;
			m_nScrlTime = 0;
			drawKomaOffscr( m_BSImage.m_graFore, null, false );
			setUpKomaNoScroll();
		}
	}

	public boolean isKomaScrollPause() {
		return m_fKomaScrollPause;
	}
	
	private boolean komaEvent() {
		return m_komaEvt.komaEvent();
	}
	
	private boolean komaSound() {
		return m_komaSnd.komaSound(m_nKStepSndNo, m_nKStepSndFlg);
	}

	// コマ変形準備
	private boolean setupKomaTrans() {
		// Hands the current step and the koma's transformation number, time, flags and background
		// colour to the helper.
		return m_komaTrans.setupKomaTrans( m_BSImage.m_graDisp,
													 m_nKomaStepNo, m_nKomaTransNo, 
												 	 m_nKomaTransTime, m_nKomaTransFlg, m_nKomaBackCol);
	}

	// コマ変形
	private boolean komaTrans() {
		boolean result = m_komaTrans.komaTrans( m_BSImage.m_graDisp );
		if( result ) {
			// The option menu is hidden while a transformation runs.
			m_canvas.setOptionMenuVisible(false);
		}
		else {
			m_canvas.setOptionMenuVisible(true);
		}
		return result;
	}

	// 自動送り準備
	private boolean setupKomaAutostep() {
		// Armed only on a koma flagged for auto-step, and only for steps strictly between the
		// first and the last. The delay is the step's scroll byte times 100 ms.
		m_fKomaAutostep = false;
		if ( ( m_nKomaFlg & KKOMAFLG_AUTOSTEP ) != 0
				&& m_nKomaStepNo > 0 && m_nKomaStepNo < m_nKomaStepCnt - 1 ) {
			m_nKomaAutostepTime = m_nKStepScrlTime * 100;
			m_nKomaAutostepMillis = System.currentTimeMillis();
			m_fKomaAutostep = true;
		}
		return m_fKomaAutostep;
	}

	// 自動送り
	private boolean komaAutostep() {
		// Claims every tick while armed and hides the menu. Advancing calls setupKomaStep, which
		// runs setupKomaAutostep again to re-arm or clear the timer.
		boolean fResult = false;
		if ( m_fKomaAutostep ) {
			int nAutostepTime = (int)( System.currentTimeMillis() - m_nKomaAutostepMillis );
			if ( nAutostepTime > m_nKomaAutostepTime ) {
				if ( setupKomaStep( m_nKomaStepNo + 1, false ) ) {
					drawKomaOffscr( m_BSImage.m_graDisp, null, false );
					setUpdate( true );
				}
			}
			m_canvas.setOptionMenuVisible(false);
			fResult = true;
		}
		else {
			m_canvas.setOptionMenuVisible(true);
		}
		return fResult;
	}

	public void saveBookmark(int type, boolean force) {
		// Condition flags are included when extension data exists. force is passed on to the
		// bookmark object.
		byte[] dpConditionFlag = null;
		if( m_komaExtensionData != null ) {
			dpConditionFlag = m_komaExtensionData.getConditionFlag();
		} 
		m_bmk.saveKomaBookmark(m_nKomaNo, m_nKomaStepNo, dpConditionFlag, type, force);
	}
	
	private BookmarkDetail createKomaSaveBookmarkDetail() {
		byte[] dpConditionFlag = null;
		if( m_komaExtensionData != null ) {
			dpConditionFlag = m_komaExtensionData.getConditionFlag();
		} 
		return m_bmk.createSaveKomaBookmarkDetail(m_nKomaNo, m_nKomaStepNo, dpConditionFlag);
	}
	
	public void touchReleasedJpegTap(Coordinate coor) {
		// Ignored while an event runs. With a hot rect on the current step, the tap is tested
		// against the hot rects in the current step group. A hit moves to that step and sends key
		// 23. A miss moves to just before the first balloon step after the current one and sends
		// key 20. Without a hot rect, only key 20 is sent.
		if( !m_komaEvt.isKomaEvent() ) {
			int[] rcRect = new int[4];
			int start = 0, end = 0, next = 0;
			if( m_bKomaHotList.length <= m_nKomaStepCnt && m_bBalloonList.length <= m_nKomaStepCnt && m_bScrlList.length <= m_nKomaStepCnt ) {
				if( m_bKomaHotList[m_nKomaStepNo] != 0 ) {
					int step;
					for ( step = 0; step < m_nKomaStepCnt; step++ ) {
						end = step + 1;
						if ( (m_bBalloonList[step] == 0 && m_bKomaHotList[step] == 0)
						|| m_bScrlList[step] == 1 ) {
							if( m_nKomaStepNo < step ) {
								end = step;
								break;
							}
							start = step;
						}
					}
					next = end;
					int[] rcScr = new int[4];
					BSLib.setRECT( rcScr, 0, 0, m_rcDisp[2], m_rcDisp[3] );
					for ( step = start; step < end; step++ ) {
						if( m_bBalloonList[step] != 0 ) {	//吹き出し検出
							// Balloon steps other than the current one are not hit-tested, but the
							// first one after the current step becomes next.
							if( m_nKomaStepNo < step && next > step ) {
								next = step;
							}
							if( step == m_nKomaStepNo ) {
							} else {
								continue;
							}
						}
						setupKomaHotFill( m_bKomaHotList[step], rcRect );
						if ( BSLib.intersectRect( rcRect, rcScr, rcRect ) ) {
							BSLib.zoomRECT( rcRect, rcRect, m_nScale, 2 );
							if( coor.isInsideRect( rcRect, m_rcScrDisp ) ) {
								// Setting the step one below the target lets jpegNextstep's normal
								// path set up, bookmark and draw the target step.
								m_nKomaStepNo = step - 1;
								jpegNextstep();	//ホットライン検出時は次のステップへ移動
								keyPressed( 23 );
								repaint();
								return;
							}
						}
					}
					//吹き出しアクションのみ
					m_nKomaStepNo = next - 1;
					keyPressed( 20 );
				} else {
					keyPressed( 20 );
				}
			} else {
				Log.e( "BS", "Touch arraly error" );
			}
		}
	}
	
	protected int getKomaSheetCount() {
		return m_nKomaImgW * m_nKomaImgH;
	}
	
	protected int getKomaBlnCnt() {
		return m_nKomaBlnCnt;
	}
	
	/**
	 * helpers read the section here after calling getSectionKomabin, and clear it with
	 * setKomasecNull.
	 */
	protected byte[] getKomasec() {
		return m_pbKomasec;
	}
	
	protected void setKomasecNull() {
		m_pbKomasec = null;
	}
	
	protected int getKomaTransNo() {
		return m_nKomaTransNo;
	} 

	protected int getKomaBackCol() {
		return m_nKomaBackCol;
	}
	
	protected int getKomaTransTime() {
		return m_nKomaTransTime;
	}
	
	private void repaint() {
		m_canvas.repaint();
	}
	
	private boolean isProcLoop( int index ) {
		// Loop flags are indexed by procedure stack slot; this class always passes getProcSP() -
		// 1, the slot pushed by procJpegview.
		return m_canvas.isProcLoop( index );
	}
	
	private void setProcLoop( int index, boolean ProcLoop ) {
		m_canvas.setProcLoop( index, ProcLoop );
	}
	
	private int getProcSP() {
		return m_canvas.getProcSP();
	}
	
	private void setUpdate( boolean update ) {
		m_canvas.setUpdate( update );
	}
	
	private boolean isUpdate() {
		return m_canvas.isUpdate();
	}
	
	private void resetKeyCode() {
		m_canvas.resetKeyCode();
	}
	
	private void setScroll( boolean fScroll ) {
		m_canvas.setScroll( fScroll );
	}
	
	private boolean keyPressed( int keyCode ) {
		// In wide mode, key code 20 is sent as 21 instead.
		if ( m_face.isWideMode() && keyCode == 20 ) {// wide縦読み画面でのキーアクション修正
			keyCode = 21;
		}
		return m_canvas.keyPressed( keyCode );
	}
}
