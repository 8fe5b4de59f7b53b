/*
 * Runs the reader's title step and paints its screen. A cold start (fHot false) sizes a new
 * display image, draws the title, and waits a second unless the option is SOFTBANK_DL; it then
 * reloads settings, runs fast boot and loads master.bin. A hot start only re-reads the display
 * sizes. Both paths then read the face data. A cold start also replays any buffered contents and
 * resumes the automatic bookmark, and JPEG mode loads the prog file. Any early false return leaves
 * PROC_TITLE pushed and the end flag false.
 */
package jp.co.telteno.android.bsreader.common;

import android.content.Context;
import android.content.res.Resources;

import jp.co.telteno.android.bsreader.bookmark.BookmarkDetail;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.composite.BSComposite;
import jp.co.telteno.android.bsreader.dl.AbstractBSFastBoot;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSProg;
import jp.co.telteno.android.bsreader.setting.BSSetting;

public class BSTitle implements BSDef
{
	/**
	 * Holds fHot from the last procTitle call; when true, paintTitle scales the image with
	 * copyWide instead of copying the off-screen image directly.
	 */
	private boolean m_fProcTitleFirstEnd;
	/**
	 * Static, so isProcTitleEnd reports the last run of any instance. It is cleared when procTitle
	 * starts and set only when every step succeeds.
	 */
	private static boolean m_fProcTitleEnd = false;
	private int[] m_rcRealDisp   = new int[4];
	private int[] m_rcScrDisp    = new int[4];
	private int[] m_rcDisp       = new int[4];
	
	private AbstractBSCanvas    m_canvas   = null;
	private BSCanvasImage       m_BSImage  = null;
	private AbstractBSFastBoot  m_fb       = null; 

	
	public BSTitle( AbstractBSCanvas canvas )
	{
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_fb = m_canvas.m_async.m_fb;
	}
	
	public boolean procTitle( boolean fHot )
	{
		m_canvas.pushProc(PROC_TITLE);
		m_fProcTitleEnd = false;
		m_fProcTitleFirstEnd = fHot;
		
		m_canvas.setDeleteAutoBookmark(false);
		
		if( fHot == false )
		{
			m_rcRealDisp = m_canvas.m_BSImage.getRealDisp();
			BSLib.copyRECT( m_rcScrDisp, m_rcRealDisp );
			BSLib.copyRECT( m_rcDisp, m_rcRealDisp );		
			if(m_BSImage.m_imgDisp != null){
				m_BSImage.m_imgDisp = null;	
				m_BSImage.m_graDisp = null;
				System.gc();
			}
			m_BSImage.m_imgDisp = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
			m_BSImage.m_graDisp = m_BSImage.m_imgDisp.getGraphics();
			
			if( AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL ){
				m_canvas.drawTitle( m_BSImage.m_graDisp, m_rcDisp, m_rcScrDisp, false);
				m_canvas.paintWait();
				BSLib.runnerWait(1000L);
			}
			
			// Settingをロードし直す
			Context context = m_canvas.getContext();
			Resources res = context.getResources();
			BSSetting.createSetting(context, res);
			// 再設定
			BSMedia.reflectSetting(context);
			
			// A fast boot failure aborts the title step before master.bin is read.
			if( m_fb != null && ( false == m_fb.FastBoot( 21 ) ) ){
				return false;
			}
			
			if( !getMasterBin() )
			{
				return false;
			}
		} else {
			m_canvas.m_BSImage.getAllDispSize(m_rcDisp, m_rcScrDisp, m_rcRealDisp);
		}
		
		if(!m_canvas.readFaceBin())
		{
			return false;
		}

		if( fHot == false && m_fb != null )
		{
			if( m_fb.IsExistContentsBuf() == true )
			{
				boolean isBeforeViewerMode3 = (m_canvas.m_face.getViewerMode() == MODE_RSCRL);
				byte [] pbDec = m_fb.getContentsBuf();
				m_canvas.m_dl.pushDB(m_canvas.m_face, isBeforeViewerMode3, 0, pbDec, pbDec.length );
			}
		}
		
		if( fHot == false &&  m_canvas.m_bmk.resumeBookmark()){
			m_canvas.m_bmk.loadBookmark( BookmarkDetail.BOOKMARK_TYPE_AUTO, true );
		}
		
		if( m_canvas.m_face.getViewerMode() == MODE_JPEG )
		{
			byte [] pbProgBin = m_canvas.getControlFile( 
					BSLib.mkFileName( 0, 0, m_canvas.m_master, "prog" ),
					OBFUSCATE_PROG,
					DLFLG_RETRYEND
					);
			if( pbProgBin == null)
			{
				return false;
			}
			m_canvas.m_prog = new BSProg( m_canvas.m_face, pbProgBin );
			pbProgBin = null;
		}

		m_canvas.popProc();
		
		m_fProcTitleEnd = true;
		return true;
	}
	
	public static boolean isProcTitleEnd(){
		return m_fProcTitleEnd;
	}
	
	public void paintTitle(Graphics g, int nProc)
	{
		if ((m_canvas.m_face != null) && m_canvas.m_face.isWideMode())
		{
			// Wide mode rotates the canvas 180 degrees around the centre of the real display for
			// the copy, and the rotation is undone afterwards.
			g.drawCanvasTurn(180.0F, m_rcRealDisp[2]/2, m_rcRealDisp[3]/2);
		}
		if(!m_fProcTitleFirstEnd){
			BSLib.copyOffscr( null, m_BSImage.m_imgDisp, null, g, m_rcDisp, m_rcScrDisp, true );
		}else{
			BSLib.copyWide( g, m_BSImage.m_imgDisp, null, m_rcDisp, m_rcScrDisp, m_BSImage.getScale(), true);
		}
		if ((m_canvas.m_face != null) && m_canvas.m_face.isWideMode())
		{
			g.drawCanvasRestore();
		}
	}
	
	
	//--------private method
	
	private boolean getMasterBin()
	{
		// A null download is a failure. An empty file counts as success and builds no master.
		// Otherwise bytes 4 and 5 give the major and minor version; a failed version check is
		// reported as ERRCODE_FILEVERSION, but the master is still built and true is returned.
		byte [] pbMaster = null;
		
		if(m_canvas.m_master != null)
		{
			m_canvas.m_master = null;
		}
			
		pbMaster = m_canvas.getControlFile( 
				"master.bin",
				OBFUSCATE_FACE,
				DLFLG_MASTER | DLFLG_RETRYEND 
				);
			
		if(pbMaster == null)
		{
			return false;
		}
		else if( pbMaster.length == 0 )
		{
			return true;
		}
		
		int nMajorVer = BSLib.getByte(pbMaster, 0x04);
		int nMinorVer = BSLib.getByte(pbMaster, 0x05);
		
		if(!BSFace.checkViewerVersion(nMajorVer, nMinorVer))
		{
			m_canvas.m_error.procError(new BSException(ErrorCode.ERRCODE_FILEVERSION));
		}
		
		m_canvas.m_master = new BSComposite(pbMaster);
		m_canvas.m_master.initMasterBin(nMajorVer, nMinorVer);
		
		return true;
	}
}
