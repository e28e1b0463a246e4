/*
 * Holds five composition values (direction, ruby, line feed, character feed and text color) last
 * copied from a Bookform. MrswMeCLSupporter fills it with set() during initialization, reads it
 * back to restore leading, tracking and color, and calls isReComposition to learn whether the live
 * Bookform has drifted from these base values.
 */
package jp.co.dalvozo.mecl;

class MrswMeCLParams {
    private static final String TAG = MrswMeCLParams.class.getSimpleName();

    private int direction;
    private int ruby;
    private int lineFeed;
    private int charactorFeed;
    private int textColor;

    public int getCharactorFeed() {
        return charactorFeed;
    }

    public int getDirection() {
        return direction;
    }

    public int getLineFeed() {
        return lineFeed;
    }

    public int getRuby() {
        return ruby;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * True as soon as any one of the five values differs from the Bookform's; bookform must not be
     * null, since it is dereferenced directly.
     */
    public boolean isReComposition(Bookform bookform) {
        return direction != bookform.getTextDir() ||
                ruby != bookform.getbRuby() ||
                lineFeed != bookform.getGyoOkuri() ||
                charactorFeed != bookform.getJiOkuri() ||
                textColor != bookform.getCharColor();
    }

    /**
     * Takes a snapshot; later changes to the Bookform do not reach these fields until set is
     * called again.
     */
    public void set(Bookform bookform) {
        direction = bookform.getTextDir();
        ruby = bookform.getbRuby();
        lineFeed = bookform.getGyoOkuri();
        charactorFeed = bookform.getJiOkuri();
        textColor = bookform.getCharColor();
    }

    public void setCharactorFeed(int charactorFeed) {
        this.charactorFeed = charactorFeed;
    }

    public void setDirection(@MrswMeCLConstants.direction int direction) {
        this.direction = direction;
    }

    public void setLineFeed(int lineFeed) {
        this.lineFeed = lineFeed;
    }

    public void setRuby(@MrswMeCLConstants.ruby int ruby) {
        this.ruby = ruby;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
