/*
 * Thin static wrappers over android.util.Base64 that encode and decode with NO_WRAP, so encoded
 * text holds no line breaks.
 */
package jp.co.telteno.android.bsreader.bookmark;

/**
 * しおりDB用のBase64変換(改行なし)
 */
class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
