package jp.co.dalvozo.viewer.functions.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import device.Device;
import device.DictionarySite;
import device.FolderSite;
import device.Internet;
import jp.co.dalvozo.library.MrswPreferences;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.database.DataBaseAdapter;

/**
 * Reading text articles aloud, from the app's start with the sample: its text article "story" sits
 * at the foot of every page. The sample's primary language picks the engine: English (the sample as
 * it is) the VoiceText engine, Thai (its edition in stubs/editions) the system's text-to-speech.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechTest {
	/** A tap on the text article, at the foot of the page shown. */
	private static final String TEXT_ON_PAGE = "tap 160 400";
	private static final String PLAY_PAUSE_DISABLED = "#mrsw_button_play_pause AppCompatImageButton (disabled)";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each test's phone runs the app afresh, as a new process would: the library's database handle,
	 * held in a static field, is let go so that it does not keep the page an earlier test's app read.
	 */
	@Before
	public void newProcess() {
		DataBaseAdapter.close();
	}

	/** Starts the phone with the sample's server handing out the sample's edition in that language. */
	private static Device launchEdition(String language) {
		Device phone = Device.launch();
		Internet.site("samples.example", new FolderSite(Device.CONTENTS, "viewer", "PASSWORD_PLACEHOLDER",
				new File("stubs/editions/" + language)));
		return phone;
	}

	/**
	 * From the app's start, on a phone whose text-to-speech has no voice data yet: reads the sample's
	 * Thai edition online (the viewer opens as time passes).
	 */
	private static Device openThaiEdition() {
		Device phone = launchEdition("th");
		phone.command("wait 1500");
		phone.command("click showcase_button");
		phone.command("menu menu_action_main_remote");
		phone.command("button positive");
		return phone;
	}

	/** In the viewer's settings: a tapped text is read aloud; returns the speech settings page. */
	private static String chooseReadAloud(Device phone) {
		phone.bars(true);
		phone.command("click mrsw_action_text");
		phone.command("click mrsw_radio_text_event_speech");
		return phone.command("click mrsw_layout_speech");
	}

	/** What the phone's text-to-speech engine has said, word by word. */
	private static List<String> said() {
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		List<String> words = new ArrayList<>();
		for (String text : shadowOf(engine).getSpokenTextList()) {
			words.add(text.trim());
		}
		return words;
	}

	private static BufferedImage shot(Device phone) throws IOException {
		File file = File.createTempFile("speech", ".png");
		phone.command("shot " + file.getPath());
		BufferedImage image = ImageIO.read(file);
		file.delete();
		return image;
	}

	private static boolean near(int rgb, int r, int g, int b, int tolerance) {
		return Math.abs(((rgb >> 16) & 0xff) - r) <= tolerance && Math.abs(((rgb >> 8) & 0xff) - g) <= tolerance
				&& Math.abs((rgb & 0xff) - b) <= tolerance;
	}

	/**
	 * The letters that the screen shows marked as being read: the dark pixels on the rows marked in
	 * the text window's speech colour, between the first and the last marked pixel of the row.
	 */
	private static Set<Integer> marked(Device phone) throws IOException {
		BufferedImage image = shot(phone);
		Set<Integer> letters = new TreeSet<>();
		for (int y = 0; y < image.getHeight(); y++) {
			int first = -1;
			int last = -1;
			for (int x = 0; x < image.getWidth(); x++) {
				// FloatWindowText's speech colour, 0x66FFEB3B, over the window's page
				if (near(image.getRGB(x, y), 249, 242, 171, 8)) {
					first = first < 0 ? x : first;
					last = x;
				}
			}
			for (int x = first; last - first > 20 && x <= last; x++) {
				int rgb = image.getRGB(x, y);
				if (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff) < 240) {
					letters.add(y * image.getWidth() + x);
				}
			}
		}
		return letters;
	}

	/** How much two markings are alike: the share of their letters' pixels that they have in common. */
	private static double alike(Set<Integer> one, Set<Integer> other) {
		Set<Integer> common = new TreeSet<>(one);
		common.retainAll(other);
		Set<Integer> all = new TreeSet<>(one);
		all.addAll(other);
		return all.isEmpty() ? 1 : common.size() / (double) all.size();
	}

	/** What is marked as being read, looked at again a few times while the window turns its pages. */
	private static Set<Integer> reading(Device phone) throws IOException {
		Set<Integer> marked = marked(phone);
		for (int i = 0; i < 5 && marked.isEmpty(); i++) {
			phone.command("wait 200");
			marked = marked(phone);
		}
		return marked;
	}

	/** Whether the viewer shows that page of the sample: its picture's plain ground below the middle. */
	private static boolean showsPage(Device phone, int page) throws IOException {
		BufferedImage picture = ImageIO.read(new File(Device.CONTENTS, "MCComic/Give_My_Regards_to_Black_Jack/pages/p" + page + ".png"));
		int ground = picture.getRGB(300, 645);
		return near(shot(phone).getRGB(160, 365), (ground >> 16) & 0xff, (ground >> 8) & 0xff, ground & 0xff, 8);
	}

	@Test
	public void systemEngineReadsTheArticleWordByWordThePageFollowsAndStopEndsIt() throws Exception {
		Device phone = openThaiEdition();
		phone.command("wait 3000");
		phone.command("button positive");
		phone.command("answer ok");
		phone.command("click mrsw_button_skip");
		String settings = chooseReadAloud(phone);
		assertFalse(settings, settings.contains("#mrsw_layout_voice"));
		phone.command("back");
		phone.command("back");
		phone.bars(false);

		String reading = phone.command(TEXT_ON_PAGE);
		assertTrue(reading, reading.contains("#mrsw_button_stop"));
		assertTrue(reading, reading.contains(PLAY_PAUSE_DISABLED));
		assertEquals("Morning", said().get(0));
		for (int i = 0; i < 40 && !said().contains("quiet"); i++) {
			phone.command("wait 500");
		}
		assertEquals(said().toString(), "rounds", said().get(1));
		assertTrue(said().toString(), said().contains("quiet"));
		phone.command("wait 1500");
		assertTrue(showsPage(phone, 2));

		phone.command("click mrsw_button_stop");
		phone.command("wait 500");
		int words = said().size();
		phone.command("wait 1500");
		assertEquals(words, said().size());
	}

	@Test
	public void voiceTextReadsTheArticleMarkingTheSentenceAndPausesResumesStopsAndReadsAgain() throws Exception {
		Device phone = Device.launch();
		phone.openSample();
		chooseReadAloud(phone);
		phone.command("click mrsw_switch_highlight_text");
		phone.command("back");
		phone.command("back");
		phone.bars(false);
		phone.command(TEXT_ON_PAGE);
		phone.command("button positive");
		phone.command("wait 1500");

		Set<Integer> first = reading(phone);
		phone.command("wait 1200");
		Set<Integer> next = reading(phone);
		assertFalse(first.isEmpty());
		assertFalse(next.isEmpty());
		assertTrue(alike(first, next) < 0.5);

		// the toolbar put away, the floating button's speech item brings it back
		phone.command("click mrsw_button_stash_away");
		phone.command("click mrsw_fab_main");
		String toolbar = phone.command("click mrsw_floating_action_menu_button_speech");
		assertTrue(toolbar, toolbar.contains("#mrsw_button_play_pause AppCompatImageButton\n"));
		phone.command("click mrsw_button_play_pause");
		phone.command("wait 1000");
		Set<Integer> held = reading(phone);
		phone.command("wait 1500");
		assertFalse(held.isEmpty());
		assertTrue(alike(held, marked(phone)) > 0.9);
		phone.command("click mrsw_button_play_pause");
		phone.command("wait 1500");
		assertTrue(alike(held, reading(phone)) < 0.5);

		phone.command("click mrsw_button_stop");
		String stopped = phone.command("wait 1000");
		assertTrue(stopped, stopped.contains(PLAY_PAUSE_DISABLED));
		assertTrue(marked(phone).isEmpty());

		// the window closed with a tap beside it, a text tapped again is read again
		phone.command("tap 160 460");
		phone.command(TEXT_ON_PAGE);
		assertFalse(reading(phone).isEmpty());
	}

	@Test
	public void voiceAndSpeedAreChosenInTheSpeechSettingsAndKept() {
		Device phone = launchEdition("ja");
		phone.openSample();
		String settings = chooseReadAloud(phone);
		assertTrue(settings, settings.contains("#mrsw_text_voice AppCompatTextView \"Female\""));
		String voices = phone.command("click mrsw_layout_voice");
		assertTrue(voices, voices.contains("RadioButton \"Female\" [x]") && voices.contains("RadioButton \"Male\" [ ]"));
		phone.command("tap 100 136"); // "Male"
		String chosen = phone.command("back");
		assertTrue(chosen, chosen.contains("#mrsw_text_voice AppCompatTextView \"Male\""));
		// the speed's seek bar, from 1.0 to 2.0
		String faster = phone.command("swipe 94 189 148 189 300");
		assertTrue(faster, faster.contains("#mrsw_text_playback_rate AppCompatTextView \"Reading speed 2.0x\""));

		phone.command("back");
		String again = phone.command("click mrsw_layout_speech");
		assertTrue(again, again.contains("\"Male\"") && again.contains("\"Reading speed 2.0x\""));
		MrswPreferences preferences = MrswPreferences.getInstance(app);
		assertEquals(1, preferences.getSpeechSpeaker());
		assertEquals(2.0f, preferences.getSpeechPlaybackRate(), 0.01f);
	}

	@Test
	public void voiceDictionaryDownloadsWithItsProgressAndAFailedDownloadSaysSo() {
		Device phone = Device.launch();
		phone.openSample();
		String settings = chooseReadAloud(phone);
		assertTrue(settings, settings.contains("\"Download the voice dictionary\""));
		File dictionary = new File(app.getFilesDir(), "Temporary/julie/tts_single_db_julie.vtdb");

		Internet.site("dictionary.example", null);
		String asked = phone.command("click mrsw_layout_speech");
		assertTrue(asked, asked.contains("\"Voice dictionary (English)\""));
		String failed = phone.command("button positive");
		failed += phone.command("wait 10000 " + app.getString(R.string.mrsw_message_common_error));
		assertTrue(failed, failed.contains("[toast] " + app.getString(R.string.mrsw_message_common_error)));
		assertTrue(failed, failed.contains("\"Download the voice dictionary\""));
		assertFalse(dictionary.exists());

		Internet.site("dictionary.example", new DictionarySite("YOUR_USER", "YOUR_PASSWORD"));
		phone.command("click mrsw_layout_speech");
		String progress = phone.command("button positive");
		assertTrue(progress, progress.contains("#progress ProgressBar"));
		String done = progress + phone.command("wait 20000 " + app.getString(R.string.mrsw_message_common_success));
		assertTrue(done, done.contains("[toast] " + app.getString(R.string.mrsw_message_common_success)));
		assertTrue(done, done.contains("\"Delete the voice dictionary\""));
		assertTrue(dictionary.isFile());

		// Deleted, then downloaded again from a slower server, and the reader cancels and leaves the
		// speech page before the download has ended: the download ends cancelled, and says so.
		phone.command("click mrsw_layout_speech");
		String deleted = phone.command("button positive");
		assertTrue(deleted, deleted.contains("\"Download the voice dictionary\""));
		assertFalse(dictionary.exists());
		DictionarySite site = new DictionarySite("YOUR_USER", "YOUR_PASSWORD");
		Internet.site("dictionary.example", exchange -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			site.handle(exchange);
		});
		phone.command("click mrsw_layout_speech");
		phone.command("button positive");
		phone.command("back");
		String left = phone.command("back");
		assertTrue(left, left.contains("\"Viewer settings\""));
		String cancelled = phone.command("wait 10000 " + app.getString(R.string.mrsw_message_common_cancel));
		assertTrue(cancelled, cancelled.contains("[toast] " + app.getString(R.string.mrsw_message_common_cancel)));
	}

	@Test
	public void withoutVoiceDataTheSystemEngineAsksForItsInstaller() {
		Device phone = openThaiEdition();
		String asked = phone.command("wait 3000");
		assertTrue(asked, asked.contains("\"" + app.getString(R.string.mrsw_speech_system_message_settings) + "\""));
		String install = phone.command("button positive");
		assertTrue(install, install.contains("[phone] outside intent: #Intent;action=android.speech.tts.engine.INSTALL_TTS_DATA;"));
	}
}
