/*
 * Template for per-screen touch handling: touchAction runs init, stops if it returns false, calls
 * the one hook matching the BSDef screen code, then calls finish. Every hook is empty by default,
 * so subclasses override only what they need; an unknown code skips straight to finish.
 */
package jp.co.telteno.android.bsreader.touch;

import jp.co.telteno.android.bsreader.common.BSDef;

public abstract class AbstractBSTouchAction {

	public void touchAction(int nProc) {
		boolean result = init();
		// When init fails, finish is skipped as well.
		if(!result) return;
		switch (nProc) {
		case BSDef.PROC_TITLE:
			touchTitle();
			break;
		case BSDef.PROC_JPEGVIEW:
			touchJpegView();
			break;
		case BSDef.PROC_RSCRLVIEW:
			touchRScrlView();
			break;
		case BSDef.PROC_RSCRLEVENT:
			touchRScrlEvent();
			break;
		case BSDef.PROC_RSCRLBLN:
			touchRScrlBalloon();
			break;
		case BSDef.PROC_RSCRLZOOM:
			touchRScrlZoom();
			break;
		case BSDef.PROC_BUNKOVIEW:
			touchBunkoView();
			break;
		case BSDef.PROC_BUNKOILLUST:
			touchBunkoIllust();
			break;
		}
		finish();
	}
	
	public boolean init() {
		return true;
	}
	public void touchTitle() {}
	public void touchJpegView() {}
	public void touchRScrlView() {}
	public void touchRScrlEvent() {}
	public void touchRScrlBalloon() {}
	public void touchRScrlZoom() {}
	public void touchBunkoView() {}
	public void touchBunkoIllust() {}
	public void finish() {}

}
