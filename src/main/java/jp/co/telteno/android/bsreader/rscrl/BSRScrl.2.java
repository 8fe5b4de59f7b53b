package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDBHelper;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDBUtil;
import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSAsync;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public class BSRScrl implements BSDef {
    protected int                 m_nFrameMax;
    private long m_nRScrlKeyDownEventTime;
    private BSComposite        m_master;
    public int                 m_nBalloonIndex;

    private boolean m_fRScrlSeqScrl;
    private AbstractBSViewer   m_parent;
    private int                m_nScaleFit;
    private int                m_nScale;
    private BSTouch            m_Touch;
    private AbstractBSCanvas   m_canvas;
    private BSError            m_error;
    private BSMenu             m_menu;
    private BSFace             m_face;
    private byte[]             m_bBalloonList;
    private ExtentionPage      m_rscrlExtentionPage;
    private RscrlExtentionData m_rscrlExtensionData;
    private boolean            m_fRScrlViewerResult;
    private boolean            m_fScrollBack;
    private AbstractBSAsync    m_async;
    private int                m_nRScrlBank;
    public BSRScrlZoom         m_rscrlZoom;
    private int                m_nPageNo;
    private boolean            m_fRScrlSecScrlEndMes;
    private boolean            m_fRScrlSecScrlBeginMes;
    private int                m_nEventcodeId;
    private int                m_nEventcodeParam;
    public boolean             m_fEnableOffscr[];
    private int                m_ptPageOff[][];
    private BSBookmark         m_bmk;

    private void optionMenuRScrlview() {
        int nCode = m_canvas.getActionOptionMenuCode();
        if (nCode >= 0) {
            ResOptionMenu optmenu[] = ResOptionMenu.values();
            switch (optmenu[nCode]) {
                case MENU_CHCONTENTS:
                    if (m_face.isDisenableMoveMenu() == false ) {
                        if (m_menu.procMovemenu(m_nPageNo)) {
                            setUpdate(true);
                        }
                    }
                    break;

                case MENU_MAINMENU:
                    BookmarkDetail detail = createRScrlSaveBookmarkDetail();
                    int result = m_menu.procMainmenu(detail);
                    switch (result) {
                        case 1:
                        {
                            int nPage;
                            if (m_master != null) {
                                nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                            } else {
                                nPage = m_menu.getJumpTablePage() - 1;
                            }
                            rscrlPagejump(nPage);
                            break;
                        }
                        case 4:
                            m_fRScrlViewerResult = false;
                            setProcLoop(getProcSP() - 1, false);
                            m_canvas.exit();
                            break;

                        case 3:
                            rscrlUseBookmarkJump(null);
                            break;
                        default:
                            break;
                    }
                    setUpdate(true);
                    break;

                case MENU_BMKSAVE:
                    saveBookmark(1, true);
                    m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
                    break;
                case MENU_BMKJUMP:
                    BookmarkDBHelper m_dbHelper = new BookmarkDBHelper(m_parent, 5, 3, 0);
                    BookmarkDBUtil db = new BookmarkDBUtil(m_dbHelper);

                    long m_bookmarkBaseID = db.selectBookmark(BSFace.getGuid());
                    if (m_bookmarkBaseID != 0) {
                        BookmarkDetail selectDetail = db.selectBookDetail(m_bookmarkBaseID, 1);
                        if (selectDetail == null) {
                            m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
                        } else {
                            rscrlUseBookmarkJump(selectDetail);
                        }
                    } else {
                        m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_NO_EXISTS));
                    }
                    db.close();
                    break;

                case MENU_SEGMENTJUMP:
                    if (m_menu.procSelectMenu(optmenu[nCode]) == 1) {
                        int nPage;
                        if (m_master != null) {
                            nPage = m_master.getIndexPageNo(m_menu.getJumbTableViewMode(), m_menu.getJumpTablePage(), m_menu.getJumpTableKoma());
                        } else {
                            nPage = m_menu.getJumpTablePage() - 1;
                        }
                        rscrlPagejump(nPage);
                    }
                    break;
                case MENU_ZOOM:
                    if (m_rscrlZoom != null) {
                        if (m_rscrlZoom.procRScrlZoom()) {
                            setUpdate(true);
                            repaint();
                        }
                    }
                    break;
                case MENU_HELP:
                case MENU_SETTINGS:
                case MENU_PROPERTY:
                    m_menu.procSelectMenu(optmenu[nCode]);
                    break;
                case MENU_WHOLE_PAGE_ON:
                case MENU_WHOLE_PAGE_OFF:
                    chgRScrlWholePage();
                    break;
                case MENU_SEQSCRL_ON:
                case MENU_SEQSCRL_OFF:
                    chgRScrlSeqScrl();
                    break;

                case MENU_ORIENTATION_ON:
                    m_canvas.setRotationable(true);
                    m_parent.startOrientation();
                    break;

                case MENU_ORIENTATION_OFF:
                    m_canvas.setRotationable(false);
                    m_parent.stopOrientation();
                    break;


                case MENU_END:
                    m_fRScrlViewerResult = false;
                    setProcLoop(getProcSP() - 1, false);
                    m_canvas.exit();
                    break;

                default:
                    break;
            }
            m_canvas.resetActionOptionMenuCode();
        }
    }

    public void rscrlUseBookmarkJump(BookmarkDetail detail) {

        boolean sucecc = false;
        if (detail == null) {
            sucecc = m_bmk.setUseBookmarkInfo();
        } else {
            sucecc = m_bmk.setUseBookmarkInfo(detail);
        }


        // the bookmark lies in another segment: switch segments if possible
        if (sucecc == false && m_master.chengeSegment(4)) {
            m_fRScrlViewerResult = true;
            setProcLoop(getProcSP() - 1, false);
            return;
        }

        rscrlBookmarkPagejump();
    }

    private void rscrlBookmarkPagejump() {

        boolean flag = m_bmk.isBkmkScrlFlag();
        boolean fl = false;
        if (m_fRScrlSeqScrl != flag) {
            fl = true;
            m_fRScrlSeqScrl = flag;

        }

        if (m_rscrlExtensionData != null)
            m_rscrlExtensionData.loadConditionFlag(m_bmk.getBkmkConditionFlag());
        rscrlPagejump(m_bmk.getBkmkFileNo(), m_bmk.getBkmkStep(), m_bmk.getBkmkOffset(), true);

        if (fl) {
            if (flag) {
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    private void optionMenuRScrlballoon() {
		 
    	if(AbstractBSCanvas.getSulutionOption()==SolutionOptions.SOFTBANK_DL){
    		SBMoptionMenuRScrlballoon();
    	} else{            
	        int nCode = m_canvas.getActionOptionMenuCode();
	        
	        if (nCode >= 0) {
	            ResOptionMenu optmenu[] = ResOptionMenu.values();
	            switch (optmenu[nCode]) {
	                case ESC_KEY:
	                    rscrlEndBalloon();
	                    setProcLoop(getProcSP() - 1, false);
	                    break;
	
	                case BS_KEY:
	                    if (isScrlBalloonClickEvent() == true) {
	                        int nBaloon = m_bBalloonList[m_nBalloonIndex];
	                        if (getScrlClickEventCode(nBaloon) == true) {
	                            setupRScrlevent(m_nEventcodeId, m_nEventcodeParam);
	                        }
	                    }
	                    break;
	
					default:
						break;
	            }
	
	            m_canvas.resetActionOptionMenuCode();
	        }
        }
    }

    private void SBMoptionMenuRScrlballoon() {	
        int nCode = m_canvas.getActionOptionMenuCode();
        
        if (nCode >= 0) {
            ResOptionMenu optmenu[] = ResOptionMenu.values();
            switch (optmenu[nCode]) {
                case MENU_CHCONTENTS:
                case MENU_BMKJUMP:
                case MENU_SEGMENTJUMP:
                    rscrlEndBalloon();
                    setProcLoop(getProcSP() - 1, false);
                    return;
                case MENU_END:
                    m_fRScrlViewerResult = false;
                    setProcLoop(getProcSP() - 1, false);
                    m_canvas.exit();
                    break;
                case MENU_BMKSAVE:
                    saveBookmark(1, true);
                    m_canvas.showMessage(ResourceString.getResString(ResString.BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE));
                    break;
                case MENU_MAINMENU:
                    BookmarkDetail detail = createRScrlSaveBookmarkDetail();
                    m_menu.procMainmenu(detail);
                    break;
                case MENU_HELP:
                case MENU_SETTINGS:
                case MENU_PROPERTY:
                    m_menu.procSelectMenu(optmenu[nCode]);
                    break;
                case MENU_ORIENTATION_ON:
                    m_canvas.setRotationable(true);
                    m_parent.startOrientation();
                    break;
                case MENU_ORIENTATION_OFF:
                    m_canvas.setRotationable(false);
                    m_parent.stopOrientation();
                    break;
                default:
                    break;
            }
            m_canvas.resetActionOptionMenuCode();
        }
    }
    
    private void nextRScrlStep() {
        if (setupRScrlScroll(0)) {
            setScroll(true);
            m_fScrollBack = false;
        } else if (ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)) {
            rscrlExpandPageRestore();
        } else {
            nextRScrlPage();
        }
    }

    private boolean rscrlPagejump(int moveNo) {
        boolean ret = false;
        int nPage = moveNo;
        if (m_master != null) {
            int chk = m_master.checkSegmentJump(m_nPageNo, nPage);
            if (chk == 0) {
                ret = m_master.chengeSegment(3);
                if (ret) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                    return ret;
                }
            }
            nPage = m_master.getSegmentPageNo();

        }
        if ((nPage != m_nPageNo) || m_face.getFileMax() == 1) {
            ret = rscrlPagejump(nPage, 0, null);
        }
        return ret;
    }

    private boolean isRepeatedlyKeyEvent(){
       boolean flag;

        if((System.currentTimeMillis() - this.m_nRScrlKeyDownEventTime) < 2000){
            flag = false;
        }else{
            m_nRScrlKeyDownEventTime = System.currentTimeMillis();
            flag = true;
        }
        return flag;
    }

    private int chgRScrlAssignKeycode(int keycode) {
        int nKeycode;
        nKeycode = keycode;

        return nKeycode;
    }

    //------------------------------------------------------------------
    // Functions for Setup RScrl
    //------------------------------------------------------------------
    private boolean nextRScrlPage() {
        m_Touch.setTouchEventEnable(false);
        boolean fResult = false;
        
        if ((m_face.getFileMax() - 1) > m_nPageNo) {
            m_canvas.setRotationWaitProcess(true);
            boolean fNowSeqscrl = m_fRScrlSeqScrl;
            int nFileNo = m_nPageNo + 1;  	
       
            int ret = 0;
            ret = m_async.asyncGetFile(nFileNo, false);

            
            if (ret != 0 && ret != 1) {
                m_error.procError(new BSException(ret));
                return false;
            }
            if (ret == 0) {    // ページが途中				
				m_canvas.showProgressBar(true); 	
				if (!(m_async.asyncWait(nFileNo, true))) {	
                    m_canvas.showProgressBar(false);

                    m_Touch.setTouchEventEnable(true);
                    return false;
                }
            }
            m_canvas.showProgressBar(false);
            
            if (setupRScrlPage(nFileNo) == false) {	
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
            }

            m_canvas.setRotationWaitProcess(false);
            onRScrlRotaiton(); 
            
            setupRScrlFrame(m_nRScrlBank, 0, 1);
            setRScrlConstSeqScrl();
            saveBookmark(0, false);
            
            m_fEnableOffscr[m_nRScrlBank] = true;
            
            renderRScrl(true);

            nextRScrlFrame();

            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            setupRScrlWaitTimeAutoStep();
            setUpdate(true);
            setRScrlSecScrlMesable(fNowSeqscrl);
            if (m_Touch.m_fTouchNext) {
                setupRScrlSeqScrl();
            }
        } else {
            // 最終ページ
            fResult = true;
            if ((m_master != null) && (m_master.getSegmentNo() + 1 < m_master.getSegmentCount())) { 
                boolean result = m_master.chengeSegment(1);
                if (result) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                }
            } else {
                m_menu.selContentsFinish();
            }
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return fResult;
    }

    private boolean prevRScrlPage() {
        m_Touch.setTouchEventEnable(false);
        boolean result = false;
        if (m_nPageNo > 0) { 
            m_canvas.setRotationWaitProcess(true);
            int nFileNo = m_nPageNo - 1;
            boolean fNowSeqscrl = m_fRScrlSeqScrl;



            int ret =  m_async.asyncGetFile(nFileNo, true); 

            if( ret != 0 && ret != 1){
            	m_error.procError(new BSException(ret));
            	return false;
            }
           	if(ret == 0){
                    m_canvas.showProgressBar(true);
                    if(!m_async.asyncWait(nFileNo, true)){
                    m_canvas.showProgressBar(false);

                    m_Touch.setTouchEventEnable(true);
                    return false;
                }
           	}
            m_canvas.showProgressBar(false);

            if (setupRScrlPage(nFileNo) == false) { 
                m_error.procError(new BSException(ErrorCode.ERRCODE_DL));
            }

            m_canvas.setRotationWaitProcess(false);
            onRScrlRotaiton(); 

            if (m_Touch.m_fTouchPrev) {
                setupRScrlFrame(m_nRScrlBank, 0, 1);
            } else {
                setupRScrlFrame(m_nRScrlBank, m_nFrameMax - 1, -1);
                if (m_nScaleFit > m_nScale) {
                    int ptOff[] = new int[2];
                    BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
                    int nFrame = getRScrlAreaFrameNo(m_nFrameMax - 1, ptOff, 1);
                    setupRScrlFrame(m_nRScrlBank, nFrame, -1);
                }
            }
            setRScrlConstSeqScrl();
            saveBookmark(0, false);
            m_fEnableOffscr[m_nRScrlBank] = true;
            renderRScrl(true);

            nextRScrlFrame();

            setupRScrlInsideEvent();
            setupRScrlSndEndAutoStep();
            setupRScrlWaitTimeAutoStep();
            setUpdate(true);
            setRScrlSecScrlMesable(fNowSeqscrl);
            if (m_Touch.m_fTouchPrev) {
                setupRScrlSeqScrl();
            }
        } else {
            // 先頭ページ
            result = true;
            if ((m_master != null) && (m_master.getSegmentNo() > 0)) { 
                boolean fresult = m_master.chengeSegment(2);
                if (fresult) {
                    setProcLoop(getProcSP() - 1, false);
                    m_fRScrlViewerResult = true;
                }
            } else {
                nextRScrlFrame();
            }
        }
        setUpdate(true);
        m_Touch.setTouchEventEnable(true);
        return result;
    }
}
