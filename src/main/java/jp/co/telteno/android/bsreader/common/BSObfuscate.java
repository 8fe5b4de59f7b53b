package jp.co.telteno.android.bsreader.common;

import jp.co.telteno.android.bsreader.terminal.BSTerminalInfo;

/**
 *
 * BSObfuscate			難読化処理(Decリクエスト対応)
 *
 */
public class BSObfuscate implements BSDef {
	//===============================================
	// クラス変数の定義
	//===============================================
	/**	解析部分 難読化フラグ        */
	private static boolean					m_fObfuscate				= false;
    /**	難読化テーブル番号 */
    private static int                      m_nObfuscateTblIndex        = 0;

	//-------------------------------------------------------------------------
	/**
	 * Obfuscate情報解析	BSFace->_parseAllHeader
	 * 
	 * @param	pbFace					BSFaceの読込データ
	 * @return							true:続行  false:中断
	 */
	public static boolean chkObfuscate(byte[] pbFace) {
		
		// The flag is cleared first, so a file without the marker is left undecoded even if an
		// earlier file set the flag. The table index keeps its old value.
		m_fObfuscate = false;
		try {
			// Any value other than 255 at offset 6 returns true with the flag false.
			if(BSLib.getByte(pbFace, 6) == 255) {		// ファイル内部情報難読化
				//---------------------------------------------------------
				// Obfuscate情報チェック
				int nId = BSLib.getByte(pbFace, 7);
				// An ID of 0 also returns true with the flag left false.
				if(nId != 0) {
					int nTermCount = BSTerminalInfo.getTerminalCount();
					int nCnt;
					for(nCnt = 0; nCnt < nTermCount; nCnt++) {
						// This is a linear search in which the first matching terminal entry wins.
						// nCnt then becomes the table index used by byteDecryption.
						if(BSTerminalInfo.getObfusvateID(nCnt) == nId) {										// Obfuscateテーブルをチェック
							break;
						}
					}
					// nCnt reaches nTermCount only when there is no match, including when the
					// count is 0. The caller is then told to stop.
					if(nCnt >= nTermCount) {																// IDが一覧と一致しない
						return(false);
					}
					m_fObfuscate = true;
                    m_nObfuscateTblIndex = nCnt; 
				}
				//---------------------------------------------------------
			}
		} catch (Exception e) {
			//-----------------------------------------------------------------
			// 例外発生時はそのまま続行する
		}

		// A read that throws is caught above and also ends here with true, with the flag left as
		// it was before the throw.
		return(true);
	}


	//-------------------------------------------------------------------------
	/**
	 *	ファイルのバッファ読み込み時に難読化を解除する。
	 *	
	 * @param	face					BSFaceデータ
	 * @param	pbFile					ファイル読み込みバッファ
	 * @param	nFileOff				ファイル解析済み部分でファイル読み込み部分の先頭オフセット
	 * @param	nFileSize				ファイル読み込みサイズ(0:バッファ全体)
	 * @param	nObfMode				難読化モード
	 * 
	 */
	public static void fileDecryption(BSFace face, byte[] pbFile, int nFileOff, int nFileSize, int nObfMode) {
		
		if(m_fObfuscate  && (pbFile != null)) {
			// A size of 0 means the whole array length is used.
			if(nFileSize == 0) {
				nFileSize = pbFile.length;
			}
			switch (nObfMode) {
			case OBFUSCATE_FACE:
				_fileDecryption42(pbFile, 8, nFileOff, nFileSize);
				break;
			case OBFUSCATE_PROG:
				_fileDecryption42(pbFile, 0, nFileOff, nFileSize);
				break;
			case OBFUSCATE_DATA:
				// When checkFileVersionLarge(4, 2) holds, JPEG data is decoded as length-prefixed
				// chunks, RSCRL by its plane and block table, and BUNKO as a flat run. When
				// checkFileVersionEqual(4, 2) holds, only RSCRL is decoded, as a flat run. Any
				// other version is left as is.
				if(face.checkFileVersionLarge(4, 2)) {
					switch (face.getViewerMode()) {
					case MODE_JPEG:
						_fileDecryptionJ43(pbFile, nFileOff, nFileSize);
						break;
					case MODE_RSCRL:
						_fileDecryptionR43(pbFile, nFileOff, nFileSize);
						break;
					case MODE_BUNKO:
						_fileDecryption42(pbFile, 0, nFileOff, nFileSize);
						break;
					default:
						break;
					}
				}
				else if(face.checkFileVersionEqual(4, 2)){
					switch (face.getViewerMode()) {
		    		case MODE_RSCRL:
		    			_fileDecryption42(pbFile, 0, nFileOff, nFileSize);
		    			break;
		    		default:
		    			break;
		    		}
				}
				break;
			case OBFUSCATE_MATRIAL:
				if(face.checkFileVersionLarge(4, 2)) {
					// Material data is decoded only when checkFileVersionLarge(4, 2) holds.
					_fileDecryption42(pbFile, 0, nFileOff, nFileSize);
				}
				break;
			default:
				break;
			}
		}
		return;
	}
	

	//-------------------------------------------------------------------------
	/**
	 * ファイルのデコード処理(v4.2固定)
	 * 
	 * @param pbBin             デコードするファイル先頭のポインタ
	 * @param nOff              デコードするオフセット
	 * @param nSeek             デコードするファイルのシーク位置
	 * @param nSize             デコードするサイズ
	 */
	private static void _fileDecryption42(byte[] pbBin, int nOff, int nSeek, int nSize) {

		try{
			int i;
			for(i=nOff; i<nSize; i++){
				int nSrc = BSLib.getByte(pbBin, nSeek + i);
				int nDst = byteDecryption(nSrc);
				BSLib.setByte(pbBin, nSeek + i, (byte)nDst);
				// 先頭5120バイトまでで打ち切る
				if (i + 1 == OBFUSCATE_SIZE)
				{
					break;
				}
			}
		} catch (Exception e) {
			// 例外時は処理を中断する
		}
	}



	//-------------------------------------------------------------------------
	/**
	 * バイトデコード処理(v4.2固定)
	 * 
	 * @param nSrc              デコードするバイト値
	 * @return                  デコード後のバイト値
	 */
	private static int byteDecryption(int nSrc) {   		
		int nDst = 0;

		//---------------------------------------------------------
		// デコード変換テーブルの取得
		int[] nTable = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);

		//---------------------------------------------------------
		// データ変換
		for (int nBit = 0; nBit < 8; nBit++) {
			// Output bit nBit is taken from input bit nTable[nBit]. For example, if nTable[0] were
			// 3, input bit 3 would become output bit 0. The table is fetched again on each call.
			if ((nSrc & (1 << nTable[nBit])) != 0) {
				nDst |= (1 << nBit);
			}
		}
		
		nTable = null;
		return(nDst);
	}
	


	//-------------------------------------------------------------------------
	/**
	 * ファイルのデコード処理(v4.3暫定,JORCBFF)
	 * 
	 * @param pbBin             デコードするファイル先頭のポインタ
	 * @param nOff              デコードするオフセット
	 * @param nSize             デコードするサイズ
	 */
	private static void _fileDecryptionJ43(byte[] pbBin, int nOff, int nSize) {

		try{
			int nOff2 = nOff;
			// The buffer is a chain of 4-byte lengths, each followed by that many bytes. nSize is
			// compared as an absolute offset. For example, with nOff 0 and lengths of 10 and then
			// 0, bytes 4 to 13 are decoded and the loop stops at the length read at offset 14.
			while(nOff2<nSize) {
				int nSize2 = BSLib.getInt(pbBin,  nOff2);
				if (nSize2 == 0) {
					break;
				}
				nOff2 += 4;
				for(int i=0; i<nSize2; i++){
					int nSrc = BSLib.getByte(pbBin, nOff2 + i);
					int nDst = byteDecryption(nSrc);
					BSLib.setByte(pbBin, nOff2 + i, (byte)nDst);
					if(i + 1 == OBFUSCATE_SIZE){
						break;
					}
				}
				nOff2 += nSize2;
			}
		} catch (Exception e) {
			// 例外処理
		}

	}



	//-------------------------------------------------------------------------
	/**
	 * ファイルのデコード処理(v4.3暫定,BITMAP-ROLS)
	 * 
	 * @param pbBin             デコードするファイル先頭のポインタ
	 * @param nOff              デコードするオフセット(未使用)
	 * @param nSize             デコードするサイズ(未使用)
	 */
	private static void _fileDecryptionR43(byte[] pbBin, int nOff, int nSize) {
		int nPlaneCntDec;
		int[] nPlaneAdrDec;
		int nOffDec;

		try{
			//---------------------------------------------------------
			// デコード出来るなら、ROLSデータ
			nOffDec = BSLib.getInt(pbBin,  0);
			nOffDec += 8;			// Header Size = 8
			nOffDec = BSLib.getInt(pbBin,  nOffDec);
			nPlaneCntDec = BSLib.getInt(pbBin,  nOffDec);
		} catch (Exception e) {
			return;
		}
		//---------------------------------------------------------
		// ROLS-Blocks
		try {
			nPlaneAdrDec = new int[nPlaneCntDec];
			int nPlane;
			for(nPlane=0; nPlane<nPlaneCntDec; nPlane++) {
				nOffDec += 4;
				nPlaneAdrDec[nPlane] = BSLib.getInt(pbBin,  nOffDec);
				// プレーンのブロックイメージ情報を取得
				int rcPlaneRectDec_W = BSLib.getShort(pbBin, nPlaneAdrDec[nPlane] + RSPLANE_W);
				int rcPlaneRectDec_H = BSLib.getShort(pbBin, nPlaneAdrDec[nPlane] + RSPLANE_H);
				int nBW = BSLib.getShort(pbBin,  nPlaneAdrDec[nPlane] + RSPLANE_BLKW);
				int nBH = BSLib.getShort(pbBin,  nPlaneAdrDec[nPlane] + RSPLANE_BLKH);
				// This is ceiling division: a width of 100 with 32-pixel blocks gives 4 columns. A
				// block size of 0 throws, and the catch ends decoding.
				int nBW1= (rcPlaneRectDec_W + nBW - 1) / nBW;
				int nBH1= (rcPlaneRectDec_H + nBH - 1) / nBH;
				int t;
				// ブロックづつ処理する
				int nTbloff = getRScrlPlaneBlkimgOffDec(nPlane, 0, nPlaneAdrDec, pbBin);
				int nTblsize = 0;
				// Table Size
				if(nTbloff != 0) {
					nTblsize = getRScrlPlaneBlkimgOffDec(nPlane, 1, nPlaneAdrDec, pbBin)
					- nTbloff;
				}
				if(nTblsize > 0) {
					for(t=0; t<nTblsize; t++) {
						int nSrc = BSLib.getByte(pbBin, nTbloff + t);
						int nDst = byteDecryption(nSrc);
						BSLib.setByte(pbBin, nTbloff + t, (byte)nDst);
						if(t + 1 == OBFUSCATE_SIZE) {
							break;
						}
					}
				}
				// Data Loop
				int nBlkId = 0;
				for(int ii=0; ii<nBH1; ii++) {
					for(int i=0; i<nBW1; i++) {
						int nBlkoff = getRScrlPlaneBlkimgOffDec(nPlane, nBlkId + 1, nPlaneAdrDec, pbBin);
						int nBlksize = getRScrlPlaneBlkimgOffDec(nPlane, nBlkId + 2, nPlaneAdrDec, pbBin)
								- nBlkoff;
						for(t=0; t<nBlksize; t++) {
							//-----------------------------------------------------
							int nSrc = pbBin[nBlkoff + t] & 0xff;
							//-----------------------------------------------------
							// 逆変換テーブル取得
							int nDst = 0;
							// This is the same permutation as byteDecryption, written inline.
							int[] nTable = BSTerminalInfo.getObfusvateTable(m_nObfuscateTblIndex);
							//-----------------------------------------------------
							// データ変換
							int j;
							for (j = 0; j < 8; j++) {
								int nBit = 1 << nTable[j];
								if ((nBit & nSrc) != 0) {
									nDst |= (1 << j);
								}
							}
							pbBin[nBlkoff + t] = (byte)nDst;
							if(t + 1 == OBFUSCATE_SIZE) {
								break;
							}
						}
						nBlkId ++;
					}
					// The loop pauses 40 ms after each row of blocks.
					Thread.sleep(40);
				}
			}
		} catch (Exception e) {
			// 例外無視
		}

		return;
	}


	//-------------------------------------------------------------------------
	/**
	 * RScrlPlaneBlkimgOffset(展開チェック用,Android:TermData系で使用)
	 * 
	 * @param nPlane            プレーンインデックス
	 * @param nBlkno            ブロックインデックス
	 * 
	 * @return						ブロック展開値
	 */
	private static int getRScrlPlaneBlkimgOffDec(int nPlane, int nBlkno, int[] nPlaneAdrDec, byte[] pbBuf) {
		// The entry is read at the plane base plus RSPLANE_TBLOFF plus 4 times nBlkno.
		int nOff = nPlaneAdrDec[nPlane];
		nOff += nBlkno * 4 + RSPLANE_TBLOFF;
		return (BSLib.getInt(pbBuf, nOff));
	}

    public static int getObfuscateTblIndex() {
        return m_nObfuscateTblIndex;
    }

}
