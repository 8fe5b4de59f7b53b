/*
 * Builds the reduced whole-page picture for RS mode. It rebuilds the balloon list and replaces the
 * shared RS page image and graphics in BSCanvasImage with a new image the size of the caller's
 * rectangle. It then fills that image with the page background colour and, when the balloon
 * attribute is 0, scales the balloon image into it.
 */
package jp.co.telteno.android.bsreader.rscrl;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSRScrlImageCash implements BSDef{
	
	//BSCanvas
	private AbstractBSCanvas	m_canvas	=	null;
	
	// Image Member
	private BSCanvasImage		m_BSImage	=	null;
	
	// RScrl class member
	private BSRScrl				m_rscrl		=	null;
	
	
	public BSRScrlImageCash( AbstractBSCanvas canvas ){
		m_canvas	= canvas;
		m_BSImage	= m_canvas.m_BSImage;
		m_rscrl		= m_canvas.m_rscrl;
	}
	
	
	/** ＲＳページ圧縮処理 */
	protected boolean createRScrlSmallpage(int[] rcPlane){
		
		if(m_rscrl.createRScrlballoonList(true , false) == false){
			return false;
		}
		
		int nPlane = m_rscrl.getBalloonParam();
		int[] rcSmallpage = m_rscrl.getPagePlane(nPlane);
		
		// Both rectangles are moved to origin 0,0. rcSmallpage is the array that getPagePlane
		// returned, so the trimming below is written into that array.
		rcPlane[0]		=	0;
		rcPlane[1]		=	0;
		rcSmallpage[0]	=	0;
		rcSmallpage[1]	=	0;
		// Any previous RS page image is released before the new one is allocated.
		if(m_BSImage.m_imgRSPage != null){
			m_BSImage.m_imgRSPage = null;
			m_BSImage.m_graRSPage = null;
		}
		System.gc();
		System.gc();
		
		m_BSImage.m_imgRSPage = Image.createImage( rcPlane[2], rcPlane[3] );
		m_BSImage.m_graRSPage = m_BSImage.m_imgRSPage.getGraphics();
		
		int nCol = m_rscrl.getPageBackColor();
		BSLib.fillOffscr(null, m_BSImage.m_graRSPage, nCol, rcPlane, rcPlane, false);
		
		if(m_rscrl.getBalloonAtr() == 0){
			int naw, nah, nRate;
			// Rates are percentages of plane size to source size, and the larger rate is kept. The
			// other source axis is trimmed equally on both sides so its shape matches rcPlane. For
			// example, plane 200x100 and source 400x400 give 50 and 25, so the rate is 50, source
			// y is 100 and source height is 200.
			naw	=	(rcPlane[2] * 100) / rcSmallpage[2];
			nah	=	(rcPlane[3] * 100) / rcSmallpage[3];
			
			if(naw > nah)	nRate = naw;
			else			nRate = nah;
			
			if(nRate == naw){
				rcSmallpage[1] = (rcSmallpage[3] - ((rcPlane[3] * 100) / nRate)) / 2;
				rcSmallpage[3] -= rcSmallpage[1] * 2;
			}else{
				rcSmallpage[0] = (rcSmallpage[2] - ((rcPlane[2] * 100) / nRate)) / 2;
				rcSmallpage[2] -= rcSmallpage[0] * 2;
			}
			
			m_rscrl.createRSImgBallon();
			BSLib.copyScaledOffscr(
					m_BSImage.m_graRSPage, m_BSImage.m_imgBalloon, rcPlane, rcSmallpage, nRate, true, false);
			
			return true;
		}
		
		// For other balloon attributes the new image stays filled with the background colour only,
		// and the result is false.
		return false;
	}
	
	
}
