/*
 * Plays a timed transition between two offscreens in the canvas's BSCanvasImage, with m_imgBack
 * for the current screen and m_imgFore for the next. The constructor allocates both at the display
 * size. setupKomaTrans starts the effect and draws its first frame, and komaTrans must then be
 * called repeatedly, drawing one frame per TRS_SLEEP until it returns false. drawKomaTrans picks a
 * push or dissolve drawing by ID and shows the whole new image once the time is up.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.BSCanvasImage;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * コマ間トランジション
 * 旧画面(m_imgBack)から新画面(m_imgFore)へ、TRS_SLEEP毎に１フレームずつ描画する
 */
public class BSKomaTrans implements BSDef {
	/** トランジション実行中フラグ */
	private boolean m_fKomaTrs = false;
	/** トランジションID(ワイド変換後) */
	private int m_nTrsNo;
	/** トランジション時間(ms) */
	private int m_nTrsTime;
	/** トランジション経過時間(ms) */
	private int m_nTrsCount;
	/** 残りループ回数 */
	private int m_nTrsLoop;
	/** 前フレームの描画時刻 */
	private long m_nTrsMillis;

	/** キャンバス */
	private AbstractBSCanvas m_canvas = null;
	private BSCanvasImage m_BSImage = null;
	private BSFace m_face = null;

	/** 表示範囲 */
	private int[] m_rcScrDisp = new int[4];
	private int[] m_rcDisp = new int[4];

	/**
	 * コンストラクタ(コマ)
	 */
	public BSKomaTrans( AbstractBSCanvas canvas, BSKoma koma ) {
		this( canvas );
	}

	/**
	 * コンストラクタ(文庫)
	 * 旧画面・新画面のオフスクリーンを作成する
	 */
	public BSKomaTrans( AbstractBSCanvas canvas ) {
		m_canvas = canvas;
		m_BSImage = m_canvas.m_BSImage;
		m_face = m_canvas.m_face;

		// Only the first two rectangles are kept; elements 2 and 3 of m_rcDisp give the width and
		// height of both offscreens.
		m_BSImage.getAllDispSize( m_rcDisp, m_rcScrDisp, new int[4] );
		m_BSImage.m_imgFore = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
		m_BSImage.m_graFore = m_BSImage.m_imgFore.getGraphics();
		m_BSImage.m_imgBack = Image.createImage( m_rcDisp[2], m_rcDisp[3] );
		m_BSImage.m_graBack = m_BSImage.m_imgBack.getGraphics();
	}

	/**
	 * トランジション準備
	 * コマの先頭ステップで、描き方のあるIDのときだけ開始し、最初のフレーム(旧画面)を描く
	 * @param g 描画先
	 * @param nStep 表示するステップ
	 * @param nTransNo トランジションID
	 * @param nTransTime トランジション時間(100ms単位)
	 * @param nTransFlg トランジションフラグ(下位４ビットはループ回数)
	 * @param rgbBack 背景色(0x00BBGGRR)
	 * @return true:開始した
	 */
	public boolean setupKomaTrans( Graphics g, int nStep, int nTransNo, int nTransTime, int nTransFlg, int rgbBack ) {
		m_fKomaTrs = false;
		// Only step 0 with a positive time starts a transition; in every other case the flag stays
		// false, so komaTrans does nothing.
		if ( nStep != 0 || nTransTime <= 0 ) {
			return false;
		}
		m_nTrsNo = BSLib.getTransitionId( m_face.isWideMode(), nTransNo );
		switch ( m_nTrsNo ) {
		case 58:
		case 70:
		case 82:
		case 86:
		case 93:
		case 94:
		case 95:
			break;
		default:
			return false; // カット
		}
		// Time comes in 100 ms units, so 5 becomes 500 ms.
		m_nTrsTime = nTransTime * 100;
		m_nTrsCount = 0;
		m_nTrsLoop = nTransFlg & TRANSFLG_LOOP;
		// With the count at 0, the push draws the old screen unshifted and the dissolve replaces
		// no cell, so the first frame is the old screen.
		drawKomaTrans( g );
		m_nTrsMillis = System.currentTimeMillis();
		m_fKomaTrs = true;
		return true;
	}

	/**
	 * トランジション
	 * TRS_SLEEP経過毎に次のフレームを描く。最後のフレームは新画面そのもの
	 * @param g 描画先
	 * @return true:トランジション中
	 */
	public boolean komaTrans( Graphics g ) {
		if ( !m_fKomaTrs ) {
			return false;
		}
		long nMillis = System.currentTimeMillis();
		if ( nMillis - m_nTrsMillis < TRS_SLEEP ) {
			return true;
		}
		m_nTrsMillis = nMillis;
		// Each drawn frame advances by a fixed TRS_SLEEP, not by the real elapsed time, so late
		// calls stretch the transition.
		m_nTrsCount += TRS_SLEEP;
		// Clamping makes the last frame land exactly on the end time, where drawKomaTrans shows
		// the whole new image.
		if ( m_nTrsCount > m_nTrsTime ) {
			m_nTrsCount = m_nTrsTime;
		}
		drawKomaTrans( g );
		if ( m_nTrsCount >= m_nTrsTime ) {
			// A loop count of n plays the effect n+1 times, each time restarting from the
			// beginning.
			if ( m_nTrsLoop > 0 ) { // ループ
				m_nTrsLoop--;
				m_nTrsCount = 0;
			}
			else {
				m_fKomaTrs = false;
			}
		}
		m_canvas.setUpdate( true );
		return true;
	}

	public boolean isKomaTrs() {
		return m_fKomaTrs;
	}

	// 経過時間のフレームを描画
	private void drawKomaTrans( Graphics g ) {
		if ( m_nTrsCount >= m_nTrsTime ) {
			BSLib.copyOffscr( null, m_BSImage.m_imgFore, null, g, m_rcDisp, m_rcScrDisp, false );
			return;
		}
		switch ( m_nTrsNo ) {
		case 58: // 右へ押し出し
			drawKomaTransPush( g, 1, 0 );
			break;
		case 70: // 左へ押し出し
			drawKomaTransPush( g, -1, 0 );
			break;
		case 82: // 下へ押し出し
			drawKomaTransPush( g, 0, 1 );
			break;
		case 86: // 上へ押し出し
			drawKomaTransPush( g, 0, -1 );
			break;
		case 93: // 8x8マトリックス
			drawKomaTransDissolve( g, 8, 8 );
			break;
		case 94: // ランダム70
			drawKomaTransDissolve( g, 10, 7 );
			break;
		case 95: // ランダム256
			drawKomaTransDissolve( g, 16, 16 );
			break;
		}
	}

	// 押し出し：旧画面を(nDX,nDY)方向へ送り出し、反対側から新画面を入れる
	private void drawKomaTransPush( Graphics g, int nDX, int nDY ) {
		int ptP[] = new int[2];
		// With width 600 at 250 of 500 ms and nDX=1, this gives 300: the old image is drawn at
		// x=300 and the new one at -300, so its right half shows on the left.
		int nPX = nDX * m_rcDisp[2] * m_nTrsCount / m_nTrsTime;
		int nPY = nDY * m_rcDisp[3] * m_nTrsCount / m_nTrsTime;

		// 現在画面
		BSLib.setPOINT( ptP, nPX, nPY );
		BSLib.copyOffscr( null, m_BSImage.m_imgBack, ptP, g, m_rcDisp, m_rcScrDisp, false );
		// 次画面
		BSLib.setPOINT( ptP, nPX - nDX * m_rcDisp[2], nPY - nDY * m_rcDisp[3] );
		BSLib.copyOffscr( null, m_BSImage.m_imgFore, ptP, g, m_rcDisp, m_rcScrDisp, false );
	}

	// ディゾルブ：画面をnCol x nRowに分け、順番テーブルの値が経過段階未満の区画を新画面にする
	private void drawKomaTransDissolve( Graphics g, int nCol, int nRow ) {
		int ptP[] = new int[2];
		int rcBox[] = new int[4];
		// For 8x8 at 250 of 500 ms this gives 32, so each cell whose order value is below 32 shows
		// the new image.
		int nLevel = nCol * nRow * m_nTrsCount / m_nTrsTime;

		BSLib.copyOffscr( null, m_BSImage.m_imgBack, null, g, m_rcDisp, m_rcScrDisp, false );
		for ( int i = 0; i < nCol * nRow; i++ ) {
			int nOrder;
			if ( m_nTrsNo == 93 ) {
				nOrder = TRS_8x8MATRIX[i];
			}
			else if ( m_nTrsNo == 94 ) {
				nOrder = TRS_RNDTBL70[i];
			}
			else {
				nOrder = TRS_RNDTBL256[i];
			}
			if ( nOrder < nLevel ) {
				// Cell edges are proportional, and each size is the next edge minus this one, so
				// cells tile without gaps: width 600 in 16 columns gives x=0 width 37, then x=37
				// width 38.
				int nX = m_rcDisp[2] * ( i % nCol ) / nCol;
				int nY = m_rcDisp[3] * ( i / nCol ) / nRow;
				BSLib.setRECT( rcBox, nX, nY,
						m_rcDisp[2] * ( i % nCol + 1 ) / nCol - nX,
						m_rcDisp[3] * ( i / nCol + 1 ) / nRow - nY );
				BSLib.setPOINT( ptP, nX, nY );
				BSLib.copyOffscr( rcBox, m_BSImage.m_imgFore, ptP, g, m_rcDisp, m_rcScrDisp, false );
			}
		}
	}
}
