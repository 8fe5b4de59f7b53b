/*
 * Plays a bunko's background music and sound effects through the BSMedia object taken from the
 * BSBunko passed in. Music clips are cut from a blob set by setBunkoBgm, and effect clips from the
 * bunko binary at a sound-table address; both are runs of 4-byte sizes, each followed by its data.
 * Starting an effect parks the looping music number so resumeBunkoBgm can restart it later.
 */
package jp.co.telteno.android.bsreader.bunko;

import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.common.BSMedia;

/**
 * 文庫の「音」
 */
public class BSBunkoSnd {
	
	
	// 文庫ＢＧＭ：ループ再生しているＮＯ
	private int m_nBunkoPlayBgmNo;
	// 文庫ＢＧＭ：再開待ちＮＯ（ＳＥ再生前に再生中だったＢＧＭ）
	private int m_nBunkoPlayBgmResumeNo;
	// 文庫ＢＧＭ：オフセット
	private int m_nBunkoBgmDataOff;
	// 文庫ＢＧＭ：サイズ
	private int m_nBunkoBgmDataSize;
	// 文庫ＳＥ：オフセット
	private int m_nBunkoSEDataOff;
	// 文庫ＳＥ：サイズ
	private int m_nBunkoSEDataSize;

	// BSメディアクラスへの参照
	private BSMedia m_media = null;				// メディアクラス
	// BS文庫クラスへの参照
	private BSBunko m_bunko = null;							// 文庫クラス
	// BGM再生ファイルデータ
	private byte[] m_pbBunkoBgm = null;

	public BSBunkoSnd(BSBunko bunko) {
		m_bunko = bunko;
		m_media = bunko.m_media;
	}

	
	/**
	 * 文庫ページ・ＢＧＭ設定＆再生
	 */
	protected boolean setupBunkoPageBgm(int nBgmNo, int nBgmCount) {
		// 0 leaves playback alone; 0xff stops sound and clears the playing number, so any later
		// number is loaded again.
		if (nBgmNo == 0) {
			return false;
		} else if (nBgmNo == 0xff) {
			// ＢＧＭ停止コード
			m_media.stopSound();	// Mediaにアクセス
			m_nBunkoPlayBgmNo = 0;
			return false;
		} else if (nBgmNo != m_nBunkoPlayBgmNo) {
				// Music numbers are 1-based, so music 3 reads entry 2; a number that is already
				// looping falls through to false without restarting.
				if (getBunkoBgmDataOff(nBgmNo - 1, nBgmCount)) {
					if (m_pbBunkoBgm == null)
						return false;
					byte[] pbBgm = new byte[m_nBunkoBgmDataSize];
					System.arraycopy(m_pbBunkoBgm, m_nBunkoBgmDataOff, pbBgm, 0, m_nBunkoBgmDataSize);
					// BGMのセットアップ・再生
					if (m_media.setupSound(pbBgm, 0xff, false)) {	// Mediaにアクセス
						if (m_media.isSoundEnable()) {	// Mediaにアクセス
							m_media.startSound();	// Mediaにアクセス
						}
						// Recorded even when sound is disabled, so the same number is not set up
						// again.
						m_nBunkoPlayBgmNo = nBgmNo;
						return true;
					}
				}
			}
		return false;
	}

	/**
	 * 文庫ＢＧＭファイルポインタ取得
	 */
	private boolean getBunkoBgmDataOff(int nBgmNo, int nBgmCount) {
		// With sizes 10 and 20, entry 1 starts at 4+10+4 = 18 with size 20; a read past the end
		// throws and becomes false.
		try {
			if (m_pbBunkoBgm != null) {
				int nOff = 0;
				for (int i = 0; i < nBgmCount; i++) {
					int nSize = BSLib.getInt(m_pbBunkoBgm, nOff);
					nOff += 4;
					if (i == nBgmNo) {
						m_nBunkoBgmDataOff = nOff;
						m_nBunkoBgmDataSize = nSize;
						return true;
					}
					nOff += nSize;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * BGM再開処理
	 */
	protected void resumeBunkoBgm(int nBgmCount) {
		// Restarts only a number saved by setupBunkoSE, once the media has no loop left or has
		// released its player; the slot is cleared even if the restart fails.
		if (m_nBunkoPlayBgmResumeNo != 0 && m_nBunkoPlayBgmResumeNo != 0xff && (m_media.getPlayloop() <= 0 || m_media.isReleasePlayer())) {
			setupBunkoPageBgm(m_nBunkoPlayBgmResumeNo, nBgmCount);

			m_nBunkoPlayBgmResumeNo = 0;
		}
	}
	
	/**
	 * ファイルデータセット
	 */
	public void setBunkoBgm(byte[] pbBunkoBgm) {
		m_pbBunkoBgm = pbBunkoBgm;
	}
	
	/**
	 * 文庫ＢＧＭ：ループ再生しているＮＯ取得
	 */
	public int getBunkoPlayBgmNo() {
		return m_nBunkoPlayBgmNo;
	}
	
	
	
	/**
	 * 文庫ページ・ＳＥ設定＆再生
	 */
	protected boolean setupBunkoPageSE(int nSndtblAdr, int nSndtblCount,
										byte[] pbBunkobin, int nSoundNo) {

		if (nSoundNo != 0) {
			// Bits 4-6 give the 1-based effect, bits 0-3 the loop count minus one, bit 7 the AAC
			// flag; e.g. 0x93 gives effect 1, 4 loops, AAC on.
			int nSENo = (nSoundNo & 0x70) >> 4;
			int nSELoop = (nSoundNo & 0xf) + 1;
			boolean fAAC = (nSoundNo & 0x80) != 0 ? true : false;

			return setupBunkoSE(nSndtblAdr, nSndtblCount, nSENo, nSELoop, fAAC);
		}

		return false;
	}
	
	/**
	 * 文庫ＳＥファイルポインタ取得
	 */
	private boolean getBunkoSEDataOff(int nSndtblAdr, int nSndtblCount, int nSENo) {
		if (nSndtblAdr != 0) {
			int nOff = nSndtblAdr;
			for (int i = 0; i < nSndtblCount; i++) {
				try {
					// Size byte order follows isVT: getInt for VT data, getIntR otherwise.
					int nSize = m_bunko.isVT() ? BSLib.getInt(m_bunko.getBunkobin(), nOff) 
												: BSLib.getIntR(m_bunko.getBunkobin(), nOff);
					nOff += 4;
					if (i == nSENo) {
						m_nBunkoSEDataOff = nOff;
						m_nBunkoSEDataSize = nSize;
						return true;
					}
					nOff += nSize;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 文庫ＳＥ設定＆再生
	 */
	protected boolean setupBunkoSE(int nSndtblAdr, int nSndtblCount,
								 int nSENo, int nSELoop, boolean fAAC) {
		// 文庫ＳＥファイルポインタ取得
		if (getBunkoSEDataOff(nSndtblAdr, nSndtblCount, nSENo - 1)) {

			byte[] pbSE = new byte[m_nBunkoSEDataSize];
			System.arraycopy(m_bunko.getBunkobin(), m_nBunkoSEDataOff, pbSE, 0, m_nBunkoSEDataSize);

			// Looping music moves to the resume slot before the sound checks, so it is parked even
			// when sound is disabled or setup fails.
			if (m_nBunkoPlayBgmNo != 0) { 
				m_nBunkoPlayBgmResumeNo = m_nBunkoPlayBgmNo;
				m_nBunkoPlayBgmNo = 0;
			}

			// SEセットアップ・再生
			if (m_media.isSoundEnable() && m_media.setupSound(pbSE, nSELoop, fAAC)) {
				m_media.startSound();
				return true;
			}
		}
		return false;
	}

	
}
