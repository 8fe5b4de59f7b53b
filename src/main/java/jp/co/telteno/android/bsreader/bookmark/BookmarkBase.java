/*
 * Defines the per-work bookmark row and the SQL that creates and drops its table. Each row holds
 * an auto-assigned id, the work's guid bytes and a last-update time. BookmarkDBUtil stores guid as
 * Base64 text in the TEXT column and refreshes updatetime on every insert and update. Once more
 * than MAX_BOOKMARK_COUNT rows exist, it uses updatetime to pick the oldest row to remove.
 */
package jp.co.telteno.android.bsreader.bookmark;

/**
 *
 * ブックマークの基本情報を管理する基本クラス。
 *
 */
@SuppressWarnings("unused")
public class BookmarkBase {

	public static final String	TABLE_NAME			= "bookmarkbase";
	public static final String	COLUMNS_ID			= "_id";
	public static final String	COLUMNS_GUID		= "guid";
	public static final String	COLUMNS_UPDATETIME	= "updatetime";
	//--------------------------------------------------------------------------------------------------------
	//	Members.
	//--------------------------------------------------------------------------------------------------------
	/**	DBID.			*/
	public long _id;
	/**	作品を一意にする情報			*/
	public byte[] guid;
	/**	更新時間			*/
	public long updatetime;
	//--------------------------------------------------------------------------------------------------------
	//	定数.
	//--------------------------------------------------------------------------------------------------------
	/**	最大保存数.		*/
	public static final long MAX_BOOKMARK_COUNT = 16;
	//--------------------------------------------------------------------------------------------------------
	//	SQL用.
	//--------------------------------------------------------------------------------------------------------
	public static final String	CREATE_TABLE	=
		"CREATE TABLE " + TABLE_NAME + " " +
		"(" +
			COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			COLUMNS_GUID + " TEXT NOT NULL ," +
			COLUMNS_UPDATETIME + " INTEGER NOT NULL " +
		" );"
		;
	/**
	 * BookmarkDBHelper.onUpgrade runs this before recreating the table, so every stored bookmark
	 * is lost on a version change.
	 */
	public static final String	DROP_TABLE	= "DROP TABLE " + TABLE_NAME;
	public static final String[]	ARRAY_COLUMNS_NAME = new String[]{
		COLUMNS_ID,
		COLUMNS_GUID,
		COLUMNS_UPDATETIME,
	};
}
