/*
 * English counterpart of ErrorCode. ErrorString only reaches a constant here through valueOf with
 * an ErrorCode constant's name, so each entry must carry exactly the same name as its Japanese
 * twin to be used. A name missing here makes ErrorString fall back to the Japanese text. IDs are
 * looked up only in ErrorCode, so the IDs stored here are never read by ErrorString.
 */
package jp.co.telteno.android.bsreader.error;

/**
 * エラーコード、メッセージ定義
 */
public enum ErrorCodeEN {

	/**
	 * Must stay named ERROR_TITLE to match the Japanese constant resolved by name.
	 */
	ERROR_TITLE			("Error"),

	ERRCODE_FILENOTHING(2, "File size is zero or there is no file"),
	ERRCODE_CONTENTSSIZEOVER(3, "This story contains too many files"),
	ERRCODE_LOADCONNECT(4, "Error occurred while loading data"),
	ERRCODE_FILEVERSION(5, "Current version cannot read this story. Please update to the latest version."),
	ERRCODE_TERMINAL(6, "Current device cannot read this story."),
	ERRCODE_DATASIZE(7, "This story contains too much data"),
	ERRCODE_SERVERERRMSG(11, ""),
	ERRCODE_DL(17, "Error occurred while loading data"),
	
	ERRCODE_ILLEGALCONTENTSSIZE(21, "Incorrect content size info"),
	ERRCODE_SETUPVIEW(22, "Error occurred while creating view"),
	ERRCODE_DBFAILED(23, "Data bank error"),
	ERRCODE_VIEWERMODE(24, "This story was made in a file format BookSurfing cannot read"),

	ERRCODE_DISPSIZE(28, "Error occurred while reading device size"),
	ERRCODE_CREATEIMAGE(29, "Error occurred while creating images"),
	ERRCODE_VUKEY(30, "配信エラー。\nコンテンツの配信ｻｲﾄにお問い合わせください。"),

	RETRYEND_TITLESTR(101,"Error occurred while loading data"),
	/**
	 * Keep a single option, since dlErrRetryEnd only acts on index 0 in every locale.
	 */
	RETRYEND_OPTSTR("End Application"),

	RETRYCANCEL_TITLESTR(102,"通信が中断されました"),
	/**
	 * Keep the same option order as ErrorCode, because BSError's index checks apply to both
	 * tables.
	 */
	RETRYCANCEL_OPTSTR("再接続する","あとで接続する");

	private String[] strItem;
	/**
	 * Left at 0 for constants built without an ID, mirroring ErrorCode.
	 */
	private int errorID;

	ErrorCodeEN(String string) {
		this.strItem = new String[1];
		this.strItem[0] = string;
	}

	ErrorCodeEN(int errorID, String string) {
		this.strItem = new String[1];
		this.errorID = errorID;
		this.strItem[0] = string;
	}

	ErrorCodeEN(String string,String string2) {
		this.strItem = new String[2];
		this.strItem[0] = string;
		this.strItem[1] = string2;
	}

	public int getErrorID(){
		return this.errorID;
	}

	public String getString() {
		return this.strItem[0];
	}

	/**
	 * Returns the internal array itself, as in ErrorCode.
	 */
	public String[] getStringList() {
		return this.strItem;
	}
}
