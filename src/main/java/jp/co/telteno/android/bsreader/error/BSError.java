/*
 * Shows error and retry dialogs on the canvas and blocks the calling thread until they are
 * handled. Each public entry point stores the dialog kind, title, body and options in fields.
 * procMesbox then pushes a scroll-box process onto the canvas's process stack and waits for one
 * paint. For the forced-close kind it also polls until the canvas clears that process's loop flag.
 * It then reads the chosen index from BSDialog and pops the process. paintScrlbox hands the stored
 * fields to the canvas; nothing in this class calls it.
 */
package jp.co.telteno.android.bsreader.error;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.SolutionOptions;

/**
 * エラー処理
 */
public class BSError implements BSDef {
	/** BookSurfingキャンバス */
	private AbstractBSCanvas m_canvas = null;

	/** 現在表示中のエラー種別 */
	private int m_nErrorDialogIndex = 0;
	/** エラータイトル */
	private String m_strErrorTitle = null;
	/** エラー本文 */
	private String m_strErrorBody = null;
	/** リトライ用ダイアログの選択肢 */
	private String m_strErrorOption[] = null;

	/**
	 * コンストラクタ
	 * @param _canvas
	 */
	public BSError( AbstractBSCanvas _canvas ) {
		m_canvas = _canvas;
	}

	/**
	 * エラー
	 *
	 * @param e
	 *            BSException
	 */
	public void procError(BSException e) {
		// Forced close is the only kind for which procMesbox waits on the loop flag; the retry
		// dialogs rely on paintWait alone.
		m_nErrorDialogIndex = DIALOG_FORCED_CLOSE;

		if(AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL){
			// Outside SOFTBANK_DL the numeric code is appended to the title, so code 4 gives
			// "エラー4". Otherwise any "%s" in the title is replaced by the code padded to three
			// digits, so 4 becomes "004".
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE) + e.getErrorCode();
		}else{
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE).replace("%s", String.format("%03d", e.getErrorCode()));
		}
		m_strErrorBody = e.getMessage();

		// The returned index is not used, since a forced-close dialog offers no choice to act on.
		procMesbox();
	}

	/**
	 * DL失敗リトライ
	 *
	 * @return boolean
	 */
	public boolean dlErrRetryEnd() {
		// The body field is left as it was, so this dialog carries whatever body the last
		// procError stored, or null if there was none.
		m_nErrorDialogIndex = DIALOG_ERROR;
		if(AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL){
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYEND_TITLESTR);
		}else{
			// The padded number here is the constant's own ID, 101, giving "101".
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE).replace("%s", String.format("%03d", ErrorCode.RETRYEND_TITLESTR.getErrorID()));
		}
		m_strErrorOption = ErrorString.getErrorStringList(ErrorCode.RETRYEND_OPTSTR);

		boolean bRetry = true;
		int nRet = procMesbox();
		// Index 0 is the single "end application" option. Choosing it stops the download and exits
		// the canvas, and the method returns false; any other index returns true.
		if (nRet == 0) {
			m_canvas.m_async.dlBreak();
			m_canvas.exit();
			bRetry = false;
		}
		return bRetry;
	}

	/**
	 * DL中断リトライ
	 *
	 * @return boolean
	 */
	public boolean dlErrRetryCancel() {
		m_nErrorDialogIndex = DIALOG_ERROR;
		if(AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL){
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.RETRYCANCEL_TITLESTR);
		}else{
			// Same title rule as dlErrRetryEnd, using ID 102.
			m_strErrorTitle = ErrorString.getErrorString(ErrorCode.ERROR_TITLE).replace("%s", String.format("%03d", ErrorCode.RETRYCANCEL_TITLESTR.getErrorID()));
		}
		m_strErrorOption = ErrorString.getErrorStringList(ErrorCode.RETRYCANCEL_OPTSTR);

		boolean bRetry = false;
		int nRet = procMesbox();
		// The options are ordered reconnect (0) and later (1). Only index 1 ends retrying; 0 or
		// any other value returns true.
		if (nRet != 1) {
			bRetry = true;
		}
		return bRetry;
	}

	/**
	 * メッセージボックス処理
	 *
	 * @return 選択されたインデックス
	 */
	public int procMesbox() {
		// The process is pushed before painting so the scroll box is on top of the stack while the
		// dialog is drawn. The matching popProc below runs on every path, because interrupts are
		// caught inside.
		pushProc(PROC_SCRLBOX);

		paintWait();

		if (m_nErrorDialogIndex == DIALOG_FORCED_CLOSE) {
			try {
				// getProcSP()-1 is the slot just pushed. Its loop flag is set true, then polled
				// every 40 ms until the canvas clears it.
				m_canvas.setProcLoop(m_canvas.getProcSP()-1, true);

				while (m_canvas.isProcLoop(m_canvas.getProcSP()-1)) {
					if (!m_canvas.isUpdate()) {
						if (!m_canvas.isProcLoop(m_canvas.getProcSP()-1)) {
							m_canvas.setUpdate(false);
							break;
						}
						// This inner check only succeeds if another thread set the update flag
						// between the two reads, so a pending update gets a repaint.
						if(m_canvas.isUpdate()){
							repaint();
						}
					}
					Thread.sleep(40L);
				}
			} catch (InterruptedException e) {
			}
		}

		// The selection comes from BSDialog's static state, not from this object.
		int nRet = BSDialog.getSelectedIndex();
		popProc();
		return nRet;
	}

	/**
	 * エラーダイアログ表示内容をキャンバスへ設定
	 */
	public void paintScrlbox() {
		// The message-box mode is turned on before the content is handed over.
		m_canvas.setDialogMessageBox(true);
		m_canvas.setDialgMessage(m_nErrorDialogIndex,m_strErrorTitle ,m_strErrorBody ,m_strErrorOption);
	}

	/**
	 * 再描画
	 */
	private void repaint() {
		m_canvas.repaint();
	}

	/**
	 * ループ処理プッシュ
	 *
	 * @param nProc
	 */
	public void pushProc(int nProc) {
		m_canvas.pushProc(nProc);
	}

	/**
	 * ループ処理ポップ
	 */
	public void popProc() {
		m_canvas.popProc();
	}

	/**
	 * 同期待ち(描画のみ)
	 */
	public void paintWait() {
		// The update flag is raised before repainting, and the loop waits in 40 ms steps until the
		// canvas clears it. An interrupt ends the wait without any signal.
		m_canvas.setUpdate(true);
		repaint();
		try {
			while (m_canvas.isUpdate()) {
				Thread.sleep(40L);
				Thread.yield();
			}
		} catch (InterruptedException e) {
		}
	}
}
