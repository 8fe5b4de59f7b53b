package jp.co.norvemex.cr.KokoronoSubetewo01;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts BSViewer, writes the first page to target/screens/00.png,
 * then sends each key of -Dkeys=NAME,NAME,... and writes a PNG after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		Screen screen = new Screen();
		screen.settle(1000, 30000);
		int n = 0;
		screen.save(new File("target/screens", String.format("%02d.png", n)));
		for (String key : System.getProperty("keys", "").split(",")) {
			if (key.isEmpty()) {
				continue;
			}
			screen.key(key.trim());
			screen.save(new File("target/screens", String.format("%02d-%s.png", ++n, key.trim())));
		}
		screen.close();
	}
}
