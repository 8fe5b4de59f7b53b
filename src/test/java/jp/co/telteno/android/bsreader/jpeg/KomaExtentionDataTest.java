/*
 * Builds a hand-made extension data block with little-endian ints and wraps it in a
 * length-prefixed section. One test has updateConditionFlag raise flags 0 and 40, then checks that
 * createSendDataUrl replaces BSFLAG with the flags as 64 uppercase hex digits. The other checks
 * that judgmentCondition, with no entry matching, returns the default event number and parameter.
 */
package jp.co.telteno.android.bsreader.jpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.telteno.android.bsreader.extentiondata.PointerInt;

/**
 * コマの拡張データ(条件フラグ): コントロールフラグ表で立てたフラグと、条件フラグ表によるイベントの差し替え。
 */
public class KomaExtentionDataTest {
	/** 拡張データ: コントロールフラグ表(8)は操作0でフラグ0と40を立て、条件フラグ表(20)のイベント表0は先頭から300にある */
	private static KomaExtentionData extension() {
		byte[] data = new byte[340];
		putInt(data, 0, 8);
		putInt(data, 4, 20);
		putInt(data, 9, 5);			// 操作0 → 表の先頭から5
		data[13] = 2;				// TRUE にするフラグ 2 件: 0, 40
		data[15] = 40;
		putInt(data, 21, 300);		// イベント表0 (1byte に入らないオフセット)
		data[320] = 1;				// ENTRY 1 件: フラグ1 が ON なら
		data[321] = 1;
		data[322] = 1;
		data[323] = 1;
		data[324] = 7;				// どれにも合わなければイベント7、パラメータ 0x102
		data[325] = 2;
		data[326] = 1;
		byte[] section = new byte[4 + data.length];
		// The section starts with the data length as a 4-byte int, followed by the data itself.
		putInt(section, 0, data.length);
		System.arraycopy(data, 0, section, 4, data.length);
		KomaExtentionData ext = new KomaExtentionData();
		assertTrue(ext.setUpExtensionData(section, 0));
		return ext;
	}

	private static void putInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) {
			// Writes the low byte first. For example, 300 becomes the bytes 0x2c, 0x01, 0, 0.
			b[off + i] = (byte)(v >> (i * 8));
		}
	}

	@Test
	public void flagsAboveThirtyGoIntoTheSentUrl() {
		KomaExtentionData ext = extension();
		assertTrue(ext.updateConditionFlag(0));
		// Bits 0 and 40 set, padded to 64 hex digits, which is 256 bits of flags.
		String hex = String.format("%064x", (1L << 40) | 1).toUpperCase();
		assertEquals("http://www.example.com/?f=" + hex + "&p=1", ext.createSendDataUrl("http://www.example.com/?f=BSFLAG&p=1"));
	}

	@Test
	public void eventTableOffsetIsReadWhole() {
		KomaExtentionData ext = extension();
		PointerInt eventNo = new PointerInt(0);
		PointerInt eventParam = new PointerInt(0);
		assertTrue(ext.judgmentCondition(eventNo, eventParam));
		assertEquals(7, eventNo.get());
		// The parameter 0x102 comes from bytes 2 and 1 at data[325..326], read low byte first.
		assertEquals(0x102, eventParam.get());
	}
}
