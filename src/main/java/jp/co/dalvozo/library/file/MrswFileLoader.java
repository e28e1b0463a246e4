/*
 * Static helpers that open a file by path and turn it into app data, decrypting it first through
 * the MeCL supporter when the encrypt type is nonzero. Every caller except loadMimeType goes
 * through getDecryptInputStream, then hands the stream to a DOM check, a bitmap decoder, a line
 * reader or one of the Mrsw XML parsers, and closes it in a finally block. Most loaders catch any
 * exception and return whatever they held at that point, usually null. Decryption is serialized on
 * one shared lock, while loadMimeType reads the raw file undecrypted and maps its text to an
 * integer code.
 */
package jp.co.dalvozo.library.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileMultiLanguageMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData;
import jp.co.dalvozo.library.file.mcfile.MCFileSlideshowData;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

public class MrswFileLoader {

	private static final String logTag = MrswFileLoader.class.getSimpleName();

	/**
	 * Shared by all loaders so that only one thread at a time calls into the MeCL decryption
	 * singleton.
	 */
	private static Object decryptLock = new Object();

	/**
	 * Not instantiable; every member is static.
	 */
	private MrswFileLoader() {
	}

	/**
	 * Parses the whole decrypted file as a DOM and reports whether at least one "languages"
	 * element exists anywhere in it; a missing file, decryption failure or parse error all yield
	 * false.
	 */
	public static boolean containLanguages(String filePath, int encryptType) {
		boolean contain = false;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(stream);

				NodeList languagesNodeList = document.getElementsByTagName("languages");
				contain = (languagesNodeList.getLength() > 0);
			}
		} catch (Exception e) {
			contain = false;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return contain;
	}

	public static Bitmap getDecryptBitmap(String filePath, int encryptType) {
		Bitmap bitmap = null;
		InputStream stream = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel, roughly halving
		// the bitmap's memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			// There is no catch here, so any exception from opening or decoding reaches the
			// caller; the stream is still closed.
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return bitmap;
	}

	public static InputStream getDecryptInputStream(String filePath, int encryptType) {

		// A missing file yields null, which every caller checks for or catches.
		if (!MrswFileUtils.existFile(filePath)) {
			return null;
		}

		// 0 means the file is not encrypted
		if (encryptType != 0) {
			try {
				// The decrypted content is held fully in memory as a byte array and wrapped as a
				// stream, so the lock is released before the caller reads it.
				synchronized (decryptLock) {
					byte[] bytes = MrswMeCLSupporter.getInstance().getDecryptFileBytes(filePath, encryptType);
					if (bytes != null) {
						return new BufferedInputStream(new ByteArrayInputStream(bytes));
					}
				}
			} catch (Exception e) {
				return null;
			}

		} else {
			try {
				return new BufferedInputStream(new FileInputStream(filePath));
			} catch (Exception e) {
				return null;
			}
		}

		// Reached only when decryption returned null bytes.
		return null;
	}

	/**
	 * fileName is passed through to the parser alongside the stream.
	 */
	public static MCFileIssueData loadIssueXml(String fileName, String filePath, int encryptType) {
		MCFileIssueData issueData = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswIssueXmlParser parser = new MrswIssueXmlParser();
				issueData = parser.parse(fileName, stream);
			}
		} catch (Exception e) {
			return issueData;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return issueData;
	}

	public static ArrayList<String> loadIssuelist(String filePath, int encryptType) {
		ArrayList<String> fileNameList = null;
		InputStream stream = null;

		// The list starts non-null, so a missing file returns an empty list rather than null.
		fileNameList = new ArrayList<String>();

		File file = new File(filePath);
		if (file.exists()) {
			try {
				stream = getDecryptInputStream(filePath, encryptType);
				// If getDecryptInputStream returned null, building the reader throws, which the
				// catch turns into the empty list.
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line;
				for (int i = 0; (line = reader.readLine()) != null; i++) {
					// Only the first line has its BOM stripped, and it is accepted without the
					// ".xml" test. Example: lines "a.xml", "b.xml" give a two-item list; "a.xml",
					// "notes" give null.
					if (i == 0) {
						line = MrswFileUtils.getStringRemoveBOM(line);
					} else if (!line.contains(".xml")) {
						// a line that is not an xml file name makes the whole list invalid
						fileNameList = null;
						break;
					}

					fileNameList.add(line);
				}
			} catch (Exception e) {
				return fileNameList;
			} finally {
				MrswFileUtils.closeSilently(stream);
			}
		}

		return fileNameList;
	}

	public static MCFileMetaData loadMetadataXml(String filePath, int encryptType) {
		MCFileMetaData metaData = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswMetadataXmlParser parser = new MrswMetadataXmlParser();
				metaData = parser.parse(stream);
			}
		} catch (Exception e) {
			return metaData;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return metaData;
	}

	/**
	 * Synchronized on the class; reads the raw file without decryption. Returns 0 for a missing
	 * file or unknown type and -1 on any read error.
	 */
	public static synchronized int loadMimeType(String filePath) {
		File file = new File(filePath);

		if (!file.exists()) {
			return 0;
		}

		FileInputStream fs = null;

		try {
			fs = new FileInputStream(file);

			// The buffer is sized from available(), and a single read fills it.
			int size = fs.available();
			byte[] bytes = new byte[size];

			fs.read(bytes, 0, size);

			bytes = MrswFileUtils.getBytesRemoveBOM(bytes, size);

			String mimetype = new String(bytes, "UTF-8");
			// Trimming drops surrounding whitespace and newlines, so "x+mcrypt\n" still ends with
			// "+mcrypt" and maps to 1.
			mimetype = mimetype.trim();

			int mimeTypeCode;

			if (mimetype.endsWith("+municrypt2")) {
				mimeTypeCode = 3;
			} else if (mimetype.endsWith("+municrypt")) {
				mimeTypeCode = 2;
			} else if (mimetype.endsWith("+mcrypt")) {
				mimeTypeCode = 1;
			} else if (mimetype.endsWith("htmlpackage")) {
				// "htmlpackage.legacy" does not end with "htmlpackage", so it falls through to the
				// next test and gets 11.
				mimeTypeCode = 12;
			} else if (mimetype.endsWith("htmlpackage.legacy")) {
				mimeTypeCode = 11;
			} else {
				mimeTypeCode = 0;
			}

			return mimeTypeCode;

		} catch (Exception e) {
			return -1;

		} finally {
			MrswFileUtils.closeSilently(fs);
		}
	}

	/**
	 * Same flow as loadMetadataXml but uses the parser's multi-language entry point.
	 */
	public static MCFileMultiLanguageMetaData loadMultiLanguageMetadataXml(String filePath, int encryptType) {
		MCFileMultiLanguageMetaData data = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswMetadataXmlParser parser = new MrswMetadataXmlParser();
				data = parser.parseMultiLanguage(stream);
			}
		} catch (Exception e) {
			return data;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return data;
	}

	/**
	 * Decrypts and parses a slices XML; null when the file is missing or parsing fails.
	 */
	public static MCFileSlicesData loadSlicesXml(String filePath, int encryptType) {
		MCFileSlicesData data = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswSlicesXmlParser parser = new MrswSlicesXmlParser();
				data = parser.parse(stream);
			}
		} catch (Exception e) {
			return data;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return data;
	}

	/**
	 * Decrypts and parses a slideshow XML; null when the file is missing or parsing fails.
	 */
	public static MCFileSlideshowData loadSlideXml(String filePath, int encryptType) {
		MCFileSlideshowData data = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswSlideXmlParser parser = new MrswSlideXmlParser();
				data = parser.parse(stream);
			}
		} catch (Exception e) {
			return data;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return data;
	}

	/**
	 * Decrypts and parses a strings XML; null when the file is missing or parsing fails.
	 */
	public static MCFileStringsData loadStringsXml(String filePath, int encryptType) {
		MCFileStringsData data = null;
		InputStream stream = null;

		try {
			stream = getDecryptInputStream(filePath, encryptType);
			if (stream != null) {
				MrswStringsXmlParser parser = new MrswStringsXmlParser();
				data = parser.parse(stream);
			}
		} catch (Exception e) {
			return data;
		} finally {
			MrswFileUtils.closeSilently(stream);
		}

		return data;
	}
}
