/*
 * Holds page data in memory, keyed by page number, under a byte budget. addCache is the entry
 * point. It splits multi-pack data into entries, evicts pages until the new data fits, and stores
 * each entry with addRow. Eviction relies on the current page set by setCurrentPage and on the
 * reading direction. The map, the sorted page list and the byte total are kept in step by addRow,
 * deleteRow and clear.
 */
package jp.co.telteno.android.bsreader.dl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;

/**
 * ページキャッシュ確保クラス
 */
public class PageCacheMem implements BSDef {
	private static final boolean DEBUG = false;

	private Hashtable<Integer, byte[]> 	map = null;
	private long						totalCackeSize = 0;
	private long						maxCacheSize = 0;
	private ArrayList<Integer> 			pageList = new ArrayList<Integer>();
	private int currentPage = 0;

	public PageCacheMem(int maxPageCacheSize) {
		map = new Hashtable<Integer, byte[]>();
		maxCacheSize = maxPageCacheSize;
	}

	public boolean addRow(int page, byte[] pagedata) {
		boolean ret = false;

		try{
			// A page already in the map is not replaced and its size is not counted again, yet the
			// call still returns true. The list is re-sorted after every add, so it stays in
			// ascending page order.
			if( map.containsKey( page ) == false ){
				map.put(page, pagedata);

				// ページ一覧に追加
				pageList.add(page);
				totalCackeSize += pagedata.length;

			}
			// ページ番号順に並べ替え
			ListSort(pageList);

			ret = true;
		}catch(Exception e){
		}

		return ret;
	}

	// ページの優先度（値が大きいほど優先度が低い）
	private int getFilePriority(int page, boolean fReverse ){
		// Pages ahead in the reading direction rank by their distance, and pages behind get 65536
		// added. For example, with current page 10 going forward, page 12 scores 2 and page 8
		// scores 65538.
		int priority = 0;

		// +++ アクセス方向が前ページ方向
		if(fReverse ){
			if( page <= currentPage )	priority = currentPage - page;
			else						priority = page - currentPage + 65536;
		}
		// +++ アクセス方向が次ページ方向
		else{
			if( page >= currentPage )	priority = page - currentPage;
			else						priority = currentPage - page + 65536;
		}
		return priority;
	}

	// 優先度の低いデータを判定
	protected int getLowerPriorityFile(int page, boolean fReverse){
		int searchNum = getFilePriority(page, fReverse);
		int ret = -1;
		int longPri = 0;
		for(int i=0; i<pageList.size(); i++){
			int pri = getFilePriority(pageList.get(i), fReverse);
			// Picks the cached page whose score exceeds the incoming page's score by the most.
			// Pages that rank as high as the incoming one are never chosen. With current page 10
			// going forward, incoming page 12 (score 2) and cached pages 11, 15 and 7, the result
			// is page 7's index. If none is lower, the result is -1.
			if( ( pri > searchNum ) && ( ( pri - searchNum ) > longPri ) ){
				ret = i;
				longPri = pri - searchNum;
			}
		}

		return ret;
	}

	public boolean deleteRow(int page, int dataSize, boolean fReverse) {
		boolean ret = false;
		try{
			// 優先度の低いページを削除
			int deleteIndex = getLowerPriorityFile(page, fReverse);
			// No page ranks below the incoming one, so nothing is evicted and the caller has to
			// give up.
			if( deleteIndex == -1 )
				return false;

			int pageNo = pageList.get(deleteIndex).intValue();
			int size = map.get(pageNo).length;
			map.remove(pageNo);
			pageList.remove(deleteIndex);
			totalCackeSize -= size;

			ret = true;
		}
		catch(Exception e){
			Log.d("[FILE]","deleteRow Exception:");
		}
		return ret;
	}

	public boolean isaddRow(int page, int size) {
		// The page number is ignored and only the byte total is checked. With a limit of 1000 and
		// 900 bytes cached, adding 200 gives false.
		if( (totalCackeSize + size) > maxCacheSize )
			return false;
		else
			return true;
	}



	public boolean isPageExistDB(int no) {
		return map.containsKey( Integer.valueOf(no) );
	}
	public byte[] getPageData(int num) {
		return map.get(num);
	}

	public void setCurrentPage(int pageNo) {
		currentPage = pageNo;
	}

	public void clear() {
		if (map != null) {
			map.clear();
			totalCackeSize = 0;
			pageList.clear();
			currentPage = 0;
		}
	}

	public boolean addCache(BSFace face, boolean isResource ,int fileNo, byte[] byData, int len, boolean fReverse
			) {
		// メモリキャッシュに登録
		byte[] pbData = null;

		// マルチパックか判断（先頭ヘッダ値で判定）
		if( BS_PAK2SIGNATURE == BSLib.getInt(byData, 0) ){
			byte[] byTmp = null;
			int lSize;

			int all_file = 0;
			int pos = 4;

			pos = 4;
			// A pack is laid out as the signature, then a file count, then for each file a size, a
			// file number and that many data bytes.
			all_file = BSLib.getInt(byData, pos);
			pos += 4;

			for(int sum=0; sum < all_file; sum++){
				if( pos > byData.length - 4 ){
					return false;
				}
				lSize = BSLib.getInt(byData, pos);
				pos += 4;

				if( lSize == 0 ){
					break;
				}

				// The check ensures that both the four-byte file number and the lSize data bytes
				// after it lie inside the array. A size of 0 above ends the pack early, and the
				// call still succeeds.
				if( lSize < 0 || pos > byData.length - 4
						|| lSize > byData.length - pos - 4 ){
					return false;
				}

				fileNo = BSLib.getInt(byData, pos);
				pos += 4;

				// キャッシュ済みか判定
				if(isPageExistDB(fileNo)){
					// Entries already cached are skipped by their size, so duplicates cost neither
					// memory nor eviction.
					pos += lSize;
					continue;
				}

				byTmp = new byte[lSize];
				System.arraycopy(byData, pos, byTmp, 0, lSize);
				pos += lSize;
				if(isResource){
					BSObfuscate.fileDecryption(
							face, byTmp,0,0,OBFUSCATE_DATA);
				}

				// Lower-priority pages are evicted one at a time until this entry fits. If that
				// fails, false is returned, and any entries from this pack stored before this
				// point stay cached.
				while ( isaddRow(fileNo, byTmp.length) != true ) {
					boolean bRet = deleteRow(fileNo, byTmp.length, fReverse);
					if( bRet == false )	{
						byTmp = null;
						return false;
					}
				}
				addRow(fileNo, byTmp);
				byTmp = null;
			}
		}
		else{
			// For single files, room is made before copying the first len bytes, so nothing is
			// allocated when eviction fails.
			while (isaddRow(fileNo, len) != true) {
				if( deleteRow(fileNo, len, fReverse) != true )
					return false;
			}

			pbData = new byte[len];
			System.arraycopy(byData, 0, pbData, 0, len);

			if(isResource){
				BSObfuscate.fileDecryption(
						face,pbData,0,0,OBFUSCATE_DATA);
			}

			addRow(fileNo, pbData);
		}

		return true;
	}

	private void ListSort(ArrayList<Integer> listData){
		Collections.sort(listData, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				if(x == null || y == null)	return 0;
				return (x < y) ? -1 : ((x > y) ? 1 : 0);
			}
		});
	}
}
