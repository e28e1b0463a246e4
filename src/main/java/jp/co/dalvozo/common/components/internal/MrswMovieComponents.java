/*
 * Holds a movie's play state as a position, a playing flag and a fullscreen flag. All three are
 * fixed by the constructor, since there are no setters, and toString prints them in braces.
 */
package jp.co.dalvozo.common.components.internal;

@SuppressWarnings({ "FieldCanBeLocal", "WeakerAccess", "SameParameterValue", "BooleanMethodIsAlwaysInverted" })
public class MrswMovieComponents {

    // Stored in whatever unit the caller passes; nothing here converts it.
    private int playPosition = 0;
    private boolean playing = false;
    private boolean fullscreen = false;

    public MrswMovieComponents(int playPosition, boolean isPlaying, boolean isFullscreen) {
        this.playPosition = playPosition;
        this.playing = isPlaying;
        this.fullscreen = isFullscreen;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public String toString() {
        String sb = "{ " + "playPosition=" + playPosition + ", isPlaying=" + playing +
                ", isFullscreen=" + fullscreen + " }";

        return sb;
    }

}
