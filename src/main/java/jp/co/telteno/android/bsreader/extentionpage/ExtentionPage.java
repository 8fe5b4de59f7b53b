/*
 * Holds a story's extension-page layout and the current zoom and spread navigation state.
 * initExtentionPage reads the total extension page count, the table offset and an optional zoom
 * table from the data buffer. Every page not listed as a zoom page is counted as a spread (expand)
 * page. The increment and decrement methods move zoomPageIndex or expandPageIndex and always move
 * index with them. getZoomPageNo and getExpandPageNo turn the current step into a page number in
 * the extension range; a step of 0 means no zoom or spread is active.
 */
package jp.co.telteno.android.bsreader.extentionpage;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;

public class ExtentionPage implements BSDef
{

	String methodName = null ;
	
	// 拡張構造体 
	private int offsetCount = 0 ;					// テーブル部オフセット
	private int extentionPageCount = 0 ;			// 合計ページ数	        (proto) m_cntProto
	
	/**
	 * Changed only together with zoomPageIndex or expandPageIndex, so it always equals their sum.
	 */
	private int index = 0 ;

	// ページ拡張
	private int [] scalingFrameNo = null ;			// ピンチロック用フレーム情報
	/**
	 * Sized [extension page count][2] by initExtentionPage; values are not set in this class.
	 */
	public int [][] scalingOffset = null ;	// ピンチロック用ピンチ時の移動量オフセット 0=>X,1=>Y
	
	// ページズーム
	private int [] arrayPageNumber = null ;		// 参照するページ番号を格納したテーブルポインタ ※dst側は実際のページ番号-1(0スタート)となるので注意
	private int [] arrayPageScale = null ;		// 参照するページ番号の拡大率（ピンチ拡大時のみで使う場合）
		
	private int zoomPageCount = 0 ;				// ズーム用ページ（ダミーページ）数
	/**
	 * Current zoom step: 0 means unzoomed, and k means zoom table entry k-1 is shown.
	 */
	private int zoomPageIndex = 0 ;

	// 見開き
	private int expandPageCount = 0 ;			// 見開きページ数
	private int expandPageIndex = 0 ;			// 見開きページの現在位置
		
	/**
	 * Allocated with one slot per spread page but left zero here; values arrive through
	 * setExpandPageNumber.
	 */
	private int [] arrayExpandPageNo = null ;	// ExpandedPage展開ページ番号　m_arrayExpPageNo

	// バックアップ用変数
	public byte [] insideFlagBackUp = null ;
	/**
	 * insideFlagBackUp and this array are sized per spread page and stay null when there are no
	 * spread pages.
	 */
	public int [] clickEventgBackUp = null ;

	/**
	 * Returns null when the count at storyOffset+32 is zero. The zoom block's offset, relative to
	 * conditionFlagOffset, is the int at conditionFlagOffset+32. An offset of 0 or less means no
	 * zoom table, and the zoom arrays then stay null.
	 */
	public static ExtentionPage initExtentionPage(byte[] conditionFlagData, int storyOffset, int conditionFlagOffset)
	{
		ExtentionPage extentionPage = null ;
		int totalProtoPageCount = BSLib.getShort(conditionFlagData, storyOffset + 32) ;
		//プロト拡張のページのデータは無い
		if(totalProtoPageCount == 0)
		{
			return null ; 
		}
		extentionPage = new ExtentionPage() ;
		extentionPage.setExtentionPageCount(totalProtoPageCount ) ;
		extentionPage.scalingFrameNo = new int[totalProtoPageCount] ;
		extentionPage.scalingOffset =  new int[totalProtoPageCount][2] ;	

		int offsetTable = BSLib.getShort(conditionFlagData, storyOffset + 34) ;	// 拡張ページテーブル(一括)の先頭オフセット
		extentionPage.setOffsetCount( offsetTable ) ;
		int conditionZoomPageCount = 0 ;
		int offset = BSLib.getInt(conditionFlagData, conditionFlagOffset + 32) ;
		
		if(offset > 0 )
		{
			int cnt = conditionFlagOffset + offset ;
			conditionZoomPageCount = BSLib.getShort(conditionFlagData,cnt ) ;
			cnt += 2 ;

			// Block layout: a 2-byte count, then count 2-byte page numbers (1-based), then count
			// 2-byte scales.
			if(conditionZoomPageCount > 0 ) 
			{
				// 参照ページ用配列の参照
				extentionPage.setZoomPageCount(conditionZoomPageCount) ;			// ズーム用ページ数

				extentionPage.arrayPageNumber = new int[conditionZoomPageCount] ;

				for(int i=0 ; i < conditionZoomPageCount ; i++)
				{
					extentionPage.setZoomPageNumber(i, BSLib.getShort(conditionFlagData, cnt )) ;		// ページ参照用配列にページ番号が格納されている
					cnt += 2 ;
				}
				// 表示倍率の参照
				extentionPage.arrayPageScale = new int[conditionZoomPageCount] ;

				for(int i=0 ; i < conditionZoomPageCount ; i++)
				{
					extentionPage.setZoomPageScale(i, BSLib.getShort(conditionFlagData, cnt ) ) ;  				// ズームページの倍率が格納されている
					cnt += 2 ;
				}
			}			
		}
		// For example, 5 extension pages with 2 zoom pages leave 3 spread pages. If the zoom count
		// reaches the total, the spread arrays remain null and expandPageCount stays 0.
		int expandCount = totalProtoPageCount - conditionZoomPageCount; 		// 拡張元ページ数
		if(expandCount > 0)
		{
			extentionPage.setExpandPageCount(expandCount) ;
			extentionPage.arrayExpandPageNo = new int[expandCount] ;		// m_expData.cntExpPag
			extentionPage.insideFlagBackUp = new byte [expandCount * BSRScrl.INSIDEFLG_SIZE] ;
			extentionPage.clickEventgBackUp = new int [expandCount] ;
		}
		return extentionPage ;
	}
	
	
	
	//***************************************************************
	//  【機  能】 拡張ページ数
	//  【引  数】  なし
	//  【返り値】 int:拡張ページ数
	//***************************************************************
	public int getExtentionPageCount() 
	{
		return extentionPageCount;
	}

	private void setExtentionPageCount(int extentionPageCount) 
	{
		this.extentionPageCount = extentionPageCount;
	}

	//***************************************************************
	//  【機  能】 索引位置
	//  【引  数】  なし
	//  【返り値】 int:index
	//***************************************************************
	public int getIndex() {
		return index;
	}
	

	//***************************************************************
	//  【機  能】 見開きページの現在位置
	//  【引  数】  なし
	//  【返り値】 int:m_expandPageIndex
	//***************************************************************
	public int getExpandPageIndex() {
		return expandPageIndex;
	}

	//***************************************************************
	//  【機  能】 見開きページの現在位置加算(＋)
	//  【引  数】  なし
	//  【返り値】 なし
	//***************************************************************
	public void incrementExpandPageIndex()
	{
		// Moves index in step, keeping index equal to zoomPageIndex + expandPageIndex.
		expandPageIndex++;
		index++ ;
	}

	//***************************************************************
	//  【機  能】 見開きページの現在位置減算(－)
	//  【引  数】  なし
	//  【返り値】 なし
	//***************************************************************
	public  void decrementExpandPageIndex()
	{
		expandPageIndex--;
		index-- ;
	}
	
	//***************************************************************
	//  【機  能】 ズームページの現在位置
	//  【引  数】  なし
	//  【返り値】 int:zoomPageIndex
	//***************************************************************
	public int getZoomPageIndex() {
		return zoomPageIndex;
	}

	//***************************************************************
	//  【機  能】 ズームページの現在位置加算(＋)
	//  【引  数】  なし
	//  【返り値】 なし
	//***************************************************************
	public void incrementZoomPageIndex()
	{
		zoomPageIndex++;
		index++ ;
	}

	//***************************************************************
	//  【機  能】 ズームページの現在位置減算(－)
	//  【引  数】  なし
	//  【返り値】 なし
	//***************************************************************
	public  void decrementZoomPageIndex()
	{
		zoomPageIndex--;
		index-- ;
	}

	//***************************************************************
    //  【機  能】 見開きページの参照ページ番号の設定／取得
    //  【引  数】  index:見開きページの位置
    //  【返り値】 int:拡張ページ番号
    //***************************************************************
	public void setExpandPageNumber(int index , int pageNumber)
	{
		arrayExpandPageNo[index] = pageNumber ;
	}
	public int getExpandPageNumber(int index)
	{
		return arrayExpandPageNo[index] ;
	}

	
	//***************************************************************
	//  【機  能】 ピンチロック用フレーム番号の設定／取得
	//  【引  数】  index:ページの位置
	//  【返り値】 int:フレーム番号
	//***************************************************************
	public void setScalingFrameNo(int index , int scalingFrameNo)
	{
		this.scalingFrameNo[index] = scalingFrameNo ;
	}
	
	public int getScalingFrameNo(int index)
	{ 
		return scalingFrameNo[index] ;
	}
	//***************************************************************
	//  【機  能】 ピンチによる拡大可能判定がONか
	//  【引  数】  なし
	//  【返り値】 true/false:真の場合,ON
	//***************************************************************
	public boolean isCanZoomingDown()
	{
		// 見開きページが拡大しているときは、ピンチ状態フラグは無効
		// また、拡大ページ参照用番号が最大ページを超えている場合は、ピンチアウトはできない
		return expandPageIndex > 0 ? false : ((zoomPageIndex < zoomPageCount) ? true : false) ;
	}
	/**
	 * Both zoom checks are false while a spread page is open. Zooming down needs another table
	 * entry left: with 2 zoom pages it holds at steps 0 and 1 but not at 2. Zooming up needs a
	 * step above 0.
	 */
	public boolean isCanZoomingUp()
	{
		return expandPageIndex > 0 ? false : ((zoomPageIndex > 0) ? true : false) ;
	}
	
	//***************************************************************
	//  【機  能】 ズームページの参照ページ番号を取得する
	//  【引  数】  index:ズームページの位置
	//  【返り値】 int:ページ番号(0スタート)
	//***************************************************************
	public int getZoomPageNumber( int index ) 
	{
		// Converts the 1-based page number stored in the data to 0-based.
		return arrayPageNumber[index]-1 ;		//dat上は1からセットされているから、オフセットを抜く
	}
	
	private void setZoomPageNumber( int index , int pageNumber )
	{	
		arrayPageNumber[index] = pageNumber ;
	}

	//***************************************************************
	//  【機  能】 ズームページの拡大率を取得する
	//  【引  数】  index:ズームページの位置
	//  【返り値】 int:ページの拡大率
	//***************************************************************
	public int getZoomPageScale( int index) 
	{
		return arrayPageScale[index] ;
	}
	
	/**
	 * Copies every scale into pageScale, which needs at least getZoomPageCount() slots; a zoom
	 * table must have been loaded or arrayPageScale is null.
	 */
	public void getZoomPageScale( int [] pageScale) 
	{
		for(int i=0 ; i < arrayPageScale.length ; i++)
		{
			pageScale[i] = arrayPageScale[i] ;
		}
	}
	
	private void setZoomPageScale( int index , int pageScale ) 
	{
		arrayPageScale[index] = pageScale;
	}

	
	//***************************************************************
	//  【機  能】 見開きの総ページ数を取得する
	//  【引  数】  なし
	//  【返り値】 int:見開きページ数
	//***************************************************************
	public int getExpandPageCount() 
	{
		return expandPageCount ;
	}	

	private void setExpandPageCount(int paceCount) 
	{
		expandPageCount = paceCount ;
	}
	
	//***************************************************************
	//  【機  能】 ズームページの総ページ数を取得する
	//  【引  数】  なし
	//  【返り値】 int:ズームページ数
	//***************************************************************
	public int getZoomPageCount() 
	{
		return zoomPageCount ;
	}	

	// ズーム用ページ数を設定する
	private void setZoomPageCount(int zoomPageCount)
	{
		this.zoomPageCount = zoomPageCount ;
	}
	
	//***************************************************************
	//  【機  能】 拡張用テーブルのオフセット取得
	//  【引  数】  なし
	//  【返り値】 int:テーブル部オフセット
	//***************************************************************
	public int getOffsetCount() 
	{
		return offsetCount ;
	}	
	
	private void setOffsetCount(int offsetCount) 
	{
		this.offsetCount = offsetCount ;
	}

	//***************************************************************
	//  【機  能】 ページ拡張中判定
	//  【引  数】  ExtentionData 拡張ページデータ
	//  【返り値】 true:拡張中,false:非拡張時
	//***************************************************************
	public static boolean rscrlIsExpandingPage( ExtentionPage extentionPage)
	{
		// A missing ExtentionPage counts as not expanding.
		boolean fRet= false ;
		if(extentionPage == null)
		{
			return false ;
		}
		// 拡大中のページノンブルページインデックスが0でない場合（つまり拡大中）にTRUE
		if(extentionPage.getExpandPageIndex() > 0 )
		{ 
			fRet = true ;
		}
		return fRet ;
	}
	
	//ページを展開するため、見開きページを参照してページ番号を取得
	public int getExpandPageNo( int nPageNo)
	{
		// At step 0 the input page is returned as is. Otherwise entry expandPageIndex-1 is used as
		// stored, without the -1 adjustment that zoom numbers get.
		int intExpandPageNo = nPageNo ;
		int expandPageIndex = getExpandPageIndex() ;
		if(expandPageIndex != 0)
		{
			intExpandPageNo = getExpandPageNumber(expandPageIndex-1) + getOffsetCount() + RSEXTENTPAGE_THRESHOLD ;// 拡大元ページ＝参照ページ＋オフセット＋１００００
		}
		return  intExpandPageNo ; 
	}
	
	public int getZoomPageNo( int nPageNo )
	{
		int intExpandPageNo = nPageNo ;
		int zoomPageIndex = getZoomPageIndex() ;
		if(zoomPageIndex != 0)
		{
			// Example: zoom step 1, stored page 3 and offsetCount 50 give 2 + 50 +
			// RSEXTENTPAGE_THRESHOLD.
			intExpandPageNo = getZoomPageNumber(zoomPageIndex-1) + getOffsetCount() + RSEXTENTPAGE_THRESHOLD ;	// 拡大元ページ＝参照ページ＋オフセット＋１００００
		}
		return  intExpandPageNo ; 
	}
	/**
	 * Same mapping as the overload above, but for a caller-given step; zoomPageIndex is neither
	 * read nor changed.
	 */
	public int getZoomPageNo( int nPageNo , int zoomPageIndex )
	{
		int intExpandPageNo = nPageNo ;
		if(zoomPageIndex != 0)
		{
			intExpandPageNo = getZoomPageNumber(zoomPageIndex-1) + getOffsetCount() + RSEXTENTPAGE_THRESHOLD ;	// 拡大元ページ＝参照ページ＋オフセット＋１００００
		}
		return  intExpandPageNo ; 
	}
	
	
}
