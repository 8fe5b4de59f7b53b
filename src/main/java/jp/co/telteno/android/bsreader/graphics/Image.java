package jp.co.telteno.android.bsreader.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.telteno.android.bsreader.cs.CsImage;

/*
 * Bitmapを管理するクラス
 */
public class Image extends BitmapDrawable {
	/** CSイメージ */
	private static CsImage cs = null;

	/**
	 * CSイメージの設定を行う。
	 *
	 * @param cs CSイメージ
	 */
	public static void setCs(CsImage cs) {
		Image.cs = cs;
	}

	/**
	 * コンストラクタ
	 *
	 * @param bitmap ビットマップ
	 */
	public Image(Bitmap bitmap) {
		super(bitmap);
	}

	/**
	 * コンストラクタ
	 *
	 * @param filepath 画像のファイルパス
	 */
	public Image(String filepath) {
		super(filepath);
	}

	/**
	 * コンストラクタ
	 *
	 * @param is 画像のinputstream
	 */
	public Image(InputStream is) {
		super(is);
	}

	/**
	 * 指定サイズの画像作成、描画先、マスク生成用
	 *
	 * @param w 幅
	 * @param h 高さ
	 * @return イメージ
	 */
	public static Image createImage(int w, int h) {
		// RGB_565 has no alpha channel, so images made here are always opaque. The bitmap is
		// mutable, so getGraphics can draw into it.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Image image = new Image(bitmap);

		return image;
	}

	/**
	 * バイト列から画像生成
	 *
	 * @param imagedata バイトデータ
	 * @param imageoffset オフセット
	 * @param imagelength 長さ
	 * @return イメージ
	 */
	public static Image createImage(byte[] imagedata, int imageoffset,
			int imagelength) {
		Image image = null;
		try {
			// cs is static and shared by every caller. When it is set, its decoder is tried first
			// and plain decoding is only the fallback.
			if (null != cs) {
				image = cs.generateImage(imagedata, imageoffset, imagelength);
			}

			if (null == image) {
				// CSデコーダで生成できなかった時、通常の画像として生成
				ByteArrayInputStream is = new ByteArrayInputStream(imagedata,
						imageoffset, imagelength);
				image = new Image(is);
				// A stream that does not decode leaves the bitmap null. In that case null is
				// returned instead of an empty image.
				if (null == image.getBitmap()) {
					image = null;
				}
			}

		} catch (Exception e) {
			// Any exception from either decoder becomes a null result rather than propagating.
			image = null;
		}

		return image;
	}

	/**
	 * 変倍してイメージを生成する
	 *
	 * @param imagedata バイトデータ
	 * @param imageoffset オフセット
	 * @param imagelength 長さ
	 * @param rate 変倍率
	 * @return イメージ
	 */
	public static Image createImage(byte[] imagedata, int imageoffset,
			int imagelength, int rate) {
		// Unlike the unscaled overload, this one lets decoder exceptions propagate.
		Matrix m = new Matrix();

		// rate is a percentage: 150 gives 1.5x and 50 gives half size.
		float r = rate / 100f;
		m.postScale(r, r);

		Bitmap bmp = null;
		if (null != cs) {
			bmp = cs.generateBitmap(imagedata, imageoffset, imagelength);
		}

		if (null == bmp) {
			bmp = BitmapFactory.decodeByteArray(imagedata, imageoffset,
					imagelength);
		}

		if (null == bmp) {
			return null;
		}

		Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, true);

		return new Image(bmp2);
	}

	/**
	 * 指定の角度に回転して画像を生成する
	 *
	 * @param img Image
	 * @param degrees 回転角度
	 * @return 回転されたイメージ
	 */
	public static Image createImage(Image img, float degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);

		// For angles that are not multiples of 90, the result is the bounding box of the rotated
		// image, so it is larger than the source.
		Bitmap bmp = Bitmap.createBitmap(img.getBitmap(), 0, 0, img.getBitmap().getWidth(),
				img.getBitmap().getHeight(), m, true);

		return new Image(bmp);
	}

	/**
	 * リソースから画像生成する。 サイズは画像のサイズにあわせたイメージを作成する。
	 *
	 * @param res Resource
	 * @param id リソースにある画像のID
	 * @return イメージ
	 */
	public static Image createImage(Resources res, int id) {
		// The cast throws if the resource is not a bitmap drawable.
		BitmapDrawable bitmap = (BitmapDrawable) res.getDrawable(id);
		Image image = new Image(bitmap.getBitmap());

		return image;
	}

	/**
	 * 画像サイズを変更する。
	 *
	 * @param img 対象になる画像
	 * @param width サイズ指定幅
	 * @param height サイズ指定高さ
	 * @param filter sampling filter
	 * @return リサイズされた画像
	 */
	public static Image createScaledBitmap(Image img, int width, int height,
			boolean filter) {
		Bitmap bitmap = Bitmap.createScaledBitmap(img.getBitmap(), width,
				height, filter);
		Image image = new Image(bitmap);

		return image;
	}

	/**
	 * グラフィックスの所得を行う。
	 *
	 * @return Graphicsクラス
	 */
	public Graphics getGraphics() {
		// The Graphics draws straight into this image's bitmap; Canvas rejects immutable bitmaps
		// such as decoded ones.
		Graphics g = new Graphics(super.getBitmap());

		return g;
	}

	/**
	 * 横幅の所得を行う。
	 *
	 * @return 横幅
	 */
	public int getWidth() {
		return super.getBitmap().getWidth();
	}

	/**
	 * 高さの所得を行う。
	 *
	 * @return 高さ
	 */
	public int getHeight() {
		return super.getBitmap().getHeight();
	}

	/**
	 * ピクセルを所得する。
	 *
	 * @param pixels ピクセルを格納する配列
	 * @param offset 一番始めに書き込むpixels[]のオフセット
	 * @param stride pixels[]へ書き込む際のステップ数(pixels幅分とるとAndroidへcopyできる)
	 * @param x 最初のピクセルの取得元のX座標
	 * @param y 最初のピクセルの取得元のY座標
	 * @param width 一つの行から取得するピクセルの数
	 * @param height 列の数
	 */
	public void getPixels(int[] pixels, int offset, int stride, int x, int y,
			int width, int height) {
		getBitmap().getPixels(pixels, offset, stride, x, y, width, height);
	}

	/**
	 * ピクセルを設定する。
	 *
	 * @param pixels 描き込むピクセル値の配列
	 * @param offset 一番始めの読み込み元のpixels[]のオフセット
	 * @param stride pixels[]から読みとる際のステップ数(pixels幅分とるとAndroidへcopyできる)
	 * @param x 最初のピクセルを描き込む場所のX座標
	 * @param y 最初のピクセルを描き込む場所のY座標
	 * @param width 一つの行に書き込むピクセルの数
	 * @param height 列の数
	 */
	public void setPixels(int[] pixels, int offset, int stride, int x, int y,
			int width, int height) {
		getBitmap().setPixels(pixels, offset, stride, x, y, width, height);
	}

	/**
	 * Imageクラスの領域を明示的に解放する。
	 */
	public void recycle() {
		// After recycling, the bitmap must not be drawn or read again.
		if (getBitmap() != null) {
			getBitmap().recycle();
		}
	}
}
