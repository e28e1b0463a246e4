/*
 * Keeps the reader's user settings in one shared object backed by a private SharedPreferences
 * file. The constructor reads every key once into fields, the getters return those fields, and
 * each setter updates its field and commits the new value at once through a single shared editor.
 * The class also defines the integer codes the settings use. From the stored values it derives
 * layout numbers from the spacing steps, a translucent overlay color from the alpha and color-type
 * settings, and a float position from a mode string. Callers obtain it only through getInstance.
 */
package jp.co.dalvozo.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

/**
 * A private constructor plus getInstance give one copy of these fields per process, so a change
 * made through one caller is seen by every other caller without rereading the file.
 */
public class MrswPreferences
{
    private static final String TAG = MrswPreferences.class.getSimpleName();

    /**
     * Codes stored under TEXTMODE; isTextEventIgnore, isTextEventPopup and isTextEventSpeech
     * compare the stored value against them.
     */
    public static final int PARAM_TEXT_EVENT_IGNORE = 0;
    public static final int PARAM_TEXT_EVENT_POPUP = 1;
    public static final int PARAM_TEXT_EVENT_SPEECH = 2;

    /**
     * Used as the fallback when no TEXTMODE key is stored, so a fresh install starts in popup mode
     * (1).
     */
    public static final int PARAM_TEXT_EVENT_DEFAULT = PARAM_TEXT_EVENT_POPUP;

    public static final int PARAM_CHAR_SIZE_BASE = 6;
    public static final int PARAM_CHAR_SIZE_MAX = 14;
    /**
     * Works out to 14 - 6 = 8.
     */
    public static final int PARAM_CHAR_SIZE_RANGE = (PARAM_CHAR_SIZE_MAX - PARAM_CHAR_SIZE_BASE);

    /**
     * Direction code 0 means no explicit choice; getCompositionDirectionValue shifts every code
     * down by one.
     */
    public static final int PARAM_COMPOSITION_DIRECTION_DEFAULT = 0;
    public static final int PARAM_COMPOSITION_DIRECTION_HORIZONTAL = 1;
    public static final int PARAM_COMPOSITION_DIRECTION_VERTICAL = 2;

    public static final int PARAM_COMPOSITION_LINE_SPACING_DEFAULT = 0;
    /**
     * Line spacing is kept as an integer step from 0 to this range; getCompositionLineSpacing maps
     * step 0 to 0.5 and step 4 to 0.9, the same bounds the min/max helpers return.
     */
    public static final int PARAM_COMPOSITION_LINE_SPACING_RANGE = 4;

    public static final int PARAM_COMPOSITION_CHAR_SPACING_DEFAULT = 0;
    /**
     * Char spacing step from 0 to this range; getCompositionCharSpacing maps step 0 to 0.0 and
     * step 4 to 0.4.
     */
    public static final int PARAM_COMPOSITION_CHAR_SPACING_RANGE = 4;

    /**
     * Color type codes that getFloatAlphaColor and getCompositionColorTypeText switch on.
     */
    public static final int PARAM_COMPOSITION_COLOR_TYPE_DEFAULT = 0;
    public static final int PARAM_COMPOSITION_COLOR_TYPE_REVERSAL = 1;
    public static final int PARAM_COMPOSITION_COLOR_TYPE_CUSTOMIZE = 2;

    /**
     * Black text on white, the values unsetCompositionSettings writes back.
     */
    public static final int PARAM_COMPOSITION_CHAR_COLOR_DEFAULT = Color.BLACK;
    public static final int PARAM_COMPOSITION_BACK_COLOR_DEFAULT = Color.WHITE;

    /**
     * Code 0 lets getFloatPosition(String) pick a position from the caller's mode; the other codes
     * are returned as stored.
     */
    public static final int PARAM_FLOAT_POSITION_DEFAULT = 0;
    public static final int PARAM_FLOAT_POSITION_POPUP = 1;
    public static final int PARAM_FLOAT_POSITION_INLINE = 2;
    public static final int PARAM_FLOAT_POSITION_CENTER = 3;
    public static final int PARAM_FLOAT_POSITION_TOP = 4;
    public static final int PARAM_FLOAT_POSITION_BOTTOM = 5;
    public static final int PARAM_FLOAT_POSITION_LEFT = 6;
    public static final int PARAM_FLOAT_POSITION_RIGHT = 7;

    /**
     * DEFAULT and AUTO share -1, so once stored the two cannot be told apart.
     */
    public static final int PARAM_SPEECH_SPEAKER_DEFAULT = -1;
    public static final int PARAM_SPEECH_SPEAKER_FEMALE = 0;
    public static final int PARAM_SPEECH_SPEAKER_MALE = 1;
    public static final int PARAM_SPEECH_SPEAKER_AUTO = -1;

    public static final float PARAM_AUDIO_PLAYBACK_RATE_DEFAULT = 1.0f;

    public static final int PARAM_FLOAT_ALPHA_OFFSET = 80;
    /**
     * Works out to 100 - 80 = 20, so OFFSET plus RANGE spans 80 to 100.
     */
    public static final int PARAM_FLOAT_ALPHA_RANGE = (100 - PARAM_FLOAT_ALPHA_OFFSET);

    /**
     * File name handed to getSharedPreferences; the three tweet defaults below are both the
     * getString fallbacks and the values unsetTweetData restores.
     */
    private static final String preferencesName = null;
    private static final String defaultTweetMortweetId = null;
    private static final String defaultTweetScreenName = null;
    private static final String defaultTweetAvatarUrl = null;
    /**
     * Created lazily by getInstance under its synchronized lock.
     */
    private static MrswPreferences instance = null;

    private SharedPreferences preferences = null;
    /**
     * Created once in the constructor and shared by every setter; puts collect in it until the
     * next commit.
     */
    private SharedPreferences.Editor editor = null;

    private boolean tutorialStartUp = false;
    private boolean tutorialEdit = false;
    private boolean tutorialTweet = false;
    private int textMode = PARAM_TEXT_EVENT_DEFAULT;
    /**
     * This initial value of 8 is replaced in the constructor by the stored value or the resource
     * default.
     */
    private int charSize = PARAM_CHAR_SIZE_RANGE;
    private boolean compositionSettingsEnabled = false;
    private int compositionDirection = PARAM_COMPOSITION_DIRECTION_DEFAULT;
    /**
     * Holds code 1 (the HORIZONTAL constant) when ruby is shown and 0 when hidden; see
     * setCompositionRuby(boolean) and isVisibleCompositionRuby.
     */
    private int compositionRuby = PARAM_COMPOSITION_DIRECTION_HORIZONTAL;
    private int compositionLineSpacing = PARAM_COMPOSITION_LINE_SPACING_DEFAULT;
    private int compositionCharSpacing = PARAM_COMPOSITION_CHAR_SPACING_DEFAULT;
    private int compositionColorType = PARAM_COMPOSITION_COLOR_TYPE_DEFAULT;
    private int compositionCharColor = PARAM_COMPOSITION_CHAR_COLOR_DEFAULT;
    private int compositionBackColor = PARAM_COMPOSITION_BACK_COLOR_DEFAULT;
    /**
     * Percent opacity of the floating panel; 95 becomes alpha 242 in getFloatAlphaColor.
     */
    private int floatAlpha = 95;
    private int floatPosition = PARAM_FLOAT_POSITION_DEFAULT;
    private boolean turningPageOnTapEnabled = false;
    private boolean displayTapArea = true;
    /**
     * Speech rate falls back to 0.0, while audio playback rate falls back to 1.0.
     */
    private float speechPlaybackRate = 0.0f;
    private int speechSpeaker = PARAM_SPEECH_SPEAKER_DEFAULT;
    private boolean speechHighlightEnabled = false;
    private boolean audioIsLooping = false;
    private int audioReplaySec = 3;
    private float audioPlaybackRate = PARAM_AUDIO_PLAYBACK_RATE_DEFAULT;
    // Tweet
    private boolean tweetEnabled = true;
    private String tweetMortweetId = defaultTweetMortweetId;
    private String tweetScreenName = defaultTweetScreenName;
    private String tweetAvatarUrl = defaultTweetAvatarUrl;

    /**
     * Each key is read with the same fallback as its field initializer, except char size, whose
     * fallback comes from a resource.
     */
    private MrswPreferences(Context context) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Most keys are stored upper-cased ("TutorialStartUp" becomes "TUTORIALSTARTUP"). A load
        // and its matching save must apply the same transformation, or the read quietly falls back
        // to its default.
        tutorialStartUp = preferences.getBoolean("TutorialStartUp".toUpperCase(), false);
        tutorialEdit = preferences.getBoolean("TutorialEdit".toUpperCase(), false);
        tutorialTweet = preferences.getBoolean("TutorialTweet".toUpperCase(), false);
        textMode = preferences.getInt("TextMode".toUpperCase(), PARAM_TEXT_EVENT_DEFAULT);
        // 文字サイズを初期化する
        final Resources res = context.getResources();
        // The integer resource supplies the char size only when no CHARSIZE key has been stored
        // yet.
        final int defaultCharSize = res.getInteger(R.integer.mrsw_default_char_size);
        charSize = preferences.getInt("CharSize".toUpperCase(), defaultCharSize);
        compositionSettingsEnabled = preferences.getBoolean("CompositionSettingsEnabled".toUpperCase(), false);
        compositionDirection = preferences.getInt("CompositionDirection".toUpperCase(), PARAM_COMPOSITION_DIRECTION_DEFAULT);
        compositionRuby = preferences.getInt("CompositionRuby".toUpperCase(), PARAM_COMPOSITION_DIRECTION_HORIZONTAL);
        compositionLineSpacing = preferences.getInt("CompositionLineSpacing".toUpperCase(), PARAM_COMPOSITION_LINE_SPACING_DEFAULT);
        compositionCharSpacing = preferences.getInt("CompositionCharSpacing".toUpperCase(), PARAM_COMPOSITION_CHAR_SPACING_DEFAULT);
        compositionColorType = preferences.getInt("CompositionColorType".toUpperCase(), PARAM_COMPOSITION_COLOR_TYPE_DEFAULT);
        compositionCharColor = preferences.getInt("CompositionCharColor".toUpperCase(), PARAM_COMPOSITION_CHAR_COLOR_DEFAULT);
        compositionBackColor = preferences.getInt("CompositionBackColor".toUpperCase(), PARAM_COMPOSITION_BACK_COLOR_DEFAULT);
        floatAlpha = preferences.getInt("FloatAlpha".toUpperCase(), 95);
        floatPosition = preferences.getInt("FloatPosition".toUpperCase(), PARAM_FLOAT_POSITION_DEFAULT);
        turningPageOnTapEnabled = preferences.getBoolean("TurningPageOnTapEnabled".toUpperCase(), false);
        displayTapArea = preferences.getBoolean("DisplayTapArea".toUpperCase(), true);
        speechPlaybackRate = preferences.getFloat("SpeechPlaybackRate".toUpperCase(), 0.0f);
        speechSpeaker = preferences.getInt("SpeechSpeaker".toUpperCase(), PARAM_SPEECH_SPEAKER_DEFAULT);
        speechHighlightEnabled = preferences.getBoolean("SpeechHighlightEnabled".toUpperCase(), false);
        audioIsLooping = preferences.getBoolean("AudioIsLooping".toUpperCase(), false);
        audioReplaySec = preferences.getInt("AudioReplaySec".toUpperCase(), 3);
        audioPlaybackRate = preferences.getFloat("AudioPlaybackRate".toUpperCase(), PARAM_AUDIO_PLAYBACK_RATE_DEFAULT);
        // Tweet
        tweetEnabled = preferences.getBoolean("TweetEnabled".toUpperCase(), true);
        // The tweet string keys are used exactly as written, not upper-cased, and their setters
        // and unsetTweetData use the same spelling.
        tweetMortweetId = preferences.getString("TweetMortweetId", defaultTweetMortweetId);
        tweetScreenName = preferences.getString("TweetScreenName", defaultTweetScreenName);
        tweetAvatarUrl = preferences.getString("TweetAvatarUrl", defaultTweetAvatarUrl);
    }

    /**
     * The upper bound of getCompositionCharSpacing, reached at step 4: (0 + 4) / 10 = 0.4.
     */
    public static float getCompositionCharSpacingMaxValue() {
        return 0.4f;
    }

    /**
     * The lower bound, reached at step 0.
     */
    public static float getCompositionCharSpacingMinValue() {
        return 0.0f;
    }

    /**
     * The upper bound of getCompositionLineSpacing, reached at step 4: (5 + 4) / 10 = 0.9.
     */
    public static float getCompositionLineSpacingMaxValue() {
        return 0.9f;
    }

    /**
     * The lower bound, reached at step 0: 5 / 10 = 0.5.
     */
    public static float getCompositionLineSpacingMinValue() {
        return 0.5f;
    }

    /**
     * The method is synchronized so two threads cannot each build an instance. Only the first
     * call's Context is used, and the fields are not reloaded afterwards.
     */
    public static synchronized MrswPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MrswPreferences(context);
        }
        return instance;
    }

    /**
     * Needs both the stored flag and a working language that is empty or "ja". For example, with
     * the flag on and language "en" the result is false. The language is read from
     * MrswLibraryManager on every call.
     */
    public boolean enabledCompositionSettings() {
        final MrswLibraryManager libMan = MrswLibraryManager.getInstance();
        final String languageCode = libMan.getWorkingLanguageCode();
        // isEmpty is true for null and short-circuits, so equals runs only on a non-empty code.
        boolean languageEnabled = TextUtils.isEmpty(languageCode) || languageCode.equals("ja");
        return languageEnabled && compositionSettingsEnabled; // 組版設定変更機能を有効にするのは 日本語 のみ
    }

    public boolean enabledSpeechHighlight() {
        return speechHighlightEnabled;
    }

    public boolean enabledTurningPageOnTap() {
        return turningPageOnTapEnabled;
    }

    public boolean enabledTweet() {
        return tweetEnabled;
    }

    public float getAudioPlaybackRate() {
        return audioPlaybackRate;
    }

    public int getAudioReplaySec() {
        return audioReplaySec;
    }

    public int getCharSize() {
        return charSize;
    }

    public int getCompositionBackColor() {
        return compositionBackColor;
    }

    public int getCompositionCharColor() {
        return compositionCharColor;
    }

    public float getCompositionCharSpacing() {
        // Converts the integer step to a fraction: step 3 gives (0 + 3) / 10 = 0.3.
        return (PARAM_COMPOSITION_CHAR_SPACING_DEFAULT + getCompositionCharSpacingValue()) / 10.0f;
    }

    public int getCompositionCharSpacingValue() {
        return compositionCharSpacing;
    }

    public int getCompositionColorType() {
        return compositionColorType;
    }

    /**
     * Any code not listed, including 0, gets the default label.
     */
    public String getCompositionColorTypeText(Context context) {
        switch (getCompositionColorType()) {
            case PARAM_COMPOSITION_COLOR_TYPE_REVERSAL:
                return context.getString(R.string.mrsw_composition_settings_value_color_type_reversal);
            case PARAM_COMPOSITION_COLOR_TYPE_CUSTOMIZE:
                return context.getString(R.string.mrsw_composition_settings_value_color_type_customize);
            default:
                return context.getString(R.string.mrsw_composition_settings_value_color_type_default);
        }
    }

    public int getCompositionDirection() {
        return compositionDirection;
    }

    /**
     * Any code not listed, including 0, gets the default label.
     */
    public String getCompositionDirectionText(Context context) {
        switch (getCompositionDirection()) {
            case PARAM_COMPOSITION_DIRECTION_HORIZONTAL:
                return context.getString(R.string.mrsw_composition_settings_value_direction_horizontal);
            case PARAM_COMPOSITION_DIRECTION_VERTICAL:
                return context.getString(R.string.mrsw_composition_settings_value_direction_vertical);
            default:
                return context.getString(R.string.mrsw_composition_settings_value_direction_default);
        }
    }

    public int getCompositionDirectionValue() {
        // Shifts the codes down by one: default 0 becomes -1, horizontal 1 becomes 0, vertical 2
        // becomes 1.
        return (getCompositionDirection() - 1);
    }

    public int getCompositionLeading() {
        // Leading is 15 plus the step, so steps 0 to 4 give 15 to 19.
        return 10 + 5 + getCompositionLineSpacingValue();
    }

    public float getCompositionLineSpacing() {
        // Step 2 gives (5 + 2) / 10 = 0.7.
        return (5 + getCompositionLineSpacingValue()) / 10.0f;
    }

    public int getCompositionLineSpacingValue() {
        return compositionLineSpacing;
    }

    public int getCompositionRuby() {
        return compositionRuby;
    }

    public int getCompositionTracking() {
        // Tracking is 10 plus the step, so step 3 gives 13.
        return 10 + getCompositionCharSpacingValue();
    }

    public int getFloatAlpha() {
        return floatAlpha;
    }

    /**
     * The alpha percent is scaled to 0–255 with integer division, so 95 gives 24225 / 100 = 242.
     * The color type is honoured only while enabledCompositionSettings is true; otherwise, or for
     * an unlisted type, the result is translucent white.
     */
    public int getFloatAlphaColor() {
        if (enabledCompositionSettings()) {
            switch (getCompositionColorType()) {
                case MrswPreferences.PARAM_COMPOSITION_COLOR_TYPE_DEFAULT:
                    return Color.argb((255 * getFloatAlpha()) / 100, 0xff, 0xff, 0xff);
                case MrswPreferences.PARAM_COMPOSITION_COLOR_TYPE_REVERSAL:
                    return Color.argb((255 * getFloatAlpha()) / 100, 0x00, 0x00, 0x00);
                case MrswPreferences.PARAM_COMPOSITION_COLOR_TYPE_CUSTOMIZE: {
                    final int color = getCompositionBackColor();
                    // Keeps only the RGB bytes of the stored background and replaces its alpha.
                    // For example, 0xFF336699 at 95 percent becomes 0xF2336699.
                    return Color.argb((255 * getFloatAlpha()) / 100, (color >> 16) & 0xff, (color >> 8) & 0xff, (color >> 0) & 0xff);
                }
            }
        }
        return Color.argb((255 * getFloatAlpha()) / 100, 0xff, 0xff, 0xff);
    }

    public int getFloatPosition() {
        return floatPosition;
    }

    /**
     * The mode is consulted only while the stored position is 0, so mode must be non-null then. A
     * stored 0 with "top" gives 4, with an unknown mode it stays 0, and a stored 6 is returned
     * whatever the mode.
     */
    public int getFloatPosition(String mode) {
        int position = getFloatPosition();
        if (floatPosition == PARAM_FLOAT_POSITION_DEFAULT) { // 全て
            if (mode.equals("popup")) {
                // ポップアップ本文
                position = PARAM_FLOAT_POSITION_POPUP;
            }
            else if (mode.equals("inline")) {
                // テキスト本文
                position = PARAM_FLOAT_POSITION_INLINE;
            }
            else if (mode.equals("center")) {
                // 中央
                position = PARAM_FLOAT_POSITION_CENTER;
            }
            else if (mode.equals("left")) {
                // 左横
                position = PARAM_FLOAT_POSITION_LEFT;
            }
            else if (mode.equals("right")) {
                // 右横
                position = PARAM_FLOAT_POSITION_RIGHT;
            }
            else if (mode.equals("upper") || mode.equals("top")) {
                // 上段
                position = PARAM_FLOAT_POSITION_TOP;
            }
            else if (mode.equals("lower") || mode.equals("bottom")) {
                // 下段
                position = PARAM_FLOAT_POSITION_BOTTOM;
            }
        }
        return position;
    }

    public float getSpeechPlaybackRate() {
        return speechPlaybackRate;
    }

    public int getSpeechSpeaker() {
        return speechSpeaker;
    }

    public String getTweetAvatarUrl() {
        return tweetAvatarUrl;
    }

    public String getTweetMortweetId() {
        return tweetMortweetId;
    }

    public String getTweetScreenName() {
        return tweetScreenName;
    }

    public boolean isCustomizeCompositionColor() {
        return (getCompositionColorType() == PARAM_COMPOSITION_COLOR_TYPE_CUSTOMIZE);
    }

    public boolean isDefaultCompositionDirection() {
        return (getCompositionDirection() == PARAM_COMPOSITION_DIRECTION_DEFAULT);
    }

    public boolean isDisplayTapArea() {
        return displayTapArea;
    }

    /**
     * Only the screen name is checked; the id and avatar URL play no part.
     */
    public boolean isLoginTweet() {
        return !TextUtils.isEmpty(tweetScreenName);
    }

    public boolean isLoopingAudio() {
        return  audioIsLooping;
    }

    public boolean isNegaCompositionColor() {
        return (getCompositionColorType() == PARAM_COMPOSITION_COLOR_TYPE_REVERSAL);
    }

    public boolean isTextEventIgnore() {
        return (textMode == PARAM_TEXT_EVENT_IGNORE);
    }

    public boolean isTextEventPopup() {
        return (textMode == PARAM_TEXT_EVENT_POPUP);
    }

    public boolean isTextEventSpeech() {        
        return (textMode == PARAM_TEXT_EVENT_SPEECH);
    }

    public boolean isVisibleCompositionRuby() {
        // True only for code 1; the 0 written by setCompositionRuby(false) hides ruby.
        return (getCompositionRuby() == PARAM_COMPOSITION_DIRECTION_HORIZONTAL);
    }

    public boolean performedTutorialEdit() {
        return tutorialEdit;
    }

    public boolean performedTutorialStartUp() {
        return tutorialStartUp;
    }

    public boolean performedTutorialTweet() {
        return tutorialTweet;
    }

    /**
     * Like every setter, this assigns the field first and then puts and commits the key, so the
     * in-memory value and the stored value stay in step. commit writes before returning.
     */
    public void setAudioIsLooping(boolean enable) {
        audioIsLooping = enable;
        editor.putBoolean("AudioIsLooping".toUpperCase(), audioIsLooping);
        editor.commit();
    }

    public void setAudioPlaybackRate(float rate) {
        audioPlaybackRate = rate;
        editor.putFloat("AudioPlaybackRate".toUpperCase(), audioPlaybackRate);
        editor.commit();
    }

    public void setAudioReplaySec(int sec) {
        audioReplaySec = sec;
        editor.putInt("AudioReplaySec".toUpperCase(), audioReplaySec);
        editor.commit();
    }

    public void setCharSize(int size) {
        charSize = size;
        editor.putInt("CharSize".toUpperCase(), charSize);
        editor.commit();
    }

    public void setCompositionBackColor(int value) {
        compositionBackColor = value;
        editor.putInt("CompositionBackColor".toUpperCase(), compositionBackColor);
        editor.commit();
    }

    public void setCompositionCharColor(int value) {
        compositionCharColor = value;
        editor.putInt("CompositionCharColor".toUpperCase(), compositionCharColor);
        editor.commit();
    }

    public void setCompositionCharSpacing(int value) {
        compositionCharSpacing = value;
        editor.putInt("CompositionCharSpacing".toUpperCase(), compositionCharSpacing);
        editor.commit();
    }

    public void setCompositionColorType(int value) {
        compositionColorType = value;
        editor.putInt("CompositionColorType".toUpperCase(), compositionColorType);
        editor.commit();
    }

    public void setCompositionDirection(int value) {
        compositionDirection = value;
        editor.putInt("CompositionDirection".toUpperCase(), compositionDirection);
        editor.commit();
    }

    public void setCompositionLineSpacing(int value) {
        compositionLineSpacing = value;
        editor.putInt("CompositionLineSpacing".toUpperCase(), compositionLineSpacing);
        editor.commit();
    }

    public void setCompositionRuby(int value) {
        compositionRuby = value;
        editor.putInt("CompositionRuby".toUpperCase(), compositionRuby);
        editor.commit();
    }

    /**
     * Maps true to code 1 and false to 0, going through the int overload so the value is
     * persisted.
     */
    public void setCompositionRuby(boolean enable) {
        if (enable) {
            setCompositionRuby(PARAM_COMPOSITION_DIRECTION_HORIZONTAL);
        }
        else {
            setCompositionRuby(0);
        }
    }

    public void setDisplayTapArea(boolean enable) {
        displayTapArea = enable;
        editor.putBoolean("DisplayTapArea".toUpperCase(), displayTapArea);
        editor.commit();
    }

    public void setEnabledCompositionSettings(boolean enabled) {
        compositionSettingsEnabled = enabled;
        editor.putBoolean("CompositionSettingsEnabled".toUpperCase(), compositionSettingsEnabled);
        editor.commit();
    }

    public void setEnabledSpeechHighlight(boolean enable) {
        speechHighlightEnabled = enable;
        editor.putBoolean("SpeechHighlightEnabled".toUpperCase(), speechHighlightEnabled);
        editor.commit();
    }

    public void setEnabledTurningPageOnTap(boolean enabled) {
        turningPageOnTapEnabled = enabled;
        editor.putBoolean("TurningPageOnTapEnabled".toUpperCase(), turningPageOnTapEnabled);
        editor.commit();
    }

    public void setEnabledTweet(boolean enabled) {
        tweetEnabled = enabled;
        editor.putBoolean("TweetEnabled".toUpperCase(), tweetEnabled);
        editor.commit();
    }

    public void setFloatAlpha(int value) {
        floatAlpha = value;
        editor.putInt("FloatAlpha".toUpperCase(), floatAlpha);
        editor.commit();
    }

    public void setFloatPosition(int position) {
        floatPosition = position;
        editor.putInt("FloatPosition".toUpperCase(), floatPosition);
        editor.commit();
    }

    public void setSpeechPlaybackRate(float rate) {
        speechPlaybackRate = rate;
        editor.putFloat("SpeechPlaybackRate".toUpperCase(), speechPlaybackRate);
        editor.commit();
    }

    public void setSpeechSpeaker(int type) {
        speechSpeaker = type;
        editor.putInt("SpeechSpeaker".toUpperCase(), speechSpeaker);
        editor.commit();
    }

    public void setTextEvent(int event) {
        textMode = event;
        editor.putInt("TextMode".toUpperCase(), textMode);
        editor.commit();
    }

    public void setTutorialEdit(boolean value) {
        tutorialEdit = value;
        editor.putBoolean("TutorialEdit".toUpperCase(), tutorialEdit);
        editor.commit();
    }

    public void setTutorialStartUp(boolean value) {
        tutorialStartUp = value;
        editor.putBoolean("TutorialStartUp".toUpperCase(), tutorialStartUp);
        editor.commit();
    }

    public void setTutorialTweet(boolean value) {
        tutorialTweet = value;
        editor.putBoolean("TutorialTweet".toUpperCase(), tutorialTweet);
        editor.commit();
    }

    public void setTweetAvatarUrl(String url) {
        tweetAvatarUrl = url;
        editor.putString("TweetAvatarUrl", tweetAvatarUrl);
        editor.commit();
    }

    public void setTweetMortweetId(String id) {
        tweetMortweetId = id;
        editor.putString("TweetMortweetId", tweetMortweetId);
        editor.commit();
    }

    public void setTweetScreenName(String name) {
        tweetScreenName = name;
        editor.putString("TweetScreenName", tweetScreenName);
        editor.commit();
    }

    /**
     * Restores every composition value to the class default with a single commit; the
     * compositionSettingsEnabled flag is left as it is.
     */
    public void unsetCompositionSettings() {
        compositionDirection = PARAM_COMPOSITION_DIRECTION_DEFAULT;
        editor.putInt("CompositionDirection".toUpperCase(), compositionDirection);
        compositionRuby = PARAM_COMPOSITION_DIRECTION_HORIZONTAL;
        editor.putInt("CompositionRuby".toUpperCase(), compositionRuby);
        compositionLineSpacing = PARAM_COMPOSITION_LINE_SPACING_DEFAULT;
        editor.putInt("CompositionLineSpacing".toUpperCase(), compositionLineSpacing);
        compositionCharSpacing = PARAM_COMPOSITION_CHAR_SPACING_DEFAULT;
        editor.putInt("CompositionCharSpacing".toUpperCase(), compositionCharSpacing);
        compositionColorType = PARAM_COMPOSITION_COLOR_TYPE_DEFAULT;
        editor.putInt("CompositionColorType".toUpperCase(), compositionColorType);
        compositionCharColor = PARAM_COMPOSITION_CHAR_COLOR_DEFAULT;
        editor.putInt("CompositionCharColor".toUpperCase(), compositionCharColor);
        compositionBackColor = PARAM_COMPOSITION_BACK_COLOR_DEFAULT;
        editor.putInt("CompositionBackColor".toUpperCase(), compositionBackColor);
        editor.commit();
    }

    /**
     * Restores the three tweet strings to their default fields in a single commit; tweetEnabled
     * and the tutorial flags are kept. With the null default screen name, isLoginTweet then
     * returns false.
     */
    public void unsetTweetData() {
        tweetMortweetId = defaultTweetMortweetId;
        editor.putString("TweetMortweetId", tweetMortweetId);
        tweetScreenName = defaultTweetScreenName;
        editor.putString("TweetScreenName", tweetScreenName);
        tweetAvatarUrl = defaultTweetAvatarUrl;
        editor.putString("TweetAvatarUrl", tweetAvatarUrl);
        editor.commit();
    }

}
