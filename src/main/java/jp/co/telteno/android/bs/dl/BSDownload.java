/*
 * Turns file requests into BSDL downloads and, in procDL, waits for one on the canvas process
 * stack while repainting. fileDL and setupDL choose between an already cached page, a cached
 * request and a direct request. procDL then polls the download flag every 40 ms and maps the
 * result to success, a retry prompt or an error dialog. dlBreak stops a running download, waits
 * for its thread, and resets both BSDL and BSAsync's shared state.
 */
package jp.co.telteno.android.bs.dl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.dl.AbstractBSDownload;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.error.ErrorString;

public class BSDownload extends AbstractBSDownload implements BSDef {
	private AbstractBSCanvas m_canvas = null;
	private BSDL m_dl = null;

	private boolean m_fDLResult;
	
	public BSDownload(AbstractBSCanvas canvas, BSDL dl) {
		m_canvas = canvas;
		m_dl = dl;
	}
	
	private void exitDL() {
	}
	
	/**
	 * ダウンロードを行う
	 */
	@Override
	public boolean fileDL(int fileNo, String strFile) {
		boolean fResult;
		
		if (strFile == null) {
			fResult = false;
		} else if (m_dl.isFileExistDB(fileNo)) {
			// A cached page skips the thread and sets the success result directly; the caller must
			// still call resetDL before the next reqDL.
			m_dl.m_nDLResult = BSDL.DOWNLOAD_SUCCESS;
			fResult = true;
		} else {
			fResult = m_dl.reqDL(fileNo, strFile, false);
		}
		
		return fResult;
	}
	
	/**
	 * 直接ダウンロードを要求する
	 */
	private boolean fileDLDirect(String strFile) {
		return (strFile == null) ? false : m_dl.reqDL(0, strFile, true);
	}

	@Override
	public boolean fileDLRetry(int fileNo, String strFile, int nKind) {
		return procDL(fileNo, strFile, nKind);
	}
	
	boolean procDL(int fileNo, String strFile, int nKind) {
		m_canvas.pushProc(PROC_DL);
		// setupDL has already shown an error dialog when the request was refused, so only the
		// pushed process is undone here.
		if (setupDL(fileNo, strFile, nKind) == false) {
			m_canvas.popProc();
			
			return false;
		}
		
		m_canvas.setUpdate(true);
		m_canvas.repaint();

		try {
			// The loop runs while the process just pushed keeps its loop flag. On exit m_nDLResult
			// is still set, so the next request needs a resetDL first.
			for (m_canvas.setProcLoop(m_canvas.getProcSP() - 1, true); m_canvas.isProcLoop(m_canvas.getProcSP() - 1); ) {
				// m_fDLフラグ感知は頻繁に行う
				if (m_dl.m_fDL == true) {
					if (m_canvas.isUpdate()) {
						m_canvas.repaint();
					}
		           Thread.sleep(40);
					continue;
				}

				if(m_dl.m_nDLResult == BSDL.DOWNLOAD_SUCCESS) {
					m_canvas.paintWait();
					m_fDLResult = true;
					break;
				}

				// Error results are negative, so negating gives the error ID. Other non-success
				// results, such as the empty-cache 3, become -3 and fall through to the error
				// dialog.
				int nErrnum = -m_dl.m_nDLResult;

				// ダウンロード結果値を分析する
				if (nErrnum == ErrorCode.ERRCODE_LOADCONNECT.getErrorID()) {
					// 切断エラーだった場合は中断確認する
					if((nKind & DLFLG_RETRYCANCEL) != 0) {
						// Both retry branches restart the same request but still leave the loop
						// with a false result.
						if (m_canvas.m_error.dlErrRetryCancel() == true) {
							m_canvas.setUpdate(true);
							m_dl.restartDL();
						}
						break;
					}
					if ((nKind & DLFLG_RETRYEND) != 0 && m_canvas.m_error.dlErrRetryEnd() == true) {
						m_canvas.setUpdate(true);
						m_dl.restartDL();
						BSAsync.resetAsyncStep();
					}
					break;
				} else if (nErrnum == ErrorCode.ERRCODE_FILENOTHING.getErrorID()) {
					// メタファイル無い
					if ((nKind & 0x100) != 0) {
						// 成功扱いで抜ける
						m_fDLResult = true;
						break;
					} 
				} 
				
				// エラーダイアログを表示
		        m_canvas.m_error.procError(new BSException(nErrnum, getErrorString(nErrnum)));
				break;
			}
		} catch(InterruptedException e) {}

		exitDL();
		
		m_canvas.popProc();
		
		return m_fDLResult;
	}

	private String getErrorString(int errorId) {
		String message = ErrorString.getErrorString(errorId);
		
		if ((errorId == ErrorCode.ERRCODE_SERVERERRMSG.getErrorID()) && (m_dl.m_strErrDL != null)) {
			// サーバーからダウンロードエラーとして送られてきたメッセージをそのまま表示する
			message = m_dl.m_strErrDL;
		}

		return message;
	}
	
	/**
	 * ダウンロードがすでに完了しているか確認する
	 * <br>ダウンロードが完了していなければダウンロード要求を出す
	 * <br>ダウンロードが完了しているか、ダウンロード要求が通っていればtrue
	 */
	private boolean setupDL(int fileNo, String strFile, int nKind) {
		boolean fDL = false;
		
		if (strFile != null) {				
			if ((nKind & DLFLG_DIRECT) != 0) {
				// 直接ダウンロード
				fDL = fileDLDirect(strFile);
			} else {
				fDL = fileDL(fileNo, strFile);
			}

			if (fDL == false) {
				m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
			}
		}
		// Cleared after the request so that a true left over from an earlier call is not returned.
		m_fDLResult = false;
		return fDL;
	}

	/**
	 * ダウンロード完了検出ループ
	 * ダウンロード完了まで待ち受ける
	 * @return m_nDLResult 最終的なダウンロード完了結果値
	 */
	private int waitDL() {
		// Sleeps at least once, then polls until the loader clears the flag; an interrupt is
		// reported as a connection error.
		try {
			do{
				// 待ちを必要最小限にすることで、描画処理負荷を抑える。
				Thread.sleep(40);
				
			} while(m_dl.m_fDL);
			return m_dl.m_nDLResult;
		} catch (InterruptedException e) {
			return -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();
		}
	}

	@Override
	public void dlBreak() {
		if (m_dl != null) {

			if(m_dl.m_fDL == true){
				// ここでダウンロード中止を明示する
				m_dl.stopDL();
				waitDL();
			}
			
			BSAsync.resetAsyncStep();
			BSAsync.resetAsyncFileNo();
			m_dl.resetDL();
		}
	}
}
