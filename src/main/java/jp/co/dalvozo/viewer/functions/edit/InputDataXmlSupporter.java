/*
 * Stores each serial number's annotation data as one XML file, InputData.xml, in an app-private
 * directory, and moves that file in and out of other paths. saveInputDataXml has buildXml
 * serialize the sets, root element first, and writeFile replaces the stored file. parseInputData
 * runs on the shared instance and sends pull-parser events to beginElement, handleAttribute,
 * putAttribute and endElement. These four share the fields currentId, dataType, dataIndex,
 * attributes and dataList, so they only make sense in document order. Import and export copy the
 * stored file's bytes to or from a given path, and static helpers turn colors, rects and point
 * lists into strings and back.
 */
package jp.co.dalvozo.viewer.functions.edit;

import static jp.co.dalvozo.viewer.functions.edit.MrswEditorConstants.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class InputDataXmlSupporter {
	
	/**
	 * Created lazily by getSharedInstance; parseInputData is the only instance method that callers
	 * can reach.
	 */
	private static InputDataXmlSupporter sharedInstance = null;
	private static final String logTag = InputDataXmlSupporter.class.getSimpleName();

	/**
	 * Collects the objects built from InputData elements until the enclosing InputDataList closes;
	 * endElement then clears it and reuses it for the next list.
	 */
	private ArrayList<InputData> dataList = null;
	/**
	 * Set from any element's id attribute, so when an InputDataList ends it holds the last id
	 * seen, and parseInputData uses that id as the map key.
	 */
	private String currentId = null;
	private int dataType = 0;
	/**
	 * Reset only at the root element, so numbering runs across all lists in the document: lists of
	 * 2 and 3 items get indices 0,1 and 2,3,4.
	 */
	private int dataIndex = 0;
	/**
	 * Maps a child element name to its text for the InputData element being read; a repeated child
	 * name keeps only its last text.
	 */
	private Map<String, String> attributes = null;
	
	/**
	 * コンストラクタ
	 */
	private InputDataXmlSupporter() {
	}

	/**
	 * Produces "#aarrggbb" with lowercase hex, each channel padded to two digits; Color.argb(255,
	 * 10, 0, 171) gives "#ff0a00ab", which parseColorString can read back.
	 */
	protected static String colorToHex(int color) {
		StringBuilder sb = new StringBuilder();

		// 頭の"#"
		sb.append("#");

		// alpha
		{
			String _alpha = Integer.toHexString(Color.alpha(color));
			if (_alpha.length() == 1) {
				_alpha = "0" + _alpha;
			}
			sb.append(_alpha);
		}

		// red
		{
			String _red = Integer.toHexString(Color.red(color));
			if (_red.length() == 1) {
				_red = "0" + _red;
			}
			sb.append(_red);
		}

		// green
		{
			String _green = Integer.toHexString(Color.green(color));
			if (_green.length() == 1) {
				_green = "0" + _green;
			}
			sb.append(_green);
		}

		// blue
		{
			String _blue = Integer.toHexString(Color.blue(color));
			if (_blue.length() == 1) {
				_blue = "0" + _blue;
			}
			sb.append(_blue);
		}

		return sb.toString();
	}
	
	/**
	 * Encodes the rect as "left,top,width,height", which parseRect reverses; Rect(10, 20, 110, 70)
	 * gives "10,20,100,50", and a null rect sends null to getBlankIfEmpty.
	 */
	protected static String rectToString(Rect rect) {
		
		String rectStr = null;
		
		if (rect != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(rect.left);
			sb.append(",");
			sb.append(rect.top);
			sb.append(",");
			sb.append(rect.width());
			sb.append(",");
			sb.append(rect.height());
			
			rectStr = sb.toString();
		}
		
		return MrswTextUtils.getBlankIfEmpty(rectStr);
	}

	protected static String escapeXml(String text) {

		// Null and empty input both return this empty string.
		String escaped = "";

		if (!TextUtils.isEmpty(text)) {
			String workStr = new String(text);
			// "&" must stay first, or the ampersands of entities made by later replacements would
			// be escaped again, turning "<" into "&amp;lt;".
			String[] escapeArray = { "&", "<", ">", "\"", "'" };
			String[] replaceArray = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

			for (int i = 0; i < escapeArray.length; i++) {
				workStr = workStr.replace(escapeArray[i], replaceArray[i]);
			}

			escaped = workStr;
		}

		return escaped;
	}

	/**
	 * Writes "x,y" pairs joined by single spaces, the format parsePointList splits; [(1,2),(3,4)]
	 * gives "1,2 3,4" and an empty list gives "".
	 */
	protected static String pointsToString(ArrayList<Point> points) {

		StringBuilder sb = new StringBuilder();

		// +++ 変換
		int size = points.size();
		for (int i=0; i<size; i++) {

			Point point = points.get(i);
			sb.append(point.x).append(",").append(point.y);

			if (i < size - 1) {
				// 要素区切り
				sb.append(" ");
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null when any serializer step throws, and saveInputDataXml reports that as a failed
	 * save; sets are written in the sorted order of their keys.
	 */
	private static String buildXml(SortedMap<String, InputDataSet> dataSet) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, XML_ELEMENT_INPUTDATAROOT);
			serializer.attribute(null, XML_ATTRIBUTE_VERSION, INPUTDATA_VERSION);
			serializer.attribute(null, XML_ATTRIBUTE_XMLNS, INPUTDATA_XMLNS);

			for (InputDataSet data : dataSet.values()) {
				serializer = data.writeXml(serializer);
			}

			serializer.endTag(null, XML_ELEMENT_INPUTDATAROOT);
			serializer.endDocument();

		} catch (Exception e) {
			return null;
		}

		return writer.toString();
	}
	
	/**
	 * Called for text events; the label is the most recent start tag, or null after an end tag, so
	 * text between a closing tag and the next opening tag is dropped.
	 */
	private void putAttribute(String elementName, String text) {
		
		if (!TextUtils.isEmpty(elementName)) {
			attributes.put(elementName, text);
		}		
	}
	
	private void handleAttribute(String elementName, String attributeName, String attributeValue) {
		
		if (TextUtils.isEmpty(elementName) || TextUtils.isEmpty(attributeName)) {
			return;
		}
		
		// id属性の場合
		if (attributeName.equals(XML_ATTRIBUTE_ID)) {
			currentId = attributeValue;
		}
		
		// type属性の場合
		if (attributeName.equals(XML_ATTRIBUTE_TYPE)) {
			// A type value that is not a number throws NumberFormatException, which is not among
			// the exceptions parseInputData catches.
			dataType = Integer.valueOf(attributeValue);
		}
	}
	
	protected static boolean saveInputDataXml(Context context, String serialNumber, SortedMap<String, InputDataSet> dataSet) {

		boolean result = false;
		
		String src = buildXml(dataSet);
		if (src == null) {
			return result;
		}
		// getDir creates the private directory if it does not exist yet; the serial number is then
		// one subdirectory below it.
		File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME,  Context.MODE_PRIVATE);
		File dataDirectory = new File(xmlDirectory, serialNumber);
		
		if (!dataDirectory.exists()) {
			dataDirectory.mkdir();
		}
		
		String filePath = dataDirectory.getPath();
		String outputPath = MrswFileUtils.appendPathStrings(filePath, INPUT_DATA_XML_FILE_NAME);		
		
		// Returns false when the write fails, with no file content promised.
		result = writeFile(outputPath, src);

		return result;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for strings it cannot read.
	 */
	protected static int parseColorString(String colorStr) {
		return Color.parseColor(colorStr);
	}

	/**
	 * Returns true unless opening or writing throws or PrintWriter reports an error.
	 */
	private static boolean writeFile(String output, String src) {

		boolean result = true;

		// 書き込み用のファイルを用意
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		PrintWriter pw = null;

		try {
			File outputFile = new File(output);

			// 出力先のパスを作る(ディレクトリがなければ作成)
			outputFile.getParentFile().mkdirs();
			// Deleting first makes the append-mode stream below start from an empty file, so the
			// whole content is replaced.
			if (outputFile.exists()) {
				outputFile.delete();
			}

			// ファイル書き込みオブジェクトとライターオブジェクトを作成
			fos = new FileOutputStream(outputFile, true);
			osw = new OutputStreamWriter(fos, "UTF-8");
			pw = new PrintWriter(osw);

			// ファイル書き込み
			pw.write(src);
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			if (pw.checkError()) {
				result = false;
			}

		} catch (IOException e) {
			result = false;

		} finally {

			// ストリームのクローズ
			MrswFileUtils.closeSilently(pw);
			MrswFileUtils.closeSilently(osw);
			MrswFileUtils.closeSilently(fos);
		}

		return result;
	}

	/**
	 * Splits on spaces, then on commas; null or empty input gives an empty list.
	 */
	protected static ArrayList<Point> parsePointList(String points) {

		ArrayList<Point> list = new ArrayList<Point>();

		if (!TextUtils.isEmpty(points)) {
			// +++ String -> Array
			String[] pointArray = points.split(" ");
			for (String pointStr : pointArray) {

				String[] elements = pointStr.split(",");

				int x = Integer.valueOf(elements[0]);
				int y = Integer.valueOf(elements[1]);

				list.add(new Point(x, y));
			}
		}

		return list;
	}

	/**
	 * Rebuilds right and bottom from the stored width and height: "10,20,100,50" becomes Rect(10,
	 * 20, 110, 70); empty input returns an empty Rect.
	 */
	protected static Rect parseRect(String rectStr) {

		Rect rect = new Rect();

		if (!TextUtils.isEmpty(rectStr)) {
			try {
				String[] rectValues = rectStr.split(",");
				int left = Integer.valueOf(rectValues[0]);
				int top = Integer.valueOf(rectValues[1]);
				int right = left + Integer.valueOf(rectValues[2]);
				int bottom = top + Integer.valueOf(rectValues[3]);

				rect.set(left, top, right, bottom);
				
			} catch (NullPointerException e) {
			}
		}

		return rect;
	}
	
	/**
	 * Removes only the file; the serial-number directory stays, and the result of delete is not
	 * checked.
	 */
	public static void deleteInputDataXml(Context context, String serialNumber) {
		
		File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME,  Context.MODE_PRIVATE);
		
		new File(MrswFileUtils.appendPathStrings(xmlDirectory.getPath(), serialNumber), INPUT_DATA_XML_FILE_NAME).delete(); // ファイル削除
	}
	
	public static void deleteInputDataXmlAll(Context context) {
		
		File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME,  Context.MODE_PRIVATE);
		
		// File.delete removes a directory only when it is empty, so the contents go first.
		MrswFileUtils.deleteDirectoryFiles(xmlDirectory); // ディレクトリ削除
	}
	
	/**
	 * Opening the root element restarts index numbering; each InputData element gets a fresh
	 * attribute map, so no child values carry over from the previous one.
	 */
	private void beginElement(String tagName) {
		
		if (TextUtils.isEmpty(tagName)) {
			return;
		}
		
		// root要素の場合
		if (tagName.equals(XML_ELEMENT_INPUTDATAROOT)) {
			dataIndex = 0;
		}
		
		// InputData要素の場合
		if (tagName.equals(XML_ELEMENT_INPUTDATA)) {
			attributes = new HashMap<String, String>();
		}
	}
	
	/**
	 * available() on a local file gives its length, so the buffer is sized to hold the whole file;
	 * the bytes are decoded with the platform default charset (UTF-8 on Android) and written back
	 * out as UTF-8. A missing file ends in the IOException catch and returns false.
	 */
	public static boolean exportInputDataXml(Context context, String serialNumber, String output) {
		
		boolean result = false;
		
		FileInputStream in = null;
		int size = 0;
		
		try {
			File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME, Context.MODE_PRIVATE);
			File dataDirectory = new File(xmlDirectory, serialNumber);
			
			if (!dataDirectory.exists()) {
				dataDirectory.mkdir();
			}
			
			String filePath = dataDirectory.getPath();
			String inputPath = MrswFileUtils.appendPathStrings(filePath, INPUT_DATA_XML_FILE_NAME);
			
			in = new FileInputStream(inputPath);
			size = in.available();
			
			byte[] buffer = new byte[size];
						
			in.read(buffer);
			String textData = new String(buffer);
			
			result = writeFile(output, textData);
			
		} catch (IOException e) {
			
		} finally {		
			MrswFileUtils.closeSilently(in);
		}
		
		return result;
	}
	
	/**
	 * Returns a set only when an InputDataList closes; every other tag returns null. The object's
	 * class is chosen by the type attribute of the InputData being closed; a type that matches no
	 * case adds null to the list.
	 */
	private InputDataSet endElement(String tagName) {
		
		InputDataSet dataSet = null;

		if (TextUtils.isEmpty(tagName)) {
			return dataSet;
		}
		
		// InputData要素の場合
		if (tagName.equals(XML_ELEMENT_INPUTDATA)) {
			
			InputData data = null;
			
			switch (dataType) {
			case MODE_TYPE_PEN:
				data = new InputDataPen(dataIndex, attributes);
				break;
				
			case MODE_TYPE_NOTE:
				data = new InputDataNote(dataIndex, attributes);
				break;
				
			case MODE_TYPE_HIGHLIGHT:
				data = new InputDataHighlight(dataIndex, attributes);
				break;
			}
			dataList.add(data);
			dataIndex++;
			attributes.clear();
		}
		
		// InputDataList要素の場合
		if (tagName.equals(XML_ELEMENT_INPUTDATALIST)) {			
			dataSet = new InputDataSet(currentId, dataList);
			dataList.clear();
		}
		
		return dataSet;
	}
	
	/**
	 * Returns the raw bytes of the stored file, or null when it cannot be opened; like the other
	 * readers, it creates the serial directory as a side effect.
	 */
	public static byte[] getInputData(Context context, String serialNumber) {
		byte[] buffer = null;
		
		FileInputStream in = null;
		int size = 0;
		
		try {
			File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME, Context.MODE_PRIVATE);
			File dataDirectory = new File(xmlDirectory, serialNumber);
			
			if (!dataDirectory.exists()) {
				dataDirectory.mkdir();
			}
			
			String filePath = dataDirectory.getPath();
			String inputPath = MrswFileUtils.appendPathStrings(filePath, INPUT_DATA_XML_FILE_NAME);
			
			in = new FileInputStream(inputPath);
			size = in.available();
			buffer = new byte[size];
			in.read(buffer);
			
		} catch (IOException e) {
			
		} finally {		
			MrswFileUtils.closeSilently(in);
		}
		
		return buffer;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized InputDataXmlSupporter getSharedInstance() {
		
		if (sharedInstance == null) {
			sharedInstance = new InputDataXmlSupporter();
		}
		
		return sharedInstance;
	}
	
	/**
	 * Copies the file at input over the stored file for this serial number, decoding it with the
	 * default charset and writing it as UTF-8.
	 */
	public static boolean importInputDataXml(Context context, String serialNumber, String input) {
		
		boolean result = false;

		FileInputStream in = null;
		int size = 0;
		
		try {
			in = new FileInputStream(input);
			size = in.available();
			
			byte[] buffer = new byte[size];
						
			in.read(buffer);
			String textData = new String(buffer);
			
			File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME, Context.MODE_PRIVATE);
			File dataDirectory = new File(xmlDirectory, serialNumber);
			
			if (!dataDirectory.exists()) {
				dataDirectory.mkdir();
			}
			
			String filePath = dataDirectory.getPath();
			String inputPath = MrswFileUtils.appendPathStrings(filePath, INPUT_DATA_XML_FILE_NAME);
			
			result = writeFile(inputPath, textData);
			
		} catch (IOException e) {
			
		} finally {		
			MrswFileUtils.closeSilently(in);
		}
		
		return result;
	}
	
	/**
	 * Returns an empty map when the file is missing; if parsing fails partway, the sets completed
	 * before the error stay in the result.
	 */
	protected HashMap<String, InputDataSet> parseInputData(Context context, String serialNumber) {

		FileInputStream in = null;
		HashMap<String, InputDataSet> inputData = new HashMap<String, InputDataSet>();
		
		try {
			File xmlDirectory = context.getDir(INPUT_DATA_XML_DIRECTORY_NAME, Context.MODE_PRIVATE);
			File dataDirectory = new File(xmlDirectory, serialNumber);
			
			if (!dataDirectory.exists()) {
				dataDirectory.mkdir();
			}
			
			String filePath = dataDirectory.getPath();
			String inputPath = MrswFileUtils.appendPathStrings(filePath, INPUT_DATA_XML_FILE_NAME);
			
			in = new FileInputStream(inputPath);
			int len = in.available();
			byte[] buffer = new byte[len];
			in.read(buffer);
			String source = new String(buffer);

			String label = null;
			
			if (source != null) {
				
				String noBom = MrswFileUtils.getStringRemoveBOM(source); // BOM削除
				// Removing tabs turns tab-indented whitespace such as "\n\t\t" into "\n", which
				// the TEXT case then skips instead of storing as element text.
				noBom = noBom.replace("\t", ""); // TAB文字削除
				
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(noBom));

				dataList = new ArrayList<InputData>();

				int eventType = xpp.getEventType();
				
				// Created before the loop so that putAttribute can store text that comes before
				// the first InputData element.
				attributes = new HashMap<String, String>();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {

					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:		
						
						label = xpp.getName(); 
						
						beginElement(label);
						
						// 属性(attribute)全てfor文で解析
						for (int i = 0; i < xpp.getAttributeCount(); i++) {								
							handleAttribute(label, xpp.getAttributeName(i), xpp.getAttributeValue(i));
						}						
						break;

					case XmlPullParser.END_TAG:
						
						InputDataSet dataSet = endElement(xpp.getName());
						if (dataSet != null) {
							// A later list with the same id replaces the earlier one in the map.
							inputData.put(currentId, dataSet);
						}
						label = null;
						break;

					case XmlPullParser.TEXT:			
						
						String body = xpp.getText();
						
						// +++ パース文字列がnullと\nになるケースがある
						if (body != null && !body.equals("\n")) {
							putAttribute(label, body);
						}
						break;

					default:
						break;
					}

					eventType = xpp.next();
				}
			}

		} catch (FileNotFoundException e) {
			
		} catch (XmlPullParserException e) {
			
		} catch (IOException e) {
			
		} finally {		
			MrswFileUtils.closeSilently(in);
		}

        return inputData;
	}
				
}
