package jp.co.telteno.android.bsreader.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

// BSライブラリ
public class BSLib implements BSDef {
	/**
	 * Upper bound on the bytes logged by dbgPrintbyte.
	 */
	static final int	MAX_PRINT_LENGTH	= 32;

	// ビットマスク
	private static final int BITMASK[] = new int[] {
															0x80,	0x40,	0x20,	0x10,
															0x08,	0x04,	0x02,	0x01,
													};

	/**********************************************************************************************/
	/** 数値変換関数																				  */
	/**********************************************************************************************/

	/** 2バイト数値を取得する 																	  */
	/** 引数		: 2byteを取得するバイトデータの配列												  */
	/** 			: 2byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: short型数値																	  */
	/** 説明		: 1バイト目→2バイト目の順で2バイトを取得し、short型で返す。					  */
	public static  int getShort(byte[] pbArray, int nOff) {
		// Little endian with the sign kept: {0x00,0x80} gives -32768.
		return (short)((pbArray[nOff] & 0xFF) | ((pbArray[nOff+1] & 0xFF) << 8));
	}																				

	/** 2バイト数値を取得する 																	  */
	/** 引数		: 2byteを取得するバイトデータの配列												  */
	/** 			: 2byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: short型数値																	  */
	/** 説明		: 2バイト目→1バイト目の順で2バイトを取得し、short型で返す。					  */
	/**********************************************************************************************/
	public static  int getShortR(byte[] pbArray, int nOff) {
		// Big endian with the sign kept: {0x80,0x00} gives -32768.
		return (short)((pbArray[nOff + 1] & 0xFF) | ((pbArray[nOff] & 0xFF) << 8));
	}																				  

	/** 2byte符号なし数値を取得 																  */
	/** 引数		: 2byteを取得するバイトデータの配列												  */
	/** 			: 2byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: unsigned short型数値															  */
	/**********************************************************************************************/
	public static int getUShort(byte[] pbArray, int nOff) {
		// Little endian, 0 to 65535.
		return (pbArray[nOff] & 0xFF) | ((pbArray[nOff+1] & 0xFF) << 8);
	}																				

	/** 2byte符号なし数値を取得 																  */
	/** 引数		: 2byteを取得するバイトデータの配列												  */
	/** 			: 2byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: unsigned short型数値															  */
	/** 説明		: 2バイト目→1バイト目の順で2バイトを取得し、unsigned short型で返す。			  */
	/**********************************************************************************************/
	public static int getUShortR(byte[] pbArray, int nOff) {
		// Big endian, 0 to 65535.
		return (pbArray[nOff + 1] & 0xFF) | ((pbArray[nOff] & 0xFF) << 8);
	}																				  

	/** 4byte符号付き数値を取得 																  */
	/** 引数		: 4byteを取得するバイトデータの配列												  */
	/** 			: 4byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: 4byteint型数値																  */
	/**********************************************************************************************/
	public static int getInt(byte[] pbArray, int nOff) {
		// Little endian; a top byte of 0x80 or more gives a negative result.
		return	(pbArray[nOff  ] & 0xFF) |
				((pbArray[nOff+1] & 0xFF) <<  8) |
				((pbArray[nOff+2] & 0xFF) << 16) |
				((pbArray[nOff+3] & 0xFF) << 24);
	}																				

	/** 4byte符号付き数値を取得 																  */
	/** 引数		: 4byteを取得するバイトデータの配列												  */
	/** 			: 4byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: 4byteint型数値																  */
	/** 説明		: 4バイト目→1バイト目の順で4バイトを取得し、符号付きintで返す。				  */
	/**********************************************************************************************/
	public static int getIntR(byte[] pbArray, int nOff) {
		// Big endian; a first byte of 0x80 or more gives a negative result.
		return	(pbArray[nOff + 3] & 0xFF) |
				((pbArray[nOff + 2] & 0xFF) << 8) |
				((pbArray[nOff + 1] & 0xFF) << 16) |
				((pbArray[nOff    ] & 0xFF) << 24);
	}																				

	/** 1byte符号なし数値を取得 																  */
	/** 引数		: 1byteを取得するバイトデータの配列												  */
	/** 			: 1byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)			  */
	/** 戻り値	: 1byteunsigned char型数値														  */
	/**********************************************************************************************/
	public static int getByte(byte[] pbArray, int nOff) {
		return	pbArray[nOff] & 0xFF;
	}																					

	/** 1byteを設定する 																		  */
	/** 引数		: byte[] pbArray : 1byteを保持するバイト配列									  */
	/** 			: int nOff : 1byteを保持したいバイト配列中のオフセット(0バイト目から何バイト目か) */
	/** 			: byte bValue	 : 保持したい数値												  */
	/** 戻り値	: なし																			  */
	/** 説明		: 引数bValueの値をバイト配列のoffsetに格納										  */
	/**********************************************************************************************/
	public static void setByte(byte[] pbArray, int nOff, byte bValue) 
	{
		pbArray[nOff] = bValue;
	}

	/** 2byte数値を配列に格納する 																  */
	/*---------------------------------------------------------------------------------------------
		引数			: byte[] pbArray： 2バイト数値を保持するバイトデータの配列					  
						: int nOff : 2バイト数値を保持したい配列のオフセット						  
						: short nValue		： 格納する数値											  
		戻り値		: なし																		  
	---------------------------------------------------------------------------------------------*/
	public static final void setShort(byte[] pbArray, int nOff, short nValue) {
		// Low byte first, matching getShort and getUShort.
		pbArray[nOff] = (byte) (nValue & 0x00ff);
		pbArray[nOff+1] = (byte) ((nValue & 0xff00) >> 8);
		return;
	}

	/** 3byte符号なし整数値を取得  																  */
	/** 引数		: byte[] pbArray : 3byteを取得するバイトデータの配列							  */
	/** 			: int nOff  : 3byteを取得したいバイト配列中のオフセット(0バイト目から何バイト目か)*/
	/** 戻り値	: unsigned int型の整数値														  */
	/** 説明		: 下位バイトからLE順で取得する													  */
	/**********************************************************************************************/
	public static int getInt24(byte[] pbArray, int nOff) 
	{
		// Little endian, 0 to 0xFFFFFF, never negative.
		return	((pbArray[nOff] & 0x00ff)) | 
				((pbArray[nOff+1] & 0x00ff) << 8) | 
				((pbArray[nOff+2] & 0x00ff) << 16);
	}

	/** バイト配列の指定したビットの値を取得する												  */
	/** 引数		: byte[] pbArray ビットを読み込むバイト配列									  */
	/** 			: int nOff		  ビットを読み込む先頭のバイトオフセット							  */
	/** 			: int nBit 読み込むビットの位置 0開始										  */
	/** 戻り値		: 当該位置のビット値															  */
	/**********************************************************************************************/
	public static boolean getBit(byte[] pbArray,int nOff,int nBit)
	{
		// Bits count from the most significant bit. Example: nBit 10 reads mask 0x20 of byte
		// nOff+1.
		return (pbArray[(nBit>>3)+nOff]&BITMASK[nBit&0x7])!=0;
	}

	/** nBitで指定したビット位置にビット値を代入する												  */
	/* 引数		: byte[] pbArray ビットを書き込むバイト配列
					  int nOff	ビットを書き込む先頭のバイトオフセット
					  int nBit	代入するビットの位置 0開始
					  boolean fSet	代入するブール値	true：1 false：0
	 ************************************************************/
	public static void setBit(byte[] pbArray, int nOff, int nBit, boolean fSet)
	{
		if(fSet){
			pbArray[(nBit>>3)+nOff] |= BITMASK[nBit & 0x07];
		}else{
			// 0xFF^mask keeps every bit but the target.
			pbArray[(nBit>>3)+nOff] &= 0xFF^BITMASK[nBit&0x7];
		}
	}

	/** バイト配列の指定した位置の値をブール値で取得する 										  */
	/** 引数		: byte[] pbArray 読み込むバイト配列												  */
	/** 			: int nOff 		 読み込むバイトオフセット											  */
	/** 戻り値	: 当該位置のブール値															  */
	/** 説明		: 値が 0以外の場合true、0の場合false											  */
	/**********************************************************************************************/
	public static boolean getBoolean(byte[] pbArray, int nOff) {
		return pbArray[nOff] != 0;
	}

	/** ブール値からintの値へ															 */
	/*	引数		: bool型 値														 */
	/*	戻り値	: true : 1 false : 0											 */
	public static int bool2int( boolean fbool )
	{
		return ( (fbool)? 1 : 0 );
	}

	/** intの値からブール値へ															 */
	/*	引数		: int型 値														 */
	/*	戻り値	: 0 : false それ以外 : true										 */
	public static boolean int2bool( int value )
	{
		return ( ( value == 0 )? false : true );
	}

	/*********************************************************************************************/
	/** 				他関数                                     */
	/*********************************************************************************************/
	/** 引数で指定したbyte配列を0で埋める														  */
	/* 引数	byte ar:	初期化するbyte配列															  */
	/*			int offset:	初期化する先頭のオフセット														  */
	/*	 		int size:	初期化するバイト数																  */
	/* 戻り値	なし																			  */
	/* 説明		offsetからsizeバイト分を0でクリア												  */
	/*********************************************************************************************/
	public static void zeroByte( byte[] ar, int offset, int size )
	{
		int i;
		for( i = 0;i < size;i++ ){
			ar[offset+i] = 0;
		}
	}

	/*********************************************************************************************/
	/** 数字→0付き文字列																		  */
	/* 引数		nNum：文字列にする数字													   		  */
	/* 			nDigit：文字列の桁数														   		  */
	/* 戻り値	 ：数字から作られた0付きの文字列											  	  */
	/*********************************************************************************************/
	public static String numToStrWithZero(int nNum,int nDigit)
	{
		// temp becomes 10^(nDigit-1) and is the divisor for the leading digit. Example: nNum 7,
		// nDigit 4 gives "0007".
		int temp=1;
		StringBuilder	strNum = new StringBuilder();

		for(int x=0;x<(nDigit-1);x++)
			temp *= 10;

		boolean isLSB = false;		//最下位桁フラグ
		while(!isLSB){
			// A number wider than nDigit is not cut off. The leading quotient keeps the extra
			// digits, so 12345 with 4 digits gives "12345".
			strNum.append(nNum/temp);			//上位の桁から計算
			nNum %= temp;				//残りの桁のみ取得
			temp/=10;				//除数を1/10にして、
			isLSB = ( temp == 0 );	//最下位桁の条件を見る
		}

		return strNum.toString();
	}

	/*---------------------------------------------------------------------------------------------
		引数		: int rect[]		：セット先のボックス								  
					: int x, y, w, h	：セットする座標とサイズ							  
		戻り値	: なし																		  
		説明		: rectのデータをセットする。												  
	---------------------------------------------------------------------------------------------*/
	public static void setRECT( int rect[], int x, int y, int w, int h )
	{
		rect[0] = x;
		rect[1] = y;
		rect[2] = w;
		rect[3] = h;
		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT* Dst			：コピー先のボックス								  
					: RECT* Src			：コピー元のボックス								  
		戻り値	: なし																		  
		説明		: Dstにsrcのデータをコピーする												  
	---------------------------------------------------------------------------------------------*/
	public static void copyRECT( int rcDst[], int rcSrc[] )
	{
		setRECT( rcDst, rcSrc[0], rcSrc[1], rcSrc[2], rcSrc[3] );
		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point	p			：セット先のポイント								  
					: int x				：ｘ座標												  
					: int y				：ｙ座標												  
		戻り値	: なし																		  
		説明		: P にx,yの座標をセットする													  
	---------------------------------------------------------------------------------------------*/
	public static void setPOINT( int ptP[], int x, int y )
	{
		ptP[0] = x;
		ptP[1] = y;
		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point	Dst			：コピー先のポイント								  
					: Point	Src			：コピー元のポイント								  
		戻り値	: なし																		  
		説明		: Dstにsrcのデータをコピーする												  
	---------------------------------------------------------------------------------------------*/
	public static void copyPOINT( int ptDst[], int ptSrc[] )
	{
		setPOINT( ptDst, ptSrc[0], ptSrc[1] );
		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point	p0			：ポイント0											  
					: Point	p1			：ポイント１										  
		戻り値	: boolean		true：等しい 	false：等しくない							  
		説明		: 座標ｐ0とｐ1が等しいかどうかを返す											  
	---------------------------------------------------------------------------------------------*/
	public static boolean equalPOINT( int p0[], int p1[] )
	{
		return ( ( p0[0] == p1[0] ) && ( p0[1] == p1[1] ) );
	}

	/*---------------------------------------------------------------------------------------------
		引数		: int szP[]			：セット先のサイズ									  
					: int w				：幅													  
					: int h				：高さ												  
		戻り値	: なし																		  
		説明		: szP にw,hをセットする														  
	---------------------------------------------------------------------------------------------*/
	public static void setSIZE( int szP[], int w, int h )
	{
		szP[0] = w;
		szP[1] = h;
		return;
	}

	/** 座標の拡大 																				  */
	/*---------------------------------------------------------------------------------------------
		引数		: Point*	Dst			：拡大結果を格納するポイント						  
					: Point*	Src			：拡大を行う座標									  
					: int top			：倍率(%)										  
					: int botm			：対象とする倍率種別(isZoomの戻り値)、0は全対象	  
		戻り値	: なし																		  
		説明		: 倍率種別が対象と一致する場合はsrcをtop%にした座標をDstにセットし、		  
					: 一致しない場合はそのままコピーする										  
	---------------------------------------------------------------------------------------------*/
	public static void zoomPOINT( int ptDst[], int ptSrc[], int top, int botm )
	{
		//倍率が無効な場合は処理を行わない
		if( top == 0 ) 
			return;

		// When top is 0 the method returns before this line and leaves the destination unchanged.
		// Callers must not rely on it being written.
		int isDst = isZoom( top );

		//倍率種別が対象と一致するか、対象の指定がない場合のみ拡大する
		if( ( isDst == botm ) || ( botm == ZOOM_ALL ) ){
			zoomPOINT( ptDst, ptSrc, top );
		}else{
			copyPOINT( ptDst, ptSrc );
		}

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*			Dst			：拡大結果を格納する矩形						  
					: RECT*			Src			：拡大を行う矩形								  
					: int			top			：倍率(%)										  
					: int			botm		：対象とする倍率種別(isZoomの戻り値)、0は全対象	  
		戻り値	: なし																		  
		説明		: 倍率種別が対象と一致する場合はsrcをtop%にした矩形をDstにセットし、		  
					: 一致しない場合はそのままコピーする										  
	---------------------------------------------------------------------------------------------*/
	public static void zoomRECT( int rcDst[], int rcSrc[], int top, int botm )
	{
		//倍率が無効な場合は処理を行わない
		if( top == 0 ) 
			return;

		int isDst = isZoom( top );

		//倍率種別が対象と一致するか、対象の指定がない場合のみ拡大する
		if( ( isDst == botm ) || ( botm == ZOOM_ALL ) ){
			zoomRECT( rcDst, rcSrc, top );
		}else{
			copyRECT( rcDst, rcSrc );
		}

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*						Dst			：変換結果を格納する矩形							  
					: RECT*						Src			：変換元の矩形											  
					: int						top			：倍率(%)											  
					: int						botm		：対象とする倍率種別(isZoomの戻り値)、0は全対象		  
		戻り値	: なし																			  
		説明		: 倍率種別が対象と一致する場合はsrcを100/topした矩形をDstにセットし、			  
					: 一致しない場合はそのままコピーする											  
	---------------------------------------------------------------------------------------------*/
	public static void zoomScrtoDisp( int rcDst[], int rcSrc[], int top, int botm )
	{
		//倍率が無効な場合は処理を行わない
		if( top == 0 ) 
			return;

		int isDst = isZoom( top );

		//倍率種別が対象と一致するか、対象の指定がない場合のみ変換する
		if( ( isDst == botm ) || ( botm == ZOOM_ALL ) ){
			zoomScrtoDisp( rcDst, rcSrc, top );
		}else{
			copyRECT( rcDst, rcSrc );
		}

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point*						Dst			：変換結果を格納する座標							  
					: Point*						Src			：変換元の座標											  
					: int						top			：倍率(%)											  
					: int						botm		：対象とする倍率種別(isZoomの戻り値)、0は全対象		  
		戻り値	: なし																			  
		説明		: 倍率種別が対象と一致する場合はsrcを100/topした座標をDstにセットし、			  
					: 一致しない場合はcopyPOINTでコピーする											  
	---------------------------------------------------------------------------------------------*/
	public static void zoomScrtoPoint( int ptDst[], int ptSrc[], int top, int botm )
	{
		//倍率が無効な場合は処理を行わない
		if( top == 0 ) 
			return;

		int isDst = isZoom( top );

		//倍率種別が対象と一致するか、対象の指定がない場合のみ変換する
		if( ( isDst == botm ) || ( botm == ZOOM_ALL ) ){
			zoomScrtoOff( ptDst, ptSrc, top );
		}else{
			copyPOINT( ptDst, ptSrc );
		}

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point*						Dst			：結果を格納する座標								  
					: Point*						Src			：元の座標											  
					: int						top			：倍率(%)											  
		戻り値	: なし																			  
		説明		: srcをtop%にした座標をDstにセットする											  
	---------------------------------------------------------------------------------------------*/
	private static void zoomPOINT( int ptDst[], int ptSrc[], int top )
	{
		// The product is formed in int before the float division, and the cast truncates. Example:
		// 33 at 150% gives 49.5, which becomes 49.
		ptDst[0] = (int)( ptSrc[0] * top / 100.0f );
		ptDst[1] = (int)( ptSrc[1] * top / 100.0f );

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*							Dst			：結果を格納する矩形								  
					: RECT*							Src			：元の矩形											  
					: int							zoom		：倍率(%)										  
		戻り値	: なし																			  
		説明		: srcをzoom%にした矩形をDstにセットする											  
	---------------------------------------------------------------------------------------------*/
	private static void zoomRECT( int rcDst[], int rcSrc[], int zoom )
	{
		rcDst[0] = (int)( rcSrc[0] * zoom / 100.0f );
		rcDst[1] = (int)( rcSrc[1] * zoom / 100.0f );
		rcDst[2] = (int)( rcSrc[2] * zoom / 100.0f );
		rcDst[3] = (int)( rcSrc[3] * zoom / 100.0f );

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*							Dst			：結果を格納する矩形								  
					: RECT*							Src			：元の矩形											  
					: int							zoom		：倍率(%)										  
		戻り値	: なし																			  
		説明		: srcを100/zoom倍(切り上げ)にした矩形をDstにセットする							  
	---------------------------------------------------------------------------------------------*/
	private static void zoomScrtoDisp( int rcDst[], int rcSrc[], int zoom )
	{
		// This is the inverse of zoomRECT, rounded up so a scaled coordinate maps back over its
		// source pixel. Example: 49 at 150% gives 32.67, which becomes 33.
		rcDst[0] = (int)Math.ceil( (float)( rcSrc[0] * 100 ) / zoom );
		rcDst[1] = (int)Math.ceil( (float)( rcSrc[1] * 100 ) / zoom );
		rcDst[2] = (int)Math.ceil( (float)( rcSrc[2] * 100 ) / zoom );
		rcDst[3] = (int)Math.ceil( (float)( rcSrc[3] * 100 ) / zoom );

		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: Point*							Dst			：結果を格納する座標								  
					: Point*							Src			：元の座標											  
					: int							zoom		：倍率(%)										  
		戻り値	: なし																			  
		説明		: srcを100/zoom倍(切り上げ)にした座標をDstにセットする							  
	---------------------------------------------------------------------------------------------*/
	private static void zoomScrtoOff( int ptDst[], int ptSrc[], int zoom )
	{
		ptDst[0] = (int)Math.ceil( (float)( ptSrc[0] * 100 ) / zoom );
		ptDst[1] = (int)Math.ceil( (float)( ptSrc[1] * 100 ) / zoom );

		return;
	}

	/*****************************************************************************
		引数		: int			zoom	倍率(%)
		戻り値	: int			-1 は 倍率0
								1	は 標準サイズ
								2	は 拡大
								3	は 縮小
	*****************************************************************************/
	public static int isZoom( int zoom )
	{
		int ntarget;

		// Only exact 100 counts as same size. Any value below 100 other than 0, negatives
		// included, counts as zoom out.
		if( zoom == 0 ){
			ntarget = -1;
		}else if( zoom == 100 ){
			ntarget = ZOOM_SAME;
		}else if( zoom > 100 ){
			ntarget = ZOOM_IN;
		}else{
			ntarget = ZOOM_OUT;
		}

		return ntarget;
	}

	/*****************************************************************************
		引数		: int			zoom	倍率(%)
		戻り値	: boolean	true は 整倍率(50%を含む)
								false は 非整倍率
	*****************************************************************************/
	public static boolean isZoomIntegral( int zoom )
	{
		// 0 is excluded first because 0 % 100 == 0 would otherwise report it as integral.
		if(			( zoom == 0 ) )	return false;	//無し
		else if(	( zoom == 50 ) )return true;		//1/2
		else if(	( zoom % 100 == 0 ) ) return true;	//整倍率

		return false;
	}

	/** バイトデータ配列を指定長さで初期化する											  */
	/**		: byte[] array : バイトデータ配列											  */
	/**		: byte value : 配列を初期化する値											  */
	/**		: int len : 先頭から初期化する要素数										  */
	/** 戻り値	: なし																		  */
	public static void bytefill(byte[] array, byte value,int len)
	{
		if (len > 0)
			array[0] = value;
		// The filled prefix doubles with each pass: 1, 2, 4, 8 elements. Example: len = 10 copies
		// 1, 2, 4 and then the last 2. len of 0 or less leaves the array untouched.
		for (int i = 1; i < len; i += i)
			System.arraycopy(array, 0, array, i,((len - i) < i) ? (len - i) : i);
	}

	/** short配列を指定長さで初期化する												  */
	/**		: short[] array : short配列													  */
	/**		: short value : 配列を初期化する値											  */
	/**		: int len : 先頭から初期化する要素数										  */
	/** 戻り値	: なし																		  */
	public static void shortfill(short[] array, short value,int len)
	{
		// Same doubling copy as bytefill; len of 0 or less changes nothing.
		if (len > 0)
			array[0] = value;
		for (int i = 1; i < len; i += i)
			System.arraycopy(array, 0, array, i,((len - i) < i) ? (len - i) : i);
	}

	/***********************************************************************************************/
	//	概要
	//		2つの矩形の重なり部分を求めてpnDstに返します。
	//	
	//	引数
	//		pnDst	: [ /O]
	//		pnSrc0	: [I/ ]
	//		pnSrc1	: [I/ ]
	//	
	//	戻り値
	//		true ; 重なりあり
	//		false ; 重なりなし
	//
	/***********************************************************************************************/
	public final static boolean intersectRect( int pnDst[], int pnSrc0[], int pnSrc1[] )
	{
		// Rectangles are {x, y, w, h}. Right and bottom edges are exclusive.
		int nDstLeft 	= ((pnSrc0[0]) >= (pnSrc1[0]))? pnSrc0[0] : pnSrc1[0];
		int nDstTop 	= ((pnSrc0[1]) >= (pnSrc1[1]))? pnSrc0[1] : pnSrc1[1];
		int nSrcRight0 	= pnSrc0[0] + pnSrc0[2];
		int nSrcRight1 	= pnSrc1[0] + pnSrc1[2];
		int nSrcRight 	= (nSrcRight0 > nSrcRight1)? nSrcRight1 : nSrcRight0;
		int nSrcBottom 	= ((pnSrc0[1] + pnSrc0[3]) > (pnSrc1[1] + pnSrc1[3]))?  pnSrc1[1] + pnSrc1[3] : pnSrc0[1] + pnSrc0[3];

		// Rectangles that only touch at an edge count as not overlapping, and pnDst is then left
		// unchanged. Example: {0,0,10,10} and {5,5,10,10} give {5,5,5,5}.
		if( nDstLeft >= nSrcRight ) return false;
		if( nDstTop >= nSrcBottom ) return false;

		pnDst[0] = nDstLeft;
		pnDst[1] = nDstTop;
		pnDst[2] = nSrcRight - nDstLeft;
		pnDst[3] = nSrcBottom - nDstTop;

		return true;
	}

	/** 差分RECT作成する																		    */
	/*---------------------------------------------------------------------------------------------
		引数		: int[] 		pnSrc	： 差し引くＲＥＣＴ								  
					: int[] 		pnchk	： 差分を求めるＲＥＣＴ							  
					: int[][] 		ppnDiff	： 差分を格納する配列(返却用)					  
					: int 			nDiffOff： ppnDiffの格納開始位置							  
		戻り値	: 格納した差分の数																  
		説明		: pnchk-pnSrcの差分を４つまでppnDiffに代入する。							  
				        重ならない場合はpnchkをそのまま代入する								  
	---------------------------------------------------------------------------------------------*/
	public final static int diffRect(int[] pnSrc, int[] pnchk, int [][]ppnDiff,int nDiffOff)
	{
		//差分があるかどうかを調べる
		int nDiffCnt = 0;
		// ppnDiff must have at least nDiffOff+4 rows of length 4. Example: pnSrc {10,10,10,10} and
		// pnchk {0,0,30,30} give {0,0,10,30}, {20,0,10,30}, {10,0,10,10} and {10,20,10,10}, and
		// the method returns 4.
		int pnChk[]	= new int[4];

		// The intersection written into pnChk serves only as the overlap test. The lines below
		// overwrite pnChk with a copy of pnchk, which is then shrunk strip by strip.
		if(intersectRect( pnChk, pnSrc, pnchk ))
		{
			//存在する場合は引き算を行う
			pnChk[0] = pnchk[0];
			pnChk[1] = pnchk[1];
			pnChk[2] = pnchk[2];
			pnChk[3] = pnchk[3];

			//x左側差分
			if( pnChk[0] < pnSrc[0] && pnSrc[0] <= pnChk[0] + pnChk[2]){
				// Strips are cut in a fixed order: left, right, top, bottom. Left and right strips
				// span the full remaining height. Top and bottom strips span only the width left
				// after the side strips, so no two strips overlap. A strip of zero width or height
				// is written but not counted, and the next strip overwrites the same row.
				ppnDiff[nDiffOff][0] = pnChk[0];
				ppnDiff[nDiffOff][1] = pnChk[1];
				ppnDiff[nDiffOff][2] = pnSrc[0] - pnChk[0];
				ppnDiff[nDiffOff][3] = pnChk[3];


				//適正チェック
				if( ( ppnDiff[nDiffOff][2] > 0 ) && ( ppnDiff[nDiffOff][3] > 0 ) ){
					//変数設定
					nDiffOff++;
					nDiffCnt++;

					//座標設定
					pnChk[2] = pnChk[2] - ( pnSrc[0] - pnChk[0] );
					// Each accepted strip shrinks the working rectangle, so the later tests only
					// see the part not yet emitted.
					pnChk[0] = pnSrc[0];
				}
			}

			//x右側差分
			if( pnChk[0] < pnSrc[0] + pnSrc[2] 			&&
			( pnSrc[0] + pnSrc[2] <= pnChk[0] + pnChk[2]) ){ 
				ppnDiff[nDiffOff][0] = pnSrc[0] + pnSrc[2];
				ppnDiff[nDiffOff][1] = pnChk[1];
				ppnDiff[nDiffOff][2] = ( pnChk[0] + pnChk[2] ) - ( pnSrc[0] + pnSrc[2] );
				ppnDiff[nDiffOff][3] = pnChk[3];

				//適正チェック
				if( ( ppnDiff[nDiffOff][2] > 0 ) && ( ppnDiff[nDiffOff][3] > 0 ) ){
					//変数設定
					nDiffOff++;
					nDiffCnt++;

					//座標設定
					pnChk[2] = pnSrc[0] + pnSrc[2] - pnChk[0];
				}
			}

			//y上差分
			if( pnChk[1] < pnSrc[1] 				&&
			(    pnSrc[1] <= pnChk[1] + pnChk[3] ) ){
				ppnDiff[nDiffOff][0] = pnChk[0];
				ppnDiff[nDiffOff][1] = pnChk[1];
				ppnDiff[nDiffOff][2] = pnChk[2];
				ppnDiff[nDiffOff][3] = ( pnSrc[1] - pnChk[1] );

				//適正チェック
				if( ( ppnDiff[nDiffOff][2] > 0 ) && ( ppnDiff[nDiffOff][3] > 0 ) ){
					//変数設定
					nDiffOff++;
					nDiffCnt++;

					//座標設定
					pnChk[3] = pnChk[3] - ( pnSrc[1] - pnChk[1] );
					pnChk[1] = pnSrc[1];
				}
			}

			//y下差分
			if( pnChk[1] <= pnSrc[1] + pnSrc[3] &&
				( pnSrc[1] + pnSrc[3] < ( pnChk[1] + pnChk[3] ) ) )
			{
				ppnDiff[nDiffOff][0] = pnChk[0];
				ppnDiff[nDiffOff][1] = pnSrc[1] + pnSrc[3];
				ppnDiff[nDiffOff][2] = pnChk[2];
				ppnDiff[nDiffOff][3] = ( pnChk[1] + pnChk[3] ) - ( pnSrc[1] + pnSrc[3] );

				//適正チェック
				if( ( ppnDiff[nDiffOff][2] > 0 ) && ( ppnDiff[nDiffOff][3] > 0 ) ){
					//変数設定
					nDiffOff++;
					nDiffCnt++;

					//座標設定
					pnChk[3] = ( pnSrc[1] + pnSrc[3] - pnChk[1] );
				}
			}

		}else{
			//存在しない場合は引いた後のＲＥＣＴを登録する
			ppnDiff[nDiffOff][0] = pnchk[0];
			ppnDiff[nDiffOff][1] = pnchk[1];
			ppnDiff[nDiffOff][2] = pnchk[2];
			ppnDiff[nDiffOff][3] = pnchk[3];

			//変数設定
			nDiffCnt = 1;
		}
		// The result is 0 when pnchk lies wholly inside pnSrc. It is 1 with pnchk copied unchanged
		// when the two do not overlap.
		return nDiffCnt;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*		Dst			：２つの座標を結合させる結果の座標					  
					: RECT*		Src0		：２つの座標を結合させるもとの座標					  
					: RECT*		Src1		：２つの座標を結合させるもとの座標					  
		戻り値	: なし																		  
		説明		: src0,src1の座標すべてを含む最小面積の座標を返す。							  
	【使い方】
		・Src0の幅または高さが負の場合はSrc1の値をセットする
	---------------------------------------------------------------------------------------------*/
	public static void unionRect( int[] rcRect, int[] rcR1, int rc2[] )
	{
		// A second rectangle with negative width or height leaves rcRect unchanged.
		unionRect(  rcRect, rcR1, rc2[0], rc2[1], rc2[2], rc2[3] );
		return;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: RECT*		Dst			：２つの座標を結合させる結果の座標					  
					: RECT*		Src0		：２つの座標を結合させるもとの座標					  
					: int		nR2x, nR2y, nR2w, nR2h	：結合させるもう一方の座標			  
		戻り値	: なし																		  
		説明		: src0,src1の座標すべてを含む最小面積の座標を返す。							  
	【使い方】
		・Src0の幅または高さが負の場合はもう一方の値をセットする
	---------------------------------------------------------------------------------------------*/
	public static void unionRect( int[] rcRect, 
									  int[] rcR1, int nR2x, int nR2y, int nR2w, int nR2h )
	{
		//サイズ不正場合はエラー
		if( ( nR2w < 0 ) || ( nR2h < 0 ) )	return;

		// The result is built in rcOut and copied at the end, so rcRect may be the same array as
		// rcR1.
		int rcOut[] = new int[	4 ];

		//大小関係を調べる
		//calc x,w
		if( rcR1[2] < 0 ) {
			// A negative width or height in rcR1 marks it as empty, and the second rectangle's
			// extent is taken as it stands.
			rcOut[0] = nR2x;
			rcOut[2] = nR2w;
		} else {
			rcOut[0] = ( rcR1[0] < nR2x ) ? rcR1[0]						: nR2x;
			rcOut[2] = (short)( ( ( rcR1[0] + rcR1[2] ) > ( nR2x + nR2w ) )?  
									( rcR1[0] + rcR1[2] - rcOut[0] )	: ( nR2x + nR2w - rcOut[0] ) );
		}

		//calc y,h
		if( rcR1[3] < 0 ) {
			rcOut[1] = nR2y;
			rcOut[3] = nR2h;
		} else {
			rcOut[1] = ( rcR1[1] < nR2y )  ? rcR1[1]						: nR2y;
			rcOut[3] = (short)( ( ( rcR1[1] + rcR1[3] ) > ( nR2y + nR2h ) ) ? 
									( rcR1[1] + rcR1[3] - rcOut[1] )	: ( nR2y + nR2h - rcOut[1] ) );
		}

		// 結果を出力先にコピーする
		copyRECT( rcRect, rcOut );

		//処理終了
		return;
	}
	
	/** 絶対値算出																		  */
	/*---------------------------------------------------------------------------------------------
		引数		: int 値	絶対値をとってほしい値										  
		戻り値	: 値の絶対値																  
	---------------------------------------------------------------------------------------------*/
	public static int ABS( int nValue ) 
	{
		// Integer.MIN_VALUE comes back unchanged and negative.
		return ( nValue<0 )?( nValue * -1 ) : nValue ;
	}

	/** 2点間の距離に比例した値を算出する														  */
	/*---------------------------------------------------------------------------------------------
		引数		: Point | Point		距離を算出したい2点
		戻り値	: int																		  
		説明		: 座標差を4倍した値の2乗和の平方根を求める
	---------------------------------------------------------------------------------------------*/
	public static int pointLength( int[] pointA, int[] pointB ) {
		// Both differences are scaled by 4 before squaring, so the result is about four times the
		// real distance. This keeps sub-unit precision in integer math.
		int inList[] = new int[] {
							(pointB[0]-pointA[0])*4,
							(pointB[1]-pointA[1])*4 };

		//X,Y         2乗
		inList[0] *= inList[0];
		inList[1] *= inList[1];

		//       平方根
		return newtonSquareRoot( inList[0] + inList[1] );
	}

	/*********************************************************************************************/
	/**  平方根の計算                  */
	/* 引数    ：int c  ：平方根を求めたい値    */
	/* 戻り値  ：int guess：c の平方根の近似値*/
	/*********************************************************************************************/
	private static int newtonSquareRoot( int c ) {
		//変数宣言
		int epsilon = 16;
		// This iteration converges on the square root of c. The loop ends when |c - guess²/4| is
		// at most 16, or when two successive guesses differ by less than 2. For c of 16 or less
		// the loop is skipped and c/2 is returned.
		int guess  = c / 2;
		int tmpGuess;
		int delta;

		//ニュートン法
		delta = c - ( ( guess * guess ) >> 2 );
		while( epsilon < ABS( delta ) ){
			//近似値計算の更新
			tmpGuess = guess/2 + (c/2)/guess;
		
			//かわりばえしない場合は、ヒット
			if( ABS( tmpGuess - guess ) < 2 ) break;

			guess = tmpGuess;
			delta = c - ( ( guess * guess ) >> 2 );
		}//fin while()

		// Example: c = 400 (points (0,0) and (3,4)) runs 200, 101, 51, 28, 21, 19 and returns 19,
		// close to 4 × 5.
		return guess;
	}

	/*********************************************************************************************/
	/**  文字列表示                  */
	/*                          */
	/* 引数    ：str     ：表示する文字列    */
	/*          nColor 	// 色    */
	/*          nX     	// ｘ座標。左上    */
	/*          nY     	// ｙ座標。左上    */
	/*          nAlign 	// 座標指定系    0:左上*/
	/*                 	//          0x01:横中央 */
	/*                 	//          0x02:右	    */
	/*                 	//          0x10:縦中央 */
	/*                 	//          0x20:下	    */
	/*                 	//          0x40:太字	*/
	/*		  nScrX nScrY // 表示位置補正    */
	/*          fRealdisp // 実表示の有無    */
	/* 戻り値  ：なし        */
	/*********************************************************************************************/
	public static void putString(Graphics g, String str, int nColor,
									 int nX, int nY,
									 int nAlign, Font font,int nScrX,int nScrY,
									 boolean fRealdisp)
	{
		// 文字列の描画幅求める
		if( ( str != null ) && ( g != null ) ) {
			//表示サイズを取得
			int nW	= font.stringWidth( str );
			// font must be non-null whenever str and g are. The height gets 1 extra pixel for
			// vertical alignment.
			int nH	= font.getHeight() + 1;

			//表示位置の調整
			if( ( nAlign & 0x01 ) != 0 ) 	nX -= nW / 2;
			// Alignment bits add up. 0x01 with 0x02 moves left by one and a half widths.
			if( ( nAlign & 0x02 ) != 0 ) 	nX -= nW;
			if( ( nAlign & 0x10 ) != 0 ) 	nY -= nH / 2;
			if( ( nAlign & 0x20 ) != 0 ) 	nY -= nH;

			// オフセットを加える
			if(fRealdisp){
				// The screen offset is added after alignment, so alignment is relative to the
				// unshifted point.
				nX += nScrX;
				nY += nScrY;
			}

			// 文字列の表示
			g.setFont( font );
			setColorRGB( g, nColor );           //新たに色を設定する
			g.drawString( str, nX, nY, Graphics.LEFT | Graphics.TOP );

			// Bold is simulated by drawing the same string again one pixel to the right.
			if( ( nAlign & 0x40 ) != 0 ) 	{
				g.drawString( str, nX+1, nY, Graphics.LEFT | Graphics.TOP );
			}

		}

		return;
	}

	/*********************************************************************************************/
	/**  リソースイメージを描画する        */
	/* 引数    ：resImg 	; 表示したいイメージ */
	/* 			nX	 	    ; 表示ｘ座標            */
	/* 			nY	 	    ; 表示ｙ座標            */
	/* 			nAlign   	; 中央基準等(putStringと同じ)  */
	/*				nScrX, nScrY ;画面のオフセット */
	/* 戻り値  ：なし        	       			*/
	/*********************************************************************************************/
	public static void putResImage( Graphics g, Image resImg, int nX, int nY, int nAlign, 
		int nScrX, int nScrY, boolean fRealdisp )
	{
		//描画されるサイズ
		if( g != null ) {
			// resImg must be non-null when g is; only g is checked.
			int nW = resImg.getWidth();
			int nH = resImg.getHeight();

			//表示位置
			if( ( nAlign & 0x01 ) != 0 ) 	nX -= nW / 2;
			if( ( nAlign & 0x02 ) != 0 ) 	nX -= nW;
			if( ( nAlign & 0x10 ) != 0 ) 	nY -= nH / 2;
			if( ( nAlign & 0x20 ) != 0 ) 	nY -= nH;

			if(fRealdisp){
				nX += nScrX;
				nY += nScrY;
			}

			//表示
			g.drawImage( resImg, nX, nY, Graphics.LEFT | Graphics.TOP );
		}

		return;
	}

	/*********************************************************************************************/
	/**  String のnewのｗｒａｐｐｅｒ      */
	/*                          */
	/* 引数    ：pbStr : 変換するbyte列                  */
	/*          nOff  : リーディング位置                */
	/*			nLen  : String長さ                  */
	/*          fEncode : エンコードする否フラグ          */
	/* 戻り値  ：変換されたString                  */
	/*********************************************************************************************/
	public static String newString( byte[] pbStr, int nOff, int nLen, boolean fEncode )
	{
		// The result depends on fEncode and the solution option. MS932 is used only when fEncode
		// is set, the option is one of the two listed, and the terminal is not a smartphone. On a
		// smartphone with those options encode stays null and the platform default charset is
		// used.
		String encode = null;
		//ソリューション種別と端末種別に応じたエンコード
		if(fEncode &&
		  (AbstractBSCanvas.getSulutionOption() == SolutionOptions.PRIMEWORKS_STREAMING||
		   AbstractBSCanvas.getSulutionOption() == SolutionOptions.AU_DL)){

			if(!BSTerminalInfo.isSmartphone(BSObfuscate.getObfuscateTblIndex())){
				encode = "MS932";
			}
		}else{
			// When fEncode is false this STR_ENCODE is passed on but ignored, because the
			// five-argument form decodes with the default charset unless fEncode is true.
			encode = STR_ENCODE;
		}
		
		return newString(pbStr,nOff,nLen,fEncode,encode);
	}

	public static String newString( byte[] pbStr, int nOff, int nLen, boolean fEncode, String encode  )
	{
		String str = null;
		try{
			if( encode != null && fEncode){
				str = new String( pbStr, nOff, nLen, encode );
			}else{
				str = new String( pbStr, nOff, nLen );
			}
		}catch( Exception e ){
		}
		// Null is returned when decoding throws, for example on an unsupported charset name or an
		// offset or length outside the array.
		return str;
	}

	/*****************************************************************************
		関数名	: setColorRGB( Graphics g, int nRGB )
		引数		: nRGB（ｶﾗｰＩＤ）
		戻り値	: なし
		説明		: 赤と青を入れ替えて色を設定する
	*****************************************************************************/
	public static void setColorRGB(Graphics g, int nRGB)
	{
		// アルファ値が0は不透明なので255へ
		int alpha = nRGB >> 24;
		// Here an alpha byte of 0 means opaque, so it is mapped to 255. The shift is arithmetic,
		// so alpha bytes from 0x80 to 0xFF come out as -128 to -1.
		if (0 == alpha) {
			alpha = 255;
		}

		// Swaps the low and high colour bytes. Example: 0x00112233 is set as 0x332211 with alpha
		// 255.
		g.setColor( ((0x000000ff & nRGB) << 16) |
					( 0x0000ff00 & nRGB ) |
					((0x00ff0000 & nRGB) >> 16),
					alpha);
	}


	/*****************************************************************************
		関数		: clrOffscr(int rcClr[],Graphics gra,
					int rcDisp[],int rcScr[],boolean fRealdisp)
		引数		: rcclr--矩形
					: gra 
					: rcDisp -- 
					: rcScr --
					: fRealdisp
		戻り値	: なし
		説明		:白に塗り潰す
	*****************************************************************************/
	public static void clrOffscr(int rcClr[],Graphics gra,
									 int rcDisp[],int rcScr[],boolean fRealdisp)
	{
		fillOffscr(rcClr,gra,CS_COLOR_WHITE,rcDisp,rcScr,fRealdisp);
	}

	/*****************************************************************************
		関数		: fillOffscr(int rcFill , Graphics gra , int nColor , int rcDisp[] , int rcScr[] , boolean fRealdisp )
		引数		: rcfill--矩形
					: gra 
					: nColor -- 
					: rcDisp
					: rcScr
					: fRealDisp
		説明		:指定範囲を塗り潰す
	*****************************************************************************/
	public static void fillOffscr(int rcFill[],Graphics gra,int nColor,
									 int rcDisp[],int rcScr[],boolean fRealdisp)
	{
		if( gra == null ) return;

		//各ＲＥＣＴの準備
		int rcDst[] 	 = new int[4];
		int rcFill_[] = new int[4];
		int rcDisp_[] = new int[4];
		
		//dispRectのサイズ変更
		if( fRealdisp ){
			 // In real-display mode the visible area is rcScr in screen coordinates. Otherwise it
			 // is the display size at origin 0,0.
			 copyRECT( rcDisp_, rcScr );
		}else{
			 setRECT( rcDisp_,0, 0, rcDisp[2], rcDisp[3] );
		}
		
		//fillRectの調整
		if( rcFill == null ){
			// A null rcFill means the whole rcScr size, placed at 0,0 before any offset.
			setRECT( rcFill_, 0, 0, rcScr[2], rcScr[3] );
		}else{
			 copyRECT( rcFill_, rcFill );
		}

		if( fRealdisp ){
			 rcFill_[0] +=  rcScr[0];
			 rcFill_[1] +=  rcScr[1];
		}
		
		//実際の座標計算（当画面と描画範囲の重複ＲＥＣＴ）
		if(intersectRect( rcDst, rcDisp_, rcFill_ )){
			// Only the part of the fill inside the visible area is painted.
			setColorRGB( gra, nColor );           //新たに色を設定する
			gra.fillRect( rcDst[0], rcDst[1], rcDst[2], rcDst[3] );
		}

		rcDst	 = null;
		rcFill_	 = null;
		rcDisp_  = null;
		return;
	}

	/*****************************************************************************
		関数		: frameOffscr(int[],Graphics,int,int[],int[],boolean)
		引数		: rcFrm -- 枠の矩形
					: gra -- 描画先
					: nColor -- 色
					: rcDisp, rcScr -- 画面矩形
					: fRealdisp -- 実表示の有無
		戻り値	: なし
		説明		: 枠表示
	*****************************************************************************/
	public static void frameOffscr(int rcFrm[],Graphics gra,int nColor,
									int rcDisp[],int rcScr[],boolean fRealdisp )
	{
		if( gra == null ) return;

		//各ＲＥＣＴの準備
		int rcDst[] 	= new int[4];
		int rcFrm_[]	= new int[4];
		int rcDisp_[] 	= new int[4];

		//dispRectのサイズ変更
		if( fRealdisp ){
			 copyRECT( rcDisp_, rcScr );
		}else{
			 setRECT( rcDisp_,0, 0, rcDisp[2], rcDisp[3] );
		}

		//frameRectの調整
		if( rcFrm == null ){
			setRECT( rcFrm_, 0, 0, rcScr[2], rcScr[3] );
		}else{
			 copyRECT( rcFrm_, rcFrm );
		}
		
		if( fRealdisp ){
			 rcFrm_[0] +=  rcScr[0];
			 rcFrm_[1] +=  rcScr[1];
		}

		
		//実際の座標計算（当画面と描画範囲の重複ＲＥＣＴ）
		if( intersectRect( rcDst, rcDisp_, rcFrm_ ) ) {
			setColorRGB( gra, nColor );	// 新たに色を設定する
			// The intersection only decides whether anything is drawn. The frame itself is drawn
			// at its full rectangle.
			gra.drawRect( rcFrm_[0], rcFrm_[1], rcFrm_[2], rcFrm_[3] );
		}

		//処理終了
		rcDst 	= null;
		rcFrm_	= null;
		rcDisp_ = null;
		return;
	}

	/*****************************************************************************
		関数		: lineOffscr(int,int,int,int,Graphics)
		引数		: x1,y1 -- 開始座標
					: x2,y2 -- 終点座標
					: gra -- 描画先
		戻り値	: なし
		説明		: 線描画
	*****************************************************************************/
	public static void lineOffscr( int x1,int y1,int x2,int y2,Graphics gra,int nColor,
									int nScrX,int nScrY,boolean fRealdisp)
	{

		if( gra != null ){
			// オフセットを考える
			if( fRealdisp ){
				x1 += nScrX;
				y1 += nScrY;
				x2 += nScrX;
				y2 += nScrY;
			}

			// 色の設定
			setColorRGB( gra, nColor );
			gra.drawLine( x1, y1, x2, y2 );

		}

		return;
	}

	/*****************************************************************************
		関数		: copyOffscr(int[],Image,int[],Graphics,int[],int[],boolean)
		引数		: srcRect -- 転送元矩形
					: src -- 転送元
					: dstRect -- 転送先座標
					: dis -- 転送先
		戻り値	: なし
		説明		: 画面内に収まる範囲だけ転送する
	*****************************************************************************/
	//srcRect := NULLのときはsrcRect := 0, 0, rcDisp->w, rcDisp->h
	//dstRect := NULLのときはdstRect := 0, 0, srcRect->w, srcRect->h
	public static void copyOffscr( int srcRect[], Image src, int dstRect[], 
									Graphics dis,int rcDisp[],int rcScr[], boolean fRealdisp)
	{
		if( ( src == null ) || ( dis == null ) ) return;

		int rcSrc_[]	= new int[4];
		int rcDst_[]	= new int[4];
		int rcDisp_[]	= new int[4];
		int rcRst_[]	= new int[4];

		//コピー元の座標調整
		if( srcRect == null ){
			// A null srcRect takes the display size. The destination size is always taken from the
			// source, and dstRect supplies only the position.
			setRECT( rcSrc_, 0, 0, rcDisp[ 2 ], rcDisp[ 3 ] );
		}else{
			copyRECT( rcSrc_, srcRect );
		}

		//コピー先の座標調整
		if( dstRect == null ){
			setRECT( rcDst_, 0, 0, rcSrc_[2], rcSrc_[3] );
		}else{
			setRECT( rcDst_, dstRect[0], dstRect[1], rcSrc_[2], rcSrc_[3] );
		}

		//コピー座標が画面内か外かを調べる
		// 表示座標
		setRECT( rcDisp_, 0, 0, rcScr[2], rcScr[3] );

		// 転送元のみが画面内
		if( intersectRect( rcRst_, rcDisp_, rcSrc_ ) ){
			//調整
			if( rcSrc_[0] < rcRst_[0] ){
				// Source and destination are clipped in step, by the same amounts, so their widths
				// and heights stay equal. Clipping is done first against the source and then
				// against the destination, both within (0,0) to the rcScr size.
				rcSrc_[2] = rcSrc_[2] - ( rcRst_[0] - rcSrc_[0] );
				rcDst_[2] = rcSrc_[2];

				rcDst_[0] = rcDst_[0] + ( rcRst_[0] - rcSrc_[0] );
				rcSrc_[0] = rcRst_[0];
			}
			if( rcSrc_[2] > rcRst_[2] ){
				rcSrc_[2] = rcRst_[2];
				rcDst_[2] = rcSrc_[2];
			}

			if( rcSrc_[1] < rcRst_[1] ){
				rcSrc_[3] = rcSrc_[3] - ( rcRst_[1] - rcSrc_[1] );
				rcDst_[3] = rcSrc_[3];

				rcDst_[1] = rcDst_[1] + ( rcRst_[1] - rcSrc_[1] );
				rcSrc_[1] = rcRst_[1];
			}
			if( rcSrc_[3] > rcRst_[3] ){
				rcSrc_[3] = rcRst_[3];
				rcDst_[3] = rcSrc_[3];
			}

			//rcDst_ & 表示座標
			if( intersectRect( rcRst_, rcDisp_, rcDst_ ) ){
				//ok 調整
				//１－
				if( rcDst_[0] < rcRst_[0] ){
					rcDst_[2] = rcDst_[2] - ( rcRst_[0] - rcDst_[0] );
					rcSrc_[2] = rcDst_[2];

					rcSrc_[0] = rcSrc_[0] + ( rcRst_[0] - rcDst_[0] );
					rcDst_[0] = rcRst_[0];
				}
				//１－
				if( rcDst_[2] > rcRst_[2] ){
					rcDst_[2] = rcRst_[2];
					rcSrc_[2] = rcDst_[2] ;
				}
				//２－
				if( rcDst_[1] < rcRst_[1] ){
					rcDst_[3] = rcDst_[3] - ( rcRst_[1] - rcDst_[1] );
					rcSrc_[3] = rcDst_[3];

					rcSrc_[1] = rcSrc_[1] + ( rcRst_[1] - rcDst_[1] );
					rcDst_[1] = rcRst_[1];
				}
				//２－
				if( rcDst_[3] > rcRst_[3] ){
					rcDst_[3] = rcRst_[3];
					rcSrc_[3] = rcDst_[3];
				}
				
				//保険
				if( ( rcSrc_[ 3 ] <= 0 ) || ( rcSrc_[ 2 ] <= 0 ) ) return;

				// The screen offset is added only after clipping, so clipping works in offscreen
				// coordinates.
				if( fRealdisp ) {
					rcDst_[0] += rcScr[0];
					rcDst_[1] += rcScr[1];
				}

				//ok コピー
				dis.drawRegion( src, rcSrc_[ 0 ], rcSrc_[ 1 ], 
										rcSrc_[ 2 ], rcSrc_[ 3 ], 0,
										rcDst_[0], rcDst_[1],  Graphics.LEFT | Graphics.TOP);
			}
		}

		rcSrc_		= null;
		rcDst_	 	= null;
		rcDisp_		= null;
		rcRst_		= null;
		return;
	}

	/*****************************************************************************
		関数		: clipOffscr(Graphics,int,int,int,int,int[],int[],int[],boolean)
		引数		: x,y,w,h -- クリップ矩形
					: gra -- 描画先
					: rcDisp -- 画面矩形
					: rcScr -- 表示原点矩形
					: rcReal -- 実画面矩形
					: fRealdisp -- 実表示の有無
		戻り値	: なし
		説明		: クリッピング領域設定。幅か高さが0以下なら画面全体
	*****************************************************************************/
	public static void clipOffscr(Graphics gra,int x, int y, int w, int h,
									int rcDisp[],int rcScr[],int rcReal[],boolean fRealdisp)
	{
		if( gra != null ) {
			//クリップの設定
			if((w > 0)&&( h > 0)){
				// A width or height of 0 or less resets the clip to the whole surface: rcReal in
				// real-display mode, rcDisp otherwise.
				if(fRealdisp){
					x = x + rcScr[0];
					y = y + rcScr[1];
				}
				gra.setClip( x, y, w, h );
			}else{
				//タイトル全体
				if(fRealdisp)gra.setClip( 0, 0,rcReal[2],rcReal[3] );
				else 		 gra.setClip( 0, 0,rcDisp[2],rcDisp[3]);
			}
		}
		return;
	}

	/*****************************************************************************
		関数		: clipOffscr(Graphics,int[],int[],int[],int[],boolean)
		引数		: rcClip -- クリップ矩形(nullなら画面全体)
					: gra -- 描画先
					: rcDisp -- 画面矩形
					: rcScr -- 表示原点矩形
					: rcReal -- 実画面矩形
					: fRealdisp -- 実表示の有無
		戻り値	: なし
		説明		: クリッピング領域設定
	*****************************************************************************/
	public static void clipOffscr(Graphics gra,int rcClip[ ],
									int rcDisp[],int rcScr[],int rcReal[ ],boolean fRealdisp)
	{
		if( gra != null ) {
			// A null rcClip resets the clip to the whole surface.
			if(rcClip != null )
				clipOffscr( gra, rcClip[0], rcClip[1], rcClip[2], rcClip[3], rcDisp,rcScr,rcReal,fRealdisp);
			else
				clipOffscr( gra, 0, 0, 0, 0, rcDisp,rcScr,rcReal,fRealdisp);
		}

		return;
	}

	/*****************************************************************************
		関数		: scaledOffscr( Graphics, Image , int, int, int, int, 
									int, int, int, int, int, int, boolean )
		引数		: dg -- 描画先
					: simg -- 描画元画像
					: dx, dy, dw, dh -- 描画先矩形
					: sx, sy, sw, sh -- 描画元矩形
					: nScrX, nScrY -- 画面のオフセット
					: fRealdisp -- 実表示の有無
		戻り値	: なし
	*****************************************************************************/
	// オフスクリーン用拡大表示
	public static void scaledOffscr(Graphics dg,Image simg,int dx,int dy,int dw,int dh,
									int sx,int sy,int sw,int sh,int nScrX,int nScrY,boolean fRealdisp)
	{
		// Any non-positive source or destination size draws nothing.
		if((dg == null)||(simg == null)||(dw <= 0)||(dh <= 0)||(sw <= 0)||(sh <= 0))
			return;

		if(fRealdisp){
			dx += nScrX;
			dy += nScrY;
		}

		dg.drawRegionScaleSize(simg, sx, sy, sw, sh,
							0, dx, dy, dw, dh,Graphics.LEFT | Graphics.TOP );
		return;
	}

	// 縦横同じ倍率で描画する
	public static void copyScaledOffscr( Graphics dg, Image simg, int rcDst[], int rcSrc[],
										float rate, boolean fOption, boolean fRealdisp )
	{
		copyScaledOffscr( dg, simg, rcDst, rcSrc, rate, rate, fOption, fRealdisp );
	}

	// 矩形指定できるプリント関数
	/*****************************************************************************
		関数		: copyScaledOffscr( Graphics, Image, int[] , int[] , float, float, boolean ,boolean)
		引数		: dg -- 描画先
					: simg -- 描画元画像
					: rcDst -- 描画先
					: rcSrc -- 描画元
					: rate_h -- 水平方向倍率
					: rate_v -- 垂直方向倍率
					: fOption -- 描画方法の切り替え
					: fRealdisp -- 実表示の有無
		戻り値	: なし
	*****************************************************************************/
	public static void copyScaledOffscr( Graphics dg, Image simg, int rcDst[], int rcSrc[],
										float rate_h, float rate_v, boolean fOption,boolean fRealdisp )
	{
		// rcDst must be non-null; it is read before any null check.
		if( ( dg == null ) || ( simg == null ) || ( rcDst[2] <= 0 ) || ( rcDst[3] <= 0 ) ) return;

		int dst[] = new int[4];
		int src[] = new int[4];

		// 実表示でない場合は原点を０、０にする
		if(fRealdisp){
			// Outside real-display mode only the size of rcDst is used, and the origin is 0,0.
			copyRECT( dst, rcDst );
		}else{
			setRECT( dst, 0, 0, rcDst[2], rcDst[3] );
		}

		//描画元の矩形設定
		if( rcSrc == null ) setRECT( src, 0, 0,simg.getWidth(), simg.getHeight() );	//srcをイメージの大きさにする
		else 				copyRECT( src, rcSrc );		//srcをそのままコピー

		// With fOption false, the scaled bitmap is drawn at its own scaled size. Only the position
		// of dst is used, not its width and height.
		if( fOption ) {
			//描画先の大きさに合わせて拡大描画
			dg.drawRegionScaleSize( simg, src, dst );
		}else{
			//srcを拡大したビットマップを作成して描画

			// ガーベージコレクション発行
			System.gc();

			// 拡大ビットマップ作成
			Matrix m = new Matrix();
			float r_h, r_v;

			//拡大率設定
			r_h = rate_h/100;
			// Rates are percentages. Example: 150 becomes a scale of 1.5.
			r_v = rate_v/100;

			//設定した拡大率でMatrixオブジェクトを生成
			m.postScale( r_h, r_v );

			//Matrixオブジェクト使用して、Bitmap生成
			//Bitmapのリサイズ
			Bitmap bmpTmp = Bitmap.createBitmap( simg.getBitmap(), src[0], src[1],
			                                            src[2], src[3], m, true);

			//dst領域に拡大ビットマップ描画
			dg.drawRegion( bmpTmp, dst[0], dst[1] );
		}
		return;
	}

	/*****************************************************************************
		関数		: copyWide( Graphics , Image , int[] , int[] , int[] , float , boolean )
		引数		: dg -- 描画先
					: simg  -- 描画元画像
					: ptOff -- 描画先オフセット
					: rcDisp -- 描画元矩形
					: rcScr -- 描画先矩形
					: nZoom -- 倍率(%)
					: fOption -- 描画方法の切り替え
		戻り値	: なし
	*****************************************************************************/
	// 矩形指定できるプリント関数
	public static void copyWide( Graphics dg, Image simg, int ptOff[], int rcDisp[], int rcScr[], float nZoom, boolean fOption )
	{
		// rcDisp is the source rectangle and rcScr the destination. nZoom is a percentage and is
		// used only when fOption is false.
		int	src[] = new int[4];
		int	dst[] = new int[4];

		copyRECT( src, rcDisp );
		copyRECT( dst, rcScr );

		//オフセットを加える場合の対処
		if( ptOff != null ) {
			dst[0] = dst[0] + ptOff[0];
			dst[1] = dst[1] + ptOff[1];
		}

		if( fOption ) {
			//描画先の大きさに合わせて拡大描画
			dg.drawRegionScaleSize( simg, src[0], src[1], src[2], src[3], 0, dst[0], dst[1], dst[2], dst[3],Graphics.LEFT | Graphics.TOP);
		}else{
			//srcを拡大したビットマップを作成して描画

			// ガーベージコレクション発行
			System.gc();

			// 拡大ビットマップ作成
			Matrix m = new Matrix();
			float fRate;

			//拡大率設定
			fRate = nZoom/100.0f;

			//設定した拡大率でMatrixオブジェクトを生成
			m.postScale( fRate, fRate );

			//Matrixオブジェクト使用して、Bitmap生成
			//Bitmapのリサイズ
			Bitmap bmpTmp = Bitmap.createBitmap( simg.getBitmap(), src[0], src[1],
			                                            src[2], src[3], m, true );

			//dst領域に拡大ビットマップ描画
			dg.drawRegion( bmpTmp, dst[0], dst[1] );
		}

		//開放
		src		= null;
		dst		= null;
		return;
	}

	/** Threadが待機する時間を設ける 														  */
	/** 引数	: 待機する時間(ミリ秒)														  */
	/** 戻り値	: なし																		  */
	public static void runnerWait(long nWait){
		// An interrupt only ends the wait early. The exception is swallowed, and Thread.sleep has
		// already cleared the interrupt flag.
		try{
			Thread.sleep( nWait );
		}catch(InterruptedException e){
			//何もしないよ
		}
		return;
	}

	/*****************************************************************************
		関数		: backlightOffscr(Image imgDisp, Graphics graBf, int rcDisp[], int rcScr[])
		引数		: imgDisp -- 元画像
					: graBf -- コピー先
					: rcDisp -- 画面矩形
					: rcScr -- 表示原点矩形
		戻り値	: なし
		説明		:イメージをコピーし、その上を0x80000000で塗り潰す
	*****************************************************************************/
	public static void backlightOffscr( Image imgDisp, Graphics graBf, int rcDisp[], int rcScr[] )
	{
		Image imgBf;

		// コピー先がない場合は作成する
		if( graBf == null ) {
			imgBf = Image.createImage( rcDisp[ 2 ], rcDisp[ 3 ] );
			graBf = imgBf.getGraphics();
		}
		
		// The copy must come before the fill, so the dimming colour lands on top of the image.
		copyOffscr( null, imgDisp, null, graBf, rcDisp, rcScr, false );
		fillOffscr( null, graBf, CS_COLOR_BLACK_CLEAR, rcDisp, rcScr, false );
		
		return;
	}

	/**
	 * イメージ配列の解放
	 * @param img
	 */
	public static void releaseRSImgcash( Image []img ){
		if( img != null ){
			int	iCnt;
			for( iCnt = 0; iCnt < img.length; iCnt++ ){
				// Each element is released in its own try, so one failure does not stop the rest.
				// Every released entry is set to null.
				try{
					if( img[iCnt] != null ){
						img[iCnt].recycle();
						img[iCnt] = null;
					}
				}catch( Exception e ){
				}
			}
			System.gc();
		}
		return;
	}

	/** 取得ファイル名を生成 																		  */
	/*******************************************************************************/
	/** 本体ファイルの時は（ヘッダファイル名）.bin									  */
	/** リソースの時は k0000_0000.bin などのファイル名 							  */
	/*******************************************************************************/
	public static String mkFileName(int mode,int nFileNo,BSMaster master)
	{
		return mkFileName(mode,nFileNo,master,null);
	}

	public static String mkFileName(int mode, int nFileNo, BSMaster master, String headerFileName){
		// ヘッダ固有の数値をstringにして、ファイル名作成
		String strFilename = null;
		switch( mode ){
		case 0:
			if( headerFileName != null ){
				strFilename = mkFileNameHeader( mode, headerFileName,master);
			}
			break;
		case MODE_JPEG:
		case MODE_BUNKO:
			strFilename = mkFileNameHeader( mode, "k", master );
			// Example: a segment number of 12 and file 5 in MODE_BUNKO give "k0012_0005.bin".
			// Without a master the name is "k0005.bin".
			strFilename += numToStrWithZero(nFileNo, 4);
			break;
		case MODE_RSCRL:
			strFilename = mkFileNameHeader( mode, "page", master );
			// Page numbers at or above RSEXTENTPAGE_THRESHOLD are renumbered from 0 with 4 digits.
			// Lower ones keep 3 digits.
			if( nFileNo >= RSEXTENTPAGE_THRESHOLD )
			{
				strFilename += numToStrWithZero( (nFileNo - RSEXTENTPAGE_THRESHOLD), 4 );
			}
			else
			{
				strFilename += numToStrWithZero( nFileNo, 3 );
			}
			break;
		default:
			break;
		}

		strFilename += ".bin";

		return strFilename;
	}

	/*---------------------------------------------------------------------------------------------
		引数		: int mode								  
					: String headerFileName					  
					: BSMaster master						  
		戻り値	: String型のファイル名									  
		説明		: masterがある場合はセグメント番号を付加する。			  
				            リソースのモードでは区切り文字も付加する				  
	---------------------------------------------------------------------------------------------*/
	private static String mkFileNameHeader( int mode, String headerFileName, BSMaster master ) {
		String strFileHeader = headerFileName;
		if( master != null ) {
			strFileHeader += numToStrWithZero( master.getSegmentNo(), 4 );

			// The separator is added only when a master supplied a segment number. Mode 0 names
			// never get one.
			if( ( mode == MODE_RSCRL ) ||
				( mode == MODE_BUNKO ) ||
				( mode == MODE_JPEG ) )
			{
				strFileHeader += "_";
			}
		}

		return strFileHeader;
	}


	/** 解放 																		  */
	/*---------------------------------------------------------------------------------------------
		引数		: nArray :初期化予定の配列									  
		戻り値	: なし																		  
		説明		: 配列の全要素を0にする													  
	---------------------------------------------------------------------------------------------*/
	public static void resetArray( int[] nArray )
	{
		//保険
		if( nArray != null ) {
			int nLength = nArray.length;
			int loop = 0;

			for (; loop < nLength; loop++ )
				nArray[loop] = 0;
		}
	}
	
	
	/*****************************************************************************************
	 *	概要
	 *	プレビュー表示用の描画座標を作成する
	 *	
	 *	引数
	 *	prcScreen : [I/ ]画面サイズ
	 *	prcSafety : [I/ ]セーフティ表示範囲
	 *	prcClip : [I/ ]基準となる座標
	 *	nPipot : [I/ ]基準点
	 *	pptFrame : [ /O]表示用コマの座標
	 *	
	 *	戻り値
	 *	[true : プレビュー表示可能]
	 *	[false : プレビュー表示不可能]
	 *	
	 *	解説	: 寸法が０でないかを調べ、計算を行う
	 *																		<br>
	 *****************************************************************************************/
	public static boolean calcStepPreviewBounds( int[] prcScreen, int[] prcSafety, int[] prcClip, int nPipot, int[] pptFrame )
	{
		int[] rcStep = new int[4];

		//保険
		if( prcSafety[2] == 0 || prcSafety[3] == 0 
				|| prcClip[2] == 0 || prcClip[3] == 0 )
		{
			// pptFrame is left unchanged when false is returned.
			return false;
		}

		//pipotで変わるコマ座標
		getStepRectFromPipot( prcScreen, prcClip, nPipot, rcStep );

		//セーフティ座標を参照に位置を調整
		pptFrame[0] = adjustStepRectFromSafety( rcStep[0], rcStep[2], prcSafety[0], prcSafety[2] );
		pptFrame[1] = adjustStepRectFromSafety( rcStep[1], rcStep[3], prcSafety[1], prcSafety[3] );

		return true;
	}


	/*****************************************************************************************
	 *	概要
	 *	 基準点に合わせたステップ表示矩形を作成
	 *	
	 *	引数	[prcScreen: [I/ ]画面サイズ]
			[prcClip: [I/ ]基準となる座標]
	 *	nPipot : [I/ ]基準点
		[prcStep: [ /O]作成した矩形]
	 *				
	 *	戻り値	[なし]
	 *			
	 *****************************************************************************************/
	private static void getStepRectFromPipot( int[] prcScreen, int[] prcClip, int nPipot, int[] prcStep )
	{

		//フレーム厚みを付加させないドットイート表示
		prcStep[2] = prcScreen[2];
		prcStep[3] = prcScreen[3];
	
		//基準点取得
		switch(nPipot)
		{
			// Pivots run 0 centre, 1 right middle, 2 top right, 3 top centre, 4 top left, 5 left
			// middle, 6 bottom left, 7 bottom centre and 8 bottom right. Example: clip
			// {0,0,300,200} with a 200×100 screen at pivot 0 gives {50,50}.
			case 0:
				prcStep[0]=prcClip[0]+(prcClip[2]-prcStep[2])/2;
				prcStep[1]=prcClip[1]+(prcClip[3]-prcStep[3])/2;
				break;
			case 1:
				prcStep[0]=prcClip[0]+prcClip[2]-prcStep[2];
				prcStep[1]=prcClip[1]+(prcClip[3]-prcStep[3])/2;
				break;
			case 2:
				prcStep[0]=prcClip[0]+prcClip[2]-prcStep[2];
				prcStep[1]=prcClip[1];
				break;
			case 3:
				prcStep[0]=prcClip[0]+(prcClip[2]-prcStep[2])/2;
				prcStep[1]=prcClip[1];
				break;
			case 4:
				prcStep[0]=prcClip[0];
				prcStep[1]=prcClip[1];
				break;
			case 5:
				prcStep[0]=prcClip[0];
				prcStep[1]=prcClip[1]+(prcClip[3]-prcStep[3])/2;
				break;
			case 6:
				prcStep[0]=prcClip[0];
				prcStep[1]=prcClip[1]+prcClip[3]-prcStep[3];
				break;
			case 7:
				prcStep[0]=prcClip[0]+(prcClip[2]-prcStep[2])/2;
				prcStep[1]=prcClip[1]+prcClip[3]-prcStep[3];
				break;
			case 8:
				prcStep[0]=prcClip[0]+prcClip[2]-prcStep[2];
				prcStep[1]=prcClip[1]+prcClip[3]-prcStep[3];
				break;
			// Any other pivot leaves the position as the caller set it; calcStepPreviewBounds
			// passes zeros.
			default:
				break;
		}
		return;
	}


	/*****************************************************************************************
	 *	概要
	 *	ドットイートの座標をセーフティ表示範囲に合わせて調整する
	 *	
	 *	引数	: int nStepRect_left : 基準点で作成した左上座標
	 *				int nStepRect_cx : 基準点で作成した幅
	 *				int nSafetyRect_left : セーフティ表示範囲の左上座標
	 *				int nSafetyRect_cx : セーフティ表示範囲の幅
	 *				
	 *	戻り値	int nRetLeft
	 *																		<br>
	 *****************************************************************************************/
	private static int adjustStepRectFromSafety(	int nStepRect_left,  int nStepRect_cx,
														int nSafetyRect_left, int nSafetyRect_cx )
	{
		int nRetLeft;
		int nStepRect_right 	= nStepRect_left + nStepRect_cx;
		int nSafetyRect_right 	= nSafetyRect_left + nSafetyRect_cx;
	
		//保険
		nRetLeft = nStepRect_left;

		//修正分存在するか
		if( nStepRect_cx < nSafetyRect_cx ) {
			//Safety範囲に収まるように位置を修正
			//左端に合わせる場合
			if( nStepRect_left < nSafetyRect_left ) {
				// A step narrower than the safety area is shifted inside it, and the left edge is
				// checked first. Example: step left 5 and width 100 in a safety area at 10 with
				// width 200 gives 10.
				int off = nSafetyRect_left - nStepRect_left;	//移動分
				nRetLeft += off; nStepRect_right += off;
			//右端に合わせる場合
			} 
			else if( nStepRect_right > nSafetyRect_right ) {
				int off = nSafetyRect_right - nStepRect_right;	//移動分
				nRetLeft += off; nStepRect_right += off;
			}

		//はみ出しが場合があるのでそれを修正
		}else{
			//どれかが異常な場合修正
			int nLeft = 0, nRight = 0;

			//Left側の隙間が存在する
			if( nStepRect_left > nSafetyRect_left )		nLeft = ABS((nSafetyRect_left - nStepRect_left));

			//Right側の隙間が存在する
			if( nStepRect_right < nSafetyRect_right )	nRight = ABS((nSafetyRect_left - nStepRect_left));

			//Left優先
			if( nLeft != 0 ) {
				// A step as wide as the safety area or wider is shifted to close a gap. A gap on
				// the left takes priority.
				int off = nSafetyRect_left - nStepRect_left;	//移動分
				nRetLeft += off; nStepRect_right += off;
			}
			else if( nRight != 0 ) {
				int off = nSafetyRect_right - nStepRect_right;
				nRetLeft += off; nStepRect_right += off;
			}
		}

		return nRetLeft;
	}


	/*****************************************************************************************
	 *	概要
	 *	改行コードＣＲＬＦが存在するかを調べる
	 *	
	 *	引数	: string : 検索対象の文字列
	 *			  fromIndex : 検索開始位置
	 *	
	 *	戻り値	: int nIndex 見つかった場合、該当文字の先頭位置を返す。  存在しない場合は-1
	 *																	  <br>
	 *****************************************************************************************/
	public static int distanceOfCRLF(String string, int fromIndex) 
	{
		return string.indexOf("\r\n", fromIndex);
	}


	/*****************************************************************************************
	 *	概要
	 *	引数のバイト配列中で、offsetからCRLF(0x0d,0x0a)が出現する位置を調べる
	 *	
	 *	引数	: pb : 検索対象のバイト配列
	 *			: offset	: 検索開始オフセット
	 *	
	 *	戻り値	: int nDistance
	 *	
	 * offsetからCRLFまでの距離を返す。存在しなければ-1を返す
	 *	
	 *****************************************************************************************/
	public static int distanceOfCRLF(byte[] pb, int offset)
	{
		int nDistance = -1;

		//0x0dと0x0aが同時に続けて出現するところを探す
		for(int nIndex=offset; nIndex < pb.length-1; ++nIndex) 
		{
			// The loop stops one byte before the end, so a trailing lone 0x0d never matches. The
			// result is the distance from offset, not an index. Example: "ab\r\n" from 0 gives 2.
			if (pb[nIndex] == 0x0d && pb[nIndex+1] == 0x0a)
			{
				nDistance = nIndex - offset;
				break;
			}
		}
		return nDistance;
	}


	/*****************************************************************************************
	 *	概要
	 *	"\r\n\r\n"で終端している事を検査する
	 *	
	 *	引数	: string : 検索対象の文字列
	 *			: fromIndex	: ヘッダ終端を調べるインデックス
	 *	
	 *	戻り値	: boolean
	 *	
	 * Sessionから受信するheaderの終端は"\r\n\r\n"と言う４バイトで送信される
	 *	
	 *****************************************************************************************/
	public static boolean isEndOfSessionHeader(String string, int fromIndex) 
	{
		// Only the exact position fromIndex is tested; nothing is searched. At least 4 characters
		// must remain.
		if (string.length() - fromIndex < 4) 
		{
			return false;
		}
		return string.charAt(fromIndex) == '\r' && 
				string.charAt(fromIndex + 1) == '\n' &&
				string.charAt(fromIndex + 2) == '\r' &&
				string.charAt(fromIndex + 3) == '\n';
	}


	/*****************************************************************************************
	 *	概要
	 *	引数のバイト配列のoffsetから調べて、lengthの範囲内で、"\r\n\r\n"で終端している事を検査する
	 *	
	 *	引数	: pb : 検索対象のバイト配列
	 *			: offset	: 検索開始オフセット
	 *			: length	: 有効なデータの終端
	 *	
	 *	戻り値	: boolean
	 *	
	 * Sessionから受信するheaderの終端は"\r\n\r\n"と言う４バイトで送信される
	 *	
	 *****************************************************************************************/
	public static boolean isEndOfSessionHeader(byte[] pb, int offset, int length) 
	{
		// length is an exclusive end index, not a count from offset.
		if (length - offset < 4) 
		{
			return false;
		}

		return pb[offset] == '\r' && 
				pb[offset + 1] == '\n' &&
				pb[offset + 2] == '\r' &&
				pb[offset + 3] == '\n';
	}


	/*****************************************************************************************
	 *	概要
	 *	int型配列を同一の値で埋める
	 *	
	 *	引数	: a : 値を設定する配列
	 *			val	: 設定する値
	 *	
	 *	戻り値	: なし
	 *	
	 *****************************************************************************************/
	public static void arraysFill(int[] a, int val) 
	{
		for (int i = a.length - 1; i >= 0 ; i--)
		{
			a[i] = val;
		}
	}


	/*****************************************************************************************
	 *	概要
	 *	byte型配列を同一の値で埋める
	 *	
	 *	引数	: a : 値を設定する配列
	 *			val	: 設定する値
	 *	
	 *	戻り値	: なし
	 *	
	 *****************************************************************************************/
	public static void arraysFill(byte[] a, int val) 
	{
		for (int i = a.length - 1; i >= 0 ; i--)
		{
			// Only the low 8 bits of val are stored.
			a[i] = (byte)val;
		}
	}


	/*****************************************************************************************
	 *	概要
	 *	バイト配列の特定領域を同一の値で埋める
	 *	
	 *	引数	: a			: 値を設定する配列
	 *		  fromIndex	: 領域の開始インデックス
	 *		  toIndex	: 領域の終端インデックス(含まない)
	 *		  val		: 設定する値
	 *
	 *	戻り値	: なし
	 *	
	 *****************************************************************************************/
	public static void arraysFill(byte[] a, int fromIndex, int toIndex, int val) 
	{
		for (int i=fromIndex; i < toIndex; ++i) 
		{
			a[i] = (byte)val;
		}
	}

	// 文字列中の"\n"と"\r\n"という2文字・4文字の表記を改行コードに置き換える。
	/**
	 * @param string 改行表記の置き換えを行いたいString 
	 * @return 改行表記を改行コードに置き換えたString
	 */
	public static String replaceCRLFString( String string )
	{
		String			strResult = new String();
		int				index;
		int				len;	

		//初期化
		index	= 0;
		len = string.length();
		
		// Both forms produce a single '\n'. The 4-character form is tested first; otherwise its
		// leading "\r" would be kept as text. A lone "\r" stays literal.
		while( index < len ){
			 //改行コード生成 \r\n
			 if( ( index < ( len - 3 ) ) &&
				 ( string.charAt( index ) == '\\' ) &&
				 ( string.charAt( index + 1 ) == 'r' )&&
				 ( string.charAt( index + 2 ) == '\\' ) &&
				 ( string.charAt( index + 3 ) == 'n' ) ) {
				 //改行処理行う
				 strResult += "\n";

				 index += 4;
				 continue;
			 }

			 // '\n'
			 if( ( index < ( len - 1 ) ) &&
				 ( string.charAt( index ) == '\\' ) &&
				 ( string.charAt( index + 1) == 'n' ) ) {
				 //改行処理行う
				strResult += "\n";
				index += 2;
				continue;
			 }

			 strResult += string.charAt( index );
			 index++;
		}

		return strResult;
	}

	//変換テーブルの要素数
	private final static int TRS_ID_CNT = 147;

	//ワイド表示時に使う左側トランジションIDの変換テーブル
	private static final short TRS_LEFT_ID[] = new short[]{
/*000*/	0,		0,		5,		4,		2,		3,		6,		10,		9,		7,
/*010*/	8,		0,		0,		15,		13,		16,		14,		20,		19,		17,
/*020*/	18,		0,		0,		0,		0,		0,		0,		0,		0,		0,
/*030*/	0,		0,		0,		0,		0,		0,		0,		0,		0,		0,
/*040*/	0,		0,		0,		0,		0,		0,		0,		0,		0,		0,
/*050*/	147,	51,		0,		54,		53,		85,		9,		84,		86,		63,
/*060*/	64,		65,		66,		75,		76,		77,		78,		79,		80,		81,
/*070*/	82,		59,		60,		61,		62,		71,		72,		73,		74,		56,
/*080*/	57,		55,		58,		67,		68,		69,		70,		88,		149,	90,
/*090*/	89,		92,		91,		93,		94,		95,		151,	97,		0,		0,
/*100*/	100,	0,		0,		0,		0,		0,		0,		0,		0,		112,
/*110*/	111,	109,	110,	116,	115,	113,	114,	0,		0,		122,
/*120*/	121,	120,	119,	0,		0,		0,		0,		152,	153,	131,
/*130*/	132,	129,	130,	137,	138,	133,	134,	139,	140,	135,
/*140*/	136,	144,	143,	141,	142,	145,	146,
	};

	//
	//	概要
	//	ワイド表示時は左側用のトランジションIDにすり替える
	//	
	//	引数
	//	isWide : [I/ ]ワイド表示か
	//	nTrsId : [I/ ]Transition ID
	//	
	//	戻り値
	//	変換後のTransition ID
	//
	public static int getTransitionId( boolean isWide, int nTrsId )
	{
		// The table has 147 entries, so only ids below 147 are remapped, and only in wide mode.
		// Every other id is returned as it is.
		return ( nTrsId < TRS_ID_CNT && isWide ) ? TRS_LEFT_ID[nTrsId] : nTrsId;
	}

	/**
	 * バイト配列の内容をログに出力する
	 * @param methodName ログのタグ
	 * @param buffer 出力するバイト配列
	 */
	public static void dbgPrintbyte( String methodName, byte[] buffer ) {
		dbgPrintbyte( methodName, buffer, 0 );
	}
	/**
	 * バイト配列の内容をindexから最大MAX_PRINT_LENGTHバイトまでログに出力する
	 * @param methodName ログのタグ
	 * @param buffer 出力するバイト配列
	 * @param index 出力開始位置
	 */
	public static void dbgPrintbyte( String methodName, byte[] buffer ,int index) {

		int length = buffer.length;

		Log.d( methodName, "buffer.length = " + length );

		// At most MAX_PRINT_LENGTH bytes from index are logged.
		if( ( length - index ) > MAX_PRINT_LENGTH )	{
			Log.d( methodName, "バッファーが大きすぎるため、出力を[" + index + "]～[" + ( index + MAX_PRINT_LENGTH ) + "]までに制限します" );
			length	= index + MAX_PRINT_LENGTH;
		}

		StringBuilder	stringBuffer	= new StringBuilder( MAX_PRINT_LENGTH * 30 );

		for( int i = index; i < length; i++ ){
			// Bytes are printed unsigned in hex without zero padding, so 0x0a appears as "a".
			stringBuffer.append( methodName ).append( "buffer[" ).append( i ).append( "] = " ).append( Integer.toString( buffer[ i ] & 0xff, 16 ) ).append( "\n" );
		}

		Log.d( methodName, stringBuffer.toString() );
	} // dbgPrintbyte
} // class BSLib
