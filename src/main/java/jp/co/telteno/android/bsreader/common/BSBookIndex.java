/*
 * Builds the jump menu from face binary data: it locates the jump table, copies it into a 4 KB
 * buffer, reads each entry's page, frame, view mode and title, and turns them into title/summary
 * maps for a menu list. Instances come only from createInstance, which returns null when no table
 * is found. A BSMaster, when given, formats each summary; otherwise the face's viewer mode and
 * localized option strings do.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

/**
 * 文庫「目次」クラス
 * ※ジャンプメニュー(タイムリンクメニュー)のインデックス作成
 */
public class BSBookIndex {
	
	/**
	 * ジャンプテーブル：ジャンプＴＢＬ項目＆サイズ
	 */
	private static final int JUMPTBLDT_PAGE			= 0;
	/**
	 * Offsets inside one entry record: page, frame, string length and view mode as 16-bit values,
	 * then the string bytes from offset 8.
	 */
	private static final int JUMPTBLDT_KOMA			= 2;
	private static final int JUMPTBLDT_STRLEN		= 4;
	private static final int JUMPTBLDT_VIEWMODE 	= 6;
	private static final int JUMPTBLDT_STROFF		= 8;

	/**
	 * ジャンプテーブル：ファイルフォーマット
	 */
	private static final int JUMPTBL_TBLCOUNT = 0;
	/**
	 * A table holds a 16-bit entry count, then 4-byte entry offsets from offset 4, then a 4-byte
	 * total size.
	 */
	private static final int JUMPTBL_LISTTBL = 4;
	private static final int JUMPTBL_SIZE = 0x1000;
	
	/**
	 * 目次「キー」
	 */
	public static final String TITLE_KEY="title";
	public static final String SUMMARY_KEY="summary";

	/**
	 * ジャンプＴＢＬ
	 */
	private short[] jumpTablePage 		= null;
	private short[] jumpTableKoma 		= null;
	private short[] jumpTablViewMode 	= null;
	/* 目次データインデックス */
	private List<Map<String, String>> menuIndexData = null; 

	/**
	 * ジャンプメニュー選択肢追加文字列
	 */
	private final String[] m_strJumpMenuOption;
	
	
	/**
	 * コンストラクタ
	 */
	private BSBookIndex(){

		 // Index 0 is appended to frame-scroll page numbers and index 1 to JPEG page numbers in
		 // createIndexData.
		 m_strJumpMenuOption = ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR);
		 
	}
	
	/**
	 * 目次インスタンス生成
	 * @param	pFaceBin	フェイスデータ
	 * @param	pBsFace		BSFaceインスタンス
	 * @param	pBsMaster	BSMaster格納インスタンス参照
	 * @return	BSBookIndex		目次クラスインスタンス（失敗時はnull）
	 */
	public static BSBookIndex createInstance(byte[] pFaceBin, BSFace pBsFace, BSMaster pBsMaster){
		
		BSBookIndex bIndexInstance = new BSBookIndex();
		
		// 目次情報を作成
		boolean bResult = bIndexInstance.makeJumpTable(pFaceBin, pBsFace, pBsMaster);

		if(!bResult){	bIndexInstance=null;}
		
		return bIndexInstance ;
		
	}
	
	/**
	 * ジャンプＴＢＬ創成処理
	 * @param	pFaceBin	フェイスデータ
	 * @param	pBsFace		BSFaceインスタンス
	 * @param	pBsMaster	BSMaster格納インスタンス参照
	 * @return	boolean			創生結果(true/false)
	 */
	private boolean makeJumpTable(byte[] pFaceBin, BSFace pBsFace, BSMaster pBsMaster) {

	boolean fResult = false;
	byte[] jumpTableData = new byte[JUMPTBL_SIZE];
	
	// マスター情報がない場合は後方互換の可能性

	if ( ( pBsMaster != null ) || ( pBsFace.checkFileVersionOver(2, 0) )){
		// Without a master, pBsFace must be non-null for the version check. The int at offset 0
		// locates a header; the table pointer sits 8 bytes past it with a master and 16 without,
		// e.g. value 0x20 reads the pointer at 0x28 or 0x30.
		int nOff = BSLib.getInt(pFaceBin, 0) + 4;
		
		if (pBsMaster != null) {
			// マスター情報あり
			nOff += 4;
		} else {
			// マスター情報なし
			nOff += 12;
		}
		nOff = BSLib.getInt(pFaceBin, nOff);
	
		if (nOff != 0) {
			int nJumptblCount = BSLib.getShort(pFaceBin, nOff + JUMPTBL_TBLCOUNT);
			if (nJumptblCount > 0) {
				// The size follows the offset list; e.g. 3 entries put it at nOff+16. Sizes of
				// JUMPTBL_SIZE or more make the build fail.
				int nTblsize = BSLib.getInt(pFaceBin, nOff + JUMPTBL_LISTTBL + (nJumptblCount * 4));
				if (nTblsize < JUMPTBL_SIZE) {
					System.arraycopy(pFaceBin, nOff, jumpTableData, 0, nTblsize);
					// Entry offsets are relative to the table start, so they stay valid in the
					// copy at index 0. A size of 0 still counts as success but leaves the arrays
					// and list null.
					mkJumptblString(pBsFace, nTblsize, jumpTableData, pBsMaster);
					fResult=true;
				}
			}
		}
	}
	
	return fResult;
}

	
	/**
	 * ジャンプメニュー作成
	 * 
	 * @param	pBsFace			BSFaceインスタンス
	 * @param	nTblsize		テーブルサイズ
	 * @param	baJumptbl		ジャンプメニューＴＢＬ
	 * @param	pBsMaster		BSMaster格納インスタンス参照
	 */
	private void mkJumptblString(
			BSFace	pBsFace,
			int 	nTblsize,
			byte[] 	baJumptbl,
			BSMaster pBsMaster){
		
	if (nTblsize != 0) {
	   // Read again from the copy; it equals the count already checked to be above 0.
	   int jumpTableCount = BSLib.getShort(baJumptbl, JUMPTBL_TBLCOUNT);
	   String[] strJumptbl = new String[jumpTableCount];

	   jumpTablePage   = new short[jumpTableCount]; 		// ジャンプＴＢＬ：P
	   jumpTableKoma   = new short[jumpTableCount]; 		// ジャンプＴＢＬ：C
	   jumpTablViewMode = new short[jumpTableCount];		// ジャンプＴＢＬ：ViewMode

	   for (int i = 0; i < jumpTableCount; i++) {
		   int nOff2 = BSLib.getInt(baJumptbl, JUMPTBL_LISTTBL + i *4);
			jumpTablePage[i] = (short) BSLib.getShort(baJumptbl, nOff2 + JUMPTBLDT_PAGE);
			jumpTableKoma[i] = (short) BSLib.getShort(baJumptbl, nOff2 + JUMPTBLDT_KOMA);
			jumpTablViewMode[i] = (short) BSLib.getShort(baJumptbl, nOff2 + JUMPTBLDT_VIEWMODE);
			int nStrlen = BSLib.getShort(baJumptbl, nOff2 + JUMPTBLDT_STRLEN);
			// A length of 0 or a failed decode gives an empty title rather than a null slot.
			try {
				if (nStrlen > 0) {
					strJumptbl[i] = BSLib.newString(baJumptbl, nOff2 + JUMPTBLDT_STROFF, nStrlen, true);
				} else {
					strJumptbl[i] ="";
				}
			} catch (Exception e) {
				strJumptbl[i] ="";
			}
		}

	   // ジャンプテーブルに対応した目次データを生成
	   createIndexData(pBsFace, jumpTableCount, strJumptbl, pBsMaster);
	   }

	return;

	}

	/**
	 * 目次データ生成
	 * 
	 * @param	pBsFace			BSFaceインスタンス
	 * @param	nJumptblCount		テーブル件数
	 * @param	strJumptbl		ジャンプメニュー文字列
	 * @param	pBsMaster		BSMaster格納インスタンス参照
	 */
	private void createIndexData(
			BSFace	pBsFace,
			int  	nJumptblCount,
			String[]  	strJumptbl,
			BSMaster pBsMaster){

		if ( nJumptblCount != 0 ){

			/** 目次データ */
			menuIndexData = new ArrayList<Map<String, String>>();

		   // 未定義の表示モードでは前の項目の文字列を引き継ぐ
		   String strJump = null;
		   for(int i=0;i<nJumptblCount;i++){
			   // Capacity 2 with load factor 1.0 holds both keys without resizing.
			   Map<String,String> tmp = new HashMap<String,String>(2,1.0f);
			   String title = strJumptbl[i];
			   int nP0 = jumpTablePage[i];
			   int nP1 = jumpTableKoma[i];

			   // ジャンプ先ページ文字列
			   if ( pBsMaster != null ){
				 // with BSMaster class
				int mode = jumpTablViewMode[i];
			    // The view mode array is used only here, passed with the page and frame to
			    // getStringJumpMenu.
			    strJump = pBsMaster.getStringJumpMenu(nP0, nP1, mode);

			   } else {
			   // without BSMaster class

				switch(pBsFace.getViewerMode()){
				   case BSDef.MODE_JPEG:
					   // JPEG pages are shown 1-based, e.g. stored page 4 becomes 5 plus option
					   // string 1, while frame-scroll pages print as stored plus option string 0.
					   // In any other mode the first entry's summary is null.
					   strJump=(nP0+1)+m_strJumpMenuOption[1];
					   break;
				   case BSDef.MODE_RSCRL:
					   strJump=nP0+m_strJumpMenuOption[0];
					   break;
				   default:											/* 未定義 */
					   break;
				}
			   }
			   // Map生成
			   tmp.put(BSBookIndex.TITLE_KEY, title);
			   tmp.put(BSBookIndex.SUMMARY_KEY, strJump);
			   // List生成
			   menuIndexData.add(tmp);
			   
		   }
		}

	}

	/**
	 * ＰＡＧＥ取得
	 * 
	 * @return	short[]		jumpTablePage
	 */
	public short[] getJumpTablePage(){

		// The getters return the fields themselves, so callers share the parsed data rather than a
		// copy.
		return jumpTablePage;

	}
	
	/**
	 * ＫＯＭＡ取得
	 * 
	 * @return	short[]		jumpTableKoma
	 */
	public short[] getJumpTableKoma(){

		return jumpTableKoma;

	}
	
	/**
	 * View-Mode取得
	 * 
	 * @return	short[]		jumpTablViewMode
	 */
	public short[] getJumpTableViewMode(){

		return jumpTablViewMode;

	}

	/**
	 * 目次データ取得
	 * 
	 * @return	List<Map<String, String>>		目次データ
	 */
	public List<Map<String, String>> getMenuIndexData(){

		return menuIndexData;

	}

}
