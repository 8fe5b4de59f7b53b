/*
 * Tracks a two-finger gesture: setMultiPointPressed stores both pointer positions and their
 * midpoint at the start, and getMultiMoveScale compares a later event's finger spacing against
 * that stored spacing. The constants carry the same values as Android's MotionEvent pointer
 * constants, so callers can decode multi-touch actions by value.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Build;
import android.view.MotionEvent;

public class BSMultiTouch {
	public static boolean chkMultiPoint(MotionEvent event) {
		// getPointerCount is an SDK level 5 method, so the level is checked before it is called.
		if (Integer.parseInt(Build.VERSION.SDK) < MULTITOUCH_VERSION) return false;
		if (event.getPointerCount()==2) {
			return true;
		}
		return false;
	}

	public static final int MULTITOUCH_VERSION = 5; 
	public static final int ACTION_MASK = 0x00ff;
	public static final int ACTION_POINTER_DOWN = 5;
	public static final int ACTION_POINTER_UP = 6;
	public static final int ACTION_POINTER_INDEX_SHIFT = 8;
	public static final int ACTION_POINTER_INDEX_MASK  = 0xff00;

	private float[][] m_ptMultiPoint = new float[2][2];
	private float[] m_dCenterPoint = new float[2];
	private boolean setMultiPoint(MotionEvent event) {
		int count = event.getPointerCount();
		// Any count other than exactly two leaves the stored points untouched and returns false.
		if (count==2) {
			for (int inx=0; inx<count; inx++) {
				m_ptMultiPoint[inx][0] = event.getX(inx); 
				m_ptMultiPoint[inx][1] = event.getY(inx); 
			}
			m_dCenterPoint[0] = (m_ptMultiPoint[0][0]+m_ptMultiPoint[1][0])/2.0f;
			m_dCenterPoint[1] = (m_ptMultiPoint[0][1]+m_ptMultiPoint[1][1])/2.0f;
			return true;
		}
		return false;
	}

	public boolean setMultiPointPressed(MotionEvent event) {
		return setMultiPoint(event);
	}
	// 2点間の距離の2乗
	private float getMultiDistance() {
		float nlenX = m_ptMultiPoint[0][0] - m_ptMultiPoint[1][0];
		float nlenY = m_ptMultiPoint[0][1] - m_ptMultiPoint[1][1];
		return (nlenX*nlenX+nlenY*nlenY);
	}
	/**
	 * Builds a temporary instance from event and returns the square root of the ratio of squared
	 * spacings, which is current spacing over start spacing: 100 px apart at the start (10000) and
	 * 200 px now (40000) gives sqrt(4) = 2. Returns 0 when the event lacks exactly two pointers or
	 * the start points coincide.
	 */
	public float getMultiMoveScale(MotionEvent event) {
		float scale = 0f; 
		BSMultiTouch addInfo = new BSMultiTouch();
		if (addInfo.setMultiPoint(event)) {
			float nStartDis = getMultiDistance();
			float nMoveDis = addInfo.getMultiDistance();
			if (nStartDis==0f) scale = 0f; 
			else scale = (float)Math.sqrt(nMoveDis/nStartDis);
		}
		return scale;
	}

	public int[] getCenterPoint() {
		return new int[]{
			(int)m_dCenterPoint[0],
			(int)m_dCenterPoint[1] 
			};
	}
}
