/*
 * Holds the request parameters of the content being read and uses them to ask a server which title
 * to read next. The constructor copies each parameter from the map, turning missing ones into
 * empty strings, and derives a base URL from the cgi value; every request is that base plus a
 * script path. nsIsPossibleCP must run first, because nsSearchContents returns false unless it set
 * m_fNextSearchCP. nsSearchContents then splits the comma-separated reply into a NextParam and
 * picks a dialog type. nsInitializeNext moves the chosen title's values into the fields and
 * fetches a fresh VU and key for it.
 */
package jp.co.telteno.android.bsreader.common;

import java.util.HashMap;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSSearchContents
{
	/**
	 * Number of comma-separated values a next-search reply is split into; NextParam fills its
	 * fields only when given an array of exactly this length.
	 */
	private static final int NEXTSEARCH_PARAMITER        = 10;
	public  static final boolean RELEASE_VERSION_NEXT_SEARCH = false;

	/**
	 * Dialog types returned by nsMessageBox: cancel when no usable name came back, URL when the
	 * name is an http or https address, and read for any other name except "none".
	 */
	public  static final int NS_DIALOG_CSNCEL            = 0;
	public  static final int NS_DIALOG_URL               = 1;
	public  static final int NS_DIALOG_READ              = 2;
	
	/**
	 * Longest header line, in characters, that svGetKey will parse; a longer line stops the parse.
	 */
	private static final int DL_SESSION_MAX              = 256;
	
	public static final String PTAG_CGI                  = "cgi";
	public static final String PTAG_NAME                 = "name";
	public static final String PTAG_CPID                 = "cpid";
	public static final String PTAG_AID                  = "aid";
	public static final String PTAG_XID                  = "xid";
	public static final String PTAG_YID                  = "yid";
	public static final String PTAG_MIXED                = "mixed";
	public static final String PTAG_SCALE                = "scale";
	public static final String PTAG_VU                   = "vu";
	public static final String PTAG_KEY                  = "key";
	public static final String PTAG_IMEI                 = "imei";
	public static final String PTAG_IMSI                 = "imsi";
	public static final String PTAG_SSOID                = "ssoid";
	public static final String PTAG_ANDROIDID            = "androidid";
	public static final String PTAG_TELNO                = "telno";
	public static final String PTAG_SIMS                 = "sims";
	public static final String PTAG_RENC                 = "renc";
	
	public static final String SVCGI_KEY                 = "keygen.php";
	public static final String SVCGI_NEXT                = "r0004/nextsearch.php";
	
	public String  m_strCGI;
	public String  m_strNAME;
	public String  m_strCPID;
	public String  m_strAID;
	public String  m_strXID;
	public String  m_strYID;
	public String  m_strMIXED;
	public String  m_strSCALE;
	public String  m_strVU;
	public String  m_strKEY;
	public String  m_strIMEI;
	public String  m_strIMSI;
	public String  m_strSSOID;
	public String  m_strANDROIDID;
	public String  m_strTELNO;
	public String  m_strSIMS;
	public String  m_strRENC;
	
	/**
	 * Built once by the constructor from m_strCGI; each server request URL starts with it, and a
	 * null value makes the next-search requests return at once.
	 */
	public String  m_strBaseUrl             = null;
	public String  m_strDLUrl               = null;
	
	/**
	 * Indexed by the number after "#" in a reply message. nsMessageBox maps numbers that are too
	 * large or unparsable to entry 0, and nsSearchFailed passes #0 or #1.
	 */
	private String[] NSMSGBOX_BODY = { 
			ResourceString.getResString( ResString.NS_FAILED_MESSAGE ),
			ResourceString.getResString( ResString.NS_NOEXIST_MESSAGE ),
			ResourceString.getResString( ResString.NS_EXIST_MESSAGE )
	};
	private AbstractBSCanvas m_canvas       = null;
	
	public NextParam m_next                 = null;
	
	/**
	 * Set by nsIsPossibleCP; while it is false, nsSearchContents returns false without making any
	 * request.
	 */
	private boolean  m_fNextSearchCP        = false;
	private int      m_nNSDialogType;
	private String   m_strMesDialogBody     = null;
	
	private boolean  m_fContentsListMode1st = true;
	
	/**
	 * While true, nsGetNextInfo sends m_strContentsListName instead of m_strNAME as the name;
	 * clistRelease clears both.
	 */
	private boolean  m_fContentsListMode    = false;
	private String   m_strContentsListName  = null;
	
	public class NextParam
	{
		public String  m_strMes         = null;
		public String  m_strName        = null;
		public String  m_strAID         = null;
		public String  m_strBFTitle     = null;
		public String  m_strBFFlg       = null;
		public String  m_strBFLimit     = null;
		public String  m_strReqPoint    = null;
		public String  m_strOwnPoint    = null;
		public String  m_strXID         = null;
		public String  m_strMIXED       = null;

		/**
		 * Every field stays null unless the array has exactly NEXTSEARCH_PARAMITER entries.
		 */
		public NextParam(String[] param)
		{
			if(param.length == NEXTSEARCH_PARAMITER)
			{
				m_strMes      = param[0];
				m_strName     = param[1];
				m_strAID      = param[2];
				m_strBFTitle  = param[3];
				m_strBFFlg    = param[4];
				m_strBFLimit  = param[5];
				m_strReqPoint = param[6];
				m_strOwnPoint = param[7];
				m_strXID      = param[8];
				m_strMIXED    = param[9];
			}
		}
	}

	public BSSearchContents(AbstractBSCanvas canvas, String url, HashMap<String, String> paramlist)
	{
		String strWk;
		m_canvas  = canvas;
		strWk = paramlist.get(PTAG_CGI);
		if (strWk == null) {
			strWk = "";
		}
		m_strCGI  = strWk;
		strWk = paramlist.get(PTAG_NAME);
		if (strWk == null) {
			strWk = "";
		}
		m_strNAME  = strWk;
		strWk = paramlist.get(PTAG_CPID);
		if (strWk == null) {
			strWk = "";
		}
		m_strCPID  = strWk;
		strWk = paramlist.get(PTAG_AID);  
		if (strWk == null) {
			strWk = "";
		}
		m_strAID  = strWk;  
		strWk = paramlist.get(PTAG_XID);  
		if (strWk == null) {
			strWk = "";
		}
		m_strXID  = strWk;  
		strWk = paramlist.get(PTAG_YID);  
		if (strWk == null) {
			strWk = "";
		}
		m_strYID  = strWk;  
		strWk = paramlist.get(PTAG_MIXED);  
		if (strWk == null) {
			strWk = "";
		}
		m_strMIXED  = strWk;  
		strWk = paramlist.get(PTAG_SCALE);  
		if (strWk == null) {
			strWk = "";
		}
		m_strSCALE  = strWk;  
		strWk = paramlist.get(PTAG_VU);   
		if (strWk == null) {
			strWk = "";
		}
		m_strVU  = strWk;   
		strWk = paramlist.get(PTAG_KEY);  
		if (strWk == null) {
			strWk = "";
		}
		m_strKEY  = strWk;  
		strWk = paramlist.get(PTAG_IMEI); 
		if (strWk == null) {
			strWk = "";
		}
		m_strIMEI  = strWk; 
		strWk = paramlist.get(PTAG_IMSI); 
		if (strWk == null) {
			strWk = "";
		}
		m_strIMSI  = strWk; 
		strWk = paramlist.get(PTAG_SSOID); 
		if (strWk == null) {
			strWk = "";
		}
		m_strSSOID = strWk; 
		strWk = paramlist.get(PTAG_ANDROIDID);
		if (strWk == null) {
			strWk = "";
		}
		m_strANDROIDID = strWk; 
		strWk = paramlist.get(PTAG_TELNO);
		if (strWk == null) {
			strWk = "";
		}
		m_strTELNO = strWk; 
		strWk = paramlist.get(PTAG_SIMS);
		if (strWk == null) {
			strWk = "";
		}
		m_strSIMS = strWk; 
		strWk = paramlist.get(PTAG_RENC);
		if (strWk == null) {
			strWk = "";
		}
		m_strRENC = strWk; 
		
		int nPos = m_strCGI.lastIndexOf("/");
		try{
			m_strBaseUrl = m_strCGI.substring(0, nPos+1);
			nPos = m_strBaseUrl.lastIndexOf(m_strCPID);
			if(nPos != -1)
			{
				m_strBaseUrl = m_strBaseUrl.substring(0, nPos);
			}
			m_strBaseUrl = "http://" + m_strBaseUrl;
			m_strBaseUrl = m_strBaseUrl.replace("www2", "www"); 
		}catch(Exception e){
			m_strBaseUrl = "http://";
		}
	}

	/**
	 * Downloads the key script for the named title and scans its header lines. A line starting
	 * "VU:" or "KEY:" yields the text after the tag, up to the line end. Returns true and stores
	 * both values only when both tags were found. The download state is reset on every exit path,
	 * including when the bytes cannot become a String.
	 */
	protected boolean svGetKey(String strCPName) 
	{
		boolean fResult = true;
		m_canvas.m_async.dlBreak();
		
		StringBuilder strTemp = new StringBuilder( 512 );
		strTemp.append( m_strBaseUrl ).append( SVCGI_KEY );
		strTemp.append( "?name=" ).append( strCPName );
		if( m_strCPID != null  ){
			strTemp.append("&cpid=").append(m_strCPID);
		}
		
		byte [] pbDLDat = m_canvas.getFileDirect( strTemp.toString(), BSDef.DLFLG_DIRECT | BSDef.DLFLG_RETRYEND );
		
		String strVU = null; 
		String strKey = null; 
		String buf = null;
		
		try
		{
			buf = new String( pbDLDat );
		}catch( Exception e )
		{
			m_canvas.m_dl.resetDL();
			return false;
		}
		
		int nStartPos = 0;
		int nEndPos = 0;
		int nCRLF = -1;
		
		// The loop is bounded by the size the download object reports, not by buf's length.
		int nSize = m_canvas.m_dl.getSecSize();
		
		while( nStartPos < nSize ){
			nCRLF = BSLib.distanceOfCRLF( buf, nStartPos );
			if( nCRLF == -1 ){
				break;
			}
			
			nEndPos = nCRLF;
			// A line longer than DL_SESSION_MAX ends parsing, keeping any tags already found.
			if( ( nEndPos - nStartPos ) > DL_SESSION_MAX ){
				break;
			}
			
			if( ( nEndPos - nStartPos ) > 0 ){
				if( buf.indexOf( "VU:", nStartPos ) == nStartPos ){
					strVU  = buf.substring( nStartPos + 3, nEndPos );
				} else if( buf.indexOf("KEY:", nStartPos) == nStartPos ){
					strKey = buf.substring( nStartPos + 4, nEndPos );
				}
				// The next pass starts at the line break itself, so it sees a zero-length line and
				// takes the branch below.
				nStartPos = nEndPos;
			} else {
				// 空行（header終了）
				if( BSLib.isEndOfSessionHeader( buf, nStartPos ) ){
					break;
				}
				// Steps over the two-character line break when the header has not ended.
				nStartPos = nStartPos + 2;
			}
		}
		
		m_canvas.m_dl.resetDL();
		
		if((strVU == null) || (strKey == null))
		{
			fResult = false;
		}
		else
		{
			m_strVU  = strVU;
			m_strKEY = strKey;
		}

		return fResult;
	}
	
	/**
	 * Asks the server, in mode 1, whether next search is offered for this content, and caches the
	 * answer in m_fNextSearchCP. A value already held by the fast-boot buffer (anything but -1) is
	 * used instead of a request. The reply counts as yes only when it parses as the integer 1; a
	 * null download, unparsable text or any other number gives false.
	 */
	public boolean nsIsPossibleCP(int nViewerVersion)
	{
		if(m_strBaseUrl == null){
			return false;
		}
		boolean fResult = false;
		if(m_canvas.m_fb.getNextSearchBuf() != -1){
			fResult = BSLib.int2bool(m_canvas.m_fb.getNextSearchBuf());
			m_fNextSearchCP = fResult;
			return fResult;
		}
		m_canvas.m_async.dlBreak();
		// Concatenates digits: major 1, minor 2 and viewer version 35 give "123", since 35/10 is
		// 3.
		String strVersion = String.valueOf( BSDef.MAJOR_VER );
		strVersion = strVersion + String.valueOf( BSDef.MINOR_VER );
		strVersion = strVersion + String.valueOf( nViewerVersion / 10 );

		StringBuilder strTemp = new StringBuilder( 256 );
		strTemp.append( m_strBaseUrl ).append( SVCGI_NEXT );
		strTemp.append( "?mode=1" );
		if( m_strCPID != null  ){
			strTemp.append( "&cp=" ).append( m_strCPID );
		}
		strTemp.append( "&xid=" ).append( m_strXID );
		strTemp.append( "&ver=" ).append( strVersion );
		
		byte [] pbDLDat = m_canvas.getFileDirect( strTemp.toString(), BSDef.DLFLG_DIRECT );
		if( pbDLDat == null ){
			m_canvas.m_dl.resetDL();
			return false;
		}
		String buf = null;
		try
		{
			buf = new String( pbDLDat );
			if(Integer.parseInt(buf) == 1)
			{
				fResult = true;
			}
		}catch(Exception e) {}
		
		m_canvas.m_dl.resetDL();

		m_fNextSearchCP = fResult;

		return fResult;
	}
	
	/**
	 * Sends a mode 2 request with the current name, cp, xid and aid, and returns the raw reply
	 * text. Returns null when the base URL is unset or nothing was downloaded.
	 */
	public String nsGetNextInfo(int nViewerVersion)
	{
		if(m_strBaseUrl == null){
			return null;
		}
		String strVersion = String.valueOf( BSDef.MAJOR_VER );
		strVersion = strVersion + String.valueOf( BSDef.MINOR_VER );
		strVersion = strVersion + String.valueOf( nViewerVersion / 10 );

		m_canvas.m_async.dlBreak();
		
		StringBuilder strTemp = new StringBuilder( 256 );
		strTemp.append( m_strBaseUrl ).append( SVCGI_NEXT );
		strTemp.append( "?mode=2" );
		if( m_strCPID != null  ){
			strTemp.append( "&cp=" ).append( m_strCPID );
		}
		strTemp.append( "&name=" );
		strTemp.append( (m_fContentsListMode) ? m_strContentsListName : m_strNAME );
		strTemp.append( "&xid=" ).append( m_strXID );
		strTemp.append( "&aid=" ).append( m_strAID );
		strTemp.append( "&ver=" ).append( strVersion );
		
		byte [] pbDLDat = m_canvas.getFileDirect( strTemp.toString(), BSDef.DLFLG_DIRECT );
		if( pbDLDat == null ){
			m_canvas.m_dl.resetDL();
			return null;
		}
		String buf = null;
		
		try
		{
			buf = new String( pbDLDat );
		}catch(Exception e) {}
		
		return buf;
	}
	
	/**
	 * Splits the reply on commas into at most NEXTSEARCH_PARAMITER values, turning empty values
	 * into null, then builds m_next and records the dialog type. Returns true only when that type
	 * is not cancel. A missing reply, or one ending in "none", shows a failure message (#0 or #1)
	 * and returns false.
	 */
	public boolean nsSearchContents(int nViewerVersion)
	{
		if(!m_fNextSearchCP){
			return false;
		}
		String strWk = nsGetNextInfo(nViewerVersion);
		if(strWk == null){
			nsSearchFailed("#0");
			return false;	
		}
		if(strWk.endsWith("none"))
		{
			nsSearchFailed("#1");
			return false;	
		}
		String[] param = new String[NEXTSEARCH_PARAMITER];
		int nCountParam = 0;
		int nStartOfSearchBuffer = 0;
		// Example: "msg,,abc" yields "msg", null, "abc". When no comma follows, the rest of the
		// text is taken as the last value and strWk is set to null to end the loop, so the
		// remaining slots stay null.
		for (nCountParam=0; nCountParam<NEXTSEARCH_PARAMITER; nCountParam++)
		{
			param[nCountParam] = null;
			int nIndexOfSeparator = strWk.indexOf(",", nStartOfSearchBuffer);
			if (nIndexOfSeparator == -1)
			{
				try
				{
					param[nCountParam] = strWk.substring(nStartOfSearchBuffer);
				}catch(Exception e) {}
				strWk = null;
			}
			else
			{
				try
				{
					param[nCountParam] = strWk.substring(nStartOfSearchBuffer, nIndexOfSeparator);
				}catch(Exception e) {}
				nStartOfSearchBuffer = nIndexOfSeparator + 1;
			}
			if ((param[nCountParam] != null) && (param[nCountParam].length() == 0))
			{
				param[nCountParam] = null;
			}
			if ((strWk == null) || (strWk.length() < nStartOfSearchBuffer))
			{
				break;
			}
		}
		// A break during the first pass leaves the count at 0, so a reply with no comma at all is
		// reported as failure #0.
		if (nCountParam < 1)
		{
			nsSearchFailed("#0");
			return false;
		}
		
		// An empty first value falls back to message #1.
		if(param[0] == null)
		{
			param[0] = "#1";
		}
		
		m_next = new NextParam(param);
		
		m_nNSDialogType = nsMessageBox(m_next);
		
		if(m_nNSDialogType == NS_DIALOG_CSNCEL){
			return false;
		}
		return true;
	}
	
	/**
	 * Adopts the chosen next title. The name is always replaced; aid, xid and mixed are replaced
	 * only when the reply supplied them. It then fetches VU and key for the new name, reports
	 * ERRCODE_VUKEY on failure, and leaves contents-list mode. Does nothing until nsSearchContents
	 * or nsSearchFailed has set m_next.
	 */
	public void nsInitializeNext()
	{
		if(m_next != null)
		{
			m_strNAME = m_next.m_strName;
			if (m_next.m_strAID != null)
			{
				m_strAID = m_next.m_strAID;
			}
			if (m_next.m_strXID != null)
			{
				m_strXID = m_next.m_strXID;
			}
			if (m_next.m_strMIXED != null)
			{
				m_strMIXED = m_next.m_strMIXED;
			}
			if(!svGetKey(m_strNAME))
			{
				m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_VUKEY));
			}
			
			clistRelease();
		}
	}

	/**
	 * Sets m_strMesDialogBody from the message: "#n" picks entry n of NSMSGBOX_BODY, so "#2" gives
	 * the third entry and "#9" gives entry 0. Any other text is passed through
	 * BSLib.replaceCRLFString. The returned type depends only on the name, and a read dialog also
	 * calls startVibration(500) unless the canvas disables the notice.
	 */
	protected int nsMessageBox(NextParam next)
	{
		int nNSType = NS_DIALOG_CSNCEL;
		int nID = 0;
		
		m_strMesDialogBody = null;
		
		if(next.m_strMes != null)
		{
			if(next.m_strMes.startsWith("#"))
			{
				try{
					nID = Integer.parseInt(next.m_strMes.substring(1));
					if(nID >= NSMSGBOX_BODY.length)
					{
						nID = 0;
					}
					m_strMesDialogBody = NSMSGBOX_BODY[nID];
				}catch(Exception e)
				{
					m_strMesDialogBody = NSMSGBOX_BODY[0];
				}
			}
			else
			{
				m_strMesDialogBody = BSLib.replaceCRLFString(next.m_strMes);
			}
		}
			
		if(next.m_strName != null)
		{
			if(next.m_strName.startsWith("http://") || next.m_strName.startsWith("https://"))
			{
				nNSType = NS_DIALOG_URL;
			}
			else if(!next.m_strName.equals("none"))
			{
				nNSType = NS_DIALOG_READ;
			}
		}
		
		if((nNSType == NS_DIALOG_READ) && !(m_canvas.isDisenableNextbookNotifi()))
		{
			m_canvas.m_media.startVibration( 500 );
		}
		
		return nNSType;
	} 

	/**
	 * Builds a NextParam whose only value is the message id, so the name is null and the type is
	 * cancel. Only the message body is kept; the returned type is dropped, and m_nNSDialogType is
	 * left as it was.
	 */
	private void nsSearchFailed(String mesID){
		String[] atmp = new String[NEXTSEARCH_PARAMITER];
		atmp[0] = mesID;
		m_next = new NextParam(atmp);
		
		nsMessageBox(m_next);
		atmp = null;
	}
	
	/**
	 * Leaves contents-list mode and sets the first flag back to true.
	 */
	private void clistRelease()
	{
		m_strContentsListName = null;
		m_fContentsListMode = false;

		System.gc();
		
		m_fContentsListMode1st = true;
	}
	
	public boolean isContentsListMode()
	{
		return m_fContentsListMode;
	}
	
	public boolean isContentsListMode1st() {
		return m_fContentsListMode1st;
	}

	public void setContentsListMode1st(boolean ContentsListMode1st) {
		m_fContentsListMode1st = ContentsListMode1st;
	}
	
	public String getMesDialogBody() {
		return m_strMesDialogBody;
	}
	
	public int getNSDialogType() {
		return m_nNSDialogType;
	}
}
