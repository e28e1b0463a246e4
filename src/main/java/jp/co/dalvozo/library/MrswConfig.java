package jp.co.dalvozo.library;

/**
 * Every field is a compile-time constant, so classes that read one hold a copy of its value and
 * must be recompiled after it changes.
 */
public final class MrswConfig {

    /** Display trace log. (for testing) */
    public static final boolean DEVELOPMENT_DISPLAY_TRACE_LOG = false;

    /** Show tutorial every time. (for testing) */
    public static final boolean DEVELOPMENT_SHOW_TUTORIAL_ALWAYS = false;

    /** Play TTS every time. (for testing) */
    public static final boolean DEVELOPMENT_TTS_PLAY_ALWAYS = false;

    /** Enable composition details. */
    public static final boolean ENABLE_COMPOSITION_DETAILS = true;

    /**
     * Off; code behind this flag stays inactive unless it is set to true and dependents are
     * rebuilt.
     */
    public static final boolean ENABLE_EXTRA_BUNDLES_ZIP = false;

    public static final boolean ENABLE_EXTRA_SETTINGS = true;

    public static final boolean ENABLE_MENU_THUMBNAIL_BADGE = false;

    /**
     * On, so pinch gestures may change the font size.
     */
    public static final boolean ENABLE_PINCH_CHANGED_FONT_SIZE = true;

    /** Support TTS highlighting. */
    public static final boolean ENABLE_SPEECH_HIGHLIGHT = true;
    
    /** Show tool bar with TTS highlighting. */
    public static final boolean ENABLE_SPEECH_HIGHLIGHT_SHOW_TOOL_BAR = true;

    /** Use all area in tweet timeline. */
    public static final boolean ENABLE_TWEET_TIMELINE_ALL_AREA = false;

    /** Tweet timeline layout new style */
    public static final boolean ENABLE_TWEET_TIMELINE_NEW_LAYOUT = false;

    /**
     * Off, so tweet avatar icons are not shown.
     */
    public static final boolean SHOW_TWEET_AVATAR_ICON = false;

}
