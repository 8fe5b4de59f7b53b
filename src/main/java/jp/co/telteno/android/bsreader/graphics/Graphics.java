package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

/*
 * Canvasクラスの描画を管理するクラス
 */
public class Graphics {
	/** 開始位置フラグ LEFT */
	public static int LEFT = 0;
	/** 開始位置フラグ TOP */
	public static int TOP = 1;

	/** Canvas */
	public Canvas canvas;

	/** ペイント */
	private Paint paint;

	/**
	 * コンストラクタ
	 */
	public Graphics() {
		paint = new Paint();
		// This Canvas has no bitmap; drawing goes nowhere useful until setGraphics supplies one.
		canvas = new Canvas();
	}

	/**
	 * コンストラクタ
	 *
	 * @param bitmap ビットマップ
	 */
	public Graphics(Bitmap bitmap) {
		paint = new Paint();
		canvas = new Canvas(bitmap);
	}

	/**
	 * コンストラクタ
	 *
	 * @param canvas 描画用 Canvas
	 */
	public Graphics(Canvas canvas) {
		paint = new Paint();
		this.canvas = canvas;
	}

	/**
	 * Canvasクラス描画用にGraphicsインスタンスを変更する
	 *
	 * @param canvas 描画用 Canvas
	 */
	public void setGraphics(Canvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * 矩形を塗り潰す
	 *
	 * @param x 初めのX座標
	 * @param y 初めのY座標
	 * @param w 幅
	 * @param h 高さ
	 */
	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		// The paint is shared, and drawRect and drawLine leave it in STROKE, so FILL is set on
		// every call.
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * 画像を描画する
	 *
	 * @param isrc ソースイメージ
	 * @param x 描画先の初めのX座標
	 * @param y 描画先の初めのY座標
	 * @param anchor アンカー(現在のところ使われていない)
	 */
	public void drawImage(Image isrc, int x, int y, int anchor) {
		int width = isrc.getWidth();
		int height = isrc.getHeight();

		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(x, y, x + width, y + height);

		// A null paint means the colour and alpha set on this Graphics never affect images.
		canvas.drawBitmap(isrc.getBitmap(), src, dst, null);
	}

	/**
	 * 矩形の枠線のみを描画する
	 *
	 * @param x 描画先の初めのX座標
	 * @param y 描画先の初めのY座標
	 * @param w 矩形の幅
	 * @param h 矩形の高さ
	 */
	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		Rect r = new Rect(x, y, x + w, y + h);
		canvas.drawRect(r, paint);
	}

	/**
	 * 画像を描画する
	 *
	 * <pre>
	 * (x_src, y_src) - (x_src + width, y_src + height) の範囲内にあるイメージを
	 * (x_dest, y_dest) の点を起点に同じサイズで描画する
	 * (transform と anchor は現在のところ使われていない)
	 * </pre>
	 *
	 * @param isrc ソースのビットマップイメージ
	 * @param x_src コピー元のX座標
	 * @param y_src コピー元のY座標
	 * @param width コピーする画像の幅
	 * @param height コピーする画像の高さ
	 * @param transform 画像の表示角度
	 * @param x_dest 表示先のX座標
	 * @param y_dest 表示先のY座標
	 * @param anchor アンカー
	 */
	public void drawRegion(Image isrc, int x_src, int y_src, int width,
			int height, int transform, int x_dest, int y_dest, int anchor) {
		Rect src = new Rect(x_src, y_src, x_src + width, y_src + height);
		// The destination is the same size as the source, so no scaling happens here.
		Rect dst = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
		canvas.drawBitmap(isrc.getBitmap(), src, dst, null);
	}

	/**
	 * ビットマップを描画する
	 *
	 * @param isrc ソースのビットマップイメージ
	 * @param left 描画先のX座標
	 * @param top 描画先のY座標
	 */
	public void drawRegion(Bitmap isrc, float left, float top) {
		canvas.drawBitmap(isrc, left, top, null);
	}

	/**
	 * ビットマップを回転して描画する
	 *
	 * @param isrc ソースのビットマップイメージ
	 * @param degrees 回転角度
	 */
	public void drawRegion(Bitmap isrc, float degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Rotation is about the canvas origin, not the bitmap centre.
		canvas.drawBitmap(isrc, m, paint);
	}

	/**
	 * 画像のサイズ指定してを描画する
	 *
	 * @param isrc ソースのビットマップイメージ
	 * @param x_src コピー元のX座標
	 * @param y_src コピー元のY座標
	 * @param width コピーする画像の幅
	 * @param height コピーする画像の高さ
	 * @param transform 画像の表示角度
	 * @param x_dest 表示先のX座標
	 * @param y_dest 表示先のY座標
	 * @param width2 表示先の幅
	 * @param height2 表示先の高さ
	 * @param anchor アンカー
	 */
	public void drawRegionScaleSize(Image isrc, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int width2, int height2, int anchor) {
		Rect src = new Rect(x_src, y_src, x_src + width, y_src + height);
		Rect dst = new Rect(x_dest, y_dest, x_dest + width2, y_dest + height2);

		canvas.drawBitmap(isrc.getBitmap(), src, dst, null);
	}

	/**
	 * 画像のサイズを指定して描画する
	 *
	 * <pre>
	 * コピー元とコピー先に範囲を指定して
	 * その範囲だけコピーする
	 * </pre>
	 *
	 * @param isrc ソースのビットマップイメージ
	 * @param rcSrc コピー元の範囲
	 * @param rcDst コピー先の範囲
	 */
	public void drawRegionScaleSize(Image isrc, int[] rcSrc, int[] rcDst) {
		// Both arrays are {x, y, width, height} and need at least four entries.
		Rect src = new Rect(rcSrc[0], rcSrc[1], rcSrc[0] + rcSrc[2],
				rcSrc[1] + rcSrc[3]);
		Rect dst = new Rect(rcDst[0], rcDst[1], rcDst[0] + rcDst[2],
				rcDst[1] + rcDst[3]);
		canvas.drawBitmap(isrc.getBitmap(), src, dst, null);
	}

	/**
	 * Canvasを回転して描画する
	 *
	 * <pre>
	 * restoreするまでの描画物は回転をかける
	 * </pre>
	 *
	 * @param degrees 回転角度
	 * @param px 回転中心となる X座標
	 * @param py 回転中心となる Y座標
	 */
	public void drawCanvasTurn(float degrees, int px, int py) {
		// Every call must be paired with drawCanvasRestore, or the rotation stays on all later
		// drawing.
		canvas.save();
		canvas.rotate(degrees, px, py);
	}

	/**
	 * Canvasの状態を復元する
	 */
	public void drawCanvasRestore() {
		canvas.restore();
	}

	/**
	 * 文字列を描画する
	 *
	 * @param str 文字列
	 * @param x X座標
	 * @param y Y座標
	 * @param anchor アンカー(現在のところ使われていない)
	 */
	public void drawString(String str, int x, int y, int anchor) {
		paint.setAntiAlias(true);
		// The typeface is reset to the default on every call, so only the size from setFont
		// applies.
		paint.setTypeface(null);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// drawText takes a baseline; subtracting the negative ascent moves it down so y becomes
		// the top of the text.
		canvas.drawText(str, x, y - fm.ascent, paint);
	}

	/**
	 * クリッピング領域を設定する
	 *
	 * @param x 初めのX座標
	 * @param y 初めのY座標
	 * @param width 矩形の幅
	 * @param height 矩形の高さ
	 */
	public void setClip(int x, int y, int width, int height) {
		// REPLACE discards the previous clip instead of intersecting with it, so a later call can
		// widen the clip again.
		canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
	}

	/**
	 * 線分を描画する
	 *
	 * @param x1 始点のX座標
	 * @param y1 始点のY座標
	 * @param x2 終点のX座標
	 * @param y2 終点のY座標
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	/**
	 * 指定色で書き込む
	 *
	 * @param nRgb 色データ
	 * @param nAlpha アルファ値
	 */
	public void setColor(int nRgb, int nAlpha) {
		// nRgb is 0xRRGGBB and bits above 24 are ignored; 0x123456 gives red 0x12, green 0x34,
		// blue 0x56.
		paint.setColor(Color.argb(nAlpha,
				((nRgb >> (8 * 2)) & 0xff),
				((nRgb >> (8 * 1)) & 0xff),
				((nRgb >> (8 * 0)) & 0xff)
		));
	}

	/**
	 * フォントの設定を行う
	 *
	 * @param font Fontクラス
	 */
	public void setFont(Font font) {
		// Only the size is taken from the Font.
		paint.setTextSize(font.getSize());
	}
}
