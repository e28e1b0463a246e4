/*
 * A value holder, read through getters only, that ties an attribute string to an integer type code
 * and a text position; the public constants give the type code values.
 */
package jp.co.dalvozo.mecl;

public class AnchorInfo
{
    public static final int EMAIL = 3;
    public static final int HTTP = 2;
    public static final int LABEL = 1;
    public static final int NO_SUPPORT = 0;
    public static final int SMS = 5;
    public static final int TEL = 4;
    public static final int ANCHOR_INFO_MEMBER_NUM = 3;
    public static final int TEXT_POSITION = 101;
    public static final int AUDIO = 6;
    public static final int NOTE = 7;
    public static final int MOVIE = 8;
    public static final int ALTINFO = 9;
    private String attrText;
    private int attrType;
    private int textPos;
    
    public AnchorInfo(final String attrText, final int attrType, final int textPos) {
        super();
        this.attrText = attrText;
        this.attrType = attrType;
        this.textPos = textPos;
    }
    
    /**
     * The array needs at least two entries: element 0 becomes the type code and element 1 the text
     * position. Further entries are ignored, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public AnchorInfo(final String attrText, final int[] array) {
        this(attrText, array[0], array[1]);
    }
    
    public String getAttrText() {
        return this.attrText;
    }
    
    public int getAttrType() {
        return this.attrType;
    }
    
    public int getTextPos() {
        return this.textPos;
    }
}
