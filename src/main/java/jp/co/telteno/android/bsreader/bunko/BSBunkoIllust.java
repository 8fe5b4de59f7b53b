/*
 * Shows one illustration of the bunko reader as a scrollable sheet built from several embedded
 * images. procBunkoIllust fetches the illustration data from the pack file or by direct download,
 * decrypts it in place, parses its header and image entries, then runs its own process loop that
 * polls dialogs, keys and the option menu until that loop is cleared. drawIllustImage composes the
 * images that overlap the current view window into an offscreen image and copies it to the
 * display, using the zoom-out path when the scale requires it. m_ptIllust, the sheet position
 * shown at the view's top-left, is shared by key scrolling, the public drawIllustImage(int[]) and
 * the getters. exitBunkoIllust drops all parsed state and copies m_imgBf back to m_graDisp.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSObfuscate;
import jp.co.telteno.android.bsreader.common.Flist;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

/**
 * Illustration viewer of the bunko reader.
 */
public class BSBunkoIllust implements BSDef {

	private AbstractBSCanvas m_canvas = null;
	private BSCanvasImage m_BSImage = null;
	private SynchronizedProc m_touchProc = null;

	private int[] m_rcScrDisp = new int[4];
	/**
	 * Both rectangles are filled once in the constructor; indices 2 and 3 of m_rcDisp act as the
	 * view width and height for scroll clamping and centring.
	 */
	private int[] m_rcDisp = new int[4];

	private byte[] m_pbIllust = null;
	/**
	 * Sheet coordinate shown at the view's top-left; it goes negative on an axis where the sheet
	 * is smaller than the view.
	 */
	private int[] m_ptIllust = new int[2];
	private int[] m_whIllust = new int[2];

	// Layout of the illustration data header
	private static final int ILST_SHEET_W = 4;					// sheet width
	private static final int ILST_SHEET_H = 6;					// sheet height
	private static final int ILST_DEF_POSX = 0;					// initial display position X
	private static final int ILST_DEF_POSY = 2;					// initial display position Y
	/**
	 * The count is a single byte, so at most 255 images; entries start right after it, and data
	 * shorter than 9 bytes is rejected.
	 */
	private static final int ILST_IMG_CNT = 8;					// number of images
	private static final int ILST_IMG_BASE = 9;					// start of the image entries
	/**
	 * Also the offset of the size field inside an entry, after the X and Y bytes, so a normal
	 * entry is 2 + 2 = 4 bytes and a VT smartphone entry 2 + 4 = 6 bytes.
	 */
	private static final int ILST_IMG_SIZE = 2;					// size field width
	private static final int ILST_IMG_SIZE_VT6 = 4;				// size field width (smartphone VT data)
	private static final int ILST_IMG_X = 0;					// image position X (in units of 8)
	private static final int ILST_IMG_Y = 1;					// image position Y (in units of 8)
	private static final int ILST_SCRL_WH = 16;					// scroll step by key

	private int m_nIllustImgCnt;
	/**
	 * Parallel per-image arrays; X and Y are pixel positions on the sheet (header byte times 8), W
	 * and H come from the decoded image.
	 */
	private int[] m_nIllustImgX = null;
	private int[] m_nIllustImgY = null;
	private int[] m_nIllustImgW = null;
	private int[] m_nIllustImgH = null;

	private int m_nScale = 100;
	private BSBunko m_bunko = null;

	public BSBunkoIllust(AbstractBSCanvas canvas, BSBunko bunko) {
		m_canvas			= canvas;
		m_BSImage			= m_canvas.m_BSImage;
		// The same touch processor is checked by the loop in procBunkoIllust and by
		// drawIllustImage for its drag state.
		m_touchProc			= m_canvas.m_Touch.m_syncRScrlProc;
		m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, new int[4]);
		m_nScale			= m_canvas.m_BSImage.getScale();
		m_bunko = bunko;
	}

	/**
	 * When setup fails no process is pushed and only the cleanup runs; otherwise the loop ends
	 * when the SELECT key, BACK, MOVE_BOOKMARK or MOVE_INDEX, or the move-menu dialog clears the
	 * loop flag, or on interruption.
	 */
	protected void procBunkoIllust(int nIllustNo) {
		if(!setupBunkoIllust(nIllustNo)) {
			exitBunkoIllust();
		}
		else {
			m_canvas.pushProc(PROC_BUNKOILLUST);
			m_canvas.setUpdate(true);
			repaint();
			try {
				// Marks the entry just pushed on the process stack as looping; every close path
				// clears this same index.
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, true);
				while (m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
					m_touchProc.setExecThread(true);
					if(m_canvas.isSuspending()) {
						m_canvas.waitRun();
					}
					else {
						// While the touch processor is not ready the iteration is skipped with a
						// shorter sleep, and the exec-thread flag stays set.
						if(!m_touchProc.isProcJudge()) {
							Thread.sleep(20L);
							continue;
						}
						if(!m_canvas.isUpdate()) {
							// A handled dialog selection consumes the iteration, so keys and the
							// option menu are not read in that pass.
							if(!bunkoIllustDialogSelectedIndex()) {
								keyCheckBunkoIllust();		//	key check
								optionMenuBunkoIllust();	//	option menu check
							}
							// Checked before repainting so that a close does not draw one more
							// frame; the pending update is dropped.
							if(!m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
								m_canvas.setUpdate(false);
								break;
							}
							if(m_canvas.isUpdate()) {
								repaint();
							}
						}
						m_touchProc.setExecThread(false);
						Thread.sleep(40L);
					}
				}
			} catch (InterruptedException e) {
			}
			// Cleanup and pop run after both a normal close and an interruption.
			exitBunkoIllust();
			m_canvas.popProc();
		}
	}

	/**
	 * Returns true whenever the menu reports a dialog selection (anything but -1); only
	 * DIALOG_MOVEMENU closes the viewer, other dialogs are just reported as handled.
	 */
	private boolean bunkoIllustDialogSelectedIndex() {
		boolean fUpdate = false;
		if(m_canvas.m_menu.setDialogSelectedIndex() != -1) {
			switch(m_canvas.getDialogIndex()) {
			case DIALOG_MOVEMENU:
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
				break;
			}
			fUpdate = true;
		}
		return fUpdate;
	}

	public void paintBunkoIllust( Graphics g, int nProcIndex) {
		BSLib.copyWide( g, m_canvas.m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_nScale, true);
	}

	/**
	 * Handles the key code (scrolling and closing).
	 */
	private boolean keyCheckBunkoIllust() {
		boolean fResult = false;
		switch (m_canvas.getKeyCode()) {
		case KEY_UP:				//	up
			// Scrolls only when the sheet is taller than the view and not already at the top; the
			// step is clamped at 0, e.g. from y=10 a step gives -6, clamped to 0.
			if( m_whIllust[1] > m_rcDisp[3] && m_ptIllust[1] > 0) {
				m_ptIllust[1] -= ILST_SCRL_WH;
				if(m_ptIllust[1] < 0) m_ptIllust[1] = 0;
				drawIllustImage(m_BSImage.m_graDisp, false);
				m_canvas.setUpdate(true);
			}
			fResult = true;
			break;
		case KEY_DOWN:				//	down
			// Clamped so the view's bottom meets the sheet's bottom: with sheet height 500, view
			// 320 and y=170, 186+320 > 500, so y becomes 180.
			if( m_whIllust[1] > m_rcDisp[3] && m_ptIllust[1] + m_rcDisp[3] < m_whIllust[1]) {
				m_ptIllust[1] += ILST_SCRL_WH;
				if(m_ptIllust[1] + m_rcDisp[3] > m_whIllust[1]) m_ptIllust[1] = m_whIllust[1] - m_rcDisp[3];
				drawIllustImage(m_BSImage.m_graDisp, false);
				m_canvas.setUpdate(true);
			}
			fResult = true;
			break;
		case KEY_LEFT:				//	left
			if( m_whIllust[0] > m_rcDisp[2] && m_ptIllust[0] > 0) {
				m_ptIllust[0] -= ILST_SCRL_WH;
				if(m_ptIllust[0] < 0) m_ptIllust[0] = 0;
				drawIllustImage(m_BSImage.m_graDisp, false);
				m_canvas.setUpdate(true);
			}
			fResult = true;
			break;
		case KEY_RIGHT:				//	right
			if( m_whIllust[0] > m_rcDisp[2] && m_ptIllust[0] + m_rcDisp[2] < m_whIllust[0]) {
				m_ptIllust[0] += ILST_SCRL_WH;
				if(m_ptIllust[0] + m_rcDisp[2] > m_whIllust[0]) m_ptIllust[0] = m_whIllust[0] - m_rcDisp[2];
				drawIllustImage(m_BSImage.m_graDisp, false);
				m_canvas.setUpdate(true);
			}
			fResult = true;
			break;
		case KEY_SELECT:				//	close
			m_canvas.setProcLoop(m_canvas.getProcSP() - 1 ,false);
			fResult = true;
			break;
		}
		// Reset for every key, handled or not, so one press is acted on once; the boolean result
		// is not used by the loop.
		m_canvas.resetKeyCode();
		return fResult;
	}

	private void optionMenuBunkoIllust() {
		int ActionOptionMenuCode = m_canvas.getActionOptionMenuCode();
		// A negative code means no menu action; otherwise it is an ordinal into
		// ResOptionMenu.values().
		if(ActionOptionMenuCode >= 0) {
			ResOptionMenu [] optionList = ResOptionMenu.values();
			switch(optionList[ActionOptionMenuCode]) {
			// BACK closes and repaints, then falls through to the bunko handler; the two MOVE
			// items close and return without it; every other item is passed straight to
			// m_bunko.optionMenuBunkoview.
			case BACK:
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
				repaint();
				break;
			case MOVE_BOOKMARK:
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
				return;
			case MOVE_INDEX:
				m_canvas.setProcLoop(m_canvas.getProcSP() - 1, false);
				return;
			}
			m_bunko.optionMenuBunkoview();
		}
	}

	/**
	 * Loads the illustration and prepares it for display.
	 * @param  nIllustNo	illustration number
	 * @return true on success, false otherwise
	 */
	private boolean setupBunkoIllust(int nIllustNo) {
		boolean fResult = false;
		int nIllNo= nIllustNo;

		// Illustration files follow the face's regular files, so the number is shifted by
		// getFileMax(), e.g. 40 files and illustration 2 give file 42.
		if( nIllNo >= 0 && nIllNo < m_canvas.m_bunko.getBunkoIllustCount()) {
			// Touch input stays disabled while loading; each return after this point re-enables
			// it.
			m_canvas.m_Touch.setTouchEventEnable(false);
			BSFace face = m_canvas.m_face;
			nIllNo += face.getFileMax();

			byte[] illustData;
			Flist flist = null;
			int fileNo;
			if( face.isPackFile()) {
				flist = face.getFlist();
				fileNo = flist.getPackFileNo( nIllNo);
				flist.setTargetPageNo(fileNo);
			}
			else {
				fileNo = nIllNo;
			}
			String strFilename = BSLib.mkFileName(face.getViewerMode(), fileNo, m_canvas.m_master);
			m_canvas.m_async.dlBreak();
			if( face.isPackFile()) {
				illustData = flist.getPageData( nIllNo);
			}
			else {
				illustData = m_canvas.getFileDirect( strFilename, DLFLG_ONEPACK | DLFLG_RETRYEND);
			}
			m_pbIllust = illustData;

			if( m_pbIllust == null) {
				m_canvas.m_Touch.setTouchEventEnable(true);
				return fResult;
			}
			else {
				// Decrypts the buffer in place before any header field is read.
				BSObfuscate.fileDecryption(face, m_pbIllust, 0, 0, OBFUSCATE_DATA);
			}

			// On a parse failure any images already created stay in place until procBunkoIllust
			// calls exitBunkoIllust, which releases them.
			if(!setupIllustImage()) {
				m_canvas.m_Touch.setTouchEventEnable(true);
				return fResult;
			}
			// Saves the current display into the back buffer; exitBunkoIllust copies m_imgBf back
			// to the display.
			BSLib.copyOffscr(null, m_BSImage.m_imgDisp, null, m_BSImage.m_graBf, m_rcDisp, m_rcScrDisp, false);
			drawIllustImage(m_BSImage.m_graDisp, false);
			m_canvas.m_Touch.setTouchEventEnable(true);
			fResult = true;
		}
		return fResult;
	}

	/**
	 * Releases the illustration and restores the display.
	 */
	private void exitBunkoIllust() {
		// Zeroing the count first leaves drawIllustImage with nothing to draw.
		m_nIllustImgCnt = 0;
		m_pbIllust = null;
		m_nIllustImgX = null;
		m_nIllustImgY = null;
		m_nIllustImgW = null;
		m_nIllustImgH = null;

		// Images go through releaseRSImgcash before the array reference is dropped.
		BSLib.releaseRSImgcash( m_BSImage.m_imgIllust);
		m_BSImage.m_imgIllust = null;
		BSLib.copyOffscr(null, m_BSImage.m_imgBf, null, m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
	}

	/**
	 * Parses the illustration data and creates its images.
	 * @return true on success, false if an image could not be created
	 */
	private boolean setupIllustImage() {
		boolean fResult = false;
		if(m_pbIllust.length < ILST_IMG_BASE) {
			return fResult;
		}
		// VT data and other data are read with different readers (getShort/getUShort versus
		// getShortR/getUShortR).
		if(m_canvas.m_bunko.isVT()) {
			m_ptIllust[0] = BSLib.getShort(m_pbIllust, ILST_DEF_POSX);
			m_ptIllust[1] = BSLib.getShort(m_pbIllust, ILST_DEF_POSY);
			m_whIllust[0] = BSLib.getUShort(m_pbIllust, ILST_SHEET_W);
			m_whIllust[1] = BSLib.getUShort(m_pbIllust, ILST_SHEET_H);
		}
		else {
			m_ptIllust[0] = BSLib.getShortR( m_pbIllust, ILST_DEF_POSX);
			m_ptIllust[1] = BSLib.getShortR( m_pbIllust, ILST_DEF_POSY);
			m_whIllust[0] = BSLib.getUShortR( m_pbIllust, ILST_SHEET_W);
			m_whIllust[1] = BSLib.getUShortR( m_pbIllust, ILST_SHEET_H);
		}

		// Centres a narrow sheet by a negative offset, replacing the header's start position on
		// that axis, e.g. width 200 in a 320 view gives x = -60, so the sheet is drawn 60 pixels
		// in.
		if( m_whIllust[0] < m_rcDisp[2]) {
			//	center an illustration smaller than the display
			m_ptIllust[0] = (m_whIllust[0] - m_rcDisp[2]) / 2;
		}
		if( m_whIllust[1] < m_rcDisp[3]) {
			m_ptIllust[1] = (m_whIllust[1] - m_rcDisp[3]) / 2;
		}

		m_nIllustImgCnt = BSLib.getByte( m_pbIllust, ILST_IMG_CNT);
		m_BSImage.m_imgIllust = new Image[ m_nIllustImgCnt];
		m_nIllustImgX = new int[ m_nIllustImgCnt];
		m_nIllustImgY = new int[ m_nIllustImgCnt];
		m_nIllustImgW = new int[ m_nIllustImgCnt];
		m_nIllustImgH = new int[ m_nIllustImgCnt];

		int nOff = ILST_IMG_BASE;
		for(int i = 0 ; i < m_nIllustImgCnt ; i++) {
			int nEntrySize = ILST_IMG_SIZE + ILST_IMG_SIZE;
			if(m_canvas.m_bunko.isVT() && m_canvas.m_face.isSmartphone()) {
				nEntrySize = ILST_IMG_SIZE + ILST_IMG_SIZE_VT6;
			}
			// Checks the whole entry fits before reading it, so a truncated entry fails instead of
			// reading past the end.
			if(nEntrySize > m_pbIllust.length - nOff) {
				return fResult;
			}
			// Positions are stored in units of 8, e.g. byte 5 gives x 40.
			m_nIllustImgX[i] = BSLib.getByte( m_pbIllust, nOff + ILST_IMG_X) << 3;
			m_nIllustImgY[i] = BSLib.getByte( m_pbIllust, nOff + ILST_IMG_Y) << 3;
			int nImgSize;
			if(m_canvas.m_bunko.isVT()) {
				if(!m_canvas.m_face.isSmartphone()) {
					nImgSize = BSLib.getUShort( m_pbIllust, nOff + ILST_IMG_SIZE);
					nOff += ILST_IMG_SIZE + ILST_IMG_SIZE;
				}
				else {
					nImgSize = BSLib.getInt( m_pbIllust, nOff + ILST_IMG_SIZE);
					nOff += ILST_IMG_SIZE + ILST_IMG_SIZE_VT6;
				}
			}
			else {
				nImgSize = BSLib.getUShortR( m_pbIllust, nOff + ILST_IMG_SIZE);
				nOff += ILST_IMG_SIZE + ILST_IMG_SIZE;
			}
			// A negative value from the 4-byte field or a size past the data end fails the parse;
			// entry and image bytes alternate, e.g. entry at 9, image at 13, next entry at 13 plus
			// the size.
			if(nImgSize < 0 || nImgSize > m_pbIllust.length - nOff) {
				return fResult;
			}
			// Any exception while decoding fails the whole parse.
			try {
				System.gc();
				m_BSImage.m_imgIllust[i] = Image.createImage( m_pbIllust, nOff, nImgSize);
			}
			catch( Exception e) {
				return fResult;
			}
			m_nIllustImgW[i] = m_BSImage.m_imgIllust[i].getWidth();
			m_nIllustImgH[i] = m_BSImage.m_imgIllust[i].getHeight();
			nOff += nImgSize;
		}
		fResult = true;
		return fResult;
	}

	/**
	 * Draws the visible part of the illustration.
	 * @param  g		destination graphics
	 * @param  fRealdisp	draw at the real screen position
	 */
	private void drawIllustImage(Graphics g, boolean fRealdisp) {
		int[] rcDisp2 = new int[4];

		// When zoomed out, rcDisp2 is the display rectangle converted through the scale; otherwise
		// it equals m_rcDisp.
		if( BSLib.isZoom(m_nScale) == ZOOM_OUT) {
			BSLib.zoomScrtoDisp( rcDisp2, m_rcDisp, m_nScale, ZOOM_OUT);
		}
		else {
			BSLib.copyRECT( rcDisp2, m_rcDisp);
		}
		// The offscreen image is created once with rcDisp2's size and then reused.
		if(m_BSImage.m_imgOff == null || m_BSImage.m_graOff == null) {
			m_BSImage.m_imgOff = Image.createImage( rcDisp2[2], rcDisp2[3]);
			m_BSImage.m_graOff = m_BSImage.m_imgOff.getGraphics();
		}
		BSLib.fillOffscr(null, g, CS_COLOR_WHITE, m_rcDisp, m_rcScrDisp, fRealdisp);
		BSLib.fillOffscr(null, m_BSImage.m_graOff, CS_COLOR_WHITE, rcDisp2, rcDisp2, fRealdisp);

		int[] rcImg = new int[4];
		int[] rcDst = new int[4];
		int[] rcDisp = new int[4];
		// View window in sheet coordinates; each overlapping image part is mapped to image-local
		// source and view-local destination, e.g. view x 100, image at 80 64 wide: overlap
		// 100..144, source x 20 width 44, destination x 0.
		BSLib.setRECT( rcDisp, m_ptIllust[0], m_ptIllust[1], rcDisp2[2], rcDisp2[3]);
		for(int i = 0 ; i < m_nIllustImgCnt ; i++) {
			BSLib.setRECT( rcImg, m_nIllustImgX[i], m_nIllustImgY[i], m_nIllustImgW[i], m_nIllustImgH[i]);
			if( BSLib.intersectRect(rcDst, rcDisp, rcImg)) {
				rcImg[0] = rcDst[0] - rcImg[0];
				rcImg[1] = rcDst[1] - rcImg[1];
				rcImg[2] = rcDst[2];
				rcImg[3] = rcDst[3];
				rcDst[0] = rcDst[0] - m_ptIllust[0];
				rcDst[1] = rcDst[1] - m_ptIllust[1];
				BSLib.copyOffscr(rcImg, m_BSImage.m_imgIllust[i], rcDst, m_BSImage.m_graOff, rcDisp2, rcDisp2, false);
			}
		}
		if( BSLib.isZoom(m_nScale) == ZOOM_OUT) {
			int[] ptOff = new int[2];
			boolean option = false;
			// Only with fRealdisp is the copy shifted by the screen origin; both callers here pass
			// false.
			if(fRealdisp) {
				BSLib.setPOINT( ptOff, m_rcScrDisp[0], m_rcScrDisp[1]);
			}
			// The drag state of the touch processor is passed to copyWide as its option flag.
			if( m_canvas.m_Touch.m_syncRScrlProc.getTouchDrag()) {
				option = true;
			}
			BSLib.copyWide( g, m_BSImage.m_imgOff, ptOff, rcDisp2, m_rcDisp, m_nScale, option);
			ptOff = null;
		}
		else {
			BSLib.copyOffscr(null, m_BSImage.m_imgOff, null, g, rcDisp2, m_rcScrDisp, fRealdisp);
		}
		rcImg = null;
		rcDisp = null;
		rcDisp2 = null;
	}

	/**
	 * Takes the position as given, without clamping to the sheet, then redraws and repaints.
	 */
	public void drawIllustImage( int[] ptOff) {
		BSLib.copyPOINT( m_ptIllust, ptOff);
		drawIllustImage(m_BSImage.m_graDisp, false);
		m_canvas.setUpdate(true);
		repaint();
	}

	/**
	 * Returns the current display position of the illustration.
	 * @param  ptDst			[out]	position
	 */
	public void getIllustPoint( int[] ptDst) {
		BSLib.copyPOINT( ptDst, m_ptIllust);
	}

	/**
	 * Returns the size of the illustration.
	 * @param  rcDst			[out]	rectangle with the width and height
	 */
	public void getIllustSize( int[] rcDst) {
		// Reports the sheet size as a rectangle with origin 0,0.
		BSLib.setRECT( rcDst, 0, 0, m_whIllust[0], m_whIllust[1]);
	}

	private void repaint() { m_canvas.repaint();}

}
