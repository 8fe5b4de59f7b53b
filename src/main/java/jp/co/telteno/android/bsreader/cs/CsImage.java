/*
 * Turns a byte buffer holding CS image data into an Android Bitmap, or into an Image wrapping that
 * Bitmap. The buffer is recognized by the int read at the given offset, which must equal one of
 * two header values. It is then decoded through the static CsDecoder into one shared pixel array.
 * Every instance drives the same process-wide decoder, so constructing a new CsImage replaces the
 * decoder settings used by all earlier instances.
 */
package jp.co.telteno.android.bsreader.cs;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * CS形式ビットマップ管理クラス
 * <p>
 * 
 */
public class CsImage {
	// 最大画像サイズ
	public final static int RS3BIT_W = 240;
	public final static int RS3BIT_H = 300;

	// ファイル先頭のヘッダ値
	public final static int RS3_HEAD10 = 86851;
	public final static int RS3_HEAD11 = 16864067;

	/**
	 * Receives the decoded pixels, one int per pixel, and is reused for every decode. It is sized
	 * for the largest image that was passed to the constructor.
	 */
	private int[] m_rs3bit = null;

	/**
	 * コンストラクタ
	 * 
	 * @param maxWidth
	 *            CSの最大横幅（単位ピクセル）
	 * @param maxHeight
	 *            CSの最大縦幅（単位ピクセル）
	 */
	public CsImage(int maxWidth, int maxHeight) {
		// The decoder is static, so any existing one is destroyed before a new one is created with
		// these limits.
		CsDecoder.destroyDecoder();
		CsDecoder.createDecoder(maxWidth, maxHeight);

		m_rs3bit = new int[maxWidth * maxHeight];
	}

	/**
	 * CS形式（圧縮de-CS3）データをBitmapに変換
	 * 
	 * @param pb_image
	 *            処理ｄataデータ
	 * @param nSize
	 *            データサイズ
	 * @return 変換後のBitmap
	 */
	public Bitmap generateBitmap(byte[] pb_image, int offset, int nSize) {
		Bitmap sysImage = null;
		if (isCsFile(pb_image, offset)) {
			sysImage = getBitmapRs3(pb_image, offset, nSize);
		}

		return sysImage;
	}
	
	/**
	 * CS形式（圧縮de-CS3）データをImage(共通)に変換
	 * 
	 * @param pb_image
	 *            処理ｄataデータ
	 * @param nSize
	 *            データサイズ
	 * @return 変換後のImage
	 */
	public Image generateImage(byte[] pb_image, int offset, int nSize) {
		Image sysImage = null;
		if (isCsFile(pb_image, offset)) {
			sysImage = getImageRs3(pb_image, offset, nSize);
		}

		return sysImage;
	}



	/**
	 * 画像がCS形式であるか否かを判断
	 * 
	 * @param pb_image
	 *            処理ｄataデータ
	 * @return 判定結果(CS形式の場合TRUE)
	 */
	private boolean isCsFile(byte[] pb_image, int offset) {
		// Only the first four bytes at offset are read; nSize is not checked here.
		int nHead = BSLib.getInt(pb_image, offset);
		return (nHead == RS3_HEAD10 || nHead == RS3_HEAD11);

	}

	/**
	 * CS形式(圧縮de-CS3)画像ファイルをBitmapに変換
	 * 
	 * @param pb_image
	 *            処理ｄataデータ
	 * @param nSize
	 *            データサイズ
	 * @return 変換後のBitmap
	 */
	private Bitmap getBitmapRs3(byte[] pb_image, int offset, int nSize) {
		Bitmap sysImage = null;
		byte[] pb = null;

		if (m_rs3bit == null) {
			return null;
		}
		
		try {
			// The native open reads the data from index 0, so a buffer that starts at a non-zero
			// offset is first copied into a new array of exactly nSize bytes. At offset 0 the
			// caller's array is passed unchanged, and nSize may be shorter than that array.
			if (offset > 0){
				pb = new byte[nSize];
				System.arraycopy(pb_image, offset, pb, 0, nSize);
			}else{
				pb = pb_image;
			}
			
			int err = CsDecoder.open(pb, nSize);
			if (err == CsDecoder.CSDEC_STATUS_SUCCESS) {

				int w = CsDecoder.getWidth();
				int h = CsDecoder.getHeight();
				// Passing the image width as the stride packs the rows with no gaps, so width w by
				// height h fills the first w*h entries of m_rs3bit.
				err = CsDecoder.decode(m_rs3bit, w, CsDecoder.CSDEC_CCT_411,
						CsDecoder.CSDEC_PIXELFORMAT_ARGB8888);

				if (err == CsDecoder.CSDEC_STATUS_SUCCESS) {
					// The pixels are decoded as ARGB8888 ints and then drawn onto an RGB_565
					// bitmap, so alpha is lost and colour depth is reduced when drawn. Any failed
					// step, or any thrown exception, gives null.
					sysImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					Canvas g = new Canvas(sysImage);
					g.drawBitmap(m_rs3bit, 0, w, 0, 0, w, h, false, null);
				} else {
					sysImage = null;
				}
			}
		} catch (Exception e) {
			sysImage = null;
		}
		return sysImage;
	}

	/**
	 * CS形式(圧縮de-CS3)画像ファイルをImage(共通)に変換
	 * 
	 * @param pb_image
	 *            処理ｄataデータ
	 * @param nSize
	 *            データサイズ
	 * @return 変換後のImage
	 */
	private Image getImageRs3(byte[] pb_image, int offset, int nSize) {
		Image sysImage = null;
		Bitmap bitmap = getBitmapRs3(pb_image, offset, nSize);
		if (bitmap != null){
			sysImage = new Image(bitmap);
		}
		return sysImage;
	}
	
}
