package jp.co.dalvozo.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/**
 * The navigation screen's tabs, from the viewer's bottom bar. Screen points (320x470): the tabs sit
 * at y 80 (thumbnails x 55, chapters x 160, bookmarks x 265); the thumbnail grid's first row shows
 * sheet 2 (pages 4|3) at x 6-154 and sheet 1 (2|1) at x 166-314, y 110-208, its second row sheet 3
 * (6|5) on the right, y 241-339. On a page, 160,385 is clear of every article: a tap there shows the
 * bars with "Page N".
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private static Device start() {
		Device phone = Device.launch();
		phone.openSample();
		phone.command("wait 1000");
		phone.command("tap 160 385");
		return phone;
	}

	/** Does what picks an item, then taps the page it opens to show the bars. */
	private static String opens(Device phone, String action) {
		phone.command(action);
		return phone.command("tap 160 385");
	}

	/** Taps a page on the thumbnails tab. */
	private static String thumbnail(Device phone, String point) {
		phone.command("click mrsw_menu_bottom_button_navigation");
		return opens(phone, "tap " + point);
	}

	@Test
	public void thumbnailsListThePagesAndATapOpensThatPage() {
		Device phone = start();
		String thumbnails = phone.command("click mrsw_menu_bottom_button_navigation");
		assertTrue(thumbnails, thumbnails.contains("== MrswActivityNavigation"));
		assertTrue(thumbnails, thumbnails.contains("\"2-1\"") && thumbnails.contains("\"4-3\"") && thumbnails.contains("\"6-5\""));
		String viewer = opens(phone, "tap 200 290");
		assertTrue(viewer, viewer.contains("\"Page 6\""));
	}

	@Test
	public void chaptersListTheIssueHeadingsAndATapJumps() {
		Device phone = start();
		phone.command("click mrsw_menu_bottom_button_navigation");
		String chapters = phone.command("tap 160 80");
		assertTrue(chapters, chapters.contains("\"Chapter 1: The Harbor Clinic\"") && chapters.contains("\"Night Corridor\"")
				&& chapters.contains("\"Chapter 2: The Old Chart\"") && chapters.contains("\"Chapter 3: Rain and Film\""));
		String viewer = opens(phone, "click mrsw_layout_container 4");
		assertTrue(viewer, viewer.contains("\"Page 5\""));
	}

	@Test
	public void bookmarksListThePagesMarkedInTheViewerAndATapJumps() {
		Device phone = start();
		thumbnail(phone, "43 160");
		phone.command("menu mrsw_action_bookmark");
		String viewer = thumbnail(phone, "277 160");
		assertTrue(viewer, viewer.contains("\"Page 1\""));
		phone.command("click mrsw_menu_bottom_button_navigation");
		String bookmarks = phone.command("tap 265 80");
		assertTrue(bookmarks, bookmarks.contains("\"4-3\"") && bookmarks.contains("#mrsw_image_pages_badge_left"));
		assertFalse(bookmarks, bookmarks.contains("\"2-1\""));
		viewer = opens(phone, "tap 203 160");
		assertTrue(viewer, viewer.contains("\"Page 4\""));
	}

	@Test
	public void backFromNavigationOrSearchKeepsThePage() {
		Device phone = start();
		thumbnail(phone, "43 160");
		phone.command("click mrsw_menu_bottom_button_navigation");
		String viewer = phone.command("back");
		assertTrue(viewer, viewer.contains("finished MrswActivityNavigation"));
		assertTrue(viewer, viewer.contains("\"Page 4\""));
		phone.command("menu mrsw_action_menu");
		String search = phone.command("tap 180 264");
		assertTrue(search, search.contains("== MrswActivitySearch"));
		phone.command("type search_src_text storm");
		viewer = opens(phone, "back");
		assertTrue(viewer, viewer.contains("\"Page 4\""));
	}
}
