/*
 * Saves and restores the reader's position in the current work, using a SQLite bookmark store
 * keyed by the GUID from BSFace.getGuid(). Saves go through three mode-specific wrappers into
 * saveBookmark, which builds a BookmarkDetail with createSaveBookmarkDetail and then inserts or
 * updates the row. Restores go through loadBookmark or setUseBookmarkInfo, which copy the detail's
 * fields into instance fields that the canvas reads back through getters. openDBHelper must run
 * first, because every BookmarkDBUtil is built from mDbHelper; closeDBHelper waits for the shared
 * update flag to clear before closing. loadBookmark, saveBookmark and deleteBookmark each require
 * the "RSHEAD_SIG" preference to equal CS_SIG.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.Context;
import android.preference.PreferenceManager;

import jp.co.telteno.android.bsreader.bookmark.BookmarkBase;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

// BS ブックマーク
public class BSBookmark implements BSDef{

	/**
	 * Static, so it is shared by every instance; only resumeBookmark sets it, when the GUID has no
	 * row or no auto-type slot is in use.
	 */
	private static boolean m_fInitBookmark = false;															// ブックマーク情報をロードしたか

	/**
	 * Checked by saveBookmark and deleteBookmark, which do nothing while it is false; it stays
	 * false until enableSaveBkmk(true).
	 */
	private boolean		m_fEnableSaveBookmark = false;															// ブックマークを保存できるか
	/**
	 * Null until openDBHelper runs, and every database method here passes it to BookmarkDBUtil.
	 */
	private BookmarkDBHelper mDbHelper = null;

	private AbstractBSCanvas	m_canvas = null;

	private int					m_nViewerMode = 0;											// ブックマークのビューモード
	private int					m_nBkmkFileNo = 0;														// 使用可能なブックマーク用：ファイル番号
	private int					m_nBkmkStep = 0;														// 使用可能なブックマーク用：ステップ
	/**
	 * Holds a boolean despite its prefix; loading an RSCRL bookmark sets it to true when the
	 * stored scrlFlag is 1.
	 */
	private boolean				m_nBkmkScrlFlag = false;												// 使用可能なブックマーク用：Rコマ送り方式またはRスクロール方式
	private int[] 				m_ptBkmkOffset = new int[2];											// 使用可能なブックマーク用：オフセットX, Y

	/**
	 * Loading replaces this reference with the detail's own array, so afterwards it may not be 32
	 * bytes long and may be null.
	 */
	private byte[]				m_dpConditionFlag = new byte[32];		// 表示状態
	/**
	 * Static slot number that the no-argument setUseBookmarkInfo passes to selectBookDetail as the
	 * bookmark type.
	 */
	private static int			m_nSelectedBookmark = 0;															// ブックマーク選択番号

	/**
	 * Zero length until allocBunkoBookMark runs, so until then loadBunkoHistory and
	 * cleanBunkoHistory loop zero times.
	 */
	private int[]				arrayBunkoHistoryCount = new int[0];									// 文庫機能のブックマーク履歴用：履歴数(作品単位)
	private int[][]				arrayBunkoHistory = null;												// 文庫機能のブックマーク履歴用：作品単位・ページ毎

	
	/**
	 * コンストラクタ
	 */
	public BSBookmark(AbstractBSCanvas canvas)
	{
		m_canvas = canvas;
	}


	/**
	 * 最後に読んでいた本のブックマークをアクセスする
	 * @return true:最後に読んでいた本のブックマークを使った/false:最後に読んでいた本のブックマークはない
	 */
	public boolean resumeBookmark()
	{
		// A baseid of 0 means the GUID has no row. The method returns true only when an auto-type
		// slot is in use, and in that case it leaves m_fInitBookmark unchanged.
		BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
		long baseid = util.selectBookmark(BSFace.getGuid());
		if(baseid == 0)
		{
			util.close();
			m_fInitBookmark = true;		// 読み込み済み
			return false;
		}
		if(!util.isUsedBookmarkSlotBox(baseid, BookmarkDetail.BOOKMARK_TYPE_AUTO))
		{
			util.close();
			m_fInitBookmark = true;		// 読み込み済み
			return false;
		}

		util.close();
		return true;
	}


	/**
	 * ブックマーク読み込み
	 * @param type	ブックマーク種別
	 * @param fWrite	未使用
	 * @return true:処理成功/false:処理失敗
	 */
	public boolean loadBookmark( int type, boolean fWrite )
	{
		// If the stored signature differs from CS_SIG, nothing is loaded and the fields keep their
		// values.
		if(PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != CS_SIG)
		{
			return false;
		}

		BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
		long baseid = util.selectBookmark(BSFace.getGuid());
		if(baseid == 0)
		{
			util.close();
			return false;
		}
		BookmarkDetail detail = util.selectBookDetail(baseid, type);
		util.close();
		if(detail == null)
		{
			return false;
		}

		// 作品データを読み直す
		if(m_canvas.m_master != null)
		{
			// Restores the master segment and re-reads the face data before any position field is
			// copied; if the read fails, the method returns false and the fields stay as they
			// were.
			int segid = detail.masterSegment;
			m_canvas.m_master.setSegmentNo(segid);									// セグメント書き換え
			if(m_canvas.readFaceBin() == false)
			{
				return false;
			}
		}

		// ビューモード保存
		m_nViewerMode = detail.viewerMode;
		// ブックマーク情報を保持
		switch(m_nViewerMode)
		{
		case MODE_JPEG:		// コマ
			m_nBkmkFileNo	 	= detail.komaNO;
			m_nBkmkStep 		= detail.stepNO;
			m_dpConditionFlag	= detail.conditionflag;
			break;
		case MODE_RSCRL:		// Rスクロール
			m_nBkmkFileNo		= detail.pageNO;
			m_nBkmkStep 		= detail.frameNO;
			m_nBkmkScrlFlag	= (detail.scrlFlag == 1 ? true : false );
			m_ptBkmkOffset[0]= detail.offsetx;
			m_ptBkmkOffset[1]= detail.offsety;
			m_dpConditionFlag	= detail.conditionflag;
			break;
		case MODE_BUNKO:		// 文庫
			// The history arrays are allocated through the canvas's m_bmk before loading, because
			// with empty count arrays loadBunkoHistory would copy nothing.
			m_canvas.m_bmk.allocBunkoBookMark();
			m_nBkmkFileNo	 	= detail.komaNO;
			loadBunkoHistory( detail.bunkoHistory );
			break;
		}
		return true;
	}

	/**
	 * Koma - bookmark setting
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param dpConditionFlag	表示状態
	 * @param isSave	true:書き込み開始・終了を通知して保存する
	 */
	public void saveKomaBookmark( int nFileNo, int nStep, byte[] dpConditionFlag, int type, boolean isSave )
	{
		saveBookmark( MODE_JPEG, nFileNo, nStep, dpConditionFlag, false, null, type, isSave );
	}

	/**
	 * Rscrl - bookmark setting
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param fSeqScrl	true :コマ送り方式
	 * @param ptOff		スクロール位置(X, Y)
	 * @param isSave	true:書き込み開始・終了を通知して保存する
	 */
	public void saveRScrlBookmark( int nFileNo, int nStep, byte[] dpConditionFlag, boolean fSeqScrl, int[] ptOff, int type, boolean isSave )
	{
		saveBookmark( MODE_RSCRL, nFileNo, nStep, dpConditionFlag, fSeqScrl, ptOff, type, isSave );
	}

	/**
	 * Bunko - bookmark setting
	 * @param nFileNo	ファイル番号
	 * @param isSave	true:書き込み開始・終了を通知して保存する
	 */
	public void saveBunkoBookmark( int nFileNo, int type, boolean isSave )
	{
		saveBookmark( MODE_BUNKO, nFileNo, 0, null, false, null, type, isSave );
	}

	/**
	 * ブックマーク設定
	 * @param nMode		ビューモード
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param fSeqScrl	true :コマ送り方式
	 * @param ptOff		スクロール位置(X, Y)
	 * @param isSave	true:書き込み開始・終了を通知して保存する
	 */
	private void saveBookmark(final int nMode, final int nFileNo, final int nStep, byte[] dpConditionFlag, final boolean fSeqScrl, final int[] ptOff, int type, boolean isSave )
	{
		boolean fNoSaveBookmark = false;		// ブックマークの記録を行うか


		// ブックマークを保存できない場合は処理しない
		if( m_fEnableSaveBookmark == false ) return;
		// If another write is already in progress, the call returns before startUpdate, so this
		// position is not recorded.
		if(BookmarkDBUtil.isUpdate())return;
		boolean Upd = BookmarkDBUtil.isUpdate();
		// startUpdate raises the shared flag that closeDBHelper polls; when isSave is true, the
		// paths below call endUpdate to lower it again.
		if(isSave)	BookmarkDBUtil.startUpdate();		// Bookmark 書き込み開始

		// Rスクロール中はブックマークを保存しない
		if( m_canvas.isOptionMenuVisible() == false || m_canvas.isScroll() ) fNoSaveBookmark = true;


		if(PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != CS_SIG)
		{
			if(isSave)	BookmarkDBUtil.endUpdate();		// Bookmark の書き込みが終了したことを知らせる
			return;
		}
		byte[] guid = BSFace.getGuid();
		BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper, 0);
		long baseid = util.selectBookmark(guid);
		// The detail is built before the branch, so the insert and update paths store the same
		// fields.
		BookmarkDetail detail = createSaveBookmarkDetail(nMode, nFileNo, nStep, dpConditionFlag, fSeqScrl, ptOff);
		detail.type = type;
		detail.bookmarkbaseid = baseid;
		if(baseid != 0)
		{
			// When the option menu is hidden or the canvas is scrolling, the row is still written,
			// but with LAST_UPDATE instead of TRUE when isSave is set; without isSave, both cases
			// use FALSE.
			if(fNoSaveBookmark)
			{
				if(isSave)
				{
					if(!Upd){
					BookmarkDBUtil.endUpdate();		// Bookmark の書き込みが終了したことを知らせる
					}
					util.updateBookmark(detail, BookmarkDBUtil.UpdateMode.LAST_UPDATE);
				}
				else
				{
					util.updateBookmark(detail, BookmarkDBUtil.UpdateMode.FALSE);
				}
			}
			else	//(fNoSaveBookmark == false)
			{
				if(isSave)
				{
					if(!Upd){
					BookmarkDBUtil.endUpdate();		// Bookmark の書き込みが終了したことを知らせる
					}
					util.updateBookmark(detail, BookmarkDBUtil.UpdateMode.TRUE);
				}
				else
				{
					util.updateBookmark(detail, BookmarkDBUtil.UpdateMode.FALSE);
				}
			}
		}
		else
		{
			// With no row for this GUID, a new base holding only the GUID is inserted together
			// with the detail, whatever the scroll state.
			BookmarkBase base = new BookmarkBase();
			base.guid = guid;
			if(isSave)	BookmarkDBUtil.endUpdate();		// Bookmark の書き込みが終了したことを知らせる
			util.insertBookmark(base, detail);
		}
	}

	public void deleteBookmark(int type)
	{
		// ブックマークを保存できない場合は処理しない
		if( m_fEnableSaveBookmark == false ) return;

		if(PreferenceManager.getDefaultSharedPreferences(m_canvas.getContext()).getInt("RSHEAD_SIG", 0) != CS_SIG)
		{
			return;
		}
		byte[] guid = BSFace.getGuid();
		BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper, 0);
		long baseid = util.selectBookmark(guid);
		if(baseid == 0)
		{
			util.close();
			return;
		}
		// Removes only the slot of the given type under this work's base row; a missing base row
		// is a no-op.
		util.deleteBookmark(baseid, type);
		util.close();
	}

	/**
	 * ブックマークの指定ファイル番号＋ステップ番号と表示状態をDB化
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param dpConditionFlag	表示状態
	 */
	public BookmarkDetail createSaveKomaBookmarkDetail( int nFileNo, int nStep, byte[] dpConditionFlag )
	{
		return createSaveBookmarkDetail( MODE_JPEG, nFileNo, nStep, dpConditionFlag, false, null );
	}

	/**
	 * ブックマークの指定ファイル番号＋ステップ番号と表示状態をDB化
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param dpConditionFlag	表示状態
	 * @param fSeqScrl	true :コマ送り方式
	 * @param ptOff		スクロール位置(X, Y)
	 */
	public BookmarkDetail createSaveRScrlBookmarkDetail( int nFileNo, int nStep, byte[] dpConditionFlag, boolean fSeqScrl, int[] ptOff )
	{
		return createSaveBookmarkDetail( MODE_RSCRL, nFileNo, nStep, dpConditionFlag, fSeqScrl, ptOff );
	}

	/**
	 * ブックマークの指定ファイル番号と閲覧ページ履歴をDB化
	 * @param nFileNo	ファイル番号
	 */
	public BookmarkDetail createSaveBunkoBookmarkDetail( int nFileNo )
	{
		return createSaveBookmarkDetail( MODE_BUNKO, nFileNo, 0, null, false, null );
	}

	/**
	  * ブックマークの情報をDB格納したときに必要なデータを保持
	 * @param nMode		ビューモード
	 * @param nFileNo	ファイル番号
	 * @param nStep		ステップ番号
	 * @param fSeqScrl	true :コマ送り方式
	 * @param ptOff		スクロール位置(X, Y)
	 */
	private BookmarkDetail createSaveBookmarkDetail(int nMode, int nFileNo, int nStep, byte[] dpConditionFlag, boolean fSeqScrl, int[] ptOff)
	{
		BookmarkDetail detail = new BookmarkDetail();

		// ビューモード保存
		detail.viewerMode = nMode;
		// ブックマーク情報を保持
		switch(nMode)
		{
		case MODE_JPEG:		// コマ
			detail.komaNO	 	= nFileNo;
			detail.stepNO 		= nStep;
			detail.conditionflag= dpConditionFlag;
			break;
		case MODE_RSCRL:		// Rスクロール
			detail.pageNO		= nFileNo;
			detail.frameNO 		= nStep;
			detail.scrlFlag		= (fSeqScrl ? 1 : 0 );
			detail.offsetx		= ptOff[0];
			detail.offsety		= ptOff[1];
			detail.conditionflag= dpConditionFlag;
			break;
		case MODE_BUNKO:		// 文庫
			detail.komaNO	 	= nFileNo;
			// Layout: bytes 0 and 1 hold the counts for works 0 and 1. Work i's pages start at
			// offset 2*i*10+2, two bytes each, so work 0 uses bytes 2..21 and work 1 uses bytes
			// 22..41. For example, work 1's page j=3 sits at 22+6=28. Indexes 0 and 1 of both
			// arrays are read, so allocBunkoBookMark must have run first.
			detail.bunkoHistory	= new byte[BookmarkDetail.BUNKOHITORY_LENGTH];

			for ( int i=0; i<=1; i++ )
			{
				BSLib.setByte( detail.bunkoHistory, i, (byte)arrayBunkoHistoryCount[i] );
				if ( arrayBunkoHistoryCount[i] != 0 )
				{
					int nOffset = (2*i*10+2);
					for ( int j=0; j<10; j++ )
					{
						short nPageNo = (short)arrayBunkoHistory[i][j];
						// A zero page number ends the list, so the slots after it stay zero from
						// the freshly allocated buffer.
						if( nPageNo == 0 ) break;
						BSLib.setShort( detail.bunkoHistory, nOffset+(j<<1), nPageNo );
					}
				}
			}
			break;
		}

		// Records the current master segment so that loading can switch back to it; it stays at
		// its default when there is no master.
		if(m_canvas.m_master != null)
		{
			detail.masterSegment = m_canvas.m_master.getSegmentNo();
		}

		return detail;
	}

	/**
	 * ブックマーク情報の設定
	 * @param detail	ブックマーク情報
	 * @return 処理成功(マスタセグメントの変更なし)の場合はtrue
	 */
	public boolean setUseBookmarkInfo(BookmarkDetail detail)
	{
		boolean fPageRead = true;		// マスタセグメントを読み直さなかったか

		// 作品データを読み直す
		if(m_canvas.m_master != null)
		{
			int segid = detail.masterSegment;
			// The segment number is changed here but the face data is not re-read; returning false
			// tells the caller the segment changed.
			if(segid != m_canvas.m_master.getSegmentNo())
			{
				m_canvas.m_master.setSegmentNo(segid);
				fPageRead = false;
			}
		}

		// ビューモード保存
		m_nViewerMode = detail.viewerMode;
		// ブックマーク情報を保持
		switch (m_nViewerMode)
		{
		case MODE_JPEG:		// コマ
			m_nBkmkFileNo = detail.komaNO;
			m_nBkmkStep = detail.stepNO;
			m_dpConditionFlag = detail.conditionflag;
			break;
		case MODE_RSCRL:		// Rスクロール
			m_nBkmkFileNo = detail.pageNO;
			m_nBkmkStep = detail.frameNO;
			if(detail.scrlFlag == 1)
			{
				m_nBkmkScrlFlag = true;
			}
			else
			{
				m_nBkmkScrlFlag = false;
			}
			m_ptBkmkOffset[0] = detail.offsetx;
			m_ptBkmkOffset[1] = detail.offsety;
			m_dpConditionFlag = detail.conditionflag;
			break;
		case MODE_BUNKO:		// 文庫
			m_nBkmkFileNo = detail.komaNO;
			loadBunkoHistory(detail.bunkoHistory);
			break;
		}
		return fPageRead;
	}

	/**
	 * 選択したブックマーク情報を設定
	 * @return 処理成功(マスタセグメントの変更なし)の場合はtrue
	 */
	public boolean setUseBookmarkInfo()
	{
		BookmarkDBUtil util = new BookmarkDBUtil(mDbHelper);
		long baseid = util.selectBookmark(BSFace.getGuid());
		BookmarkDetail detail = util.selectBookDetail(baseid, m_nSelectedBookmark);
		util.close();
		return setUseBookmarkInfo(detail);
	}

	/**
	 * 文庫機能のブックマーク履歴：DB格納バイト配列を読み込む
	 * @param buf	操作対象DB格納バイト配列
	 */
	private void loadBunkoHistory(byte [] buf)
	{
		if(buf == null)
		{
			return;
		}
		// The loop bound comes from the count array, which is empty before allocation, so nothing
		// is loaded then. Entries after the first zero page keep their previous contents.
		for(int i = 0, count = arrayBunkoHistoryCount.length; i < count; i++)
		{
			arrayBunkoHistoryCount[i]=BSLib.getByte(buf, i);
			if (arrayBunkoHistoryCount[i] != 0 )
			{
				int nOffset = (2*i*10+2);
				for ( int j=0; j<10; j++ )
				{
					short nPageNo = (short)BSLib.getShort(buf, nOffset+(j<<1) );
					if( nPageNo == 0 ) break;
					arrayBunkoHistory[i][j] = nPageNo;
				}
			}
		}
	}

	/**
	 * SQLite 操作オブジェクトの生成
	 */
	public void openDBHelper(Context context)
	{
		// Must be called before any load, save or delete, since each of them builds a
		// BookmarkDBUtil from this helper.
		mDbHelper = new BookmarkDBHelper(context, MAJOR_VER, MINOR_VER, RS_VER);

	}

	/**
	 * SQLite 操作オブジェクトの破棄
	 */
	public void closeDBHelper()
	{
		if(mDbHelper != null)
		{
			// bookmark が保存されるのを待つ
			while(BookmarkDBUtil.isUpdate())
			{
				try
				{
					Thread.sleep(DBCLOSE_WAIT);
				}
				catch (InterruptedException e)
				{
				}
			}
			mDbHelper.close();
		}
	}

	/**
	 * ブックマーク保存フラグを操作する
	 */
	public void enableSaveBkmk( boolean arg )
	{
		m_fEnableSaveBookmark = arg;
	}

	/**
	 * ブックマーク保存可否を取得する
	 */
	public boolean isableSaveBkmk()
	{
		return m_fEnableSaveBookmark;
	}

	/**
	 * ブックマークファイル番号を取得
	 */
	public int getBkmkFileNo()
	{
		return m_nBkmkFileNo;
	}

	/**
	 * ブックマークステップ番号を取得
	 */
	public int getBkmkStep()
	{
		return m_nBkmkStep;
	}

	/**
	 * ブックマーク時の表示条件を取得
	 */
	public byte[] getBkmkConditionFlag()
	{
		return m_dpConditionFlag;
	}

	/**
	 * ブックマーク表示条件を初期化
	 */
	public void resetBkmkConditionFlag()
	{
		if( m_dpConditionFlag != null )
		{
			// Zeroes the array in place, which also clears the array of a detail that was assigned
			// by reference during loading.
			BSLib.bytefill( m_dpConditionFlag, (byte)0, m_dpConditionFlag.length );
		}
	}

	public boolean isBkmkScrlFlag()
	{
		return m_nBkmkScrlFlag;
	}

	public int[] getBkmkOffset()
	{
		return m_ptBkmkOffset;
	}
	/**
	 * ブックマークをロードしたか取得する
	 */
	static public boolean isInitBookmark()
	{
		return m_fInitBookmark;
	}


	/**
	 * ブックマークスロット番号を指定
	 */
	static public void setSelectedBookmark(int nSelectedBookmark)
	{
		m_nSelectedBookmark = nSelectedBookmark;
	}

	/**
	 * 文庫機能のブックマーク履歴
	 * 前走査中処理
	 * 作品毎の履歴配列をメモリ上に設定
	 */
	public void allocBunkoBookMark()
	{
		// Allocates two works of ten pages once; later calls keep the existing arrays and their
		// contents.
		if( arrayBunkoHistoryCount.length == 0 )
		{
			arrayBunkoHistoryCount = new int[2];
			arrayBunkoHistory = new int[2][10];
		}
	}

	/**
	 * 文庫機能のブックマーク履歴
	 * 履歴数配列を取得
	 */
	public int[] getBunkoHistoryCount()
	{
		return arrayBunkoHistoryCount;
	}

	/**
	 * 文庫機能のブックマーク履歴
	 * 履歴配列を取得
	 */
	public int [][] getBunkoHistory()
	{
		return arrayBunkoHistory;
	}

	/**
	 * 文庫機能のブックマーク履歴
	 * 履歴配列を消去
	 */
	public void cleanBunkoHistory()
	{
		// Only the counts are cleared, but that is enough for createSaveBookmarkDetail to skip
		// writing pages for every work.
		for(int i = 0, count = arrayBunkoHistoryCount.length; i < count; i++)
		{
			arrayBunkoHistoryCount[i] = 0;
		}
	}

	/**
	 * ブックマーク関連情報
	 * 変数初期化
	 */
	public void resetBookMark()
	{
		m_nBkmkFileNo			= 0;
		m_nBkmkStep				= 0;
		m_nBkmkScrlFlag			= false;
		// New arrays are assigned rather than zeroed, so arrays already handed out by the getters
		// keep their values. The bunko history is left untouched.
		m_ptBkmkOffset			= new int[2];
		m_dpConditionFlag		= new byte[32];
	}
}
