package jp.co.dalvozo.viewer.functions.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import device.Internet;
import device.TweetSite;
import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.AppPreferences;

/**
 * Tweets on the sample's pages, from the app's start, with tweets enabled as a caller of the library
 * enables them (the app's own build leaves them off) and the tweet service's stand-in behind them.
 * Native graphics, as the phone's own: the drawer, where the tweet settings are, slides open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetTest {
	private static final String SERVICE = "tweet.callback.example";
	/** The book code under which the service keeps the sample's tweets: the issue id the viewer is given. */
	private static final String BOOK = "YOUR_CONSUMER_KEY";
	private static final String[] PAGES = {"1", "2", "3", "4", "5", "6"};

	@Test
	public void signInAndOutFromTheTweetSettings() {
		Device phone = viewer("signin", null);
		String settings = signedOutSettings(phone);
		assertTrue(settings, settings.contains("#mrsw_button_login AppCompatButton \"Log in\""));
		String cancelled = run(phone, "click mrsw_button_login", "link Cancel");
		assertTrue(cancelled, cancelled.contains("finished MrswActivityTweetOauth") && !cancelled.contains("[toast]"));

		settings(phone);
		String signedIn = skipTutorial(phone, run(phone, "click mrsw_button_login", "link Authorize app", "wait 1000"));
		assertTrue(signedIn, signedIn.contains("== MrswActivityMain"));
		settings = settings(phone);
		assertTrue(settings, settings.contains("\"@sample_reader\"") && settings.contains("#mrsw_button_logout"));
		String asked = phone.command("click mrsw_button_logout");
		assertTrue(asked, asked.contains("\"Log out of Twitter?\""));
		String out = phone.command("button positive");
		assertTrue(out, out.contains("[toast] Logged out.") && out.contains("#mrsw_button_login"));

		// the service refuses: its callback page hands back no account
		Internet.site(SERVICE, new TweetSite(null, PAGES));
		String refused = run(phone, "click mrsw_button_login", "link Authorize app");
		assertTrue(refused, refused.contains("[toast] Could not sign in to Twitter. Please try again later."));
		assertFalse(settings(phone).contains("@sample_reader"));
	}

	@Test
	public void postATweetAtALongTappedPoint() {
		Device phone = viewer("post", null);
		signedOutSettings(phone);
		phone.command("back");
		// not signed in: the long tap asks for it first
		String asked = phone.command("longtap 100 200");
		assertTrue(asked, asked.contains("\"Log in to Twitter to read and post tweets on the pages.\""));
		skipTutorial(phone, run(phone, "button positive", "link Authorize app", "wait 1000"));

		phone.command("longtap 100 200");
		String input = phone.command("click mrsw_view_balloon");
		assertTrue(input, input.contains("\"@sample_reader\"") && input.contains("\"Post\" (disabled)"));
		String empty = phone.command("menu mrsw_action_post");
		assertTrue(empty, empty.contains("#mrsw_edittext_input") && !empty.contains("[toast]"));
		String typed = phone.command("type mrsw_edittext_input Lovely page");
		assertTrue(typed, typed.contains("\"Post\"") && !typed.contains("(disabled)"));
		String posted = run(phone, "menu mrsw_action_post", "wait 1000");
		assertFalse(posted, posted.contains("#mrsw_edittext_input"));
		String balloon = phone.command("tap 100 200");
		assertTrue(balloon, balloon.contains("\"@sample_reader\"") && balloon.contains("\"Lovely page\""));

		// the service no longer knows the account
		Internet.site(SERVICE, new TweetSite(null, PAGES));
		run(phone, "tap 100 200", "longtap 200 300");
		phone.command("click mrsw_view_balloon");
		String failed = run(phone, "type mrsw_edittext_input Again", "menu mrsw_action_post", "wait 1000");
		assertTrue(failed, failed.contains("\"The tweet could not be posted.\""));
	}

	@Test
	public void pagesShowTheirTweetsAndTheTimelineGoesToThem() {
		TweetSite service = new TweetSite("sample_reader", PAGES)
				.tweet(BOOK, "1", "0.5x0.5", "jack_fan", "Great opening!")
				.tweet(BOOK, "2", "0.5x0.5", "clinic_nurse", "The corridor scene");
		Device phone = viewer("pages", service);
		String balloon = phone.command("tap 160 235");
		assertTrue(balloon, balloon.contains("\"@jack_fan\"") && balloon.contains("\"Great opening!\""));
		phone.command("tap 160 235");

		String timeline = run(phone, "click mrsw_fab_main", "click mrsw_floating_action_menu_button_tweet", "click mrsw_button_timeline");
		assertTrue(timeline, timeline.contains("\"Tweets on this page\"") && timeline.contains("\"@jack_fan\"")
				&& timeline.contains("\"@clinic_nurse\""));
		// a refresh that the service answers late, and with nothing, after the timeline has closed
		Internet.site(SERVICE, exchange -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		run(phone, "swipe 160 150 160 420 500", "back");
		String late = phone.command("wait 3000");
		assertTrue(late, late.startsWith("== MrswActivityMain"));
		Internet.site(SERVICE, service);
		phone.command("click mrsw_button_timeline");
		String author = phone.command("click mrsw_image_go_to_twitter 2");
		assertTrue(author, author.contains("outside intent: https://twitter.com/jack_fan"));

		String moved = run(phone, "click mrsw_button_timeline", "click mrsw_text_tweet 1", "wait 1000");
		assertTrue(moved, moved.contains("#mrsw_text_tweet AppCompatTextView \"The corridor scene\""));
		String page = run(phone, "tap 160 235", "click mrsw_button_stash_away", "tap 160 145");
		assertTrue(page, page.contains("\"Page 2\""));
	}

	@Test
	public void theTweetSwitchTogglesTheTweetLayer() {
		Device phone = viewer("layer", new TweetSite("sample_reader", PAGES).tweet(BOOK, "1", "0.5x0.5", "jack_fan", "Great opening!"));
		String toolbar = run(phone, "click mrsw_fab_main", "click mrsw_floating_action_menu_button_tweet");
		assertTrue(toolbar, toolbar.contains("#mrsw_button_timeline") && toolbar.contains("#mrsw_layout_tweet_account"));
		phone.command("click mrsw_button_stash_away");

		for (boolean shown : new boolean[] {false, true}) {
			settings(phone);
			String closed = run(phone, "click mrsw_switch_tweet", "back");
			assertEquals(closed, shown, closed.contains("#mrsw_fab_main"));
			String tapped = phone.command("tap 160 235");
			assertEquals(tapped, shown, tapped.contains("\"Great opening!\""));
			// closes the balloon, or hides the bars that the tap brought
			phone.command("tap 160 235");
		}
	}

	// ======================================================================

	/**
	 * The phone started, its first-run tutorial closed, and the sample opened in the viewer with
	 * tweets enabled, as MainActivity.onCacheCleared opens it when its build enables them; the
	 * viewer's tutorial skipped and the bars slid away. The tweet service is the given stand-in, if any.
	 * Each test names the sample by an id of its own: the app's process, with its caches' state, outlives
	 * a test, while the phone's files do not.
	 */
	private static Device viewer(String contentId, TweetSite service) {
		Device phone = Device.launch();
		if (service != null) {
			Internet.site(SERVICE, service);
		}
		run(phone, "wait 1500", "click showcase_button");
		MCComicLibrary library = MCComicLibrary.getInstance();
		library.setTweetComponents("YOUR_CONSUMER_KEY", "https", "tweet.callback.example");
		MCODocumentRoot root = new MCODocumentRoot("http://samples.example/MCComic/Give_My_Regards_to_Black_Jack/", 80, "viewer", "PASSWORD_PLACEHOLDER");
		assertEquals(0, library.showViewer(phone.topActivity(), 4097, contentId, root,
				AppPreferences.getInstance(phone.topActivity()).isLoadingTrial(), result -> { }));
		skipTutorial(phone, phone.command("wait 3000"));
		phone.command("wait 1500");
		return phone;
	}

	/** Closes a first-run tutorial if one shows (the app's process, and so its settings, outlive a test). */
	private static String skipTutorial(Device phone, String screen) {
		return screen.contains("#mrsw_button_skip") ? phone.command("click mrsw_button_skip") : screen;
	}

	/** The tweet settings, signed out: a reader still signed in from before signs out first. */
	private static String signedOutSettings(Device phone) {
		String settings = settings(phone);
		return settings.contains("#mrsw_button_logout") ? run(phone, "click mrsw_button_logout", "button positive") : settings;
	}

	/** The tweet settings from the drawer, its first item here (the bars brought back first). */
	private static String settings(Device phone) {
		return run(phone, "tap 160 355", "menu mrsw_action_menu", "click mrsw_menu_drawer_section_item_title 1");
	}

	private static String run(Device phone, String... commands) {
		String screen = null;
		for (String command : commands) {
			screen = phone.command(command);
		}
		return screen;
	}
}
