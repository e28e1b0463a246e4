/*
 * Stand-in for the VoiceText TTS engine (kr.co.voiceware), whose native library is not available.
 * RYO is one of the two Japanese voices; the synthesis is in ToneSynthesizer.
 */
package kr.co.voiceware;

public class RYO
{
    public static final int O = ToneSynthesizer.FORMAT_PCM16;

    private static final ToneSynthesizer voice = new ToneSynthesizer(220);

    public static int LOADTTS(String pathname, byte[] commonDb)
    {
        return voice.load(pathname, commonDb);
    }

    public static void UNLOADTTS()
    {
        voice.unload();
    }

    public static int LOADUserDict(int kind, String pathname)
    {
        return voice.loadUserDict(kind, pathname);
    }

    public static int UNLOADUserDict(int kind)
    {
        return voice.unloadUserDict(kind);
    }

    public static void SetPitchSpeedVolumePause(int pitch, int speed, int volume, int pause)
    {
        voice.setProsody(pitch, speed, volume, pause);
    }

    public static void SetCommaPause(int pause)
    {
        voice.setCommaPause(pause);
    }

    public static byte[] TextToBuffer(int format, String text, int state, int p1, int p2, int p3, int p4, int p5, int p6)
    {
        return voice.textToBuffer(format, text, state);
    }

    public static int TextToBufferRTN()
    {
        return voice.getResult();
    }
}
