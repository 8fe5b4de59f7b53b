/*
 * decode() packs value and bit-count pairs, most significant bit first, behind a CS header, four
 * bytes into a buffer. It installs a 16x8 CsImage through Image.setCs and decodes with
 * Image.createImage, the same path the viewer uses. tearDown clears the decoder after each test,
 * and assertColor allows for the precision lost in RGB_565.
 */
package jp.co.telteno.android.bsreader.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.telteno.android.bsreader.graphics.Image;

/**
 * 手で組んだ16x8のCSデータを、ビューアと同じ Image.createImage で画像にして画素を見る。
 * Huffman表はすべて長さ13（全シンボルが表の最大長: 表0,1,6は9,9,10bit、表2,4,7は12bit、
 * 表3,5は10bit）なので、符号はシンボルそのもの。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CsImageTest {
	/**
	 * Written in the same value and bit-count pair format as the payload parts.
	 */
	private static final int[] HEADER_SIZE = { 2, 32, 0, 32, 16, 16, 8, 16 }; // ヘッダ長2(x8byte), 予備, 16x8
	private static final int[] TABLES8 = { 0, 8, 0, 8, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4 };
	private static final int[] TABLES6 = { 0, 8, 0, 8, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4, 13, 4 };

	@After
	public void tearDown() {
		Image.setCs(null);
	}

	@Test
	public void flatColourDecodesToRgb() {
		// Y=1028 Cb=508 Cr=1540 (8bit階調の8倍) は RGB(219,105,14)
		Bitmap bmp = decode(0,
				TABLES8, new int[] { 0, 9, 31, 12, 0, 10, 0, 11, 0, 10, 1, 9 }, // モード0,0 / DC 1028 と後続0 / 空ブロック2つ
				TABLES6, new int[] { 29, 12, 0, 10, 1, 10, 0, 10, 1, 9 }, // DC 1024-516
				new int[] { 29, 12, 0, 10, 0, 10, 0, 10, 1, 9 }); // DC 1024+516
		assertColor(219, 105, 14, bmp.getPixel(0, 0));
		assertColor(219, 105, 14, bmp.getPixel(15, 7));
	}

	@Test
	public void paletteDecodesToGrayLevels() {
		// パレット {0x20, 0xE0}; 左ブロックはすべて0、右ブロックは各行の先頭だけ左から+1（モード2）
		Bitmap bmp = decode(1, new int[] { 1, 8, 0x20, 8, 0xE0, 8 }, TABLES8, new int[] {
				8, 9, 6, 10, 0, 9, // モード2,2 / 組(EOB, 1) / 空ブロック1つ
				0, 1, 14, 10, 6, 10, 0, 1, 6, 10, 0, 1, // +1 / 組(2,2) 0を7つ後に+1 x2
				14, 12, 6, 10, 0, 1, 6, 10, 0, 1, 14, 12, 6, 10, 0, 1, 6, 10, 0, 1,
				2, 12, 6, 10, 0, 1 }); // 組(2, EOB)
		assertColor(0x20, 0x20, 0x20, bmp.getPixel(7, 0));
		assertColor(0xE0, 0xE0, 0xE0, bmp.getPixel(8, 0));
		assertColor(0xE0, 0xE0, 0xE0, bmp.getPixel(15, 7));
		assertColor(0x20, 0x20, 0x20, bmp.getPixel(0, 7));
	}

	@Test
	public void undecodableBytesGiveNoImage() {
		byte[] junk = { 'n', 'o', 't', ' ', 'a', 'n', ' ', 'i', 'm', 'a', 'g', 'e' };
		assertNull(Image.createImage(junk, 0, junk.length));
		// Both overloads of createImage return null for bytes that are not CS data.
		assertNull(Image.createImage(junk, 0, junk.length, 50));
	}

	/** 値とビット数の組を並べたCSデータを、ページファイル内のように4byte後ろに置いて画像にする */
	private static Bitmap decode(int palette, int[]... parts) {
		int[][] all = new int[parts.length + 2][];
		all[0] = new int[] { 'C', 8, 'S', 8, 1, 8, palette, 8 };
		all[1] = HEADER_SIZE;
		// The stream order is the signature pairs, then the header sizes, then the caller's parts
		// in the order given.
		System.arraycopy(parts, 0, all, 2, parts.length);
		// Starts at 32 so the total includes the four leading bytes, which stay zero.
		int bits = 32;
		for (int[] part : all) {
			for (int i = 1; i < part.length; i += 2) {
				bits += part[i];
			}
		}
		// (bits + 7) >> 3 rounds up to whole bytes, and the 4 extra bytes give the decoder room to
		// read ahead.
		byte[] data = new byte[(bits + 7 >> 3) + 4]; // デコーダーは3byte先まで読む
		int pos = 32;
		for (int[] part : all) {
			for (int i = 0; i < part.length; i += 2) {
				// Writes the low part[i+1] bits of each value, highest first. Bit pos goes to byte
				// pos >> 3 under mask 0x80 >> (pos & 7), so 'C' written with 8 bits at pos 32
				// fills byte 4 exactly. Any value bits above the given count are dropped.
				for (int n = part[i + 1] - 1; n >= 0; n--, pos++) {
					if ((part[i] >> n & 1) != 0) {
						data[pos >> 3] |= 0x80 >> (pos & 7);
					}
				}
			}
		}
		Image.setCs(new CsImage(16, 8));
		return Image.createImage(data, 4, data.length - 4).getBitmap();
	}

	/** RGB_565に描かれるので各色8未満の差は許す */
	private static void assertColor(int r, int g, int b, int pixel) {
		String msg = String.format("expected %02x%02x%02x, was %06x", r, g, b, pixel & 0xffffff);
		// The delta 7.5 accepts any channel within 7 of the expected value.
		assertEquals(msg, r, Color.red(pixel), 7.5);
		assertEquals(msg, g, Color.green(pixel), 7.5);
		assertEquals(msg, b, Color.blue(pixel), 7.5);
	}
}
