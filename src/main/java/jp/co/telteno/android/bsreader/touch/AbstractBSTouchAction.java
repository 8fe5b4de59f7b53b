package jp.co.telteno.android.bsreader.touch;

public abstract class AbstractBSTouchAction {

	public void touchAction(int nProc) {
		boolean result = init();
		if(!result) return;
		switch (nProc) {
		case 1:
			touchTitle();
			break;
		case 3:
			touchJpegView();
			break;
		case 4:
			touchRScrlView();
			break;
		case 5:
			touchRScrlEvent();
			break;
		case 6:
			touchRScrlBalloon();
			break;
		case 36:
			touchRScrlZoom();
			break;
		case 22:
			touchBunkoView();
			break;
		case 23:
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
