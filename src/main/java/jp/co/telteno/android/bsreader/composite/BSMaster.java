/*
 * Holds a master binary and the reader's position in it: current segment, page within that
 * segment, step and a status code. getSegmentData, called by initMasterBin, reads the per-segment
 * page and component file counts that the page-number conversions here sum over. checkSegmentJump
 * maps a zero-based page across all segments to a segment and page, updates the position and
 * reports whether the move stays on the page, stays in the segment or needs another segment. The
 * other page methods turn segment positions back into overall numbers for display.
 */
package jp.co.telteno.android.bsreader.composite;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

public class BSMaster {

    public final static int SEGMENT_JUMP_INSIDE     = 1;
    public final static int SEGMENT_JUMP_OTHER      = 0;
    public final static int SEGMENT_NO_JUMP         = 2;

    public final static int SEGMENT_CHANGENEXT       = 1;
    public final static int SEGMENT_CHANGEPREV       = 2;
    public final static int SEGMENT_TITLE            = 0;
    public final static int SEGMENT_CHANGE           = 3;
    public final static int SEGMENT_LOADBOOKMARK     = 4;

    /**
     * Index into the offset table after the header; 0 means the segment table's offset is its
     * first entry.
     */
    private static int MASTEROFFSET_SEGMENT    = 0;

    /**
     * Loaded once when the class loads; index 0 suffixes viewer mode 3 text and index 1 mode 1
     * text.
     */
    private static final String[] m_strJumpMenuOption = ResourceString.getResStringList(ResString.INDEX_JUMPMENU_OPTSTR);

    private int totalPageCount;

    private byte[] master = null;

    private int status = SEGMENT_TITLE;
    private int segmentNo = 0;
    /**
     * Page within the current segment, zero-based, as stored by checkSegmentJump.
     */
    private int segmentPageNo = 0;

    private int segmentPageStepNo = 0;
    private int segmentCount = 0;
    private int[] arraySegmentPageCount = null;
    private int[] arraySegmentCompormnentFileCount = null;
    private byte[] userBookmarkBuffer = null;

    public BSMaster(byte[] master) {
        setMasterBin(master);

        // The total page count is the signed short at offset 12.
        setTotalPageCount(BSLib.getShort(master, 12));

    }

    public static boolean isSegmentEnd(BSMaster masterBin) {
        // A null master counts as both the last and the first segment.
        return (masterBin == null) ? true : masterBin.getSegmentNo() + 1 >= masterBin.getSegmentCount();
    }

    public static boolean isSegmentStart(BSMaster masterBin) {
        return (masterBin == null) ? true : masterBin.getSegmentNo() == 0;
    }

    // Reads the segment table (page count and component file count per segment)
    public boolean getSegmentData() {

        // Header size sits at 0 and the offset table 4 bytes past it; its entry points to the
        // segment table: a short count, then two shorts per segment, page count then component
        // file count.
        int nHeaderSize = BSLib.getInt(master, 0);

        nHeaderSize += 4;

        int offset = BSLib.getInt(master, MASTEROFFSET_SEGMENT + nHeaderSize);
        segmentCount = BSLib.getShort(master, offset);

        // With no segments the arrays stay null and false is returned.
        if (segmentCount > 0) {

            arraySegmentPageCount = new int[segmentCount];
            arraySegmentCompormnentFileCount = new int[segmentCount];

            offset += 2;

            for (int i = 0; i < segmentCount; i++) {

                arraySegmentPageCount[i] = BSLib.getShort(master, offset);

                offset += 2;

                arraySegmentCompormnentFileCount[i] = BSLib.getShort(master, offset);

                offset += 2;

            }

            return true;
        }
        return false;
    }

    // Finds the segment containing the target page and decides what kind of jump is needed
    public int checkSegmentJump(int nowPage, int targetPage) {

        int segmentNo = 0;

        int totalSegPage = 0;

        int nextPage;

        boolean isDifferentSegment = false;

        int returnValue = SEGMENT_JUMP_OTHER;

        // Making the zero-based target one-based lets it compare with running totals: with counts
        // {5, 3} and target 6, 7 > 5, then 7 <= 8 stops at segment 1.
        targetPage++;

        while (segmentCount > segmentNo) {

            totalSegPage += arraySegmentPageCount[segmentNo];

            if (targetPage <= totalSegPage) {
                isDifferentSegment = true;
                break;
            }

            segmentNo++;
        }

        // Subtracting the found segment's count gives the pages before it, so the example yields 7
        // - 1 - 5 = 1 within segment 1. A target past all pages returns SEGMENT_JUMP_OTHER with no
        // state changed.
        if (isDifferentSegment == true) {

            totalSegPage -= arraySegmentPageCount[segmentNo];

            nextPage = targetPage - 1 - totalSegPage;

            returnValue = judgementMoveSegment(nowPage, nextPage, segmentNo);
        }

        return returnValue;

    }

    private int judgementMoveSegment(int nowPage, int nextPage, int segmentNo) {
        int returnValue = SEGMENT_JUMP_INSIDE;

        // In the same segment the page is updated either way, and SEGMENT_NO_JUMP is returned only
        // when it equals nowPage; another segment also switches segmentNo and resets the step to
        // 0.
        if (segmentNo == this.segmentNo) {
            if (nowPage == nextPage) {
                returnValue = SEGMENT_NO_JUMP;
                segmentPageNo = nextPage;
            } else {
                returnValue = SEGMENT_JUMP_INSIDE;
                segmentPageNo = nextPage;
            }
        } else {
            returnValue = SEGMENT_JUMP_OTHER;
            this.segmentNo = segmentNo;
            segmentPageNo = nextPage;
            segmentPageStepNo = 0;
        }

        return returnValue;
    }

    public String getStringJumpMenu(int segmentNo, int segmentPageNo, int nViewMode) {
        String strJump = null;

        switch (nViewMode) {
            case 1:
                // Mode 1 shows a one-based page: segment 1, page 1 with counts {5, 3} gives 5 + 1
                // + 1 = 7.
                strJump =
                        String.valueOf(getIndexPageNo(
                                nViewMode,
                                segmentNo,
                                segmentPageNo) + 1) + m_strJumpMenuOption[1];

                break;
            case 3:
                // Mode 3 passes mode 1 so no page is subtracted, and adds no 1: pages before the
                // segment plus segmentPageNo.
                strJump =
                        String.valueOf(getIndexPageNo(
                                1,
                                segmentNo,
                                segmentPageNo)) + m_strJumpMenuOption[0];

            break;

        default:
            break;
        }

        return strJump;
    }

    public int getIndexPageNo(int mode, int segmentNo, int segmentPageNo) {
        int totalPageNo = 0;

        // Mode 3 takes segmentPageNo as one-based and lowers it before summing.
        if (mode == 3) {
            segmentPageNo--;
        }

        for (int i = 0; i < segmentNo; i++) {
            totalPageNo += arraySegmentPageCount[i];
        }

        return totalPageNo + segmentPageNo;
    }

    public int getNowPageNo(int nowSegmentPageNo) {

        int nowTotalPage = 0;

        // Uses the current segmentNo field; the result is one-based, so segment 1, page 2 with
        // counts {5, 3} gives 8.
        for (int i = 0; i < segmentNo; i++) {

            nowTotalPage += arraySegmentPageCount[i];

        }

        int nowCurrentPage = nowTotalPage + nowSegmentPageNo + 1;

        return nowCurrentPage;
    }

    public static int getPageNo(int[] arraySegmentPageCount, int segmentNo, int segmentPageNo) {
        int totalPageNo = 0;

        for (int i = 0; i < segmentNo; i++) {
            totalPageNo += arraySegmentPageCount[i];
        }

        return totalPageNo + segmentPageNo;
    }

    public boolean initMasterBin(int nMajorVer, int nMinorVer) {
        // The segment table must be read first; on false the per-segment arrays stay null and
        // getStoryData is not called.
        if(getSegmentData() == false)
        {
            return false;
        }

        BSFace.getStoryData(null, master, nMajorVer, nMinorVer, this);

        return true;
    }

    public byte[] getUserBookmarkBuffer() {
        return userBookmarkBuffer;
    }

    public void setUserBookmarkBuffer(byte[] buffer) {
        userBookmarkBuffer = buffer;
    }

    /**
     * Valid only after getSegmentData succeeded and for 0 <= segmentNo < getSegmentCount().
     */
    public int getCompornentFileCount(int segmentNo) {
        return arraySegmentCompormnentFileCount[segmentNo];
    }

    public byte[] getMasterBin() {
        return master;
    }

    private void setMasterBin(byte[] master) {
        this.master = master;
    }

    public int getSegmentNo() {
        return segmentNo;
    }

    public void setSegmentNo(int segmentNo) {
        this.segmentNo = segmentNo;
    }

    public int getSegmentPageNo() {
        return segmentPageNo;
    }

    public void setSegmentPageNo(int segmentPageNo) {
        this.segmentPageNo = segmentPageNo;
    }

    public int getSegmentPageStepNo() {
        return segmentPageStepNo;
    }

    public void setSegmentPageStepNo(int segmentPageStepNo) {
        this.segmentPageStepNo = segmentPageStepNo;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    private void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    /**
     * Returns the field itself, so changes made by a caller affect every page calculation here.
     */
    public int[] getArraySegmentPageCount() {
        return arraySegmentPageCount;
    }

}
