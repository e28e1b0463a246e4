/*
 * Holds a compile-time switch, set to false, for using a TTS library.
 */
package jp.co.dalvozo.library;

public class MrswSolutionCustomize {
    public static final boolean REFERRING_TTS_LIBRARY = false;   //TTSライブラリの利用
}
