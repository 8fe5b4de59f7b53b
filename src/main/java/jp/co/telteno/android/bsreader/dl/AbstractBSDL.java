/*
 * Sets out the contract for the download and cache component. It covers the thread body and
 * starting, stopping and restarting downloads. It also covers storing numbered files in a cache
 * and reading them back, and telling the component the current page and face.
 */
package jp.co.telteno.android.bsreader.dl;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;

/**
 * BookStandardViewer ダウンロード／キャッシュメインクラス基底
 * 
 */
public abstract class AbstractBSDL implements BSDef {

	public abstract byte[] 		getDLBuf();
	
	/** キャッシュからファイルを取り出す */
	public abstract byte[] 		getFileDB(int fileNo);

	/** DL用のスレッド処理 */
	public abstract void 		run();

	public abstract void 		cleanDB();

	/** DL用のスレッド処理を中止 */
	public abstract void 		exitDL();

	/** DL完了までスレッドを停める */
	public abstract void 		setDLThreadWaitFlag(boolean flg);

	/** DL処理を止める場合 */
	public abstract void 		stopDL();

	/** DL再開 */
	public abstract void 		restartDL();

	public abstract void 		setCurrentPage(int pageNo);

	/**
	 * DLフラグの状態を返す
	 */
	public abstract boolean 	isDLFlag();

	public abstract boolean 	isFileExistDB(int fileNo);
	
	/**
	 * Takes the raw bytes with their length and the face, and is told whether the data counts as a
	 * resource.
	 */
	public abstract void 		pushDB(BSFace bsFace,boolean isResource , int fileNo, byte[] byData, int len);

	public abstract void 		resetDL();
	
	public abstract boolean 	reqDL(int no, String fileName, boolean isResource);
	
	public abstract int 		getSecSize();

	public abstract void 		setFace(BSFace face);
}
