/*
 * Keeps a fixed table of terminal records, here a single entry, and exposes each field through
 * static getters indexed by terminal index, which must lie in 0 to getTerminalCount()-1 or the
 * array access throws. Each record holds an ID, a second ID paired with an eight-entry table, a
 * smartphone flag and a GPPID. Tables are copied on the way in and on the way out, so callers
 * cannot change the stored one.
 */
package jp.co.telteno.android.bsreader.terminal;

public class BSTerminalInfo {

	/**
	 * The entry uses the four-argument constructor, so its GPPID is 0.
	 */
	private static final TermInfo termInfo[] = {
		new TermInfo( 0x1e,					// 端末ID
				0x38,						// 難読化ID
				new int[] { 0x6, 0x4, 0x5, 0x1, 0x7, 0x3, 0x2, 0x0 },
				true ),	 // 難読化テーブル
	};
	
	public static int getTerminalCount() {
		return termInfo.length;
	}
	public static int getTerminalID(int nTerminalIndex) {
		return termInfo[nTerminalIndex].getTerminalID();
	}
	public static int getObfusvateID(int nTerminalIndex) {
		return termInfo[nTerminalIndex].getObfusvateID();
	}
	public static int[] getObfusvateTable(int nTerminalIndex) {
		return termInfo[nTerminalIndex].getObfusvateTable();
	}
	public static boolean isSmartphone(int nTerminalIndex) {
		return termInfo[nTerminalIndex].isSmartphone();
	}
	public static int getGPPID(int nTerminalIndex) {
		return termInfo[nTerminalIndex].getGPPID();
	}
	
	private static class TermInfo {

		private int m_nObfusvateID;
		private int[] m_nObfusvateTable;
		private int m_nTerminalID;
		private int m_GPPID;
		private boolean m_fSmartphone;
		public TermInfo(int nTerminalID) {
			this(nTerminalID,0,null,false,0);
		}
		public TermInfo(int nTerminalID, int nObfusvateID, int[] nObfusvateTable) {
			this(nTerminalID,nObfusvateID,nObfusvateTable,false);
		}
		public TermInfo(int nTerminalID, int nObfusvateID, int[] nObfusvateTable, boolean fSmartphone) {
			this(nTerminalID,nObfusvateID,nObfusvateTable,fSmartphone,0);
		}
		public TermInfo(int nTerminalID, int nObfusvateID, int[] nObfusvateTable, boolean fSmartphone, int nGPPID) {
			setTerminalInfo(nTerminalID,nObfusvateID,nObfusvateTable);
			m_fSmartphone = fSmartphone;
			m_GPPID = nGPPID;
		}
	
		/**
		 * A null table forces the second ID to 0 whatever was passed; a non-null table must have
		 * at least eight entries, and only the first eight are copied.
		 */
		private void setTerminalInfo(int nTerminalID, int nObfusvateID, int[] nObfusvateTable) {
			m_nTerminalID = nTerminalID;
			if( nObfusvateTable == null) {	// テーブルが無ければ難読化なし
				m_nObfusvateID = 0;
				m_nObfusvateTable = null;
			} else {
				m_nObfusvateID = nObfusvateID;
				m_nObfusvateTable = new int[8];
				for (int inx = 0; inx < 8; inx++) {
					m_nObfusvateTable[inx] = nObfusvateTable[inx];
				}
			}
		}
		public int getTerminalID() {
			return m_nTerminalID;
		}
	
		public int getObfusvateID() {
			return m_nObfusvateID;
		}
	
		/**
		 * Returns a fresh eight-entry copy on each call, or null when the record was built without
		 * a table.
		 */
		public int[] getObfusvateTable() {
			if (m_nObfusvateTable != null) {
				int nTable[] = new int[8];
				for (int inx = 0; inx < 8; inx++) {
					nTable[inx] = m_nObfusvateTable[inx];
				}
				return nTable;
			}
			return null;
		}
		public boolean isSmartphone() {
			return m_fSmartphone;
		}
		public int getGPPID() {
			return m_GPPID;
		}
	}
}
