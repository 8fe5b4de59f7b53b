/*
 * Writes one bookmark through a BookmarkDBUtil into a Robolectric-backed database. A second
 * BookmarkDBUtil on the same helper then reads it back, checking lookup by guid, a miss for an
 * unknown guid, and the stored detail fields including the condition flag bytes.
 */
package jp.co.telteno.android.bsreader.bookmark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDBTest {
	@Test
	public void savedBookmarkIsReadBackByGuid() {
		BookmarkDBHelper helper = new BookmarkDBHelper(RuntimeEnvironment.getApplication(), 5, 2, 0);
		BookmarkDBUtil db = new BookmarkDBUtil(helper, 0);
		// Several bytes have their top bit set, so matching must hold for bytes that are negative
		// in Java.
		byte[] guid = new byte[] { (byte)0xfb, (byte)0xff, 0x3e, 0, 0x10, 0x7f, 0x40, (byte)0x80, 1, 2, 3, 4, 5, 6, 7, 8 };
		BookmarkBase base = new BookmarkBase();
		base.guid = guid;
		BookmarkDetail detail = new BookmarkDetail();
		detail.type = BookmarkDetail.BOOKMARK_TYPE_1;
		detail.viewerMode = 2;
		detail.pageNO = 1;
		detail.stepNO = 1;
		detail.conditionflag = new byte[] { (byte)0xff, 0, 0x3f };
		db.insertBookmark(base, detail);

		// A new util over the same helper, so the values read back come from the database and not
		// from state held in memory.
		db = new BookmarkDBUtil(helper);
		long id = db.selectBookmark(guid);
		assertNotEquals(0, id);
		// A guid with no bookmark gives id 0.
		assertEquals(0, db.selectBookmark(new byte[] { 1, 2, 3 }));
		BookmarkDetail read = db.selectBookDetail(id, BookmarkDetail.BOOKMARK_TYPE_1);
		assertEquals(2, read.viewerMode);
		assertEquals(1, read.pageNO);
		assertEquals(1, read.stepNO);
		assertArrayEquals(detail.conditionflag, read.conditionflag);
		db.close();
	}
}
