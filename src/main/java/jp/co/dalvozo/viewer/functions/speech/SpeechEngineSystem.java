/*
 * Runs speech through the Android TextToSpeech engine behind the SpeechEngine interface.
 * initPeriodMark creates the engine, which starts up asynchronously, and onInit then applies the
 * locale fixed at construction along with the stored pitch and speed. speakSegment needs that
 * engine to exist; it queues one segment and blocks the calling thread until playback ends. stop
 * halts speech, and release also shuts the engine down, so the next initPeriodMark builds a fresh
 * one.
 */
package jp.co.dalvozo.viewer.functions.speech;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

import jp.co.dalvozo.common.utils.MrswVersionUtils;

/**
 * システムの音声合成エンジン
 */
class SpeechEngineSystem extends SpeechEngine implements TextToSpeech.OnInitListener {
	private static final String TAG = SpeechEngineSystem.class.getSimpleName();

	private TextToSpeech tts;
	private boolean initialized = false;
	private final Locale locale;

	/**
	 * コンストラクタ
	 * @param languageCode 言語コード
	 * @param callback コールバック
	 */
	SpeechEngineSystem(String languageCode, SpeechEngineCallback callback){
		super(callback);
		this.languageCode = languageCode;
		this.locale = toLocale(languageCode);
	}

	/**
	 * ラベルに対応するLocaleを取得する
	 */
	private static Locale toLocale(String label){
		// Matching ignores case, so "ZH-HANT" gives TRADITIONAL_CHINESE. Null or empty falls back
		// to JAPAN, and any other label, for example "fr", falls back to US.
		return TextUtils.isEmpty(label) ? Locale.JAPAN :
			label.equalsIgnoreCase("ja")      ? Locale.JAPAN :
			label.equalsIgnoreCase("ko")      ? Locale.KOREA :
			label.equalsIgnoreCase("zh-Hans") ? Locale.CHINA :
			label.equalsIgnoreCase("zh-Hant") ? Locale.TRADITIONAL_CHINESE :
			label.equalsIgnoreCase("th")      ? new Locale("th") :
			Locale.US;
	}

	/**
	 * 音声合成エンジンを初期化する
	 * @param　context
	 */
	@Override int initPeriodMark(Context context){
		super.initPeriodMark(context);

		// Only the first call builds the engine. Later calls just recheck the locale, where a
		// negative isLanguageAvailable result means missing data or no support.
		if (tts == null){
			tts = new TextToSpeech(context, this);
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override public void onStart(String id) {}
				@Override public void onError(String id) {}
				@Override public void onDone(String id) {}
			});
		}else {
			if (tts.isLanguageAvailable(locale) < 0){
				callback.showCannotSystemTTSAlert();
			}
		}

		return 0;
	}

	/**
	 * 読み上げのメイン処理
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override int speakSegment(String text, int prosodyMode){
		int ret = 0;

		// Needs tts set by initPeriodMark. An unavailable locale returns -1 without speaking.
		if (tts.isLanguageAvailable(locale) >= 0){
			int speakResult;
			if (MrswVersionUtils.hasLollipop()){
				// QUEUE_FLUSH drops anything still queued. Before Lollipop the HashMap form is
				// used, which routes audio to the alarm stream.
				speakResult = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, TAG);
			} else {
				HashMap<String, String> map = new HashMap<>();
				map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
				map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TAG);
				speakResult = tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
			}

			// Waiting here blocks the caller until playback ends, so this must run off the UI
			// thread. The commaPause sleep gives playback time to start, since an immediate
			// isSpeaking check could still be false.
			if (speakResult == TextToSpeech.SUCCESS){
				// 読み上げ完了まで待つ
				try {
					Thread.sleep(commaPause);
				} catch (InterruptedException e){}
				while (tts.isSpeaking());
			}
		}else{
			ret = -1;
		}

		return ret;
	}

	/**
	 * 解放処理
	 */
	@Override void release(){
		super.release();
		if (tts != null){
			tts.stop();
			// Nulling tts after shutdown makes the next initPeriodMark create a new engine.
			tts.shutdown();
			tts = null;
		}
	}

	@Override void setPitch(double pitch){
		this.pitch = (float)pitch;
		// Without an engine the value is only stored, and onInit applies it later.
		if (tts != null){
			tts.setPitch((float)this.pitch);
		}
	}

	@Override void setSpeed(double speed){
		this.speed = speed;
		if (tts != null){
			tts.setSpeechRate((float)this.speed);
		}
	}

	// システムの音声合成エンジンを使う場合には以下の実装は不要
	@Override boolean isDictionaryAvailable(Context context) {	return false; }
	@Override void setSpeaker(int speaker){}
	@Override String[] getDictionaryDirectories() {	return null; }
	@Override String[] getDictionaryFileNames() { return null; }
	@Override SpeechEngineComponents.SpeakerComponents[] getSpeakers() { return null; }

	/**
	 * 初期化結果を受け取るリスナ
	 */
	@Override public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
	    	int result = tts.isLanguageAvailable(locale);
	    	// Country and variant matches are also non-negative, so they pass too.
	    	if (result >= TextToSpeech.LANG_AVAILABLE) {
	    		tts.setLanguage(locale);
	    		tts.setPitch((float)this.pitch);
	    		tts.setSpeechRate((float)this.speed);
	    		initialized = true;
	    	} else {
				callback.showCannotSystemTTSAlert();
	    	}
	    }
	}

	@Override
	public void stop(){
		super.stop();
		if (tts != null){
			tts.stop();
		}
	}
}
