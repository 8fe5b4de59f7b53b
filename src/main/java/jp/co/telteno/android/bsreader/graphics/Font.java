package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Paint;

/*
 * Fontを管理するクラス
 */
public class Font {
	/** フォントサイズ */
	private int fontSize = 0;

	/**
	 * コンストラクタ
	 *
	 * @param size フォントサイズ
	 */
	public Font(int size) {
		fontSize = size;
	}

	/**
	 * フォントのサイズを取得
	 *
	 * @return フォントサイズ
	 */
	public int getSize() {
		return fontSize;
	}

	/**
	 * フォントの高さを取得
	 *
	 * @return フォントの高さ
	 */
	public int getHeight() {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();

		// Ascent is negative (above the baseline), so negating it adds its size to the descent to
		// give the full line height.
		int height = - fm.ascent + fm.descent;

		return height;
	}

	/**
	 * 文字列の描画幅を取得
	 *
	 * @param str 文字列
	 * @return 文字列の描画幅
	 */
	public int stringWidth(String str) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);

		float f = paint.measureText(str);

		// The cast drops the fraction, so a measured width of 12.7 becomes 12.
		int width = (int)f;

		return width;
	}
}
