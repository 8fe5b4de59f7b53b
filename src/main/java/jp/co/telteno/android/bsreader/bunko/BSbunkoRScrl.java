/*
 * Animates a linear scroll of the bunko view from its current image offset, kept in m_bk_fcimgoff,
 * to the stored position of the next or previous frame. setupBunkoRSScrl fixes start, end,
 * duration and target frame and raises the canvas scroll flag; bunkoRScrlScrl must then be called
 * repeatedly to move and redraw, and on the call after the duration it lowers the flag and saves
 * the target frame into BSBunko.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSLib;

/**
 * 文庫リニアスクロール
 * @hide
 */
public class BSbunkoRScrl {
	
	// リニアスクロール後のフレームインデックス番号
	private int m_nBunkoRSScrlAfterFrame;

	// BSCanvasのリニアスクロール用変数
	private int m_nScrlCount;
	/**
	 * Scroll duration in milliseconds, at most 600.
	 */
	private int m_nScrlTime;
	
	/**
	 * Start time from currentTimeMillis, moved forward by setRScrlScrollMillis after a suspend.
	 */
	private long m_nScrollMillis;
	
	// BSCanvasへの参照
	private AbstractBSCanvas m_canvas = null;
	// BS文庫クラスへの参照
	private BSBunko m_bunko = null;

	
	// リニアスクロール
	private int[] m_rcDisp = new int[4];
	protected int[] m_ptScrlBegin = new int[2];
	protected int[] m_ptScrlEnd = new int[2];

	// fcimgoff(BSCanvas.java)
	private int[] m_bk_fcimgoff = new int[2];

	// リニアスクロール：拡大率(Scale/100)
	private int m_nScale = 100;
	/**
	 * コンストラクター
	 */
	 
	public BSbunkoRScrl(AbstractBSCanvas canvas,BSBunko bunko){
		m_canvas = canvas;
		m_bunko = bunko;
		m_rcDisp = m_canvas.m_BSImage.getDisp();		// 文庫表示位置サイズ
		// The scale is read once here, so later changes on the canvas image are not seen.
		m_nScale = m_canvas.m_BSImage.getScale();		// 文庫拡大率
	}
	
			
	
	/**
	 * 文庫リニアスクロール：コマ座標取得
	 */
	protected boolean bunkoRScrlFramePos(int nListCnt, int nFrame) {
		return bunkoRScrlFramePos(nListCnt, nFrame, m_bk_fcimgoff);
	}
	
	/**
	 * 文庫リニアスクロール：コマ座標取得
	 */
	private boolean bunkoRScrlFramePos(int nListCnt, int nFrame, int[] pptPos) {
		// Positions exist only when getSwapXY returns 2 and the frame is in range; otherwise
		// pptPos is untouched. Each frame has a 4-byte record, x then y as 16-bit values, with
		// byte order set by isVT.
		if (m_bunko.getSwapXY() == 2 && nFrame >= 0 && nFrame < nListCnt) {
			byte[] pbBunkobin = m_bunko.getBunkobin();
			int off = m_bunko.getFrameListOff() + nFrame * 4;
			int x = 0, y = 0;
			if (m_bunko.isVT()) {
				x = BSLib.getShort(pbBunkobin, off);
				y = BSLib.getShort(pbBunkobin, off + 2);
			} else {
				x = BSLib.getShortR(pbBunkobin, off);
				y = BSLib.getShortR(pbBunkobin, off + 2);
			}
			// ＵＩ座標をスクロール座標に変換
			int[] rcDisp = new int[4];
			BSLib.zoomScrtoDisp(rcDisp, m_rcDisp, m_nScale, BSDef.ZOOM_OUT); // rcDispを直接変更してこないようにする
			// Subtracting half the zoomed display size centers the frame point; e.g. x 500 with
			// zoomed width 320 gives 340.
			pptPos[0] = x - rcDisp[2] / 2;
			pptPos[1] = y - rcDisp[3] / 2;
			return true;
		}
		return false;
	}

	/**
	 * 文庫リニアスクロール：スタート
	 */
	protected boolean setupBunkoRSScrl(int nListCnt, boolean fBack) {
		// スクロールフラグをクリア
		m_canvas.setScroll(false);

		// フレームインデックス番号を得る
		int nFrame;
		if (!fBack) {
			nFrame = m_bunko.getBunkoRScrlFrameNo() + 1;
			// At either end of the list it returns false with the scroll flag already cleared.
			if (nFrame >= nListCnt) {
				return false;
			}
		} else {
			nFrame = m_bunko.getBunkoRScrlFrameNo() - 1;
			if (nFrame < 0) {
				return false;
			}
		}

		// スクロール座標セット
		BSLib.copyPOINT(m_ptScrlBegin, m_bk_fcimgoff);
		bunkoRScrlFramePos(nListCnt, nFrame, m_ptScrlEnd);

		int nLen = BSLib.pointLength(m_ptScrlBegin, m_ptScrlEnd);
		// スクロール時間を得る
		m_nScrollMillis = System.currentTimeMillis();
		// About half the distance, rounded down to an even number; e.g. length 200 gives 100 ms,
		// 1300 gives 650, capped to 600. Under 4 gives 0, so the next scroll call ends at once.
		m_nScrlTime = (nLen >> 2) * 2;
		if (m_nScrlTime > 600) {
			m_nScrlTime = 600;
		}
		m_nScrlCount = 0;
		// 移動先のインデックス番号
		m_nBunkoRSScrlAfterFrame = nFrame;
		// スクロール開始
		m_canvas.setScroll(true);

		return true;
	}
	
	/**
	 * 文庫リニアスクロール：スクロール
	 */
	protected boolean bunkoRScrlScrl() {
        // fcimgoff(BSCanvas.java)のスクロール座標を計算する
		if (m_canvas.isScroll()) {
			// m_nScrlCount starts at 0, so this branch runs only for a duration above 0 and the
			// divisions below never divide by zero.
			if (m_nScrlCount < m_nScrlTime) {
				m_nScrlCount = (int) (System.currentTimeMillis() - m_nScrollMillis);

				int nKeycode = m_canvas.getKeyCode();
				if (m_nScrlCount > m_nScrlTime || nKeycode == BSDef.KEY_DOWN || nKeycode == BSDef.KEY_UP
					|| nKeycode == BSDef.KEY_LEFT || nKeycode == BSDef.KEY_RIGHT || nKeycode == BSDef.KEY_SELECT) {
					// ＯＫ/キー操作でリニアスクロール停止
					m_nScrlCount = m_nScrlTime;
				}
				if (m_nScrlCount > m_nScrlTime) {
					m_nScrlCount = m_nScrlTime;
				}
				// スクロール座標計算
				m_bk_fcimgoff[0] = (m_ptScrlEnd[0] - m_ptScrlBegin[0]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[0];
				m_bk_fcimgoff[1] = (m_ptScrlEnd[1] - m_ptScrlBegin[1]) * m_nScrlCount / m_nScrlTime + m_ptScrlBegin[1];
				m_bunko.drawBunko();
			} else {
				// スクロール終了
				m_canvas.setScroll(false);

				// 最終フレームインデックス番号をセーブ
				m_bunko.setBunkoRScrlFrameNo(m_nBunkoRSScrlAfterFrame);
			}
			// Keys are consumed and a redraw requested on every call while scrolling, including
			// the final one.
			m_canvas.resetKeyCode();
			m_canvas.setUpdate(true);

			return true;
		}
		return false;
	}
	
	/**
	 * fcimgoff取得
	 */
	protected void getFcimgoff(int[] ptDst) {
		BSLib.copyPOINT(ptDst, m_bk_fcimgoff);
	}
	
	/**
	 * fcimgoffリセット
	 */
	protected void resetFcimgoff() {
		BSLib.setPOINT(m_bk_fcimgoff, 0,0);
	}
	
	
	/*
	 * SuspendTimeを加算する
	 */
	public void setRScrlScrollMillis(long suspendtime) {
		// Shifting the start time by the suspended span keeps paused time out of the elapsed
		// count.
		m_nScrollMillis += suspendtime;
	}
}
