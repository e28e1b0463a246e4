package jp.co.dalvozo.viewer.floatwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.panel.PanelWindowView;

/**
 * Articles on the sample's pages, tapped as a person would. The viewer shows one page per screen:
 * a 600x800 page fills the 320 px width (scale 0.533) from y 45, so a page point (x, y) is at
 * screen (0.533 x, 45 + 0.533 y). Spine right: the next page comes with a swipe to the right.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
	/**
	 * Opens the sample at page 1 and waits until the bars have slid away from the page. The viewer
	 * opens at the page last read, and the app's singletons outlive a phone in this JVM, so an
	 * earlier test may have read on: the page slider's right end (page 1, spine right) is tapped,
	 * with the bars brought up, once settled, by a tap where no page has an article.
	 */
	private static Device openSample() {
		Device phone = Device.launch();
		if (!phone.openSample().contains("#mrsw_menu_bottom_seekbar_pager")) {
			phone.command("wait 5000");
			phone.command("tap 160 386");
		}
		tap(phone, phone.topRoot().findViewById(R.id.mrsw_menu_bottom_seekbar_pager), 1);
		phone.command("wait 5000");
		return phone;
	}

	/**
	 * Turns from page 1 to that page, a swipe to the right each (spine right), letting each page
	 * settle; returns the screen.
	 */
	private static String turnTo(Device phone, int page) {
		String screen = "";
		for (int i = 1; i < page; i++) {
			phone.command("swipe 60 250 260 250");
			screen = phone.command("wait 1500");
		}
		return screen;
	}

	/** The first shown view under view that matches, or null. */
	private static View find(View view, Predicate<View> match) {
		if (view == null || !view.isShown()) {
			return null;
		}
		if (match.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view of that class under view, or null. */
	private static <T extends View> T shown(View view, Class<T> type) {
		return type.cast(find(view, type::isInstance));
	}

	/** The page a window's pager shows, from 0. */
	private static int page(View window) {
		return shown(window, ViewPager.class).getCurrentItem();
	}

	/** Taps a view where a person sees it: at that fraction of its width, halfway down. */
	private static String tap(Device phone, View view, float across) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return phone.command("tap " + (at[0] + (int) (across * (view.getWidth() - 1))) + " " + (at[1] + view.getHeight() / 2));
	}

	/** Taps the shown text. */
	private static String tapText(Device phone, String text) {
		View view = find(phone.topRoot(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
		assertNotNull(text + " is not shown", view);
		return tap(phone, view, 0.5f);
	}

	@Test
	public void textArticleOpensPagesAndCloses() {
		Device phone = openSample();
		phone.command("tap 160 420");
		FloatWindowText window = shown(phone.topRoot(), FloatWindowText.class);
		assertNotNull("no text window", window);
		assertEquals(0, page(window));
		phone.command("swipe 160 400 160 150");
		assertEquals(1, page(window));
		// The close button sits on the frame's top-left corner.
		phone.command("tap 22 95");
		assertNull(shown(phone.topRoot(), FloatWindowText.class));
	}

	@Test
	public void selectedTextGoesToWebSearchAndInBookSearch() {
		Device phone = openSample();
		phone.command("tap 160 420");
		// Hold on the first word, then drag over the second: "Morning rounds".
		String menu = phone.command("swipe 40 125 200 125 6000");
		assertTrue(menu, menu.contains("\"Web\""));
		String web = tapText(phone, "Web");
		assertTrue(web, web.contains("outside intent: http://www.google.com/search?ie=UTF-8&q=Morning+rounds"));
		phone.command("swipe 40 125 200 125 6000");
		String search = tapText(phone, "Search");
		assertTrue(search, search.contains("started MrswActivitySearch"));
		assertTrue(search, search.contains("Morning rounds"));
	}

	@Test
	public void slideshowPagesThroughItsImages() {
		Device phone = openSample();
		turnTo(phone, 2);
		phone.command("tap 160 258");
		phone.command("wait 3000");
		FloatWindowImage window = shown(phone.topRoot(), FloatWindowImage.class);
		assertNotNull("no slideshow window", window);
		// The slides run right to left (spine right): slide 1 is the pager's last item, and a tap on
		// the window's left half shows the next slide, up to the third.
		assertEquals(2, page(window));
		for (int item : new int[] {1, 0, 0}) {
			phone.command("tap 80 250");
			assertEquals(item, page(window));
		}
	}

	@Test
	public void htmlPackageShowsItsPage() {
		Device phone = openSample();
		String page3 = turnTo(phone, 3);
		phone.command("tap 160 120");
		String window = phone.command("wait 3000");
		assertNotNull("no HTML window", shown(phone.topRoot(), FloatWindowWeb.class));
		// The page's inline object shows the same package; the window adds its own view of it.
		String loaded = "EmbeddedWebView <file:///";
		assertEquals(window, count(page3, loaded) + 1, count(window, loaded));
		assertTrue(window, window.contains("/assets/html/package.zip/index.html>"));
	}

	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void linksGoOutAsIntentsAndPageLinksMoveTheViewer() {
		Device phone = openSample();
		String http = phone.command("tap 235 98");
		assertTrue(http, http.contains("outside intent: http://www.example.com/clinic"));
		turnTo(phone, 2);
		String mail = phone.command("tap 85 98");
		assertTrue(mail, mail.contains("outside intent: mailto:desk@example.com"));
		String tel = phone.command("tap 235 98");
		assertTrue(tel, tel.contains("outside intent: tel:+15555550123"));
		phone.command("swipe 260 250 60 250");
		phone.command("wait 1500");
		phone.command("tap 85 98");
		String bars = phone.bars(true);
		assertTrue(bars, bars.contains("\"Page 4\""));
	}

	@Test
	public void panelRegionOpensThePanelWindowAndStepsThroughItsPanels() {
		Device phone = openSample();
		turnTo(phone, 4);
		phone.command("tap 160 110");
		phone.command("wait 1500");
		assertNotNull("no panel window", shown(phone.topRoot(), PanelWindowView.class));
		// Spine right: the screen's left fifth steps to the next panel. Three panels, then the end.
		String second = phone.command("tap 30 240");
		String third = phone.command("tap 30 240");
		assertFalse(second + third, (second + third).contains("[toast]"));
		String end = phone.command("tap 30 240");
		assertTrue(end, end.contains("[toast] This is the last panel."));
		assertNull(shown(phone.topRoot(), PanelWindowView.class));
	}

	@Test
	public void articleWithMissingFilesEndsInTheErrorMessage() {
		Device phone = openSample();
		turnTo(phone, 6);
		phone.command("tap 160 300");
		String error = phone.command("wait 3000");
		assertTrue(error, error.contains("#message AppCompatTextView \"An error occurred :-20221\""));
	}
}
