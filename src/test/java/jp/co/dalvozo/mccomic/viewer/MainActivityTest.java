/*
 * Drives the main list screen through a simulated phone whose commands each return the resulting
 * screen as text. Each test checks that text along with the app's preferences, its contents
 * database and the sample's cache folder on disk. The two helpers put the app in the state most
 * tests start from: either past the first-start tutorial, or with the sample read once so that the
 * list has a row. Several tests launch the phone a second time and rely on what the first launch
 * stored.
 */
package jp.co.dalvozo.mccomic.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;
import jp.co.dalvozo.mccomic.viewer.database.DataBaseManager;
import jp.co.dalvozo.mccomic.viewer.database.tables.Contents;
import jp.co.dalvozo.mccomic.viewer.database.tables.ContentsDaoImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The sample's list row as it appears in the screen text, with the view id first and the shown
	 * text quoted; tests match it as a substring.
	 */
	private static final String SAMPLE_ROW = "#text_content_id TextView \"sample_black_jack\"";

	/**
	 * Used to resolve the string resources that messages are expected to show, and to reach the
	 * same preferences, database and cache paths that the app uses.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app and closes its first-start tutorial. */
	private static Device started() {
		Device phone = Device.launch();
		// After 1500 ms the splash has given way to the tutorial, as the first test checks; the
		// click then closes it.
		phone.command("wait 1500");
		phone.command("click showcase_button");
		return phone;
	}

	/** Starts the app, reads the sample online and comes back to the list, which then shows it. */
	private static Device sampleListed() {
		Device phone = Device.launch();
		// The list only gains the sample's row once the sample has been read; the back then
		// returns to the list.
		phone.openSample();
		phone.command("back");
		return phone;
	}

	/** The sample's cache folder, written while it was read. */
	private File sampleCache() {
		// This is the folder the delete tests expect to disappear; its parent, mrsw_cache, is
		// expected to go only on delete-all.
		return new File(app.getExternalCacheDir(), "mrsw_cache/sample_black_jack");
	}

	@Test
	public void startShowsSplashThenTheTutorialOnceThenTheListFromTheDatabase() {
		Device phone = Device.launch();
		assertTrue(phone.screen().contains("#image_splash"));
		String tutorial = phone.command("wait 1500");
		assertTrue(tutorial, tutorial.contains("#showcase_button"));
		assertFalse(tutorial, tutorial.contains("#image_splash"));
		phone.openSample();
		String list = phone.command("back");
		assertTrue(list, list.contains(SAMPLE_ROW));
		// A second back on the list finishes MainActivity, so the next launch starts fresh and
		// must find the row in the database.
		assertTrue(phone.command("back").contains("[phone] finished MainActivity"));

		phone = Device.launch();
		String again = phone.command("wait 1500");
		assertFalse(again, again.contains("#showcase_button"));
		assertTrue(again, again.contains(SAMPLE_ROW));
	}

	@Test
	public void importedFileGoesToTheKeyCheckAndOtherFilesAreRefused() throws Exception {
		Device phone = started();
		phone.command("menu menu_action_main_select_file");
		// The picker is an outside activity: only its intent action is checked, and the "answer
		// ok" command supplies the result it would return.
		assertEquals("org.openintents.action.PICK_FILE", phone.outsideIntent().getAction());
		String sample = new File(Device.download(), "Give_My_Regards_to_Black_Jack.epubxf").getPath();
		String key = phone.command("answer ok " + sample);
		assertTrue(key, key.contains("\"" + app.getString(R.string.dialog_popup_input_key_title) + "\""));
		assertTrue(key, key.contains("#input_key"));
		// The chosen path is stored before any key has been entered.
		assertEquals(sample, AppPreferences.getInstance(app).getSelectFilePath());
		phone.command("button negative");

		File other = new File(Device.download(), "notes.txt");
		// Writing a real file gives the picker an existing path that is not a content file, so the
		// refusal comes from the app's own check.
		Files.write(other.toPath(), "notes".getBytes());
		phone.command("menu menu_action_main_select_file");
		String refused = phone.command("answer ok " + other.getPath());
		assertTrue(refused, refused.contains("\"" + app.getString(R.string.message_need_select_file) + "\""));
		assertFalse(refused, refused.contains("#input_key"));
	}

	@Test
	public void rowsCacheIsDeletedOnlyAfterYes() {
		Device phone = sampleListed();
		assertTrue(sampleCache().isDirectory());
		// Both ways of declining, the negative button and back, must keep the row and the folder;
		// "click text1 2" picks the second item of the long-click menu.
		for (String no : new String[] {"button negative", "back"}) {
			phone.command("longclick text_content_id");
			String asked = phone.command("click text1 2");
			assertTrue(asked, asked.contains("\"" + app.getString(R.string.message_cancelable_delete_cache) + "\""));
			String kept = phone.command(no);
			assertTrue(no + "\n" + kept, kept.contains(SAMPLE_ROW));
			assertTrue(no, sampleCache().isDirectory());
		}
		phone.command("longclick text_content_id");
		phone.command("click text1 2");
		String deleted = phone.command("button positive");
		assertTrue(deleted, deleted.contains("[toast] Cache deletion finished."));
		assertFalse(deleted, deleted.contains("#text_content_id"));
		assertFalse(sampleCache().exists());
		// The row must leave the database as well as the list, or it would come back on the next
		// start.
		assertTrue(DataBaseManager.getContentsList(app).isEmpty());
	}

	@Test
	public void allCachesAreDeletedOnlyAfterYes() {
		Device phone = sampleListed();
		phone.command("menu menu_action_main_delete_all");
		String kept = phone.command("button negative");
		assertTrue(kept, kept.contains(SAMPLE_ROW));
		assertTrue(sampleCache().isDirectory());

		String asked = phone.command("menu menu_action_main_delete_all");
		assertTrue(asked, asked.contains("\"" + app.getString(R.string.message_cancelable_delete_all_cache) + "\""));
		String deleted = phone.command("button positive");
		assertTrue(deleted, deleted.contains("[toast] Cache deletion finished."));
		assertFalse(deleted, deleted.contains("#text_content_id"));
		// Delete-all removes the whole mrsw_cache folder, not just the sample's folder.
		assertFalse(sampleCache().getParentFile().exists());
		assertTrue(DataBaseManager.getContentsList(app).isEmpty());
	}

	@Test
	public void settingsDialogStoresItsCheckboxes() {
		Device phone = started();
		String first = phone.command("menu menu_action_main_settings");
		String trial = "#settings_is_trial AppCompatCheckBox \"Load the trial edition\"";
		String audio = "#settings_enabled_audio AppCompatCheckBox \"Audio controller\"";
		// " [ ]" and " [x]" mark a checkbox's state in the screen text; here the trial box starts
		// clear and the audio box starts checked.
		assertTrue(first, first.contains(trial + " [ ]") && first.contains(audio + " [x]"));
		phone.command("click settings_is_trial");
		phone.command("click settings_enabled_audio");
		phone.command("back");

		// Reopening after back shows the values that were stored, not the ones the dialog held.
		String again = phone.command("menu menu_action_main_settings");
		assertTrue(again, again.contains(trial + " [x]") && again.contains(audio + " [ ]"));
		AppPreferences preferences = AppPreferences.getInstance(app);
		assertTrue(preferences.isLoadingTrial());
		assertFalse(preferences.enabledAudioController());

		// back as they were, for the app's next start
		phone.command("click settings_is_trial");
		phone.command("click settings_enabled_audio");
		// Each click stores its value at once, without the dialog being closed.
		assertFalse(preferences.isLoadingTrial());
		assertTrue(preferences.enabledAudioController());
	}

	@Test
	public void infoDialogOpensTheLicenceAndTheRowItsContentData() {
		Device phone = sampleListed();
		String info = phone.command("menu menu_action_main_info");
		assertTrue(info, info.contains("#text_name AppCompatTextView \"" + app.getString(R.string.app_title) + "\""));
		assertTrue(info, info.contains("#text_version"));
		String licence = phone.command("click button_license");
		assertTrue(licence, licence.contains("#widget_web_view WebView <file:///android_asset/help_license.html>"));
		// The first back closes the licence page and the second closes the info dialog.
		phone.command("back");
		phone.command("back");

		phone.command("longclick text_content_id");
		// The third item of the row's long-click menu opens its content data; the title check
		// stops at " / ", so whatever follows is not checked.
		String data = phone.command("click text1 3");
		assertTrue(data, data.contains("#text_contentdata_title AppCompatTextView \" Give My Regards to Black Jack (sample) / "));
		assertTrue(data, data.contains("#text_contentdata_author"));
	}

	@Test
	public void importedContentAsksForAKeyAndRefusesOneFailingItsCheckDigit() {
		Device phone = started();
		phone.command("menu menu_action_main_select_file");
		phone.command("answer ok " + new File(Device.download(), "Give_My_Regards_to_Black_Jack.epubxf").getPath());
		phone.command("type input_key 12345679");
		String refused = phone.command("button positive");
		assertTrue(refused, refused.contains("\"" + app.getString(R.string.message_input_key_error) + "\""));
		// A refused key starts nothing and leaves the user ID empty.
		assertFalse(refused, refused.contains("[phone] started"));
		assertTrue(android.text.TextUtils.isEmpty(AppPreferences.getInstance(app).getUserID()));
	}

	@Test
	public void rowsAreListedNewestFirstEvenWhenAMonthApart() {
		Device phone = started();
		String url = "http://samples.example/MCComic/Give_My_Regards_to_Black_Jack/";
		// Writes straight to the app's database file while the app runs; the two rows differ only
		// in their name and their last field, a timestamp, which is later for "newer".
		SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath("MrswViewer.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentsDaoImpl contents = new ContentsDaoImpl(database);
		contents.insert(new Contents("older", url, 80, "viewer", "PASSWORD_PLACEHOLDER", "2024/01/01-12:00:00"));
		contents.insert(new Contents("newer", url, 80, "viewer", "PASSWORD_PLACEHOLDER", "2024/01/31-12:00:00"));
		// Closed before the next launch reads the database.
		database.close();
		// Finishing the activity makes the next launch load the list again from the database.
		phone.command("back");

		String list = Device.launch().command("wait 1500");
		int newer = list.indexOf("#text_content_id TextView \"newer\"");
		int older = list.indexOf("#text_content_id TextView \"older\"");
		// Both rows must be present, with "newer" appearing earlier in the screen text.
		assertTrue(list, newer >= 0 && older > newer);
	}
}
