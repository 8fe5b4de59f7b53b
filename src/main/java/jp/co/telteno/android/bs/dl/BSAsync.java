/*
 * Drives page loading as a small step machine that asyncFile advances one step per call. The steps
 * stop any earlier download, wait for it to end, request the page from BSDownload, wait for BSDL's
 * loader thread, and then confirm the page is in the cache. asyncGetFile starts a load for a page
 * or reports that it is already cached. asyncWait steps the machine every 40 ms until it goes
 * idle, and fileLD, called repeatedly, steps it and then picks the next uncached page to prefetch.
 * The step, page number and viewer mode are static, so BSDL.cleanDB and BSDownload.dlBreak reset
 * them for every instance.
 */
package jp.co.telteno.android.bs.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.dl.AbstractBSDownload;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.ErrorCode;

public class BSAsync extends AbstractBSAsync implements BSDef {
	private AbstractBSCanvas m_canvas = null;
	private BSDL m_dl = null;
	private AbstractBSDownload m_download = null;
	private BSError m_error = null;

	// 作品情報
	private static int m_nViewerMode = 0;

	// 現在読み込み中のページ番号
	private static int m_nAsyncFileNo = 0;			// 読み込んでいるページ番号
	/**
	 * While true, followLD starts no prefetch.
	 */
	private boolean m_fAsyncHead = false;			// 冊子の先端ページを読み込む場合はtrueになる

	// 1つのファイルを読み込む際の読み込みの状態
	// 読み込み完了後にバックグランドで非同期にファイルを事前取得している場合の状態も含んでいる
	private static volatile int m_nAsyncStep = 0;	
	
	// 読み込み完了後にバックグランドで非同期にファイルを事前読み込んでいる場合、一時停止状態かどうか(=true)
	private boolean m_fAsyncPause = false;
	
	/**
	 * Cleared when a load succeeds or empties the cache, and again when asyncDLError runs; step 99
	 * retries only while it is true.
	 */
	private boolean m_fAsyncErrResult = false;

	/**
	 * Exclusive upper bound for the prefetch search, set by setFaceInfo; while it is zero only the
	 * backward search runs.
	 */
	private int m_nFileMax;

	public BSAsync(AbstractBSCanvas canvas, BSDL dl){
		m_canvas = canvas;
		m_dl = dl;
		m_error = m_canvas.m_error;
		m_download = new BSDownload(m_canvas, m_dl);
	}
	
	/**
	 * Chooses what to prefetch once the machine is idle. It holds back while paused, while a head
	 * page is being read, or after an unrecovered error. Finding no uncached page pauses
	 * prefetching until asyncGetFile clears the pause.
	 */
	private void followLD() {
		if (m_nAsyncStep == 0) {
			// ロード中のファイルが無ければ次のファイルの読み込みを実施する
			if (m_fAsyncPause != true && m_fAsyncHead != true && m_fAsyncErrResult != true) {
				
				int fileNo = getDownloadCandidateFile();
				if (fileNo != -1) {
					// 次の読み込み対象ファイルがある→処理する
					// →読み込み処理1ステップ進める
					m_nAsyncStep = 3;
					// ページを進める
					m_nAsyncFileNo = fileNo;
				} else {
					// 読み込み対象ファイルがみつからない→処理停止
					// →ロード停止とする
					m_fAsyncPause = true;
				}
			}
		}
		
	}

	/**
	 * Searches forward from the current page to the last page, then backward to page 0, and
	 * returns the first page not in the cache, or -1 if none. Example: with 10 pages, current page
	 * 4, pages 4 to 9 cached and page 2 missing, it checks 4 to 9, then 3, then returns 2.
	 */
	private int getDownloadCandidateFile() {
		// 対象ファイルを選出する
		int fileNo;
		// 現在参照ページからの最大ページまでの範囲
		for (fileNo = m_nAsyncFileNo; fileNo < m_nFileMax; fileNo++) {
			if (!m_dl.isFileExistDB(fileNo)) {
				return fileNo;
			}
		}
		// 現在参照ページの1つ前から先頭ページまでの範囲
		for (fileNo = m_nAsyncFileNo - 1; fileNo >= 0; fileNo--) {
			if (!m_dl.isFileExistDB(fileNo)) {
				return fileNo;
			}
		}
		// 対象ファイルが無い場合
		return -1;
	}

/**
 * 非同期で1ページ読み込みを1ステップ進める
 * @return 読み込みを中断した場合はfalse
 */
	private boolean asyncFile() {
		switch (m_nAsyncStep) {
			case 0:
				break;
				
			// 各種ステップ
			case 1:		// 1つ前の読み込みを停止
				// BSDL.stopDL does nothing unless a download is running and not yet stopped.
				m_dl.stopDL();
				m_nAsyncStep++; // = 2
				break;

			case 2:		// 1つ前の読み込み完了待ち
				if (!m_dl.isDLFlag()) {
					// resetDL clears the finished result, which reqDL needs to be zero before it
					// accepts the next request.
					m_dl.resetDL();
					m_nAsyncStep++;
				}
				break;

			case 3:	// ファイルロード依頼
		      String fileName = BSLib.mkFileName(m_nViewerMode, m_nAsyncFileNo, m_canvas.m_master);
		      // fileDL answers true without starting a thread when the page is already cached, and
		      // sets the result to success so step 4 passes at once. A refusal with a success
		      // result means an earlier finished download was never reset, so the machine goes
		      // back to step 2 to reset it.
		      if (!m_download.fileDL(m_nAsyncFileNo, fileName)) {
						// 読み込み要求が通らなかったため、結果に応じて処理
						if (m_dl.m_nDLResult == BSDL.DOWNLOAD_SUCCESS) {
							// 前の読み込み完了待ちへ戻る
							m_nAsyncStep = 2;
							break;
						} else if (m_dl.m_nDLResult == BSDL.DOWNLOAD_EMPTY_CACHE) {
							m_dl.resetDL();
							m_fAsyncPause = true;
							m_nAsyncStep = 0;							
							break;
						} else {
							// エラーリトライ処理へ
							asyncDLError();																				
							break;
						}
					}
					// → ロード完了待ちへ
	        m_nAsyncStep++;
				break;
			case 4:		// ロード完了待ち
						// The loader thread writes m_nDLResult before clearing the volatile
						// download flag, so the result read here belongs to this request.
						if (!m_dl.isDLFlag()) {
							// 読み込み完了した
							if (m_dl.m_nDLResult == BSDL.DOWNLOAD_SUCCESS) {
								m_fAsyncErrResult = false;
								m_nAsyncStep++;								
								// → 次の読み込みステップへ
							} else if (m_dl.m_nDLResult == BSDL.DOWNLOAD_EMPTY_CACHE) {
								m_dl.resetDL();
								m_fAsyncErrResult = false;
								m_fAsyncPause = true;
								// 次のファイルの読み込みはしない
								m_nAsyncStep = 0;
							} else {
								// 読み込み失敗
								// エラーリトライ処理へ
								asyncDLError();																				
							}
						}
						break;
						
			case 5:
			case 6:
				// 完了したのでここで読み込み完了とする
				// DB化した場合のフラグを確認し、成功失敗を判断する
				boolean fAsyncFlag = m_dl.isFileExistDB(m_nAsyncFileNo);
				if (!fAsyncFlag) {
					m_nAsyncStep = 3;		// もっかい
				} else {
					// 読み込み完了
					m_nAsyncStep = 0;
				}
				m_dl.resetDL();
				break;

			case 99:	// エラーリトライ
							// When the error flag is set, restartDL reruns the same request on a
							// new thread and the machine waits for it in step 4. Otherwise
							// prefetching pauses, the machine goes idle, and false tells asyncWait
							// to stop.
							if (m_fAsyncErrResult) {
								// グローバル設定をリセットし、リトライ処理にいく
								m_dl.restartDL();
								// 再接続することが確定したため、以降のステップへ
								m_nAsyncStep = 4;

								break;
							} else {
								// 途中までの読み込みで中断とする
								// フラグを設定し、中断
								m_fAsyncPause = true;
								m_nAsyncStep = 0;
								return false;
							}
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 非同期で読み込みを開始する
	 * @param fileNo 読み込むページ番号
	 * @param fFollow 先端ページ読み込みフラグ
	 * @return 0:処理中 1:既に完結している それ以外:エラーコード
	 */
	@Override
	public int asyncGetFile(int fileNo, boolean fFollow) {
		// Tells the cache which page is current before anything else, even when the call returns
		// early.
		m_dl.setCurrentPage(fileNo);

		// A request is already in progress. Step 99 ignores new requests, and a request for the
		// same page with the same head flag is left to run while its step is below 6.
		if (m_nAsyncStep != 0) {
			// すでにDLリクエストを実施済み

			// リセット中の場合はリクエストキャンセル
			if (m_nAsyncStep == 99) return 0;
			
			// 同じファイルの読み込み中であるか？
			if (m_nAsyncFileNo == fileNo && m_fAsyncHead == fFollow) {
				// もうじきで読み込み完了の状態か
				if (m_nAsyncStep < 6) {
					// 継続
					return 0;
				}
				// 読み込みを進める 1 step
				asyncFile();
				// After one step from step 6, the machine is idle if the page reached the cache.
				// Otherwise it has gone back to step 3, and the call returns a database failure
				// code.
				if (m_nAsyncStep != 0) {
					// 連続読み込み中である
					return (ErrorCode.ERRCODE_DBFAILED.getErrorID());
				}
				
				// この段階で、読み込み処理が完了している
				m_fAsyncHead = fFollow;

				
			}

			// すでに読み込み完了しているか
			if (m_dl.isFileExistDB(fileNo)) {
				// これ以上読み込む必要は無い
				return 1;
			}

			// 別のファイルの読み込みか、既存の読み込みが途中なので
			// 読み込みをはじめる
			// → ここから下にいく
		} else {
			if (m_dl.isFileExistDB(fileNo)) {
				// これ以上読み込む必要は無い
				m_fAsyncPause = false;
				m_fAsyncHead = fFollow;
				return 1;
			}
		}
		
		// Starting at step 1 first stops whatever the machine was loading. Example: asking for
		// page 5 while page 3 waits in step 4 stops page 3, waits for it, then requests page 5.
		m_nAsyncStep = 1;
		// 対象ファイルの設定
		m_nAsyncFileNo = fileNo;

		// パラメータを設定する
		m_fAsyncHead = fFollow;
		m_fAsyncPause = false;

		return 0;
	}
	
	@Override
	public boolean asyncWait(int fileNo, boolean fFollow) {
		return asyncWait(fileNo, fFollow, true);
	}
	
	/**
	 * 非同期で1ページ読み込みを1ステップ繰り返し、読み込み完了まで待機
	 * @return 読み込み完了ならばtrue、中断した場合はfalse
	 */
	@Override
	synchronized public boolean asyncWait(int fileNo, boolean fFollow, boolean fForceOption) {
		// The option menu stays hidden for the wait and is shown again afterwards, also after an
		// interrupt.
		m_canvas.setOptionMenuVisible(false);

		m_canvas.setUpdate(true);
		m_canvas.repaint();
		
		boolean fResult = false;
		try {
			for ( ; ; ) {
				// The machine advances only while the canvas has no pending update, so drawing and
				// loading alternate. The loop ends with true once the step is 0, and with false
				// when asyncFile gives up or the thread is interrupted.
				if (!m_canvas.isUpdate()) {
					if(m_nAsyncStep == 0) {
						fResult = true;
						break;
					}
					
					// ロード実行
					if (!asyncFile()) break;
					if (m_canvas.isUpdate()) {
						// 再描画
						m_canvas.repaint();
					}
				}	
				// 40ms待機
		         Thread.sleep(40L);
			}
		}catch(InterruptedException e) {}

		m_canvas.setOptionMenuVisible(true);

		// trueならば読み込み完了
		return fResult;
	}

	/**
	 * Moves to step 99 and clears the error flag. When dlErrRetryEnd returns false, the current
	 * download is dropped and the canvas exits.
	 */
	private boolean asyncDLError() {
		m_nAsyncStep = 99;
		m_fAsyncErrResult = false;
		
		if (!m_error.dlErrRetryEnd()) {
			dlBreak();
			m_canvas.exit();
		} else {
			m_fAsyncErrResult = false;
		}

		return false;
	}
	/**
	 * 現在の通信を辞めて接続状態を初期化する
	 */
	@Override
	public void dlBreak() {
		m_download.dlBreak();
	}

	@Override
	public boolean fileDLRetry(int fileNo, String strFile, int nKind) {
		return m_download.fileDLRetry(fileNo, strFile, nKind);
	}
	
	// 作品情報（ビューアモードと最大ファイル数）の設定
	@Override
	public void setFaceInfo(int viewerMode, int fileMax) {
		// The viewer mode is static and shared by all instances; step 3 uses it to build every
		// file name.
		BSAsync.m_nViewerMode = viewerMode;
		m_nFileMax = fileMax;
	}
	
	@Override
	public void fileLD() {
		// 1つのページの読み込み完了後、非同期で事前読み込み操作を実行し続ける
		asyncFile();
		// Stepping first lets a load that just finished go idle in this same call, so followLD can
		// start the next prefetch at once.
		followLD();
	}

	/**
	 * Sets the page shared by all instances, which is also where the next prefetch search starts.
	 */
	public static void setAsyncFileNo(int fileNo) {
		m_nAsyncFileNo = fileNo;		
	}
	
	public static void resetAsyncFileNo(){
		m_nAsyncFileNo = 0;
	}
	
	public static void resetAsyncStep(){
		m_nAsyncStep = 0;
	}
}
