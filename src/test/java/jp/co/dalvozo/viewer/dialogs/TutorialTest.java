/*
 * Opens the sample twice in one app session. The first opening steps through the tutorial's panels
 * with next and finishes with start, and the second opening must land straight in the viewer.
 */
package jp.co.dalvozo.viewer.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/**
 * The viewer's tutorial on the first opening of a content from the app's start: it pages through
 * its panels to the last, and once done it does not show again.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	@Test
	public void tutorialPagesThroughAndIsNotShownAgain() {
		Device phone = Device.launch();
		// This closes the main screen's first-start tutorial, which is separate from the viewer's
		// tutorial tested here.
		phone.command("wait 1500");
		phone.command("click showcase_button");
		phone.command("menu menu_action_main_remote");
		phone.command("button positive");
		// The wait gives the sample time to open before its first panel is checked.
		String first = phone.command("wait 3000");
		assertTrue(first, first.contains("#mrsw_tutorial_panel_title AppCompatTextView \"Turn pages\""));
		assertTrue(phone.command("click mrsw_button_next").contains("\"Zoom in\""));
		assertTrue(phone.command("click mrsw_button_next").contains("\"Open the menu\""));
		String last = phone.command("click mrsw_button_next");
		// On the last panel, next is gone and a start button takes its place.
		assertTrue(last, last.contains("#mrsw_tutorial_panel_button AppCompatButton \"Start\"") && !last.contains("mrsw_button_next"));
		String viewer = phone.command("click mrsw_tutorial_panel_button");
		assertTrue(viewer, viewer.contains("== MrswActivityMain") && viewer.contains("\"Page 1\""));

		// Back to the list, then the same content is opened again within the same session.
		phone.command("back");
		phone.command("menu menu_action_main_remote");
		phone.command("button positive");
		String again = phone.command("wait 3000");
		assertTrue(again, again.contains("== MrswActivityMain"));
		assertFalse(again, again.contains("mrsw_tutorial_panel"));
	}
}
