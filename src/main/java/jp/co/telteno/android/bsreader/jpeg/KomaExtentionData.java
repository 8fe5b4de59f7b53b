package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

/**
 * Holds one koma's extension section and the condition values used for branching between events.
 */
public class KomaExtentionData extends AbstractExtentionData {

	//拡張データ格納場所
	private byte[] extentionData = null; //拡張データ

	/** 条件の分岐に関する内容が含まれているか否かの判定
	 * 
	 * @param	majorVer	メジャーバージョン情報
	 * @param	faceAtr		フェイスアトリビュート
	 * @return	true		含まれていればtrueを返す
	 * 			false		含まれていなければfalseを返す
	 */
	public static boolean isConditionContens(int majorVer, int faceAtr)
	{
		//メジャーバージョンが5以上であること
		if(majorVer < 5){
			return false;
		}
		//条件分岐に関して必要なデータが含まれていること
		if(((faceAtr & 0x10000000)!=0) && ((faceAtr & 0x00000020)!=0)){
			return true;
		}
		return false;
	}
	
	/** 条件判定に必要なデータを設定する。
	 * 
	 * @param	offset	プログラムデータの開始位置
	 * @param	buffer プログラムデータ
	 */
	@Override
	public void getConditionParamater(int offset,byte[] buffer)
	{
		eventCondition = 0;
		eventTableNo   = 0;
		
		// Bytes 16 and 17 from offset are the same positions as KSTEP50_EXECEVENT_PARAM and
		// KSTEP50_CASETABLE_ELEMENT_NO in the 5.0 step block.
		eventCondition = BSLib.getByte(buffer, offset + 16);
		eventTableNo   = BSLib.getByte(buffer, offset + 17);
		
	}
	
	/** 拡張データの準備を行う。
	 * 
	 * @param	buffer 			拡張情報を含んでいる領域
	 * @param	sectionNumber 	解析するセクションの番号
	 * @return	true			内部情報を生成出来た場合はtrueを返す
	 * 			false			内部情報を生成出来なかった場合はfalseを返す
	 */
	@Override
	public boolean setUpExtensionData(byte[] buffer , int sectionNumber)
	{
		boolean result = false;
		this.controlFlagOffset   = 0;
		this.conditionFlagOffset = 0;
		
		//対象のセクションを探す
		int    offSet = 0;
		// Each section is a 4-byte size followed by that many bytes. Any size that does not fit
		// clears the data and returns false.
		for(int i=0;i < sectionNumber;i++)
		{
			int sectionSize = readSectionSize(buffer, offSet);
			if(sectionSize < 0){
				extentionData = null;
				return result;
			}
			offSet += (sectionSize + 4);
		}
		
		//拡張データを確保する
		int size = readSectionSize(buffer, offSet);
		// At least 8 bytes are needed for the two 4-byte offsets read below.
		if(size < 8){
			extentionData = null;
			return result;
		}
		// Step past the size field to the section body.
		offSet += 4;
		
		extentionData = new byte[size];
		System.arraycopy(buffer, offSet, extentionData, 0, size);
		
		//拡張データの内容が設定されているか調べる
		if(extentionData != null){
			this.controlFlagOffset   = BSLib.getInt(extentionData, 0);
			this.conditionFlagOffset = BSLib.getInt(extentionData, 4);
			result = true;
		}
		
		return result;
	}
	
	/** 指定位置のセクションサイズを取得する。
	 * 
	 * @param	buffer	拡張情報を含んでいる領域
	 * @param	offSet	セクションの開始位置
	 * @return	セクションサイズ。領域内に収まらない場合は-1
	 */
	private static int readSectionSize(byte[] buffer, int offSet)
	{
		// These checks keep getInt and the copy below inside the buffer. For example, with a
		// 20-byte buffer and offSet 4, the size can be at most 12.
		if(buffer == null || offSet < 0 || offSet > buffer.length - 4){
			return -1;
		}
		int size = BSLib.getInt(buffer, offSet);
		if(size < 0 || size > buffer.length - offSet - 4){
			return -1;
		}
		return size;
	}
	
	/**条件フラグの設定
	 * 
	 * @param	offset		条件フラグを更新するバイナリオフセット
	 * @return	true		条件を設定できた場合はtrueを返す
	 * 			false		条件を設定できなかった場合はfalseを返す
	 */
	@Override
	public boolean updateConditionFlag(int offset)
	{
		boolean result  = false;
		try{
			// Without extension data, or on any exception, this returns false.
			if(!exsitExtentionData()){
				result = false;
			}else{
				abstractUpdateConditionFlag(offset, extentionData);
				result = true;
			}
			
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**条件分岐の判定
	 * 
	 * @param eventNo		実行するイベント番号
	 * @param eventParam	実行するイベントパラメータ
	 * @return	判定を実行できた場合はtrue
	 */
	@Override
	public boolean judgmentCondition(PointerInt eventNo,PointerInt eventParam)
	{
		boolean result  = false;
		try{
			// This runs even when extentionData is null, and any exception thrown becomes false.
			abstractJudgmentCondition(eventNo, eventParam, extentionData);
			result = true;
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**条件の判定を行う必要があるかチェックする。
	 * 
	 * @return	true 条件の判定設定が含まれているコマの場合はtrue
	 * 			false 上記以外の場合はfalse
	 */
	@Override
	public boolean isJudgmentCondition()
	{
		//拡張データが存在し、判定条件が設定されている場合のみ判定が必要
		if(exsitExtentionData() && eventCondition != 0){
			return true;
		}
		return false;
	}
	
	/** 拡張データの容量を取得する
	 * 
	 * @return	拡張データの容量
	 */
	@Override
	public int getExtentionDataSize()
	{
		return (extentionData==null) ? 0 : extentionData.length;
	}
	
}
