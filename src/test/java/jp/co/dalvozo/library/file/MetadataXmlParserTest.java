/*
 * Feeds small XML strings, as UTF-8 bytes, through MrswMetadataXmlParser and checks what comes
 * back: the title's name and ruby and the volume from parse, titles keyed by their lang attribute
 * from parseMultiLanguage, and null from parse when the XML is malformed.
 */
package jp.co.dalvozo.library.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileMultiLanguageMetaData;

@RunWith(RobolectricTestRunner.class)
public class MetadataXmlParserTest {
	/**
	 * Wraps the string's UTF-8 bytes in an in-memory stream, so no file is needed. A new parser is
	 * made for each call.
	 */
	private static MCFileMetaData parse(String xml) {
		return new MrswMetadataXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void readsTitleAndVolume() {
		MCFileMetaData data = parse("<metadata version=\"1\" type=\"comic\"><title><name>Sample</name><ruby>sanpuru</ruby></title><volume>3</volume></metadata>");
		assertEquals("Sample", data.getTitle().getName());
		assertEquals("sanpuru", data.getTitle().getRuby());
		assertEquals("3", data.getVolume());
	}

	@Test
	public void aTitleWithoutLangIsTheDefaultOneAfterALanguagesTitle() {
		// The title without lang comes after the en title. It is still read back under the empty
		// key, so an earlier language title does not take its place.
		MCFileMultiLanguageMetaData data = new MrswMetadataXmlParser().parseMultiLanguage(new ByteArrayInputStream(
				"<metadata><title lang=\"en\"><name>A</name></title><title><name>B</name></title></metadata>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("A", data.getTitle("en").getName());
		assertEquals("B", data.getTitle("").getName());
	}

	@Test
	public void brokenXmlGivesNull() {
		// The title element is never closed, so the document is malformed. parse answers null
		// rather than throwing.
		assertNull(parse("<metadata><title></metadata>"));
	}
}
