/*
 * Turns gesture callbacks from the BSTouchEvent base into reader actions for whichever view is on
 * top of the canvas's proc stack. Each onBS callback copies its MotionEvent(s) into event1/event2
 * (mirrored in wide mode), calls touchAction(m_nProc) on one action object, and then recycles the
 * copies. Each action subclass overrides init() and view hooks such as touchRScrlView or
 * touchBunkoIllust. Rail scroll pages and bunko illustrations are dragged by clamping an offset to
 * a plane rectangle. On release, a velocity taken from a five-slot ring of timed points drives an
 * inertial scroll that a Handler repeats every 20 ms, decaying by 0.9 per step. Pinch and double
 * tap change the rail scroll scale within the canvas limits. m_fdragScrollAfter and the touch-drag
 * flag in m_syncRScrlProc keep finger drag, inertia and pinch apart.
 */
package jp.co.telteno.android.bsreader.touch;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bunko.BSBunkoIllust;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.SolutionOptions;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.rscrl.BSRScrlZoom;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

/**
 * リーダータッチイベントクラス.
 */
public class BSTouch extends BSTouchEvent implements BSDef {
	/** キーコードnull */
	private static final int KEY_NULL = -1;
	/** ドラッグ＆スクロールイベントスタック数 */
	private static final int MOVE_AFTER_STACK = 5;
	/** 慣性ドラッグ移動量の基準時間 */
	private static final int MOVE_AFTER_TIMEOUT = 60;
	/** ドラッグイベント間隔100ms */
	private static final int MOVE_AFTER_TIME_INTERVAL = 100;
	/** 長押しズーム開始を防ぐための時間 500ms */
	private static final int TIME_PRESSLONG_ZOOM = 500;
	/** 左スワイプ */
	private static final int SWIPE_LEFT = 2;
	/** 右スワイプ */
	private static final int SWIPE_RIGHT = 0;
	/** 上スワイプ */
	private static final int SWIPE_UP = 1;
	/** 下スワイプ */
	private static final int SWIPE_DOWN = 3;
	/** タッチアクション None */
	private TouchNone m_none = null;
	/** タッチアクション Down */
	private TouchDown m_down = null;
	/** タッチアクション SingletTap */
	private TouchSingleTap m_stap = null;
	/** タッチアクション DoubletTap */
	private TouchDoubleTap m_dtap = null;
	/** タッチアクション LongPress */
	private TouchLongPress m_long = null;
	/** タッチアクション Scroll */
	private TouchScroll m_scroll = null;
	/** タッチアクション ScrollEnd */
	private TouchScrollEnd m_scrollEnd = null;
	/** タッチアクション Swipe*/
	private TouchSwipe m_swipe = null;
	/** タッチアクション PinchStart*/
	private TouchPinchStart m_pinchStart = null;
	/** タッチアクション Pinch*/
	private TouchPinched m_pinch = null;
	/** タッチアクション PinchPointUp*/
	private TouchPinchPointUp m_pinchUp = null;
	/** タッチアクション PinchEnd*/
	private TouchPinchEnd m_pinchEnd = null;
	/** タッチアクション TouchFinish */
	private TouchFinish m_finish = null;
	/** Rail Scroll 同期用 */
	public SynchronizedProc m_syncRScrlProc = null;
	/** MultiTouch */
	private BSMultiTouch m_multi = null;
	/** Canvasクラス */
	private AbstractBSCanvas m_canvas = null;
	/** 親アクティビティ */
	private Activity m_parent = null;
	/** Rail Scrollクラス */
	private BSRScrl m_rscrl = null;
	/** 文庫イラストクラス */
	private BSBunkoIllust m_bunkoIll = null;
	/** Display */
	private Display m_Display = null;
	/** タッチイベントが実行中（スタート〜Finish）か否か*/
	private volatile boolean m_ftouchStart = false;
	/** 左綴じか否か */
	private boolean m_fLeftBinding = false;
	/** ワイドモードか否か */
	private boolean m_fWideMode = false;
	/** Rail Scroll 連続読みか否か */
	private boolean m_fRScrlSeqScrl = false;
	/** G3 Stack Proc */
	private int m_nProc = 0;
	/** スケール */
	private int m_nScale, m_nScaleMAX, m_nScaleMIN;
	/** タッチイベント処理を行うかのフラグ。*/
	private boolean m_fTouchEventEnable = false;
	/** タッチドラッグを実行するかのフラグ。*/
	private boolean m_fTouchDragEnable = true;
	/** タッチピンチを実行するかのフラグ。*/
	private boolean m_fTouchPinchEnable = true;
	/** ドラッグ＆スクロール実行中か否か*/
	private boolean m_fdragScrollAfter = false;
	/** マルチタッチか否か*/
	private boolean m_fMultiTouch = false;
	/** ズームボタン長押し中か否か*/
	private boolean m_fZoomButtonLongPress = false;
	/** バルーンドラッグ中か否か */
	private boolean m_fBalloonDrag = false;
	/** ロングタッチのあった時間(msec) */
	private long m_flLongTouchTime = 0;
	/** ドラッグ＆スクロール開始時間(msec) */
	private long[] m_flMoveStackTime = new long[MOVE_AFTER_STACK];
	/** ドラッグ＆スクロール開始時のポイント */
	private int[][] m_ptMoveStackPoint = new int[MOVE_AFTER_STACK][2];
	/** ドラッグ＆スクロール開始ポイントカウンタ */
	private int m_nMoveStack = 0;
	/** イベントデータ 1 */
	private MotionEvent event1 = null;
	/** イベントデータ 2 */
	private MotionEvent event2 = null;
	/** 実デバイスの画面サイズ */
	private int[] m_rcRealDisp = new int[4];
	/** Rail Scroll ページの画面全体サイズ(縮小アップ後) */
	private int[] m_rcDisp = new int[4];
	/** Rail Scroll 画面サイズ(縮小アップ後) */
	private int[] m_rcPlaneRect = new int[4];
	/** Rail Scroll 前ページ表示事前処理実行中か否か */
	public boolean m_fTouchPrev = false;
	/** Rail Scroll 次ページ表示事前処理実行中か否か */
	public boolean m_fTouchNext = false;
	/** ズームスクロール処理でのRender用座標 */
	private int[] m_dragPaintScrl = new int[2];
	/** 慣性ドラッグ移動量 */
	private int[] m_ptAfterMove = new int[2];
	/** タッチドラッグ時の座標オフセット */
	private Coordinate m_touchAfterCoor = null;
	/** タッチドラッグ時の座標開始点 */
	private Coordinate m_touchBeforeCoor = null;
	
	/**
	 * Constructor.
	 * @param canvas Activityのコンテキストから呼び出されたAbstractBSCanvasクラス
	 */
	public BSTouch(final AbstractBSCanvas canvas) {
		// The canvas context is cast to Activity, so the canvas must be hosted by an Activity;
		// m_parent is later used to open the options menu.
		super(canvas);
		m_canvas = canvas;
		m_parent = (Activity)canvas.getContext();
		// Kept so onTouchEvent can compare the current display orientation with the canvas
		// rotation on each touch.
		m_Display = m_parent.getWindowManager().getDefaultDisplay();
		// Builds the per-gesture action objects; the pinch ones exist only on multitouch-capable
		// SDK levels, which is why the pinch callbacks null-check them.
		createTouchClass();
		m_syncRScrlProc = new SynchronizedProc();
	}

	/**
	 * OnTouchイベント.
	 * Rail Scrollのページ回転中は処理をしない。
	 * @param event MotionEvent
	 * @return イベント処理をしている(true) / していない(false)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Stays false when touch handling is disabled, so the event is reported as unconsumed and
		// no gesture callbacks run.
		boolean result = false;
		// 更新不要時は処理しない。
		if (m_fTouchEventEnable) {
			// Forces a running inertial scroll to its last step before a new touch is handled;
			// once m_fdragScrollAfter is clear, the rail scroll timer stops on its next tick
			// because dragScrollAfterMove returns false.
			if (m_fdragScrollAfter) {
				// 慣性ドラッグの後処理
				dragScrollAfterMove(true);
				// Both finishers are called because each returns without work when its own target
				// (rail scroll or illustration) is absent.
				dragScrollBunkoIllustAfterMove(true);
			}
			// Must run before the rotation check and the dispatch so m_nProc, m_rscrl, m_bunkoIll
			// and the binding and sequence flags reflect the current screen.
			init(); // 処理状態を設定
			result = true;
			// Rail Scrollのページ回転処理
			if (m_canvas.m_face != null && m_canvas.m_face.isRotation()) {
				// Display.getOrientation yields a quarter-turn index 0 to 3, compared with the
				// canvas's stored rotation.
				int rotation = m_Display.getOrientation();
				if (m_canvas.getRotation_2() != rotation) {
					// Different parity (e.g. 0 vs 1) means a quarter turn that swaps width and
					// height, so a full rotation is requested; equal parity (e.g. 0 vs 2) is a
					// half turn, which is applied directly after clearing touch state.
					if (m_canvas.getRotation_2() % 2 != rotation % 2) {
						m_canvas.setRotationExec(true);
					} else {
						// タッチ処理は値が保持されている場合があるのでリセット
						resetTouchEvent();
						// 処理が重いのでオフスクリーンの更新をせずに処理する。
						m_canvas.setRotation(rotation);
					}
					// The triggering touch is dropped: it is neither consumed nor passed to the
					// gesture detector, because its coordinates belong to the old orientation.
					return false;
				}
			}
			// Feeds the base class gesture handling; the onBS overrides below are its callbacks.
			super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * タッチイベントなし.
	 * @param e MotionEvent
	 */
	@Override
	public void onBSNone(final MotionEvent e) {
		if (e != null) {
			// The copy is what the action handlers read through event1; it is recycled right
			// after, so no handler may keep event1 beyond touchAction.
			event1 = copyMotionEvent(e);
			m_none.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントダウン.
	 * @param e MotionEvent
	 */
	@Override
	public void onBSDown(final MotionEvent e) {
		if (e != null) {
			event1 = copyMotionEvent(e);
			m_down.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントシングルタップアップ.
	 * 処理しない。
	 * @param e MotionEvent
	 */
	@Override
	public void onBSSingleTapUp(final MotionEvent e) {
	}

	/**
	 * タッチイベントシングルタップ吸い込みダブルタップ確認.
	 * @param e MotionEvent
	 */
	@Override
	public void onBSSingleTapConfirmed(final MotionEvent e) {
		// Unlike none, down and long press, taps also require m_fTouchEventEnable, so a tap
		// reported after touch was disabled does nothing.
		if (e != null && m_fTouchEventEnable) {
			event1 = copyMotionEvent(e);
			m_stap.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントダブルタップダウン.
	 * 処理しない。
	 * @param e MotionEvent
	 */
	@Override
	public void onBSDoubleTapDown(final MotionEvent e) {
	}

	/**
	 * タッチイベントダブルタップアップ.
	 * @param e MotionEvent
	 */
	@Override
	public void onBSDoubleTapUp(final MotionEvent e) {
		if (e != null && m_fTouchEventEnable) {
			event1 = copyMotionEvent(e);
			m_dtap.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントロングプレス.
	 * @param e MotionEvent
	 */
	@Override
	public void onBSLongPress(final MotionEvent e) {
		if (e != null) {
			event1 = copyMotionEvent(e);
			m_long.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントスクロール.
	 * @param e1 MotionEvent
	 * @param e2 MotionEvent
	 */
	@Override
	public void onBSScroll(final MotionEvent e1, final MotionEvent e2) {
		if (e1 != null && e2 != null) {
			// Skipped while the canvas reports a scroll in progress; the drag setup clears that
			// flag through setScrollFlag(false).
			if (!m_canvas.isScroll()) {
				event1 = copyMotionEvent(e1);
				event2 = copyMotionEvent(e2);
				m_scroll.touchAction(m_nProc);
				recycleEvent();
			}
		}
	}

	/**
	 * タッチイベントスクロールの終了.
	 * @param e1 MotionEvent
	 * @param e2 MotionEvent
	 */
	@Override
	public void onBSScrollEnd(final MotionEvent e1, final MotionEvent e2) {
		// Scroll end gets both the gesture start and the release event; handlers use event2 to
		// compute the release velocity.
		if (e1 != null && e2 != null) {
			event1 = copyMotionEvent(e1);
			event2 = copyMotionEvent(e2);
			m_scrollEnd.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントスワイプ.
	 * @param e1 MotionEvent
	 * @param e2 MotionEvent
	 */
	@Override
	public void onBSSwipe(final MotionEvent e1, final MotionEvent e2) {
		// event1 and event2 are both needed because TouchSwipe.init derives the direction from the
		// pair.
		if (e1 != null && e2 != null) {
			event1 = copyMotionEvent(e1);
			event2 = copyMotionEvent(e2);
			m_swipe.touchAction(m_nProc);
			recycleEvent();
		}
	}

	/**
	 * タッチイベントピンチスタート.
	 * @param e1 MotionEvent
	 */
	@Override
	public void onBSPinchStart(final MotionEvent e1) {
		// m_multi is null below the multitouch SDK level, so pinch start is ignored there; it is
		// also ignored while m_syncRScrlProc judges another process to be running.
		if (e1 != null && m_multi != null) {
			// ドラッグドラッグの慣性移動とバッティングした場合、処理しない
			if (!m_syncRScrlProc.isProcJudge()) {
				// Pinch events are copied with MotionEvent.obtain rather than copyMotionEvent, so
				// their coordinates are not mirrored in wide mode.
				event1 = MotionEvent.obtain(e1);
				if (m_pinchStart != null){
					m_pinchStart.touchAction(m_nProc);
				}
				recycleEvent();
			}
		}
	}
	
	/**
	 * タッチイベントピンチ中.
	 * @param e1 MotionEvent
	 */
	@Override
	public void onBSPinched(final MotionEvent e1) {
		if (e1 != null) {
			// No guard on m_multi here; when pinch actions were never created, m_pinch is null and
			// only the copy and recycle happen.
			event1 = MotionEvent.obtain(e1);
			if (m_pinch != null) {
				m_pinch.touchAction(m_nProc);
			}
			recycleEvent();
		}
	}
	/**
	 * タッチイベントピンチ中の2点目のUP.
	 * @param e1 MotionEvent
	 */
	@Override
	public void onBSPinchPointUp(final MotionEvent e1) {
		if (e1 != null) {
			event1 = MotionEvent.obtain(e1);
			if(m_pinchUp != null){
				m_pinchUp.touchAction(m_nProc);
			}
			recycleEvent();
		}
	}

	/**
	 * タッチイベントピンチエンド.
	 * @param e1 MotionEvent
	 */
	@Override
	public void onBSPinchEnd(final MotionEvent e1) {
		// Pinch end passes no event to its handler; the handlers work only from stored state such
		// as m_fMultiTouch.
		if(m_pinchEnd != null){
			m_pinchEnd.touchAction(m_nProc);
		}
	}

	/**
	 * タッチイベントフィニッシュ.
	 */
	@Override
	public void onBSTouchFinish() {
		// Finish runs for every gesture and clears m_ftouchStart, which setTouchEventEnable waits
		// on.
		m_finish.touchAction(m_nProc);
	}

	/**
	 * Rail Scroll Drag処理（Scroll中）.
	 */
	private void touchMoveRScrlDrag() {
		// Short-circuit: chgRScrlSeqScrl is invoked only when sequential reading is off at touch
		// start, and the drag proceeds only if it returns true.
		if (m_fRScrlSeqScrl || m_rscrl.chgRScrlSeqScrl()) {
			// Once a swipe or edge drag has flagged a page turn, further movement of the same page
			// is ignored.
			if (!m_fTouchPrev && !m_fTouchNext) {
				dragScrollRScrl();
			}
		}
	}
	
	/**
	 * Rail Scroll Drag処理（Scroll中）.
	 */
	private void dragScrollRScrl() {
		if (m_rscrl != null) {
			// ドラッグドラッグの慣性移動とバッティングした場合、処理しない
			if (!m_syncRScrlProc.isProcJudge()) {
				// The displayed bank; setupTouchRScrlScroll enables the other bank for writing.
				int nRScrlBank = m_rscrl.getRScrlBank();
				int[] ptScrlBegin = new int[2];
				// タッチ準備
				setupTouchRScrlScroll(ptScrlBegin, nRScrlBank);
				int[] point = new int[2];
				// ズーム処理
				point[0] = ptScrlBegin[0] + (m_touchAfterCoor.getX()*100)/m_nScale;
				point[1] = ptScrlBegin[1] + (m_touchAfterCoor.getY()*100)/m_nScale;
				
				// 範囲チェック
				int[] rcDisp = new int[4];
				int[] rcPlane = new int[4];
				// In wide mode the point and rectangles are swapped into the same axis order
				// before clamping, then swapped back at the end; a swap is its own inverse.
				widePointTurn(point, point);
				wideRectTurn(rcDisp, m_rcDisp);
				wideRectTurn(rcPlane, m_rcPlaneRect);
				// Vertical position is always clamped; e.g. plane y 0, height 1000, display height
				// 400 and y 700 gives 700+400 > 1000, so y becomes 600.
				if (point[1] < rcPlane[1]) {
					point[1] = rcPlane[1];
				} else if (point[1] + rcDisp[3] > rcPlane[1] + rcPlane[3]) {
					point[1] = rcPlane[1] + rcPlane[3] - rcDisp[3];
				}
				// 画面に対して小さい場合はセンタリング
				if (rcPlane[3] < rcDisp[3]) {
					point[1] = rcPlane[1] + (rcPlane[3] - rcDisp[3])/2 ;
				}
				
				// Drag＆スクロールが生きている時だけ判定
				if (m_fdragScrollAfter) {
					// Horizontal clamping only applies to inertial steps, so a finger drag can
					// carry the page past its left or right edge; dragScrollCheckPageOver reads
					// that overshoot on release to decide a page turn.
					if (point[0] < rcPlane[0]) {
						point[0] = rcPlane[0];
					} else if (point[0] + rcDisp[2] > rcPlane[0] + rcPlane[2]) {
						point[0] = rcPlane[0] + rcPlane[2] - rcDisp[2];
					}
					// 画面に対して小さい場合はセンタリング
					if (rcPlane[2] < rcDisp[2]) {
						point[0] = rcPlane[0] + (rcPlane[2] - rcDisp[2])/2 ;
					}
				}
				
				widePointTurn(point, point);
				// m_dragPaintScrl keeps the last rendered position; dragScrollRScrlEnd reads it to
				// settle the final position.
				BSLib.setPOINT(m_dragPaintScrl, point[0], point[1]);
				m_rscrl.dragScrollRScrlRender(m_dragPaintScrl, nRScrlBank, false);
			}
		}
	}
	
	/**
	 * Rail Scroll Scrollタッチの準備.
	 * @param ptScrlBegin Scrollの座標offset
	 * @param nRScrlBank ScrollのBank番号
	 */
	private void setupTouchRScrlScroll(final int[] ptScrlBegin, final int nRScrlBank) {
		// XOR with 1 picks the other of two banks: bank 0 gives 1 and bank 1 gives 0.
		int nWritebnk = nRScrlBank^0x1;
		// MultiTouchの時にタッチドラッグのパラメータを生成する
		if (!m_syncRScrlProc.getTouchDrag()) {
			m_rcDisp = m_rscrl.getDisp();
			BSLib.zoomScrtoDisp(m_rcDisp, m_rcDisp, m_nScale, 0);
		}
		
		m_rscrl.m_fEnableOffscr[nWritebnk] = true;
		// setupRScrlScrollPage refreshes m_ptScrlBegin, which is copied as the base point that the
		// finger offset is added to.
		m_rscrl.setupRScrlScrollPage();
		BSLib.copyPOINT(ptScrlBegin, m_rscrl.m_ptScrlBegin);
		m_syncRScrlProc.setTouchDrag(true);
		//	PinchZoomIllustLoad処理時に一時的にDownLoadを停止
		m_canvas.m_dl.setDLThreadWaitFlag(true);
		setScrollFlag(false);
		// Clears any pending key code so a key action does not run on top of the drag.
		m_canvas.resetKeyCode();
	}
	
	/**
	 * Rail Scrollタッチの終了.
	 * @return 慣性スクロールの有無
	 */
	private boolean dragScrollRScrlEnd() {
		// Returns true only for a single-finger drag that ends without a page turn while no
		// inertia is running; callers store the result in m_fdragScrollAfter to start inertia.
		boolean result = false;
		if (m_rscrl != null) {
			// MultiTouchの時には練らない
			if (m_syncRScrlProc.getTouchDrag()) {
				// update状態クリア
				int nRScrlBank = m_rscrl.getRScrlBank();
				int nDispbnk = nRScrlBank;
				int nWritebnk = nRScrlBank^0x1;
				// Offscreen writing is disabled on both banks because the drag that enabled it is
				// over.
				m_rscrl.m_fEnableOffscr[nDispbnk] = false;
				m_rscrl.m_fEnableOffscr[nWritebnk] = false;
				//	PinchZoomIllustLoad処理が終わったのでDL停止を解除
				m_canvas.m_dl.setDLThreadWaitFlag(false);
				
				// The edge test runs in the swapped wide-mode axes, matching the rectangles
				// dragScrollCheckPageOver swaps, and the result is swapped back.
				widePointTurn(m_dragPaintScrl, m_dragPaintScrl);
				m_dragPaintScrl[0] = dragScrollCheckPageOver();
				widePointTurn(m_dragPaintScrl, m_dragPaintScrl);

				if (!m_fTouchNext && !m_fTouchPrev) {
					// The early return keeps the touch-drag flag set so inertial steps reuse
					// m_rcDisp; the last inertial step arrives with m_fdragScrollAfter true, falls
					// through and clears it at 507.
					if (!m_fMultiTouch && !m_fdragScrollAfter) {
						// 通常タッチドラッグの終了時は慣性スクロールへ移行する
						m_rscrl.dragScrollRScrlRenderEnd(m_dragPaintScrl, nDispbnk);
						return true;
					}
				} else if (m_fBalloonDrag) {
					// スワイプでページをめくった時、Drag中にページをめくった時
					keyPressed(ResOptionMenu.BACK.getKeyCode());
					m_fBalloonDrag = false;
				}
				m_syncRScrlProc.setTouchDrag(false);
				m_rscrl.dragScrollRScrlRenderEnd(m_dragPaintScrl, nDispbnk);
				result = false;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Rail Scroll Drag処理で次ページ or 前ページに移動するかどうかを判断し
	 * 次ページに移動する場合、移動先のページ基準右上の座標offsetを指定する。
	 * @return 次ページ or 前ページに移動すの場合は移動先の座標X、スクロールの場合は何もせずそのまま返す。
	 */
	private int dragScrollCheckPageOver() {
		// Example: display width 400, plane x 0, width 1000, so the margin is 200; x 850 reaches
		// 850+400 >= 1200 and tries a forward-edge page change; x 700 is only clamped to 600; x
		// -250 is at or below -200 and tries the other edge; x -100 becomes 0.
		int [] rcDisp = new int[4];
		int [] rcPlane = new int[4];
		wideRectTurn(rcDisp, m_rcDisp);
		wideRectTurn(rcPlane, m_rcPlaneRect);
		int nPointX = m_dragPaintScrl[0];
		int nWidth = rcDisp[2];
		int nPlaneX = rcPlane[0];
		int nPlaneW = rcPlane[2];
		int nHarfWidth = nWidth/2;

		// 画像に対してプレーン領域が狭い場合、ScrollFitに対して少し余裕を与える
		if (nPlaneW < nWidth) {
			nHarfWidth += (nWidth - nPlaneW)/2;
		}
		
		// ページ送りか否かを判定
		int nX;
		if (nPointX + nWidth >= nPlaneX + nPlaneW + nHarfWidth) {
			nX = dragScrollChangePage(nPointX, nPlaneX, nPlaneW, nWidth, 0);
			// An unchanged x means a neighbouring page exists and the turn was flagged, so the
			// position is returned as dragged; otherwise x was clamped at the first or last page
			// and centering below may still apply.
			if(nX == nPointX){
				return nX;
			}
		} else if (nPointX + nWidth > nPlaneX + nPlaneW) { // プレーン右幅からはみ出る場合
			nX = nPlaneX + nPlaneW - nWidth;
		} else if (nPointX <= nPlaneX - nHarfWidth) {
			nX = dragScrollChangePage(nPointX, nPlaneX, nPlaneW, nWidth, 1);
			if(nX == nPointX){
				return nX;
			}
		} else if (nPointX < nPlaneX) {
			nX = nPlaneX;
		} else {
			nX = nPointX;
		}
		
		// 画面に対して小さい場合はセンタリング
		if (nPlaneW < nWidth) {
			// Centering wins over every branch except a flagged page turn; plane 300 and display
			// 400 give nX = nPlaneX - 50.
			nX = nPlaneX + (nPlaneW - nWidth)/2 ;
		}
		return nX;
	}
	
	/**
	 * Rail Scroll Drag処理で次ページ or 前ページに移動するタイミングでタッチbank向きを調整
	 * @param nPointX X座標
	 * @param nPlaneX プレーン
	 * @param nPlaneW 幅
	 * @param nWidth Scrollにかぎらず画面に適応した幅
	 * @param edge 右端(0)or左端(1)
	 * @return 移動先の座標X
	 */
	private int dragScrollChangePage (final int nPointX, final int nPlaneX, final int nPlaneW, final int nWidth, int edge) {
		// edge 0 is the right edge and 1 the left; wide mode flips it, and left binding adds 2, so
		// the result 0 to 3 lines up with the SWIPE constants.
		int nX = nPointX;
		int nPageNo = m_rscrl.getRScrlPageNo();
		int nFileMax = m_canvas.m_face.getFileMax();
		// 左向き変換
		if (m_fWideMode) {
			// Example: right edge in wide mode becomes 1 (SWIPE_UP, next page); adding left
			// binding gives 3 (SWIPE_DOWN, previous page).
			edge = edge^0x1;
		}

		// 左綴じ変換
		if (m_fLeftBinding) {
			edge += 2; //	左綴じは左右上下反転させる
		}
		
		switch (edge) {
		// The turn flag is set even on the first or last page; in that case the x returned is
		// clamped to the plane so that dragScrollCheckPageOver sees a change.
		case SWIPE_RIGHT: // 左綴じの時とかは右向きタッチの時に前ページ
			m_fTouchPrev = true;
			if (nPageNo > 0) {
				nX = nPointX;
			} else {
				nX = nPlaneX + nPlaneW - nWidth ;
			}
			break;
		case SWIPE_UP:
			m_fTouchNext = true;
			// The last page index is nFileMax - 1, so only a lower page number has a next page.
			if (nFileMax - 1 > nPageNo) {
				nX = nPointX;
			} else {
				nX = nPlaneX;
			}
			break;
		case SWIPE_LEFT:
			m_fTouchNext = true;
			if (nFileMax - 1 > nPageNo) {
				nX = nPointX;
			} else {
				nX = nPlaneX + nPlaneW - nWidth ;
			}
			break;
		case SWIPE_DOWN:
			m_fTouchPrev = true;
			if (nPageNo > 0) {
				nX = nPointX;
			} else {
				nX = nPlaneX;
			}
			break;
		default:
			break;
		}

		return nX;
	}
	

	/**
	 * Rail Scroll Drag処理.
	 * @param event MotionEvent2
	 */
	private void dragScrollReleasedRScrl(final MotionEvent event) {
		// ドラッグドラッグの慣性移動とバッティングした場合、処理しない
		if (m_fRScrlSeqScrl) {
			if (!m_fTouchPrev && !m_fTouchNext) {
				 m_fdragScrollAfter = dragScrollRScrlEnd();
			}
		}
	}
	
	/**
	 * Rail Scroll ドラッグ＆スクロール.
	 * @param event MotionEvent2
	 * @return 処理をするためtrueに変更
	 */
	private boolean dragScrollRScrlAfter(final MotionEvent event) {
		// ドラッグ中に呼ばれないようにするためフラグで制御
		if (m_fdragScrollAfter) {
			// 100ms間隔の事象を使う
			dragScrollAfterInterval(event);
			// 慣性ドラッグ設定
			float flMoveTime = event.getEventTime() 
					- m_flMoveStackTime[m_nMoveStack];
			// flMoveTime is measured from the stack entry chosen by dragScrollAfterInterval; a
			// zero or negative span ends inertia instead of dividing by it.
			if (flMoveTime > 0) {
				// 1 サンプリング内の平均移動速度 ピクセル/ミリ秒単位
				int[] ptDistance = {m_touchAfterCoor.getX(), m_touchAfterCoor.getY()};
				// The displacement is scaled to a 60 ms step: moving 120 px over 80 ms gives
				// 120*60/80 = 90 units per step.
				m_ptAfterMove[0] = (ptDistance[0]*MOVE_AFTER_TIMEOUT) / (int)flMoveTime;
				m_ptAfterMove[1] = (ptDistance[1]*MOVE_AFTER_TIMEOUT) / (int)flMoveTime;
				// 軌跡をRender
				if(dragScrollAfterMove(false)){
					SetRScrlTimer(20);
				}
			} else {
				// Drag終了時の後処理
				m_fdragScrollAfter = false;
				dragScrollAfterBalloon();
				System.gc();
			}
		}
		return true;
	}
	
	/**
	 * 相加平均で100msec以内かつ一番古い時間を調べる.
	 * @param event MotionEvent1
	 * @return true
	 */
	private boolean dragScrollAfterInterval(final MotionEvent event) {
		// 相加平均で100msec以内かつ一番古い時間を調べる
		int stack = (m_nMoveStack - 1) + MOVE_AFTER_STACK;
		for (int i = 0; i < MOVE_AFTER_STACK; i++) {
			int n = (stack - i) % MOVE_AFTER_STACK;
			// Zero timestamps mark slots unused since TouchDown recreated the arrays; the walk
			// stops at the first filled slot older than 100 ms, else ends on the oldest filled
			// slot.
			if(m_flMoveStackTime[n] != 0){
				m_nMoveStack = n;
				if (event.getEventTime() - m_flMoveStackTime[m_nMoveStack] > 
							(float) MOVE_AFTER_TIME_INTERVAL) {
					break;
				}
			}
		}
		
		// ドラッグ軌跡の開始点
		m_touchBeforeCoor = new Coordinate(
				m_ptMoveStackPoint[m_nMoveStack][0], m_ptMoveStackPoint[m_nMoveStack][1]);

		if (m_touchBeforeCoor != null) {
			// タッチドラッグのオフセット値を取得
			m_touchAfterCoor = m_touchBeforeCoor.getOffset(event);
		}
		return true;
	}
	
	/**
	 * Rail Scroll スレッドタイマー.
	 * @param lTimeOut タイムアウト値
	 */
	private void SetRScrlTimer(final long lTimeOut) {
		// Each call makes a new Handler on the calling thread's Looper; each tick runs one
		// inertial step and reschedules itself until dragScrollAfterMove returns false.
		final long timeout = lTimeOut;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(!dragScrollAfterMove(false)){
					this.removeMessages(0);
				}else{
					sendMessageDelayed(obtainMessage(0), timeout);
				}
			}
		};
		
		handler.sendMessageDelayed(handler.obtainMessage(0), timeout);
	}
	
	/**
	 * Drag後、一定スレッド間の軌跡をRender.
	 * @param fLast Final
	 * @return 処理を実行したか
	 */
	private boolean dragScrollAfterMove(boolean fLast) {
		// Guards on both the cached and the live canvas rail scroll, so inertia stops if the rail
		// scroll view has gone since the touch began.
		boolean result = false;
		if (m_fdragScrollAfter && m_rscrl != null && m_canvas.m_rscrl != null) {
			int[] pt = new int[2];
			BSLib.copyPOINT(pt, m_ptAfterMove);
			// Decay of 10% per step, truncated toward zero: 90 becomes 81, and -7 becomes -6.
			pt[0] = (int) (((double) pt[0]) * 0.9);
			pt[1] = (int) (((double) pt[1]) * 0.9);
			// 慣性スクロールでの移動量
			if (Math.abs(pt[0]) < 5 && Math.abs(pt[1]) < 5) {
				fLast = true;
			}
			// The step renders with the undecayed m_ptAfterMove; the decayed value is stored only
			// afterwards for the next tick.
			dragScrollAfter(fLast);
			m_ptAfterMove = pt;
			
			if(fLast){
				// Drag終了時の後処理
				m_fdragScrollAfter = false;
				dragScrollAfterBalloon();
				System.gc();
				result = false;
			}else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 慣性ドラッグ＆スクロール.
	 * @param fLast Final
	 */
	private void dragScrollAfter(final boolean fLast) {
		// ドラッグ中に呼ばれないようにするためフラグで制御
		if (m_fdragScrollAfter) {
			// The velocity is used as the drag offset, so dragScrollRScrl adds it to the page's
			// current scroll start scaled by 100/m_nScale.
			m_touchAfterCoor = null;
			m_touchAfterCoor = new Coordinate(m_ptAfterMove[0], m_ptAfterMove[1]);
			if (fLast) {
				// The last step settles the position through the end routine instead of moving
				// again.
				dragScrollRScrlEnd();
			} else {
				dragScrollRScrl();
			}

			if (fLast == true) {
				// 慣性スクロール終了後、連続読み処理を行う
				m_rscrl.getNextStepRScrlSeqScrl();
			}
		}
	}

	/**
	 * 慣性ドラッグ終了後の後処理.
	 */
	private void dragScrollAfterBalloon() {
		if (m_fBalloonDrag) {
			m_fBalloonDrag = false;
			// Balloon mode survives an inertial drag only if a clickable balloon exists at or
			// after the current index; the first one found becomes current.
			if (m_rscrl.createRScrlballoonList(false, false)) {
				int nBlnIndex = m_rscrl.m_nBalloonIndex;
				for (int i = nBlnIndex; i < m_rscrl.m_nBalloonListCount; i++) {
					if (m_rscrl.isScrlBalloonClickEvent(i)) {
						m_rscrl.m_nBalloonIndex = i;
						return;
					}
				}
			}
			// No clickable balloon remained (or the list could not be built), so balloon mode is
			// left through BACK.
			keyPressed(ResOptionMenu.BACK.getKeyCode());
		}
	}
	
	/**
	 * Activity変更時のRSrrl DragScrool処理を削除.
	 */
	private void stopDrabScrllRScrl() {
		// バッティング処理を回避(タッチドラッグ、スワイプ)
		if (m_syncRScrlProc.getTouchDrag()) {
			// A live finger drag is ended first, then any inertia is forced to its last step, so
			// neither keeps rendering after touch is disabled.
			dragScrollRScrlEnd();
		}
		
		// バッティング処理を回避(タッチドラッグの慣性移動)
		if (m_fdragScrollAfter) {
			dragScrollAfterMove(true);
		}
	}

	/**
	 * 見開きピンチ処理.
	 * @param e MotionEvent
	 */
	private void pinchRScrlScaling(final MotionEvent e) {
		// Skipped while the canvas is executing a rotation.
		if (!m_canvas.isRotationExec()) {
			// Pinch処理を実行するためのフラグ判定
			if (m_fMultiTouch) {
				// The pinch ratio times 100; ratio 1.5 at base m_nScale 200 gives 150, then
				// 200*150/100 = 300, clamped to the max.
				int nScale = (int) (m_multi.getMultiMoveScale(e) * 100.0F);
				// A zero ratio would set scale 0, so that sample is ignored.
				if (nScale == 0) { // 多点タッチ時のdistanceが0の場合
					return;
				}
				// m_nScale is the base captured at touch down or point up, so each sample is
				// relative to that base and not compounded.
				nScale = (m_nScale * nScale) / 100;
				if (nScale > m_nScaleMAX) {
					nScale = m_nScaleMAX;
				} else if (nScale < m_nScaleMIN) {
					nScale = m_nScaleMIN;
				}
				int nowScale = m_rscrl.getScale();
				// The page is rebuilt and repainted only when the clamped scale actually differs
				// from the current one.
				if (nowScale != nScale) {
					// 2点タッチの場合のズーム処理を行う
					int nBank = m_rscrl.getRScrlBank();
					int[] ptOff = m_rscrl.getPageOffset(nBank);
					int[] ptCenter = m_multi.getCenterPoint();
					// getRScrlZoomPointOffset works from the pinch center and both scales; ptOff
					// is then applied with the new scale.
					BSRScrlZoom.getRScrlZoomPointOffset(
							ptOff, ptCenter, nowScale, nScale);
					m_rscrl.resetRScrlPage(ptOff, nScale);
					m_canvas.setUpdate(true);
					m_canvas.repaint();
				}
			}
		}
	}
	
	/**
	 * Rail Scroll Pinch終了処理.
	 */
	private void touchRScrlScalingEnd(){
		// Shared end of double tap and pinch scaling: clears the touch-drag flag, resumes
		// downloads and leaves multi-touch mode.
		m_syncRScrlProc.setTouchDrag(false);		
		//	PinchZoomIllustLoad処理が終わったのでDL停止を解除
		m_canvas.m_dl.setDLThreadWaitFlag(false);
		m_fMultiTouch = false;		
		// 更新
		m_canvas.setUpdate(true);
		m_canvas.repaint();
	}
	
	/**
	 * Rail Scroll Pinch処理でのシーケンシャルスクロール設定処理.
	 */
	private void touchRScrlScalingSeqScrl(){
		//	連続読み処理
		if (m_nScale == m_nScaleMIN) {
			if (m_fRScrlSeqScrl) {
				m_rscrl.chgRScrlSeqScrl();
			}
		} else if(!m_fRScrlSeqScrl){ // 連読終了の場合、フラグが既にoffになっていた場合処理しない。
			m_rscrl.chgRScrlSeqScrl();
		}
	}	
	/**
	 * 文庫イラスト Drag処理（Scroll中）.
	 */
	private void dragScrollBunkoIllust() {
		// Only runs when the illustration exists and the proc just below the top of the proc stack
		// passes isProcLoop.
		if (m_bunkoIll != null && m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) {
			// ドラッグドラッグの慣性移動とバッティングした場合、処理しない
			if (!m_syncRScrlProc.isProcJudge()) {
				int[] ptScrlBegin = new int[2];
				// タッチ準備
				setupTouchBunkoIllust(ptScrlBegin);
				int[] point = new int[2];
				// ズーム処理
				if(BSLib.isZoom(m_nScale) != 1){
					point[0] = ptScrlBegin[0] + (m_touchAfterCoor.getX()*100)/m_nScale;
					point[1] = ptScrlBegin[1] + (m_touchAfterCoor.getY()*100)/m_nScale;
				}else{
					point[0] = ptScrlBegin[0] + m_touchAfterCoor.getX();
					point[1] = ptScrlBegin[1] + m_touchAfterCoor.getY();
				}
				
				// 範囲チェック
				int[] rcDisp = new int[4];
				int[] rcPlane = new int[4];
				widePointTurn(point, point);
				wideRectTurn(rcDisp, m_rcDisp);
				wideRectTurn(rcPlane, m_rcPlaneRect);
				// Unlike rail scroll, both axes are always clamped, so the illustration never
				// leaves its area and no page turn is derived.
				if (point[0] < rcPlane[0]) {
					point[0] = rcPlane[0];
				} else if (point[0] + rcDisp[2] > rcPlane[0] + rcPlane[2]) {
					point[0] = rcPlane[0] + rcPlane[2] - rcDisp[2];
				}
				if (point[1] < rcPlane[1]) {
					point[1] = rcPlane[1];
				} else if (point[1] + rcDisp[3] > rcPlane[1] + rcPlane[3]) {
					point[1] = rcPlane[1] + rcPlane[3] - rcDisp[3];
				}
				// 画面に対して小さい場合はセンタリング
				if (rcPlane[2] < rcDisp[2]) {
					point[0] = rcPlane[0] + (rcPlane[2] - rcDisp[2])/2 ;
				}
				if (rcPlane[3] < rcDisp[3]) {
					point[1] = rcPlane[1] + (rcPlane[3] - rcDisp[3])/2 ;
				}
				
				widePointTurn(point, point);
				BSLib.setPOINT(m_dragPaintScrl, point[0], point[1]);
				// The computed point is sent straight to the illustration renderer; no bank
				// switching is involved.
				m_bunkoIll.drawIllustImage(m_dragPaintScrl);
			}
		}
	}

	/**
	 * 文庫イラスト Scrollタッチの準備.
	 * @param ptScrlBegin イラストの座標offset
	 */
	private void setupTouchBunkoIllust(final int[] ptScrlBegin) {
		// MultiTouchの時にタッチドラッグのパラメータを生成する
		if (!m_syncRScrlProc.getTouchDrag()) {
			// The display and illustration rectangles are loaded only at the first move of a drag,
			// then reused while the touch-drag flag stays set.
			m_rcDisp = m_canvas.m_BSImage.getDisp();
			BSLib.zoomScrtoDisp(m_rcDisp, m_rcDisp, m_nScale, 3);
			m_bunkoIll.getIllustSize(m_rcPlaneRect);
		}
		// The base point is read fresh on every move, so offsets add to the illustration's current
		// position.
		m_bunkoIll.getIllustPoint(ptScrlBegin);
		m_syncRScrlProc.setTouchDrag(true);
		//	PinchZoomIllustLoad処理時に一時的にDownLoadを停止
		m_canvas.m_dl.setDLThreadWaitFlag(true);
		setScrollFlag(false);
		m_canvas.resetKeyCode();
	}
	
	/**
	 * 文庫イラスト Scrollタッチの終了.
	 * @return 慣性スクロールの有無
	 */
	private boolean dragScrollBunkoIllustEnd() {
		// Returns true when a drag was active and no inertia was running, so ending a finger drag
		// starts inertia; when called for the last inertial step it returns false.
		boolean result = false;
		if (m_bunkoIll != null) {
			// MultiTouchの時には練らない
			if (m_syncRScrlProc.getTouchDrag()) {
				//	PinchZoomIllustLoad処理が終わったのでDL停止を解除
				m_canvas.m_dl.setDLThreadWaitFlag(false);
				m_syncRScrlProc.setTouchDrag(false);
				// 慣性スクロール中でなければ慣性スクロールへ移行する
				result = !m_fdragScrollAfter;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * イラストDrag処理.
	 */
	private void dragScrollReleasedBunkoIllust() {
		// ドラッグドラッグの慣性移動とバッティングした場合、処理しない
		m_fdragScrollAfter = dragScrollBunkoIllustEnd();
	}
	
	/**
	 * イラストドラッグ＆スクロール.
	 * @param event MotionEvent2
	 * @return 処理をするためtrueに変更
	 */
	private boolean dragScrollBunkoIllustAfter(final MotionEvent event) {
		// ドラッグ中に呼ばれないようにするためフラグで制御
		if (m_fdragScrollAfter) {
			// 100ms間隔の事象を使う
			dragScrollAfterInterval(event);
			// 慣性ドラッグ設定
			float flMoveTime = event.getEventTime() 
					- m_flMoveStackTime[m_nMoveStack];
			// Same 60 ms velocity as rail scroll; there is no balloon handling on the illustration
			// path.
			if (flMoveTime > 0) {
				// 1 サンプリング内の平均移動速度 ピクセル/ミリ秒単位
				int[] ptDistance = {m_touchAfterCoor.getX(), m_touchAfterCoor.getY()};
				m_ptAfterMove[0] = (ptDistance[0]*MOVE_AFTER_TIMEOUT) / (int)flMoveTime;
				m_ptAfterMove[1] = (ptDistance[1]*MOVE_AFTER_TIMEOUT) / (int)flMoveTime;
				// 軌跡をRender
				if(dragScrollBunkoIllustAfterMove(false)){
					SetBunkoIllustTimer(20);
				}
			} else {
				// Drag終了時の後処理
				m_fdragScrollAfter = false;
				System.gc();
			}
		}
		return true;
	}
	
	/**
	 * 慣性ドラッグを一定時間毎に実行するためにまわす.
	 * @param lTimeOut タイムアウト時間
	 */
	private void SetBunkoIllustTimer(final long lTimeOut) {
		// Same self-rescheduling Handler as SetRScrlTimer, driving dragScrollBunkoIllustAfterMove
		// instead.
		final long timeout = lTimeOut;
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(!dragScrollBunkoIllustAfterMove(false)){
					this.removeMessages(0);
				}else{
					sendMessageDelayed(obtainMessage(0), timeout);
				}
			}
		};
		
		handler.sendMessageDelayed(handler.obtainMessage(0), timeout);
	}
	
	/**
	 * Drag後、一定スレッド間の軌跡をRender.
	 * @param fLast Final
	 * @return 処理を実行したか
	 */
	private boolean dragScrollBunkoIllustAfterMove(boolean fLast) {
		boolean result = false;
		// Checks both the cached and the live illustration, since the illustration can be gone
		// since the touch began.
		if (m_bunkoIll != null) {
			if (getBunkoIllustClass() != null) {
				int[] pt = new int[2];
				BSLib.copyPOINT(pt, m_ptAfterMove);
				pt[0] = (int) (((double) pt[0]) * 0.9);
				pt[1] = (int) (((double) pt[1]) * 0.9);
				// 慣性スクロールでの移動量
				if (Math.abs(pt[0]) < 5 && Math.abs(pt[1]) < 5) {
					fLast = true;
				}
				// The step renders with the undecayed m_ptAfterMove; the decayed value is stored
				// afterwards.
				dragScrollBunkoIllustAfter(fLast);
				
				m_ptAfterMove = pt;
				
				if(fLast){
					// Drag終了時の後処理
					m_fdragScrollAfter = false;
					System.gc();
					result = false;
				}else{
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Drag後、一定スレッド毎に画像の表示位置を変更する.
	 * @param fLast Final
	 */
	private void dragScrollBunkoIllustAfter(final boolean fLast) {
		// ドラッグ中に呼ばれないようにするためフラグで制御
		if (m_fdragScrollAfter) {
			// On the last step m_fdragScrollAfter is still true, so dragScrollBunkoIllustEnd
			// clears the touch-drag flag and resumes downloads without restarting inertia.
			if (fLast == true) {
				dragScrollBunkoIllustEnd();
			} else {
				m_touchAfterCoor = null;
				m_touchAfterCoor = new Coordinate(m_ptAfterMove[0], m_ptAfterMove[1]);
				dragScrollBunkoIllust();
			}
		}
	}

	/**
	 * Activity変更時のイラスト DragScrool処理を削除.
	 */
	private void stopDrabScrllBunkoIllust() {
			// バッティング処理を回避(タッチドラッグ、スワイプ)
			if (m_syncRScrlProc.getTouchDrag()) {
				// Ends a live finger drag first, then forces any inertia to its last step.
				dragScrollBunkoIllustEnd();
			}
			
			// バッティング処理を回避(タッチドラッグの慣性移動)
			if (m_fdragScrollAfter) {
				dragScrollBunkoIllustAfterMove(true);
			}
	}
	

	/**
	 * タッチイベントを実行するかのフラグ設定.
	 * @param fEnable 実行するか否か。タッチ実行するときはtrue
	 */
	public void setTouchEventEnable(final boolean fEnable) {
		// タッチ処理中の場合は処理終了を待つ
		while (m_ftouchStart){
			try{
				// 1/25秒待つ
				Thread.sleep(40);
				continue;
			}catch(Exception e){
				// 待機が中断された場合は待たずに進む
			}
			break;
		}
		m_fTouchEventEnable = fEnable;
		// Disabling also stops drag and inertia, because timer ticks could otherwise keep
		// rendering into a view that is changing.
		if (fEnable == false) {
			// 移動系の処理はスレッドを落とし終わっていても呼び出しがくるとバッティングするので止める
			stopTouchDragScrl();
		}
	}
	
	/**
	 * 移動系の処理はスレッドを落とし終わっていても呼び出しがくるとバッティングするので止める.
	 */
	public void stopTouchDragScrl() {
		// レール
		if (m_canvas.m_rscrl != null) {
			stopDrabScrllRScrl();
		}
		// 文庫イラスト
		if (getBunkoIllustClass() != null) {
			stopDrabScrllBunkoIllust();
		}
	}

	/**
	 * タッチドラッグを実行するかのフラグ設定.
	 * @param fEnable 実行するか否か。タッチ実行するときはtrue
	 */
	public void setTouchDragEnable(final boolean fEnable) {
		m_fTouchDragEnable = fEnable;
	}

	/**
	 * タッチピンチを実行するかのフラグ状態取得.
	 * m_fTouchDragEnableとm_fTouchPinchEnableの状態から判断
	 * @return true Pinchを実行する
	 */
	private boolean isTouchPinchEnable() {
		// Disabling drag also disables pinch, and double tap, whose init uses this check.
		if (m_fTouchDragEnable == false) {
			return false;
		}
		return m_fTouchPinchEnable;
	}
	
	/**
	 * タッチイベントクラスを生成.
	 */
	private void createTouchClass() {
		m_none = new TouchNone();
		m_down = new TouchDown();
		m_stap = new TouchSingleTap();
		m_dtap = new TouchDoubleTap();
		m_long = new TouchLongPress();
		m_scroll = new TouchScroll();
		m_scrollEnd = new TouchScrollEnd();
		m_swipe = new TouchSwipe();
		m_finish = new TouchFinish();

		// マルチタッチ対応OSの場合のみピンチ処理を生成
		if (Integer.parseInt(Build.VERSION.SDK) >= BSMultiTouch.MULTITOUCH_VERSION) {
			m_multi = new BSMultiTouch();
			m_pinchStart = new TouchPinchStart();
			m_pinch = new TouchPinched();
			m_pinchUp = new TouchPinchPointUp();
			m_pinchEnd = new TouchPinchEnd();
		}
	}

	/**
	 * タッチイベントクラス初期化.
	 */
	private void init() {
		// m_nProc is the top entry of the canvas proc stack (index SP - 1) and selects which view
		// hooks the action objects run.
		int nProcSP = m_canvas.getProcSP();
		// G3 Stack ProcNo
		m_nProc = m_canvas.getProcStack(nProcSP - 1);
		m_rscrl = m_canvas.m_rscrl;
		m_bunkoIll = getBunkoIllustClass();
		m_fRScrlSeqScrl = false;
		m_fLeftBinding = false;
		if (m_rscrl != null) {
			m_fRScrlSeqScrl = m_rscrl.isRScrlSeqScrl();
			// Binding comes from the face while rail scroll is active, but a present bunko object
			// overrides it.
			m_fLeftBinding = m_canvas.m_face.isLeftBinding();
		}
		if (m_canvas.m_bunko != null) {
			m_fLeftBinding = m_canvas.m_bunko.isLeftBinding();
		}
	}

	/**
	 * キーのプレスイベント(G3から移植).
	 * keyCode を m_canvas.keyPressed に渡す。
	 * @param keyCode keyCode
	 * @return true 処理された false 処理されなかった
	 */
	public synchronized boolean keyPressed(final int keyCode) {
		// Synchronized so keys from touch handlers and timer ticks reach the canvas one at a time;
		// wide mode maps DPAD down to left and up to right, other keys pass through.
		int keycode = keyCode;
		if (m_fWideMode) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				keycode = KeyEvent.KEYCODE_DPAD_LEFT;

			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
		}

		return m_canvas.keyPressed(keycode);
	}

	/**
	 * Drag＆スクロール処理のスタック控え.
	 * キャンバスタッチした際の現在の時間を設定
	 * @param event MotionEvent
	 */
	private void setMoveStack(final MotionEvent event) {
		// Ring buffer write: the slot is filled, then the index advances and wraps from 4 back to
		// 0.
		m_ptMoveStackPoint[m_nMoveStack][0] = (int)event.getX();
		m_ptMoveStackPoint[m_nMoveStack][1] = (int)event.getY();
		m_flMoveStackTime[m_nMoveStack] = event.getEventTime();
		if(m_nMoveStack < MOVE_AFTER_STACK - 1){
			m_nMoveStack++;
		}else{
			m_nMoveStack = 0;
		}
	}
	
	/**
	 * MotionEventの控え
	 * WideModeの時はコントローラーとキャンバスは反転するのでタッチ位置を補正
	 * @param event MotionEvent
	 * @return MotionEvent
	 */
	private MotionEvent copyMotionEvent(final MotionEvent event){
		// The caller owns the copy and must recycle it; recycleEvent does so after every dispatch.
		MotionEvent e = MotionEvent.obtain(event);
		
		if (m_fWideMode) {
			// Mirrors the point across the real display: with m_rcRealDisp[2] = 800, x 100 becomes
			// 700.
			int x = m_rcRealDisp[2] - (int)event.getX();
			int y = m_rcRealDisp[3] - (int)event.getY();
			e.setLocation(x, y);
		}
		return e;
	}

	/**
	 * MotionEvent開放
	 */
	private void recycleEvent() {
		// The fields are nulled after recycling so a recycled event is never read again.
		if(event1 != null){
			event1.recycle();
			event1 = null;
		}
		if(event2 != null){
			event2.recycle();
			event2 = null;
		}
	}
	
	/**
	 * スワイプKeyプレス
	 * @param direction int
	 * @param keyRight int
	 * @param keyUp int
	 * @param keyLeft int
	 * @param keyDown int
	 */
	private void onSwipeToKeypressed(int direction, final int keyRight, final int keyUp, final int keyLeft, final int keyDown) {
		// The direction is rotated for wide mode before choosing a key; KEY_NULL means that
		// direction sends nothing.
		direction = wideKeyTurn(direction);
		switch (direction) {
		case SWIPE_RIGHT:
			if (keyRight != KEY_NULL) {
				keyPressed(keyRight);
			}
			break;
		case SWIPE_UP:
			if (keyUp != KEY_NULL) {
				keyPressed(keyUp);
			}
			break;
		case SWIPE_LEFT:
			if (keyLeft != KEY_NULL) {
				keyPressed(keyLeft);
			}
			break;
		case SWIPE_DOWN:
			if (keyDown != KEY_NULL) {
				keyPressed(keyDown);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ポイントワイドモード時の座標変換
	 * @param ptSrc ポイント
	 * @param ptDst 変換したポイントを格納する領域
	 */
	private void widePointTurn(final int[] ptDst, final int[] ptSrc) {
		// Copies through a temporary so source and destination may be the same array, as most
		// callers pass.
		if (m_fWideMode) {
			int[] pt = new int[2];
			BSLib.copyPOINT(pt, ptSrc);
			ptDst[0] = pt[1];
			ptDst[1] = pt[0];
		} else {
			BSLib.copyPOINT(ptDst, ptSrc);
		}
	}
	
	/**
	 * 矩形ワイドモード時の座標変換
	 * @param rcSrc 変換元の矩形
	 * @param rcDst 変換した矩形を格納する領域
	 */
	private void wideRectTurn(final int[] rcDst, final int[] rcSrc) {
		// Swaps x with y and width with height through a temporary, so the same array may be
		// passed twice.
		if (m_fWideMode) {
			int[] rc = new int[4];
			BSLib.copyRECT(rc, rcSrc);
			rcDst[0] = rc[1];
			rcDst[1] = rc[0];
			rcDst[2] = rc[3];
			rcDst[3] = rc[2];
		} else {
			BSLib.copyRECT(rcDst, rcSrc);
		}
	}
	
	/**
	 * キーコードワイドモード時の座標変換
	 * @param direction 変換元キーコード
	 * @return 変換したキーコード
	 */
	private int wideKeyTurn(final int direction) {
		// Rotates a quarter turn in wide mode: right becomes down, up becomes right, left becomes
		// up, down becomes left.
		int nDirection = direction;
		if (m_fWideMode) {
			switch (direction) {
			case SWIPE_RIGHT:
				nDirection = SWIPE_DOWN;
				break;
			case SWIPE_UP:
				nDirection = SWIPE_RIGHT;
				break;
			case SWIPE_LEFT:
				nDirection = SWIPE_UP;
				break;
			case SWIPE_DOWN:
				nDirection = SWIPE_LEFT;
				break;
			default:
				break;
			}
		}
		return nDirection;
	}

	/**
	 * 文庫イラストクラスの取得
	 * @return BSBunkoIllust
	 */
	private BSBunkoIllust getBunkoIllustClass() {
		// Walks the bunko, event and illustration chain and returns null at the first missing
		// link.
		if (m_canvas.m_bunko != null && m_canvas.m_bunko.m_bunkoEvt != null &&
				m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust != null) {
			return m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust;
		} else {
			return null;
		}
	}

	
	/**
	 * スクロール実行フラグ設定
	 * @param result フラグ
	 */
	private void setScrollFlag(final boolean result) {
		m_canvas.setScroll(result);
	}

	/**
	 * MultiTouchか否か
	 * @return MultiTouch中はtrue
	 */
	public boolean isMultiTouch() {
		return m_fMultiTouch;
	}
	

	/**
	 * Rail Scrollの回転時のメッセージを送る.
	 * @return true
	 */
	public boolean onTouchRScrlRotaiton() {
		// Disabling waits for the current touch to finish and stops drag and inertia; touch stays
		// disabled until setTouchEventEnable(true) is called again.
		setTouchEventEnable(false);
		resetTouchEvent();
		return true;
	}
	
	/**
	 * タッチの類のリセット処理.
	 */
	private void resetTouchEvent() {
		// Dropping both coordinates forces the next scroll to start from fresh offsets.
		m_touchBeforeCoor = null;
		m_touchAfterCoor = null;
		m_fZoomButtonLongPress = false;
	}
	
	/**
	 * タッチアクションFinish のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchFinish extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			// The stack arrays are dropped here and recreated by TouchDown, so setMoveStack relies
			// on a down arriving first.
			m_fMultiTouch = false;
			m_flMoveStackTime = null;
			m_ptMoveStackPoint = null;
			// Clearing this releases any setTouchEventEnable call waiting for the touch to end.
			m_ftouchStart = false;
			return super.init();
		}
	}
	
	/**
	 * タッチアクションNoneイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchNone extends AbstractBSTouchAction {
		@Override
		public void touchRScrlZoom() {
			if (m_fZoomButtonLongPress){
				// Repeats the held-button zoom at most once per 500 ms: held at 1000, an event at
				// 1400 does nothing, one at 1600 fires and moves the base to 1600.
				if(event1.getEventTime() - m_flLongTouchTime > TIME_PRESSLONG_ZOOM){
					m_rscrl.m_rscrlZoom.touchReleasedRScrlLongTouchZoom(new Coordinate(event1));
					m_flLongTouchTime = event1.getEventTime();
				}
			}
		}
	}

	/**
	 * タッチアクションDownイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchDown extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			// タッチ分間位置オフセット値
			m_touchBeforeCoor = null;
			// Resets all per-gesture drag state so a new touch never uses offsets or history from
			// the previous one.
			m_touchAfterCoor = null;
			m_nMoveStack = 0;
			m_flMoveStackTime = new long[MOVE_AFTER_STACK];
			m_ptMoveStackPoint = new int[MOVE_AFTER_STACK][2];
			// 現在のスケール値を設定
			m_nScale = m_canvas.m_nScale;
			// ワイドモード状態を設定
			m_fWideMode = m_canvas.m_face.isWideMode();
			// ズームボタン長押し中か否か
			m_fZoomButtonLongPress = false;
			// スクリーン全体のサイズを取得
			m_rcRealDisp = m_canvas.m_BSImage.getRealDisp();
			// Marks a touch in progress until TouchFinish clears it.
			m_ftouchStart = true;
			// 履歴に加える
			setMoveStack(event1);
			return super.init();
		}
		@Override
		public void touchRScrlView() {
			// Rail Scroll Viewの画面サイズ取得
			BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
		}
		@Override
		public void touchRScrlBalloon() {
			// Rail Scroll Viewの画面サイズ取得
			BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
		}
		
		@Override
		public void touchRScrlZoom() {
			// Rail Scroll Viewの画面サイズ取得
			BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
		}
	}
	
	/**
	 * タッチアクションSingleTapイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchSingleTap extends AbstractBSTouchAction {
		@Override
		public void touchJpegView() {
			m_canvas.m_koma.touchReleasedJpegTap(new Coordinate(event1));
		}	
		@Override					
		public void touchRScrlView() {
			// In sequential reading, a tap with no balloon list sends SEQUENCE_OFF instead of the
			// center key.
			if (m_fRScrlSeqScrl){
				if(!m_rscrl.createRScrlballoonList(false, true)){
					keyPressed(ResOptionMenu.SEQUENCE_OFF.getKeyCode());
				}else{
					// 決定キーのキーイベントを生成
					keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
				}
			} else {
				// 決定キーのキーイベントを生成
				keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
			}
		}
		@Override
		public void touchRScrlBalloon() {
			// The balloon end key is requested only outside sequential reading.
			boolean fBlnEndKey = true;
			if (m_fRScrlSeqScrl){
				fBlnEndKey = false;
			}
			m_rscrl.touchReleasedRScrlTapBalloon(new Coordinate(event1), fBlnEndKey);
		}	
		
		@Override
		public void touchRScrlZoom() {
			m_rscrl.m_rscrlZoom.touchReleasedRScrlTapZoom(new Coordinate(event1));
		}	
		@Override
		public void touchBunkoView() {
			m_canvas.m_bunko.touchReleasedBunkoTap(new Coordinate(event1));
		}
		
		@Override
		public void touchBunkoIllust() {
			// 決定キーのキーイベントを生成
			keyPressed(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}
	
	/**
	 * タッチアクションDoubleTapイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchDoubleTap extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			// Double tap changes scale, so it follows the same enable rule as pinch.
			return isTouchPinchEnable();
		}
		@Override
		public void touchJpegView() {
			// ダブルタップはシングルタップ処理として扱う
			if (AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL) {
				m_stap.touchJpegView();
			}
		}	
		@Override							
		public void touchRScrlView() {
			// Ignored while the canvas reports a scroll in progress.
			if (!m_canvas.isScroll()) { // 多点タッチした場合以外
				doubleTapRScrlScaling(event1);

				// コマ送りページ遷移で見開き時のタッチ表示を解除する。
				m_rscrl.exitRScrlZoom();
				
				// スケーリングのデータ更新を行う
				m_canvas.m_nScale = m_rscrl.getScale();
			}
		}
		@Override
		public void touchRScrlBalloon() {
			// バルーン処理からWideモードへ移行時のフォーカス外れ補正処理
			keyPressed(ResOptionMenu.BACK.getKeyCode());
			
			doubleTapRScrlScaling(event1);
			
			// コマ送りページ遷移で見開き時のタッチ表示を解除する。
			m_rscrl.exitRScrlZoom();
			
			// スケーリングのデータ更新を行う
			m_canvas.m_nScale = m_rscrl.getScale();
		}	
		@Override
		public void touchRScrlZoom() {
			doubleTapRScrlScaling(event1);
			m_rscrl.m_rscrlZoom.setupRScrlZoom();
			
			// リーダーに戻るキーイベントを生成
			keyPressed(ResOptionMenu.ZOOM.getKeyCode());
		}
		@Override
		public void touchBunkoView() {
			// ダブルタップはシングルタップ処理として扱う
			if (AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL) {
				m_stap.touchBunkoView();
			}
		}
	
		@Override
		public void touchBunkoIllust() {
			// ダブルタップはシングルタップ処理として扱う
			if (AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL) {
				m_stap.touchBunkoIllust();
			}
		}
		
		/**
		 * Rail Scrollのダブルタップの際のスケールを変更設定.
		 * @param event MonitonEvent
		 */
		private void doubleTapRScrlScaling(final MotionEvent event) {
				
			// 現在設定されているスケール値のMAXとMINを取得
			m_nScaleMAX = m_canvas.getScaleMAX();
			m_nScaleMIN = m_canvas.getScaleMIN();
			
			int nScale;
			int[] ptCenter = new int[2];
			int[] ptOff = new int[2];
			int[] rcDisp;
			if (m_nScale != m_nScaleMIN) {
				// ダブルタップ　→　全体ページへ変更
				nScale = m_nScaleMIN;

				// 現在のページ設定とScaleから一番近いページを取得
				rcDisp = m_rscrl.getDisp();
				// The page overflow offset is computed from the display rectangle at the new
				// minimum scale.
				BSLib.zoomScrtoDisp(rcDisp, rcDisp, nScale, 0);
				
				// 変更したscaleの差分に対するページサイズを算出 レールの場合はDispは常にページサイズと等しい。
				m_rscrl.rscrlGetPageOverOffset(ptOff, rcDisp);
			} else {
				// ダブルタップ　→　等倍表示へ変更
				nScale = m_canvas.m_BSImage.getScale();
				
				// 移動量の取得
				int nBank = m_rscrl.getRScrlBank();
				ptOff = m_rscrl.getPageOffset(nBank);
				
				// ズーム処理
				rcDisp = m_rscrl.getScrDisp();
				ptCenter[0] = (int)(event.getX()) - rcDisp[0];
				ptCenter[1] = (int)(event.getY()) - rcDisp[1];
				// Moves the tapped point toward the view center; display width 480, tap at 360,
				// m_nScale 50 gives (360-240)*100/50 = 240 added to x.
				ptOff[0] += (ptCenter[0] - rcDisp[2]/2)*100/m_nScale;
				ptOff[1] += (ptCenter[1] - rcDisp[3]/2)*100/m_nScale;
				m_rscrl.getRScrlZoomFitOffset(m_nScale, ptOff, ptOff);
			}
			
			// テンプレートコマの再設定とViewの更新
			m_rscrl.resetRScrlPage(ptOff, nScale);
			
			// m_nScale must be updated before touchRScrlScalingSeqScrl, which compares it with the
			// minimum.
			touchRScrlScalingEnd();
			
			// 最後にデータ更新をしておく
			m_nScale = nScale;
			
			touchRScrlScalingSeqScrl();
		}
	}
	
	/**
	 * タッチアクションLongPressイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchLongPress extends AbstractBSTouchAction {
		@Override
		public void touchJpegView() {
			onLongTouch();
		}	
		
		@Override
		public void touchRScrlView() {
			onLongTouch();
		}
		@Override
		public void touchRScrlBalloon() {
			onLongTouch();
		}	
		@Override
		public void touchRScrlZoom() {
			//ズーム処理中はLongTouchイベントをいじる
			boolean result = m_rscrl.m_rscrlZoom.isRScrlZoomTouchButton(new Coordinate(event1));
			if (!result) {
				onLongTouch();
			} else {
				// ズームボタン長押し中フラグ
				m_fZoomButtonLongPress = true;
				m_flLongTouchTime = event1.getEventTime();
			}
		}	
		@Override
		public void touchBunkoView() {
			onLongTouch();
		}
		@Override
		public void touchBunkoIllust() {
			onLongTouch();
		}
		
		/**
		 * 各Viewでのロングタッチ処理（オプションメニュー表示）.
		 */
		private void onLongTouch() {
			// The options menu is not opened under the excluded SolutionOptions value.
			if (AbstractBSCanvas.getSulutionOption() != SolutionOptions.SOFTBANK_DL) {
				m_parent.openOptionsMenu();
			}
		}
	}
	
	/**
	 * タッチアクションScrollイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchScroll extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			// タッチドラッグのオフセット値を取得
			m_touchBeforeCoor = new Coordinate(event1);
			// The offset runs from the gesture start (event1) to the current point (event2), and
			// event2 joins the velocity history.
			m_touchAfterCoor = m_touchBeforeCoor.getOffset(event2);
			// 履歴に加える
			setMoveStack(event2);
			// タッチドラッグを実行するか否か
			return m_fTouchDragEnable;
		}
		
		@Override
		public void touchRScrlView() {
			touchMoveRScrlDrag();
		}	
		@Override
		public void touchRScrlBalloon() {
			 // Dragging in balloon mode only continues when a clickable balloon is current;
			 // otherwise balloon mode is left.
			 if (m_rscrl.isScrlBalloonClickEvent() == false) {
				 keyPressed(ResOptionMenu.BACK.getKeyCode());
			 } else {
				 m_fBalloonDrag = true;
				 touchMoveRScrlDrag();
			 }
		}
		@Override
		public void touchRScrlZoom() {
			// スクロールがバッティングしやすいのでズームを終了する
			keyPressed(ResOptionMenu.BACK.getKeyCode());
			
		}
		@Override
		public void touchBunkoIllust() {
			dragScrollBunkoIllust();
		}
		
	}
	
	/**
	 * タッチアクションScrollEndイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchScrollEnd extends AbstractBSTouchAction {
		@Override
		public void touchRScrlView() {
			// Release first decides whether inertia starts, and dragScrollRScrlAfter acts only if
			// it did.
			dragScrollRScrlEnd(event2);
		}
		@Override
		public void touchRScrlBalloon() {
			dragScrollRScrlEnd(event2);
		}
		@Override
		public void touchBunkoIllust() {
			// Same order as rail scroll: release sets m_fdragScrollAfter, then the inertial setup
			// reads it.
			dragScrollReleasedBunkoIllust();
			dragScrollBunkoIllustAfter(event2);
		}
		
		/**
		 * スクロールの終了時処理.
		 * @param event MonitonEvent
		 */
		private void dragScrollRScrlEnd(final MotionEvent event) {
			dragScrollReleasedRScrl(event);
			dragScrollRScrlAfter(event); // 慣性ドラッグ＆スクロール設定
		}
	}
	
	/**
	 * タッチアクションSwipeイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchSwipe extends AbstractBSTouchAction {
		int direction = 0;
		
		@Override
		public boolean init() {
			// Direction is read once per swipe and compared with the SWIPE constants by every view
			// hook.
			direction = Coordinate.getMoveDirection(event1, event2);
			return super.init();
		}
		
		@Override
		public void touchJpegView() {
			// Only horizontal swipes map to keys here: right sends DPAD down, left sends DPAD up.
			onSwipeToKeypressed(direction, KeyEvent.KEYCODE_DPAD_DOWN, KEY_NULL, KeyEvent.KEYCODE_DPAD_UP, KEY_NULL);
		}	
		@Override
		public void touchRScrlView() {
			//ドラッグ＆スクロール終了
			dragScrollReleasedRScrl(event2);
			
			//左綴じから右向きに変更処理
			direction = touchSwipeLeftBindingTurn(direction);
			// ワイドモード時の向き変換
			direction = wideKeyTurn(direction);
			int page = m_rscrl.getRScrlPageNo();
			
			// 次ページ処理
			if ((m_fTouchNext || m_fTouchPrev) == false) {
				// After binding and wide-mode turns, a right swipe flags the next page and a left
				// swipe the previous one when one exists; anything else is treated as a fling and
				// starts inertia.
				if (direction == SWIPE_RIGHT) {
					m_fTouchNext = true;
					m_syncRScrlProc.setTouchDrag(false);
				} else if (direction == SWIPE_LEFT && page > 0) {
					//前ページ処理
					m_fTouchPrev = true;
					m_syncRScrlProc.setTouchDrag(false);
				} else {
					// タッチドラッグのオフセット値を取得 慣性ドラッグ＆スクロール
					if (m_touchBeforeCoor != null) {
						// The offset is recomputed from the drag start to the release point for
						// the inertial velocity.
						m_touchAfterCoor = m_touchBeforeCoor.getOffset(event2);
					}
					dragScrollRScrlAfter(event2);
				}
			}
		}
		
		@Override
		public void touchRScrlBalloon() {
			// スワイプもスクロールもドラッグもそちらで判定
			touchRScrlView();
			
			// Balloon表示中は終了する
			if ((m_fTouchPrev || m_fTouchNext) && m_fBalloonDrag) {
				 // Leaves balloon mode when the swipe turned a page during a balloon drag.
				 keyPressed(ResOptionMenu.BACK.getKeyCode());
				 m_fBalloonDrag = false;
			}
		}
		
		@Override
		public void touchBunkoView() {
			// Bunko swipes are reversed for left binding but otherwise use the same key mapping as
			// the JPEG view.
			direction = touchSwipeLeftBindingTurn(direction);
			onSwipeToKeypressed(direction, KeyEvent.KEYCODE_DPAD_DOWN, KEY_NULL, KeyEvent.KEYCODE_DPAD_UP, KEY_NULL);
		}	
		@Override
		public void touchBunkoIllust() {
		    //ドラッグ＆スクロール終了
			dragScrollReleasedBunkoIllust();
			dragScrollBunkoIllustAfter(event2);
		}
		
		/**
		 * スワイプの左綴じ時処理.
		 * @param direction 向き
		 * @return 向き
		 */
		private int touchSwipeLeftBindingTurn(final int direction) {
			int dir = direction;
			// Left binding reverses every direction: left and right swap, up and down swap.
			if (m_fLeftBinding) {
				switch (direction) {
				case SWIPE_LEFT:
					dir = SWIPE_RIGHT;
					break;
				case SWIPE_RIGHT:
					dir = SWIPE_LEFT;
					break;
				case SWIPE_UP:
					dir = SWIPE_DOWN;
					break;
				case SWIPE_DOWN:
					dir = SWIPE_UP;
					break;
				default:
					break;
				}
			}
			return dir;
		}
	}
	
	/**
	 * タッチアクションPinchStartのタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchPinchStart extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			return isTouchPinchEnable();
		}
		
		@Override
		public void touchRScrlView() {
			setupRScrlPinch(event1);
		}
		
		@Override
		public void touchRScrlBalloon() {
			setupRScrlPinch(event1);
			keyPressed(ResOptionMenu.BACK.getKeyCode());
		}
		
		@Override
		public void touchRScrlZoom() {
			setupRScrlPinch(event1);
		}
		
		private void setupRScrlPinch(final MotionEvent event) {
			// The first successful multi-point press switches to multi-touch; m_fMultiTouch is set
			// before ending any drag so that dragScrollRScrlEnd does not start inertia.
			boolean result =  m_multi.setMultiPointPressed(event);
			if (result) {
				if (!m_fMultiTouch) {
					m_fMultiTouch = true;
					// ドラッグ中ならドラッグを終了する
					if (m_syncRScrlProc.getTouchDrag()) {
						dragScrollRScrlEnd();
					}
					m_nScaleMAX = m_canvas.getScaleMAX();
					m_nScaleMIN = m_canvas.getScaleMIN();
					
					// The touch-drag flag and the download pause are held for the pinch and
					// released by touchRScrlScalingEnd.
					m_syncRScrlProc.setTouchDrag(true);
					//	PinchZoomIllustLoad処理時に一時的にDownLoadを停止
					m_canvas.m_dl.setDLThreadWaitFlag(true);
				}
			}
		}
	}
	
	/**
	 * タッチアクションPinchedイベント のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchPinched extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			return isTouchPinchEnable();
		}
		
		@Override
		public void touchRScrlView() {
			pinchRScrlScaling(event1);
		}
		@Override
		public void touchRScrlZoom() {
			pinchRScrlScaling(event1);
		}
	}
	
	/**
	 * タッチアクションPinchPointUp のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchPinchPointUp extends AbstractBSTouchAction {
		@Override
		public boolean init() {		
			return isTouchPinchEnable();
		}
		
		@Override
		public void touchRScrlView() {
			// Resets the base scale so the next pinch applies to the current scale: after 100 to
			// 150, a ratio of 2.0 gives 300.
			m_nScale = m_rscrl.getScale();
		}
		@Override
		public void touchRScrlZoom() {
			m_nScale = m_rscrl.getScale();
		}
	}
	
	/**
	 * タッチアクションPinchEnd のタッチアクション に合わせた処理を行うクラス.
	 */
	private class TouchPinchEnd extends AbstractBSTouchAction {
		@Override
		public boolean init() {
			return isTouchPinchEnable();
		}
		
		@Override
		public void touchRScrlView() {
			// Cleanup runs only if this gesture actually entered multi-touch in setupRScrlPinch.
			if (m_fMultiTouch) {
				// 後始末処理
				touchRScrlScalingEnd();
				touchRScrlScalingSeqScrl();
				// コマ送りページ遷移で見開き時のタッチ表示を解除する。
				m_rscrl.exitRScrlZoom();
				// スケーリングのデータ更新を行う
				m_canvas.m_nScale = m_rscrl.getScale();
			}
		}
		
		@Override
		public void touchRScrlZoom() {
			if (m_fMultiTouch) {
				// 後始末処理
				touchRScrlScalingEnd();
				// Zoom mode is rebuilt for the new scale, then the ZOOM key returns to the reader
				// before sequential reading is adjusted.
				m_rscrl.m_rscrlZoom.setupRScrlZoom();
				
				// リーダーに戻るキーイベントを生成
				keyPressed(ResOptionMenu.ZOOM.getKeyCode());
				
				touchRScrlScalingSeqScrl();
			}
		}
	}

}
