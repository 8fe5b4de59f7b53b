package jp.co.telteno.android.bsreader.dl;

/**
 * Declares fileDLRetry and dlBreak with the same signatures as AbstractBSAsync, but the two share
 * no common type.
 */
public abstract class AbstractBSDownload {
	/**
	 * ダウンロード機能 ファイルDL関数(Sync)
	 * <br><br>
	 * 
	 * @param fileNo
	 *            ダウンロードするファイルNo
	 * @return 処理結果
	 * 			True	正常処理
	 * 			False	エラー
	 * @param fileName
	 * 				ファイル名
	 */
	public abstract boolean fileDL(int fileNo, String fileName);

	/**
	 * ダウンロード機能 ファイルDL再試行機能
	 * 
	 * @param fileNo
	 * 			ファイルNo
	 * @param fileName
	 * 			ファイル名
	 * @param nRetry
	 * 			再試行回数
	 */
	public abstract boolean fileDLRetry(int fileNo, String fileName, int nRetry);

	/**
	 * ダウンロード機能 ファイルDL停止
	 */
	public abstract void dlBreak();
}
