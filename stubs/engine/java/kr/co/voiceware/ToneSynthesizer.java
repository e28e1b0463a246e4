/*
 * Stand-in for the VoiceText TTS engine (kr.co.voiceware), whose native library is not available.
 * It keeps the engine's call protocol but speaks each character as a short tone.
 */
package kr.co.voiceware;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/**
 * Synthesis shared by the voice classes: 16 kHz, 16-bit, mono, little-endian PCM.
 * TextToBuffer protocol: state 0 synthesizes the text and returns the first chunk, state 1 the
 * next chunk, state 2 stops. TextToBufferRTN is 1 after the last chunk, 0 before it, and a
 * negative error code after a null return.
 */
final class ToneSynthesizer
{
    static final int FORMAT_PCM16 = 1;

    private static final int SAMPLE_RATE = 16000;
    private static final int CHUNK_BYTES = 8000;
    private static final int TONE_MS = 120;
    private static final int GAP_MS = 30;
    private static final int FADE_SAMPLES = 80;

    private static final int ERROR_NOT_LOADED = -2;
    private static final int ERROR_NO_TEXT = -3;
    private static final int ERROR_FORMAT = -6;
    private static final int ERROR_NO_FILE = -7;

    private final int baseFrequency;

    private boolean loaded = false;
    private boolean userDictLoaded = false;

    private int pitch = 100;
    private int speed = 100;
    private int volume = 100;
    private int pause = 0;
    private int commaPause = 300;

    private byte[] pcm = null;
    private int offset = 0;
    private int result = 0;

    ToneSynthesizer(int baseFrequency)
    {
        this.baseFrequency = baseFrequency;
    }

    synchronized int load(String pathname, byte[] commonDb)
    {
        if (commonDb == null || commonDb.length == 0)
            return ERROR_NOT_LOADED;
        if (pathname == null || !new File(pathname).isDirectory())
            return ERROR_NO_FILE;

        loaded = true;
        return 0;
    }

    synchronized void unload()
    {
        loaded = false;
        pcm = null;
        offset = 0;
    }

    synchronized int loadUserDict(int kind, String pathname)
    {
        if (!loaded)
            return ERROR_NOT_LOADED;
        if (pathname == null || !new File(pathname).isFile())
            return ERROR_NO_FILE;

        userDictLoaded = true;
        return 1;
    }

    synchronized int unloadUserDict(int kind)
    {
        boolean wasLoaded = userDictLoaded;

        userDictLoaded = false;
        return wasLoaded ? 1 : 0;
    }

    synchronized void setProsody(int pitch, int speed, int volume, int pause)
    {
        this.pitch = pitch > 0 ? pitch : 100;
        this.speed = speed > 0 ? speed : 100;
        this.volume = Math.max(0, volume);
        this.pause = Math.max(0, pause);
    }

    synchronized void setCommaPause(int pause)
    {
        commaPause = Math.max(0, pause);
    }

    synchronized byte[] textToBuffer(int format, String text, int state)
    {
        if (state == 2)
        {
            pcm = null;
            offset = 0;
            result = 1;
            return null;
        }
        if (!loaded)
        {
            result = ERROR_NOT_LOADED;
            return null;
        }
        if (format != FORMAT_PCM16)
        {
            result = ERROR_FORMAT;
            return null;
        }
        if (state == 0)
        {
            if (text == null)
            {
                result = ERROR_NO_TEXT;
                return null;
            }
            pcm = synthesize(text);
            offset = 0;
        }
        else if (pcm == null)
        {
            result = ERROR_NO_TEXT;
            return null;
        }

        int length = Math.min(CHUNK_BYTES, pcm.length - offset);
        byte[] chunk = Arrays.copyOfRange(pcm, offset, offset + length);

        offset += length;
        result = offset >= pcm.length ? 1 : 0;
        return chunk;
    }

    synchronized int getResult()
    {
        return result;
    }

    /**
     * A tone per character, lasting TONE_MS at speed 100 (shorter when faster), followed by a short
     * gap; spaces, commas and sentence ends are silences. The pitch of a tone varies with the
     * character and the pitch setting.
     */
    private byte[] synthesize(String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        double rate = speed / 100.0;
        int amplitude = Math.min(32767, 8000 * volume / 100);

        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);

            if ("、，,".indexOf(c) >= 0)
                writeSilence(out, commaPause);
            else if ("。．.！？!?\n".indexOf(c) >= 0)
                writeSilence(out, pause + (int) (TONE_MS / rate));
            else if (Character.isWhitespace(c) || Character.isISOControl(c))
                writeSilence(out, (int) (GAP_MS / rate));
            else
            {
                double frequency = baseFrequency * (pitch / 100.0) * (1.0 + (c % 7) * 0.05);

                writeTone(out, frequency, amplitude, (int) (TONE_MS / rate));
                writeSilence(out, (int) (GAP_MS / rate));
            }
        }

        return out.toByteArray();
    }

    private static void writeTone(ByteArrayOutputStream out, double frequency, int amplitude, int millis)
    {
        int samples = SAMPLE_RATE * millis / 1000;

        for (int n = 0; n < samples; n++)
        {
            double envelope = Math.min(1.0, Math.min(n, samples - 1 - n) / (double) FADE_SAMPLES);
            int value = (int) (amplitude * envelope * Math.sin(2.0 * Math.PI * frequency * n / SAMPLE_RATE));

            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
    }

    private static void writeSilence(ByteArrayOutputStream out, int millis)
    {
        int bytes = SAMPLE_RATE * millis / 1000 * 2;

        for (int n = 0; n < bytes; n++)
            out.write(0);
    }
}
