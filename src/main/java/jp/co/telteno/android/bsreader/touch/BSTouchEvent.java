/*
 * Turns raw MotionEvents into gesture callbacks (tap, double tap, long press, scroll, swipe and
 * pinch) for a subclass. onTouchEvent routes each event to a step that reads and updates m_nEvent
 * and returns an action code, and touchActionEvent maps that code to the matching onBS callback.
 * It then either cleans up, when the state has reached EVENT_FINISH, or keeps a copy of the event
 * as the previous point. Two Handler timers run beside this: a 200 ms one decides between single
 * and double tap, and a 1000 ms one raises a long press without any move.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

public abstract class BSTouchEvent {
	private static final int TIME_TAP = 200;	// msec

	private static final int TIME_PRESSLONG = 1000;	// msec
	private static final float RANGE_INCH_MM = 25.4f;	// 1インチ = 25.4ミリ
	private static final int RANGE_TAP_MM = 2;		// 2ミリ以内はタップ範囲とする

	private static final int RANGE_SWIPE_MM = 22;	// 22ミリ以上の移動で、スワイプとする。
	private static final int TIME_SWIPE = 200;	// msec

	private SingleTapHandler m_SingleTapHandler = null;
	private PressLongHandler m_PressLongHandler = null;

	private MotionEvent down = null;
	private MotionEvent scroll = null;
	private MotionEvent tap = null;
	private int m_nEvent = EVENT_NONE;


	private final int RANGE_TAP;		// 2ミリ以内はタップ範囲とする
	private final int RANGE_SWIPE;	// 22ミリ以上の移動で、スワイプとする。

	/**
	 * Millimetre limits become pixel ranges by dividing getInch() by 25.4 mm per inch; e.g. 160
	 * gives (160/25.4)*2 = 12.6, truncated to 12, and (160/25.4)*22 = 138.6, truncated to 138.
	 * Both handlers are built here, so the constructor must run on a thread with a Looper.
	 */
	public BSTouchEvent(AbstractBSCanvas canvascon) {
		
		m_SingleTapHandler = new SingleTapHandler();
		m_PressLongHandler = new PressLongHandler();
		float nInch = canvascon.getInch();
		RANGE_TAP = (int)((nInch/RANGE_INCH_MM)*RANGE_TAP_MM) ; 
		RANGE_SWIPE = (int)((nInch/RANGE_INCH_MM)*RANGE_SWIPE_MM) ; 
	}
    public boolean onTouchEvent(MotionEvent event) {
		int nTouchActionCode = ACTION_NONE;
		// The mask drops the pointer index bits that a second finger's events carry, so
		// POINTER_DOWN and POINTER_UP match whichever finger moved.
		switch (event.getAction() & BSMultiTouch.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			nTouchActionCode = touchPressed(event);
			break;
		case MotionEvent.ACTION_MOVE:
			nTouchActionCode = touchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			nTouchActionCode = touchReleased(event);
			break;
		case BSMultiTouch.ACTION_POINTER_DOWN:
			nTouchActionCode = touchMultiPressed(event);
			break;
		case BSMultiTouch.ACTION_POINTER_UP:
			nTouchActionCode = touchMultiReleased(event);
			break;
		case MotionEvent.ACTION_CANCEL:	// 中断は、状態とタイマーを終了させる。
			m_nEvent = EVENT_FINISH;
			break;
		}
		// Every event reaches touchActionEvent, even one with no gesture, so a cancel reports
		// onBSNone and then runs the finish cleanup.
		touchActionEvent(nTouchActionCode, event);
		return true;
    }


	private int touchPressed(MotionEvent event) {
		// The framework may reuse the event it passes in, so a copy is kept and the previous copy
		// is recycled.
		if (down != null) { down.recycle(); }
		down = MotionEvent.obtain(event);
		// The tap timer is still running only within 200 ms of the previous down; if that touch
		// was already released (EVENT_SINGLETAP), this is a double tap, and the timers are not
		// restarted, so the second touch never becomes a long press.
		if (!m_SingleTapHandler.isFinish()) { // ダブルタップの２タップ目。
			if (m_nEvent == EVENT_SINGLETAP) {
				m_SingleTapHandler.stop();
				m_nEvent = EVENT_DOUBLETAP;
				return ACTION_DOUBLETAP_DOWN; 
			} else {
				m_SingleTapHandler.stop();
				// ダブルタップ以外の２タップ目は、シングルタップとする。（続けてDOWNの処理をするので、何もしない。）
			}
		}
		m_SingleTapHandler.start();
		m_PressLongHandler.start();
		m_nEvent = EVENT_DOWN;
		return ACTION_DOWN;
	}
	private int touchMultiPressed(MotionEvent event) {
		int nTouchActionCode = ACTION_NONE;
		// A second finger starts a pinch only after a tracked first touch that is not a long
		// press, and only with exactly two pointers down; a third finger leaves the state
		// unchanged.
		if (down == null) {	// １タッチ目が無い
			// 何もしない。
		} else if (m_nEvent == EVENT_PRESSLONG) {	// ロングプレス済み
			// 何もしない。
		} else if (BSMultiTouch.chkMultiPoint(event)) {
			m_nEvent = EVENT_PINCH;
			nTouchActionCode = ACTION_PINCH_DOWN;			
		}
		return nTouchActionCode;
	}
	private int touchMove(MotionEvent event) {
		int nTouchActionCode = ACTION_NONE;
		if (down == null) {
			// 何もしない。
		} else if (m_nEvent == EVENT_PINCH) {
			nTouchActionCode = ACTION_PINCH_MOVE;			
		} else if (m_nEvent == EVENT_PRESSLONG) {
			// 何もしない。
		} else if (m_nEvent == EVENT_SCROLL) {
			nTouchActionCode = ACTION_SCROLL_MOVE;
		} else {
			// Distance is the larger of the x and y offsets from the down point. Passing RANGE_TAP
			// turns the touch into a scroll and resets the previous point to the down event, so
			// the first onBSScroll measures from where the finger landed rather than from the last
			// small move.
			Coordinate offset = new Coordinate(down).getOffset(event);
			if (offset.getMoveDistance()>RANGE_TAP) {
				m_nEvent = EVENT_SCROLL;
				if (scroll != null) { scroll.recycle(); }
				scroll = MotionEvent.obtain(down);
				nTouchActionCode = ACTION_SCROLL_MOVE;
			} else if ((event.getEventTime() - event.getDownTime())>=TIME_PRESSLONG) {
				m_nEvent = EVENT_PRESSLONG;
				nTouchActionCode = ACTION_PRESSLONG;
			}
		}
		return nTouchActionCode;
	}
	private int touchMultiReleased(MotionEvent event) {
		int nTouchActionCode = ACTION_NONE;
		if (down == null) {
			// 何もしない。
		} else if (m_nEvent == EVENT_PRESSLONG) {
			// 何もしない。
		} else if (m_nEvent == EVENT_PINCH) {
				// The state stays EVENT_PINCH, so later moves keep reporting pinch moves until the
				// last finger lifts.
				nTouchActionCode = ACTION_PINCH_PUP;
		}
		return nTouchActionCode;
	}
	private int touchReleased(MotionEvent event) {
		int nTouchActionCode = ACTION_NONE;
		if (down == null) {
			// 何もしない。
		} else if (m_nEvent == EVENT_PRESSLONG) {
			// 何もしない。
			m_nEvent = EVENT_FINISH;
		} else if (m_nEvent == EVENT_PINCH) {
			nTouchActionCode = ACTION_PINCH_UP;	// final
			m_nEvent = EVENT_FINISH;
		} else {
			Coordinate offset = new Coordinate(down).getOffset(event);
			long nTimeDiff = event.getEventTime() - event.getDownTime();
			if (m_nEvent == EVENT_SCROLL) {
				// A swipe needs both distance and speed, timed from the down: with RANGE_SWIPE at
				// 138, a 140 px move in 150 ms is a swipe, while the same move over 250 ms ends as
				// a scroll.
				if ((offset.getMoveDistance()>=RANGE_SWIPE) && (nTimeDiff<=TIME_SWIPE)) {
					m_nEvent = EVENT_FINISH;
					nTouchActionCode = ACTION_SWIPE;
				} else {
					m_nEvent = EVENT_FINISH;
					nTouchActionCode = ACTION_SCROLL_UP;
				}
			} else if (m_nEvent == EVENT_DOUBLETAP) {
				m_nEvent = EVENT_FINISH;
				nTouchActionCode = ACTION_DOUBLETAP_UP;
			} else if (m_SingleTapHandler.isFinish()) {
				//ダブルタップ処理に行かなかったら
				m_nEvent = EVENT_FINISH;
				// The tap timer has already expired, as after a press longer than 200 ms, so no
				// second tap can pair with this one and it is confirmed at once.
				nTouchActionCode = ACTION_SINGLETAP_END;
			} else {
				//ダブルタップ処理に行かなかったら
				m_nEvent = EVENT_SINGLETAP;
				// Otherwise the release is kept in tap and reported as tentative; the timer
				// confirms it later unless a second down arrives first.
				tap = MotionEvent.obtain(event);
				nTouchActionCode = ACTION_SINGLETAP_UP;
			}
		}
		return nTouchActionCode;
	}

	private void touchActionEvent(int n, MotionEvent event) {
		switch (n) {
		case ACTION_NONE: onBSNone(event); break;
		case ACTION_DOWN: onBSDown(event); break;
		case ACTION_PRESSLONG: onBSLongPress(event); break;
		case ACTION_SINGLETAP_UP: // シングルタップ(ダブルタップかもわからないため、保留)。
			onBSSingleTapUp(event);
			break;
		case ACTION_SINGLETAP_END: // シングルタップ確定。ダブルタップでない。			
			onBSSingleTapConfirmed(event);
			break;
		case ACTION_DOUBLETAP_UP: onBSDoubleTapUp(event); break;
		case ACTION_DOUBLETAP_DOWN: onBSDoubleTapDown(event); break;
		case ACTION_SCROLL_MOVE: onBSScroll(scroll, event); break;
		case ACTION_SWIPE: onBSSwipe(down, event); break;	// final
		case ACTION_SCROLL_UP: onBSScrollEnd(scroll, event); break;
		case ACTION_PINCH_DOWN: onBSPinchStart(event); break;
		case ACTION_PINCH_MOVE: onBSPinched(event); break;
		case ACTION_PINCH_PUP: onBSPinchPointUp(event); break;
		case ACTION_PINCH_UP: onBSPinchEnd(event); break;
		}
		// Callbacks run before the cleanup, so they still see valid down and scroll copies; the
		// state is back to EVENT_NONE by the time onBSTouchFinish runs.
		if (m_nEvent==EVENT_FINISH) {
			touchActionFinish();
			m_SingleTapHandler.stop();
			m_PressLongHandler.stop();
			onBSTouchFinish();
		} else {
			// For an unfinished gesture, the current event becomes the previous point passed as e1
			// to the next onBSScroll.
			if (scroll != null) { scroll.recycle(); }
			scroll = MotionEvent.obtain(event);	// MotionEvent needs be recycled.
		}
	}
	private void touchActionFinish() {
		if (tap != null) { tap.recycle(); tap = null; }
		if (down != null) { down.recycle(); down = null; }
		if (scroll != null) { scroll.recycle(); scroll =null; }
		m_nEvent = EVENT_NONE;
	}

	// =============================
	// Action to be OverRidden.
	public abstract void onBSNone(MotionEvent e1);
	public abstract void onBSDown(MotionEvent e1);
	public abstract void onBSLongPress(MotionEvent e1);
	public abstract void onBSSingleTapUp(MotionEvent e1);
	public abstract void onBSSingleTapConfirmed(MotionEvent e1);
	public abstract void onBSDoubleTapDown(MotionEvent e1);
	public abstract void onBSDoubleTapUp(MotionEvent e2);
	public abstract void onBSSwipe(MotionEvent e1, MotionEvent e2);
	public abstract void onBSScroll(MotionEvent e1, MotionEvent e2);
	public abstract void onBSScrollEnd(MotionEvent e1, MotionEvent e2);
	public abstract void onBSPinchStart(MotionEvent e2);
	public abstract void onBSPinched(MotionEvent e2);
	public abstract void onBSPinchPointUp(MotionEvent e2);	// 二本目の指を上げることがわかるが、まだピンチ状態
	public abstract void onBSPinchEnd(MotionEvent e2);
	public abstract void onBSTouchFinish();
	
	// =============================
	private class SingleTapHandler extends Handler{
		private boolean m_fTimerEnd = true;
		public void start() {
			if (tap != null) { tap.recycle(); }
			tap = null;
			m_fTimerEnd = false;
			sendMessageDelayed(obtainMessage(/*nWHAT*/0), TIME_TAP);
		}
		public void stop() {
			m_fTimerEnd = true;
			removeMessages(/*nWHAT*/0);
		}
		@Override
		public void handleMessage(Message msg) {
			if (tap != null) {
				onBSSingleTapConfirmed(tap);
				m_nEvent = EVENT_FINISH;
			}
			if (m_nEvent == EVENT_FINISH) {
				touchActionFinish();
				m_PressLongHandler.stop();
				onBSTouchFinish();
			}
			m_fTimerEnd = true;
			removeMessages(/*nWHAT*/0);
		}
		public boolean isFinish() {
			return m_fTimerEnd;
		}
	};
	private class PressLongHandler extends Handler{
		public void start() {
			sendMessageDelayed(obtainMessage(/*nWHAT*/0), TIME_PRESSLONG);
		}
		public void stop() {
			removeMessages(/*nWHAT*/0);
		}
		@Override
		public void handleMessage(Message msg) {
			if (down != null) {
				if (m_nEvent == EVENT_DOWN) {
					m_nEvent = EVENT_PRESSLONG;
					onBSLongPress(down);
				}
			}
		}
	};

	// ==============================================================================
	final private static int EVENT_NONE             = 0;
	final private static int EVENT_DOWN             = 1;
	final private static int EVENT_PRESSLONG        = 2;
	final private static int EVENT_PINCH  			= 3;
	final private static int EVENT_SCROLL           = 4;	// スクロール中のタッチ情報
	final private static int EVENT_SINGLETAP		= 5;	// シングルタップ
	final private static int EVENT_DOUBLETAP		= 6;	// ダブルタップ（タッチ２）
	final private static int EVENT_FINISH           = 7;

	final private static int ACTION_NONE                = EVENT_NONE;
	final private static int ACTION_DOWN                = EVENT_DOWN;
	final private static int ACTION_SINGLETAP_UP        = 2;	// シングルタップ(ダブルタップかもわからないため、保留)。
	final private static int ACTION_SINGLETAP_END       = 3;	// シングルタップ確定。ダブルタップでない。
	final private static int ACTION_DOUBLETAP_DOWN      = 4;	// ダブルタップ（タッチ１）
	final private static int ACTION_DOUBLETAP_UP        = 5;	// ダブルタップ（タッチ２）
	final private static int ACTION_PRESSLONG           = 6;	// 長押し時の処理
	final private static int ACTION_SCROLL_MOVE         = 7;
	final private static int ACTION_SCROLL_UP           = 8;
	final private static int ACTION_SWIPE               = 9;	// 一定距離が開いた状況でタッチアップ
	final private static int ACTION_PINCH_DOWN 			= 10;
	final private static int ACTION_PINCH_MOVE 			= 11;
	final private static int ACTION_PINCH_PUP  			= 12;
	final private static int ACTION_PINCH_UP   			= 13;
}
