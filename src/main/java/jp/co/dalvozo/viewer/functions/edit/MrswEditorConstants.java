/*
 * Holds the integer codes and strings shared by the editor: color, mode, stroke, note-part and
 * intercept-action ids, the element and attribute names used to read and write the input-data XML,
 * and where that XML is stored. The static getString* methods turn an id into a readable name for
 * log output and fall back to the number itself when no case matches. The class only has static
 * members, and its private constructor means it is never instantiated.
 */
package jp.co.dalvozo.viewer.functions.edit;

public final class MrswEditorConstants {
	
    // -------------------------------------------------------------------------
    // === INTカラータイプ ===
    // -------------------------------------------------------------------------
    public static final int COLOR_TYPE_YELLOW = 1;
	public static final int COLOR_TYPE_PINK = 2;
    public static final int COLOR_TYPE_GREEN = 3;
    public static final int COLOR_TYPE_ORANGE = 4;
    public static final int COLOR_TYPE_AQUA = 5;
    public static final int COLOR_TYPE_PURPLE = 6;
    public static final int COLOR_TYPE_BLACK = 11;
    public static final int COLOR_TYPE_RED = 12;
    public static final int COLOR_TYPE_BLUE = 13;

    // -------------------------------------------------------------------------
    // === INT描き込み種別 ===
    // -------------------------------------------------------------------------
    public static final int MODE_TYPE_NON_EDIT = 0;
    public static final int MODE_TYPE_PEN = 1;
    public static final int MODE_TYPE_NOTE = 2;
    public static final int MODE_TYPE_HIGHLIGHT = 3;
    
    // -------------------------------------------------------------------------
    // === INT付箋パーツ種別 ===
    // -------------------------------------------------------------------------
    public static final int NOTE_PARTS_ID_NONE = -1;
    public static final int NOTE_PARTS_ID_TITLE_BAR = 1;
    public static final int NOTE_PARTS_ID_TEXT_AREA = 2;
    public static final int NOTE_PARTS_ID_SIZE_CHANGER_AREA = 3;
    public static final int NOTE_PARTS_ID_MINIMIZE_BUTTON = 5;
    public static final int NOTE_PARTS_ID_MINIMIZED_NOTE = 10;//ミニマイズ付箋

    // -------------------------------------------------------------------------
    // === INTインターセプトアクションID(付箋用) ===
    // -------------------------------------------------------------------------
    public static final int INTERCEPT_ACTION_DO_NOTHING = 0;
    public static final int INTERCEPT_ACTION_NOTE_MOVE = 11;
    public static final int INTERCEPT_ACTION_NOTE_SIZE_CHANGE = 12;
    public static final int INTERCEPT_ACTION_NOTE_EDIT = 13;
    public static final int INTERCEPT_ACTION_NOTE_CLOSE = 14;
    
    // -------------------------------------------------------------------------
    // === Constants For XML ===
    // -------------------------------------------------------------------------
    // Attribute Key
    public static final String XML_ATTRIBUTE_ID = "id";
    public static final String XML_ATTRIBUTE_TYPE = "type";
    public static final String XML_ATTRIBUTE_VERSION = "version";
    public static final String XML_ATTRIBUTE_XMLNS = "xmlns";
    
    // Element Name
    public static final String XML_ELEMENT_INPUTDATAROOT = "InputDataRoot";
    public static final String XML_ELEMENT_INPUTDATA = "InputData";
    public static final String XML_ELEMENT_INPUTID = "InputId";
    
    public static final String XML_ELEMENT_VECTORDATA = "VectorData";
    public static final String XML_ELEMENT_COLOR = "Color";
    public static final String XML_ELEMENT_COLORTYPE = "ColorType";
    public static final String XML_ELEMENT_STROKE = "Stroke";
    
    public static final String XML_ELEMENT_TEXT = "Text";
    public static final String XML_ELEMENT_TITLE = "Title";
    public static final String XML_ELEMENT_RECT = "Rect";
    
    public static final String XML_ELEMENT_SHEET = "Sheet";
    /**
     * A set is created each time this element closes, keyed by the last id attribute read.
     */
    public static final String XML_ELEMENT_INPUTDATALIST = "InputDataList";
    
	// +++ シート内の付箋上限数
	public static final int NOTE_LIMIT_IN_SHEET = 10;
    
	// +++ 付箋の最小サイズ
	public static final int NOTE_MIN_WIDTH = 400;
	public static final int NOTE_MIN_HEIGHT = 400;
	
	// +++ 太さタイプ
	public static final int STROKE_TYPE_LIGHT = 0;
	public static final int STROKE_TYPE_REGULAR = 1;
	public static final int STROKE_TYPE_BOLD = 2;
	
	// +++
	public static final String INPUTDATA_VERSION = "1.0.1"; // バージョン
	public static final String INPUTDATA_XMLNS = "http://www.vendor.example/2010/issue/annotation"; // 固定値(スキーマ名など)
	
	// +++ XML保存先
	public static final String INPUT_DATA_XML_DIRECTORY_NAME = "xml";
	public static final String INPUT_DATA_XML_FILE_NAME = "InputData.xml";
	
	// +++
	public static final int INPUT_ID_UNKNOWN = -1;
        
    /**
     * コンストラクタ
     */
    private MrswEditorConstants() {
		super();
	}
    
    /** カラータイプをLOGで見やすい文字列に変換する */
    public static String getStringColorType(int colorType) {
    	String str = null;
    	
    	switch (colorType) {
    	case COLOR_TYPE_YELLOW:
    		str = "YELLOW";
    		break;
    	case COLOR_TYPE_ORANGE:
    		str = "ORANGE";
    		break;
    	case COLOR_TYPE_GREEN:
    		str = "GREEN";
    		break;
    	case COLOR_TYPE_AQUA:
    		str = "AQUA";
    		break;
    	case COLOR_TYPE_BLUE:
    		str = "BLUE";
    		break;
    	case COLOR_TYPE_PURPLE:
    		str = "PURPLE";
    		break;
    	case COLOR_TYPE_RED:
    		str = "RED";
    		break;
    	case COLOR_TYPE_PINK:
    		str = "PINK";
    		break;
    	case COLOR_TYPE_BLACK:
    		str = "BLACK";
    		break;
    	default:
    		str = String.valueOf(colorType);
    		break;
    	}
    	
    	return str;
    }
    
    /** インターセプトアクションをLOGで見やすい文字列に変換する */
    public static String getStringInterceptAction(int actionId) {
    	String str = null;
    	
    	switch (actionId) {
    	case INTERCEPT_ACTION_DO_NOTHING:
    		str = "DO_NOTHING";
    		break;
    	case INTERCEPT_ACTION_NOTE_MOVE:
    		str = "NOTE_MOVE";
    		break;
    	case INTERCEPT_ACTION_NOTE_SIZE_CHANGE:
    		str = "NOTE_SIZE_CHANGE";
    		break;
    	case INTERCEPT_ACTION_NOTE_CLOSE:
    		str = "NOTE_CLOSE";
    		break;
    	case INTERCEPT_ACTION_NOTE_EDIT:
    		str = "NOTE_EDIT";
    		break;
    	default:
    		str = String.valueOf(actionId);
    		break;
    	}
    	
    	return str;
    }
    
    /**
     * The NOTE mode is logged as "MEMO", not as its constant's name.
     */
    public static String getStringModeType(int modeId) {
    	
    	String str = null;
    	
    	switch (modeId) {
		case MODE_TYPE_NON_EDIT:
			str = "NON_EDIT";
			break;
			
		case MODE_TYPE_PEN:
			str = "PEN";
			break;
			
		case MODE_TYPE_NOTE:
			str = "MEMO";
			break;
			
		case MODE_TYPE_HIGHLIGHT:
			str = "HIGHLIGHT";
			break;
	
		default:
			str = String.valueOf(modeId);
			break;
		}
    	
    	return str;
    }
    
    /**
     * Stroke types run from 0 (light) to 2 (bold); any other value is printed as a number.
     */
    public static String getStringStrokeType(int strokeType) {
    	String str = null;
    	
    	switch (strokeType) {
    	case STROKE_TYPE_LIGHT:
    		str = "LIGHT";
    		break;
    	case STROKE_TYPE_REGULAR:
    		str = "REGULAR";
    		break;
    	case STROKE_TYPE_BOLD:
    		str = "BOLD";
    		break;
    	default:
    		str = String.valueOf(strokeType);
    		break;
    	}
    	
    	return str;
    }
    
    /**
     * The cases are checked in no particular order; because every id is distinct, the order does
     * not change the result.
     */
    public static String getStringNotePartsId(int noteId) {
    	String str = null;
    	
    	switch (noteId) {
		case NOTE_PARTS_ID_MINIMIZED_NOTE:
			str = "MINIMIZED_NOTE";
			break;
			
		case NOTE_PARTS_ID_MINIMIZE_BUTTON:
			str = "MINIMIZE_BUTTON";
			break;
			
		case NOTE_PARTS_ID_TEXT_AREA:
			str = "TEXT_AREA";
			break;
			
		case NOTE_PARTS_ID_TITLE_BAR:
			str = "TITLE_BAR";
			break;
			
		case NOTE_PARTS_ID_SIZE_CHANGER_AREA:
			str = "SIZE_CHANGER_AREA";
			break;

		default:	
			str = String.valueOf(noteId);
			break;
		}
    	return str;
    }
    
}
