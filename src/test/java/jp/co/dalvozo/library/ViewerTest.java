package jp.co.dalvozo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.mccomic.MCComicLibrary;

/**
 * The viewer's jobs from the app's start, on the sample (right spine: the next page is to the left).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/** A point that no article of any sample page covers: a tap there shows or hides the bars. */
	private static final String FREE = "160 385";
	/** The text of a drawer item. */
	private static final String ITEM = "mrsw_menu_drawer_section_item_title";

	/**
	 * Each test starts a new phone, but the library keeps its database open in a static field,
	 * which outlives a test in this JVM (on a phone the process ends with the viewer): closed
	 * here, the new phone's own database is opened, so the sample starts on page 1.
	 */
	@Before
	public void closeTheLastPhonesDatabase() {
		DataBaseManager.databaseClose();
	}

	/** The sample opened, with the bars hidden again after the start. */
	private static Device open() {
		Device phone = Device.launch();
		phone.openSample();
		phone.command("wait 1000");
		return phone;
	}

	@Test
	public void firstPageShowsAndATapTogglesTheBars() throws IOException {
		Device phone = open();
		assertTrue("page 1 is drawn", count(shot(phone), 239, 154, 156) > 320 * 470 / 2);
		String shown = phone.command("tap " + FREE);
		assertTrue(shown, shown.contains("#mrsw_menu_top") && shown.contains("#mrsw_menu_bottom_page_number AppCompatTextView \"Page 1\""));
		String hidden = phone.command("tap " + FREE);
		assertFalse(hidden, hidden.contains("#mrsw_menu_top"));
	}

	@Test
	public void pagesTurnByThumbnailSeekBarFlickAndTapZones() {
		Device phone = open();
		phone.command("tap " + FREE);
		// The strip shows sheets 5|4 3|2 1 from the left; page 3 is the right half of the middle one.
		String page = barsAfter(phone, "tap 137 366");
		assertTrue(page, page.contains("\"Page 3\"") && page.contains("#mrsw_menu_bottom_undo AppCompatTextView \"Back to page 1\""));
		page = phone.command("click mrsw_menu_bottom_undo");
		assertTrue(page, page.contains("\"Page 1\"") && !page.contains("#mrsw_menu_bottom_undo"));

		int[] bar = centre(find(phone.topRoot(), "mrsw_menu_bottom_seekbar_pager"));
		page = barsAfter(phone, "swipe " + bar[0] + " " + bar[1] + " 0 " + bar[1] + " 300");
		assertTrue(page, page.contains("\"Page 6\"") && page.contains("\"Back to page 1\""));
		phone.command("click mrsw_menu_bottom_undo");

		// Right spine: a flick to the right turns to the next page, to the left back.
		page = barsAfter(phone, "swipe 100 240 260 240", "swipe 100 240 260 240", "swipe 220 240 60 240");
		assertTrue(page, page.contains("\"Page 2\""));

		String setting = switchTapZones(phone);
		assertTrue(setting, setting.contains("#mrsw_switch_turning_page_on_tap SwitchCompat \"Turn pages by tapping the edges\" [ ]"));
		page = barsAfter(phone, "tap 30 385", "tap 30 385", "tap 290 385");
		assertTrue(page, page.contains("\"Page 3\""));
		// The setting outlives this phone (the library keeps it in a static field): turned off again.
		switchTapZones(phone);
	}

	@Test
	public void doubleTapAndPinchZoomAndAZoomedPageScrolls() throws IOException {
		Device phone = open();
		// The big digit of page 1.
		int digit = count(shot(phone), 156, 101, 99);
		phone.command("doubletap 160 240");
		Bitmap zoomed = shot(phone);
		assertTrue("zoomed in", count(zoomed, 156, 101, 99) > 2 * digit);
		phone.command("swipe 200 240 100 240 300");
		Bitmap scrolled = shot(phone);
		assertTrue("moved left", meanX(scrolled, 156, 101, 99) < meanX(zoomed, 156, 101, 99) - 40);
		assertTrue("still page 1", count(scrolled, 239, 154, 156) > 0);
		phone.command("doubletap 160 240");
		assertTrue("back to the whole page", Math.abs(count(shot(phone), 156, 101, 99) - digit) < digit / 20);
		phone.command("pinch 160 240 50 250");
		assertTrue("pinched in", count(shot(phone), 156, 101, 99) > 2 * digit);
	}

	@Test
	public void aBookmarkShowsOnItsThumbnail() throws IOException {
		Device phone = open();
		phone.command("tap " + FREE);
		assertEquals(0, count(shot(phone), 211, 47, 47));
		phone.command("menu mrsw_action_bookmark");
		assertTrue("badge shown", count(shot(phone), 211, 47, 47) > 0);
		phone.command("menu mrsw_action_bookmark");
		assertEquals(0, count(shot(phone), 211, 47, 47));
	}

	@Test
	public void theDrawerStartsItsScreens() {
		Device phone = open();
		phone.command("tap " + FREE);
		String drawer = phone.command("menu mrsw_action_menu");
		assertTrue(drawer, drawer.contains("#mrsw_menu_drawer ListView"));
		String screen = tapText(phone, ITEM, "Thumbnails");
		assertTrue(screen, screen.contains("started MrswActivityNavigation"));
		phone.command("back");
		phone.command("menu mrsw_action_menu");
		screen = tapText(phone, ITEM, "Search");
		assertTrue(screen, screen.contains("started MrswActivitySearch"));
		phone.command("back");
		phone.command("menu mrsw_action_menu");
		phone.command("swipe 200 400 200 100 300");
		screen = tapText(phone, ITEM, "Help");
		assertTrue(screen, screen.contains("started MrswActivityHelp"));
		phone.command("back");
		phone.command("menu mrsw_action_menu");
		phone.command("swipe 200 400 200 100 300");
		screen = tapText(phone, ITEM, "Viewer settings");
		assertTrue(screen, screen.contains("\"Viewer settings\"") && screen.contains("#mrsw_widget_tablayout"));
		phone.command("back");
		phone.command("menu mrsw_action_menu");
		phone.command("swipe 200 400 200 100 300");
		screen = tapText(phone, ITEM, "About");
		assertTrue(screen, screen.contains("#mrsw_text_viewer_version"));
	}

	@Test
	public void closingHandsBackAndReopeningReturnsToTheLastPage() {
		Device phone = open();
		phone.command("swipe 100 240 260 240");
		phone.command("swipe 100 240 260 240");
		String list = phone.command("back");
		assertTrue(list, list.contains("finished MrswActivityMain") && list.contains("== MainActivity"));
		assertTrue(list, list.contains("#text_title TextView \"Give My Regards to Black Jack (sample)\""));
		assertFalse(list, list.contains("ended abnormally"));
		tapText(phone, "text_title", "Give My Regards to Black Jack (sample)");
		String page = barsAfter(phone, "wait 3000");
		assertTrue(page, page.contains("== MrswActivityMain") && page.contains("\"Page 3\""));
	}

	@Test
	public void theWatermarkShowsWhenSet() throws IOException {
		Device phone = Device.launch();
		// A small green dot, tiled over the page.
		MCComicLibrary.getInstance().setWatermarkingResource(android.R.drawable.presence_online);
		phone.openSample();
		phone.command("wait 1000");
		assertTrue("watermark drawn", count(shot(phone), 153, 204, 0) > 1000);
	}

	// ======================================================================

	/** Runs the commands, then shows the bars by a tap: the screen with the page number. */
	private static String barsAfter(Device phone, String... commands) {
		for (String command : commands) {
			phone.command(command);
		}
		return phone.command("tap " + FREE);
	}

	/** Flips the tap-to-turn switch in the viewer settings; the settings as they were. */
	private static String switchTapZones(Device phone) {
		phone.command("menu mrsw_action_text");
		String setting = tapText(phone, null, "Extra");
		phone.command("click mrsw_switch_turning_page_on_tap");
		phone.command("back");
		return setting;
	}

	private static Bitmap shot(Device phone) throws IOException {
		File file = File.createTempFile("viewer", ".png");
		phone.command("shot " + file);
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Pixels near that colour. */
	private static int count(Bitmap bitmap, int r, int g, int b) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				count += near(bitmap.getPixel(x, y), r, g, b) ? 1 : 0;
			}
		}
		return count;
	}

	private static int meanX(Bitmap bitmap, int r, int g, int b) {
		long sum = 0;
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (near(bitmap.getPixel(x, y), r, g, b)) {
					sum += x;
					count++;
				}
			}
		}
		return count == 0 ? -1 : (int) (sum / count);
	}

	private static boolean near(int pixel, int r, int g, int b) {
		return Math.abs(Color.red(pixel) - r) < 8 && Math.abs(Color.green(pixel) - g) < 8 && Math.abs(Color.blue(pixel) - b) < 8;
	}

	/** Taps the shown text (in a view of that id name, if given) in the top window, as a finger on it. */
	private static String tapText(Device phone, String idName, String text) {
		View view = findText(phone.topRoot(), idName, text);
		assertNotNull("no shown text " + text, view);
		int[] at = centre(view);
		return phone.command("tap " + at[0] + " " + at[1]);
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	private static View findText(View view, String idName, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& (idName == null || view.getId() == id(view, idName))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), idName, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View find(View root, String idName) {
		return root.findViewById(id(root, idName));
	}

	private static int id(View view, String idName) {
		return view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName());
	}
}
