/*
 * Process-wide cache of the app's settings kept in one private shared-preferences file: the single
 * instance reads every value once when created, getters return the cached fields, and each setter
 * updates its field and then writes the same key back with a synchronous commit. Callers see their
 * own changes at once, while later changes made to the file by other code stay unseen by this
 * instance.
 */
package jp.co.dalvozo.mccomic.viewer;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences
{
	private static final String tag = AppPreferences.class.getSimpleName();
	
	private static AppPreferences instance = null;
	
	/**
	 * Synchronized so two threads cannot both build an instance; only the context from the first
	 * call is used, and later contexts are ignored.
	 */
	public static synchronized AppPreferences getInstance(Context context)
	{
		if ( instance == null )
		{
			instance = new AppPreferences(context);
		}
		
		return instance;
	}
	
	/**
	 * One editor obtained at creation and reused by every setter; since each setter commits at
	 * once, each commit carries only the key that setter put.
	 */
	private SharedPreferences.Editor editor = null;
	
	private String userId = null;
	private String selectFilePath = null;
	private boolean loadingTrial = false;
	private boolean enabledTweet = false;
	private int serviceWebSearch = 0;
	private int serviceDictionary = 0;
	private boolean enabledAudioController = false;
	private boolean enabledSpeech = false;
	private boolean enabledEditor = false;
	
	private String spareString = null;
	
	private AppPreferences(Context context)
	{
		// The field initializers are overwritten here; the audio controller, speech and editor
		// flags default to true when their keys are absent, unlike their false initializers.
		SharedPreferences prefs = context.getSharedPreferences("MCMagazinePrefsFile", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// カレントユーザーID
		userId = prefs.getString("UserID", null);
		// カレントファイルパス
		selectFilePath = prefs.getString("SelectFilePath", null);
		// ロード済み試し読み
		loadingTrial = prefs.getBoolean("LoadingTrial", false);
		// ＷＥＢ検索サービス
		serviceWebSearch = prefs.getInt("ServiceWebSearch", 0);
		// 辞書引きサービス
		serviceDictionary = prefs.getInt("ServiceDictionary", 0);
		// Audioコントローラ
		enabledAudioController = prefs.getBoolean("EnabledAudioController", true);
		// 読み上げ機能
		enabledSpeech = prefs.getBoolean("EnabledSpeech", true);
		// エディタ機能
		enabledEditor = prefs.getBoolean("EnabledEditor", true);
		// Tweet機能
		if ( "production".equals("production") )
		{
			// The two equal literals always compare equal, so the stored EnabledTweet value is
			// never read here and the flag starts false; setEnabledTweet can still turn it on.
			enabledTweet = false;
		}
		else
		{
			enabledTweet = prefs.getBoolean("EnabledTweet", true);
		}
	}
	
	public boolean enabledAudioController()
	{
		return enabledAudioController;
	}
	
	public boolean enabledEditor()
	{
		return enabledEditor;
	}
	
	public boolean enabledSpeech()
	{
		return enabledSpeech;
	}
	
	public boolean enabledTweet()
	{
		return enabledTweet;
	}
	
	public String getSelectFilePath()
	{
		return selectFilePath;
	}
	
	public int getServiceDictionary()
	{
		return serviceDictionary;
	}
	
	public int getServiceWebSearch()
	{
		return serviceWebSearch;
	}
	
	public String getUserID()
	{
		return userId;
	}
	
	public boolean isLoadingTrial()
	{
		return loadingTrial;
	}
	
	public void setEnabledAudioController(boolean enabledAudioController)
	{
		this.enabledAudioController = enabledAudioController;
		editor.putBoolean("EnabledAudioController", enabledAudioController);
		// commit blocks until the file is written and its boolean result is ignored, so a failed
		// write leaves the cached field changed but the file unchanged.
		editor.commit();
	}
	
	public void setEnabledEditor(boolean enabledEditor)
	{
		this.enabledEditor = enabledEditor;
		editor.putBoolean("EnabledEditor", enabledEditor);
		editor.commit();
	}
	
	public void setEnabledSpeech(boolean enabledSpeech)
	{
		this.enabledSpeech = enabledSpeech;
		editor.putBoolean("EnabledSpeech", enabledSpeech);
		editor.commit();
	}
	
	public void setEnabledTweet(boolean enabledTweet)
	{
		this.enabledTweet = enabledTweet;
		editor.putBoolean("EnabledTweet", enabledTweet);
		editor.commit();
	}
	
	public void setLoadingTrial(boolean loadingTrial)
	{
		this.loadingTrial = loadingTrial;
		editor.putBoolean("LoadingTrial", this.loadingTrial);
		editor.commit();
	}
	
	public void setSelectFilePath(String selectFilePath)
	{
		this.selectFilePath = selectFilePath;
		editor.putString("SelectFilePath", this.selectFilePath);
		editor.commit();
	}
	
	public void setServiceDictionary(int service)
	{
		this.serviceDictionary = service;
		editor.putInt("ServiceDictionary", serviceDictionary);
		editor.commit();
	}
	
	public void setServiceWebSearch(int service)
	{
		this.serviceWebSearch = service;
		editor.putInt("ServiceWebSearch", serviceWebSearch);
		editor.commit();
	}
	
	public void setUserID(String userId)
	{
		this.userId = userId;
		editor.putString("UserID", this.userId);
		editor.commit();
	}
}
