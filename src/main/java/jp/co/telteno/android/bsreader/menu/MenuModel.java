/*
 * Holds the menu's state as plain fields with getters and setters. The fields are: version text, a
 * table of contents as a list of string maps, display mode, selected index and bookmark range, and
 * about-page HTML. There are also the saved bookmark detail and per-book values: GUID, bunko index
 * page, back-link flag, move-menu flag and per-segment page counts. No setter validates or copies
 * its argument and nothing is derived here, so callers own the meaning and consistency of every
 * field. As a Serializable class, the whole model can be written and read back with standard Java
 * serialization.
 */
package jp.co.telteno.android.bsreader.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;

/**
 * MVCパターンの、メニュー用データクラス
 * 
 * 
 */
public class MenuModel implements Serializable {

	/**
	 * Changing this value makes instances written before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 709356253252107706L;
	// データ
	// バージョン情報
	private String version;
	// 目次
	private List<Map<String, String>> index = null;
	// 表示モード
	private int mode;
	// 選択範囲
	private int selectedIndex;
	// ブックマークを初期化するか判定
	private boolean initBookmark;
	// 選択範囲が属するブックマーク分割範囲
	private int selectedBookmark;
	// aboutコンテンツのHTML文字列
	private String aboutContents;
	// 保存されたしおりの情報
	private BookmarkDetail saveBookmarkDetail;
	// 文庫版の戻りリンク情報
	private boolean isBunkBackLink;
    // 作品GUID
	private byte[] guid;
    // 文庫版の目次頁番号
	private int bunkoIndexPageNo;
    // 各セグメントのページ数
    private int[] arraySegmentPageCount;
    // 移動メニュー非表示フラグ
    private boolean isDisenableMoveMenu;
	
	public MenuModel() {
		// Only index is created here, so a new model returns an empty list from getIndex. The
		// other references start null, numbers at 0 and flags at false.
		index = new ArrayList<Map<String,String>>();
	}
	
	/**
	 * バージョンを取得する
	 * 
	 * 
	 * @return バージョン情報
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * バージョンをセットする。
	 * 
	 * 
	 * @param version バージョン文字列
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * インデックスデータを取得する
	 * 
	 * 
	 * @return インデックスデータ
	 */
	public List<Map<String, String>> getIndex() {
		// The live list is returned, so changes made by the caller change the model.
		return index;
	}

	/**
	 * インデックスデータをセットする
	 * 
	 * @param index インデックスデータ
	 */
	public void setIndex(List<Map<String, String>> index) {
		// Replaces the list outright, so passing null makes getIndex return null afterwards.
		this.index = index;
	}

	/**
	 * モードを取得する
	 * 
	 * 
	 * @return モードID
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * モードをセットする
	 * 
	 * @param mode モードID
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 選択中の範囲を取得する
	 * 
	 * 
	 * @return 選択中範囲のインデックス
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 選択範囲を決定する
	 * 
	 * @param selectedIndex 選択範囲のインデックス
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * ブックマークを初期化するか設定する
	 * 
	 * 
	 * @param initBookmark ブックマークを初期化する場合はtrue
	 */
	public void setInitBookmark(boolean initBookmark) {
		this.initBookmark = initBookmark;
	}

	/**
	 * ブックマークを初期化するか判定する
	 * 
	 * 
	 * @return ブックマークを初期化する場合はtrue
	 */
	public boolean getInitBookmark() {
		return this.initBookmark;
	}

	/**
	 * 選択中のブックマークを取得する
	 * 
	 * 
	 * @return 選択中のブックマーク
	 */
	public int getSelectedBookmark() {
		return selectedBookmark;
	}

	/**
	 * ブックマークを選択状態にする
	 * 
	 * @param selectedBookmark ブックマーク
	 */
	public void setSelectedBookmark(int selectedBookmark) {
		this.selectedBookmark = selectedBookmark;
	}

	/**
	 * aboutコンテンツのHTML文字列を取得する
	 * 
	 * 
	 * @return HTML文字列
	 */
	public String getAboutContents() {
		return aboutContents;
	}

	/**
	 * aboutコンテンツのHTML文字列をセットする
	 * 
	 * @param aboutContents HTML文字列
	 */
	public void setAboutContents(String aboutContents) {
		this.aboutContents = aboutContents;
	}

	/**
	 * 保存されたしおりの詳細情報を取得する
	 * 
	 * 
	 * @return しおりの詳細情報
	 */
	public BookmarkDetail getSaveBookmarkDetail() {
		return saveBookmarkDetail;
	}

	/**
	 * 保存されたしおりの詳細情報をセットする
	 * 
	 * 
	 * @param saveBookmarkDetail しおりの詳細情報
	 */
	public void setSaveBookmarkDetail(BookmarkDetail saveBookmarkDetail) {
		// When this is non-null, it must itself be serializable, or serializing the model throws
		// NotSerializableException.
		this.saveBookmarkDetail = saveBookmarkDetail;
	}
	

	/******************************************************************
	 * 作品GUIDを取得する
	 * 
	 * 
	 * @return 作品GUID
	 * 
	 *******************************************************************/
	public byte[] getGuid() {
		return guid;
	}

	/******************************************************************
	 * 作品GUIDをセットする
	 * 
	 * 
	 * @param guid 作品GUID
	 * 
	 *******************************************************************/
	public void setGuid(byte[] guid) {
		// The array is stored by reference, so later writes to it by the caller also change the
		// model's GUID.
		this.guid = guid;
	}

	/******************************************************************
	 * 各セグメントのページ数を取得する
	 * 
	 * 
	 * @return 各セグメントのページ数
	 * 
	 *******************************************************************/
	public int[] getArraySegmentPageCount() {
		return arraySegmentPageCount;
	}

	/******************************************************************
	 * 各セグメントのページ数をセットする
	 * 
	 * 
	 * @param arraySegmentPageCount 各セグメントのページ数
	 * 
	 *******************************************************************/
	public void setArraySegmentPageCount(int[] arraySegmentPageCount) {
		// Stored by reference like the GUID, and nothing ties its length to a segment count.
		this.arraySegmentPageCount = arraySegmentPageCount;
	}

	/******************************************************************
	 * 文庫版の目次頁番号をセットする
	 * 
	 * @param bunkoIndexPageNo 目次頁番号
	 * 
	 *******************************************************************/
	public void setBunkoIndexPageNo(int bunkoIndexPageNo)
	{
		this.bunkoIndexPageNo = bunkoIndexPageNo;
	}

	/******************************************************************
	 * 文庫版の目次頁番号を取得する
	 * 
	 * @return 目次頁番号
	 * 
	 *******************************************************************/
	public int getBunkoIndexPageNo()
	{
		return this.bunkoIndexPageNo;
	}

	/******************************************************************
	 * 文庫版の戻りリンク情報をセットする
	 * 
	 * @param isBookLink 戻りリンク情報
	 * 
	 * 
	 *******************************************************************/
	public void setIsBunkoBackLink(boolean isBookLink)
	{
		this.isBunkBackLink = isBookLink;
	}

	/******************************************************************
	 * 文庫版の戻りリンク情報を取得する
	 * 
	 * @return 戻りリンク情報
	 * 
	 * 
	 *******************************************************************/
	public boolean isBunkoBackLink() {
		return isBunkBackLink;
	}
	
    public boolean isDisenableMoveMenu() {
		// Nothing in this class sets it besides setDisenableMoveMenu, so it reads false until that
		// is called.
		return isDisenableMoveMenu;
	}

    public void setDisenableMoveMenu(boolean isDisenableMoveMenu) {
		this.isDisenableMoveMenu = isDisenableMoveMenu;
	}
	
}
