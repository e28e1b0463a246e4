/*
 * Drives MCComicLibrary through its public calls, in the way another app would. The library is
 * first initialised on a cache folder under the external cache dir. The tests then cover bookmark
 * and reading-state sync, content data, downloads with cancellation, cache deletion, thumbnails,
 * search, the viewer with its options, and the error codes for uninitialised and bad calls.
 * Content is served over HTTP by a FolderSite registered with Internet for Device.CONTENTS, or
 * read from a zip of that same folder written to the Download folder. Asynchronous answers land on
 * a Caller listener, and await and pass wait for them by sleeping in 20 ms steps while idling the
 * Robolectric main looper.
 */
package jp.co.dalvozo.mccomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import device.Device;
import device.FolderSite;
import device.Internet;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.mccomic.interfaces.OnDownloadListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetContentDataListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetSearchResultsListener;
import jp.co.dalvozo.mccomic.interfaces.OnGetThumbnailListener;
import jp.co.dalvozo.mccomic.interfaces.OnShowViewerListener;
import jp.co.dalvozo.mccomic.parameters.MCOBookmarks;
import jp.co.dalvozo.mccomic.parameters.MCOBookmarksProperty;
import jp.co.dalvozo.mccomic.parameters.MCOContentData;
import jp.co.dalvozo.mccomic.parameters.MCODocumentRoot;
import jp.co.dalvozo.mccomic.parameters.MCODocumentState;
import jp.co.dalvozo.mccomic.parameters.MCOSearchResult;
import jp.co.dalvozo.mccomic.parameters.MCOThumbnail;

/**
 * MCComicLibrary as another app calls it, on the sample content from its stand-in server (and from
 * the .epubxf in the phone's Download folder).
 */
@RunWith(RobolectricTestRunner.class)
public class MCComicLibraryTest {
	/**
	 * Path of the sample below Device.CONTENTS. root() appends it to the HTTP base and epubxf()
	 * zips that folder, so both roots carry the same pages.
	 */
	private static final String SAMPLE = "MCComic/Give_My_Regards_to_Black_Jack";

	/** Sync data from another device: bookmarks on pages 2 and 4. */
	private static final String BOOKMARKS = "<?xml version='1.0' encoding='UTF-8' ?>"
			+ "<bookmarks version=\"1.0.0\" id=\"bm\" xmlns=\"http://www.publisher.example/2010/issue/bookmarks\">"
			+ "<page id=\"2\"><enabled>yes</enabled><agent>tablet</agent><date>2024/01/02 10:00:00</date>"
			+ "<description>corridor</description><pageNumber>2</pageNumber><img src=\"thumbnails/t2.png\" type=\"image/png\" /></page>"
			+ "<page id=\"4\"><enabled>yes</enabled><agent>tablet</agent><date>2024/01/02 10:05:00</date>"
			+ "<description>panels</description><pageNumber>4</pageNumber><img src=\"thumbnails/t4.png\" type=\"image/png\" /></page>"
			+ "</bookmarks>";

	/** Sync data from another device: it was last reading page 6. */
	private static final String STATE = "<?xml version='1.0' encoding='UTF-8' ?>"
			+ "<state version=\"1.0.0\" id=\"state\" xmlns=\"http://www.publisher.example/2010/issue/state\">"
			+ "<page id=\"6\"><pageNumber>6</pageNumber></page></state>";

	/**
	 * Ad page given to setAdvertisementComponents. The viewer test expects exactly one shown
	 * WebView whose last loaded URL is this one.
	 */
	private static final String AD = "http://dev.ads.example/files/ad/10001/adcom320x50.html";

	@Test
	public void bookmarksComeFromSyncDataAndAreDisabledAndDeleted() {
		MCComicLibrary library = library();
		// A result of 0 means the sync data was accepted. The bookmarks are stored under the
		// content id bm.
		assertEquals(0, library.setBookmarks("bm", BOOKMARKS.getBytes(StandardCharsets.UTF_8)));
		MCOBookmarks bookmarks = library.getBookmarks("bm");
		// marks renders each bookmark as pageId:enabled:comment, so both pages of BOOKMARKS read
		// back in order.
		assertEquals("2:yes:corridor 4:yes:panels", marks(bookmarks));

		// Disables only the first bookmark (page 2), found through its document state. Page 4
		// stays enabled.
		assertEquals(0, library.disableBookmarkByOne("bm", bookmarks.getProperties()[0].getDocumentState()));
		// Sync data taken while only page 2 is disabled. Setting it back below restores exactly
		// that mix over the all-disabled list.
		byte[] synced = library.getBookmarks("bm").getSyncFormatData();
		assertEquals("2:no:corridor 4:yes:panels", marks(library.getBookmarks("bm")));
		// Disabling by content turns off every bookmark of bm, including the one already off.
		assertEquals(0, library.disableBookmarkByContent("bm"));
		assertEquals("2:no:corridor 4:no:panels", marks(library.getBookmarks("bm")));
		// what getBookmarks handed out syncs back in
		assertEquals(0, library.setBookmarks("bm", synced));
		assertEquals("2:no:corridor 4:yes:panels", marks(library.getBookmarks("bm")));
		// Deleting by content leaves bm with no bookmarks at all, not just disabled ones.
		assertEquals(0, library.deleteBookmarkByContent("bm"));
		assertEquals("", marks(library.getBookmarks("bm")));
	}

	@Test
	public void readingStateOpensTheViewerThereAndFollowsTheReader() {
		Device phone = phone();
		MCComicLibrary library = library();
		// Page 3 is stored as the reading state before the viewer opens, so the viewer starts
		// there instead of page 1.
		assertEquals(0, library.setDocumentState("state", state("3", 3)));
		assertEquals(0, library.showViewer(phone.topActivity(), 1, "state", root(), false, new Caller()));
		String viewer = viewer(phone);
		assertTrue(viewer, viewer.contains("\"Page 3\""));
		// A flick to the right moves forward one page, from 3 to 4. back then closes the viewer,
		// and the lines below read the state it left.
		phone.command("swipe 60 240 260 240");
		phone.command("back");

		// The library's state now follows the reader: page id 4, page number 4, and the same page
		// element in its sync-format bytes.
		MCODocumentState read = library.getDocumentState("state");
		assertEquals("4", read.getPageId());
		assertEquals(4, library.getPageNumber(read));
		assertTrue(new String(read.getSyncFormatData(), StandardCharsets.UTF_8).contains("<page id=\"4\"><pageNumber>4</pageNumber>"));
		// Incoming sync data replaces the local state, so the page number becomes 6 from STATE.
		assertEquals(0, library.setDocumentState("state", STATE.getBytes(StandardCharsets.UTF_8)));
		assertEquals(6, library.getPageNumber(library.getDocumentState("state")));
	}

	@Test
	public void contentDataDownloadAndCacheDeletion() {
		MCComicLibrary library = library();
		// answered returns once onGetContentData has fired. The title and author checked are from
		// the MCOContentData handed to the listener.
		Caller data = answered(new Caller(), library, "cache", root());
		assertEquals("Give My Regards to Black Jack (sample)", data.data.getTitle());
		assertEquals("Sample Author", data.data.getAuthor());
		// Progress is 0 after fetching content data alone, because no content files are downloaded
		// yet.
		assertEquals(0, library.getContentCacheProgress("cache"));

		Caller stopped = new Caller();
		// The listener cancels when a progress update reports count 5, so only part of the files
		// arrive.
		stopped.cancelAt = 5;
		assertEquals(0, library.downloadContentFiles("cache", root(), false, stopped));
		// A cancelled download answers -10000, and the progress it leaves is strictly between 0
		// and 100.
		assertEquals(-10000, await(stopped).result);
		int part = library.getContentCacheProgress("cache");
		assertTrue("progress " + part, part > 0 && part < 100);
		// A second, uncancelled download answers 0 and brings progress to 100.
		Caller download = new Caller();
		assertEquals(0, library.downloadContentFiles("cache", root(), false, download));
		assertEquals(0, await(download).result);
		assertEquals(100, library.getContentCacheProgress("cache"));

		// a second content, from the .epubxf, has its data cached too
		answered(new Caller(), library, "file", epubxf());
		// Each content id gets its own folder under cacheRoot(), so one can be seen removed while
		// the other stays.
		File cache = new File(cacheRoot());
		assertTrue(new File(cache, "cache").isDirectory() && new File(cache, "file").isDirectory());
		// Both contents get a reading state on page 2, so the two kinds of deletion can be told
		// apart by what survives.
		library.setDocumentState("cache", state("2", 2));
		library.setDocumentState("file", state("2", 2));

		// false keeps the reading state; the one-argument form (true) deletes it as well
		assertEquals(0, library.deleteContentCache("cache", false));
		assertEquals(0, library.getContentCacheProgress("cache"));
		assertFalse(new File(cache, "cache").exists());
		assertTrue(new File(cache, "file").isDirectory());
		assertEquals("2", library.getDocumentState("cache").getPageId());
		// The one-argument form also clears the reading state, whose page id then reads back
		// empty.
		assertEquals(0, library.deleteContentCache("cache"));
		assertEquals("", library.getDocumentState("cache").getPageId());
		// deleteAllContentCache(false) removes every content folder but keeps their reading
		// states. The no-argument form then clears those too.
		assertEquals(0, library.deleteAllContentCache(false));
		assertFalse(new File(cache, "file").exists());
		assertEquals("2", library.getDocumentState("file").getPageId());
		assertEquals(0, library.deleteAllContentCache());
		assertEquals("", library.getDocumentState("file").getPageId());
	}

	@Test
	public void thumbnailsComeFromTheServerAndTheFile() {
		MCComicLibrary library = library();
		// A known thumbnail path answers 0 with a 90x120 bitmap, whether read over HTTP or from
		// the zipped file.
		assertEquals("0 90x120", thumbnail(library, "thumbs", root(), "thumbnails/t2.png"));
		assertEquals("0 90x120", thumbnail(library, "thumbs-file", epubxf(), "thumbnails/t6.png"));
		// t9 answers -20221 with a null bitmap, where t2 and t6 give pictures.
		assertEquals("-20221 null", thumbnail(library, "thumbs", root(), "thumbnails/t9.png"));

		// A downloaded file that has gone gives nothing, however often it is asked.
		MCODocumentRoot gone = new MCODocumentRoot("file://" + new File(Device.download(), "gone.epubxf").getAbsolutePath(), 0, "", "");
		// Asked twice under the same content id, both answers are -20223, so the first failure
		// leaves nothing for the second call to return.
		assertEquals("-20223 null", thumbnail(library, "thumbs-gone", gone, "thumbnails/t6.png"));
		assertEquals("-20223 null", thumbnail(library, "thumbs-gone", gone, "thumbnails/t6.png"));
	}

	@Test
	public void searchFindsThePagesAndACancelledSearchReportsNothing() {
		MCComicLibrary library = library();
		Caller cancelled = new Caller();
		// This search is cancelled at once and then given a second of looper time. Its listener
		// must get no hits and never be marked done.
		assertEquals(0, library.getSearchResults("search", root(), "lantern", cancelled));
		library.cancelGetSearchResults();
		pass(1000);

		Caller caller = new Caller();
		// The word is given in capitals and still matches the lowercase text, on two pages: 2 and
		// 5.
		assertEquals(0, library.getSearchResults("search", root(), "LANTERN", caller));
		assertEquals(0, await(caller).result);
		assertTrue(cancelled.hits.isEmpty() && !cancelled.done);
		assertEquals(2, caller.hits.size());
		MCOSearchResult first = caller.hits.get(0);
		assertEquals("2", first.getDocumentState().getPageId());
		// The result text ends at the matched phrase, and getResultTextMain holds the match itself
		// in the text's own case.
		assertTrue(first.getResultText(), first.getResultText().endsWith("a flickering lantern"));
		assertEquals("lantern", first.getResultTextMain());
		assertEquals("5", caller.hits.get(1).getDocumentState().getPageId());
		// Each result carries thumbnails, and the first one's list includes page 2's picture.
		List<String> thumbnails = new ArrayList<>();
		for (MCOThumbnail thumbnail : first.getThumbnailList()) {
			thumbnails.add(thumbnail.getImagePath());
		}
		assertTrue(thumbnails.toString(), thumbnails.contains("thumbnails/t2.png"));
	}

	@Test
	public void viewerOptionsShowInTheViewer() {
		Device phone = phone();
		MCComicLibrary library = library();
		// This colour is read back later from the viewer layout's ColorDrawable.
		library.setScreenBackgroundColor(0xFF2E7D32);
		// @@(query)@@ marks where the chosen word goes. The dictionary and web taps below expect
		// an intent starting with the URI up to that marker.
		library.setServiceUriWebSearch("http://search.example/find?q=@@(query)@@");
		library.setServiceUriDictionary("http://dictionary.example/look?word=@@(query)@@");
		library.setEnabledEditor(true);
		library.setEnabledAudioController(true);
		library.setEnabledSpeech(false);
		library.setEnabledLogging(true);
		// Only the URL of these ad settings is checked later, as the one shown WebView that loaded
		// it.
		library.setAdvertisementComponents(5, 320, 50, AD);
		String watermark = new File(Device.CONTENTS, SAMPLE + "/images/cover.png").getAbsolutePath();
		// The watermark is given as a file path here, and MrswLibraryManager hands it back as the
		// resource's path.
		library.setWatermarkingResource(watermark);
		assertEquals(0, library.showViewer(phone.topActivity(), 1, "options", root(), false, new Caller()));
		viewer(phone);

		// Looked up in the top activity, which is the viewer once viewer() has returned.
		View layout = phone.topActivity().findViewById(jp.co.dalvozo.library.R.id.mrsw_layout_activity_view);
		assertEquals(0xFF2E7D32, ((ColorDrawable) layout.getBackground()).getColor());
		assertEquals(Arrays.asList(AD), shownPages(phone.topRoot(), AD, new ArrayList<String>()));
		assertEquals(watermark, MrswLibraryManager.getInstance().getWatermarkingResource().getPath());
		// the editor's notes in the navigation screen
		phone.command("click mrsw_menu_bottom_button_navigation");
		android.support.design.widget.TabLayout tabs = phone.topActivity().findViewById(jp.co.dalvozo.library.R.id.mrsw_widget_tablayout);
		assertEquals("Notes", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
		phone.command("up");

		// the search services on text chosen in the page's text window (the bars slid away first)
		phone.command("tap 160 355");
		phone.command("tap 160 420");
		phone.command("wait 1500");
		// A long tap on the page text opens the selection menu, which lists Dictionary among its
		// actions.
		String menu = phone.command("longtap 100 300");
		assertTrue(menu, menu.contains("\"Dictionary\""));
		String dictionary = tap(phone, "Dictionary");
		// The tap leaves the app with an intent whose URL begins with the dictionary URI up to its
		// query marker.
		assertTrue(dictionary, dictionary.contains("outside intent: http://dictionary.example/look?word="));
		phone.command("longtap 100 300");
		String web = tap(phone, "Web");
		assertTrue(web, web.contains("outside intent: http://search.example/find?q="));
	}

	@Test
	public void callsAnswerNotInitialisedAndBadParameterAsDocumented() {
		// dispose resets the singleton, so every call below meets an uninitialised library and
		// answers -20102.
		MCComicLibrary.getInstance().dispose();
		MCComicLibrary library = MCComicLibrary.getInstance();
		byte[] sync = BOOKMARKS.getBytes(StandardCharsets.UTF_8);
		MCODocumentState page = state("1", 1);
		Caller caller = new Caller();
		codes(-20102, library.setBookmarks("e", sync), library.disableBookmarkByOne("e", page),
				library.disableBookmarkByContent("e"), library.deleteBookmarkByContent("e"),
				library.setDocumentState("e", page), library.setDocumentState("e", sync),
				library.getContentData("e", root(), caller), library.downloadContentFiles("e", root(), false, caller),
				library.deleteContentCache("e"), library.deleteContentCache("e", false),
				library.deleteAllContentCache(), library.deleteAllContentCache(false),
				library.getThumbnail("e", root(), "thumbnails/t1.png", caller),
				library.getSearchResults("e", root(), "calm", caller), library.showViewer(null, 1, "e", root(), false, caller));
		// Calls that return a number rather than a status give -1 instead. The getters return
		// empty objects, not null.
		codes(-1, library.getContentCacheProgress("e"), library.getPageNumber(page));
		assertNull(library.getBookmarks("e").getProperties());
		assertEquals("", library.getDocumentState("e").getPageId());

		Context app = RuntimeEnvironment.getApplication();
		// initialize itself rejects a null context or an empty cache path with -20101.
		codes(-20101, library.initialize(null, cacheRoot()), library.initialize(app, ""));
		assertEquals(0, library.initialize(app, cacheRoot()));
		// Once the library is initialised, each of these gives -20101: empty content ids, null or
		// page-less document states, a blank MCODocumentRoot, a null root or listener, an empty
		// thumbnail path or search word, and a null activity.
		codes(-20101, library.setBookmarks("", sync), library.disableBookmarkByOne("e", null),
				library.disableBookmarkByOne("e", new MCODocumentState("")), library.disableBookmarkByContent(""),
				library.deleteBookmarkByContent(""), library.setDocumentState("", page), library.setDocumentState("e", (MCODocumentState) null),
				library.setDocumentState("", sync), library.getContentData("e", null, caller), library.getContentData("e", root(), null),
				library.downloadContentFiles("", root(), false, caller), library.downloadContentFiles("e", new MCODocumentRoot(), false, caller),
				library.deleteContentCache(""), library.deleteContentCache("", false),
				library.getThumbnail("e", root(), "", caller), library.getSearchResults("e", root(), "", caller),
				library.showViewer(null, 1, "e", root(), false, caller));
		// Sync data of the wrong kind, or not XML at all, gives -20220. The cases are an empty
		// bookmarks element, state XML given as bookmarks, bookmarks given as a state, and plain
		// text.
		codes(-20220, library.setBookmarks("e", "<bookmarks/>".getBytes(StandardCharsets.UTF_8)),
				library.setBookmarks("e", STATE.getBytes(StandardCharsets.UTF_8)), library.setDocumentState("e", sync),
				library.setDocumentState("e", "not xml".getBytes(StandardCharsets.UTF_8)));
		// An empty content id, or a state whose page number is 0, also makes these calls give -1.
		codes(-1, library.getContentCacheProgress(""), library.getPageNumber(state("1", 0)));
		// Half a second of looper time shows that no rejected call ever answered the shared
		// Caller.
		pass(500);
		assertFalse(caller.done);
	}

	// ======================================================================

	/** The phone started, its first-run tutorial closed. */
	private static Device phone() {
		Device phone = Device.launch();
		// Gives the first-run tutorial time to appear, so its button can be clicked.
		phone.command("wait 1500");
		phone.command("click showcase_button");
		return phone;
	}

	/**
	 * Waits for the viewer, closes its first-run tutorial if it shows, and once the bars have slid
	 * away taps an empty spot of the page to bring them back; returns that screen.
	 */
	private static String viewer(Device phone) {
		// The skip button shows only on a first viewer run, so it is clicked only when the screen
		// listing after 3 s names it.
		if (phone.command("wait 3000").contains("#mrsw_button_skip")) {
			phone.command("click mrsw_button_skip");
		}
		phone.command("wait 1500");
		return phone.command("tap 160 355");
	}

	/** What a caller does first, as MainActivity does: the library on a cache folder. */
	private static MCComicLibrary library() {
		// Serves Device.CONTENTS for the host of root() and expects the same user and password
		// that root() sends.
		Internet.site("samples.example", new FolderSite(Device.CONTENTS, "viewer", "PASSWORD_PLACEHOLDER"));
		// cacheRoot() lies under the external cache dir, which is reported as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MCComicLibrary library = MCComicLibrary.getInstance();
		// A non-zero result stops the test here, before any call relies on an initialised library.
		assertEquals(0, library.initialize(RuntimeEnvironment.getApplication(), cacheRoot()));
		return library;
	}

	private static String cacheRoot() {
		File external = RuntimeEnvironment.getApplication().getExternalCacheDir();
		// The same path is given to initialize and searched for per-content folders in the cache
		// test.
		return MCComicLibrary.appendPathStrings(external.getAbsolutePath(), "mrsw_cache");
	}

	private static MCODocumentRoot root() {
		// Port 80 and the credentials match the site registered in library().
		return new MCODocumentRoot("http://samples.example/" + SAMPLE + "/", 80, "viewer", "PASSWORD_PLACEHOLDER");
	}

	/** The sample as the .epubxf in the phone's Download folder. */
	private static MCODocumentRoot epubxf() {
		File file = new File(Device.download(), "Give_My_Regards_to_Black_Jack.epubxf");
		Device.zip(new File(Device.CONTENTS, SAMPLE), file);
		return new MCODocumentRoot("file://" + file.getAbsolutePath(), 0, "", "");
	}

	private static MCODocumentState state(String pageId, int pageNumber) {
		MCODocumentState state = new MCODocumentState(pageId);
		state.setPageNumber(pageNumber);
		return state;
	}

	private static String marks(MCOBookmarks bookmarks) {
		StringBuilder out = new StringBuilder();
		for (MCOBookmarksProperty property : bookmarks.getProperties()) {
			// For example, BOOKMARKS reads back as 2:yes:corridor 4:yes:panels.
			out.append(out.length() > 0 ? " " : "").append(property.getDocumentState().getPageId())
					.append(property.isEnabled() ? ":yes:" : ":no:").append(property.getComment());
		}
		return out.toString();
	}

	private static void codes(int expected, int... codes) {
		int[] all = new int[codes.length];
		Arrays.fill(all, expected);
		// Compared as strings, so a failure shows every returned code beside the expected one and
		// reveals which call differed.
		assertEquals(Arrays.toString(all), Arrays.toString(codes));
	}

	/** Lets time pass: background tasks run and the main looper hands their results on. */
	private static void pass(long ms) {
		// Real sleeps let background threads progress, and idling the main looper 20 ms per step
		// delivers their callbacks. An interrupt restores the flag and the loop goes on.
		for (long passed = 0; passed < ms; passed += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	/** getContentData, answered. */
	private static Caller answered(Caller caller, MCComicLibrary library, String contentId, MCODocumentRoot root) {
		assertEquals(0, library.getContentData(contentId, root, caller));
		return await(caller);
	}

	/** getThumbnail's answer: the result and the picture's size. */
	private static String thumbnail(MCComicLibrary library, String contentId, MCODocumentRoot root, String path) {
		Caller caller = new Caller();
		assertEquals(0, library.getThumbnail(contentId, root, path, caller));
		Bitmap bitmap = await(caller).bitmap;
		return caller.result + " " + (bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private static Caller await(Caller caller) {
		// At most 1000 rounds of 20 ms, about 20 s, before failing with no answer.
		for (int i = 0; i < 1000 && !caller.done; i++) {
			pass(20);
		}
		assertTrue("no answer from the library", caller.done);
		return caller;
	}

	/** The shown web pages (by the URL they load) under a view. */
	private static List<String> shownPages(View view, String url, List<String> found) {
		// Counts only a WebView that is shown and whose last loaded URL is the given one.
		if (view instanceof WebView && view.isShown() && url.equals(Shadows.shadowOf((WebView) view).getLastLoadedUrl())) {
			found.add(url);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shownPages(((ViewGroup) view).getChildAt(i), url, found);
			}
		}
		return found;
	}

	/** Taps the middle of the shown text in the top window, as a person does. */
	private static String tap(Device phone, String text) {
		TextView view = shownText(phone.topRoot(), text);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return phone.command("tap " + (at[0] + view.getWidth() / 2) + " " + (at[1] + view.getHeight() / 2));
	}

	private static TextView shownText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		// The loop condition also checks for ViewGroup, so a leaf view has no children visited.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A caller's listener: keeps what the library hands back. */
	private static final class Caller implements OnGetContentDataListener, OnDownloadListener,
			OnGetThumbnailListener, OnGetSearchResultsListener, OnShowViewerListener {
		/**
		 * Polled by await. volatile makes a write from any thread visible to that loop.
		 */
		volatile boolean done;
		/**
		 * MIN_VALUE marks "no answer yet", apart from 0 and the negative codes the tests assert.
		 */
		int result = Integer.MIN_VALUE;
		/**
		 * -1 by default. A test sets the progress count at which the download is cancelled.
		 */
		int cancelAt = -1;
		MCOContentData data;
		Bitmap bitmap;
		final List<MCOSearchResult> hits = new ArrayList<>();

		@Override
		public void onGetContentData(String contentId, MCOContentData contentData) {
			data = contentData;
			done = true;
		}

		@Override
		public void onProgressUpdate(int totalCount, int count, String itemId) {
			// Cancels through the singleton, and the download then answers through onCallback with
			// its result.
			if (count == cancelAt) {
				MCComicLibrary.getInstance().cancelDownloadContentFiles();
			}
		}

		@Override
		public void onGetSearchResults(String contentId, ArrayList<MCOSearchResult> searchResults) {
			// Appended rather than replaced. done is set only by onCallback, not here.
			hits.addAll(searchResults);
		}

		@Override
		public void onCallback(int result, Bitmap bitmap) {
			// The thumbnail answer keeps the bitmap, then records the result and done through the
			// one-argument form.
			this.bitmap = bitmap;
			onCallback(result);
		}

		@Override
		public void onCallback(int result) {
			this.result = result;
			done = true;
		}
	}
}
