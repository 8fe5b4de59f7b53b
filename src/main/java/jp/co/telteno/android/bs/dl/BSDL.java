/*
 * Loads files from the app's assets on a worker thread and hands them either to a page cache or to
 * a plain buffer. reqDL records the request, sets the download flag and starts a thread. That
 * thread's run method waits out the wait flag, then reads the whole asset into a 1 MiB scratch
 * buffer. Files whose names start with page or k go to the PageCacheMem, and other files are
 * copied into m_pbDLBuf. The thread stores a result code and then clears the flag; callers poll
 * isDLFlag and must call resetDL before reqDL accepts another request.
 */
package jp.co.telteno.android.bs.dl;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.dl.PageCacheMem;
import jp.co.telteno.android.bsreader.error.ErrorCode;

public class BSDL extends AbstractBSDL implements Runnable, BSDef {
	private Context m_context = null;

	// ページデータの保持
	private PageCacheMem m_pageCache = null;
	
	private Thread m_runner = null;
	private HttpURLConnection conn = null;
	private InputStream in = null;
	
	// ダウンロードしたデータ
	public byte m_pbDLBuf[] = null;
	// 読み込み用バッファ
	public byte m_pbDLCash[] = new byte[1024 * 1024];
	public String m_strErrDL = null;

	// ロードスレッドを待機させる
	private boolean m_fDLThreadWait = false;

	private BSFace m_face;
	
	// ダウンロード中フラグ
	public volatile boolean m_fDL = false;
	// ダウンロード完了時の結果
	public int m_nDLResult = 0;
	// 0:ダウンロード開始待ち
	// 1:完了
	// 3:キャッシュに追加できず停止
	// 負数:エラーコード

	public static final int DOWNLOAD_ERROR 			= 0;
	public static final int DOWNLOAD_SUCCESS 		= 1;
	/**
	 * Returned when the page cache refuses a file; the file is then stored neither in the cache
	 * nor in m_pbDLBuf.
	 */
	public static final int DOWNLOAD_EMPTY_CACHE 	= 3;
	
	// 取り出し位置
	public int m_nReadPos = 0;
	/**
	 * Byte count of the last read; reqDL and restartDL set it to -1 until the loader finishes
	 * reading.
	 */
	public int m_nSecSize = 0;

	private String m_strUrl;
	private int m_nPage;
	private boolean m_fDLDirect;
	/**
	 * Set by stopDL so that a second stop call does nothing; cleared when a stream opens or
	 * resetDL runs.
	 */
	private boolean m_fStopDownload;
	
	public BSDL(Context context) {
		m_context = context;
		m_pageCache = new PageCacheMem(MAX_PAGECACHE_SIZE);
	}
	
	/**
	 * Clears both references even when closing throws, because setFileInputStream refuses to open
	 * a new stream while in is not null.
	 */
	private void closeStream() {
		try {
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
			in = null;
			conn = null;
		} catch (Exception e) {
			in = null;
			conn = null;
		}
	}

	/**
	 * Copies the read bytes out of the shared scratch buffer so the next read cannot overwrite
	 * them; a negative read result is passed on unchanged.
	 */
	private int fileDLDirect() {
		int nResult = readDL();
		
		if (nResult >= 0) {
			m_pbDLBuf = new byte[m_nSecSize];
			System.arraycopy(m_pbDLCash, 0, m_pbDLBuf , 0, m_nSecSize);
			closeStream();
			nResult = DOWNLOAD_SUCCESS;
		}
		return nResult;
	}
	
	/**
	 * ローカル保存を行う
	 * @return
	 * 負数: エラーコード
	 * 1: 完了
	 * 3: キャッシュに追加できず処理停止
	 */
	private int fileDLLocal() {
		int nResult = readDL();		
		if (nResult >= 0) {
			// Only page and k files are cached, and fIsPage tells the cache which of the two it
			// received.
			if (m_strUrl.startsWith("page") || m_strUrl.startsWith("k")) {						
				boolean fIsPage = m_strUrl.startsWith("page");
				// The cache gets the scratch buffer together with the byte count; a refusal closes
				// the stream and reports the empty-cache result instead of success.
				if (!m_pageCache.addCache(m_face, fIsPage, m_nPage, m_pbDLCash, m_nSecSize, false)) {
					closeStream();
					return DOWNLOAD_EMPTY_CACHE;
				}
			} else {
				// キャッシュに保存されないデータは、ここでバッファに保持する
				m_pbDLBuf = new byte[m_nSecSize];
				System.arraycopy(m_pbDLCash, 0, m_pbDLBuf , 0, m_nSecSize);					
			}
			closeStream();
			nResult = DOWNLOAD_SUCCESS;
		}
		return nResult;
	}

	private InputStream getFileInputFromResource(String strFile) {
		InputStream bufferedInputStream = null;
		try{
				bufferedInputStream = (strFile == null) ? null : m_context.getAssets().open(strFile);
		} catch (Exception ex) {
		}
		return bufferedInputStream;
	}
	
	/**
	 * ロードスレッドで読み込みを実行する
	 * @return boolean ダウンロード実行の有無を返すのみ
	 * また、戻り値はダウンロード完了の意味を持たない
	 */
	private boolean loader() {
		boolean fDL = false;

		// The result is written before the volatile flag is cleared, so any thread that sees the
		// flag false also sees the result.
		if (m_fDL) {
			if (m_fDLDirect == false) {
				// キャッシュへ読み込む
				m_nDLResult = fileDLLocal();
			} else {
				// 直接ダウンロードをする際はこの分岐にいく
				m_nDLResult = fileDLDirect();
				
			}
			// ダウンロードの実行は実行
			fDL = true;
			
			// ダウンロード完了後は、下のフラグをDL完了となるようにしなければならない
			m_fDL = false;
		}
		
		return fDL;
	}

	/**
	 * 対象ファイルを読み込み用バッファに読み込む
	 * @return 成功時は読み込んだサイズ、失敗時は負のエラーコード
	 */
	private int readDL() {
		int length = setFileInputStream();
		//設定完了したら処理に移る
		if (length == 0){
			//読み込みを行う
			try {
			    // The size comes from available(), so a file must be smaller than the 1 MiB
			    // scratch buffer. Example: 300000 available bytes are read whole, while 1048576 or
			    // more gives the size-over error.
			    if ((length = in.available()) < 1024*1024)
			    {
			    	new DataInputStream(in).readFully(m_pbDLCash, 0, length);
			    	m_nSecSize = length;
			    	m_nReadPos = length;
			    }
			    else {
			    	// ダウンロードリミット越え
			    	closeStream();
			    	length = -ErrorCode.ERRCODE_CONTENTSSIZEOVER.getErrorID();
			    }
			} catch (IOException e) {
				// ファイルが読み込めない場合
				closeStream();
				length = -ErrorCode.ERRCODE_FILENOTHING.getErrorID();
			} catch (Exception e) {
				closeStream();
				length = -ErrorCode.ERRCODE_CONTENTSSIZEOVER.getErrorID();
			}
		}
		return length;
	}

	/**
	 * アセットから入力ストリームを開く
	 * @return 0:成功、負数:エラーコード
	 */
	private int setFileInputStream() {
		// 既にストリームが開いている場合は開きなおさない
		if(in != null) {
			return -ErrorCode.ERRCODE_LOADCONNECT.getErrorID();				
		}

		// Opening a new stream clears any earlier stop, so stopDL can act again on this read.
		m_fStopDownload = false;
        	in = getFileInputFromResource(m_strUrl);
		if (in == null) {
			return - ErrorCode.ERRCODE_FILENOTHING.getErrorID();
		}
		return 0;
	}

	@Override
	public void pushDB(BSFace bsface, boolean flagIsPage, int nPage, byte[] pbData, int nSize) {
		
	}

	@Override
	public boolean isFileExistDB(int page) {
		return m_pageCache.isPageExistDB(page);
	}
	
	@Override
	public byte[] getFileDB(int nPage) {
		return m_pageCache.getPageData(nPage);
	}

	@Override
	public
	void cleanDB() {
		// Resetting BSAsync's shared step and page here means no load continues against the
		// emptied cache.
		BSAsync.resetAsyncStep();
		// 実際に1ページ目からの読み込み状態からの開始になる
		BSAsync.resetAsyncFileNo();
		m_pageCache.clear();		
		System.gc();
	}

	@Override
	public synchronized boolean reqDL(int nPage, String strFile, boolean fDLDirect) {
		// Refuses while a download runs or while the last result has not been cleared by resetDL,
		// so every finished request needs a resetDL first.
		if (m_fDL || m_nDLResult != 0) {			
			return false;
		}
		
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf = null;
		m_nPage = nPage;
		m_fDL = true;
		m_strUrl = strFile;
		m_fDLDirect = fDLDirect;
		// All request fields are set before start, so the new thread sees them.
		m_runner = new Thread(this);
 		m_runner.start(); // ここでrun()が走る
		return true;
	}

	/**
	 * ファイルダウンロード完了後、本メソッドを実行してください
	 */
	@Override
	public void resetDL() {
		m_fDL = false;
		m_nDLResult = 0;
		m_nPage = 0;
		m_strUrl = null;
		m_fDLDirect = false;
		m_pbDLBuf = null;
		m_fStopDownload = false;
	}
	
	
	/**
	 * 読み込みを再実行する状態に設定する
	 */
	@Override
	public void restartDL() {
		// Keeps the page, name and direct flag of the last request and reruns it on a new thread,
		// without the checks reqDL makes.
		m_fDL = true;
		m_nDLResult = 0;
		m_nReadPos = 0;
		m_nSecSize = -1;
		m_pbDLBuf= null;
		m_runner = new Thread(this);
		m_runner.start(); // ここでrun()が走る
	}

	@Override
	public boolean isDLFlag() {
		return m_fDL;
	}
	
	// Runnable
 	@Override
 	public void run() {
		try {
		// 待機指示が解除されるまで待ってから読み込む
		while( m_runner != null) {
			// Polls every 40 ms while the wait flag is set, then runs the loader once and ends; an
			// interrupt ends it without loading.
			if (!m_fDLThreadWait) {
				loader();
				break;
			}
			
			Thread.sleep(40);
		}
		}catch(InterruptedException e){
			
			
		}
	}

     /**
      * 読み込み状態とキャッシュを初期化する
      */
	@Override
	public void exitDL() {
		resetDL();
		cleanDB();		
	}

	@Override
	public byte[] getDLBuf() {
		return m_pbDLBuf;
	}

	@Override
	public void setDLThreadWaitFlag(boolean fWait) {
		m_fDLThreadWait = fWait;
	}

	@Override
	public void setFace(BSFace face) {
		m_face = face;
	}

	@Override
	public synchronized void stopDL() {
		// Acts only while a download runs and only once per opened stream, closing the stream the
		// loader thread is reading from.
		if (!m_fDL || m_fStopDownload) {
			return;
		}
		// 現在読み込み中のストリームを閉じて読み込みを終了させる
		try {
			if(in != null)in.close();
		} catch (Exception e) {
		}
		try {
			if (conn != null)conn.disconnect();
		} catch (Exception e) {
		}
		
		m_fStopDownload = true;
	}

	//ページのインデックス
	@Override
	public void setCurrentPage(int nIndex) {
		m_pageCache.setCurrentPage(nIndex);
	}

	@Override
	public int getSecSize() {
		return m_nSecSize;
	}
}
