/*
 * Reads control offsets and URL strings out of a koma loop data byte array whose layout depends on
 * the file version reported by the BSFace. Each lookup asks the face for the version, newest
 * first, and uses the matching constants to pick a header position or record size. Some lookups
 * are direct, such as the section table entry for a koma. Others are indirect: a 4-byte table
 * pointer in the header leads to a 4-byte entry in that table. Step and balloon offsets are built
 * by adding header and record sizes to the koma offset, and every returned offset indexes the same
 * array that getProgBin returns.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;

/**
 * BS 内部データのコマループデータから制御情報を取り出すためのクラス。
 */
public class BSProg {

	/* セクションインデックス定義 */
	private static final int KPROG_SECTBL = 2;		// セクションテーブル(I)
	
	/* ブロック定義 */
	private static final int KPROG20_URLTBL = 2;		// URLテーブル(I)
	/**
	 * Version 2.0 header positions: the URL table pointer at 2 and a section table at 6 whose
	 * entries are 2 bytes wide.
	 */
	private static final int KPROG20_SECTBL = 6;		// セクションテーブル(I)

	/**
	 * Version 3.3 header: 4-byte pointers to the caption and hot rectangle tables at 6 and 10, and
	 * a section table at 14 with 3-byte entries.
	 */
	private static final int KPROG33_CAPTBL = 6;		// キャプションテーブル(I)
	private static final int KPROG33_HOTRECTTBL = 10;	// ホット矩形位置テーブル(I)
	private static final int KPROG33_SECTBL = 14;	// セクションテーブル(I)

	/**
	 * Version 4.0 header adds a safety frame table pointer at 14 and a transition info pointer at
	 * 18, which moves the 3-byte section table to 22.
	 */
	private static final int KPROG40_SAFETYTBL = 14;		// セーフティフレーム位置テーブル(I)
	private static final int KPROG40_TRANSINFOTBL = 18;	// コマ間トランジション情報テーブル(I)
	private static final int KPROG40_SECTBL = 22;	// セクションテーブル(I)

	/* コマ情報ブロック */
	public static final int KKOMA_FLG = 0;			// コマ属性 (B)
	public static final int KKOMA_BKRED = 1;			// 背景色R (B)
	public static final int KKOMA_BKGREEN = 2;			// 背景色G (B)
	public static final int KKOMA_BKBLUE = 3;			// 背景色B (B)
	public static final int KKOMA_IMGWH = 4;			// コマ幅(w)／高さ(h) (B)
	public static final int KKOMA_STEPCNT = 5;		// ステップ数 (B)
	public static final int KKOMA_BLNCNT = 6;			// コマに乗っているバルーンの数 (B)

	/**
	 * Koma header size before version 2.0, covering the one-byte fields at offsets 0 to 6 above.
	 */
	private static final int KKOMA_SIZE = 7;		// 構造体サイズ

	/* 吹き出し情報ブロック */
	private static final int KBALLOON_SIZE = 4;		// 構造体サイズ


	/* コマ属性情報 */
	public static final int KKOMAFLG_AUTOSTEP = 2;		// オートステップフラグ
	public static final int KKOMAFLG_NOTBACK = 4;		// 戻り不可フラグ
	public static final int KKOMAFLG_FINISH = 8;		// 作品の最後のコマ
	public static final int KKOMAFLG_NOTNEXT = 16;		// 作品の最後のコマ(NEXT無効)

	/* コマデータブロック Ver2.0 */
	public static final int KKOMA20_TRANSNO = 7;		// コマ間トランジション設定 (B)
	public static final int KKOMA20_TRANSTIME = 8;		// コマ間トランジション時間 (B)
	/**
	 * This 10-byte header, with transition number and time at 7 and 8, is also used for 3.3 files
	 * in the offset calculations below.
	 */
	private static final int KKOMA20_SIZE = 10;		// 構造体サイズ

	public static final int KKOMA40_TRANSFLG = 10;	// コマ間トランジションフラグ (B)
	public static final int KKOMA40_SAFETYFRM = 11;	// セーフティフレーム (B)
	/**
	 * The 13-byte header is used for both 4.0 and 5.0 files in the offset calculations below.
	 */
	private static final int KKOMA40_SIZE = 13;		// 構造体サイズ

	/* ステップ情報ブロック */
	public static final int KSTEP_X = 0;		// Ｘ位置 (W)
	public static final int KSTEP_Y = 2;		// Ｙ位置 (W)
	public static final int KSTEP_FLG = 4;	// 表示フラグ (B)
	public static final int KSTEP_BLN = 5;		// 表示バルーン (B)
	public static final int KSTEP_EVTNO = 6;	// イベント番号 (B)
	public static final int KSTEP_SCLTIME = 7;				// 拡大率変化時間 (B)
	/**
	 * Step record sizes grow by version: 8 bytes before 2.0, 12 for 2.0, 14 for 3.3, 16 for 4.0
	 * and 18 for 5.0.
	 */
	private static final int KSTEP_SIZE = 8;				// 構造体サイズ

	/* ステップ情報ブロック Ver2.0 */
	public static final int KSTEP20_SOUNDNO = 8;			// サウンド番号 (B)
	public static final int KSTEP20_SOUNDFLG = 9;			// サウンド再生フラグ (B)
	public static final int KSTEP20_EVTNO = 10;			// イベント番号 (B)
	public static final int KSTEP20_EVTPARAM = 11;			// イベントパラメータ (B)
	private static final int KSTEP20_SIZE = 12;			// 構造体サイズ

	/* 再生フラグ */
	public static final int KSTEPFLG_UPCAPTION = 1;
	public static final int KSTEPFLG_SNDWAITNEXT = 2;		// サウンドが終わるまで次へ無効
	public static final int KSTEPFLG_DISKEY = 4;			// キーを無効

	/* ステップ情報ブロック 3.3 */
	public static final int KSTEP33_CAPTION = 13;			// キャプション番号 (B)
	public static final int KSTEP33_HOTRECT = 12;			// ホット矩形番号 (B)
	private static final int KSTEP33_SIZE = 14;			// 構造体サイズ

	/* ステップ情報ブロック 4.0 */
	public static final int KSTEP40_WAITTIME = 14;			// 次ステップへ移行するまでの待ち時間 (B)
	public static final int KSTEP40_EVENTPARAM_HI = 15;	// イベントパラメータ(HIGH)
	private static final int KSTEP40_SIZE = 16;			// 構造体サイズ

	/* ステップ情報ブロック 5.0 */
	public static final int KSTEP50_EXECEVENT_PARAM = 16;	// 次ステップへ進む時に実行するイベント (B) 
	public static final int KSTEP50_CASETABLE_ELEMENT_NO = 17;	// ステップへ移行した時に設定するエレメントグループ番号
	private static final int KSTEP50_SIZE = 18;			// 構造体サイズ

	/* キャプションデータブロック 3.3 */
	public static final int KCAP_FONT = 0;				// フォント (B)
	public static final int KCAP_FORE_RGB = 0;			// 文字色 (3B)
	public static final int KCAP_BACK_RGB = 3;			// 背景色 (3B)
	public static final int KCAP_STR = 6;				// キャプション文字列 (B)
	public static final int KCAP_SLIDE_SPD = 8;		// スライドアウト速度 (B)
	public static final int KCAP_STEP_CNT = 8;		// ステップ数

	/* ホット矩形表示情報 3.3 */
	public static final int KHOTRECT_SHOW_SPD = 8;		// 表示速度

	/* セーフティフレーム情報レコード */
	public static final int SAFETY_FRMREC_X = 0;						// (W)
	public static final int SAFETY_FRMREC_Y = 2;						// (W)
	public static final int SAFETY_FRMREC_PIPOT = 4;					// (B)
	/**
	 * Each safety frame record is 5 bytes: a 2-byte X, a 2-byte Y and one byte at offset 4. The
	 * records sit back to back, which getProgKomaSafetyFrameOff relies on.
	 */
	public static final int SAFETY_FRMREC_SIZE = 5;

	public static final int TRANSFLG_LOOP = 15;						// (B) トランジションループ

	public static final int SCALETRANS_FLG = 0;						// 拡大率変化フラグ

	public static final int SCALETRANS_TIME_A = 1;
	public static final int SCALETRANS_RECT_A = 2;

	public static final int SCALETRANS_TIME_B = 10;
	public static final int SCALETRANS_RECT_B = 11;						// 次ステップの情報



	/**
	 * Source of the file version that every offset lookup branches on; a null face fails with
	 * NullPointerException at the first lookup.
	 */
	private BSFace face = null;			// BSFace
	/**
	 * Kept by reference, not copied, so later changes by the caller show up in every lookup.
	 */
	private byte[] progBin = null;		// コマループデータ



	/******************************************************************
	 * コマループデータを保持する。
	 * 
	 * @param	_face
	 * @param	prog
	 * 
	 *******************************************************************/
	public BSProg(BSFace _face, byte[] prog) {
		this.face = _face;
		this.progBin = prog;
	}



	/******************************************************************
	 * コマ情報ブロックのオフセットをセクションテーブルから取得する。
	 * 
	 * @param	nKoma
	 * @return
	 * 
	 *******************************************************************/
	public int getProgKomaOff(int nKoma) {
		int nOff = 0;

		// The first version test that passes picks the table. Entries are 3 bytes wide for 4.0 and
		// 3.3 and 2 bytes before that. Example: nKoma 3 in a 4.0 file reads the 3-byte entry at 22
		// + 9 = 31.
		if (face.checkFileVersionOver(4, 0))
			nOff = BSLib.getInt24(this.progBin, KPROG40_SECTBL + (nKoma * 3));
		else if (face.checkFileVersionOver(3, 3))
			nOff = BSLib.getInt24(this.progBin, KPROG33_SECTBL + (nKoma * 3));
		else if (face.checkFileVersionOver(2, 0))
			nOff = BSLib.getUShort(this.progBin, KPROG20_SECTBL + (nKoma * 2));
		else
			nOff = BSLib.getUShort(this.progBin, KPROG_SECTBL + (nKoma * 2));
		return nOff;
	}



	/******************************************************************
	 * 指定コマのステップ情報ブロックのオフセットを取得する。
	 * 
	 * @param	nKoma
	 * @param	nStep
	 * @return
	 * 
	 *******************************************************************/
	public int getProgKomaStepOff(int nKoma, int nStep) {
		// Steps follow the koma header directly, so the offset is koma start + header size + nStep
		// × step size. Example: a 4.0 koma at 100 with nStep 2 gives 100 + 13 + 32 = 145. nStep is
		// not checked against the step count.
		int nOff = getProgKomaOff(nKoma);

		// 5.0 keeps the 13-byte 4.0 header but uses 18-byte steps, and 3.3 keeps the 10-byte 2.0
		// header with 14-byte steps.
		if (face.checkFileVersionOver(5, 0))
			nOff += (KKOMA40_SIZE + (nStep * KSTEP50_SIZE));
		else if (face.checkFileVersionOver(4, 0))
			nOff += (KKOMA40_SIZE + (nStep * KSTEP40_SIZE));
		else if (face.checkFileVersionOver(3, 3))
			nOff += (KKOMA20_SIZE + (nStep * KSTEP33_SIZE));
		else if (face.checkFileVersionOver(2, 0))
			nOff += (KKOMA20_SIZE + (nStep * KSTEP20_SIZE));
		else
			nOff += (KKOMA_SIZE + (nStep * KSTEP_SIZE));
		return nOff;
	}



	/******************************************************************
	 * 指定コマの吹き出し情報ブロックのオフセットを取得する。
	 * 吹き出し情報は全ステップ情報の後に並んでいる。
	 * 
	 * @param	nKoma
	 * @param	nBalloon
	 * @return
	 * 
	 *******************************************************************/
	public int getKomaBlnOffset(int nKoma, int nBalloon) {
		int nOff = getProgKomaOff(nKoma);
		// The step count byte is at position 5 in every header version, so it is read before the
		// version branch.
		int nStepCnt = BSLib.getByte(this.progBin, nOff + KKOMA_STEPCNT);

		if (face.checkFileVersionOver(5, 0))
			nOff += (KKOMA40_SIZE + (nStepCnt * KSTEP50_SIZE));
		else if (face.checkFileVersionOver(4, 0))
			nOff += (KKOMA40_SIZE + (nStepCnt * KSTEP40_SIZE));
		else if (face.checkFileVersionOver(3, 3))
			nOff += (KKOMA20_SIZE + (nStepCnt * KSTEP33_SIZE));
		else if (face.checkFileVersionOver(2, 0))
			nOff += (KKOMA20_SIZE + (nStepCnt * KSTEP20_SIZE));
		else
			nOff += (KKOMA_SIZE + (nStepCnt * KSTEP_SIZE));

		// Skipping the header and all steps lands on balloon 0, and balloons are 4-byte records.
		// Example: a 2.0 koma at 200 with 3 steps puts balloon 0 at 200 + 10 + 36 = 246 and
		// balloon 1 at 250.
		nOff = nOff + (nBalloon * KBALLOON_SIZE);
		return nOff;
	}



	/******************************************************************
	 * URL文字列のオフセットをURLテーブルから取得する。
	 * 
	 * @param	nUrlno
	 * @return
	 * 
	 *******************************************************************/
	private int getProgUrlOff(int nUrlno) {
		int nOff = 0;

		// Before 2.0 there is no URL table and 0 is returned. Otherwise the header holds a 4-byte
		// table pointer, and each 4-byte entry holds the start of a URL.
		if (face.checkFileVersionOver(2, 0)) {
			nOff = BSLib.getInt(this.progBin, KPROG20_URLTBL);
			nOff = BSLib.getInt(this.progBin, nOff + (nUrlno * 4));
		}
		return nOff;
	}



	/******************************************************************
	 * ホット矩形情報のオフセットを取得する。
	 * 
	 * @param	nHotno
	 * @return
	 * 
	 *******************************************************************/
	public int getProgHotRectOff(int nHotno) {
		int nOff = 0;

		// Same two-step lookup as the URL table, through the pointer at 10; before 3.3 the result
		// is 0.
		if (face.checkFileVersionOver(3, 3)) {
			nOff = BSLib.getInt(this.progBin, KPROG33_HOTRECTTBL);
			nOff = BSLib.getInt(this.progBin, nOff + (nHotno * 4));
		}
		return nOff;
	}



	/******************************************************************
	 * キャプション情報のオフセットを取得する。
	 * 
	 * @param	nCapno
	 * @return
	 * 
	 *******************************************************************/
	public int getProgCaptionOff(int nCapno) {
		int nOff = 0;

		// Two-step lookup through the caption table pointer at 6; before 3.3 the result is 0.
		if (face.checkFileVersionOver(3, 3)) {
			nOff = BSLib.getInt(this.progBin, KPROG33_CAPTBL);
			nOff = BSLib.getInt(this.progBin, nOff + (nCapno * 4));
		}
		return nOff;
	}



	/******************************************************************
	 * セーフティフレーム情報のオフセットを取得する。
	 * ４－０以上の場合のみ存在するので、それ以下の場合は０を返す。
	 * 
	 * @param	nSafetyNo
	 * @param	nStep
	 * @return
	 * 
	 *******************************************************************/
	public int getProgKomaSafetyFrameOff(int nSafetyNo, int nStep) {
		int nOff = 0;

		if (face.checkFileVersionOver(4, 0)) {
			nOff = BSLib.getInt(this.progBin, KPROG40_SAFETYTBL);
			// A zero pointer means there is no safety frame table, and 0 is passed on. Otherwise
			// records are indexed directly at (nSafetyNo + nStep) × 5. Example: a table at 500
			// with nSafetyNo 4 and nStep 1 gives 525.
			if (nOff != 0)
				nOff += ((nSafetyNo + nStep) * SAFETY_FRMREC_SIZE);
		}
		return nOff;
	}



	/******************************************************************
	 * コマ間トランジション情報を取得する。
	 * ４－０以上の場合のみ存在するので、それ以下の場合は０を返す。
	 * 
	 * @param	nTransInfoNo
	 * @return
	 * 
	 *******************************************************************/
	public int getProgKomaTransInfoOff(int nTransInfoNo) {
		int nOff = 0;

		if (face.checkFileVersionOver(4, 0)) {
			nOff = BSLib.getInt(this.progBin, KPROG40_TRANSINFOTBL);
			// A zero pointer is returned as 0. Otherwise the 4-byte entry at pointer +
			// nTransInfoNo × 4 holds the transition info offset.
			if (nOff != 0)
			{
				nOff += (nTransInfoNo * 4);
				nOff = BSLib.getInt(this.progBin, nOff);
			}
		}
		return nOff;
	}



	/******************************************************************
	 * URL文字列を取得する。取得できない場合はnullを返す。
	 * 
	 * @param	nUrlno
	 * @return
	 * 
	 *******************************************************************/
	public String getProgUrl(int nUrlno) {
		// Each URL ends where the next begins, so entry nUrlno + 1 must exist even for the last
		// URL.
		int nBegin = getProgUrlOff(nUrlno);
		int nEnd = getProgUrlOff(nUrlno + 1);
		String strUrl = null;

		// Equal or reversed bounds give null, including the case where both are 0 in a pre-2.0
		// file.
		if (nEnd > nBegin) {
			try {
				// Bytes are decoded with the platform default charset. Any exception, such as
				// bounds past the array, is swallowed and leaves null.
				strUrl = new String(this.progBin, nBegin, nEnd - nBegin);
			} catch (Exception e) {
				;
			}
		}
		return strUrl;
	}



	/******************************************************************
	 * コマループデータを取得する。
	 * 
	 * @return	byte[]
	 * 
	 *******************************************************************/
	public byte[] getProgBin() {
		// Returns the held array itself, which is what the offsets from this class index into.
		return this.progBin;
	}

}
