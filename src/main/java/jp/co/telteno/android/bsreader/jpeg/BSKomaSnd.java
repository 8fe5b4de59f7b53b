/*
 * Plays koma sounds. setupKomaSound arms a one-shot flag when a step has a sound number, and the
 * next komaSound call consumes that flag to start playback. startKomaSound maps a sound number to
 * a koma section, decodes the loop flags and hands the section to the media player. A zero number
 * with flag bit 0x80 instead stops the current sound.
 */
package jp.co.telteno.android.bsreader.jpeg;

import jp.co.telteno.android.bsreader.common.BSMedia;

public class BSKomaSnd {
	/** 音楽の再生に入るフラグ */
	private boolean m_fStartSnd;

	/** 駒制御 */
	private BSKoma m_koma = null;
	/** マルチメディア制御 */
	private BSMedia m_media = null;

	public BSKomaSnd(BSKoma koma) {
		m_koma = koma;
		m_media = m_koma.m_media;
	}

	/***************************************************************************
	 * 駒サウンド実行準備
	 */
	protected boolean setupKomaSound(int stepSndNo) {

		m_fStartSnd = false;
		if (stepSndNo != 0) {
			m_fStartSnd = true;
		}

		return m_fStartSnd;
	}

	protected boolean komaSound(int nSndNo, int nSndFlg) {	
		boolean fResult = false;
		if (m_fStartSnd) {
			startKomaSound(nSndNo, nSndFlg);
			m_fStartSnd = false;
			fResult = true;
		}

		return fResult;
	}

	/***************************************************************************
	 * 駒サウンド再生
	 */
	protected boolean startKomaSound(int nSndNo, int nSndFlg) {
		boolean fResult = false;
		if (nSndNo != 0) {
			int nSheetCount = m_koma. getKomaSheetCount();
			// Sound sections follow the Bln and sheet sections; for example, 3 + 2 + 1 − 1 gives
			// section 5.
			int nSecno = m_koma. getKomaBlnCnt() + nSheetCount + nSndNo - 1;
			if (m_koma. getSectionKomabin(nSecno)) {
				// The low nibble gives loops minus one; bit 0x10 forces 255 loops.
				int nLoop = (nSndFlg & 0x0f) + 1;		// ループ回数加算
				if ((nSndFlg & 0x10) != 0) 
					nLoop = 255;
				if (m_media.setupSound(m_koma. getKomasec(), nLoop, false) && m_media.isSoundEnable()) {
					m_media.startSound();
					fResult = true;
				}
				m_koma. setKomasecNull();
			}
		} else {	
			/* nSndNo = 0の時は最後に鳴っていた音を停止する時にこれに入る */
			if ((nSndFlg & 0x80) != 0) {
				m_media.stopSound();
			}
		}

		return fResult;
	}

}
