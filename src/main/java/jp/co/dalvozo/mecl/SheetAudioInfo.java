/*
 * Immutable record of one audio element, unpacked from flat arrays: eight ints (text number,
 * position, size and three flags where nonzero means true) and one string. INT_MEMBER_NUM and
 * STRING_MEMBER_NUM give the stride a caller needs to walk those arrays.
 */
package jp.co.dalvozo.mecl;

public class SheetAudioInfo {
    /** int 属性のメンバーが追加された場合は、このメンバの値を一つインクリメントして下さい*/
    public static final int INT_MEMBER_NUM = 8;
    /** String 属性のメンバーが追加された場合は、このメンバの値を一つインクリメントして下さい*/
    public static final int STRING_MEMBER_NUM = 1;

    private final int textNo;
    private final int posX;
    private final int posY;
    private final int width;
    private final int height;
    private final boolean bControls;
    private final boolean bAutoplay;
    private final boolean bLoop;

    private final String pAudio;

    /**
     * Reads intParam[offset] through intParam[offset + 7]; with offset 16 that is indices 16 to
     * 23. offset is a local copy, so the caller must advance its own index by INT_MEMBER_NUM.
     */
    public SheetAudioInfo(int[] intParam, int offset, String[] strParam, int index) {
        this.textNo = intParam[offset++];
        this.posX = intParam[offset++];
        this.posY = intParam[offset++];
        this.width = intParam[offset++];
        this.height = intParam[offset++];
        this.bControls = ( intParam[offset++] != 0 );
        this.bAutoplay = ( intParam[offset++] != 0 );
        this.bLoop = ( intParam[offset++] != 0 );

        this.pAudio = strParam[index];
    }

    public int getHeight() {
        return height;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getTextNo() {
        return textNo;
    }

    public int getWidth() {
        return width;
    }

    public String getpAudio() {
        return pAudio;
    }

    public boolean isbAutoplay() {
        return bAutoplay;
    }

    public boolean isbControls() {
        return bControls;
    }

    public boolean isbLoop() {
        return bLoop;
    }

    /**
     * Gives the default Object form, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
