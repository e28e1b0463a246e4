package jp.co.dalvozo.viewer.functions.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import jp.co.dalvozo.mccomic.MCComicLibrary;

/**
 * The usage log that reading the sample writes from the app's start, read, exported and deleted
 * through MCComicLibrary as a caller of the library does.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
	private static final String SAMPLE = "sample_black_jack";

	/** Opens the sample, turns to page 2 and back to the list. */
	private static void read(Device phone) {
		for (String command : new String[] {"menu menu_action_main_remote", "button positive", "wait 3000", "click mrsw_button_skip",
				"wait 1000", "swipe 60 200 300 200", "wait 1000", "back"}) {
			phone.command(command);
		}
	}

	@Test
	public void readingWritesTheLogWhichIsReadExportedAndDeleted() throws IOException {
		Device phone = Device.launch();
		phone.command("wait 1500");
		phone.command("click showcase_button");
		read(phone);
		MCComicLibrary library = MCComicLibrary.getInstance();
		Pair<Integer, byte[]> data = library.getLogData(SAMPLE);
		assertEquals(0, (int) data.first);
		String log = new String(data.second, StandardCharsets.UTF_8);
		assertTrue(log, log.matches("(?s).*," + SAMPLE + ",0,page,start,,1,vertical\n.*," + SAMPLE + ",0,page,end,,1,\n"
				+ ".*," + SAMPLE + ",0,page,start,,2,vertical\n.*," + SAMPLE + ",0,page,end,,2,\n"));

		// Exported to a file, the entries leave the database.
		File file = new File(Device.download(), "logs/" + SAMPLE + ".csv");
		assertEquals(0, library.getLogFile(SAMPLE, file.getPath()));
		assertEquals(log, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(file.getParentFile(), ".nomedia").exists());
		assertEquals(-10000, (int) library.getLogData(SAMPLE).first);

		// Read again, the new entries are deleted without an export; then the file.
		read(phone);
		assertEquals(0, (int) library.getLogData(SAMPLE).first);
		library.deleteLogData(SAMPLE);
		assertEquals(-10000, (int) library.getLogData(SAMPLE).first);
		assertEquals(0, library.deleteLogFile(file.getPath()));
		assertFalse(file.exists());
		assertEquals(-20220, library.deleteLogFile(file.getPath()));
	}
}
