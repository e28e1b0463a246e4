package jp.co.dalvozo.viewer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/**
 * The viewer settings dialog from the app's start with the sample: its text, window and extra
 * pages change what the viewer shows, and the changes stay for the content.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Runs the commands one after another and returns the screen after the last. */
	private static String run(Device phone, String... commands) {
		String screen = null;
		for (String command : commands) {
			screen = phone.command(command);
		}
		return screen;
	}

	private static int luminance(int color) {
		return (Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color)) / 10;
	}

	/**
	 * The text window placed in the top half of the screen, as the screen shows it: its close
	 * button's red at the top-left corner, its background's luminance and how many lines of text
	 * it holds.
	 */
	private static int[] topHalfWindow(Device phone) throws IOException {
		File file = File.createTempFile("screen", ".png");
		phone.shot(file);
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap screen = BitmapFactory.decodeByteArray(png, 0, png.length);
		int background = luminance(screen.getPixel(100, 62));
		int lines = 0;
		boolean ink = false;
		for (int y = 62; y < 238; y++) {
			boolean row = false;
			for (int x = 30; x < 290; x++) {
				row |= Math.abs(luminance(screen.getPixel(x, y)) - background) > 100;
			}
			lines += row && !ink ? 1 : 0;
			ink = row;
		}
		int close = screen.getPixel(15, 56);
		return new int[] {Color.red(close) > 180 && Color.green(close) < 100 ? 1 : 0, background, lines};
	}

	@Test
	public void textAndWindowSettingsShowInTheTextWindowAndStayForTheContent() throws IOException {
		Device phone = Device.launch();
		phone.openSample();
		// Window settings: the window in the top half. Then the text article on page 1.
		run(phone, "menu mrsw_action_text", "swipe 250 300 30 300 300", "click mrsw_spinner_position", "click text1 5", "back",
				"tap 160 400", "wait 1000");
		int[] plain = topHalfWindow(phone);
		assertEquals(1, plain[0]);
		assertTrue(plain[1] + " " + plain[2], plain[1] > 200 && plain[2] <= 4);

		// Text settings: the smallest size, vertical, in reversed colours.
		run(phone, "back", "tap 160 200", "menu mrsw_action_text", "click mrsw_layout_composition", "swipe 200 127 30 127 300",
				"click mrsw_switch_advance", "click mrsw_layout_direction", "click mrsw_composition_settings_direction_vertical", "back",
				"click mrsw_layout_color_type", "click mrsw_composition_settings_color_reversal", "back", "back", "back",
				"tap 160 200", "tap 160 400", "wait 1000");
		int[] changed = topHalfWindow(phone);
		assertEquals(1, changed[0]);
		assertTrue(changed[1] + " " + changed[2], changed[1] < 50 && changed[2] > 2 * plain[2]);

		// Closed and opened again, the content keeps them.
		String list = run(phone, "back", "back");
		assertTrue(list, list.contains("== MainActivity"));
		run(phone, "menu menu_action_main_remote", "button positive", "wait 3000", "tap 160 400", "wait 1000");
		int[] again = topHalfWindow(phone);
		assertEquals(changed[0] + " " + changed[1] + " " + changed[2], again[0] + " " + again[1] + " " + again[2]);
		String text = run(phone, "back", "tap 160 200", "menu mrsw_action_text", "click mrsw_layout_composition");
		assertTrue(text, text.contains("#mrsw_text_direction AppCompatTextView \"Vertical\""));
		assertTrue(text, text.contains("#mrsw_text_color_type AppCompatTextView \"Reversed\""));
	}

	@Test
	public void extraPageTurnsPagesByTappingTheEdges() {
		Device phone = Device.launch();
		phone.openSample();
		String extra = run(phone, "menu mrsw_action_text", "swipe 250 300 30 300 300", "swipe 250 300 30 300 300",
				"click mrsw_switch_turning_page_on_tap");
		assertTrue(extra, extra.contains("#mrsw_switch_turning_page_on_tap SwitchCompat \"Turn pages by tapping the edges\" [x]"));
		String viewer = run(phone, "back");
		assertTrue(viewer, viewer.contains("#mrsw_view_left View") && viewer.contains("#mrsw_view_right View"));
		// With the spine on the right, the left edge turns to the next page.
		String page = run(phone, "click mrsw_view_left", "tap 160 380");
		assertTrue(page, page.contains("#mrsw_menu_bottom_page_number AppCompatTextView \"Page 2\""));
	}
}
