/*
 * Adds segment navigation on top of the master state. chengeSegment checks a move against the
 * segment count, updates the segment number for next and previous moves and records the request as
 * the status; setupStartPosition then reads that status once to choose the starting file, step and
 * offset, resets the bookmark for segment changes, and puts the status back to SEGMENT_TITLE. A
 * flag lets the view start a backward-entered segment at its last step, and one-shot flags per
 * viewer mode report whether that mode's end was reached before.
 */
package jp.co.telteno.android.bsreader.composite;

import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSLib;

public class BSComposite extends BSMaster {

    /**
     * Set when the segment is entered via SEGMENT_CHANGEPREV; cleared at the start of every
     * chengeSegment call.
     */
    private boolean m_fLastStep = false;

    /**
     * Per viewer mode (2, 3, 4) flags recording that chkFormFirstEnd has already been called for
     * that mode.
     */
    private boolean m_fKomaFirstEnd = false;
    private boolean m_fRScrlFirstEnd = false;
    private boolean m_fBunkoFirstEnd = false;

    public BSComposite(byte[] master) {
        super(master);
    }

    /**
     * Determines the start position (file, step, offset x, offset y) for the current segment status.
     */
    public int[] setupStartPosition(int nFileMax, BSBookmark bmk) {

        int nFileNo     = 0;
        int nStepNo     = 0;
        int[] ptOffset  = new int[2];

        // Title and bookmark loads resume at the bookmark's file, step and offset; segment changes
        // start with step and offset left at zero.
        switch( getStatus() ) {
        case SEGMENT_TITLE:
            nFileNo     = bmk.getBkmkFileNo();
            nStepNo     = bmk.getBkmkStep();
            ptOffset    = bmk.getBkmkOffset();
            break;
        case SEGMENT_CHANGENEXT:
            nFileNo = 0;
            bmk.resetBkmkConditionFlag();
            bmk.cleanBunkoHistory();
            bmk.allocBunkoBookMark();

            break;
        case SEGMENT_CHANGEPREV:
            // Entering backwards starts on the last file, nFileMax - 1, and flags the last step
            // for isLastStep.
            nFileNo = nFileMax - 1;
            bmk.resetBkmkConditionFlag();
            bmk.cleanBunkoHistory();
            bmk.allocBunkoBookMark();

            m_fLastStep = true;

            break;
        case SEGMENT_CHANGE:
            // A change within the master uses the segment page that checkSegmentJump stored.
            nFileNo = getSegmentPageNo();
            bmk.resetBkmkConditionFlag();
            bmk.cleanBunkoHistory();
            bmk.allocBunkoBookMark();

            break;
        case SEGMENT_LOADBOOKMARK:
            nFileNo     = bmk.getBkmkFileNo();
            nStepNo     = bmk.getBkmkStep();
            ptOffset    = bmk.getBkmkOffset();
            break;
        default:
            break;
        }
        // Resetting to SEGMENT_TITLE means a later call with no new chengeSegment resumes from the
        // bookmark.
        setStatus(SEGMENT_TITLE);

        int[] result = new int[4];

        // Result order: file, step, offset x, offset y.
        BSLib.setRECT(result, nFileNo, nStepNo, ptOffset[0], ptOffset[1]);

        return result;
    }

    public boolean chengeSegment(int status) {
        m_fLastStep = false;

        boolean ret = false;
        int nowSegmentNo = getSegmentNo();
        int segmentCount = getSegmentCount();

        switch( status )
        {
        case SEGMENT_CHANGENEXT:

            // Moves only within bounds: with 3 segments and segment 2 current, a next request
            // returns false and changes nothing.
            if( nowSegmentNo < segmentCount -1 )
            {
                setSegmentNo( nowSegmentNo + 1 );
                setStatus( SEGMENT_CHANGENEXT );
                ret = true;
            }
            break;

        case SEGMENT_CHANGEPREV:
            if( nowSegmentNo > 0 )
            {
                setSegmentNo( nowSegmentNo - 1);
                setStatus( SEGMENT_CHANGEPREV );
                ret = true;
            }
            break;

        // These two cases keep the segment number and only check it is in range before recording
        // the status.
        case SEGMENT_CHANGE:
            if ((nowSegmentNo >= 0) && (nowSegmentNo < segmentCount))
            {
                setStatus( SEGMENT_CHANGE );
                ret = true;
            }
            break;
            
        case SEGMENT_LOADBOOKMARK:
            if ((nowSegmentNo >= 0) && (nowSegmentNo < segmentCount))
            {
                setStatus( SEGMENT_LOADBOOKMARK );
                ret = true;
            }
            break;

        default:
            break;
        }

        return ret;
    }

    // Returns whether the given viewer mode was already reached before, and marks it as reached
    public boolean chkFormFirstEnd(int nViewerMode) {
        boolean fFirstEnd = false;

        // Any other mode sets no flag and returns false.
        switch(nViewerMode) {
        case 2:
            fFirstEnd = m_fKomaFirstEnd;
            m_fKomaFirstEnd = true;
            break;
        case 3:
            fFirstEnd = m_fRScrlFirstEnd;
            m_fRScrlFirstEnd = true;
            break;
        case 4:
            fFirstEnd = m_fBunkoFirstEnd;
            m_fBunkoFirstEnd = true;
            break;
        default:
            break;
        }

        return fFirstEnd;
    }

    /**
     * @return true if the segment was entered from the following one and should start at its last step
     */
    public boolean isLastStep() {
        return m_fLastStep;
    }

}
