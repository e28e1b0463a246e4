/*
 * Integer codes for dialog types and dialog actions, grouped by area, plus two source-only marker
 * annotations. Type and action codes overlap: for example, 100 and 501 each appear once as a type
 * and once as an action. A code is therefore only meaningful together with knowing which kind it
 * is.
 */
package jp.co.dalvozo.viewer.dialogs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ダイアログタイプおよびダイアログアクション定義クラスです。
 */
public final class MrswDialogConstants {

    /**
     * Private constructor, so the class holds only constants and is never instantiated.
     */
    private MrswDialogConstants() {
    }

    /**
     * ダイアログタイプ
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface type {
    }

    /**
     * ダイアログアクション
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface action {
    }

    // ダイアログタイプ
    public static final int TYPE_MESSAGE = 100;
    public static final int TYPE_ABOUT = 10;
    public static final int TYPE_TUTORIAL_START_UP = 1;
    public static final int TYPE_TUTORIAL_EDIT = 2;
    public static final int TYPE_TUTORIAL_TWEET = 3;
    public static final int TYPE_VIEWER_SETTINGS = 400;
    public static final int TYPE_TWEET_SETTINGS = 200;
    public static final int TYPE_TWEET_TIMELINE = 300;
    public static final int TYPE_INPUT_EDITOR_NOTE = 501;
    public static final int TYPE_INPUT_TWEET = 502;

    public static final int TYPE_SELECTOR_SPEECH_VOICE = 601;
    public static final int TYPE_SELECTOR_COMPOSITION_DIRECTION = 611;
    public static final int TYPE_SELECTOR_COMPOSITION_COLOR = 612;


    // ダイアログアクション（共通）
    public static final int ACTION_MESSAGE_CONFIRMED_RESET_ADVAMCED = 501;
    public static final int ACTION_MESSAGE_CONFIRMED_EDIT_ERASE_NOTE = 4;
    public static final int ACTION_MESSAGE_CONFIRMED_EDIT_DELETE = 5;
    public static final int ACTION_MESSAGE_CONFIRMED_TWEET_SHOW_TWITTER_OAUTH = 6;
    public static final int ACTION_MESSAGE_CONFIRMED_TWITTER_LOGOUT = 44;
    public static final int ACTION_MESSAGE_CONFIRMED_INPUT_DISCARD = 21;
    public static final int ACTION_MESSAGE_ERROR_STORAGE_IS_FULL = 1;
    public static final int ACTION_MESSAGE_ERROR = 2;
    public static final int ACTION_MESSAGE_WARNING = 3;

    // ダイアログアクション（ビューワ設定）
    public static final int ACTION_OPTION_CHANGE_ENABLED_TURN_PAGE_ON_TAP = 1001;
    public static final int ACTION_SPEECH_CHANGE_ENABLED = 203;
    public static final int ACTION_SPEECH_CHANGE_VOICE = 222;
    public static final int ACTION_SPEECH_SHOW_OS_TTS_SETTINGS = 212;
    public static final int ACTION_TWEET_CHANGE_ENABLED = 213;

    // ダイアログアクション（ユーザ設定）
    public static final int ACTION_TWEET_SHOW_TWEET_BALLOON = 201;
    public static final int ACTION_TWEET_OPEN_TWITTER_PROFILE = 202;
    public static final int ACTION_TWEET_SHOW_TWITTER_OAUTH = 200;
    /**
     * The text settings page passes 22 or 23 to showMessageDialogById, depending on whether a
     * speech dictionary exists.
     */
    public static final int ACTION_SPEECH_CONFIRMED_SAVE_DICTIONARY = 22;
    public static final int ACTION_SPEECH_CONFIRMED_REMOVE_DICTIONARY = 23;
    public static final int ACTION_MESSAGE_CONFIRMED_SPEECH_SYSTEM_DICTIONARY = 24;
    public static final int ACTION_TWEET_POST = 255;

    // ダイアログアクション（エディタ）
    public static final int ACTION_EDITOR_SAVE = 100;


}
