/*
 * Japanese error table: each constant holds an optional numeric ID and one or two strings. The
 * string-only constructor leaves errorID at 0. The two-string constructor builds dialog option
 * lists. ErrorString reads these constants by name, and scans them by ID, which makes this the
 * reference table for both lookups.
 */
package jp.co.telteno.android.bsreader.error;

/**
 * エラーコード、メッセージ定義
 */
public enum ErrorCode {

	/**
	 * This constant has no ID, so it holds 0, and an ID lookup for 0 resolves here because it is
	 * declared first.
	 */
	ERROR_TITLE			("エラー"),

	ERRCODE_FILENOTHING(2, "ファイルサイズゼロまたはファイルが存在しません｡"),
	ERRCODE_CONTENTSSIZEOVER(3, "この作品は含まれているファイル数が規定以上です｡"),
	ERRCODE_LOADCONNECT(4, "データロード中にエラーが発生しました。"),
	ERRCODE_FILEVERSION(5, "この作品は現在のバージョンでは読む事が出来ません｡\nアプリをバージョンアップして下さい｡"),
	ERRCODE_TERMINAL(6, "この作品は､この端末で閲覧する事ができません｡"),
	ERRCODE_DATASIZE(7, "この作品には大きすぎるデータが含まれています｡"),
	ERRCODE_SERVERERRMSG(11, ""),
	ERRCODE_DL(17, "データロードエラー。"),
	
	ERRCODE_ILLEGALCONTENTSSIZE(21, "コンテンツサイズ情報不正｡"),
	ERRCODE_SETUPVIEW(22, "ビュー作成失敗｡"),
	ERRCODE_DBFAILED(23, "データバンクエラー｡"),
	ERRCODE_VIEWERMODE(24, "ビューアーモードエラー｡\nこの作品はこのブックサーフィンでは再生できない形式で作成されています｡"),

	ERRCODE_DISPSIZE(28, "端末サイズの取得に失敗しました。"),
	ERRCODE_CREATEIMAGE(29, "イメージ作成失敗。"),
	ERRCODE_VUKEY(30, "配信エラー。\nコンテンツの配信ｻｲﾄにお問い合わせください。"),

	RETRYEND_TITLESTR(101,"データロードに失敗しました"),
	/**
	 * A one-entry option list, so dlErrRetryEnd's only valid index is 0.
	 */
	RETRYEND_OPTSTR("アプリを終了する"),

	RETRYCANCEL_TITLESTR(102,"通信が中断されました"),
	/**
	 * The order matters, because dlErrRetryCancel treats index 1 as "later" and any other index as
	 * reconnect.
	 */
	RETRYCANCEL_OPTSTR("再接続する","あとで接続する");

	private String[] strItem;
	/**
	 * This field stays 0 for the string-only and two-string constructors.
	 */
	private int errorID;

	ErrorCode(String string) {
		this.strItem = new String[1];
		this.strItem[0] = string;
	}

	ErrorCode(int errorID, String string) {
		this.strItem = new String[1];
		this.errorID = errorID;
		this.strItem[0] = string;
	}

	ErrorCode(String string,String string2) {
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
	 * Returns the constant's own array, so a caller that writes into it changes the text for every
	 * later use.
	 */
	public String[] getStringList() {
		return this.strItem;
	}
}
