/*
 * Describes one bookmark slot of a work: the id of its base row, its type and the int and
 * byte-array values saved for that slot. It also holds the SQL for its table, and it is
 * Serializable so a detail can be passed as a whole object. BookmarkDBUtil maps each field to a
 * column through createContentValuesOfDetail and createBookmarkDetail. The two byte arrays are
 * stored as Base64 text.
 */
package jp.co.telteno.android.bsreader.bookmark;

import java.io.Serializable;

/**
 *
 * ブックマークの詳細情報を管理するクラス
 *
 */
public class BookmarkDetail implements Serializable {

	private static final long serialVersionUID = -7276664686385409957L;

	public static final String	TABLE_NAME				= "bookmarkdetail";
	public static final String	COLUMNS_ID				= "_id";
	/**
	 * Holds the _id of a bookmarkbase row; BookmarkDBUtil deletes a base row's details itself when
	 * it removes that row.
	 */
	public static final String	COLUMNS_BOOKMARKBASEID	= "bookmarkbaseid";
	public static final String	COLUMNS_TYPE			= "type";
	public static final String	COLUMNS_VIEWERMODE		= "viewermode";
	public static final String	COLUMNS_PAGENO			= "pageno";
	public static final String	COLUMNS_FRAMENO			= "frameno";
	public static final String	COLUMNS_SCRLFLAG		= "scrlflag";
	public static final String	COLUMNS_OFFSETX			= "offsetx";
	public static final String	COLUMNS_OFFSETY			= "offsety";
	public static final String	COLUMNS_KOMANO			= "komano";
	public static final String	COLUMNS_STEPNO			= "stepno";
	public static final String	COLUMNS_CONDITIONFLAG	= "conditionflag";
	public static final String	COLUMNS_BUNKOHISTORY	= "bunkohistory";
	public static final String	COLUMNS_MASTERSEGMENT	= "mastersegment";
	//--------------------------------------------------------------------------------------------------------
	//	Members.
	//--------------------------------------------------------------------------------------------------------
	/**	ID						*/
	public long _id;
	/**	ブックマーク自体のID					*/
	public long bookmarkbaseid;
	/**	ブックマークタイプ					*/
	public int type;
	/**
	 * This is the only value column declared NOT NULL, and createContentValuesOfDetail always puts
	 * it, as it does every int field.
	 */
	public int viewerMode;
	public int pageNO;
	public int frameNO;
	public int scrlFlag;
	public int offsetx;
	public int offsety;
	public int komaNO;
	public int stepNO;
	/**
	 * Stored as Base64 text: a null array is written as no value, and a NULL column reads back as
	 * null.
	 */
	public byte[] conditionflag = null;
	public byte[] bunkoHistory = null;
	/**	復元用のマスタのセグメント					*/
	public int masterSegment;

	//--------------------------------------------------------------------------------------------------------
	//	定数.
	//--------------------------------------------------------------------------------------------------------
	/**	自動保存のブックマーク					*/
	public static final int BOOKMARK_TYPE_AUTO = 0;
	/**	ブックマーク1のブックマーク					*/
	public static final int BOOKMARK_TYPE_1 = 1;
	/**	ブックマーク2のブックマーク					*/
	public static final int BOOKMARK_TYPE_2 = 2;
	/**	文庫履歴の長さ					*/
	public static final int BUNKOHITORY_LENGTH = 42;
	/**	フラグ用　false				*/
	public static final int flagFalse = 0;
	/**	フラグ用　true					*/
	public static final int flagTrue  = 1;
	
	//--------------------------------------------------------------------------------------------------------
	//	SQL用.
	//--------------------------------------------------------------------------------------------------------
	public static final String	CREATE_TABLE	=
		"CREATE TABLE " + TABLE_NAME + " " +
		"( " +
			COLUMNS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			COLUMNS_BOOKMARKBASEID + " INTEGER NOT NULL, " +
			COLUMNS_TYPE + " INTEGER NOT NULL, " +
			COLUMNS_VIEWERMODE + " INTEGER NOT NULL, " +
			COLUMNS_PAGENO + " INTEGER, " +
			COLUMNS_FRAMENO + " INTEGER, " +
			COLUMNS_SCRLFLAG + " INTEGER, " +
			COLUMNS_OFFSETX + " INTEGER, " +
			COLUMNS_OFFSETY + " INTEGER, " +
			COLUMNS_KOMANO + " INTEGER, " +
			COLUMNS_STEPNO + " INTEGER, " +
			COLUMNS_CONDITIONFLAG + " TEXT, " +
			COLUMNS_BUNKOHISTORY + " TEXT, " +
			COLUMNS_MASTERSEGMENT + " INTEGER,  " +
			"FOREIGN KEY (" + COLUMNS_BOOKMARKBASEID + ")  REFERENCES " + 
				BookmarkBase.TABLE_NAME + "(" + BookmarkBase.COLUMNS_ID + ")" +
		" );"
		;
	/**
	 * The helper's upgrade path runs this just before running CREATE_TABLE again.
	 */
	public static final String	DROP_TABLE	= "DROP TABLE " + TABLE_NAME;
	/**
	 * Both selectBookDetail queries use this as their projection, so every field is read back; a
	 * column left out here would leave its field at the default.
	 */
	public static final String[]	ARRAY_COLUMNS_NAME = new String[]{
		COLUMNS_ID,
		COLUMNS_BOOKMARKBASEID,
		COLUMNS_TYPE,
		COLUMNS_VIEWERMODE,
		COLUMNS_PAGENO,
		COLUMNS_FRAMENO,
		COLUMNS_SCRLFLAG,
		COLUMNS_OFFSETX,
		COLUMNS_OFFSETY,
		COLUMNS_KOMANO,
		COLUMNS_STEPNO,
		COLUMNS_CONDITIONFLAG,
		COLUMNS_BUNKOHISTORY,
		COLUMNS_MASTERSEGMENT,
	};
}
