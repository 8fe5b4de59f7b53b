/*
 * Sets out the operations an asynchronous file downloader provides: fetching and waiting on
 * numbered files, setting face info, loading, stopping and retrying. It also carries a fast-boot
 * helper in m_fb.
 */
package jp.co.telteno.android.bsreader.dl;

/**
 * BookStandardviewer 非同期ファイルDL機能のダウンロードメインクラス基底クラス
 * 
 */
public abstract class AbstractBSAsync {
	public AbstractBSFastBoot m_fb = null;

	public abstract int asyncGetFile(int fileNo, boolean fPage);
	public abstract boolean asyncWait(int fileNo, boolean fPage);
	public abstract boolean asyncWait(int fileNo, boolean fPage, boolean fReverse);

	public abstract void setFaceInfo(int viewerMode, int fileMax);
	public abstract void fileLD();
	public abstract void dlBreak();
	public abstract boolean fileDLRetry(int fileNo, String fileName, int nRetry);
}
