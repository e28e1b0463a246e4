package jp.co.dalvozo.mecl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.dalvozo.opensles.IMediaPlayer;
import jp.co.dalvozo.opensles.OpenSLESPlayer;

/**
 * The stand-ins for the native library (device.ShadowMeCL, device.ShadowOpenSLESPlayer), driven
 * through MeCL as MrswMeCLSupporter drives it: the product-key refusal, the plain helpers and the
 * plain text layout path. Default bookform at 160 dpi: 29 px characters, 14 px half cells, 49 px
 * lines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeCLStandInTest {
	private static final String TEXT = "Hello MeCL world.\nSee http://example.com/page for more.\nThird line.\nFourth line.";
	private static final int WIDTH = 600;
	private static final int HEIGHT = 100;
	private static final int CELL = 14;
	private static final int LINE = 49;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MeCL mecl;

	@Before
	public void setUp() throws IOException {
		File root = folder.getRoot();
		Files.write(new File(root, "article.txt").toPath(), TEXT.getBytes(StandardCharsets.UTF_8));

		MeCLTables tables = new MeCLTables();
		tables.setViewerSetting("view.xml");
		// the order of MrswMeCLSupporter.initializeMeCL
		mecl = new MeCL(root.getPath(), 160, 1, 0, tables);
		new ViewerInfo(mecl).updateFontInfo();
		mecl.initializeDoc();
		mecl.updateBookform(new Bookform(mecl.loadMccBookform()));
		// and of its refreshLayout
		mecl.updateAreaSize(WIDTH, HEIGHT);
		mecl.setDataSourceMag("article.txt");
	}

	@Test
	public void timedProductKeyIsRefused() {
		assertNull(MeCL.decodeTimedProductKey("ABCD-1234-EFGH"));
		assertNull(MeCL.decodeTimedProductKey("12345678901"));
	}

	@Test
	public void plainContentPassesThrough() throws IOException {
		File source = new File(folder.getRoot(), "article.txt");
		File copy = new File(folder.getRoot(), "copy.txt");
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), MeCL.GetEncryptFileBytes(source.getPath(), 1));
		assertEquals(0, MeCL.WriteEncryptFile(source.getPath(), copy.getPath(), 1));
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(copy.toPath()));
		assertEquals("", MeCL.encodeUID(null));
		assertEquals(4, MeCL.unicodeToEUCJP("\u65e5\u672c").length);
	}

	@Test
	public void fitSizeHoldsTheWholeText() {
		int[] size = new int[] { 100, 100 };
		assertEquals(0, mecl.SizeThatFits(100, 100, 1000, 1000, 4, size));
		// widest line: 37 half cells; 4 lines
		assertEquals(37 * CELL + 8, size[0]);
		assertEquals(4 * LINE + 8, size[1]);
	}

	@Test
	public void sheetsHoldCharactersAndPixels() {
		SheetInfo sheet = mecl.compositeByTextNo(0);
		assertNotNull(sheet);
		assertEquals(2, mecl.getSheetCount());
		assertEquals(1, sheet.getSheetNo());
		assertEquals(0, sheet.getTopTextNo());
		assertEquals(2 * TEXT.indexOf("Third") - 2, sheet.getLastTextNo());
		// the first two lines without their line feeds
		assertEquals(17 + 37, sheet.getCharCount());
		assertEquals('H', sheet.getCharInfo(0).getUniCode());
		assertEquals(CELL, sheet.getCharInfo(1).getPosX());
		assertEquals(2 * TEXT.indexOf("See"), sheet.getCharInfo(17).getTextNo());
		assertEquals(0, sheet.getCharInfo(17).getPosX());

		// as MrswMeCLSupporter.getSheetBitmap draws it
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		SheetDrawUtils.SheetDrawParams params = new SheetDrawUtils.SheetDrawParams();
		params.set(WIDTH, HEIGHT, 0, 0, 1f);
		SheetDrawUtils.drawSheetBackgroundElements(canvas, sheet, WIDTH, HEIGHT, false, params, null);
		SheetDrawUtils.drawSheetForegroundElements(canvas, sheet, WIDTH, HEIGHT, null, false, params, null);
		assertTrue(inked(bitmap, 0, 0, CELL, LINE));
		assertTrue(!inked(bitmap, 5 * CELL + 2, 0, 6 * CELL - 2, LINE));

		SheetInfo second = mecl.compositeByTextNo(2 * TEXT.indexOf("Fourth"));
		assertEquals(2, second.getSheetNo());
		assertEquals('T', second.getCharInfo(0).getUniCode());
		assertEquals(2 * TEXT.indexOf("Third"), mecl.getTopTextNoFromSheetNo(2));
		assertEquals(2 * (TEXT.length() - 1), mecl.getLastTextNoFromSheetNo(2));
	}

	private static boolean inked(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (bitmap.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void selectionGivesRectsAndText() {
		mecl.compositeBySheetNo(1);
		// as MrswMeCLSupporter.getSelectedArea: from "H" to "o" of Hello
		int start = mecl.getTextNoFromPos(3, 10);
		int end = mecl.getTextNoFromPos(4 * CELL + 3, 10);
		int[] range = new int[2];
		String[] text = new String[1];
		Rect[] rects = mecl.getTextRangeArea(start, end, range, text);
		assertArrayEquals(new int[] { 0, 8 }, range);
		assertEquals("Hello", text[0]);
		assertEquals(1, rects.length);
		assertEquals(new Rect(0, 0, 5 * CELL, LINE), rects[0]);
		assertEquals("Hello", mecl.getTextRangeStr(range[0], range[1], false));

		// across the line feed, dragged backwards
		rects = mecl.getTextRangeArea(2 * TEXT.indexOf("See"), 2 * TEXT.indexOf("world"), range, text);
		assertEquals(2, rects.length);
		assertEquals("world.\nS", text[0]);
	}

	@Test
	public void urlIsAnAnchor() {
		mecl.compositeBySheetNo(1);
		// "t" of http, on the second line
		AnchorInfo anchor = mecl.getAnchorInfo(6 * CELL + 7, LINE + 20);
		assertNotNull(anchor);
		assertEquals(AnchorInfo.HTTP, anchor.getAttrType());
		assertEquals("http://example.com/page", anchor.getAttrText());
		assertEquals(2 * TEXT.indexOf("http"), anchor.getTextPos());
		// "e" of See
		assertNull(mecl.getAnchorInfo(CELL + 7, LINE + 20));
	}

	@Test
	public void speechReadsSentences() {
		int[] range = new int[2];
		int next = mecl.findText(".", 0, range, true, true, false);
		assertEquals(2 * 16, next);
		assertArrayEquals(new int[] { 32, 32 }, range);
		String sentence = mecl.getReadableText(0, range[1], true, null);
		assertEquals("Hello MeCL world.", sentence);
		assertEquals(32, mecl.getCharPos(0, sentence.length()));
		int[] length = new int[1];
		assertEquals("Fourth line.", mecl.getReadableText(2 * TEXT.indexOf("Fourth"), -1, false, length));
		assertEquals(12, length[0]);
		assertEquals(-1, mecl.getCharPos(2 * (TEXT.length() - 1), 2));
	}

	@Test
	public void audioPlaysByTheClockAndCompletes() throws IOException {
		// 8000 Hz, mono, 8 bit: 8000 bytes last one second
		File wav = folder.newFile("tone.wav");
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVE".getBytes(StandardCharsets.US_ASCII));
		header.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
		header.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
		try (FileOutputStream out = new FileOutputStream(wav)) {
			out.write(header.array());
			out.write(new byte[8000]);
		}

		final boolean[] completed = new boolean[1];
		OpenSLESPlayer player = new OpenSLESPlayer();
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				completed[0] = true;
			}
		});
		player.setDataSource(wav.getPath());
		player.prepare();
		assertEquals(1000, player.getDuration());
		player.start();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());
		assertEquals(400, player.getCurrentPosition());

		player.setPlaybackRate(2.0f);
		assertEquals(2.0f, player.getPlaybackRate(), 0f);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(600, player.getCurrentPosition());
		player.pause();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(600, player.getCurrentPosition());
		assertTrue(!completed[0]);

		player.start();
		// 400 ms of track at twice the speed, then the player's own 100 ms
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(completed[0]);
		assertTrue(!player.isPlaying());
		assertEquals(1000, player.getCurrentPosition());
		player.release();
	}
}
