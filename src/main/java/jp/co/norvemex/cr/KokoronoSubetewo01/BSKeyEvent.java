/*
 * Handles keys after the canvas: Back shows the finish confirmation and is consumed, Search is
 * consumed with no action, and other keys keep the result passed in.
 */
package jp.co.norvemex.cr.KokoronoSubetewo01;

import android.view.KeyEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

public class BSKeyEvent {
	private AbstractBSCanvas m_canvas = null;

	public BSKeyEvent(AbstractBSCanvas canvas) {
		this.m_canvas = canvas;
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg, boolean ret) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//ビューア 終了メッセージ表示 ソフトキーバック
			m_canvas.m_dialog.confirmFihish();
			ret = true;
		} 
		if (keyCode == KeyEvent.KEYCODE_SEARCH) // 検索キーが押された場合
		{
			ret = true;
		}
		return ret;
	}
	
}
