/*
 * Static front end for text-to-speech. initialize picks an engine for the requested language: the
 * platform-TTS engine for languages in systemTtsLanguages, or the dictionary-based engine
 * otherwise. It configures that engine from the issue's TTS settings and the user preferences,
 * then stores it in one shared static field. Every other playback call checks isInitialized and
 * forwards to that engine, so calls made before a successful initialize do nothing or return
 * defaults. Dictionary files live under a "Temporary" folder in the app files directory;
 * downloadDictionary fetches them with a background task, and cancel and remove delete what is
 * found there.
 */
package jp.co.dalvozo.viewer.functions.speech;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.tasks.GetServerFileTask;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;

public class MrswSpeechSupporter {
	private static final String className = MrswSpeechSupporter.class.getSimpleName();

	/**
	 * Action codes are the distinct bit values 1, 2 and 4; getStringAction turns them into
	 * readable labels.
	 */
	public static final int ACTION_CODE_STOP = 1;
	public static final int ACTION_CODE_PAUSE = 2;
	public static final int ACTION_CODE_PLAY = 4;

	/**
	 * Held only while a download runs; the finish callback clears it, and cancelDownloadDictionary
	 * cancels it if present.
	 */
	private static GetServerFileTask downloadTask;
	/**
	 * Shared engine for the whole app; it is null until initialize creates one, and its presence
	 * is what isInitialized reports.
	 */
	private static SpeechEngine speechEngine = null;

	private static String language = null;

	/**
	 * While true, play does nothing; it changes only through setCancel.
	 */
	private static boolean cancelled = false;

	private static final String[] supportedLanguages = {
			"ja",
			"en",
			"ko",
			"zh-Hans",
			"zh-Hant",
			"th"
	};

	/**
	 * Languages spoken by the platform engine instead of downloaded dictionaries; for these,
	 * existsDictionary is false and getPlayingPosition reports -1.
	 */
	private static final String[] systemTtsLanguages = {
			"th"
	};
	
	/**
	 * Checks directories[i] joined with fileNames[i] under the temporary folder for each index, so
	 * fileNames must be at least as long as directories. A null directory list means nothing is
	 * required and returns true.
	 */
	private static boolean allFilesExist(Context context, String[] directories, String[] fileNames) {
		if (directories == null) {
			return true;
		}
		
		for (int i = 0; i < directories.length; i++) {
			String path = MrswFileUtils.appendPathStrings(directories[i], fileNames[i]);
			if (!(new File(getTemporaryDirectory(context), path)).exists()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Case-insensitive match against supportedLanguages; lang must be non-null, which initialize
	 * ensures by replacing null or empty input with "ja".
	 */
	private static boolean isSupportedLanguage(String lang) {
		for (String str : supportedLanguages) {
			if (lang.equalsIgnoreCase(str)) {
				return true;
			}
		}
		
		return false;
	}

	private static String getTemporaryDirectory(Context context) {
		return MrswFileUtils.appendPathStrings(context.getFilesDir().getAbsolutePath(), "Temporary");
	}
	
	/**
	 * Collects absolute paths of every file the search finds for each name under the temporary
	 * folder; a name with no match adds nothing, so the result may be empty.
	 */
	private static ArrayList<String> findDictionaryFiles(Context context, String[] fileNames) {
		ArrayList<String> files = new ArrayList<String>();
		for (String fileName : fileNames) {
			File[] result = MrswFileUtils.serachFiles(getTemporaryDirectory(context), fileName);
			for (File file : result)
				files.add(file.getAbsolutePath());
		}
			
		return files;
	}
	
	/**
	 * Both of these lookups read the current engine, so they throw NullPointerException when
	 * called before initialize has created one.
	 */
	private static String[] getDictionaryDirectories() {
		return speechEngine.getDictionaryFileNames();
	}
	
	private static String[] getDictionaryFileNames() {
		return speechEngine.getDictionaryDirectories();
	}

	/**
	 * Cancels any running download, then deletes whatever matching dictionary files are already
	 * present in the temporary folder.
	 */
	public static void cancelDownloadDictionary(Context context) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		
		for (String dictFile : getExistsOldDictionary(context)) {
			MrswFileUtils.deleteFile(new File(dictFile));
		}
	}
	
	public static void dispose() {
		if (speechEngine != null) {
			speechEngine.release();
		}
	}
	
	/**
	 * Downloads one file per directory and name pair into the temporary folder. On code 0 the
	 * finish callback calls onPrepared if the engine can use its dictionary (after deleting
	 * leftover matches) or if all files exist; otherwise it shows an error toast.
	 */
	public static void downloadDictionary(final Context context, final MrswCallbacks.MrswTaskPreparedCallback callback) {
		final String[] directories = getDictionaryDirectories();
		final String[] fileNames = getDictionaryFileNames();
		
		MrswCallbacks.MrswTaskGetFinishCallback finish = new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int errorCode, String errorMessage) {
				// Called before the outcome handling, so the caller receives the code even when
				// onPrepared never follows.
				callback.onFinished(errorCode);
				
				switch (errorCode) {
				case 0:
					if (speechEngine.isDictionaryAvailable(context)) {
						ArrayList<String> oldFiles = findDictionaryFiles(context, fileNames);
						if (!oldFiles.isEmpty()) {
							for (String dict : oldFiles) {
								MrswFileUtils.deleteFile( new File(getTemporaryDirectory(context), dict));
							}
						}
						callback.onPrepared();
					} else if (existsDictionary(context)) {
						callback.onPrepared();
					} else {
						Toast.makeText(context, R.string.mrsw_message_common_error, Toast.LENGTH_SHORT).show();
					}
					break;
				// This code is answered with the cancel message rather than the error message.
				case -10000:
					Toast.makeText(context, R.string.mrsw_message_common_cancel, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, R.string.mrsw_message_common_error, Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Cleared only here, so a cancel after completion finds no task to cancel.
				downloadTask = null;
			}
		};
		
		MrswDocumentRoot dictRoot = new MrswDocumentRoot("http://dictionary.example/voice", 80, "YOUR_USER", "YOUR_PASSWORD");
		
		// Each parameter pairs a directory with that directory joined to its file name, one per
		// index.
		Object[] params = new Object[directories.length];
		
		for (int i = 0; i < directories.length; i++) {
			String path = MrswFileUtils.appendPathStrings(directories[i], fileNames[i]);
			Pair<String, String> pair = new Pair<String, String>(directories[i], path);
			params[i] = pair;
		}

		downloadTask = new GetServerFileTask(dictRoot, getTemporaryDirectory(context), finish);
		MrswTaskSupporter.executeTask(downloadTask, params);
	}
	
	/**
	 * Platform-TTS languages use no downloaded files, so they report false here.
	 */
	public static boolean existsDictionary(Context context) {
		if (isSystemTTSLanguage()) {
			return false;
		}
		
		return allFilesExist(context, getDictionaryDirectories(), getDictionaryFileNames());
	}

	/**
	 * Maps the stored code to a localized display name; both Chinese variants share one name, and
	 * an unset or unmatched code gives an empty string.
	 */
	public static String getCurrentLanguage(Context context) {
		String lang = "";
		
		if (!TextUtils.isEmpty(language)) {
			if (language.equalsIgnoreCase("ja")) {
				lang = context.getString(R.string.mrsw_speech_language_japanese);
			} else if (language.equalsIgnoreCase("en")) {
				lang = context.getString(R.string.mrsw_speech_language_english);
			} else if (language.equalsIgnoreCase("ko")) {
				lang = context.getString(R.string.mrsw_speech_language_korean);
			} else if (language.equalsIgnoreCase("zh-Hans") ||
					language.equalsIgnoreCase("zh-Hant")) {
				lang = context.getString(R.string.mrsw_speech_language_chinese);
			} else if (language.equalsIgnoreCase("th")) {
				lang = context.getString(R.string.mrsw_speech_language_thai);
			}
		}
		
		return lang;
	}
	
	/**
	 * -1 in preferences means no speaker was chosen; the issue's default speaker string is then
	 * parsed with Integer.valueOf, which throws NumberFormatException if it is not numeric.
	 */
	public static int getCurrentSpeakerIndex() {
		int speechSpeaker = MrswLibraryManager.getInstance().getPreferences().getSpeechSpeaker();
		if (speechSpeaker == -1) {
			return Integer.valueOf(MrswLibraryManager.getInstance().getIssueXmlLoader().getTts().getDefaultSpeaker());
		}

		return speechSpeaker;
	}
	
	public static ArrayList<String> getExistsOldDictionary(Context context) {
		return  findDictionaryFiles(context, getDictionaryFileNames());
	}
	
	/**
	 * Platform-TTS languages return -1 before the engine is asked, as does an uninitialized
	 * supporter.
	 */
	public static int getPlayingPosition() {
		int position = -1;
		
		if (isSystemTTSLanguage()) {
			return position;
		}
		
		if (isInitialized()) {
			position = speechEngine.getPlayingPosition();
		}
		
		return position;
	}
	
	/**
	 * Returns null when no engine exists or the engine reports no speakers. Speakers whose gender
	 * is neither female nor male are skipped, so list positions match speaker indexes only when
	 * every speaker has one of those genders.
	 */
	public static ArrayList<String> getSpeakerList(Context context) {
		ArrayList<String> list = null;
		
		if (isInitialized()) {
			list = new ArrayList<String>();
			
			SpeechEngineComponents.SpeakerComponents[] speakers = speechEngine.getSpeakers();
			
			if (speakers != null) {
				for (SpeechEngineComponents.SpeakerComponents speaker : speakers) {
					if (speaker.isFemale()) {
						list.add(context.getString(R.string.mrsw_speech_gender_female));
					} else if (speaker.isMale()) {
						list.add(context.getString(R.string.mrsw_speech_gender_male));
					}
				}
			} else {
				list = null;
			}
		}
		
		return list;
	}
	
	/**
	 * 0.0 signals that no engine exists.
	 */
	public static double getSpeed() {
		double speed = 0.0;
		
		if (isInitialized()) {
			speed = speechEngine.getSpeed();
		}
		
		return speed;
	}
	
	public static String getStringAction(int action) {
		String str = "";
		
		switch (action) {
		case ACTION_CODE_STOP:
			str = "ACTION_STOP";
			break;
		case ACTION_CODE_PAUSE:
			str = "ACTION_PAUSE";
			break;
		case ACTION_CODE_PLAY:
			str = "ACTION_PLAY";
			break;
		default:
			// Unknown codes fall back to their decimal text, e.g. 3 becomes "3".
			str = String.valueOf(action);
			break;
		}
		
		return str;
	}
	
	/**
	 * Returns whether an engine exists afterwards. An unsupported language leaves language and the
	 * engine untouched, so the result then reflects any earlier engine. Exceptions are caught and
	 * ignored: if a constructor throws, the previous engine stays; if a setter throws, the new
	 * engine is kept with the remaining settings unapplied.
	 */
	public static boolean initialize(Context context, String lang, MCFileIssueData.MrswTts tts, SpeechEngineCallback callback) {
		if (TextUtils.isEmpty(lang)) {
			lang = "ja";
		}

		if (isSupportedLanguage(lang)) {
			// Set before the engine is chosen because isSystemTTSLanguage reads this field.
			language = lang;

			// The dictionary-based engine is handed this folder, so it is created up front.
			File tempDirectory = new File(getTemporaryDirectory(context));
			if (!tempDirectory.exists()) {
				tempDirectory.mkdirs();
			}

			try {
				if (isSystemTTSLanguage()) {
					speechEngine = new SpeechEngineSystem(lang, callback);
					// SpeechEngine.play also calls initPeriodMark on every start.
					speechEngine.initPeriodMark(context);
				} else {
					String userDictFilePath = null;
					String userDic = tts.getUserDictionary();
					// A user dictionary is resolved only for Japanese; every other language passes
					// null.
					if ((!TextUtils.isEmpty(userDic)) && lang.equals("ja")) {
						userDictFilePath = MrswLibraryManager.getInstance().getCacheContentFilePath(userDic);
					}

					speechEngine = new SpeechEngineHOYA(context, getTemporaryDirectory(context), userDictFilePath, lang, callback);
				}
				
				// The issue's TTS values are strings parsed into numbers; a non-numeric value
				// throws into the catch below and skips every later setting.
				speechEngine.setPitch(Double.valueOf(tts.getPitch()));
				speechEngine.setVolume(Double.valueOf(tts.getVolume()));
				speechEngine.setCommaPause(Integer.valueOf(tts.getCommaPause()));
				speechEngine.setEndPause(Integer.valueOf(tts.getEndPause()));

				float speechPlaybackRateValue = MrswLibraryManager.getInstance().getPreferences().getSpeechPlaybackRate();
				// A stored rate of 0 or less means none was saved, so the engine keeps its default
				// speed of 1.0.
				if(speechPlaybackRateValue > 0.0f){
					setSpeed(speechPlaybackRateValue);
				}

				int speechSpeaker = MrswLibraryManager.getInstance().getPreferences().getSpeechSpeaker();
				// The saved speaker is used only if the issue allows changing speakers and a
				// choice was saved; otherwise the issue's default speaker applies.
				if(tts.isChangeableSpeaker() && (speechSpeaker != -1)){
					setSpeakerIndex(speechSpeaker);
				}else{
					setSpeakerIndex(Integer.valueOf(tts.getDefaultSpeaker()));
				}

			} catch (Exception ex) {
			}
		}
		
		return isInitialized();
	}
	
	/**
	 * Speech is enabled only when both the issue's TTS settings and the user's text-event
	 * preference allow it.
	 */
	public static boolean isEnabled() {
		if (MrswLibraryManager.getInstance().getIssueXmlLoader().getTts().isEnabled() &&
				MrswLibraryManager.getInstance().getPreferences().isTextEventSpeech()) {
			return true;
		}
		
		return false;
	}
	
	public static boolean isInitialized() {
		return (speechEngine != null);
	}
	
	public static boolean isPaused() {
		return isInitialized() ? speechEngine.isPaused() : false;	
	}
	
	public static boolean isPlaying() {
		return isInitialized() ? speechEngine.isPlaying() : false;
	}
	
	/**
	 * Reads the static language, so calling it before initialize has stored a language throws
	 * NullPointerException.
	 */
	public static boolean isSystemTTSLanguage() {
		for (String str : systemTtsLanguages) {
			if (language.equalsIgnoreCase(str)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static void pause() {
		if (isInitialized()) {
			speechEngine.pause(); 
		}
	}

	/**
	 * Always requests unlimited playback and is ignored while the cancel flag is set.
	 */
	public static void play(Context context, int startPosition, int endPosition) {
		if (isInitialized() && !cancelled) {
			speechEngine.play(context, startPosition, endPosition, false);
		}
	}
	
	/**
	 * Deletes dictionary files only when an engine exists, and in every case notifies the
	 * listener, shows the success toast and returns false.
	 */
	public static boolean removeDictionary(Context context, OnFinishListener listener) {
		if (isInitialized()) {
			for (String dictFile : getExistsOldDictionary(context)) {
				MrswFileUtils.deleteFile(new File(dictFile));
			}
		}
		
		if (listener != null) {
			listener.onFinish();
		}
		
		Toast.makeText(context, R.string.mrsw_message_common_success, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	public static void setCancel(boolean cancel) {
		cancelled = cancel;
	}

	public static void setListener(SpeechListener listener) {
		if (isInitialized()) {
			speechEngine.setListener(listener);
		}
	}
	
	public static void setSpeakerIndex(int index) {
		if (isInitialized()) {
			speechEngine.setSpeaker(index);
		}
	}
	
	public static void setSpeed(double speed) {
		if (isInitialized()) {
			speechEngine.setSpeed(speed);
		}
	}
	
	public static void stop() {
		if (isInitialized()) {
			speechEngine.stop();
		}
	}
	
	public interface OnFinishListener {
		public void onFinish();
	}
}
