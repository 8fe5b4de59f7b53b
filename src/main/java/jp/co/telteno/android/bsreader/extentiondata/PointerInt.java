/*
 * Mutable int holder: a callee stores its result with set, and the caller reads it with get.
 */
package jp.co.telteno.android.bsreader.extentiondata;

/**
 * 参照渡し用のint
 */
public class PointerInt {
	private int m_nValue;

	public PointerInt(int value) {
		m_nValue = value;
	}

	public int get() {
		return m_nValue;
	}

	public void set(int value) {
		m_nValue = value;
	}
}
