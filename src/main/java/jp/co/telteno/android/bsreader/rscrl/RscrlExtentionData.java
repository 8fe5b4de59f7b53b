/*
 * Reads event-condition data for RS content from a page buffer and passes the flag areas it
 * locates to the base class's processing. The condition and table number come from fixed offsets
 * past the event block start. The control and condition flag areas are found through relative
 * offsets stored in the event header.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.extentiondata.AbstractExtentionData;
import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

public class RscrlExtentionData extends AbstractExtentionData{
	
	String methodName = null;
	
	public static boolean isConditionContens(int majorVer,int faceAtr){
		// Requires major version 5 or above and both attribute bits 0x10000000 and 0x100 set.
		if(majorVer < 5){
			return false;
		}
		
		if( ((faceAtr & 0x10000000) == 0 )|| ((faceAtr & 0x100) == 0)){
			return false;
		}
		return true;
	}
	
	public void getConditionParamater(int pgDat,byte[] PageBuf){
		eventCondition = 0;
		eventTableNo = 0;
		eventCondition = BSLib.getByte( PageBuf, pgDat + EVTBLK50_CONDITION );
		eventTableNo   = BSLib.getByte( PageBuf, pgDat + EVTBLK50_TBLNO );
	}
	
	/**　ＦＬＡＧデータ編集 */
	public boolean updateConditionFlag(int nPageIndex, byte[] PageBuf, int pgDat) {
		// A negative block start, or any exception while reading, returns false. The stored offset
		// is relative to pgDat.
		if(pgDat < 0)
			return false;
		
		try{
			int nControlFlagOffset = BSLib.getInt(PageBuf, pgDat + EVENTHEAD_CTRLFLGS_OFF);
			controlFlagOffset = pgDat + nControlFlagOffset;
			abstractUpdateConditionFlag( nPageIndex, PageBuf );
		}catch(Exception e){
			return false;
		}
		
		return true;
	}

	public boolean judgmentCondition(PointerInt eventNo, PointerInt tableNo,
			byte[] PageBuf, int pgDat) {

		if(pgDat < 0)
			return false;
			
			try{
				int Offset = BSLib.getInt(PageBuf, pgDat + EVENTHEAD_CONDITIONFLGS_OFF);
				// A zero offset means the event has no condition flags.
				if(Offset == 0)return false;
				
				conditionFlagOffset = pgDat + Offset;
				abstractJudgmentCondition(eventNo,tableNo,PageBuf);
			}catch(Exception e){
				return false;
			}
			
			return true;	
	}
	
	public boolean isJudgmentCondition(){
		if(eventCondition == 0){
			return false;
		}
		
		return true;
	}
}
