package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.composite.BSMaster;
import jp.co.telteno.android.bsreader.extentionpage.ExtentionPage;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSRScrl implements BSDef {

    protected int			m_nFrameNoBkup;

    private boolean			m_fRScrlSeqScrl;

    private int				m_nEventHead;
    private	BSFace			m_face;
    private	byte[]			m_pbPage;

    private short[]			m_nSeqscrlIconId;

    private long	  		m_lnRScrlSeqScrlIconTime;
    private boolean 		m_fLeftBinding;
    private AbstractBSCanvas		m_canvas;
    private BSCanvasImage	m_BSImage;
    private final int[][]	m_nSeqScrolIconID;
    private boolean 		m_fRScrlSecScrlBeginMes;
    private boolean 		m_fRScrlSecScrlEndMes;
    private BSComposite		m_master;
    private int[]			m_rcDisp;
    private boolean 		m_fRScrlConstSeqScrl;
    private int[][]			m_ptDispOff;
    private int				m_nPageNo;
    private int[]			m_rcScrDisp;
    private boolean 		m_fScrollBack;
    private	ExtentionPage 	m_rscrlExtentionPage;
    private int 			m_nRScrlBank;
    private int[][] 		m_ptPageOff;
    private int				m_nScale;
    private int[]			m_rcZoomDisp;
    private int 			m_nZoom;
    private int[]			m_nFrameNo;
    private int[]			m_ptPageOffBkup;

    private static final int[][] SEQSCRLICON_OFF;

    public int[][] m_rcPlaneRect;

    protected  void setPageOffset(int[] pt, int bank) {
        BSLib.copyPOINT(m_ptPageOff[bank], pt);
        calcPageToDisp(pt, m_ptDispOff[bank]);
    }

    private int prevRScrlAreaFrameViewer(int[] pptOff) {
        int nFrame = m_nFrameNo[m_nRScrlBank];
        int nNowFrame;

        int[] ptOff = new int[2];
        BSLib.copyPOINT(ptOff, m_ptPageOff[m_nRScrlBank]);
        nNowFrame = getRScrlAreaFrameNo(nFrame, ptOff, 1);
        if(nNowFrame > 0) {
            nNowFrame--;
            getRScrlFramePoint(nNowFrame, pptOff);
            nNowFrame = getRScrlAreaFrameNo(nNowFrame, pptOff, 1);
            getRScrlFramePoint(nNowFrame, pptOff);
        } else {
            nNowFrame = -1;
        }
        return nNowFrame + 1;
    }

    private void exitRScrlSeqScrl() {
        m_fRScrlSecScrlEndMes = true;
        getNextStepRScrlSeqScrl();
        nextRScrlFrame2( m_ptPageOffBkup, m_nFrameNoBkup );

        m_fScrollBack = false;
        if(setupRScrlScroll( 2 )){
            setScroll( true );
        }
    }

    private boolean scrlRScrlSeqScrl(int nVeccode)
    {
        int[] ptOff = new int[2];
        int nRet;

        nRet = rscrlSeqscrlVecCalc(nVeccode, ptOff, m_nRScrlBank);

        if(nRet == 4) {
            return false;
        } else if(nRet == 1) {

            setRScrlSeqScrlIcon( m_nRScrlBank );

            return true;
        } else {
            nextRScrlFrame2(ptOff, -1 );

            if( setupRScrlScroll( 2 )){
                setScroll( true );
            }

            setRScrlSeqScrlIcon( m_nRScrlBank ^ 1 ) ;
            return true;
        }
    }

    private int	rscrlSeqscrlVecCalc(int veccode, int[] pptOff, int bank)
    {
        boolean	ret;
        int vecA, vecB;

        vecA = (m_face.isWideMode())? (veccode + 1) & 3 : veccode;
        ret = rscrlSeqscrlVecScrl(vecA, pptOff, bank);

        if(!ret) {
            if (veccode == 1 || veccode == 3) {
                return 1;
            }
            if (veccode != 0 && veccode != 2) {
                return 0;
            }

            // Slide across to the next strip of the page
            vecB = (vecA + ((m_fLeftBinding)? 3 : 1)) & 3;
            vecA = (vecA + 2) & 3;

            ret = rscrlSeqscrlSlideScrl(vecA, vecB, pptOff, bank);

            if(!ret) {
                return 4;
            } else {
                return (m_fLeftBinding)? 3 : 2;
            }
        }
        return 0;
    }

    private boolean rscrlSeqscrlVecScrl(int vec, int[] pptOff, int bank)
    {
        int		x,y;
        int[] rcDsp = new int[4];
        int		scrlSpd;

        /* Start from the current page offset */
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];
        scrlSpd	= 80;
        if(m_nScale > 100){
            scrlSpd = scrlSpd * 100 / m_nScale;
        }

        BSLib.copyRECT(rcDsp, m_rcZoomDisp);

        switch(vec){
            case 0:
                if(rcDsp[2] + x >= m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2])
                    return false;

                x += scrlSpd;
                if( (rcDsp[2] + x) > (m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2]))
                {
                    x = m_rcPlaneRect[0][0] + m_rcPlaneRect[0][2] - rcDsp[2];
                }
                break;

            case 1:
                if (y <= m_rcPlaneRect[0][1]) {
                    return false;
                }
                y -= scrlSpd;
                if (y < m_rcPlaneRect[0][1]) {
                    y = m_rcPlaneRect[0][1];
                }
                break;

            case 2:
                if (x <= m_rcPlaneRect[0][0]) {
                    return false;
                }
                x -= scrlSpd;

                if (x < m_rcPlaneRect[0][0]) {
                    x = m_rcPlaneRect[0][0];
                }
                break;

            case 3:
                if (rcDsp[3] + y >= m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3]) {
                    return false;
                }

                y += scrlSpd;

                if ((rcDsp[3] + y) > (m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3])) {
                    y = m_rcPlaneRect[0][1] + m_rcPlaneRect[0][3] - rcDsp[3];
                }
                break;
        }

        if((pptOff) != null){
            BSLib.setPOINT(pptOff, x, y);
        }

        return true;
    }

    private boolean rscrlSeqscrlSlideScrl(int vecA, int vecB, int[] pptOff, int bank)
    {
        int[] rcPln = new int[4];
        int x;
        int y;
        int	dx;
        int dy;
        int		scrlSpd;

        /* Start from the current page offset */
        x = m_ptPageOff[bank][0];
        y = m_ptPageOff[bank][1];

        BSLib.copyRECT(rcPln, m_rcPlaneRect[0]);

        dx = m_rcZoomDisp[2];
        dy = m_rcZoomDisp[3];

        scrlSpd = 220;
        if(m_nScale > 100) {
            scrlSpd = scrlSpd * 100 / m_nScale;
        }

        /* Check If end of scroll */
        switch(vecB){
            case 0:
                if( (x + dx) >= (rcPln[0] + rcPln[2])) {
                    return false;
                }
                x += scrlSpd;
                if( (x + dx) >= (rcPln[0] + rcPln[2])) {
                    x = rcPln[0] + rcPln[2] - dx;
                }
                break;

            case 1:
                if( y <= rcPln[1] ) {
                    return false;
                }
                y -= scrlSpd;
                if (y <= rcPln[1]) {
                    y = rcPln[1];
                }
                break;

            case 2:
                if( x <= rcPln[0] ) {
                    return false;
                }
                x -= scrlSpd;
                if( x <= rcPln[0]) {
                    x = rcPln[0];
                }
                break;

            case 3:
                if( (y + dy) >= (rcPln[1] + rcPln[3])) {
                    return false;
                }
                y += scrlSpd;
                if ((y + dy) >= (rcPln[1] + rcPln[3])) {
                    y = rcPln[1] + rcPln[3] - dy;
                }
                break;
        }

        switch(vecA){
            case 0:
                if( rcPln[2] < dx ) {
                    x = rcPln[0] + (rcPln[2] - dx )/2;
                } else {
                    x = rcPln[0] + rcPln[2] - dx;
                }
                break;
            case 1:
                if( rcPln[3] < dy ) {
                    y = rcPln[1] + (rcPln[3] -dy)/2;
                } else {
                    y = rcPln[1];
                }
                break;
            case 2:
                if( rcPln[2] < dx ) {
                    x = rcPln[0] + (rcPln[2] - dx)/2;
                } else {
                    x = rcPln[0];
                }
                break;
            case 3:
                if( rcPln[3] < dy ) {
                    y = rcPln[1] + (rcPln[3] - dy)/2;
                } else {
                    y = rcPln[1] + rcPln[3] - dy;
                }
                break;
        }

        if((pptOff) != null) {
            BSLib.setPOINT(pptOff, x, y);
        }

        return true;
    }

    private void showMessage(String msg) {
        m_canvas.showMessage(msg);
    }

    private void showMessageSeqScrlStart() {}

    private void showMessageSeqScrlEnd() {}

    private void showMessageConstSeqScrl() {
        showMessage(ResourceString.getResString(ResString.RSCRL_SEQSCRL_CONST_MESSAGE));
    }

    private boolean endRScrlSeqScrlMesbox() {
        if(m_fRScrlSecScrlEndMes) {
            m_fRScrlSecScrlEndMes = false;
            showMessageSeqScrlEnd();
            setUpdate( true );
            return true;
        }

        return false;
    }

    private boolean beginRScrlSeqScrlMesbox() {
        if(m_fRScrlSecScrlBeginMes) {
            m_fRScrlSecScrlBeginMes = false;

            if(m_fRScrlConstSeqScrl) {
                showMessageConstSeqScrl();
            } else {
                showMessageSeqScrlStart();
            }
            setUpdate( true );
            return true;
        }

        return false;
    }

    private void setRScrlSecScrlMesable(boolean fNowSeqscrl) {
        if(fNowSeqscrl != m_fRScrlSeqScrl) {
            if (m_fRScrlSeqScrl) {
                m_fRScrlSecScrlBeginMes = true;
            } else {
                m_fRScrlSecScrlEndMes = true;
            }
        }
    }

    private void setRScrlSeqScrlIcon(int bank) {
        if(m_fRScrlSeqScrl){
            m_lnRScrlSeqScrlIconTime = System.currentTimeMillis() + 1000;
            for(int dir = 0; dir < 4; dir++) {
                m_nSeqscrlIconId[dir] = (short)rscrlSeqscrlVecCalc(dir, null, bank);
            }

            setUpdate(true);
        }
    }

    private boolean loopRScrlSeqScrlIcon() {
        if(m_fRScrlSeqScrl){
            if(m_lnRScrlSeqScrlIconTime == 0) {
                return false;
            }

            if(System.currentTimeMillis() > m_lnRScrlSeqScrlIconTime) {
                m_lnRScrlSeqScrlIconTime = 0;
                setUpdate(true);
            }

            return true;
        }

        return false;
    }

    private void putRScrlSeqScrlIcon(Graphics g, int mode) {
        int[] rcBox = new int[4];

        int[] pt = new int[2];
        int[] pp = new int[2];

        if(m_fRScrlSeqScrl) {
            if(m_lnRScrlSeqScrlIconTime == 0) {
                return;
            }
            if( mode < getProcSP() - 1) {
                m_lnRScrlSeqScrlIconTime = 0;
            } else {
                for(int dir = 0; dir < 4; dir++) {
                    int resID = 0;
                    int niW;
                    int niH;

                    int nRet = m_nSeqscrlIconId[dir];
                    switch(nRet) {
                        case 0:
                            resID = m_nSeqScrolIconID[dir][0];
                            break;
                        case 2:
                            resID = m_nSeqScrolIconID[dir][1];
                            break;

                        case 3:
                            resID = m_nSeqScrolIconID[dir][2];
                            break;

                        case 4:
                            // No end icon at the very start or end of the book
                            if(!ExtentionPage.rscrlIsExpandingPage(m_rscrlExtentionPage)){
                                if(!m_fLeftBinding) {
                                    if((dir==0 && m_nPageNo==0 && BSMaster.isSegmentStart(m_master)) ||
                                            (dir==2 && m_nPageNo == (m_face.getFileMax()-1) && BSMaster.isSegmentEnd( m_master))){
                                        break;
                                    }
                                } else {
                                    if((dir==0 && m_nPageNo==(m_face.getFileMax()-1) && BSMaster.isSegmentEnd(m_master)) ||
                                            (dir==2 && m_nPageNo==0 && BSMaster.isSegmentStart(m_master))){
                                        break;
                                    }
                                }
                            }
                            resID = m_nSeqScrolIconID[dir][3];
                            break;

                        default:
                            resID = 0;	/* Nothing */
                            break;
                    }


                    if(resID != 0){
                        niW = m_BSImage.m_resImg[resID].getWidth();
                        niH = m_BSImage.m_resImg[resID].getWidth();
                        BSLib.setPOINT(pt, SEQSCRLICON_OFF[dir][0] * (niW/2), SEQSCRLICON_OFF[dir][1] * (niH/2));
                        BSLib.setRECT(rcBox, 0, 0, m_rcScrDisp[2], m_rcScrDisp[3]);
                        getTurnLogicPos( dir << 1, pp, pt, -1, rcBox );
                        BSLib.putResImage(g, m_BSImage.m_resImg[resID], pp[0] + pt[0], pp[1] + pt[1], 17,
                                m_rcScrDisp[0], m_rcScrDisp[1], true );
                    }
                }
            }
        }
    }

    private boolean getTurnLogicPos(int nLogicPosId, int[] ptP, int[] ptOff, int nTurnCode, int[] prcBox) {

        BSLib.setPOINT(ptP, 0, 0);
        int offx = 0;
        int offy = 0;
        if((ptOff) != null) {
            offx = ptOff[0];
            offy = ptOff[1];
        }

        if(nLogicPosId < 0 || nLogicPosId >= 8) {
            return false;
        }

        if(m_face.isWideMode()){
            int offx2 = offy;
            int offy2 = -offx;
            nLogicPosId += 2;
            offx = offx2;
            offy = offy2;
        }

        if(nLogicPosId < 0) {
            nLogicPosId += 8;
        }
        if(nLogicPosId >= 8) {
            nLogicPosId -= 8;
        }

        int[] rcBox = new int[4];
        if(prcBox != null){
            BSLib.copyRECT(rcBox, prcBox);
        } else {
            BSLib.setRECT(rcBox, 0, 0, m_rcDisp[2], m_rcDisp[3]);
        }

        switch(nLogicPosId){
            case 0: //DIR_BS_RIGHT
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1] + rcBox[3]/2);
                break;
            case 1: //DIR_BS_RIGHT_UP
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1]);
                break;
            case 2: //DIR_BS_UP
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2]/2, rcBox[1]);
                break;
            case 3: //DIR_BS_LEFT_UP
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1]);
                break;
            case 4: //DIR_BS_LEFT
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1] + rcBox[3]/2);
                break;
            case 5: //DIR_BS_LEFT_DOWN
                BSLib.setPOINT(ptP, rcBox[0], rcBox[1] + rcBox[3]);
                break;
            case 6: //DIR_BS_DOWN
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2]/2, rcBox[1] + rcBox[3]);
                break;
            case 7: //DIR_BS_RIGHT_DOWN
                BSLib.setPOINT(ptP, rcBox[0] + rcBox[2], rcBox[1] + rcBox[3]);
                break;
        }

        if((ptOff) != null) {
            ptOff[0] = offx;
            ptOff[1] = offy;
        }

        return true;
    }

    private boolean getFrameRect(int frmNo, int[] rcFrame) {
        int nFrmDataOff;

        BSLib.setRECT(rcFrame, 0, 0, 0, 0);
        nFrmDataOff = getFrameDataOff(frmNo);
        if(nFrmDataOff == 0) {
            return false;
        }

        rcFrame[0] = BSLib.getShort(m_pbPage, nFrmDataOff);
        rcFrame[1] = BSLib.getShort(m_pbPage, nFrmDataOff + 2);
        rcFrame[2] = BSLib.getShort(m_pbPage, nFrmDataOff + 4);
        rcFrame[3] = BSLib.getShort(m_pbPage, nFrmDataOff + 6);
        return true;
    }

    private int	getFrameDataOff(int nFrmNo){
        int	nFrmSize;
        int	nFrmCntOff;
        int	nFrmCnt;

        if( m_nEventHead == 0) {
            return 0;//ERROR
        }

        nFrmCntOff = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);

        nFrmCnt = BSLib.getInt(m_pbPage, nFrmCntOff);
        if(nFrmCnt <= nFrmNo) {
            return 0;//ERROR
        }

        nFrmSize = 2*4;
        if(m_face.checkFileVersionOver(4, 0)) {
            nFrmSize += 3;
        }

        return nFrmCntOff + 4 + nFrmSize*nFrmNo;
    }

    private boolean getFrameRectAll(int[] rcFrmAll) {
        int		nFrmDataOff;
        int 	nFrmCnt;
        int[]	rcAll = new int[4];
        int[]	rcFrm = new int[4];

        BSLib.setRECT(rcFrmAll, 0, 0, 0, 0);
        BSLib.setRECT(rcAll, 0, 0, -1, -1);

        nFrmCnt = getFrameCount();
        for(int i = 0; i < nFrmCnt; i++) {
            nFrmDataOff = getFrameDataOff(i);
            if(nFrmDataOff == 0) {
                return false; //error
            }

        /* 座標 */
            rcFrm[0] = BSLib.getShort( m_pbPage ,nFrmDataOff);
            rcFrm[1] = BSLib.getShort( m_pbPage, nFrmDataOff + 2);
            rcFrm[2] = BSLib.getShort( m_pbPage, nFrmDataOff + 4);
            rcFrm[3] = BSLib.getShort( m_pbPage, nFrmDataOff + 6);

            BSLib.unionRect(rcAll, rcAll, rcFrm);
        }

        BSLib.copyRECT(rcFrmAll, rcAll);
        return true;
    }

    private int getFrameCount() {
        int nFrmCnt = 0;
        int nFrmCntOff;
        try {
            if (m_nEventHead == 0) {
                return 0;//ERROR
            }

            nFrmCntOff = m_nEventHead + BSLib.getInt(m_pbPage, m_nEventHead + 8);

            nFrmCnt = BSLib.getInt(m_pbPage, nFrmCntOff);
        } catch (Exception e) {
            return 0;
        }
        return nFrmCnt;
    }

    public int[] getPageOffset(int bank) {
        int[] pt = new int[2];
        BSLib.copyPOINT(pt, m_ptPageOff[bank]);
        return pt;
    }

    private void posDispToPage(int[] ptDisp, int[] ptPage, int bank) {
        int vX;
        int vY;

        vX = ptDisp[0] * 100 / m_nZoom;
        vY = ptDisp[1] * 100 / m_nZoom;

        ptPage[0] = m_ptPageOff[bank][0] + vX;
        ptPage[1] = m_ptPageOff[bank][1] + vY;
    }

    private void rectDispToPage(int[] rcDisp, int[] rcPage, int bank){
        int [] ptP = new int[2];
        int [] ptP1 = new int[2];
        int [] ptP2 = new int[2];

        ptP[0] = rcDisp[0];
        ptP[1] = rcDisp[1];
        posDispToPage(ptP, ptP1, bank);
        ptP[0] += rcDisp[2];
        ptP[1] += rcDisp[3];
        posDispToPage(ptP, ptP2, bank);

        rcPage[0] = ptP1[0];
        rcPage[1] = ptP1[1];
        rcPage[2] = ptP2[0] - ptP1[0];
        rcPage[3] = ptP2[1] - ptP1[1];
    }

    protected void posPageToDisp(int[] ptPage, int[] ptDisp, int bank) {
        calcPageToDisp(ptPage, ptDisp);

        ptDisp[0] -= m_ptDispOff[bank][0];
        ptDisp[1] -= m_ptDispOff[bank][1];
    }

    private void calcPageToDisp(int[] ptPage, int[] ptDisp) {
        int nX1 = ptPage[0] / 10 * 10; /* Error fix */
        int nY1 = ptPage[1] / 10 * 10; /* Error fix */
        int nX2 = nX1 + 10; /* Error fix */
        int nY2 = nY1 + 10; /* Error fix */

        int nSX1 = m_nZoom * nX1 / 100;
        int nSY1 = m_nZoom * nY1 / 100;
        int nSX2 = m_nZoom * nX2 / 100;
        int nSY2 = m_nZoom * nY2 / 100;

        ptDisp[0] = (nSX2 - nSX1) * (ptPage[0] - nX1) / 10 + nSX1; /* Error fix */
        ptDisp[1] = (nSY2 - nSY1) * (ptPage[1] - nY1) / 10 + nSY1; /* Error fix */
    }

    private void rectPageToDisp(int[] rcPage, int[] rcDisp, int bank){
        int [] ptP = new int[2];
        int [] ptP1 = new int[2];
        int [] ptP2 = new int[2];

        ptP[0] = rcPage[0];
        ptP[1] = rcPage[1];
        posPageToDisp(ptP, ptP1, bank);
        ptP[0] += rcPage[2];
        ptP[1] += rcPage[3];
        posPageToDisp(ptP, ptP2, bank);

        rcDisp[0] = ptP1[0];
        rcDisp[1] = ptP1[1];
        rcDisp[2] = ptP2[0] - ptP1[0];
        rcDisp[3] = ptP2[1] - ptP1[1];
    }

}
