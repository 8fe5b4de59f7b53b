/*
 * Opens bookmark.db through SQLiteOpenHelper. On first use it creates the base and detail tables.
 * Whenever the stored version differs from the one built from the major, minor and revision
 * numbers, it drops both tables and recreates them.
 */
package jp.co.telteno.android.bsreader.bookmark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 *
 * ブックマークデータベースの作成を補助するクラス。
 *
 */
public class BookmarkDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "BookmarkDBHelper";
	
	public static final String	DB	= "bookmark.db";

	/**
	 *
	 * @param context
	 * @param majorVer   MajorVersion
	 * @param minorVer   MinorVersion
	 * @param rsVer      Revision番号
	 */
	public BookmarkDBHelper(Context context, int majorVer, int minorVer, int rsVer) {
		super(context, DB, null, createVersion(majorVer, minorVer, rsVer));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			// Both tables are created in one transaction, so a failure leaves neither table
			// behind.
			db.beginTransaction();

			db.execSQL(BookmarkBase.CREATE_TABLE);
			db.execSQL(BookmarkDetail.CREATE_TABLE);

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Version mismatch :" + oldVersion + " to " + newVersion);
        Log.w(TAG, "ReCreate Table");

        // No data is migrated: both tables are dropped and then rebuilt empty by onCreate.
        db.execSQL(BookmarkBase.DROP_TABLE);
        db.execSQL(BookmarkDetail.DROP_TABLE);
        onCreate(db);
	}

	/**
	 *
	 * Versionの作成
	 *
	 * MajorVersion 、 MinorVersion、  Revision番号を使う
	 *
	 * @param majorVer   MajorVersion
	 * @param minorVer		MinorVersion
	 * @param rsVer		 Revision番号
	 * @return DBのバージョン
	 */
	private static int createVersion(int majorVer, int minorVer, int rsVer){

		// Each part takes two decimal digits, so version 1.2.3 gives 10000 + 200 + 3 = 10203.
		return majorVer * 10000 + minorVer * 100 +  rsVer;
	}
}
