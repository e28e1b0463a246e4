package jp.co.dalvozo.viewer.functions.help;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

/**
 * The viewer drawer's About / Help section from the app's start with the sample: the help screen
 * with its tabs of local pages, and the about dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * Lets the bars slide away, brings them back, opens the drawer from the top bar and scrolls it
	 * to its end, where its last two rows are Help and About; chooses the nth row title on the
	 * screen then. Returns the screen after it.
	 */
	private static String drawer(Device phone, int nth) {
		for (String command : new String[] {"wait 1000", "tap 160 200", "menu mrsw_action_menu", "swipe 180 400 180 100 300"}) {
			phone.command(command);
		}
		return phone.command("click mrsw_menu_drawer_section_item_title " + nth);
	}

	/** The screen shows a help page that is there among the app's own pages. */
	private static void assertPage(String screen, String name) throws IOException {
		assertTrue(screen, screen.contains("#mrsw_widget_webview WebView <file:///android_asset/mrsw_help/" + name + ">"));
		RuntimeEnvironment.getApplication().getAssets().open("mrsw_help/" + name).close();
	}

	@Test
	public void helpTabsPageThroughTheirLocalPages() throws IOException {
		Device phone = Device.launch();
		phone.openSample();
		String help = drawer(phone, 6);
		assertTrue(help, help.contains("started MrswActivityHelp"));
		assertPage(help, "basic00.html");
		assertPage(phone.command("click mrsw_text_title 2"), "basic01.html");
		String editor = phone.command("swipe 300 400 20 400 300");
		assertTrue(editor, editor.contains("\"Editor\" (selected)"));
		assertPage(editor, "edit00.html");
		String speech = phone.command("swipe 300 400 20 400 300");
		assertTrue(speech, speech.contains("\"Read aloud\" (selected)"));
		assertPage(speech, "tts00.html");
		String viewer = phone.command("up");
		assertTrue(viewer, viewer.contains("finished MrswActivityHelp") && viewer.contains("== MrswActivityMain"));
	}

	@Test
	public void aboutShowsTheViewerItsVersionAndTheUserId() {
		Device phone = Device.launch();
		phone.openSample();
		String about = drawer(phone, 7);
		assertTrue(about, about.contains("\"Give My Regards to Black Jack (sample)\""));
		assertTrue(about, about.contains("#mrsw_text_copyright AppCompatTextView \"MCComic Viewer (by Example Corp.)\""));
		assertTrue(about, about.contains("#mrsw_text_viewer_version AppCompatTextView \"Viewer Version 3.0.2\""));
		assertTrue(about, about.contains("#mrsw_text_uid AppCompatTextView \"sample-reader-0001\""));
		String viewer = phone.command("back");
		assertTrue(viewer, viewer.contains("== MrswActivityMain"));
	}
}
