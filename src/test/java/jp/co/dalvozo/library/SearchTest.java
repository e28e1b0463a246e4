package jp.co.dalvozo.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/**
 * The search screen, from the viewer's drawer (its Search item at 180,264). Screen points (320x470):
 * the List tab at 35,80 and the Pages tab at 107,80; the first result row at y 160. On a page, 160,385
 * is clear of every article; page 2's text box (its search region) spans y 397-452.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static Device searchScreen() {
		Device phone = Device.launch();
		phone.openSample();
		phone.command("wait 1000");
		phone.command("tap 160 385");
		phone.command("menu mrsw_action_menu");
		String search = phone.command("tap 180 264");
		assertTrue(search, search.contains("== MrswActivitySearch"));
		return phone;
	}

	@Test
	public void aWordListsItsWordsAndPagesAndATapJumpsAndHighlights() throws Exception {
		Device phone = searchScreen();
		phone.command("type search_src_text lantern");
		String words = phone.command("enter search_src_text");
		assertTrue(words, words.contains("[toast] 2 matches found"));
		assertTrue(words, words.contains("\"…iet corridor and a flickering lantern\"") && words.contains("\"…in taps the window beside the lantern\""));
		String pages = phone.command("tap 107 80");
		assertTrue(pages, pages.contains("\"2-1\"") && pages.contains("\"6-5\"") && !pages.contains("\"4-3\""));
		phone.command("tap 35 80");
		String viewer = phone.command("tap 220 160");
		assertTrue(viewer, viewer.contains("finished MrswActivitySearch"));

		phone.command("wait 500");
		File shot = File.createTempFile("search", ".png");
		phone.shot(shot);
		BufferedImage screen = ImageIO.read(shot);
		assertNotEquals("the text box is highlighted", screen.getRGB(250, 385), screen.getRGB(250, 440));
		viewer = phone.command("tap 160 385");
		assertTrue(viewer, viewer.contains("\"Page 2\""));
	}

	@Test
	public void aWordTheContentLacksGivesTheEmptyResult() {
		Device phone = searchScreen();
		phone.command("type search_src_text harpoon");
		String search = phone.command("enter search_src_text");
		assertTrue(search, search.contains("[toast] No matches found"));
		assertFalse(search, search.contains("#mrsw_text_result"));
	}
}
