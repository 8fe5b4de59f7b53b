/*
 * Holds a screen point and, for offsets, a move direction and distance; BSTouchEvent builds one
 * from the down event and calls getOffset with a later event to test the tap and swipe ranges.
 * isInsideRect tests the point against an x, y, width, height rectangle shifted by a screen
 * origin, which alignment flags can optionally re-anchor.
 */
package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.common.BSLib;

public class Coordinate {
	private int m_nX;
	private int m_nY;
	private int m_nMoveDirection = 0;
	private int m_nMoveDistance = 0;
	public Coordinate() {
		m_nX = 0;
		m_nY = 0;
	}
	public Coordinate(int nX, int nY) {
		m_nX = nX;
		m_nY = nY;
	}
	public Coordinate(int nX, int nY, int nDIR, int nDis) {
		m_nX = nX;
		m_nY = nY;
		m_nMoveDirection = nDIR;
		m_nMoveDistance = nDis;
	}
	public Coordinate(MotionEvent e1) {
		m_nX = (int)e1.getX();
		m_nY = (int)e1.getY();
	}
	public Coordinate getOffset(MotionEvent e1) {
		return getOffset((int)e1.getX(), (int)e1.getY());
	}
	/**
	 * The offset is start minus current, and the distance is the larger axis rather than the
	 * straight-line length: moving from (100,100) to (60,130) gives offset (40,-30), distance 40
	 * and MOVE_LEFT. Ties go to the vertical axis, so no movement gives MOVE_UP with distance 0.
	 */
	private Coordinate getOffset(int nX, int nY) {
		int nOffsetX = m_nX - nX;
		int nOffsetY = m_nY - nY;
		int nDisX = Math.abs(nOffsetX);
		int nDisY = Math.abs(nOffsetY);
		int nDirection = 0;
		int nDistance = 0;
		if (nDisX>nDisY) {
			nDistance = nDisX;
			if (nOffsetX>=0) nDirection = MOVE_LEFT;
			else nDirection = MOVE_RIGHT;
		} else {
			nDistance = nDisY;
			if (nOffsetY>=0) nDirection = MOVE_UP;
			else nDirection = MOVE_DOWN;
		}
		return new Coordinate(nOffsetX, nOffsetY, nDirection, nDistance);
	}
	public int getX() {
		return m_nX;
	}
	public int getY() {
		return m_nY;
	}
	public int getMoveDistance() {
		return m_nMoveDistance;
	}
	public int getMoveDirection() {
		return m_nMoveDirection;
	}
	/**
	 * Applies the same rule as getOffset to e1 minus e2, truncating each float difference before
	 * comparing.
	 */
	public static int getMoveDirection(MotionEvent e1, MotionEvent e2) {
		int nX = (int)(e1.getX() - e2.getX());
		int nY = (int)(e1.getY() - e2.getY());

		int nDisX = Math.abs(nX);
		int nDisY = Math.abs(nY);
		int nDirection = 0;
		if (nDisX>nDisY) {
			if (nX>=0) nDirection = MOVE_LEFT;
			else nDirection = MOVE_RIGHT;
		} else {
			if (nY>=0) nDirection = MOVE_UP;
			else nDirection = MOVE_DOWN;
		}
		return nDirection;
	}
	public void reset(Coordinate coordinate) {
		m_nX = coordinate.getX();
		m_nY = coordinate.getY();
		m_nMoveDirection = 0;
		m_nMoveDistance = 0;
	}
	public boolean isInsideRect(int[] rects, int[] scrDisp) {
		int nStartX = scrDisp[0] + rects[RECT_X];
		int nStartY = scrDisp[1] + rects[RECT_Y];
		int nEndX = nStartX + rects[RECT_W];
		int nEndY = nStartY + rects[RECT_H];
		
		// Edges are inclusive: with x 10 and width 20 at origin 0, points 10 through 30 count as
		// inside.
		if (nStartX<=m_nX && nEndX>=m_nX
			&& nStartY<=m_nY && nEndY>=m_nY) {
				return true;
		}
		return false; 
	}
	public boolean isInsideRect(int[] rects, int[] scrDisp, int nAlign) {
		int[] nTransedRect = new int[RECT_H + 1];
		BSLib.copyRECT(nTransedRect, rects);
		// 配置指定に合わせて基準位置をずらす
		if ((nAlign&0x1)!=0) {
			nTransedRect[RECT_X] = rects[RECT_X] - rects[RECT_W]/2;
		}
		if ((nAlign&0x2)!=0) {
			nTransedRect[RECT_X] = rects[RECT_X] - rects[RECT_W];
		}
		if ((nAlign&0x10)!=0) {
			nTransedRect[RECT_Y] = rects[RECT_Y] - rects[RECT_H]/2;
		}
		if ((nAlign&0x20)!=0) {
			nTransedRect[RECT_Y] = rects[RECT_Y] - rects[RECT_H];
		}
		return isInsideRect(nTransedRect, scrDisp);
	}
	private final static int RECT_X = 0;
	private final static int RECT_Y = 1;
	private final static int RECT_W = 2;
	private final static int RECT_H = 3;
	public static final int 	MOVE_RIGHT = 0;
	public static final int 	MOVE_UP = 1;
	public static final int 	MOVE_LEFT = 2;
	public static final int 	MOVE_DOWN = 3;
}
