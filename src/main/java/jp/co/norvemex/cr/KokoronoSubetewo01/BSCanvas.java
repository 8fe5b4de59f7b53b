/*
 * Drives a reader view that does its work on its own thread. The constructor loads fonts, images
 * and helper objects, then starts that thread. run() loops over title processing and builds the
 * viewer that matches the title's mode (JPEG, RSCRL or BUNKO), keeping it in m_koma, m_rscrl or
 * m_bunko only while that viewer's processing call runs. Suspend and resume, called by the
 * activity, stop media and touch scrolling, record the suspend time and pass the elapsed
 * milliseconds to whichever viewer is live. The option menu is rebuilt on each request from the
 * procedure at the top of the proc stack.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import jp.co.telteno.android.bs.dl.BSAsync;
import jp.co.telteno.android.bs.dl.BSDL;
import jp.co.telteno.android.bs.menu.MenuMove;
import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bunko.BSBunko;
import jp.co.telteno.android.bsreader.common.BSBookmark;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSDialog;
import jp.co.telteno.android.bsreader.common.BSMedia;
import jp.co.telteno.android.bsreader.common.BSMenu;
import jp.co.telteno.android.bsreader.common.BSTitle;
import jp.co.telteno.android.bsreader.common.OptionMenuSetting;
import jp.co.telteno.android.bsreader.error.BSError;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.graphics.Font;
import jp.co.telteno.android.bsreader.graphics.Image;
import jp.co.telteno.android.bsreader.jpeg.BSKoma;
import jp.co.telteno.android.bsreader.resource.ResImage;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.touch.BSTouch;

public final class BSCanvas extends AbstractBSCanvas implements Runnable, BSDef { 
	/**
	 * Built in getResource() from the option menu images; makeOptionsMenu uses it to fill the
	 * platform menu.
	 */
	private OptionMenuSetting	m_OptionMenu; 
	public BSViewer				m_parent		= null; 
	public BSKeyEvent			m_key			= null;
	/**
	 * Indexed 0 to FONT_MAX - 1; init() fills indexes 0 to 2.
	 */
	private Font[]				m_font			= new Font[FONT_MAX];
	/**
	 * Line heights matching m_font by index, each being that font's height plus one.
	 */
	private int[]				m_nFntH			= new int[FONT_MAX];
	/**
	 * Wall-clock milliseconds taken when setSuspend ran, 0 otherwise; setResume subtracts it from
	 * the current time.
	 */
	private long				m_suspend_time	= 0L;
	

   	/**
   	 * init() must create every helper before the worker thread starts, because run() uses m_title,
   	 * m_BSImage and the viewers straight away.
   	 */
   	public BSCanvas(BSViewer parent) {
   		super(parent);
   		
   		setFocusableInTouchMode(true);
		
		m_parent	= parent;
		
		init();

	    // The thread runs this object's run(); its outer loop keeps going while m_runner is
	    // non-null.
	    m_runner = new Thread(this);
	    m_runner.start();
	    
   	}
   	
   	/**
   	 * Builds only the base view: no init() and no thread, so helper fields stay as the superclass
   	 * leaves them.
   	 */
   	public BSCanvas(Context context) {
   		super(context);		
        
	}
   	
	/**
	 * True only when the option menu is visible and none of these hold: a touch drag in RSCRL
	 * mode, disabled keys, or a scroll in progress. The do/while(false) is a breakable block, so
	 * the first blocking condition ends the checks.
	 */
	private boolean chkOptionMenuVisible() {
		boolean visible = isOptionMenuVisible();

		do {
			if (!visible) {
				break;
			}

			if (m_face.getViewerMode() == MODE_RSCRL && m_Touch.m_syncRScrlProc.getTouchDrag())
			{
				visible = false;
				break;
			}
			
			if(isDisenableKey())
			{
				visible = false;
				break;
			}
			
			if(isScroll())
			{
				visible = false;
				break;
			}
			
		} while (false);

		return visible;
	}
	
	private void init() {
		// A display setup failure goes to the error handler, and init carries on.
		try {
			m_BSImage.initDisplay(m_parent);
		} catch (BSException e) {
			m_error.procError(e);
		}
		
		m_font[0] = new Font(15);
		m_font[1] = new Font(25);
		m_font[2] = new Font(20);
		
		// Caches each font's height plus one; for example, a font of height 20 gives 21.
		for(int idx = 0; idx < m_font.length; idx++ ) {
			m_nFntH[idx] = m_font[idx].getHeight() + 1;
		}
		// getResource reads m_parent, which the constructor sets before calling init().
		getResource();

		setClickable(true);
		
		// Every helper takes this canvas; m_async is given the same BSDL instance as m_dl, so m_dl
		// has to exist first.
		m_Touch		= new BSTouch(this);
		m_error		= new BSError(this);
		m_bmk		= new BSBookmark(this);
		m_dialog	= new BSDialog(this);
		m_move 		= new MenuMove(this);
		m_media		= new BSMedia(this);	
		m_dl 		= new BSDL(getContext());
		m_async		= new BSAsync(this, (BSDL)m_dl);
		m_title		= new BSTitle(this);
		
		m_key		= new BSKeyEvent(this);
	}

	private boolean procTitle(boolean viewerpt) {
		return m_title.procTitle(viewerpt);
	}

	/**
	 * Called per title after procTitle has set m_face. The display size is set first because the
	 * scale read next comes from it; then a new BSMenu is made and the download helpers get the
	 * title's face data.
	 */
	private void setupView() {
		m_BSImage.setDisplaySize(m_face);
		m_nScale = m_BSImage.getScale();
		m_menu	 = new BSMenu(this, m_face);
		m_dl.setFace(m_face);
		m_async.setFaceInfo(m_face.getViewerMode(), m_face.getFileMax());
	}
	
	/**
	 * Re-enables keys and turns off the sound-end auto step on the live viewer, checking the JPEG
	 * viewer before the RSCRL one; with neither live, only the key flag changes.
	 */
	public void cancelSndEndAutoStep() {
		
		setDisenableKey(false);
		if (m_koma != null) {
			m_koma.setKomaSndEndAutoStep(false);
		}
		else if (m_rscrl != null) {
			m_rscrl.setRScrlSndEndAutoStep(false);
		}
	}

	/**
	 * Images are stored at their enum ordinal, so each array is sized to the enum length; any
	 * ordinal not loaded here stays null.
	 */
	public void getResource() {
		Resources rsc		= m_parent.getResources();

		// オプションメニュー用
		m_BSImage.m_OptionMenuImg = new Image[ResOptionMenu.values().length];
		m_BSImage.m_OptionMenuImg[ResOptionMenu.BACK.ordinal()] = Image
		.createImage(rsc, R.drawable.back);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.EXECUTION.ordinal()] = Image
		.createImage(rsc, R.drawable.exec);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.MENU.ordinal()] = Image
		.createImage(rsc, R.drawable.menu);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.MOVE.ordinal()] = Image
		.createImage(rsc, R.drawable.move);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.ZOOM.ordinal()] = Image
		.createImage(rsc, R.drawable.zoom);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.WHOLE_ON.ordinal()] = Image
		.createImage(rsc, R.drawable.whole_on);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.WHOLE_OFF.ordinal()] = Image
		.createImage(rsc, R.drawable.whole_off);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.SEQUENCE_ON.ordinal()] = Image
		.createImage(rsc, R.drawable.sequence_on);
		m_BSImage.m_OptionMenuImg[ResOptionMenu.SEQUENCE_OFF.ordinal()] = Image
		.createImage(rsc, R.drawable.sequence_off);
		// Created after the option images are filled, since it is given the image holder.
		m_OptionMenu = new OptionMenuSetting(m_BSImage);

		//jpeg用イメージ
		m_BSImage.m_resImg = new Image[ResImage.values().length];
		m_BSImage.m_resImg[ResImage.TITLE.ordinal()] = Image.createImage(rsc, R.drawable.p0); 
		m_BSImage.m_resImg[ResImage.TXT_GAUGE.ordinal()] = Image.createImage(rsc, R.drawable.p21); 
		m_BSImage.m_resImg[ResImage.RS_FSPAGE_L.ordinal()] = Image.createImage(rsc, R.drawable.p22);
		m_BSImage.m_resImg[ResImage.RS_FSPAGE_R.ordinal()] = Image.createImage(rsc, R.drawable.p23);
		m_BSImage.m_resImg[ResImage.RS_FSCUR_D.ordinal()] = Image.createImage(rsc, R.drawable.p24);
		m_BSImage.m_resImg[ResImage.RS_FSCUR_L.ordinal()] = Image.createImage(rsc, R.drawable.p25);
		m_BSImage.m_resImg[ResImage.RS_FSCUR_R.ordinal()] = Image.createImage(rsc, R.drawable.p26);
		m_BSImage.m_resImg[ResImage.RS_FSCUR_U.ordinal()] = Image.createImage(rsc, R.drawable.p27);
		m_BSImage.m_resImg[ResImage.RS_FSTURN_LD.ordinal()] = Image.createImage(rsc, R.drawable.p28);
		m_BSImage.m_resImg[ResImage.RS_FSTURN_LU.ordinal()] = Image.createImage(rsc, R.drawable.p29);
		m_BSImage.m_resImg[ResImage.RS_FSTURN_RD.ordinal()] = Image.createImage(rsc, R.drawable.p30);
		m_BSImage.m_resImg[ResImage.RS_FSTURN_RU.ordinal()] = Image.createImage(rsc, R.drawable.p31);
		m_BSImage.m_resImg[ResImage.RS_SCALE_UP_ON.ordinal()] =Image.createImage(rsc, R.drawable.scale_up_on);
		m_BSImage.m_resImg[ResImage.RS_SCALE_UP_OFF.ordinal()] = Image.createImage(rsc, R.drawable.scale_up_off);
		m_BSImage.m_resImg[ResImage.RS_SCALE_DOWN_ON.ordinal()] = Image.createImage(rsc, R.drawable.scale_down_on);
		m_BSImage.m_resImg[ResImage.RS_SCALE_DOWN_OFF.ordinal()] = Image.createImage(rsc, R.drawable.scale_down_off);

		// The cast to int drops any fraction of the dimension.
		setInch((int)getResources().getDimension(R.dimen.inch));
	}

   	public void makeOptionsMenu(final Menu menu) {
		// Clearing first leaves the menu empty whenever chkOptionMenuVisible says no.
		menu.clear();

		if (!chkOptionMenuVisible()) {
			return;
		}			

		int proc		= 0;

		// One flag per ResOptionMenu ordinal, where 1 means show; all start at 0.
		int[] visibles				= new int[ResOptionMenu.values().length];
		// The top of the proc stack is at getProcSP() - 1 and decides which screen the menu is
		// for.
		proc = getProcStack(getProcSP() - 1);
		switch (proc) {
		case PROC_JPEGVIEW:
			visibles[ResOptionMenu.MENU.ordinal()] = 1;
			visibles[ResOptionMenu.MOVE.ordinal()] = 1;
			break;
		// Example: with sequential scroll off and whole view on, this case yields MENU, MOVE,
		// ZOOM, SEQUENCE_ON and WHOLE_OFF, plus a rotation entry when the title allows rotation.
		case PROC_RSCRLVIEW:
			visibles[ResOptionMenu.MENU.ordinal()] = 1;
			visibles[ResOptionMenu.MOVE.ordinal()] = 1;
			
			visibles[ResOptionMenu.ZOOM.ordinal()] = 1;
			
			if (!m_rscrl.isRScrlSeqScrl()) {
				visibles[ResOptionMenu.SEQUENCE_ON.ordinal()] = 1;
			}
			else {
				visibles[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 1;
			}
			if (!m_rscrl.isWholeView()) {
				visibles[ResOptionMenu.WHOLE_ON.ordinal()] = 1;
			}
			else {
				visibles[ResOptionMenu.WHOLE_OFF.ordinal()] = 1;
			}
			// 回転できる作品は自動回転の切り替え
			if (m_face.isRotation()) {
				if (!isRotationable()) {
					visibles[ResOptionMenu.ROTATION_ON.ordinal()] = 1;
				}
				else {
					visibles[ResOptionMenu.ROTATION_OFF.ordinal()] = 1;
				}
			}
			
			// A constant sequential scroll hides both sequence entries and skips the
			// no-free-scroll check below.
			if (m_rscrl.isRScrlConstSeqScrl()) {
				
				visibles[ResOptionMenu.SEQUENCE_ON.ordinal()] = 0;
				visibles[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 0;
				
				break;
			}
			if (m_face.isNoFreeScroll()) {
				// 連続再生のパラメータがなしの場合は、
				// ズーム、連続再生、全体表示　がない
				visibles[ResOptionMenu.ZOOM.ordinal()] = 0;
				visibles[ResOptionMenu.SEQUENCE_ON.ordinal()] = 0;
				visibles[ResOptionMenu.SEQUENCE_OFF.ordinal()] = 0;
				visibles[ResOptionMenu.WHOLE_ON.ordinal()] = 0;
				visibles[ResOptionMenu.WHOLE_OFF.ordinal()] = 0;
				break;
			}
			break;
		case PROC_BUNKOVIEW:
			visibles[ResOptionMenu.MENU.ordinal()] = 1;
			visibles[ResOptionMenu.MOVE.ordinal()] = 1;
			break;
		case PROC_BUNKOILLUST:
			visibles[ResOptionMenu.BACK.ordinal()] = 1;
			break;
		case PROC_RSCRLBLN:
			if (m_rscrl.isScrlBalloonClickEvent()) {
				// ACTION && BACK
				visibles[ResOptionMenu.EXECUTION.ordinal()] = 1;
				visibles[ResOptionMenu.BACK.ordinal()] = 1;
			}
			else {
				// ACTION nothing
				visibles[ResOptionMenu.BACK.ordinal()] = 1;
			}
			break;
		case PROC_RSCRLZOOM:
			visibles[ResOptionMenu.BACK.ordinal()] = 1;
			break;
		default:
			break;
		}
		
		// Applied after the switch, so it overrides every case.
		if (m_face.isDisenableMoveMenu()) {
			visibles[ResOptionMenu.MOVE.ordinal()] = 0;
		}

		m_OptionMenu.setOptionmenu(menu, visibles);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean ret = false; 

		// The base class handles the key first, and its result goes to m_key, which may override
		// it.
		ret = super.onKeyDown(keyCode, msg);

		return m_key.onKeyDown(keyCode, msg, ret);
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		// Until init() creates m_Touch, touches are not consumed.
		if (m_Touch != null) {			
			ret = m_Touch.onTouchEvent(event);
		}
			
		return ret;
	}

	/**
	 * Each pass calls procTitle, telling it whether a viewer has already run, to decide whether a
	 * title is ready. If one is ready and the app is not finishing, the viewer for the mode runs
	 * until it returns. A false return or an app finish frees all images, clears the canvases and
	 * finishes the activity; the break leaves only the inner loop.
	 */
	public void run() {
		boolean procEnd		= false;
		boolean viewerpt	= false;

		while (m_runner != null) {
			while (true) {
				procEnd		= false;

				if (procTitle(viewerpt) && !isAppFinish()) {
					setupView();

					// Each viewer field is set only for the length of its processing call and
					// nulled afterwards, so setScrollMillis and cancelSndEndAutoStep reach a
					// viewer only while it runs.
					switch (m_face.getViewerMode()) {
					case MODE_JPEG:
						m_koma		= new BSKoma(this);
						procEnd		= m_koma.procJpegview();
						m_koma		= null;
						break;
					case MODE_RSCRL:
						m_rscrl		= new BSRScrl(this);
						procEnd		= m_rscrl.procRScrlview();
						m_rscrl 	= null;
						break;
					case MODE_BUNKO:
						m_bunko		= new BSBunko(this);
						procEnd		= m_bunko.procBunkoview();
						m_bunko		= null;
						break;
					}
					// Tells later procTitle calls that a viewer has already been shown.
					viewerpt	= true;
				}

				if(!procEnd || isAppFinish()){
					m_BSImage.recycleALLImages();
					clearALLCanvas();
					m_parent.finish();
					break;
				}
			}
		}
	}
	
	/**
	 * Acts only while suspended. Example: suspended at 10000 ms and resumed at 13500 ms passes
	 * 3500 to the live viewer, but only once title processing has ended.
	 */
	public void setResume() {
		if (isSuspending()) {
			setSuspending(false);
			wakeUp();
			
			if (BSTitle.isProcTitleEnd()) {
				long now = System.currentTimeMillis();
				
				setScrollMillis(now - m_suspend_time);
			}
			
			m_suspend_time = 0L;
		}
	}
	
	/**
	 * Sends the suspend length to the viewer for the current mode; does nothing when there is no
	 * face or that viewer is not live.
	 */
	public void setScrollMillis(long suspend) {
		do {
			if (m_face == null) {
				break;
			}
			
			int viewmode = m_face.getViewerMode();
			
			if (viewmode == MODE_JPEG && m_koma != null) {
				m_koma.setKomaScrollMillis(suspend);
			} 
			else if (viewmode == MODE_RSCRL && m_rscrl != null) {
				m_rscrl.setRScrlScrollMillis(suspend);
			}
			else if (viewmode == MODE_BUNKO && m_bunko != null) {
				m_bunko.setRScrlScrollMillis(suspend);
			}
		} while(false);
	}

	/**
	 * Runs once per suspension and not while the app is finishing. It stops sound, vibration and
	 * drag scrolling, cancels any shown message, stamps the time and stops the sound-end auto
	 * step; once the title has ended, it also calls finishAppBookmark.
	 */
	public void setSuspend() {
		if (!isSuspending()) {		
			if (!isAppFinish()) {
				setSuspending(true);
				
				if (m_media != null) {
					m_media.stopSound();
					m_media.stopVibration();
				}

				if (m_Touch != null) {
					m_Touch.stopTouchDragScrl();
				}

				if (m_dialog != null) {
					m_dialog.showMessageCancel();	
				}

				m_suspend_time = System.currentTimeMillis();
				cancelSndEndAutoStep();
				
				if (BSTitle.isProcTitleEnd()) {
					finishAppBookmark();
				}
			}
		}
	}
}
