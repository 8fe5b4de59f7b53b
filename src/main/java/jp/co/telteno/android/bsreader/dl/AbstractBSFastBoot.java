/*
 * Sets out the contract for prefetch lookup. It provides a check for buffers that were already
 * downloaded, the next page to search, direct fetching by file name, and presence checks and
 * getters for four kinds of buffer.
 */
package jp.co.telteno.android.bsreader.dl;

public abstract class AbstractBSFastBoot {
	/**
	 * 先読み DLファイル取得機能 先行DL・コンテンツロード済みBuf存在確認
	 * 
	 * @return 処理結果 bTrue 先行DL済み bFalse 先行DL未済みまたは処理失敗
	 */
	public abstract boolean FastBoot(int nextSearchNum);
	
	/**
	 * 次ページ先読みファイル検索BUFセット
	 * @return ページＮＯセット
	 */
	public abstract int getNextSearchBuf();
	
	public abstract byte[] getFileDirect(String fileName);

	public abstract boolean IsExistMasterBuf();
	public abstract boolean IsExistFaceBuf();
	public abstract boolean IsExistProgBuf();
	public abstract boolean IsExistContentsBuf();

	public abstract byte[] getMasterBuf();
	public abstract byte[] getFaceBuf();
	public abstract byte[] getProgBuf();
	public abstract byte[] getContentsBuf();
}
