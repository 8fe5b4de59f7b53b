/*
 * Hosts the reader's drawing surface and a small stack of screen procedures (up to 8 IDs, each
 * with a loop flag) that decides what is painted and where keys go. A worker thread pushes and
 * pops procedures, calls paintWait, and reads converted keys back through getKeyCode. The UI
 * thread runs onDraw: it paints the stack through paintCore and then shows any pending dialog.
 * Toasts, the progress dialog and menu closing are posted through Handlers, so other threads can
 * request them. Control files come from the fast-boot store or a download, and
 * exit/exitWithDeleteBookMark clear every loop flag to end the stacked procedures.
 */
package jp.co.telteno.android.bsreader.bs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.BSSearchContents;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.menu.AbstractBSMove;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;

/**
 * Canvasの親クラスとなるクラス
 * 現在、View で継承している
 */
public abstract class AbstractBSCanvas extends View implements BSDef {
	//--------------------------------------------
	// Field
	//--------------------------------------------
	// プロシージャスタックの最大数
	private static final int PROCSTACK_MAX = 8;
	
	// 参照用インスタンス
	public BSCanvasImage m_BSImage = new BSCanvasImage();
	
	/**
	 * Collaborators are public and start null; the subclass or caller fills them in, and
	 * clearALLCanvas sets them back to null.
	 */
	public BSTitle m_title = null;
	public AbstractBSDL m_dl = null;
	public AbstractBSAsync m_async = null;
	public AbstractBSFastBoot m_fb = null;
	public BSDialog m_dialog = null;
	public AbstractBSMove m_move = null;
	public BSError m_error = null;
	public BSFace m_face = null;
	public BSProg m_prog = null;
	public BSBookmark m_bmk = null;
	public BSMedia m_media = null;
	public BSMenu m_menu = null;
	public BSTouch m_Touch = null;
	public BSMaster m_master = null;
	public BSKoma m_koma = null;
	public BSRScrl m_rscrl = null;
	public BSBunko m_bunko = null;
	public BSSearchContents m_nextbook = null;
	
	/**
	 * Only stored here and cleared by clearALLCanvas; this class never starts the thread.
	 */
	public Thread m_runner = null;
	
	/**
	 * Count of live entries in m_nProcStack and m_fProcLoop; valid indexes are 0 to m_nProcSP - 1,
	 * and the top procedure sits at m_nProcSP - 1.
	 */
	private int m_nProcSP = 0;
	/**
	 * Parallel to m_fProcLoop: slot i holds the procedure ID, and m_fProcLoop[i] says whether that
	 * procedure's loop is running.
	 */
	private int [] m_nProcStack = new int[PROCSTACK_MAX];
	private boolean [] m_fProcLoop = new boolean [PROCSTACK_MAX];
	/**
	 * Set by paintWait on the worker thread and cleared by paint on the UI thread; volatile so the
	 * polling loop sees the change.
	 */
	private volatile boolean m_fUpdate = false;
	/**
	 * When true, the next paint redraws every stacked procedure from the bottom up instead of only
	 * the top one.
	 */
	private boolean m_fUpdateInside = false;
	private boolean m_fOptionMenuVisible = false;
	private boolean m_fDialogMessageBox = false;
	private int m_nDialogIndex = 0;
	private String [] m_strMesboxOption = null;
	private String m_strMesboxTitle = null;
	private String m_strMesboxBody = null;
	
	// コマ拡大表示からの移動用フラグ
	private volatile boolean m_fScroll = false;
	
	/**
	 * A flag exposed through setDisenableKey and isDisenableKey; keyPressed here does not consult
	 * it.
	 */
	private boolean m_fDisenableKey = false;
	
	private boolean m_fSuspending = false;
	
	// キーコード
	private int m_nKeycode = 0;
	/**
	 * Public current scale; the max and min below start at the same value (100), so no range
	 * exists until a setter widens it.
	 */
	public int m_nScale = 100;
	private int m_nScaleMAX = 100;
	private int m_nScaleMIN = 100;
	/**
	 * Menu item chosen through selectOptionsItemAction; -1 means nothing is pending, and
	 * resetActionOptionMenuCode restores it.
	 */
	private int m_ActionOptionMenuCode = -1;
	
	// インチ数
	private int m_inch = 0;
	
	// アプリ終了保持
	private boolean m_fAppFinish = false;
	
	// 次巻リスト取得フラグ
	private boolean isNextSearch = false;
	
	// 次巻リスト取得ループ時に削除するブックマーク調整用フラグ
	private boolean isDeleteAutoBookmark = false;
	
	// 画面回転フラグ
	private boolean m_fRotationable = false;
	
	// 画面回転ステータス用フラグ
	private boolean m_fRotaionExec = false;
	
	// 画面回転方向
	private int m_nRScrlRotaion = 0;
	
	// 画面回転メニュー
	private int m_nRotaionMenu = MENU_ROTATE_END;
	
	// 画面回転時の提供判定用フラグ
	private boolean m_fRotationWaitProcess = false;
	
	// 次巻リスト取得Ver2 キャンセル・継読利用可否
	protected boolean m_fNextSearchCP = false;
	
	// CP利用不可モード時の次巻配送での通知のON/OFF（m_fNextSearchCPにより分岐）
	private boolean m_fDisenableNextbookNotifi = false;
	
	// FET次巻リスト取得Ver2 次冊数
	protected int m_nContentsListLoopCount = 0;
	
	// （CP利用不可版配信）次巻リストあり配信完了時、配信出来なかった次巻IDを保持
	private String m_strNSfinishURL = null;
	
	// ソリューションオプション
	private static SolutionOptions solutionOption = SolutionOptions.DEFAULT;
	
	// 本体ですべてのトースト処理を行うようにする
	private String m_toastMessage;
	/**
	 * Each Handler is bound to the looper of the thread that constructs this view, so its Runnable
	 * runs on that thread.
	 */
	private Handler messageHandler = new Handler();
	/**
	 * Reads m_toastMessage when it runs, not when it is posted: if showMessage("A") and then
	 * showMessage("B") happen before it runs, both posts show "B".
	 */
	private Runnable messageThread = new Runnable(){
		public void run(){
			m_dialog.showMessage(m_toastMessage);
		}
	};
	
	// 本体ですべてのプログレス表示処理を行うようにする
	private Handler progressBarHandler = new Handler();
	/**
	 * Shared with the progressBar Runnable; as with the toast, the value read is the one set last
	 * before the Runnable runs.
	 */
	private boolean m_fShowProgressBar = false;
	private Runnable progressBar = new Runnable(){
		public void run(){
			m_dialog.showProgressDialog(m_fShowProgressBar);
		}
	};
	
	// オプションメニューを閉じる
	private Handler menuHandler = new Handler();
	/**
	 * Casts the view's Context to Activity, so this view must be created with an Activity context.
	 */
	private Runnable menuThread = new Runnable(){
		public void run(){
			Activity parent = (Activity) AbstractBSCanvas.this.getContext();
			parent.closeOptionsMenu();
		}
	};
	
	/**
	 * One Graphics wrapper is reused for every draw; onDraw points it at the current Canvas before
	 * painting.
	 */
	Graphics graphics = new Graphics();
	
	//--------------------------------------------
	// Constructor
	//--------------------------------------------
	public AbstractBSCanvas(Context context, SolutionOptions option) {
		super(context);
		
		// The option is static, so it is shared by all instances, and the view constructed last
		// decides what getSulutionOption returns.
		AbstractBSCanvas.solutionOption = option;
	}
	
	/**
	 * Uses SolutionOptions.DEFAULT, which also overwrites any option stored by an earlier
	 * instance.
	 */
	public AbstractBSCanvas(Context context) {
		this(context, SolutionOptions.DEFAULT);
	}
	
	//--------------------------------------------
	// Method
	//--------------------------------------------
	// メモリ解放
	public void clearALLCanvas(){
		
		// クリーン前にサウンドを停止させる
		if( m_media != null ) {
			// Sound and vibration are stopped before m_media is dropped, because nothing else
			// would be able to stop them afterwards.
			m_media.stopSound();
			m_media.stopVibration();
		}
		// 各種開放処理
		m_BSImage = null;
		m_dl = null;
		m_async = null;
		m_fb =null;
		m_dialog = null;
		m_error = null;
		m_face = null;
		m_prog = null;
		// The bookmark database helper is closed before its owner reference is discarded.
		m_bmk.closeDBHelper();
		m_bmk = null;
		m_media = null;
		m_menu = null;
		m_Touch = null;
		m_nextbook = null;
		
		m_master = null;
		m_koma = null;
		m_rscrl = null;
		m_bunko = null;
		
		m_runner = null;
	}
	
	/**
	 * 終了処理（ブックマーク削除）
	 *
	 */
	public void exitWithDeleteBookMark(boolean isNextSearch) {
		// ブックマーク削除
		deleteBookMark(0);
		
		// Removes the automatic bookmark instead of saving it, then ends the procedure loops the
		// same way exit does.
		execExit(isNextSearch);
	}
	
	/**
	 * 終了処理
	 *
	 */
	public void exit(boolean isNextSearch) {
		
		// 回転対応不可
		m_fRotationable = false;
		
		// ブックマークの保存処理
		finishAppBookmark();
		
		// Order matters: rotation is turned off and the automatic bookmark is saved before
		// execExit stops the loops.
		execExit(isNextSearch);
	}
	public void exit() {
		exit(false);
	}
	/**
	 * Stops every stacked procedure and marks the app as finished; the caller's next-search choice
	 * is kept for isNextSearch.
	 */
	private void execExit(boolean _isNextSearch) {
		
		// ProcLoopをfalseに変更
		for (int i = 0; i<m_nProcSP; i++) {
			// Once the top entry's flag is false, keyPressed stops accepting keys; the loop that
			// owns each procedure presumably sees the same flag through isProcLoop.
			m_fProcLoop[i] = false;
		}
		
		// アプリ終了
		m_fAppFinish = true;
		
		// The parameter is copied into the field of the same name, which the caller reads back
		// through isNextSearch().
		isNextSearch = _isNextSearch;
	}
	
	/**
	 * ブックマーク削除
	 *
	 * @param bookmarkType 0：閲覧以外、1：閲覧時
	 */
	private void deleteBookMark(int bookmarkType) {
		// Nothing is deleted unless the bookmark store and the face data both exist and saving is
		// allowed; the bookmarkType argument does not change what happens.
		if (null == m_bmk) {
			return;
		// NullCheck
		}else if (null == m_face) {
			return;
		}
		// ブックマーク保存可否フラグチェック
		if (!m_bmk.isableSaveBkmk()) {
			return;
		}
		
		{
			// 閲覧以外のブックマーク削除
			m_bmk.deleteBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO);
		}
	}
	
	/**
	 * ブックマーク保持
	 *
	 */
	public void finishAppBookmark() {
		// コマ、自由スクロール、文庫のブックマーク保持
		if (null == m_bmk) {
			// Same guards as deleteBookMark: a missing store, missing face data or a disabled save
			// flag means no bookmark is written.
			return;
			// NullCheck
		}else if (null == m_face) {
			return;
		}
		// ブックマーク保存可否フラグチェック
		if (!m_bmk.isableSaveBkmk()) {
			return;
		}
		
		// コマ
		if (null != m_koma) {
			// Each viewer saves only when the face's viewer mode matches it, so at most one of the
			// three saves runs per call.
			if (m_face.getViewerMode() == MODE_JPEG) {
				// ブックマーク保持
				m_koma.saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,true);
			}
		}
		
		// 自由スクロール
		if (null != m_rscrl) {
			if (m_face.getViewerMode() == MODE_RSCRL) {
				// ブックマーク保持
				m_rscrl.saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,true);
			}
		}
		
		// 文庫
		if (null != m_bunko) {
			if (m_face.getViewerMode() == MODE_BUNKO) {
				// ブックマーク保持
				m_bunko.saveBookmark(BookmarkDetail.BOOKMARK_TYPE_AUTO,true);
			}
		}
	}
	
	/**
	 * プロシージャIDをスタックに積む.
	 *
	 * @param 	nProc				プロシージャ番号
	 */
	public void pushProc(int nProc)
	{
		// A push onto a full stack (8 entries) is ignored, and the new entry starts with its loop
		// flag false.
		if (m_nProcSP < PROCSTACK_MAX) {
			m_nProcStack[m_nProcSP] = nProc;
			m_fProcLoop[m_nProcSP] = false;
			m_nProcSP++;
			// キー情報はリセット
			m_nKeycode = 0;
			// Setting update-inside makes the next paint redraw all layers, so the new procedure
			// is drawn on top of the ones beneath it.
			setUpdateInside( true );	// アップデート画面を内側で切り替える。
		}
	}
	
	/**
	 * Removes the top procedure; a pop on an empty stack does nothing, and the next paint redraws
	 * whatever remains.
	 */
	public void popProc()
	{
		if (m_nProcSP > 0) {
			m_nProcSP--;
			setUpdateInside( true );	// アップデート画面を内側で切り替える。
		}
	}
	
	/**
	 * Works with waitRun on this object's monitor; paint and keyPressed are synchronized on the
	 * same monitor.
	 */
	public synchronized void wakeUp()
	{
		try {
			// notify wakes at most one thread blocked in waitRun; if no thread is waiting, the
			// call has no effect.
			notify();
		} catch (Exception e) {
			Log.e("wakeUp:", e.getMessage());
		}
	}
	
	/**
	 * Blocks the calling thread until wakeUp is called or the thread is interrupted; an interrupt
	 * is logged and the method returns.
	 */
	public synchronized void waitRun()
	{
		try {
			wait();
		} catch (InterruptedException e) {
			Log.e("waitRun:", e.getMessage());
		}
	}
	
	/**
	 * postInvalidate may be called from any thread; onDraw then runs later on the UI thread.
	 */
	public void repaint()
	{
		this.postInvalidate();
	}
	
	/**
	 * Lets a worker thread block until the UI thread has painted, so its next step sees the frame
	 * drawn.
	 */
	public void paintWait()	// 再描画中の場合、スレッドを休止する
	{
		// The flag is set before the invalidate is posted, so a paint that runs right away still
		// clears it and the loop below can exit.
		setUpdate( true );
		repaint();

		// 描画処理が完了するまで待つ
		try {
			// Polls every 40 ms; the loop ends only when paint clears the flag, which it does both
			// on success and when painting throws.
			while ( isUpdate() ) {
				Thread.sleep(40);
				Thread.yield();
			}
		} catch (InterruptedException e) {}
	}
	
	/**
	 * A null or empty buffer comes back unchanged, so callers such as readFaceBin treat null as
	 * missing but pass an empty buffer on to the parser.
	 */
	public byte [] getControlFile(String fileName, int obfuscateMode, int nFlg)
	{
		byte[] fileBuffer;
		// controlファイルが存在しなかった時の処理
		fileBuffer = getFileDirect(fileName, nFlg);
		if (fileBuffer == null || fileBuffer.length == 0) {
			return fileBuffer;
		}
		
		if (obfuscateMode == 1) {
			if (!BSObfuscate.chkObfuscate(fileBuffer)) {
				m_error.procError(new BSException(ErrorCode.ERRCODE_TERMINAL));
				return null;
			}
		}
		BSObfuscate.fileDecryption(null, fileBuffer, 0, 0, obfuscateMode);
		return fileBuffer;
	}
	
	/**
	 * Tries the fast-boot store first and downloads only when that gives nothing; the download
	 * buffer is always reset before returning.
	 */
	public byte [] getFileDirect(String fileName, int nFlg) {
	    byte [] fileBuffer = null;
	    
		if (null != m_fb) {
			fileBuffer = m_fb.getFileDirect(fileName);
			
			if (null != fileBuffer) {
				return fileBuffer;
			}
		}
		
		// When the retry fails, fileBuffer stays null and is returned after the reset below.
		if (m_async.fileDLRetry(0, fileName, DLFLG_DIRECT | nFlg)) {
			int length = m_dl.getSecSize();
			
		    // When bit 0x100 is set and no bytes arrived, an empty array is returned instead of
		    // null; the download is reset here because this path returns early.
		    if ((nFlg & 0x100) != 0){
		    	// クローズ要求通知の場合
		        if (length <= 0) {
		        	m_dl.resetDL();
		        	return new byte[0];
		        }
		    }
		    
		    byte [] data = m_dl.getDLBuf();
		    // A nextsearch.php response under 4 bytes is copied whole, before the header read
		    // below, which needs at least 4 bytes.
		    if( -1 != fileName.indexOf("r0004/nextsearch.php") && data.length < 4 ){
		    	fileBuffer = new byte[data.length];
		    	System.arraycopy(data, 0, fileBuffer, 0, fileBuffer.length);
		    	return fileBuffer;
		    }
		    // Packed layout: int signature at 0, entry count at 4, first entry size at 8, entry
		    // bytes from 16. Example: count 1, size 100, length 116 copies bytes 16 to 115.
		    if (BS_PAK2SIGNATURE == BSLib.getInt(data, 0)) {
		    	int off = 8;
		    	int cnt = BSLib.getInt(data, 4);
		    	if (cnt > 0 && data.length >= off + 4) {
		    		// off moves from 8 to 16, past the size field and the 4 bytes after it, to
		    		// where the entry data begins.
		    		int size = BSLib.getInt(data, off);off += 8;
		    		// Bounds check: if the size is 0 or less, or reaches past the end of the data,
		    		// fileBuffer stays null and nothing is copied.
		    		if (size > 0 && off <= data.length && size <= data.length - off) {
		    			fileBuffer = new byte[size];
		    			System.arraycopy(data, off, fileBuffer, 0, size);
		    		}
		    	}
		    }else{
		    	// Without the signature, the first getSecSize() bytes of the download buffer are
		    	// returned as one file.
		    	fileBuffer = new byte[length];
		    	System.arraycopy(data, 0, fileBuffer, 0, m_dl.getSecSize());
		    }
		}
	    // Runs on every path that reaches here, including a failed retry, so the shared download
	    // buffer does not carry bytes into the next fetch.
	    m_dl.resetDL();
	    
	    return fileBuffer;
	}
	
	/** 
	 * タイトル作品フェイス情報を取り込む為の共通メソッド
	 * @return true:正常　false:ファイルが存在しない、異常
	 */
	public boolean readFaceBin() {
		// The face file name is built from m_master, so m_master must be set before this is
		// called.
		String filename = BSLib.mkFileName(0, 0, m_master, "face");
		// DLFLG_RETRYEND is passed as nFlg, so it is combined with DLFLG_DIRECT in getFileDirect.
		byte [] pbFace = getControlFile(filename, OBFUSCATE_FACE, DLFLG_RETRYEND);
		if (pbFace == null) {
			return false;
		}
		
		// Returns false when the face data fails to parse; the error has already been reported
		// through m_error.
		return getFaceInfo(pbFace);
	}
	
	/** 
	 * タイトル作品フェイス情報を取得する
	 * @param pbFace face情報を含むバッファ
	 * @return true:正常　false:ファイルが存在しない、異常
	 */
	private boolean getFaceInfo( byte[] pbFace ) {
		
		// フェイス情報の読み込み
		m_face = new BSFace();
		// m_face is replaced before parsing, so after a failed parse it holds a fresh BSFace that
		// was never initialised.
		try {
			m_face.initFaceBin( pbFace, m_master );
		} catch (BSException e) {
			m_error.procError(e);
			return false;
		}
		
		// 文庫のビューアモードの際は保持
		if (m_face.getViewerMode() == MODE_BUNKO) {
			// Only bunko mode keeps the raw face bytes on the BSFace.
			m_face.setFaceBin(pbFace);
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ){
		// Returning false lets Android handle keys that keyPressed did not accept.
		boolean handleEvent = keyPressed( keyCode );
		
		return handleEvent;
	}
	
	/** キーコード取得 
	 * @param	keyCode		KeyEventから取得したキーコード
	 * @return	true		キーコードに対応するものがあった
	 */
	public synchronized boolean keyPressed( int keyCode )
	{
		// Keys count only when a procedure is stacked, the top one's loop is running and BSTitle
		// reports that the title procedure has ended.
		boolean ret = false;
		int		keycode;
		
		// キーコードイベントを取得
		if ( m_nProcSP >  0 && m_fProcLoop[m_nProcSP - 1] && BSTitle.isProcTitleEnd() ) {
			// エミュレーション機能用のキーコードに変換
			keycode = keycodeNativeToEmulation( keyCode );
			// 0 means the native key has no mapping; the event is then reported as not handled.
			if ( keycode == 0 ) {
				return ret;
			}
			// Once mapped, the key counts as handled even if the top procedure has no case in the
			// switch below.
			ret = true;

			// ワイド表示時のキーコード変換
			keycode = wideKeyTurn( keycode, m_nProcStack[m_nProcSP - 1] );
			
			// Every handler stores the key in m_nKeycode, where the running procedure reads it
			// through getKeyCode; a key stored before the last one is read is overwritten.
			switch ( m_nProcStack[m_nProcSP - 1] ) {
			case PROC_JPEGVIEW:
				keyPressedJpegview( keycode );
				break;
				
			case PROC_RSCRLVIEW:
				keyPressedRScrlview( keycode );
				break;
				
			case PROC_RSCRLBLN:
				keyPressedRScrlballoon( keycode );
				break;
			
			case PROC_BUNKOVIEW:
				keyPressedBunkoview( keycode );
				break;
				
			case PROC_BUNKOILLUST:
				keyPressedBunkoIllust( keycode );
				break;

			case PROC_RSCRLZOOM:
				keyPressedZoom( keycode );
				break;
				
			default:
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Maps Android key codes to the reader's own codes; returns 0 when nothing matches.
	 */
	private int keycodeNativeToEmulation( int nKeycode ){
		int nKeycodeRet = 0;
		// Digits map linearly: KEYCODE_7 gives KEY_0 + 7.
		if ((KeyEvent.KEYCODE_0 <= nKeycode) && (nKeycode <= KeyEvent.KEYCODE_9)) {
			nKeycodeRet = KEY_0 + (nKeycode - KeyEvent.KEYCODE_0);
		} else if (KeyEvent.KEYCODE_DPAD_UP == nKeycode) {
			nKeycodeRet = KEY_UP;
		} else if (KeyEvent.KEYCODE_DPAD_DOWN == nKeycode) {
			nKeycodeRet = KEY_DOWN;
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == nKeycode) {
			nKeycodeRet = KEY_LEFT;
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == nKeycode) {
			nKeycodeRet = KEY_RIGHT;
		} else if ((KeyEvent.KEYCODE_DPAD_CENTER == nKeycode) ||
				   (KeyEvent.KEYCODE_ENTER == nKeycode))
		{
			nKeycodeRet = KEY_SELECT;
		} else {
			// Each lookup on a ResOptionMenu constant is wrapped for NoSuchFieldError, so a
			// ResOptionMenu without that constant at runtime falls through to the next check.
			try{
				// EXECUTION is tested first and returns at once, so if two constants share a key
				// code, the earlier check wins.
				try{
					if ( nKeycode == ResOptionMenu.EXECUTION.getKeyCode() ) {
						// 1ボタン操作用（実行）
						return KEY_EXECUTION;
					}
				}catch(NoSuchFieldError e){
					
				}
				// MENU and MOVE are checked outside the per-constant guards; ZOOM, unlike the
				// checks before it, sets the result instead of returning.
				if ( nKeycode == ResOptionMenu.MENU.getKeyCode() ) {
					// 2ボタン操作用（メニュー）
					nKeycodeRet = KEY_MENU;
				} else if ( nKeycode == ResOptionMenu.MOVE.getKeyCode() ) {
					// 2ボタン操作用（移動）
					nKeycodeRet = KEY_MOVE;
				} else {
					try{
						if ( nKeycode == ResOptionMenu.WHOLE_ON.getKeyCode() ) {
							// 2ボタン操作用（全体ON）
							return KEY_WHOLE;
						}
					}catch(NoSuchFieldError e){
						
					}
					try{
						if ( nKeycode == ResOptionMenu.SEQUENCE_ON.getKeyCode() ) {
							// 2ボタン操作用（順次ON）
							return KEY_SEQUENCE;
						}
					}catch(NoSuchFieldError e){
						
					}
					try{
						if ( nKeycode == ResOptionMenu.BACK.getKeyCode() ) {
							// 2ボタン操作用（BACK）
							return KEY_BACK;
						}
					}catch(NoSuchFieldError e){
						
					}
					try{
						if ( nKeycode ==  ResOptionMenu.EXIT.getKeyCode() ) {
							// 2ボタン操作用（終了）
							return KEY_EXIT;
						}
					}catch(NoSuchFieldError e){
						Log.e("keyCheck:(e)", e.getMessage() );
						Log.e("DEBUG", "NoSuchFieldError");
					}catch(Exception e1){
						Log.d("keyCheck:(e1)", e1.getMessage() );
					}
					try{
						if ( nKeycode == ResOptionMenu.ZOOM.getKeyCode() ) {
							// 2ボタン操作用（全体ボタン）
							nKeycodeRet = KEY_ZOOM;
						}
					}catch(NoSuchFieldError e){
						
					}
				}
			}catch(IllegalArgumentException e){
				// An IllegalArgumentException from any lookup cancels the mapping, so 0 is
				// returned.
				Log.d("keyCheck:", e.getMessage() );
				nKeycodeRet = 0;
			}
		}
		
		return nKeycodeRet;
	}

	/**
	 * In wide mode the arrow keys are turned a quarter turn for the view procedures listed; other
	 * procedures and other keys pass through unchanged. m_face must be set.
	 */
	private int wideKeyTurn( int nKeycode, int nProcId ){

		int nKeycode2 = nKeycode;

		if ( m_face.isWideMode() ){ // ワイド表示

			// 上下左右のキーコードを変換する
			switch ( nProcId ) {
			case PROC_JPEGVIEW:
			case PROC_RSCRLVIEW:
			case PROC_RSCRLEVENT:
			case PROC_RSCRLBLN:
			case PROC_BUNKOVIEW:
				// キーコードの変換
				switch ( nKeycode ) {
				// Example: in wide mode inside PROC_JPEGVIEW, KEY_UP becomes KEY_LEFT and
				// KEY_RIGHT becomes KEY_UP.
				case KEY_UP:
					nKeycode2 = KEY_LEFT;
					break;
				case KEY_DOWN:
					nKeycode2 = KEY_RIGHT;
					break;
				case KEY_LEFT:
					nKeycode2 = KEY_DOWN;
					break;
				case KEY_RIGHT:
					nKeycode2 = KEY_UP;
					break;
				}
				break;
			}
		}

		return nKeycode2;
	}

	/**
	 * コマ表示のキー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	public void keyPressedJpegview(int keyCode)
	{
		// Only stores the key; acting on it is left to the procedure that reads m_nKeycode.
		m_nKeycode = keyCode;
	}
	
	/**
	 * 自由スクロールのキー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	private void keyPressedRScrlview(int keyCode)
	{
		m_nKeycode = keyCode;
	}
	
	/**
	 * 自由スクロールのフキダシ表示終了キー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	private void keyPressedRScrlballoon(int keyCode)
	{
		m_nKeycode = keyCode;
	}
	
	/**
	 * 文庫表示のキー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	private void keyPressedBunkoview(int keyCode)
	{
		m_nKeycode = keyCode;
	}
	
	/**
	 * 挿絵表示終了キー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	private void keyPressedBunkoIllust(int keyCode)
	{
		m_nKeycode = keyCode;
	}
	
	/**
	 * 全体キー処理
	 * @param keyCode	エミュレーション機能用のキーコード
	 */
	private void keyPressedZoom(int keyCode)
	{
		m_nKeycode = keyCode;
	}
	
	/**
	 * Runs on the UI thread: it first paints through the shared Graphics wrapper, then shows any
	 * dialog queued by another thread.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Graphics g = graphics;
		g.setGraphics(canvas);
		paint(g);
		// Queued dialogs are shown only from onDraw, so a request made with setDialgMessage and
		// setDialogMessageBox appears on the next draw.
		showDialog();
	}
	
	/**
	 * ダイアログ表示処理
	 */
	private boolean showDialog() {
		// ダイアログ表示処理
		if( isDialogMessageBox() ){
			// Reads the message that was queued through setDialgMessage.
			m_dialog.showDialog( getDialgTitle(), getDialgBody(), getDialgOption(), getDialogIndex() );
			// Clears the title and body but keeps the index; a null option array leaves the stored
			// options as they were.
			setDialgMessage( getDialogIndex(), null, null, null );
			setDialogMessageBox( false );
		}
		return true;
	}
	
	/**
	 * Any exception while painting is caught and clears the update flag, so paintWait does not
	 * spin forever after a failed draw.
	 */
	public synchronized void paint ( Graphics g ) 
	{
		try {
			paint2( g );
		} catch ( Exception e ) {
			// Only the update flag is cleared here; if update-inside was set, it stays set and the
			// next paint redraws all layers again.
			setUpdate( false );
		}
	}
	
	/**
	 * Clears the flags only after drawing, which is the signal paintWait waits for.
	 */
	private void paint2 ( Graphics g ) {
		
		// Full redraw after a push or pop: for a stack of 3, layers 0, 1 and 2 are painted in
		// order, bottom first.
		if ( isUpdateInside() ) {
			for ( int i = 0; i < getProcSP(); ++i ) {
				paintCore( g, i );
			}
			setUpdate( false );
			setUpdateInside( false );
		} else {
			// A normal update paints only the top entry; with an empty stack the index is -1, and
			// paintCore skips it.
			paintCore( g, getProcSP() - 1 );
			setUpdate( false );
		}
	}
	
	/**
	 * Dispatches by procedure ID; a negative index or an unknown ID paints nothing.
	 */
	private synchronized void paintCore( Graphics g, int nIndex )
	{
		// The guard also ends the recursion from paintScrlbox and paintDL when they reach below
		// the bottom entry.
		if( nIndex >= 0 ){
			switch ( getProcStack(nIndex) ) {
			case PROC_TITLE:
				m_title.paintTitle( g, nIndex );
				break;
				
			case PROC_SCRLBOX:
				paintScrlbox( g, nIndex );
				break;
			
			case PROC_JPEGVIEW:
				m_koma.paintJpegview( g, nIndex );
				break;
				
			case PROC_RSCRLVIEW:
				m_rscrl.paintRScrlview( g, nIndex );
				break;
				
			case PROC_RSCRLEVENT:
				m_rscrl.paintRScrlevent( g, nIndex );
				break;
				
			case PROC_RSCRLBLN:
				m_rscrl.paintRScrlballoon( g, nIndex );
				break;
				
			case PROC_DL:
				paintDL( g, nIndex );
				break;
				
			case PROC_RSCRLROTE:
				m_rscrl.paintRScrlRtation( g, nIndex );
				break;
				
			case PROC_BUNKOVIEW:
				m_bunko.paintBunkoview( g, nIndex );
				break;
				
			case PROC_BUNKOILLUST:
				m_bunko.paintBunkoIllust( g, nIndex );
				break;
				
			case PROC_RSCRLZOOM:
				m_rscrl.paintRScrlZoom( g, nIndex );
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * For a stack of [JPEGVIEW, SCRLBOX], painting index 1 calls m_error.paintScrlbox and then
	 * paints the JPEG view at index 0.
	 */
	private void paintScrlbox( Graphics g, int nProcIndex )
	{
		// paintScrlbox is called without the Graphics object, before the layer beneath is painted.
		m_error.paintScrlbox();
		paintCore( g, nProcIndex - 1 );
	}
	
	/**
	 * The download procedure draws nothing of its own; it repaints the layer beneath it, so that
	 * screen stays visible during the download.
	 */
	private void paintDL( Graphics g, int nIndex )
	{
		paintCore( g, nIndex - 1 );
	}
	
	/**
	 * Draws nothing unless the static solution option differs from the one compared below;
	 * rcDisp[2] and rcDisp[3] are used as the right and bottom edges.
	 */
	public void drawTitle( Graphics g, int[] rcDisp, int[] rcScr, boolean fRealdisp ) {
		// ソフトバンク配信版ではTITLE画面は不要
		if( getSulutionOption() != SolutionOptions.SOFTBANK_DL ){
			// The off-screen area is cleared before the title image is drawn over it.
			BSLib.clrOffscr( null, g, rcDisp, rcScr, fRealdisp );
			int nInx = ResImage.TITLE.ordinal();
			int nImgH = m_BSImage.m_resImg[nInx].getHeight();
			int nX = 0;
			// The title image sits at the left edge, with its bottom TITLE_MARGIN above the
			// display bottom.
			int nY = rcDisp[3] - nImgH - TITLE_MARGIN;
			BSLib.putResImage(g, m_BSImage.m_resImg[nInx], nX, nY, 0, rcScr[0], rcScr[1], fRealdisp );
			String strVer = "5.3.1";
			Font font = new Font( TITLE_FONT );
			nY = rcDisp[3] - font.getHeight() - TITLE_MARGIN;
			// The version text is placed at the right edge minus the margin, with alignment
			// argument 2 passed to putString.
			nX = rcDisp[2] - TITLE_MARGIN;
			BSLib.putString( g, strVer, 0, nX, nY, 2, font, rcScr[0], rcScr[1], fRealdisp );
		}
	}
	
	/**
	 * Safe to call from a worker thread, because the toast is shown by messageThread on the
	 * Handler's thread.
	 */
	public void showMessage(String message) {
		// メッセージを共有フィールドに保持する
		m_toastMessage = message;
		
		// 本体ですべてのトースト処理を行うようにする
		messageHandler.post(messageThread);
	}
	
	/**
	 * Stores the requested state, then posts the Runnable that applies it; the state read is
	 * whichever was set last before the Runnable runs.
	 */
	public void showProgressBar(boolean isShow) {
		// 状態を共有フィールドに保持する
		m_fShowProgressBar = isShow;
		
		// 本体ですべてのプログレス表示処理を行うようにする
		progressBarHandler.post(progressBar);
	}
	
	/**
	 * Several calls post several Runnables, and each one calls closeOptionsMenu.
	 */
	public void closeOptionMenu(){
		//　サブスレッドからオプションメニューの操作ができないため、
		//　メインスレッドでの処理をハンドラを用いて実行する。
		menuHandler.post(menuThread);
	}
	
	/**
	 * Only in free-scroll mode, with m_rscrl present and a face that allows rotation, is the
	 * rotation menu state stepped; in other cases nothing changes.
	 */
	public boolean onConfigurationChanged() {

		boolean result = false;
		
		// m_face must already be set, because it is read before any null check.
		int viewMode = m_face.getViewerMode();
		// 自由スクロールの場合回転イベントを取得する
		if ( viewMode == MODE_RSCRL) {
			if (null != m_rscrl) { // インスタンスチェック
				// 回転対応かチェック
				if (m_face.isRotation()) { // 回転可
					// EXEC_ON moves to EXEC_OFF without touching the view. EXEC_OFF shows the menu
					// top and moves on to ONRSCRLROTATION. Any other state turns the view by 90
					// degrees.
					if(getRotationMenu() == MENU_ROTATE_EXEC_ON) {
						setRotationMenu(MENU_ROTATE_EXEC_OFF); // 1:top画面に変える
					} else if (getRotationMenu() == MENU_ROTATE_EXEC_OFF) {
						m_rscrl.onConfigurationChangedMenuTop();
						setRotationMenu(MENU_ROTATE_ONRSCRLROTATION);
					} else {
						m_rscrl.onConfigurationChanged90();
					}
				}
			}
		}

		// result is never changed, so every call returns false.
		return result;
	}
	
	//--------------------------------------------
	// Getter/Setter
	//--------------------------------------------
	public int getProcStack(int index) {
		// No bounds check; callers must pass an index below getProcSP(), as paintCore does.
		return m_nProcStack[index];
	}
	
	public boolean isProcLoop(int index) {
		return m_fProcLoop[index];
	}

	/**
	 * Writes any slot below 8, including slots above the current stack pointer; pushProc resets a
	 * slot's flag to false when it reuses it.
	 */
	public void setProcLoop(int index, boolean ProcLoop) {
		m_fProcLoop[index] = ProcLoop;
	}

	public int getProcSP() {
		return m_nProcSP;
	}

	public boolean isUpdate() {
		return m_fUpdate;
	}

	/**
	 * Cleared by paint to end paintWait's polling; setting it alone does not start a redraw.
	 */
	public void setUpdate(boolean update) { 
		m_fUpdate = update;
	}
	
	public void setUpdateInside( boolean updateInside ) {
		m_fUpdateInside = updateInside;
	}

	public boolean isUpdateInside() {
		return m_fUpdateInside;
	}
	
	public boolean isOptionMenuVisible() {
		return m_fOptionMenuVisible;
	}

	/**
	 * Hiding also posts a close request for the options menu to the UI thread.
	 */
	public void setOptionMenuVisible(boolean optionMenuVisible) {
		m_fOptionMenuVisible = optionMenuVisible;
		if( !optionMenuVisible ){
			// オプションメニューを閉じる
			closeOptionMenu();
		}
	}

	public void setDialogMessageBox(boolean m_fDialogMessageBox) {
		this.m_fDialogMessageBox = m_fDialogMessageBox;
	}

	public boolean isDialogMessageBox() {
		return m_fDialogMessageBox;
	}

	public boolean isSuspending() {
		return m_fSuspending;
	}

	public int getDialogIndex() {
		return m_nDialogIndex;
	}

	public void setDialogIndex(int dialogIndex) {
		this.m_nDialogIndex = dialogIndex;
	}

	public String getDialgTitle() {
		return m_strMesboxTitle;
	}

	public String getDialgBody() {
		return m_strMesboxBody;
	}

	public String [] getDialgOption() {
		return m_strMesboxOption;
	}
	
	/**
	 * Together with setDialogMessageBox(true), queues a dialog for the next onDraw; a null option
	 * leaves the previous array in place.
	 */
	public void setDialgMessage( int dialogIndex, String title, String body, String [] option ) {
		m_nDialogIndex = dialogIndex;
		m_strMesboxTitle = title;
		m_strMesboxBody = body;
		// The caller's array is stored by reference, so later changes to it show up in the dialog.
		if( option != null ){
			if( m_strMesboxOption == null || option.length != m_strMesboxOption.length ){
				m_strMesboxOption = new String[ option.length ];
			}
			m_strMesboxOption = option;
		}
	}
	
	public void setSuspending(boolean suspend) {
		m_fSuspending = suspend;
	}

	public int getKeyCode() {
		return m_nKeycode;
	}
	
	public void setKeyCode( int keycode ) {
		m_nKeycode = keycode;
	}
	
	public void resetKeyCode() {
		m_nKeycode = 0;
	}

	/**
	 * Stores the menu item ID until the owning procedure reads it and calls
	 * resetActionOptionMenuCode.
	 */
	public void selectOptionsItemAction( int nItemId ) {
		m_ActionOptionMenuCode = nItemId;
	}
	
	public int getActionOptionMenuCode() {
		return m_ActionOptionMenuCode;
	}

	/**
	 * -1 is the "no pending action" value that the field starts with.
	 */
	public void resetActionOptionMenuCode() {
		m_ActionOptionMenuCode = -1;
	}
	
	public void setInch( int inch ) {
		m_inch = inch;
	}
	
	public int getInch() {
		return m_inch;
	}
	
	public void setScroll( boolean fScroll ) {
		m_fScroll = fScroll;
	}
	
	public boolean isScroll() {
		return m_fScroll;
	}
	
	public void setDisenableKey( boolean fDisenableKey ) {
		m_fDisenableKey = fDisenableKey;
	}
	
	public boolean isDisenableKey() {
		return m_fDisenableKey;
	}
	
	public boolean isAppFinish() {
		return m_fAppFinish;
	}
	
	public int getScaleMAX() {
		return m_nScaleMAX;
	}
	public void setScaleMAX( int nScaleMAX ) {
		m_nScaleMAX = nScaleMAX;
	}
	
	public int getScaleMIN() {
		return m_nScaleMIN;
	}
	public void setScaleMIN( int nScaleMIN ) {
		m_nScaleMIN = nScaleMIN;
	}
	public boolean isNextSearch() {
		return isNextSearch;
	}

	/**
	 * 次冊リスト配信ループ時に、既存のブックマーク等を削除する処理を行うか否か
	 * @return
	 */
	public boolean isDeleteAutoBookmark() {
		return isDeleteAutoBookmark;
	}
	public void setDeleteAutoBookmark(boolean isDeleteAutoBookmark) {
		this.isDeleteAutoBookmark = isDeleteAutoBookmark;
	}
	/**
	 * 回転対応するかの設定
	 * @param isRotationable フラグ
	 */
	public void setRotationable(boolean isRotationable) {
		this.m_fRotationable = isRotationable;
	}
	/**
	 * 回転対応か取得
	 * @return
	 */
	public boolean isRotationable() {
		// フェイスファイルが設定されているか？
		if (null != m_face && m_face.isRotation()) {
			// The stored flag counts only when face data exists and allows rotation; in any other
			// case the result is false.
			return m_fRotationable;
		}else{
			return false;
		}
	}
	public synchronized void setRotationExec(boolean isRotationExec) {
		this.m_fRotaionExec = isRotationExec;
	}
	/**
	 * Also requires isRotationable, so if the face data is missing or exit has run, the result is
	 * false whatever was stored.
	 */
	public synchronized boolean isRotationExec() {
		// フェイスファイルが設定されている場合のみ有効
		if (null != m_face && isRotationable()) {
			return m_fRotaionExec;
		} else {
			return false;
		}
	}
	public void setRotation(int nRotation) {
		this.m_nRScrlRotaion = nRotation;
	}
	public int getRotation_2() {
		return m_nRScrlRotaion;
	}
	public void setRotationMenu(int nRotationMenu) {
		this.m_nRotaionMenu = nRotationMenu;
	}
	public int getRotationMenu() {
		return m_nRotaionMenu;
	}
	public void setRotationWaitProcess(boolean isRotationWaitProcess) {
		this.m_fRotationWaitProcess = isRotationWaitProcess;
	}
	/**
	 * Uses the same gate as isRotationExec: without face data or rotation support, this returns
	 * false.
	 */
	public boolean isRotationWaitProcess() {
		// フェイスファイルが設定されている場合のみ有効
		if (null != m_face && isRotationable()) {
			return m_fRotationWaitProcess;
		}else{
			return false;
		}
	}
	/**
	 * Returns the static option last stored by a constructor.
	 */
	public static SolutionOptions getSulutionOption() {
		return solutionOption;
	}
	public boolean isNextSearchCP() {
		return m_fNextSearchCP;
	}
	/**
	 * CP利用不可モード時の次巻配送での通知のON/OFF（m_fNextSearchCPにより分岐）
	 * @return
	 */
	public boolean isDisenableNextbookNotifi() {
		return m_fDisenableNextbookNotifi;
	}
	public void setNSfinishURL(String url) {
		this.m_strNSfinishURL = url;
	}
	public String getNSfinishURL() {
		return m_strNSfinishURL;
	}
	
}
