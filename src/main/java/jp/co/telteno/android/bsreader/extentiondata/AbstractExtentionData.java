/*
 * Keeps a 256-bit condition-flag bitmap and drives it from flag tables in a byte buffer. A
 * subclass fills controlFlagOffset, conditionFlagOffset and eventTableNo.
 * abstractUpdateConditionFlag then sets and clears bits for a page event, and
 * abstractJudgmentCondition reads those bits to decide whether to replace an event number and
 * parameter. The bitmap can be exported as fixed-width hex and spliced into a URL. The per-page
 * hooks return false or 0 here, so subclasses without page data need not override them.
 */
package jp.co.telteno.android.bsreader.extentiondata;

import java.math.BigInteger;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;

public abstract class AbstractExtentionData implements BSDef
{
	// 条件フラグのバイト数（最大256フラグがセットできる）
	public static final int MAX_CONDITION = 32 ;
	/**
	 * 256 flag bits, which is why the hex export is 64 digits wide.
	 */
	private static final int MAX_CONDITION_BIT = MAX_CONDITION * 8 ;


	// ※ 下記はDatapackの関数パラメータ
	protected int conditionFlagOffset ;		// conditionFlagOffsetには、conditionFlagTableがstoryOffsetからの相対で入っている
	protected int controlFlagOffset ;		// controlFlagOffsetには、controlFlagTableがstoryOffsetからの相対で入っている
	protected int eventTableNo ;			// eventTableNoは、イベント番号(呼び出し実参)
	protected int eventCondition ;			// eventConditionは、イベント状態(呼び出し実参)

	String methodName = null ;

	// ページ拡張＋条件イベント用 条件フラグ
	protected byte [] conditionFlag = null ;

	public AbstractExtentionData()
	{
		initConditionFlag() ;
	}

	// 条件フラグは Flag[0]=>1  Flag[1]=>2 Flag[2]=>4 Flag[3]=>8 ... Flag[255]=>最上位8ビット のビットデータとなる
	private void initConditionFlag()
	{
		conditionFlag = new byte[MAX_CONDITION] ;
		BSLib.bytefill(conditionFlag, (byte)0x00, MAX_CONDITION) ;
	}
	public byte [] getConditionFlag()
	{
		return conditionFlag ;
	}
	/**
	 * Overwrites the bitmap with the first MAX_CONDITION bytes of the source; a null source leaves
	 * the current flags untouched.
	 */
	public void loadConditionFlag(byte [] dpConditionFlag)
	{
		if(dpConditionFlag == null)
		{
			return ;
		}
		System.arraycopy(dpConditionFlag, 0, conditionFlag, 0, MAX_CONDITION) ;
	}
	public String getConditionHexString()
	{
		String strRet = null ;

		strRet = null ;
		if (conditionFlag != null)
		{
			BigInteger intData = getBinary2int(conditionFlag) ;
			// Always 64 uppercase digits; if only flags 0 and 5 are set the value is 0x21, giving
			// 62 zeros followed by "21".
			strRet = paddingZero(intData, 16, (MAX_CONDITION_BIT/4)).toUpperCase() ;
		}
		return(strRet) ;
	}

	/**
	 * Builds a 256-character binary string from byte 31 bit 7 down to byte 0 bit 0. The flag at
	 * byte n/8, bit n%8, the indices setCondition writes, therefore becomes binary digit n of the
	 * result. Only the first MAX_CONDITION bytes are read, whatever the array length.
	 */
	private BigInteger getBinary2int(byte [] byteAry)
	{
		if (byteAry == null)
		{
			return(BigInteger.ZERO) ;
		}

		int nLen = byteAry.length ;
		if (nLen == 0)
		{
			return(BigInteger.ZERO) ;
		}

		StringBuilder stringBuffer = new StringBuilder(MAX_CONDITION_BIT/4) ;
		for(int i=MAX_CONDITION ; i > 0 ; i--)
		{
			for(int j=8; j>0; j--)
			{
				stringBuffer.append(BSLib.getBit(byteAry, i-1	, j-1)?1:0);
			}
		}
		return new BigInteger(stringBuffer.toString(), 2) ;
	}

	/**
	 * Left-pads with '0' to digit characters, e.g. "1f" with digit 4 becomes "001f"; longer
	 * strings come back unchanged.
	 */
	private String paddingZero(BigInteger val, int radix , int digit )
	{
		String strVal = val.toString(radix) ;

		if(digit > strVal.length())
		{
			char [] tmp = new char[digit] ;
			for(int i=digit ; i > 0; i--)
			{
				tmp[i-1] = '0' ;
			}
			System.arraycopy( strVal.toCharArray() , 0 , tmp , digit-strVal.length() , strVal.length() ) ;
			strVal = new String(tmp) ;
		}
		return strVal ;
	}

	/**
	 * Valid flag numbers are 0 to 255; anything else is ignored silently. Flag 13, for instance,
	 * is byte 1, bit 5.
	 */
	protected void setCondition( final int nBit , final boolean fFlag ) throws Exception
	{
		// 配列がnullの場合、またはビット番号が範囲外の場合は終了
		if(conditionFlag == null || nBit < 0 ||  nBit> MAX_CONDITION_BIT-1)
		{
			return ;
		}
		BSLib.setBit(conditionFlag, nBit/8, nBit%8, fFlag) ;
	}

	/**
	 * Out-of-range numbers read as false, as does any exception from the bit lookup.
	 */
	protected boolean getCondition( final int nBit  )
	{
		boolean flag = false ;
		try
		{
			if(conditionFlag == null || nBit < 0 || nBit > MAX_CONDITION_BIT-1)
			{
				return false;
			}
			flag = BSLib.getBit(conditionFlag, nBit/8, nBit%8) ;
		}
		catch(Exception e)
		{
			return flag ;
		}
		return flag ;
	}

	protected boolean exsitExtentionData()
	{
		// StoryPageにて、offsetCount==0でもconditionFlagOffsetはセットされる
		// ※コントロールフラグやコンディションフラグを使わない「拡張のみ」の場合controlFlagOffsetはセットされない
		// よって、このメソッドでは和を取る
		return (controlFlagOffset!=0 || conditionFlagOffset!=0) ;
	}

	// 条件パラメータの取得
	public abstract void getConditionParamater(int offset, byte[] buffer) ;

	// 判定が必要か
	public abstract boolean isJudgmentCondition() ;

	// 以下はページ単位の拡張データを持つ形式用(ないものはなにもしない)
	public boolean setUpExtensionData(byte[] buffer , int sectionNumber)
	{
		return false ;
	}

	public boolean updateConditionFlag(int offset)
	{
		return false ;
	}

	public boolean judgmentCondition(PointerInt eventNo, PointerInt eventParam)
	{
		return false ;
	}

	public int getExtentionDataSize()
	{
		return 0 ;
	}


	//***************************************************************
	//  【関  数】 abstractUpdateConditionFlag
	//  【機  能】 フラグコントロール操作（状態フラグのセット／リセット設定）
	//  【引  数】 nPageIndex ページでの操作イベント番号
	//             controlFlagData コントロールフラグテーブルを含むデータ
	//  【返り値】 なし
	//  【備  考】 テーブル構成: 先頭1バイトの後に4バイトのオフセットがイベント毎に並ぶ
	//             オフセット先は TRUE件数, TRUEにするフラグ番号..., FALSE件数, FALSEにするフラグ番号...
	//***************************************************************
	public void abstractUpdateConditionFlag(int nPageIndex , byte [] controlFlagData ) throws Exception
	{
		methodName = "abstractUpdateConditionFlag" ;

		int flagCount = 0 ;
		// Table layout: one leading byte, then a 4-byte offset per page event, relative to
		// controlFlagOffset. With controlFlagOffset 100 and nPageIndex 2 the offset is read at
		// 109, and a stored 40 puts the record at 140.
		int offsetFlag = BSLib.getInt(controlFlagData, controlFlagOffset + 1 + (nPageIndex*4));
		offsetFlag += controlFlagOffset ;
		int cnt = offsetFlag ;

		flagCount =  BSLib.getByte(controlFlagData, cnt ) ;
		cnt++ ;

		// TRUE コントロールフラグテーブルの設定
		for(int i=0 ; i< flagCount ; i++)
		{
			int no = BSLib.getByte(controlFlagData, cnt ) ;
			cnt++ ;
			setCondition(no, true) ;
		}
		// FALSE コントロールフラグテーブルの設定
		flagCount =  BSLib.getByte(controlFlagData, cnt ) ;
		cnt++ ;
		// The clear list runs after the set list, so a flag named in both ends up false.
		for(int i=0 ; i< flagCount ; i++)
		{
			int no = BSLib.getByte(controlFlagData, cnt ) ;
			cnt++ ;
			setCondition(no, false) ;
		}
	}


	// 条件フラグを判定し、イベント番号＋イベントパラメータを取得する
	// (事前に条件フラグと状態種別情報は設定済でなければならない)
	public void abstractJudgmentCondition(	PointerInt	eventNo , PointerInt eventParam , byte[] conditionFlagData) throws Exception
	{
		// The record holds an entry count, then per entry a pair count and (flag number, expected
		// value) byte pairs, then a fallback event number and a 2-byte parameter.
		int offsetFlag = BSLib.getInt(conditionFlagData, conditionFlagOffset+1+(eventTableNo*4)) ;
		int countFlags = 0 ;
		int count = 0 ;

		offsetFlag+= conditionFlagOffset ;
		int cnt = offsetFlag ;

		// 対象コンディションフラグテーブルの先頭を取得
		countFlags =  BSLib.getByte(conditionFlagData, cnt ) ;
		cnt++ ;

		// 判定状態変数
		// ENTRY内の判定はAND条件判定。ENTRY間の判定はOR条件判定。
		// 1つでも条件に合致するENTRYがあればイベント番号とパラメータは変更しない
		boolean fMatcheAll = true ;				// ENTRYに格納されている全てが合致しているかの判定フラグ
		for(int i=0; i < countFlags ; i++)
		{
			count =  BSLib.getByte(conditionFlagData, cnt ) ;
			cnt++ ;
			// fMatcheAllがfalseでない場合のみ、現在値と設定値チェックを行う
			fMatcheAll = true ;
			for(int k=0; k < count ; k++)
			{
				int nBitNo = BSLib.getByte(conditionFlagData, cnt ) ;
				cnt++ ;
				boolean fBitOnOff = BSLib.getBoolean(conditionFlagData, cnt ) ;
				cnt++ ;
				// After the first mismatch the remaining pairs are still read, so cnt keeps
				// walking to the next entry and finally to the fallback bytes.
				if(fMatcheAll == false || getCondition(nBitNo) == fBitOnOff)
				{
					continue ;
				}
				fMatcheAll = false ;			// ENTRYの設定条件中に合致しない条件がある場合は、合致しない設定
			}
			// 条件にヒットしたものが一つでもある場合のみ、チェックを終了する
			if(fMatcheAll == true)
			{
				break ;
			}
		}
		// すべてのENTRYチェック終了
		// どのENTRYにも合致しない場合のみ、テーブル末尾のイベント番号とパラメータを設定する
		if(fMatcheAll == false)
		{
			// Reached only when every entry failed, so cnt sits just past the last entry on the
			// fallback data. If an entry matches, or the entry count is 0, eventNo and eventParam
			// keep the caller's values; an entry with zero pairs always matches. Parameter bytes
			// 0x34, 0x12 give 0x1234.
			int cnt_event_no = cnt ;
			int event_no = BSLib.getByte(conditionFlagData, cnt_event_no) ;
			cnt_event_no++ ;
			int event_param = BSLib.getByte(conditionFlagData, cnt_event_no) ;
			// 1バイト目は下位バイト。2バイト目は上位バイト
			event_param	|= BSLib.getByte(conditionFlagData, cnt_event_no+1)<<8 & 0xff00 ;

			eventNo.set(event_no) ;
			eventParam.set(event_param) ;
		}
		// 全てが不一致の場合は、イベント番号とパラメータ設定は対象コンディションフラグテーブルの末尾データとなっていること

	}
	/**
	 * Replaces only the first occurrence of BSFLAG_KEYWORD with the 64-digit flag hex; a URL
	 * without it is returned unchanged. strUrl must not be null.
	 */
	public String createSendDataUrl(String strUrl)
	{
		int nIndex = strUrl.indexOf(BSFLAG_KEYWORD) ;
		String strConditionHex = null ;
		if(nIndex >= 0)
		{
			strConditionHex = getConditionHexString() ;
			StringBuffer stringBuffer = new StringBuffer(strUrl.length() - BSFLAG_KEYWORD.length() + strConditionHex.length() ) ;
			String strUrlL = strUrl.substring(0, nIndex) ;
			String strUrlR = strUrl.substring(nIndex + BSFLAG_KEYWORD.length()) ;
			strConditionHex = stringBuffer.append(strUrlL).append(strConditionHex).append(strUrlR).toString() ;
		}
		else
		{
			strConditionHex = strUrl ;
		}
		return strConditionHex ;
	}


	/**
	 * Prints flags 0 to 9 to standard output as one bracketed row of 0/1 values.
	 */
	public void dbgConditionFlag(String methodName)
	{
		int startNo = 0 ;
		int endNo = 10 ;		// 0~9のフラグを出力する

		int no = 0 ;
		System.out.println("flag = 0,1,2,3,4,5,6,7,8,9 ") ;
		StringBuffer stringBuffer = new StringBuffer(50) ;
		for(int j = startNo ; j < endNo ; j++)
		{
			if(no%10 == 0)
			{
				stringBuffer.append("i = ").append(j).append(":[") ;
			}

			stringBuffer.append(getCondition(j)?1:0) ;
			if(no == 0 || no%9 != 0)
			{
				stringBuffer.append(",") ;

			}
			else
			{
				stringBuffer.append("]\n") ;
			}
			no++ ;
		}
		System.out.print(stringBuffer) ;
	}
}
