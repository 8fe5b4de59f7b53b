/*
 * Converts one 8-pixel-wide strip of a decoded plane from the ring buffer into output pixels, and
 * is called once per plane. For colour images the calls must come in plane order 0, 1, 2. Plane 0
 * overwrites the output word with 11-bit Y, plane 1 ORs 11-bit Cb above it, and plane 2 reads both
 * back, adds Cr and replaces the word with a packed RGB pixel.
 */
package jp.co.telteno.android.bsreader.cs;

/**
 * CSデコーダーの出力段（復号した平面の値を画素にして出力先へ書き込む）
 * <p>
 * 平面の値は8bit階調の8倍（色差の中心は1024）。平面0(Y)と平面1(Cb)は11bitに丸めて
 * 出力先に一旦保持し、最後の平面2(Cr)でRGBに変換する。
 * 400指定とパレット画像は平面0だけが来るので、そこでグレーの画素にする。
 * パレット画像の値は「インデックス | パレット値 << 8」。
 */
final class CsDecoderPixelformat {
	/** 11bit値の最大 */
	private static final int LEVEL_MAX = 2047;

	/**
	 * 1平面の8ピクセル幅の帯を出力先へ書き込む
	 * 
	 * @param cct
	 *            クロマサブサンプリング指定（パレット画像では400）
	 * @param format
	 *            出力カラーフォーマット指定
	 * @param plane
	 *            平面番号（0:Y 1:Cb 2:Cr）
	 * @param out
	 *            出力先int配列
	 * @param stride
	 *            出力先の横1ラインあたりのピクセル数
	 * @param x
	 *            帯の左端の横位置
	 * @param width
	 *            帯の幅
	 * @param height
	 *            画像の縦サイズ
	 * @param buf
	 *            平面のリングバッファ（画像のy行目がバッファのy+2行目）
	 * @param buf_width
	 *            リングバッファの横幅
	 * @param buf_x
	 *            リングバッファ内での帯の位置
	 */
	static void write_to_image_buffer(int cct, int format, int plane, int[] out, int stride, int x, int width,
			int height, int[] buf, int buf_width, int buf_x) {
		for (int y = 0; y < height; y++) {
			int src = (y + 2) * buf_width + buf_x;
			int dst = y * stride + x;
			for (int i = 0; i < width; i++) {
				int value = buf[src + i];
				if (cct == CsDecoder.CSDEC_CCT_400) {
					int gray;
					if (CsDecoderCore.low_res_alpha_flag != 0) {
						gray = value >> 8 & 0xff;
					} else {
						// The value is eight times an 8-bit level, so adding 4 and shifting by 3
						// rounds it: 1020 gives 1024 >> 3 = 128.
						gray = clamp(value + 4 >> 3, 255);
					}
					out[dst + i] = pack(format, gray, gray, gray);
				} else if (plane == 0) {
					// Plain assignment also clears the bits that plane 1 ORs into, so plane 0 has
					// to be written first.
					out[dst + i] = clamp(value, LEVEL_MAX);
				} else if (plane == 1) {
					out[dst + i] |= clamp(value, LEVEL_MAX) << 11;
				} else {
					// YCbCr(JPEG, 8倍) -> RGB、係数は2^14倍
					int lum = (out[dst + i] & LEVEL_MAX) << 14;
					int cb = (out[dst + i] >> 11) - 1024;
					int cr = clamp(value, LEVEL_MAX) - 1024;
					// lum is Y x 2^14, and the chroma terms are 8x values times 2^14 coefficients,
					// so adding 2^16 and shifting by 17 rounds to 8 bits: Y=1024 with no chroma
					// gives 16842752 >> 17 = 128.
					int r = lum + 22970 * cr + (1 << 16) >> 17;
					int g = lum - 5638 * cb - 11700 * cr + (1 << 16) >> 17;
					int b = lum + 29032 * cb + (1 << 16) >> 17;
					out[dst + i] = pack(format, clamp(r, 255), clamp(g, 255), clamp(b, 255));
				}
			}
		}
	}

	private static int clamp(int value, int max) {
		return value < 0 ? 0 : value > max ? max : value;
	}

	/*
	 * 8bitのRGBを指定のカラーフォーマットにする
	 */
	private static int pack(int format, int r, int g, int b) {
		switch (format) {
		case CsDecoder.CSDEC_PIXELFORMAT_ARGB8888_FOR_RGB565:
			// RGB565へ切り捨てで落とされても四捨五入になるように
			r = (r + 4 > 255 ? 255 : r + 4) & 0xf8;
			g = (g + 2 > 255 ? 255 : g + 2) & 0xfc;
			b = (b + 4 > 255 ? 255 : b + 4) & 0xf8;
			return 0xff000000 | r << 16 | g << 8 | b;
		case CsDecoder.CSDEC_PIXELFORMAT_ABGR1555:
			return 0x8000 | b >> 3 << 10 | g >> 3 << 5 | r >> 3;
		case CsDecoder.CSDEC_PIXELFORMAT_RGB565:
			return r >> 3 << 11 | g >> 2 << 5 | b >> 3;
		default:
			return 0xff000000 | r << 16 | g << 8 | b;
		}
	}
}
