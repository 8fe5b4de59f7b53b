/*
 * Checked exception carrying a numeric error ID alongside its message. Two convenience
 * constructors look up the message through ErrorString, by enum constant or by ID, and both
 * delegate to the main constructor. BSError.procError reads the ID back to build the dialog title.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.common.BSDef;

/**
 * エラー処理用BSException
 */
public class BSException extends Exception implements BSDef {

    private static final long serialVersionUID = -6977055824670302490L;

    private int errorCode = 0;

    /**
     * コンストラクタ
     *
     * @param _errorCode
     * @param errorString
     */
    public BSException(int _errorCode, String errorString) {
        super(errorString);
        errorCode = _errorCode;
    }

    /**
     * コンストラクタ
     *
     * @param errorCode
     *            ErrorCode
     */
    public BSException(ErrorCode errorCode) {
        // Constants built without an ID report 0. ERRCODE_SERVERERRMSG gives an empty message.
        this(errorCode.getErrorID(), ErrorString.getErrorString(errorCode));
    }

    /**
     * コンストラクタ
     *
     * @param _errorCode エラーID
     *
     */
    public BSException(int _errorCode) {
        // An ID with no matching constant gets the fixed fallback text from ErrorString.
        this(_errorCode, ErrorString.getErrorString(_errorCode));
    }

    /**
     * エラーID取得
     *
     * @return int
     */
    public int getErrorCode() {
		return errorCode;
    }
}
