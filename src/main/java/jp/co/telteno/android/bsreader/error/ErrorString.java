/*
 * Chooses localized error text by the default locale. An exact ja_JP locale reads ErrorCode
 * directly. Any other locale looks up the ErrorCodeEN constant of the same name, falling back to
 * the Japanese text when none exists. Separate paths return a single string or the full option
 * list, and an ID lookup scans ErrorCode in declaration order before localizing the match.
 */
package jp.co.telteno.android.bsreader.error;

import java.util.Locale;

/**
 * エラーコード＆メッセージ取得クラス
 */
public class ErrorString {

    /**
     * エラーコード文字列取得
     *
     * @param resKey
     * @return String
     */
    public static String getErrorString(ErrorCode resKey) {
        // Locale.JAPAN is ja_JP, so a plain "ja" locale or another Japanese-language variant takes
        // the English path.
        return Locale.JAPAN.equals(Locale.getDefault()) ? getErrorCodeJP(resKey)
                : getErrorCodeEN(resKey);
    }

    /**
     * エラーコード文字列取得
     *
     * @param res
     * @return String
     */
    private static String getErrorCode(ErrorCode res) {
        return res.getString();
    }

    /**
     * エラーコード文字列取得(JP)
     *
     * @param res
     * @return String
     */
    private static String getErrorCodeJP(ErrorCode res) {
        return ErrorString.getErrorCode(res);
    }

    /**
     * エラーコード文字列取得(EN)
     *
     * @param res
     * @return String
     */
    private static String getErrorCodeEN(ErrorCode res) {
        String str = null;
        try {
            // valueOf throws IllegalArgumentException for an unknown name; the catch turns that
            // into the Japanese text, so a new ErrorCode constant still works without an English
            // entry.
            str = ErrorCodeEN.valueOf(res.toString()).getString();
        } catch (Exception e) {
            str = getErrorCode(res);
        }
        return str;
    }

    /**
     * エラーIDからエラー文字列取得
     *
     * @param errorID
     * @return String
     */
    public static String getErrorString(int errorID) {
		// The first constant with a matching ID wins, and the match is then localized. For example
		// 17 finds ERRCODE_DL, and 0 finds ERROR_TITLE.
		ErrorCode[] error = ErrorCode.values();
		for(int i = 0; i < error.length; i++){
			if(error[i].getErrorID() == errorID){
				return getErrorString(error[i]);
			}
		}
		// This fallback is Japanese in every locale.
		return "エラーメッセージがありません";
    }

    /**
     * エラー配列文字列取得
     *
     * @param resKey
     * @return String[]
     */
    public static String[] getErrorStringList(ErrorCode resKey) {
        return Locale.JAPAN.equals(Locale.getDefault()) ? getErrorCodeListJP(resKey)
                : getErrorCodeListEN(resKey);
    }

    /**
     * エラー配列文字列取得
     *
     * @param res
     * @return String[]
     */
    private static String[] getErrorCodeList(ErrorCode res) {
        return res.getStringList();
    }

    /**
     * エラー配列文字列取得(JP)
     *
     * @param res
     * @return String[]
     */
    private static String[] getErrorCodeListJP(ErrorCode res) {
        return ErrorString.getErrorCodeList(res);
    }

    /**
     * エラー配列文字列取得(EN)
     *
     * @param res
     * @return String[]
     */
    private static String[] getErrorCodeListEN(ErrorCode res) {
        String[] strList = null;
        try {
            // Same name-based lookup and fallback as getErrorCodeEN, applied to whole option
            // lists.
            strList = ErrorCodeEN.valueOf(res.toString()).getStringList();
        } catch (Exception e) {
            strList = getErrorCodeList(res);
        }
        return strList;
    }
}
