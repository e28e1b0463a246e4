package jp.co.dalvozo.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.viewer.functions.edit.InputDataXmlSupporter;

/**
 * The editor from the viewer's drawer, with the sample on its first page. The page fills the editor
 * below its 56 px bar at half size: sheet point (x, y) is at about (5 + x / 2, 56 + y / 2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	private static final int PEN = 84, NOTE = 132, HIGHLIGHTER = 180;
	/** The note dialog's Save action, in the dialog window. */
	private static final String SAVE = "tap 263 28";

	private final Context app = RuntimeEnvironment.getApplication();
	private final String contentId = app.getString(jp.co.dalvozo.mccomic.viewer.R.string.sample_content_id);

	/**
	 * Opens the drawer and chooses one of its editor rows; the first time the editor's tutorial is
	 * skipped. The viewer's bars hide a moment after a page opens, so a tap on the page brings them
	 * back first.
	 */
	private static String openEditor(Device phone, int row) throws Exception {
		openDrawer(phone);
		phone.command("tap 150 " + row);
		phone.command("click mrsw_button_skip");
		// The page comes up
		return phone.command("wait 1000");
	}

	/** The app from its start, with the sample open in the editor in one mode (its title shown). */
	private static Device startEditor(int row, String mode) throws Exception {
		Device phone = Device.launch();
		phone.openSample();
		String editor = openEditor(phone, row);
		assertTrue(editor, editor.contains("\"Editor: " + mode + "\""));
		return phone;
	}

	private static String openDrawer(Device phone) throws Exception {
		phone.bars(true);
		phone.command("menu mrsw_action_menu");
		// The phone draws a frame, and the drawer slides in.
		return frame(phone);
	}

	/** The phone draws its windows once (as a picture), and what slides moves on. */
	private static String frame(Device phone) throws Exception {
		File picture = File.createTempFile("frame", ".png");
		String screen = phone.command("shot " + picture);
		picture.delete();
		return screen;
	}

	/** The input the app saved for the sample, as its own class reads it. */
	private String saved() {
		byte[] data = InputDataXmlSupporter.getInputData(app, contentId);
		return data == null ? "" : new String(data);
	}

	private static int count(String text, String part) {
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	/** The last note's rectangle as saved: left, top, width, height. */
	private static int[] noteRect(String xml) {
		Matcher m = Pattern.compile("<Rect>(\\d+),(\\d+),(\\d+),(\\d+)</Rect>").matcher(xml);
		int[] rect = null;
		while (m.find()) {
			rect = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
		}
		return rect;
	}

	private static final IntPredicate RED = rgb -> r(rgb) - g(rgb) > 120 && r(rgb) - b(rgb) > 120;
	private static final IntPredicate BLUE = rgb -> b(rgb) - r(rgb) > 120 && b(rgb) > g(rgb);

	private static int r(int rgb) {
		return (rgb >> 16) & 255;
	}

	private static int g(int rgb) {
		return (rgb >> 8) & 255;
	}

	private static int b(int rgb) {
		return rgb & 255;
	}

	/** How many pixels of the phone's screen, below the given line, are of the pen's colour. */
	private static int pixels(Device phone, IntPredicate colour, int fromY) throws Exception {
		File shot = File.createTempFile("screen", ".png");
		phone.command("shot " + shot);
		BufferedImage image = ImageIO.read(shot);
		shot.delete();
		int found = 0;
		for (int y = fromY; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (colour.test(image.getRGB(x, y))) {
					found++;
				}
			}
		}
		return found;
	}

	@Test
	public void penDrawsInTheChosenColourAndWidthErasesUndoesAndRedoes() throws Exception {
		Device phone = startEditor(PEN, "Pen");
		String editor = phone.screen();
		assertTrue(editor, editor.contains("#mrsw_button_undo ImageButton (disabled)"));

		phone.command("click mrsw_button_color_red");
		phone.command("click mrsw_button_stroke_bold");
		String drawn = phone.command("swipe 60 200 250 350 500");
		assertTrue(drawn, drawn.contains("#mrsw_button_undo ImageButton\n"));
		String undone = phone.command("click mrsw_button_undo");
		assertTrue(undone, undone.contains("#mrsw_button_undo ImageButton (disabled)"));
		assertTrue(undone, undone.contains("#mrsw_button_redo ImageButton\n"));
		String redone = phone.command("click mrsw_button_redo");
		assertTrue(redone, redone.contains("#mrsw_button_redo ImageButton (disabled)"));

		// A thin blue stroke, taken back again
		phone.command("click mrsw_button_color_blue");
		phone.command("click mrsw_button_stroke_light");
		phone.command("swipe 60 400 250 400 500");
		phone.command("click mrsw_button_undo");
		// The eraser cuts the red stroke in two
		phone.command("click mrsw_button_erase");
		phone.command("swipe 150 220 150 330 500");
		phone.command("back");

		String xml = saved();
		assertEquals(xml, 2, count(xml, "<Stroke>12.0</Stroke><Color>#ffe53935</Color>"));
		assertFalse(xml, xml.contains("<Stroke>3.0</Stroke><Color>#ff1e88e5</Color>"));
	}

	@Test
	public void highlightMarksAStraightRangeInTheChosenColour() throws Exception {
		Device phone = startEditor(HIGHLIGHTER, "Highlight");
		phone.command("click mrsw_button_color_pink");
		phone.command("swipe 30 430 200 438 500");
		phone.command("back");

		String xml = saved();
		Matcher m = Pattern.compile("<InputData type=\"3\">.*?<Color>#66ec407a</Color>"
				+ "<VectorData>(\\d+),(\\d+) (\\d+),(\\d+)</VectorData>").matcher(xml);
		assertTrue(xml, m.find());
		// The range keeps to the axis it was drawn along.
		assertEquals(xml, m.group(2), m.group(4));
		assertTrue(xml, Integer.parseInt(m.group(3)) - Integer.parseInt(m.group(1)) > 300);
	}

	@Test
	public void noteIsTypedMovedResizedMinimisedEditedAndDeleted() throws Exception {
		Device phone = startEditor(NOTE, "Note");
		String dialog = phone.command("tap 160 300");
		assertTrue(dialog, dialog.contains("#mrsw_edittext_input"));
		phone.command("type mrsw_edittext_input Tom & Jerry");
		phone.command(SAVE);
		// A touch on its header saves it, a drag moves it, a drag of its corner resizes it
		phone.command("tap 100 205");
		String xml = saved();
		assertTrue(xml, xml.contains("<Text>Tom &amp; Jerry</Text>"));
		int[] first = noteRect(xml);
		phone.command("swipe 100 205 80 235 500");
		int[] moved = noteRect(saved());
		assertEquals(first[0] - 39, moved[0], 3);
		assertEquals(first[1] + 58, moved[1], 3);
		phone.command("swipe 238 428 288 458 500");
		int[] resized = noteRect(saved());
		assertEquals(moved[0], resized[0]);
		assertTrue(resized[2] > 480 && resized[3] > 440);

		// Minimised, it leaves the page free: a touch there starts a new note
		phone.command("tap 285 232");
		String free = phone.command("tap 200 380");
		assertTrue(free, free.contains("#mrsw_edittext_input"));
		assertFalse(free, free.contains("Tom & Jerry"));
		phone.command("back");
		phone.command("tap 55 245");
		String edit = phone.command("tap 200 380");
		assertTrue(edit, edit.contains("#mrsw_edittext_input AppCompatEditText \"Tom & Jerry\""));
		// After a cancelled edit, a touch beside the note still starts a new one; saved empty, it
		// keeps an empty text
		phone.command("back");
		String another = phone.command("tap 305 200");
		assertTrue(another, another.contains("#mrsw_edittext_input"));
		phone.command(SAVE);
		phone.command("tap 200 380");
		phone.command("type mrsw_edittext_input Buy bread");
		phone.command(SAVE);
		xml = saved();
		assertTrue(xml, xml.contains("<Text>Buy bread</Text>"));
		assertTrue(xml, xml.contains("<Text></Text>"));

		// Both notes are deleted, each after confirming
		phone.command("click mrsw_button_erase");
		String confirm = phone.command("tap 280 380");
		assertTrue(confirm, confirm.contains("\"Delete this note?\""));
		phone.command("button positive");
		phone.command("tap 290 250");
		phone.command("button positive");
		phone.command("back");
		xml = saved();
		assertFalse(xml, xml.contains("Buy bread"));
		assertFalse(xml, xml.contains("<Text></Text>"));
	}

	@Test
	public void trashDeletesThePagesPenInputOnlyWhenConfirmed() throws Exception {
		Device phone = startEditor(PEN, "Pen");
		phone.command("click mrsw_button_color_red");
		phone.command("swipe 60 300 260 300 500");
		String ask = phone.command("click mrsw_button_trash");
		assertTrue(ask, ask.contains("\"Delete all Pen data on this page?\""));
		phone.command("button negative");
		assertTrue(pixels(phone, RED, 150) > 100);
		phone.command("click mrsw_button_trash");
		phone.command("button positive");
		assertEquals(0, pixels(phone, RED, 150));
		phone.command("back");
		assertFalse(saved(), saved().contains("<InputData type=\"1\">"));
	}

	@Test
	public void closedEditorsInputShowsInTheViewerIsSavedAndComesBackWithTheContent() throws Exception {
		Device phone = Device.launch();
		phone.openSample();
		phone.command("wait 1000");
		int before = pixels(phone, BLUE, 0);
		String editor = openEditor(phone, PEN);
		assertTrue(editor, editor.contains("\"Editor: Pen\""));
		phone.command("click mrsw_button_color_blue");
		phone.command("click mrsw_button_stroke_regular");
		phone.command("swipe 40 440 280 440 500");
		String viewer = phone.command("back");
		assertTrue(viewer, viewer.contains("== MrswActivityMain"));
		// The phone draws a frame, and the drawer slides away.
		frame(phone);
		int after = pixels(phone, BLUE, 0);
		assertTrue(before + " " + after, after > before + 300);
		assertTrue(saved(), saved().contains("<Stroke>6.0</Stroke><Color>#ff1e88e5</Color>"));

		phone.command("back");
		phone.command("menu menu_action_main_remote");
		phone.command("button positive");
		phone.command("wait 3000");
		String again = phone.command("wait 1000");
		assertTrue(again, again.contains("== MrswActivityMain"));
		assertTrue(pixels(phone, BLUE, 0) > before + 300);
	}

	@Test
	public void notesTabListsTheNote() throws Exception {
		Device phone = startEditor(NOTE, "Note");
		phone.command("tap 160 160");
		phone.command("type mrsw_edittext_input Call Bob");
		phone.command(SAVE);
		phone.command("back");
		// The viewer turns to page 2, so the tap on the note's row is seen to jump back to page 1
		phone.command("swipe 100 240 260 240");
		openDrawer(phone);
		// The list scrolls to its end, where Notes is the fourth row under Navigation
		phone.command("swipe 180 440 180 40 1500");
		String notes = phone.command("tap 150 230");
		assertTrue(notes, notes.contains("\"Notes\" (selected)"));
		assertTrue(notes, notes.contains("\"Pages 1 - 2\"") && notes.contains("#mrsw_text_input AppCompatTextView \"Call Bob\""));
		phone.command("tap 160 150");
		String viewer = phone.command("tap 160 385");
		assertTrue(viewer, viewer.contains("== MrswActivityMain") && viewer.contains("\"Page 1\""));
	}

	@Test
	public void libraryExportsImportsAndDeletesTheInput() throws Exception {
		Device phone = startEditor(PEN, "Pen");
		phone.command("swipe 60 250 260 250 500");
		phone.command("back");

		MCComicLibrary library = MCComicLibrary.getInstance();
		Pair<Integer, byte[]> input = library.getInputData(contentId);
		assertEquals(0, (int) input.first);
		assertTrue(new String(input.second).contains("<InputData type=\"1\">"));
		File folder = Files.createTempDirectory("export").toFile();
		assertEquals(0, library.getInputDataXmlFile(contentId, folder.getPath()));
		File exported = new File(folder, "InputData.xml");
		assertArrayEquals(input.second, Files.readAllBytes(exported.toPath()));

		assertEquals(0, library.deleteInputData(contentId));
		assertEquals(-20999, (int) library.getInputData(contentId).first);
		assertEquals(0, library.setInputDataXmlFile(contentId, exported.getPath()));
		assertArrayEquals(input.second, library.getInputData(contentId).second);
		assertEquals(-20101, (int) library.getInputData("").first);
		exported.delete();
		folder.delete();
	}
}
