package jp.co.telteno.android.bsreader.cs;

/**
 * CSデコーダー（ネイティブ実装 CsDecoderCore への窓口）
 * 
 */
public final class CsDecoder {
	/** クロマサブサンプリング指定 */
	static public final int CSDEC_CCT_444 = 0;
	/** クロマサブサンプリング指定 */
	static public final int CSDEC_CCT_411 = 1;
	/** クロマサブサンプリング指定 */
	static public final int CSDEC_CCT_400 = 2;

	/** 出力するRGBカラーフォーマット指定 */
	static public final int CSDEC_PIXELFORMAT_ARGB8888 = 0;
	/** 出力するRGBカラーフォーマット指定 */
	static public final int CSDEC_PIXELFORMAT_ARGB8888_FOR_RGB565 = 1;
	/** 出力するRGBカラーフォーマット指定 */
	static public final int CSDEC_PIXELFORMAT_ABGR1555 = 2;
	/** 出力するRGBカラーフォーマット指定 */
	static public final int CSDEC_PIXELFORMAT_RGB565 = 3;

	/** CSDECERROR値: エラーなし */
	static public final int CSDEC_STATUS_SUCCESS = 0;
	/** CSDECERROR値: 引数エラー */
	static public final int CSDEC_STATUS_BAD_ARGUMENT = 1;
	/** CSDECERROR値: データ壊れエラー */
	static public final int CSDEC_STATUS_BROKEN = 2;
	/** CSDECERROR値: 未対応バージョンエラー */
	static public final int CSDEC_STATUS_BAD_VERSION = 3;
	/** CSDECERROR値: サイズ越えエラー */
	static public final int CSDEC_STATUS_OVER_SIZE = 4;
	/** CSDECERROR値: ワークメモリが足りない */
	static public final int CSDEC_STATUS_NO_WORKMEMORY = 5;
	/** CSDECERROR値: その他のエラー */
	static public final int CSDEC_STATUS_OTHER_ERROR = 6;

	/**
	 * CSDecoderの生成
	 * 
	 * @param max_width
	 *            このDecoderが許可する最大横幅
	 * @param max_height
	 *            このDecoderが許可する最大縦幅
	 */
	static public void createDecoder(int max_width, int max_height) {
		// Sizes an image may have; CsImage later sizes its pixel buffer as max_width * max_height
		// from the same values.
		CsDecoderCore.csdecoder_core_create(max_width, max_height);
	}

	/**
	 * 作成済みcsdecoderの破棄
	 */
	static public void destroyDecoder() {
		// No decoder handle is passed to any method here, so every call acts on the one decoder
		// set up by createDecoder.
		CsDecoderCore.csdecoder_core_destroy();
	}

	/**
	 * csデータを開く
	 * 
	 * @param code
	 *            デコードするcsデータのbyte配列
	 * @param codesize
	 *            上記csデータのサイズ
	 * @return エラーなければCSDEC_STATUS_SUCCESS
	 */
	static public int open(byte[] code, int codesize) {
		// codesize is passed separately, so code may be longer than the data; CsImage passes the
		// caller's whole array when the offset is 0.
		return CsDecoderCore.csdecoder_core_open(code, codesize);
	}

	/**
	 * openしたcsdataのデコード
	 * 
	 * @param image
	 *            出力先int配列
	 * @param stride
	 *            横1ラインあたりのピクセル数
	 * @param cct
	 *            クロマサブサンプリングの指定
	 * @param format
	 *            出力カラーフォーマットの指定
	 * @return エラーなければCSDEC_STATUS_SUCCESS
	 */
	static public int decode(int[] image, int stride, int cct, int format) {
		// stride is counted in pixels, not bytes. CsImage passes the image width and an array of
		// max_width * max_height ints.
		return CsDecoderCore.csdecoder_core_decode(image, stride, cct, format);
	}

	/**
	 * いまオープンしているcsdataを閉じる
	 */
	static public void close() {
		CsDecoderCore.csdecoder_core_close();
	}

	/**
	 * 現在オープンしているcsdataの横サイズを返す
	 * 
	 * @return 横サイズ
	 */
	static public int getWidth() {
		// Only meaningful after open returned CSDEC_STATUS_SUCCESS.
		return CsDecoderCore.csdecoder_core_get_width();
	}

	/**
	 * 現在オープンしているcsdataの縦サイズを返す
	 * 
	 * @return 縦サイズ
	 */
	static public int getHeight() {
		return CsDecoderCore.csdecoder_core_get_height();
	}
}
