/*
 * Drives a native per-language speech synthesizer: the constructor reads a speaker list from the
 * tts.xml entry of a raw zip resource, decrypts a shared voice database from the same zip, and
 * creates a 16000 Hz streaming AudioTrack. initPeriodMark reloads the native engine when the
 * selected speaker differs from the loaded one, first copying a decrypted user dictionary into the
 * data directory and then loading the speaker data and dictionary. speakSegment prepares the text,
 * synthesizes it once to measure its length, then synthesizes again and streams the audio to the
 * track while watching the stopped, paused and speedChanged flags. The nested VoiceTextWrapper
 * routes each native call to the class that matches the language code and, for Japanese, the
 * variant number.
 */
package jp.co.dalvozo.viewer.functions.speech;

import android.content.Context;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.MrswTtsXmlParser;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

import kr.co.voiceware.HIKARI;
import kr.co.voiceware.HONG;
import kr.co.voiceware.HYERYUN;
import kr.co.voiceware.JULIE;
import kr.co.voiceware.RYO;

class SpeechEngineHOYA extends SpeechEngine
{
    /**
     * Picks native classes by the language given to the constructor; for Japanese its variant must
     * be set to 0 or 1 before its calls reach a class.
     */
    private final VoiceTextWrapper voiceText;
    private final String dataDir;
    private String userDictFile;

    /**
     * Decrypted common database with one trailing NUL byte, handed unchanged to each native load;
     * it stays null when the zip entry is missing or unreadable, and the constructor then returns
     * without creating audioTrack.
     */
    private byte[] ttsData = null;
    /**
     * Position in components.speakers chosen by setSpeaker, not the native speaker index; it is
     * only ever set to a valid list position or left at 0.
     */
    private int speakerIndex = 0;
    /**
     * -1 means nothing is loaded; because speakerIndex is never negative, the first initPeriodMark
     * always reloads, and a failed load resets this to -1 so the next call retries.
     */
    private int loadedSpeakerIndex = -1;

    /**
     * Parsed from tts.xml; null when the resource cannot be read or has no such entry, and the
     * speaker accessors then do nothing or return null.
     */
    private SpeechEngineComponents components = null;

    private static final String TAG = SpeechEngineHOYA.class.getSimpleName();


    //--------------------------------
    //  Constructors
    //--------------------------------

    SpeechEngineHOYA(Context context, String dataDir, String userDict, String lang, SpeechEngineCallback callback)
    {
        super(callback);

        voiceText = new VoiceTextWrapper(lang);
        this.dataDir = dataDir;
        userDictFile = userDict;
        languageCode = lang;

        // notifyPause supplies the wrapper's short language code, which the parser receives as its
        // target directory argument.
        components = loadComponents(context, notifyPause());
        if (components == null)
        {
            return;
        }

        // Only a components block of type voicetext with a speaker list is usable; anything else
        // returns early with no voice data and no AudioTrack.
        if (!TextUtils.equals(components.type, "voicetext") || components.speakers == null)
        {
            return;
        }

        // Preselects the first listed speaker's native index so the unloadTts below reaches a
        // matching Japanese class.
        if (components.speakers.length > 0)
        {
            voiceText.setVariant(components.speakers[0].index);
        }

        // unloadTts doubles as a probe: an UnsatisfiedLinkError means the native library is not
        // linked, so construction stops before the voice data is read.
        try
        {
            voiceText.unloadTts();
        }
        catch (UnsatisfiedLinkError e)
        {
            return;
        }

        // The entry name depends on the language, for example common_en for en and common_zh for
        // both Chinese codes; a null result means the entry was absent or could not be decoded.
        ttsData = loadVoiceData(context, voiceText.getCommonDbName());
        if (ttsData == null)
        {
            return;
        }

        // The first argument is the 16000 Hz sample rate; a platform minimum below 16000 bytes is
        // raised to 16000, so a minimum of 1280 becomes 16000.
        int bufferSize = AudioTrack.getMinBufferSize(16000, 2, 2);

        if (bufferSize < 16000)
        {
            bufferSize = 16000;
        }

        // Created in streaming mode at the same 16000 Hz rate with the buffer size just computed;
        // speakSegment writes synthesized PCM into it.
        audioTrack = new AudioTrack(3, 16000, 2, 2, bufferSize, AudioTrack.MODE_STREAM);
    }

    private String resolvePath(String filename)
    {
        // Speaker data files and the copied user dictionary are both placed under the data
        // directory given to the constructor.
        return MrswFileUtils.appendPathStrings(dataDir, filename);
    }

    private static SpeechEngineComponents loadComponents(Context context, String targetDirPath)
    {
        // Scans the raw zip for its tts.xml entry and parses only that one; other entries are
        // skipped, the scan stops at the first match, and an IOException leaves the result null.
        SpeechEngineComponents result = null;
        ZipInputStream ziStream = null;

        try
        {
            ziStream = new ZipInputStream(context.getResources().openRawResource(R.raw.mrsw_tts));

            for (ZipEntry entry; (entry = ziStream.getNextEntry()) != null;)
            {
                String entryName = entry.getName();

                if (entryName == null || !entryName.equals("tts.xml"))
                {
                    ziStream.closeEntry();
                    continue;
                }

                // The parser reads straight from the zip stream while it is positioned at this
                // entry, so parsing has to finish before closeEntry advances the stream.
                result = MrswTtsXmlParser.parse(ziStream, targetDirPath);
                ziStream.closeEntry();

                break;
            }
        }
        catch (IOException e)
        {
        }
        finally
        {
            MrswFileUtils.closeSilently(ziStream);
        }

        return result;
    }

    private byte[] loadVoiceData(Context context, String filename)
    {
        // Finds the entry named filename in the same raw zip, decrypts it through the MeCL
        // supporter into memory and returns the bytes; null comes back if no entry matches or
        // reading throws.
        byte[] result = null;

        ByteArrayOutputStream mergeStream = null;
        ZipInputStream ziStream = null;

        try
        {
            ziStream = new ZipInputStream(context.getResources().openRawResource(R.raw.mrsw_tts));

            for (ZipEntry entry; (entry = ziStream.getNextEntry()) != null;)
            {
                String entryName = entry.getName();

                if (entryName == null || !entryName.equals(filename))
                {
                    ziStream.closeEntry();
                    continue;
                }

                // The declared entry size is used as the initial capacity of the output buffer.
                mergeStream = new ByteArrayOutputStream((int) entry.getSize());
                MrswMeCLSupporter.decodeMcryptStreamToStream(ziStream, mergeStream);
                // The extra zero byte terminates the data, so the array is one byte longer than
                // the decoded content.
                mergeStream.write('\0');
                result = mergeStream.toByteArray();
                ziStream.closeEntry();

                break;
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            MrswFileUtils.closeSilently(mergeStream);
            MrswFileUtils.closeSilently(ziStream);
        }

        return result;
    }

    private int mapResultCode(int result)
    {
        // Collapses native result codes to 0 or -1: -5, -4, 0 and 1 become 0, anything else -1;
        // for example -101, the wrapper's no-match return, maps to -1.
        switch (result)
        {
            case -5:
            case -4:
            case 0:
            case 1:
                result = 0;
                break;

            default:
                result = -1;
                break;
        }

        return result;
    }

    private int notifyPlay()
    {
        // Returns the native index stored for the speaker at speakerIndex, or -1 when components
        // or the speaker list is missing or speakerIndex is outside the list.
        return components != null && components.speakers != null && speakerIndex >= 0 && speakerIndex < components.speakers.length
                ? components.speakers[speakerIndex].index
                : -1;
    }

    private String notifyPause()
    {
        // Returns the wrapper's short code, such as zh for both zh-Hans and zh-Hant, or unknown.
        return voiceText.getLanguageCode();
    }

    private String notifyStop()
    {
        // Builds the user dictionary file name from the language code; ja gives
        // ja_userdictionary.csv.
        return String.format("%s_%s", notifyPause(), "userdictionary.csv");
    }


    //--------------------------------
    //  Static methods
    //--------------------------------

    private static String speakerEntryName(int index)
    {
        // Turns a zero-based index into a two-digit, one-based entry name: 0 gives speaker01 and
        // 11 gives speaker12.
        return String.format("speaker%02d", index + 1);
    };


    //--------------------------------
    //  Overrides
    //--------------------------------

    private boolean updateTextPosition()
    {
        // Copies the decrypted user dictionary named by userDictFile into the data directory under
        // the notifyStop name; when the copy throws, userDictFile is cleared so
        // startPositionUpdates skips the dictionary, and the method returns true in every case.
        InputStream source = null;
        FileOutputStream destination = null;

        // Nothing is copied when no user dictionary path was supplied.
        if (!TextUtils.isEmpty(userDictFile))
        {
            String filename = notifyStop();
            filename = resolvePath(filename);

            try
            {
                source = MrswDecryptFileLoader.getInstance().getDecryptInputStream(userDictFile);
                // Opening the target creates the file or overwrites an earlier copy.
                destination = new FileOutputStream(filename);
                MrswFileUtils.convertStreamToStream(source, destination);
            }
            catch (FileNotFoundException e)
            {
                // a user dictionary that cannot be copied is not loaded
                userDictFile = null;
            }
            catch (IOException e)
            {
                userDictFile = null;
            }
            finally
            {
                MrswFileUtils.closeSilently(destination);
                MrswFileUtils.closeSilently(source);
            }
        }

        return true;
    }

    private boolean startPositionUpdates()
    {
        // Loads the speaker data file together with ttsData into the native engine, then the
        // copied user dictionary if one remains; exceptions are swallowed, so one thrown before
        // the load leaves result at -1 and the method returns false.
        String filename;
        int result = -1;

        try
        {
            filename = components.speakers[notifyPlay()].dataFile;
            filename = resolvePath(filename);

            // The native load takes both the file path and the whole ttsData array; only a result
            // of 0 lets loading continue.
            result = voiceText.textToBuffer_load(filename, ttsData);
        }
        catch (Exception e)
        {
        }

        if (result != 0)
        {
            return false;
        }

        if (!TextUtils.isEmpty(userDictFile))
        {
            try
            {
                filename = notifyStop();
                filename = resolvePath(filename);

                // Slot 1 is the one unloaded in initPeriodMark and release; here only a result of
                // 1 counts as success, unlike the data load which expects 0.
                result = voiceText.loadUserDict(1, filename);
                if (result != 1)
                    return false;
            }
            catch (Exception e)
            {
            }
        }

        return true;
    }

    /**
     * Prepares the engine for the current speaker: returns 0 at once when that speaker is already
     * loaded, otherwise unloads the old data and dictionary, switches the wrapper variant and
     * reloads, returning -5 when loading fails.
     */
    @Override
    int initPeriodMark(Context context)
    {
        super.initPeriodMark(context);

        if (loadedSpeakerIndex == speakerIndex)
        {
            return 0;
        }

        // Unloading runs before setVariant so a Japanese engine releases the class of the
        // previously loaded speaker.
        voiceText.unloadTts();
        voiceText.unloadUserDict(1);

        // Recorded before loading so a repeat call is skipped; the failure path below resets it so
        // the same speaker is tried again next time.
        loadedSpeakerIndex = speakerIndex;
        voiceText.setVariant(notifyPlay());

        if (!updateTextPosition())
            return -5;
        if (!startPositionUpdates())
        {
            loadedSpeakerIndex = -1;
            return -5;
        }

        return 0;
    }

    /**
     * Synthesizes text and plays it through audioTrack, blocking until playback ends, stop is
     * requested, the speed changes or the engine returns a null chunk. A first pass only sums
     * chunk lengths into duration; a second pass streams chunks to the track. Returns 0, or the
     * mapped code of a failed native call.
     */
    @Override
    int speakSegment(String text, int cutLongPause)
    {
        int result = 0;
        byte[] strBuffer = null;

        synchronized (this)
        {
            // Japanese text is round-tripped through EUC-JP via the MeCL supporter; the conversion
            // is only attempted when a callback is set, and a null result ends the call with 0.
            if (voiceText.language.equalsIgnoreCase("ja"))
            {
                byte[] ttsTextBytes = null;

                // UniCodeStringからEUC-JPに変換
                if (callback != null)
                {
                    ttsTextBytes = MrswMeCLSupporter.unicodeToEUCJP(text);
                }

                if (ttsTextBytes == null)
                {
                    return result;
                }

                try
                {
                    // the converted bytes may end with a NUL terminator
                    String ttsText = new String(ttsTextBytes, 0, ttsTextBytes[ttsTextBytes.length - 1] == 0 ? ttsTextBytes.length - 1 : ttsTextBytes.length, "EUC-JP");

                    text = ttsText;
                }
                catch (UnsupportedEncodingException e)
                {
                    return result;
                }
            }

            synchronized (this)
            {
                // Every U+301C in the text is replaced; if the Shift_JIS charset is unavailable
                // the text is left unchanged.
                if (text.contains("\u301C"))
                {
                    try
                    {
                        // replaces the wave dash with the Shift_JIS character 0x8160
                        byte[] nullByte = new byte[]
                        { (byte) 0x81, (byte) 0x60 };
                        String blankChars = new String(nullByte, "Shift_JIS");

                        text = text.replaceAll("\u301C", blankChars);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                }

                // Cleared before synthesis so the play loop only reacts to a speed change made
                // after this point.
                speedChanged = false;

                // Pitch, speed and volume are scaled by 100 and rounded, so a speed of 1.25
                // becomes 125; cutLongPause is passed unchanged as the pause value.
                int tmpPitch = Math.round(((float) pitch * 100));
                int tmpSpeed = Math.round(((float) speed * 100));
                int tmpVolume = Math.round(((float) volume * 100));

                voiceText.setProsody(tmpPitch, tmpSpeed, tmpVolume, cutLongPause);
                voiceText.setCommaPause(commaPause);

                // ネイティブライブラリの呼出順に依存していることに注意。
                int textDuration = 0;
                byte[] textBytes = null;
                int ttsSignal = 0;

                // the first pass only measures the length of the synthesized audio
                for (;;)
                {
                    // The first call passes state 0 and each later call passes 1; the engine's
                    // result code is read straight after every call.
                    textBytes = voiceText.textToBuffer(text, ttsSignal);
                    ttsSignal = voiceText.getTextToBufferResult();
                    // A null chunk ends the segment with the mapped result, so codes -5, -4, 0 and
                    // 1 still return 0.
                    if (textBytes == null)
                    {
                        result = mapResultCode(ttsSignal);
                        return result;
                    }

                    // 16 kHz 16-bit mono audio is 32000 bytes per second
                    textDuration += (textBytes.length * 1000 / 32000);

                    // Each chunk adds its length in milliseconds, for example 48000 and 16000
                    // bytes add 1500 + 500 = 2000; a result of 1 is treated as the last chunk and
                    // ends the pass.
                    if (ttsSignal == 1)
                    {
                        break;
                    }

                    ttsSignal = 1;
                }

                try
                {
                    // The thread waits cutLongPause milliseconds between the measuring pass and
                    // playback.
                    Thread.sleep(cutLongPause);
                }
                catch (InterruptedException e)
                {
                }

                // Stored in the inherited duration field; an empty measurement ends the call
                // without playing anything.
                duration = textDuration;

                if (duration <= 0)
                {
                    return result;
                }

                // offset and textLength track the write position inside the current chunk;
                // textState is 0 only for the first playback request, and textEnded records that
                // the engine reported the last chunk.
                int offset = 0;
                int textLength = 0;
                int textState = 0;
                boolean textEnded = false;

                // The flags are checked between writes, so stop, pause and speed changes take
                // effect within one write of at most 4000 bytes; while paused the loop sleeps 100
                // ms per check.
                while (!stopped)
                {
                    // speedの変更
                    if (speedChanged)
                    {
                        break;
                    }

                    if (paused)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e)
                        {
                        }

                        continue;
                    }

                    // A new chunk is requested only after the previous one is fully written; once
                    // the last chunk has been written the method returns.
                    if (offset >= textLength)
                    {
                        if (textEnded)
                        {
                            return result;
                        }

                        // ネイティブライブラリの呼出順に依存していることに注意。
                        strBuffer = voiceText.textToBuffer(text, textState);
                        ttsSignal = voiceText.getTextToBufferResult();
                        if (strBuffer == null)
                        {
                            result = mapResultCode(ttsSignal);
                            return result;
                        }

                        textEnded = ttsSignal == 1;
                        textLength = strBuffer.length;
                        offset = 0;
                    }

                    // 補正
                    int sizeRemaining = textLength - offset;

                    // Writes are capped at 4000 bytes, so a 10000-byte chunk goes out as 4000,
                    // 4000 and 2000.
                    if (sizeRemaining < 4000)
                    {
                        sizeRemaining = textLength - offset;
                    }
                    else
                    {
                        sizeRemaining = 4000;
                    }
                    // Without a track the chunk is still consumed, so the loop advances and
                    // finishes silently.
                    if (audioTrack != null)
                    {
                        audioTrack.write(strBuffer, offset, sizeRemaining);
                    }

                    offset += sizeRemaining;

                    textState = 1;
                }

                // Reached when stopped or speedChanged ends the loop; it sends a null text with
                // state 2 so the engine abandons the text.
                voiceText.stop();
            }
        }

        return result;
    }

    /**
     * Frees the native data and user dictionary after the base release; any Error from the native
     * calls, such as an unlinked library, is ignored.
     */
    @Override
    void release()
    {
        super.release();

        try
        {
            voiceText.unloadTts();
            voiceText.unloadUserDict(1);
        }
        catch (Error e)
        {
        }
    }

    /**
     * Extracts the speakerNN entry for the current native speaker index from the raw zip into that
     * speaker's data file path, returning true once copied and false when no entry matches or I/O
     * fails. The file is opened before the scan, so it is created or emptied even when no entry
     * matches.
     */
    @Override
    boolean isDictionaryAvailable(Context context)
    {
        int speaker = notifyPlay();
        String entryName = speakerEntryName(speaker);
        String filename = components.speakers[speaker].dataFile;
        filename = resolvePath(filename);

        FileOutputStream destination = null;
        ZipInputStream ziStream = null;

        try
        {
            destination = new FileOutputStream(filename);
            ziStream = new ZipInputStream(context.getResources().openRawResource(R.raw.mrsw_tts));

            for (ZipEntry entry; (entry = ziStream.getNextEntry()) != null;)
            {
                String name = entry.getName();

                if (name == null || !name.equals(entryName))
                {
                    ziStream.closeEntry();
                    continue;
                }

                MrswFileUtils.convertStreamToStream(ziStream, destination);
                ziStream.closeEntry();

                return true;
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            MrswFileUtils.closeSilently(destination);
            MrswFileUtils.closeSilently(ziStream);
        }

        return false;
    }

    /**
     * Returns two database names for ja, one each for en, ko and both Chinese codes, and null for
     * any other language.
     */
    @Override
    String[] getDictionaryDirectories()
    {
        return voiceText.getDbFiles();
    }

    /**
     * Selects the list position whose native index equals speaker; an unknown index or missing
     * list keeps the current selection, and a changed selection is loaded by the next
     * initPeriodMark.
     */
    @Override
    void setSpeaker(int speaker)
    {
        if (components == null || components.speakers == null)
        {
            return;
        }

        for (int i = 0; i < components.speakers.length; i++)
        {
            if (components.speakers[i].index == speaker)
            {
                speakerIndex = i;
                break;
            }
        }
    }

    /**
     * Lists each speaker's data file name in list order, or returns null when there is no speaker
     * list.
     */
    @Override
    String[] getDictionaryFileNames()
    {
        String[] filenames = null;

        if (components != null && components.speakers != null)
        {
            filenames = new String[components.speakers.length];
            for (int i = 0; i < components.speakers.length; i++)
            {
                filenames[i] = components.speakers[i].dataFile;
            }
        }

        return filenames;
    }

    /**
     * Returns the parsed speaker array as held in components, or null when components is null.
     */
    @Override
    SpeechEngineComponents.SpeakerComponents[] getSpeakers()
    {
        SpeechEngineComponents.SpeakerComponents[] speakers = null;

        if (components != null)
        {
            speakers = components.speakers;
        }

        return speakers;
    }


    /**
     * Holds the language string and a Japanese variant number; each method compares the language
     * case-insensitively, with zh-Hans and zh-Hant sharing one class, and Japanese picks between
     * two classes by variant 0 or 1, starting from -1 until setVariant is called.
     */
    private static class VoiceTextWrapper
    {
        private final String language;
        private int variant = -1;

        VoiceTextWrapper(String lang)
        {
            this.language = lang;
        }

        /**
         * Unloads the same slot first so a repeated load replaces the previous dictionary; returns
         * -4 when no class matches the language or variant.
         */
        int loadUserDict(int which, String pathname)
        {
            unloadUserDict(which);

            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        return HIKARI.LOADUserDict(which, pathname);

                    case 1:
                        return RYO.LOADUserDict(which, pathname);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                return JULIE.LOADUserDict(which, pathname);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                return HYERYUN.LOADUserDict(which, pathname);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                return HONG.LOADUserDict(which, pathname);
            }

            return -4;
        }

        /**
         * Returns 11 when no class matches, which startPositionUpdates treats as failure because
         * it is not 0.
         */
        int textToBuffer_load(String pathname, byte[] buf)
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        return HIKARI.LOADTTS(pathname, buf);

                    case 1:
                        return RYO.LOADTTS(pathname, buf);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                return JULIE.LOADTTS(pathname, buf);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                return HYERYUN.LOADTTS(pathname, buf);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                return HONG.LOADTTS(pathname, buf);
            }

            return 11;
        }

        /**
         * Produces the short code used in file names; any language outside the four groups gives
         * unknown.
         */
        String getLanguageCode()
        {
            String langCode = "unknown";

            if (language.equalsIgnoreCase("ja"))
            {
                langCode = "ja";
            }
            else if (language.equalsIgnoreCase("en"))
            {
                langCode = "en";
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                langCode = "ko";
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                langCode = "zh";
            }

            return langCode;
        }

        void setVariant(int which)
        {
            variant = which;
        }

        /**
         * Sends the prosody values to the class for the language; an unrecognized language does
         * nothing.
         */
        void setProsody(int pitch, int speed, int volume, int pause)
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        HIKARI.SetPitchSpeedVolumePause(pitch, speed, volume, pause);

                    case 1:
                        RYO.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                JULIE.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                HYERYUN.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                HONG.SetPitchSpeedVolumePause(pitch, speed, volume, pause);
            }
        }

        /**
         * Returns the next audio chunk for the text and state, or null when no class matches; the
         * result code of the call is read separately through getTextToBufferResult.
         */
        byte[] textToBuffer(String pcwchar, int state)
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        return HIKARI.TextToBuffer(HIKARI.O, pcwchar, state, -1, -1, -1, -1, 1, -1);

                    case 1:
                        return RYO.TextToBuffer(RYO.O, pcwchar, state, -1, -1, -1, -1, 1, -1);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                return JULIE.TextToBuffer(JULIE.N, pcwchar, state, -1, -1, -1, -1, 1, -1);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                return HYERYUN.TextToBuffer(HYERYUN.N, pcwchar, state, -1, -1, -1, -1, 1, -1);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                return HONG.TextToBuffer(HONG.N, pcwchar, state, -1, -1, -1, -1, 1, -1);
            }

            return null;
        }

        /**
         * Returns -4 when no class matches the language or variant.
         */
        int unloadUserDict(int dict_kind)
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        return HIKARI.UNLOADUserDict(dict_kind);

                    case 1:
                        return RYO.UNLOADUserDict(dict_kind);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                return JULIE.UNLOADUserDict(dict_kind);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                return HYERYUN.UNLOADUserDict(dict_kind);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                return HONG.UNLOADUserDict(dict_kind);
            }

            return -4;
        }

        /**
         * The returned name is looked up as an entry in the raw zip; an unrecognized language
         * yields unknown.
         */
        String getCommonDbName()
        {
            String commonDb = "unknown";

            if (language.equalsIgnoreCase("ja"))
            {
                commonDb = "common";
            }
            else if (language.equalsIgnoreCase("en"))
            {
                commonDb = "common_en";
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                commonDb = "common_ko";
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                commonDb = "common_zh";
            }

            return commonDb;
        }

        void setCommaPause(int pause)
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        HIKARI.SetCommaPause(pause);

                    case 1:
                        RYO.SetCommaPause(pause);
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                JULIE.SetCommaPause(pause);
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                HYERYUN.SetCommaPause(pause);
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                HONG.SetCommaPause(pause);
            }
        }

        String[] getDbFiles()
        {
            String[] files = null;

            if (language.equalsIgnoreCase("ja"))
            {
                files = new String[]
                {
                    "tts_single_db_hikari.vtdb", "tts_single_db_ryo.vtdb"
                };
            }
            else if (language.equalsIgnoreCase("en"))
            {
                files = new String[]
                {
                    "tts_single_db_julie.vtdb"
                };
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                files = new String[]
                {
                    "tts_single_db_hyeryun.vtdb"
                };
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                files = new String[]
                {
                    "tts_single_db_hong.vtdb"
                };
            }

            return files;
        }

        void unloadTts()
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        HIKARI.UNLOADTTS();

                    case 1:
                        RYO.UNLOADTTS();
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                JULIE.UNLOADTTS();
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                HYERYUN.UNLOADTTS();
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                HONG.UNLOADTTS();
            }
        }

        /**
         * Ends synthesis by passing a null text with state 2 through textToBuffer, so it follows
         * the same language routing.
         */
        void stop()
        {
            textToBuffer(null, 2);
        }

        /**
         * Returns -101 when no class matches, which mapResultCode turns into -1.
         */
        int getTextToBufferResult()
        {
            if (language.equalsIgnoreCase("ja"))
            {
                switch (variant)
                {
                    case 0:
                        return HIKARI.TextToBufferRTN();

                    case 1:
                        return RYO.TextToBufferRTN();
                }
            }
            else if (language.equalsIgnoreCase("en"))
            {
                return JULIE.TextToBufferRTN();
            }
            else if (language.equalsIgnoreCase("ko"))
            {
                return HYERYUN.TextToBufferRTN();
            }
            else if (language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant"))
            {
                return HONG.TextToBufferRTN();
            }

            return -101;
        }
    }
}
