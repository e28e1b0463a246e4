package jp.co.dalvozo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import device.FolderSite;
import device.Internet;
import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.viewer.AppPreferences;

/**
 * The library's content flow from the app's start: downloading the sample, reading it online while
 * its pages cache, the errors of a refusing server or a broken content, and an imported content's
 * key check. The sample's server holds page images back where a test needs the caching to be seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFlowTest {
	private static final String SAMPLE = "MCComic/Give_My_Regards_to_Black_Jack";

	/** Runs the commands one after another and returns the screen after the last. */
	private static String run(Device phone, String... commands) {
		String screen = null;
		for (String command : commands) {
			screen = phone.command(command);
		}
		return screen;
	}

	/**
	 * Starts the phone with the sample's server holding each page image back until the latch opens
	 * (a slow network), and brings up the sample's menu from a clean list: the phone keeps the app's
	 * process, and so its open databases, from earlier tests, so the person first deletes all caches.
	 */
	private static Device sampleMenuWithHeldPages(final CountDownLatch pages) {
		Device phone = Device.launch();
		final FolderSite site = new FolderSite(Device.CONTENTS, "viewer", "PASSWORD_PLACEHOLDER");
		Internet.site("samples.example", exchange -> {
			if (exchange.getRequestURI().getPath().contains("/pages/")) {
				try {
					pages.await(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			site.handle(exchange);
		});
		run(phone, "wait 1500", "click showcase_button", "menu menu_action_main_delete_all", "button positive", "wait 500",
				"menu menu_action_main_remote");
		return phone;
	}

	/**
	 * Lets the viewer open, skips its one-time tutorial if it shows, lets the bars slide away and
	 * taps the page to bring them back. Returns the viewer's screen.
	 */
	private static String showViewerBars(Device phone) {
		return run(phone, "wait 3000", "click mrsw_button_skip", "wait 1500", "tap 160 240");
	}

	@Test
	public void downloadShowsItsProgressAndCancels() {
		CountDownLatch pages = new CountDownLatch(1);
		Device phone = sampleMenuWithHeldPages(pages);
		String progress = phone.command("button negative");
		assertTrue(progress, progress.contains("#progress_number") && progress.contains("\"Cancel\""));
		String cancelled = phone.command("button negative");
		pages.countDown();
		assertTrue(cancelled, cancelled.contains("[toast] Download was cancelled."));
		String row = phone.command("wait 1000");
		assertTrue(row, row.contains("#text_cache_state TextView \"") && !row.contains("100%"));

		String done = run(phone, "menu menu_action_main_remote", "button negative");
		assertTrue(done, done.contains("[toast] Download finished."));
		row = phone.command("wait 1000");
		assertTrue(row, row.contains("#text_cache_state TextView \"100%  33 / 33\""));
	}

	@Test
	public void readOnlineCachesThePagesBehindTheViewer() {
		CountDownLatch pages = new CountDownLatch(1);
		Device phone = sampleMenuWithHeldPages(pages);
		phone.command("button positive");
		String caching = showViewerBars(phone);
		pages.countDown();
		assertTrue(caching, caching.contains("== MrswActivityMain") && caching.contains("#mrsw_menu_cache_progress"));
		String cached = run(phone, "wait 2000", "tap 160 240", "tap 160 240");
		assertTrue(cached, cached.contains("#mrsw_menu_top") && !cached.contains("#mrsw_menu_cache_progress"));
		String list = phone.command("back");
		assertTrue(list, list.contains("#text_cache_state TextView \"100%  33 / 33\""));
	}

	/** Opening a content that is already complete marks only that content's caching complete. */
	@Test
	public void downloadAfterReadingACompleteContentRecordsItsCacheState() {
		Device phone = Device.launch();
		run(phone, "wait 1500", "click showcase_button", "menu menu_action_main_remote", "button negative",
				"menu menu_action_main_remote", "button positive");
		showViewerBars(phone);
		String deleting = run(phone, "back", "wait 1000", "longtap 160 120", "tap 144 144");
		assertTrue(deleting, deleting.contains("#button1"));
		String done = run(phone, "button positive", "menu menu_action_main_remote", "button negative");
		assertTrue(done, done.contains("[toast] Download finished."));
		String row = phone.command("wait 1000");
		assertTrue(row, row.contains("#text_cache_state TextView \"100%  33 / 33\""));
	}

	@Test
	public void refusedPasswordAndBrokenIssueXmlEndInErrors() throws IOException {
		Device phone = Device.launch();
		Internet.site("samples.example", new FolderSite(Device.CONTENTS, "viewer", "another password"));
		String refused = run(phone, "wait 1500", "click showcase_button", "menu menu_action_main_remote", "button positive", "wait 3000");
		assertTrue(refused, refused.contains("#message AppCompatTextView \"エラーが発生しました:-202"));
		phone.command("button positive");

		Path root = Files.createTempDirectory("broken");
		Path from = new File(Device.CONTENTS, SAMPLE).toPath();
		Files.createDirectories(root.resolve(SAMPLE).getParent());
		for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
			Files.copy(path, root.resolve(SAMPLE).resolve(from.relativize(path).toString()));
		}
		Files.write(root.resolve(SAMPLE).resolve("issue.xml"), "<morissue><sheets><sheet".getBytes(StandardCharsets.UTF_8));
		Internet.site("samples.example", new FolderSite(root.toFile(), "viewer", "PASSWORD_PLACEHOLDER"));
		String broken = run(phone, "menu menu_action_main_remote", "button positive", "wait 3000");
		assertTrue(broken, broken.contains("#message AppCompatTextView \"The content could not be opened.\""));
		assertFalse(refused + broken, (refused + broken).contains("started MrswActivityMain"));
	}

	@Test
	public void importedContentRefusesATimedKeyAndOpensBehindTheCheck() {
		Device phone = Device.launch();
		File epubxf = new File(Device.download(), "Give_My_Regards_to_Black_Jack.epubxf");
		String key = run(phone, "wait 1500", "click showcase_button", "click menu_action_main_select_file", "answer ok " + epubxf);
		assertTrue(key, key.contains("\"Enter license key\""));
		String refused = run(phone, "type input_key ABCD-1234-EFGH", "button positive");
		assertTrue(refused, refused.contains("#message AppCompatTextView \"The license key is not valid.\""));
		assertFalse(refused, refused.contains("started MrswActivityMain"));
		phone.command("button positive");

		// Behind the key check: the library opens the import as MainActivity.onCacheCleared calls it.
		String url = "file://" + epubxf;
		String contentId = Integer.toHexString(new File(url).getName().hashCode());
		List<Integer> results = new ArrayList<>();
		int code = MCComicLibrary.getInstance().showViewer(phone.topActivity(), 4097, contentId, new MCODocumentRoot(url, 0, null, null),
				AppPreferences.getInstance(phone.topActivity()).isLoadingTrial(), results::add);
		assertEquals(0, code);
		String viewer = showViewerBars(phone);
		assertTrue(viewer, viewer.contains("== MrswActivityMain") && viewer.contains("\"Page 1\""));
		String list = phone.command("back");
		assertTrue(list, list.contains("#text_content_id TextView \"" + contentId + "\"") && !list.contains("#message"));
		assertEquals("[1]", results.toString());
	}
}
