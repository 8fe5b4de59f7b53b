/*
 * Reads and writes bookmarks: one base row per work, keyed by its Base64-encoded guid, and detail
 * rows keyed by base id and bookmark type. Each instance holds one database handle opened in the
 * constructor. updateBookmark and insertBookmark close that handle when they finish, while the
 * select methods and deleteBookmark leave it open until close. A static update flag shared by all
 * instances makes a write call return without doing anything while another write is marked as
 * running. UpdateMode.FALSE keeps a detail in a static slot that a later LAST_UPDATE call writes.
 */
package jp.co.telteno.android.bsreader.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

/**
 *
 * ブックマークのDBに対して操作するクラス。
 *
 */
public class BookmarkDBUtil {
	
	/**	ブックマークを更新しているかどうか	*/
	private static boolean isUpdate = false;
	/**	最後に保持したブックマーク情報		*/
	private static BookmarkDetail lastBookmarkDetail = new BookmarkDetail();

	/**
	 * Stays null if the constructor cannot open the database, and every method then throws
	 * NullPointerException when it uses it.
	 */
	private SQLiteDatabase db = null;

	/**
	 * 生成。
	 * 標準では読み込みモードとする。
	 *
	 * @param bookmarkDBHelper
	 */
	public BookmarkDBUtil(BookmarkDBHelper bookmarkDBHelper){
		this(bookmarkDBHelper, 1);
	}

	/**
	 * 生成。
	 * 登録、トランザクション時に使う場合はこちらを状況に応じてオープンモードを設定すること
	 * openTypeが1の場合は読み込みモード、それ以外は書き込みモードとなる。
	 */
	public BookmarkDBUtil(BookmarkDBHelper bookmarkDBHelper, int openType){
		try{
			// Only the value 1 gives a readable handle; 0, 2 or any other number opens it
			// writable.
			if(openType == 1){
				db = bookmarkDBHelper.getReadableDatabase();
			}else{
				db = bookmarkDBHelper.getWritableDatabase();
			}
		}catch(SQLiteException sqle){
			//
			// DBが開けない。このま動作を続けてもブックマーク機能は動かない
			//
			Log.e("BookmarkDBUtil", sqle.getMessage());
		}
	}
	
	/**
	 * 作品IDに当てはまるブックマークがあるかどうかチェックする。
	 * 
	 * 
	 * @param guid  作品ID
	 * @return ブックマークID。0の場合は無し。
	 */
	public long selectBookmark(byte[] guid){
		long id;
		
		String sql = "SELECT " + BookmarkBase.COLUMNS_ID + " FROM " + BookmarkBase.TABLE_NAME
				+ " WHERE " + BookmarkBase.COLUMNS_GUID + " = ? limit 1";
		// The guid is matched as Base64 text, the same form insertBookmark stores, so only
		// byte-identical guids match.
		String strguid = Base64.encode(guid);
		Cursor c = db.rawQuery(sql, new String[]{strguid});
		
		// Returning 0 for "not found" does not clash with a real row, because AUTOINCREMENT ids
		// start at 1.
		if(c.getCount() == 0){
			id = 0;
		}else{
			//
			// 既にあるようです。
			//
			c.moveToFirst();
			
			id = c.getLong(0);
		}
		c.close();

		return id;
	}
	
	/**
	 * 指定したブックマークのスロットに保存しているものがあるかチェックする。
	 * 作品は絞られている前提。
	 * 
	 * @param id  作品毎のブックマークキーとなるID。 
	 * @param type ブックマーク種類
	 * @return true：ブックマークあり。
	 */
	public boolean isUsedBookmarkSlotBox(long id, int type){
		boolean result = true;
		
		String sql = "SELECT count(" + BookmarkDetail.COLUMNS_ID + ")" + " FROM " + BookmarkDetail.TABLE_NAME
				+ " WHERE " + BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ?"
				+ " AND " + BookmarkDetail.COLUMNS_TYPE + " = ?";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id), String.valueOf(type)});
		// A count query always yields exactly one row, so moving to it needs no check; a count of
		// 0 means this base id has no detail of this type.
		c.moveToFirst();
		if(c.getLong(0) == 0){
			result = false;
		}
		c.close();

		return result;
	}
	
	/**
	 * ブックマークの詳細を取得
	 * 
	 * @param bookmarkBaseID  作品毎のブックマークキーとなるID。
	 * @param type ブックマークのタイプ
	 * @return ブックマークの詳細。無い場合はnull。
	 */
	public BookmarkDetail selectBookDetail(long bookmarkBaseID, int type){
		BookmarkDetail detail = null;
		
		String selection = BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ?" 
				+ "AND " + BookmarkDetail.COLUMNS_TYPE + " = ?";

		//
        // ブックマークを探して開く
        //
    	Cursor c = db.query(BookmarkDetail.TABLE_NAME, BookmarkDetail.ARRAY_COLUMNS_NAME, selection,
        		new String[]{String.valueOf(bookmarkBaseID), String.valueOf(type)}, null, null, null);
    	
    	// If several rows match, only the first one the cursor returns is used.
    	if(c.getCount() == 0){
    		//
    		// 無い
    		//
    		c.close();
    		detail = null;
    	}else{
    		c.moveToFirst();
    		detail = createBookmarkDetail(c);
    		c.close();
    	}
		
		return detail;
	}
	
	/**
	 * 作品毎のブックマークの詳細を取得。
	 * Type順でソートされており、その分の配列を持っています。
	 * 
	 * @param bookmarkBaseID  作品毎のブックマークキーとなるID
	 * @return 作品毎のブックマークリスト（Type順）
	 */
	public ArrayList<BookmarkDetail> selectBookDetail(long bookmarkBaseID){
		ArrayList<BookmarkDetail> detailList = new ArrayList<BookmarkDetail>();
		BookmarkDetail detail;
		
		String selection = BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ?";

		//
        // ブックマークを探して開く
        //
    	Cursor c = db.query(BookmarkDetail.TABLE_NAME, BookmarkDetail.ARRAY_COLUMNS_NAME, selection,
        		new String[]{String.valueOf(bookmarkBaseID)}, null, null, BookmarkDetail.COLUMNS_TYPE);
    	
    	// The cursor starts before the first row, so moveToNext visits every row in ascending type
    	// order, e.g. types 0, 1 and 2 for auto-save and the two numbered slots. With no rows the
    	// list comes back empty, never null.
    	if(c.getCount() > 0){
    		
        	while(c.moveToNext()){
        		detail = createBookmarkDetail(c);
        		detailList.add(detail);
        	}
    	}
    	c.close();

		return detailList;
	}

	/**
	 * BookmarkDetailの生成。
	 * 
	 * @param c
	 * @return
	 */
	private BookmarkDetail createBookmarkDetail(Cursor c){
		BookmarkDetail detail = new BookmarkDetail();
		
		int colunmnsIndex = 0;
		String str;
		
		// getColumnIndex returns -1 for a column the cursor lacks, and the field then keeps the
		// default of the new object. This lets the method read cursors that carry fewer columns.
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_ID);
		if(colunmnsIndex != -1){
			detail._id = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_BOOKMARKBASEID);
		if(colunmnsIndex != -1){
			detail.bookmarkbaseid = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_TYPE);
		if(colunmnsIndex != -1){
			detail.type = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_VIEWERMODE);
		if(colunmnsIndex != -1){
			detail.viewerMode = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_PAGENO);
		if(colunmnsIndex != -1){
			detail.pageNO = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_FRAMENO);
		if(colunmnsIndex != -1){
			detail.frameNO = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_SCRLFLAG);
		if(colunmnsIndex != -1){
			detail.scrlFlag = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_OFFSETX);
		if(colunmnsIndex != -1){
			detail.offsetx = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_OFFSETY);
		if(colunmnsIndex != -1){
			detail.offsety = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_KOMANO);
		if(colunmnsIndex != -1){
			detail.komaNO = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_STEPNO);
		if(colunmnsIndex != -1){
			detail.stepNO = c.getInt(colunmnsIndex);
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_CONDITIONFLAG);
		if(colunmnsIndex != -1){
			// A NULL column leaves the byte array null; otherwise the stored Base64 text is
			// decoded back to bytes, mirroring createContentValuesOfDetail.
			str = c.getString(colunmnsIndex);
			if(str != null){
				detail.conditionflag = Base64.decode(str);				
			}
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_BUNKOHISTORY);
		if(colunmnsIndex != -1){
			str = c.getString(colunmnsIndex);
			if(str != null){
				detail.bunkoHistory = Base64.decode(c.getString(colunmnsIndex));
			}
		}
		colunmnsIndex = c.getColumnIndex(BookmarkDetail.COLUMNS_MASTERSEGMENT);
		if(colunmnsIndex != -1){
			detail.masterSegment = c.getInt(colunmnsIndex);
		}
		
		return detail;
	}
	
	public static enum UpdateMode{
		
		/**	渡された内容で更新する				*/
		TRUE,
		/**	書き込まずに内容を保持するだけ			*/
		FALSE,
		/**	最後に保持した内容で更新する					*/
		LAST_UPDATE,
	}

	/**
	 * ブックマークのアップデート
	 * 
	 * @param detail ブックマークDetail
	 * @param updateMode アップデートのタイプ
	 */
	public void updateBookmark(BookmarkDetail detail, UpdateMode updateMode){
		// If another write holds the static flag, the call returns at once and the detail is
		// neither saved nor kept.
		if(!isUpdate()){
			startUpdate();
			
			if(updateMode == UpdateMode.FALSE){
				// Only the reference is kept, so any later change the caller makes to this object
				// is written by LAST_UPDATE.
				lastBookmarkDetail = detail;
				// 何もせずに抜ける
				db.close();
				endUpdate();
			}else{

				if(updateMode == UpdateMode.LAST_UPDATE){
					// LAST_UPDATE writes the stored detail under the caller's detail id and base
					// id, so type and values come from the stored object, which is itself
					// modified. Before any FALSE call the stored detail is a fresh BookmarkDetail,
					// so zeros are written with type 0.
					long detailId = detail._id;
					long bookmarkbaseid = detail.bookmarkbaseid;
					
					detail = lastBookmarkDetail;
					detail._id = detailId;
					detail.bookmarkbaseid = bookmarkbaseid;
				}
				
				try{
					ContentValues values = createContentValuesOfDetail(detail);
					String whereClause = BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ? "
							+ "AND " + BookmarkDetail.COLUMNS_TYPE + " = ? ";
					String[] whereArgs = {String.valueOf(detail.bookmarkbaseid), String.valueOf(detail.type)};
					
					db.beginTransaction();
					
					// The row is updated first and inserted only if nothing matched, so saving
					// slot 1 twice rewrites the same row instead of adding a second one.
					int count = db.update(BookmarkDetail.TABLE_NAME, values, whereClause, whereArgs);
					if(count == 0){
						db.insert(BookmarkDetail.TABLE_NAME, "", values);
					}
	
					ContentValues baseValues = new ContentValues();
					
					// 更新日時は必須
					Long time = System.currentTimeMillis();
					// Refreshing the base row's time moves this work to the newest end of the
					// order insertBookmark uses for removal.
					baseValues.put(BookmarkBase.COLUMNS_UPDATETIME, time);
					
					db.update(BookmarkBase.TABLE_NAME, baseValues, BookmarkBase.COLUMNS_ID + " = " + detail.bookmarkbaseid,null);
					
					db.setTransactionSuccessful();
				}finally{
					// endTransaction without setTransactionSuccessful rolls back both writes. The
					// handle is closed and the flag cleared even when an exception occurred.
					db.endTransaction();
					db.close();
					//
					// 更新終了
					//
					endUpdate();
				}
			}
		}
	}
	
	/**
	 * ブックマークの追加
	 * 保存数が最大を超えた場合は、最も古いブックマークを削除します。
	 * 
	 * @param base  ブックマークの基本情報
	 * @param detail ブックマークの詳細情報
	 */
	public void insertBookmark(BookmarkBase base, BookmarkDetail detail){
		// Each call adds a new base row without looking up the guid; selectBookmark is the method
		// that finds an existing one.
		if(!isUpdate()){
			startUpdate();
			
			//
			// ブックマークの設定
			//
			ContentValues baseValues = new ContentValues();
			String strguid = Base64.encode(base.guid);
			baseValues.put(BookmarkBase.COLUMNS_GUID, strguid);
			baseValues.put(BookmarkBase.COLUMNS_UPDATETIME, System.currentTimeMillis());
			
			try{
				db.beginTransaction();
				
				
				//
				// ブックマークのベースを追加
				//
				detail.bookmarkbaseid = db.insert(BookmarkBase.TABLE_NAME, "", baseValues);
				
				//
				// ブックマークの詳細を追加
				//
				String[] whereArgs = {String.valueOf(detail.bookmarkbaseid), String.valueOf(detail.type)};
				String whereClause = BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ? "
						+ "AND " + BookmarkDetail.COLUMNS_TYPE + " = ? ";
				ContentValues detailValues = createContentValuesOfDetail(detail);
				// AUTOINCREMENT never reuses an id, so this update matches no row and the detail
				// is inserted.
				int count = db.update(BookmarkDetail.TABLE_NAME, detailValues, whereClause, whereArgs);
				if(count == 0){
					db.insert(BookmarkDetail.TABLE_NAME, "", detailValues);
				}
	
				//
				// ブックマークのベースを抜き出す
				//
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT ");
				sql.append(BookmarkBase.COLUMNS_ID);
				sql.append(" FROM ");
				sql.append(BookmarkBase.TABLE_NAME);
				sql.append(" WHERE ");
				sql.append(BookmarkBase.COLUMNS_ID + " > 0 ");
				sql.append(" ORDER BY ");
				sql.append(BookmarkBase.COLUMNS_UPDATETIME + " ASC ");
				Cursor c = db.rawQuery(sql.toString(), null);
				
				//
				// 登録数チェック
				//
				long bookmarkBaseCount = c.getCount();
				// The limit is checked after the insert. With 16 rows before the call, the new one
				// makes 17, which exceeds MAX_BOOKMARK_COUNT, so the oldest row by updatetime is
				// deleted to get back to 16. The new row has the latest time, so another row is
				// the one removed.
				if(bookmarkBaseCount > BookmarkBase.MAX_BOOKMARK_COUNT){
					c.moveToFirst();
					long bookmarkbaseid = c.getLong(0);
					//
					// 最も古いものを削除
					//
					db.delete(BookmarkBase.TABLE_NAME, BookmarkBase.COLUMNS_ID + " = " + bookmarkbaseid, null);
					// The removed base row's details are deleted explicitly in the same
					// transaction.
					db.delete(BookmarkDetail.TABLE_NAME, BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = " + bookmarkbaseid, null);
				}
				
				c.close();
				
				db.setTransactionSuccessful();
			}finally{
				
				db.endTransaction();
				db.close();
				//
				// 更新終了
				//
				endUpdate();
			}
		}
	}
	
	/**
	 * ブックマークの削除
	 * 
	 * @param bookmarkBaseID
	 * @param bookmarkType
	 */
	public void deleteBookmark(long bookmarkBaseID, int bookmarkType){
		String whereClause = BookmarkDetail.COLUMNS_BOOKMARKBASEID + " = ? "
				+ "AND " + BookmarkDetail.COLUMNS_TYPE + " = ? ";
		String[] whereArgs = {String.valueOf(bookmarkBaseID), String.valueOf(bookmarkType)};
		
		try{
			db.beginTransaction();
			
			// Only the detail row of one type is removed; the base row stays, so selectBookmark
			// still finds the work. Unlike the insert and update paths, the handle stays open.
			db.delete(BookmarkDetail.TABLE_NAME, whereClause, whereArgs);

			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * ブックマークのUP用のデータの形にします
	 * 
	 * @param detail
	 * @return
	 */
	private static final ContentValues createContentValuesOfDetail(BookmarkDetail detail){
		ContentValues values = new ContentValues();
		
		// _id is not put, so an insert gets a new id and an update keeps the existing one.
		values.put(BookmarkDetail.COLUMNS_BOOKMARKBASEID, detail.bookmarkbaseid);
		values.put(BookmarkDetail.COLUMNS_TYPE, detail.type);
		values.put(BookmarkDetail.COLUMNS_VIEWERMODE, detail.viewerMode);
		values.put(BookmarkDetail.COLUMNS_PAGENO, detail.pageNO);
		values.put(BookmarkDetail.COLUMNS_FRAMENO, detail.frameNO);
		values.put(BookmarkDetail.COLUMNS_SCRLFLAG, detail.scrlFlag);
		values.put(BookmarkDetail.COLUMNS_OFFSETX, detail.offsetx);
		values.put(BookmarkDetail.COLUMNS_OFFSETY, detail.offsety);
		values.put(BookmarkDetail.COLUMNS_KOMANO, detail.komaNO);
		values.put(BookmarkDetail.COLUMNS_STEPNO, detail.stepNO);
		// Null byte arrays are left out, so an insert stores NULL while an update keeps the
		// column's previous value.
		if(detail.conditionflag != null){
			values.put(BookmarkDetail.COLUMNS_CONDITIONFLAG, Base64.encode(detail.conditionflag));
		}
		if(detail.bunkoHistory != null){
			values.put(BookmarkDetail.COLUMNS_BUNKOHISTORY, Base64.encode(detail.bunkoHistory));
		}
		values.put(BookmarkDetail.COLUMNS_MASTERSEGMENT, detail.masterSegment);
		
		return values;
	}

	/**
	 * DBのクローズ。
	 */
	public void close(){
		// Needed after the select methods and deleteBookmark, which leave the handle open;
		// updateBookmark and insertBookmark close it themselves.
		db.close();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	// 更新中の判断をするコード
	//
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * ブックマークの更新開始
	 */
	public static void startUpdate(){
		setUpdate(true);
	}
	/**
	 * ブックマークの更新終了
	 */
	public static void endUpdate(){
		setUpdate(false);
	}
	/**
	 * アップデートの状態を設定
	 * 
	 * @param _isUpdate
	 */
	private static synchronized void setUpdate(boolean _isUpdate){
		// The flag is static, so every instance shares it; the setter and getter are synchronized
		// on the class.
		isUpdate = _isUpdate;
	}
	/**
	 * ブックマークの更新チェック
	 * 
	 * @return
	 */
	public static synchronized boolean isUpdate(){
		return isUpdate;
	}
	
}
