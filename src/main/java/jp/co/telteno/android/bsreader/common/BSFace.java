/*
 * Parses a cover-header byte array into viewer settings: file version, file count, binding side,
 * viewer mode, clip and safety frame sizes, scroll, wide and rotation flags, and the optional
 * Flist. initFaceBin does all the parsing, and every getter only reflects what it stored. Version
 * bytes are read first because each checkFileVersion* comparison used later depends on them. The
 * story text, GUID and book index are static, so getStoryData overwrites them for every instance.
 * The menu and jump-table getters read from that shared index.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.List;
import java.util.Map;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.cs.CsImage;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.KomaExtentionData;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.rscrl.RscrlExtentionData;
import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

public class BSFace implements BSDef {
	public static final int STORYHEAD_OBFUSCATE_SIG = 2; /* 難読化署名(1bit) */
	public static final int STORYHEAD_OBFUSCATE_ID = 3; /* 難読化ID(15bit) */
	public static final int STORYHEAD_ATR = 4; /* 作品属性(4byte) */
	
	private static final int FACEATR_LEFTOPEN = 0x00000001;
	
	public static final int FACEATR_JPEG = 0x00000020;		//!< 表示モード(JPEG)
	public static final int FACEATR_RSCRL = 0x00000100;		//!< 表示モード(RSCRL)
	public static final int FACEATR_FLIST = 0x00004000;		//!< 表示モード(FLIST)
	public static final int FACEATR_BUNKO = 0x00002000;		//!< 表示モード(文庫モード)
	public static final int FACEATR_WIDERIGHT = 0x00200000; //!< Wideモード(右飛び出し)
	public static final int FACEATR_WIDELEFT = 0x00100000; //!< Wideモード(左飛び出し)
	
	private static final int FACEATR_FIXSCR = 0x00000200;
	private static final int FACEATR_FULLSCR = 0x00000400;
		
	public static final int FACEATR_CONDITION = 0x10000000;
	public static final int FACEATR_RSCRL_FREESCRL = 0x00040000;
	private static final int FACEATR_DISMOVMENU = 0x00008000;
	public static final int PAGEATR_NOFREESCRL = 0x20000000;
	
	public static final int BSATTR_RS3 = 2048; 
	
	public static final int STORYHEAD_PAGEMAX = 8;
		
	private static final int STORYHEAD_DATAINFOOFF = 40;
	private static final int STORYHEAD_DATAINFOLEN = 42;
			
	public static final int STORYHEAD_BAK_R = 20; /* 背表紙色(R) */
	public static final int STORYHEAD_BAK_G = 21; /* 背表紙色(G) */
	public static final int STORYHEAD_BAK_B = 22; /* 背表紙色(B) */
		
	public static final int STORYHEAD_EXTENTIONPAGE_COUNT = 32;
	public static final int STORYHEAD_EXTENTIONPAGE_OFFSET_COUNT = 34;
	public static final int STORYHEAD_MAJOR = 0;
	public static final int STORYHEAD_MINOR = 1;
	public static final int STORYHEAD_MASTERBIN = 34;
	private static final int DBTOTALFILE_MAX = 10000;
	private static final int STORYHEAD_TERMOFF = 44;
	private static final int STORYHEAD_TERMLEN = 46;
	private static final int STORYHEAD_TXTOFF = 48;
	private static final int STORYHEAD_TXTLEN = 50;
	private static final int STORYHEAD_IDOFF = 52;
	private static final int STORYHEAD_IDLEN = 54;
	
	private static final String CR_STR = "\r\n";
	
	private byte[] m_pbFaceBin = null;
	
	private int m_nMajorVer = 0;
	private int m_nMinorVer = 0;
	
	private int m_nViewerMode = 0;
	private int m_nFileMax = 0;
	private boolean m_fDisenableMoveMenu = false;
	private boolean m_fNoFreeScroll = false;
	private boolean m_fWideMode = false;
	private boolean m_fSmartphone = false;
	private boolean m_fConstRotation = false;
	
	private int m_nClipFrameW; 
	private int m_nClipFrameH; 
	private int m_nSafetyFrameW; 
	private int m_nSafetyFrameH; 
		
	private boolean isLeftBinding;
	
	private Flist m_flist = null;
	private static String m_strStoryinfo = null;
	private static byte[] m_pbGUID = null;
	private static BSBookIndex bookIndex = null;
	
	private boolean m_fExtention50 = false;
	
	/**
	 * 表紙Bin初期化
	 */
	public void initFaceBin(byte[] faceBin, BSMaster master)throws BSException{
		
		   
		// Bytes 4 and 5 hold the file version; they must be set before any checkFileVersion* call
		// below.
		m_nMajorVer =BSLib.getByte(faceBin, 4);
		m_nMinorVer =BSLib.getByte(faceBin, 5);
		
		// For example 5.3 passes, while 5.4 and 6.0 are rejected.
		if(!checkViewerVersion(m_nMajorVer,m_nMinorVer)){
			throw new BSException(ErrorCode.ERRCODE_FILEVERSION);
		}
		if((AbstractBSCanvas.getSulutionOption() == SolutionOptions.AU_DL) && !checkFileVersionOver(4, 3)){
			throw new BSException(ErrorCode.ERRCODE_TERMINAL);
		}
		
		// File count, later limited to DBTOTALFILE_MAX (10000) in checkContentsSize.
		m_nFileMax = BSLib.getShort(faceBin, 12);
		
		int faceAtr;
		faceAtr = BSLib.getInt(faceBin, 8);
		m_fDisenableMoveMenu = false;
		
		if ((faceAtr & FACEATR_DISMOVMENU) != 0){
			m_fDisenableMoveMenu = true;
		}
		
		isLeftBinding = false;
		if((faceAtr & FACEATR_LEFTOPEN) != 0){
			isLeftBinding = true;
		}
		
		// Must run before chkRotation, because checkTerm sets m_fSmartphone.
		checkTerm(faceBin);
		
		m_nViewerMode = 0;
		
		// Only a single mode bit matches a case: JPEG|RSCRL (0x120) matches none, leaves mode 0
		// and throws below.
		int nModebit = faceAtr & (FACEATR_RSCRL | FACEATR_JPEG | FACEATR_BUNKO);
		switch(nModebit){
			case FACEATR_JPEG:
				m_nViewerMode = MODE_JPEG;
			break;
			case FACEATR_RSCRL:
				m_nViewerMode = MODE_RSCRL;
			break;
			case FACEATR_BUNKO:
				m_nViewerMode = MODE_BUNKO;
			break;
		}
		
		if(m_nViewerMode == 0){
			throw new BSException(ErrorCode.ERRCODE_VIEWERMODE);
		}
		
		// Static story data is loaded only when no master is passed.
		if(master == null){
			getStoryData(this, faceBin, m_nMajorVer, m_nMinorVer, master);
		}
		
		// The term section begins with the total size (int) and, at +4, the maximum page size. If
		// its length is 0, both stay 0 and checkContentsSize throws.
		int nOff = BSLib.getShort(faceBin, STORYHEAD_TERMOFF);
		int nLen = BSLib.getShort(faceBin, STORYHEAD_TERMLEN);
		
		int sizeTotal = 0;
		int sizeMax = 0;
		
		if(nLen != 0){
			if(((m_nViewerMode != MODE_BUNKO) && (checkFileVersionOver(4, 0))) || ((m_nViewerMode == MODE_BUNKO) && (checkFileVersionOver(5, 2)))){
				m_nClipFrameW = BSLib.getShort(faceBin, nOff+STORYINFO_CLIPFRAME_W);
				m_nClipFrameH = BSLib.getShort(faceBin, nOff+STORYINFO_CLIPFRAME_H);
				
				m_nSafetyFrameW = BSLib.getShort(faceBin, nOff+STORYINFO_SAFETYFRAME_W);
				m_nSafetyFrameH = BSLib.getShort(faceBin, nOff+STORYINFO_SAFETYFRAME_H);
			}	
			sizeTotal = BSLib.getInt(faceBin, nOff);
			sizeMax = BSLib.getInt(faceBin, nOff + 4);
		}
		
		checkContentsSize(sizeTotal, sizeMax);
		
		if((m_nViewerMode == MODE_BUNKO)&&(!checkFileVersionOver(5, 2)) || ((m_nViewerMode != MODE_BUNKO)&&(!checkFileVersionOver(4, 0)))){
			boolean isFullScreen = false;
			if ((faceAtr & FACEATR_FULLSCR) != 0) {
				isFullScreen = true;
			}
			boolean isFixScreen = false;
			if ((faceAtr & FACEATR_FIXSCR) != 0) {
				isFixScreen = true;
			}
			// Full screen wins when both bits are set, giving 240x400.
			if (isFullScreen) {
				m_nClipFrameW = 240;
				m_nClipFrameH = 400;
			} else if (isFixScreen) {
				m_nClipFrameW = 240;
				m_nClipFrameH = 268;
			} else {
				if (AbstractBSCanvas.getSulutionOption() == SolutionOptions.PRIMEWORKS_STREAMING) {
					m_nClipFrameW = 240;
					m_nClipFrameH = 240;
				} else {
					m_nClipFrameW = 240;
					m_nClipFrameH = 260;
				}
				
			}
			// Legacy files have no separate safety frame, so it mirrors the clip frame.
			m_nSafetyFrameW = m_nClipFrameW;
			m_nSafetyFrameH = m_nClipFrameH;
		}
		
		// m_fNoFreeScroll is only ever set to true here, never reset.
		if(checkFileVersionOver(5, 0)){
			
			m_fExtention50 = false;
			if(KomaExtentionData.isConditionContens(m_nMajorVer, faceAtr))
				m_fExtention50 = true;
			
			if(RscrlExtentionData.isConditionContens(m_nMajorVer, faceAtr))
				m_fExtention50 = true;
			
			if((faceAtr & PAGEATR_NOFREESCRL) != 0){
				m_fNoFreeScroll = true;
			}
		}
		
		// checkFileVersionLarge is strict, so SoftBank RSCRL files at 4.3 or lower lose free
		// scroll, while 4.4 and later keep it.
		if((AbstractBSCanvas.getSulutionOption() == SolutionOptions.SOFTBANK_DL)&&(m_nViewerMode == MODE_RSCRL)&&(!checkFileVersionLarge(4, 3))){
			m_fNoFreeScroll = true;
		}
		
		// Runs after m_fNoFreeScroll is final, because chkRotation reads it.
		m_fConstRotation = chkRotation();
		m_fWideMode = chkWideMode(faceAtr);
		// CsImage is sized from the clip frame, so this must follow the frame setup above.
		Image.setCs(initCs(faceAtr));
		
		
		if(AbstractBSCanvas.getSulutionOption() == SolutionOptions.AU_DL){
			m_flist = null;
			// Extended Flist data is requested only for RSCRL files at 5.1 or later.
			boolean isGetExtentionFlist = checkFileVersionOver(5, 1);
			if(m_nViewerMode != MODE_RSCRL){
				isGetExtentionFlist = false;
			}
			m_flist = Flist.getFLIST(faceBin,isGetExtentionFlist);
		}
		
	}
	
	public boolean chkRotation(){
		// Constant rotation requires 5.3 or later, a smartphone terminal match in checkTerm, RSCRL
		// mode and free scroll allowed.
		return ( checkFileVersionOver(5, 3) && isSmartphone() && (m_nViewerMode == MODE_RSCRL) && (m_fNoFreeScroll == false));
	}
	
	private CsImage initCs(int faceAtr){
		// Returns null unless the file is 5.2 or later and the BSATTR_RS3 bit (2048) is set.
		if((checkFileVersionOver(5, 2))&&((faceAtr & BSATTR_RS3)!=0)){
			return new CsImage(m_nClipFrameW, m_nClipFrameH); 
		}
		return null;
	}
	
	private boolean chkWideMode(int faceAtr){
		return ( (faceAtr & (FACEATR_WIDELEFT|FACEATR_WIDERIGHT)) != 0);
	}
	
	/**
	 * Checks run in this order: maximum page size, then file count, then non-positive sizes; the
	 * first failure determines the error code.
	 */
	private void checkContentsSize(int sizeTotal, int sizeMax) throws BSException{
		if(sizeMax > PAGEFILE_SIZEMAX){
			throw new BSException(ErrorCode.ERRCODE_DATASIZE);
		}
		if(m_nFileMax > DBTOTALFILE_MAX){
			throw new BSException(ErrorCode.ERRCODE_CONTENTSSIZEOVER);
		}
		if(sizeMax <= 0 || sizeTotal <= 0){
			throw new BSException(ErrorCode.ERRCODE_ILLEGALCONTENTSSIZE);
		}
	}
	
	/**
	 * Fills the static story text, GUID and book index shared by all instances.
	 */
	public static void getStoryData(BSFace face, byte[] pbFace, int nMajorVer, int nMinorVer, BSMaster master){
		getStoryInfo(pbFace, nMajorVer, nMinorVer);
		getGUID(pbFace);   
		bookIndex = BSBookIndex.createInstance(pbFace, face, master);
	}
	
	private static void getStoryInfo(byte[] pbFace, int nMajorVer, int nMinorVer){
		int nOff;
		int nLen;

		/* 補足説明 */

		nOff = BSLib.getShort(pbFace,STORYHEAD_IDOFF);
		nLen = BSLib.getShort(pbFace,STORYHEAD_IDLEN);
		// When the text exists, two CRLFs are appended before the version block; when it is absent
		// or newString returns null, the text starts empty. The version and warning lines are
		// always appended, e.g. "...5.2" for version 5.2.
		if(nLen != 0){
			m_strStoryinfo = BSLib.newString(pbFace, nOff, nLen, true);
			if(m_strStoryinfo!=null){	
				m_strStoryinfo+=CR_STR+CR_STR;
			}else{
				m_strStoryinfo = "";
			}
			
		}
		else{
			m_strStoryinfo = "";
		}
		
		String strVersion = ResourceString.getResString(ResString.ABOUNT_CONTENTS_VERSION);
		String strWarning = ResourceString.getResString(ResString.ABOUNT_CONTENTS_WARNING);

		m_strStoryinfo += 	CR_STR+
					strVersion+nMajorVer+"."+nMinorVer+CR_STR+CR_STR+
					strWarning+CR_STR;
	}
	
	private static void getGUID(byte[] pbFace){
		// Reads the offset and length pair at bytes 56 and 58; a length of 0 clears the GUID to
		// null.
		int offset = BSLib.getShort(pbFace, 56);
		int length = BSLib.getShort(pbFace, 58);
		if(length != 0){
			m_pbGUID = new byte[length];
			System.arraycopy(pbFace, offset, m_pbGUID, 0, length);
		}else{
			m_pbGUID =null;
		}
	}
	
	private void checkTerm(byte[] faceBin) throws BSException
	{
		byte[] term;
		// The text section is a bitmap indexed by terminal ID; if it is empty, no check runs and
		// m_fSmartphone keeps its value.
		int nOff = BSLib.getShort(faceBin, STORYHEAD_TXTOFF);
		int nLen = BSLib.getShort(faceBin, STORYHEAD_TXTLEN);
		
		if(nLen != 0){
			term = new byte[nLen];
			System.arraycopy(faceBin, nOff, term, 0, nLen);
		}else{
			term = null;
		}
		
		if(term != null){
			int nTermCount;
			int idx;
			int termID;
			idx = 0;
			
			nTermCount = BSTerminalInfo.getTerminalCount();
			for(idx = 0; idx < nTermCount; idx++){
				termID = BSTerminalInfo.getTerminalID(idx);
				// termID >> 3 is the byte holding the bit: ID 19 lives in byte 2, so nLen must be
				// at least 3. The first matching terminal sets m_fSmartphone and stops the search.
				if(((termID >> 3) < nLen) && BSLib.getBit(term, 0, termID)){
					m_fSmartphone = BSTerminalInfo.isSmartphone(idx);
					break;
				}
			}
			// The loop ran to the end without a match, so no listed terminal is allowed.
			if(idx == nTermCount){
				throw new BSException(ErrorCode.ERRCODE_TERMINAL);
			}
		}
	}
	
	/**
	 * Viewer対応バージョン確認
	 * @param	_majorVer Viewerメジャーバージョン
	 * @param	_minorVer Viewerマイナーバージョン
	 * @return	ダウンロード対応ビューバージョンか？(true対応バージョン)
	 */
	static public boolean checkViewerVersion( int _majorVer, int _minorVer ) {
		return ((_majorVer < 5) || ((_majorVer == 5)&&(_minorVer <= 3)));
	}
	
	public boolean checkFileVersionLarge(int _majorVer, int _minorVer){
		// Strictly greater: a 4.3 file gives false for (4,3) but true for (4,2).
		return ((m_nMajorVer > _majorVer) || ((m_nMajorVer == _majorVer)&&(m_nMinorVer > _minorVer)));
	}
	
	public boolean checkFileVersionOver(int _majorVer, int _minorVer){
		// Inclusive: a 4.3 file gives true for (4,3).
		return ((m_nMajorVer > _majorVer) || ((m_nMajorVer == _majorVer)&&(m_nMinorVer >= _minorVer)));
	}

	public boolean checkFileVersionEqual(int _majorVer, int _minorVer) {
		return ((m_nMajorVer == _majorVer) && (m_nMinorVer == _minorVer));
	}
	
	public int getViewerMode(){
		return m_nViewerMode;
	}
	
	public int getFileMax(){
		return m_nFileMax;
	}
	
	public boolean isDisenableMoveMenu(){
		return m_fDisenableMoveMenu;
	}
	
	public boolean isNoFreeScroll(){
		return m_fNoFreeScroll;
	}
	
	public boolean isLeftBinding() {
		return isLeftBinding;
	}
	
	public  String getStoryinfo() {
		return m_strStoryinfo;
	}

	public  void setStoryinfo(String strStoryinfo) {
		m_strStoryinfo = strStoryinfo;
	}
	
	public static byte[] getGuid() {
		return m_pbGUID;
	}

	public int getClipFrameW() {
		return m_nClipFrameW;
	}

	public void setClipFrameW(int clipFrameW) {
		this.m_nClipFrameW = clipFrameW;
	}

	public int getClipFrameH() {
		return m_nClipFrameH;
	}

	public void setClipFrameH(int clipFrameH) {
		this.m_nClipFrameH = clipFrameH;
	}

	public int getSafetyFrameW() {
		return m_nSafetyFrameW;
	}

	public void setSafetyFrameW(int safetyFrameW) {
		this.m_nSafetyFrameW = safetyFrameW;
	}
	public int getSafetyFrameH() {
		return m_nSafetyFrameH;
	}
	
	public void setSafetyFrameH(int safetyFrameH) {
		this.m_nSafetyFrameH = safetyFrameH;
	}	

	public List<Map<String,String>> getMenuIndexData() {
		List<Map<String,String>> menuIndexData = null;
		try{
			// If bookIndex was never created, the NullPointerException is caught and null is
			// returned.
			menuIndexData = bookIndex.getMenuIndexData();
		}catch(NullPointerException e){
			menuIndexData=null;
		}
		return menuIndexData;
	}
	
	public short getJumpTablViewMode(int idx){
		// Unlike the page and koma getters, this lets a NullPointerException propagate. None of
		// the three catch an out-of-range index.
		return bookIndex.getJumpTableViewMode()[idx];
	}
	
	public short getJumpTablePage(int idx){
		short result=0;
		try{
			result=bookIndex.getJumpTablePage()[idx];
		}catch(NullPointerException e){
			result=0;
		}
			return result;
	}
	
	public short getJumpTableKoma(int idx){
		short result=0;
		try{
			result=bookIndex.getJumpTableKoma()[idx];
		}catch(NullPointerException e){
			result=0;
		}
			return result;
	}
	
	public void setFaceBin(byte[] faceBin){
		m_pbFaceBin = faceBin;
	}
	
	public byte[] getFaceBin(){
		return m_pbFaceBin;
	}

	public boolean isWideMode() {
		return m_fWideMode;
	}

	public boolean isExtention50() {
		return m_fExtention50;
	}
	
	public boolean isSmartphone(){
		return m_fSmartphone;
	}
	
	public boolean isRotation(){
		return m_fConstRotation;
	}

	public Flist getFlist()	{	return m_flist;		}
	/**
	 * A pack file exists only when initFaceBin ran under AU_DL and built an Flist.
	 */
	public boolean isPackFile()		{	return m_flist != null;	}	


}
