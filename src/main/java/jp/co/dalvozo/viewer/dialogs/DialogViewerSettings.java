/*
 * Hosts the viewer settings screens in a title-less dialog. onCreateView inflates a layout with a
 * toolbar and a container, and on first creation it places the settings pager in that container.
 * showSpeechSettings and showCompositionSettings each push a subscreen onto the child back stack
 * and switch the toolbar to a back icon. The back key and the toolbar's navigation button both go
 * through onBackPressed, which pops one level or dismisses the dialog. Child dialog results arrive
 * in onCallbackDialog, which runs dictionary download or removal behind a progress indicator, or
 * resets the composition subscreen. A menu-start log is posted in onStart and a menu-end log in
 * onStop, and the end log carries shouldPostLog, which onCancel clears.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public class DialogViewerSettings extends BaseDialog implements BaseDialog.Listener{
	/**
	 * タグ
	 */
	public static final String TAG = DialogViewerSettings.class.getSimpleName();

	/**
	 * Viewer設定ダイアログフラグメントを生成する。
	 * @return Viewer設定ダイアログフラグメント
	 */
	public static DialogViewerSettings createInstance(){
		return new DialogViewerSettings();
	}

	//================================================================================
	// Menu Supporter
	//================================================================================
	private boolean shouldPostLog = true;

	//================================================================================
	// Lifecycle Implements
	//================================================================================
	@Override
	public void onStart(){
		// Each start of the dialog posts a menu-start entry under the fixed key "config", which
		// pairs with the menu-end entry posted in onStop.
		super.onStart();

		/* Log post */
		MrswLogSupporter.postLogMenuStart(getContext(), "config");
	}

	@Override
	public void onStop() {
		// shouldPostLog is never set back to true, so once onCancel has run, every later stop of
		// this instance passes false.
		super.onStop();

		/* Log post */
		MrswLogSupporter.postLogMenuEnd(getContext(), null, shouldPostLog);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// adjustWidth is rerun after rotation or any other configuration change so the dialog
		// width is set again for the new configuration.
		adjustWidth(getDialog());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// getDialog is already filled in here, because onCreateDialog runs before this callback.
		adjustWidth(getDialog());
	}

	//================================================================================
	// BaseDialog Implements
	//================================================================================
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// バックキーを処理
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				boolean handled = true;
				// Only the key-up of Back is consumed and routed to onBackPressed. Returning true
				// keeps the dialog's own back handling from cancelling it, so Back goes through
				// dismiss and leaves shouldPostLog untouched. Every other key, including Back's
				// key-down, returns false and gets default handling.
				if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)){
					onBackPressed();
				}else{
					handled = false;
				}
				return handled;
			}
		});

		// タイトルバーの非表示
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// requestFeature must be called before the window receives its content, which is why it
		// runs here on the freshly created dialog and not later in onCreateView.
		return dialog;
	}

	@Override
	public void onCreateDialog(View contentView){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Viewの作成
		contentView = inflater.inflate(R.layout.mrsw_common_container_with_actionbar, container);

		// ツールバーを設定
		toolbar = (Toolbar)contentView.findViewById(R.id.mrsw_widget_toolbar);
		toolbar.setTitle(getString(R.string.mrsw_drawer_item_viewer_settings));
		toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
		toolbar.setNavigationOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});

		// Viewerの設定ページャーフラグメントを表示
		if(savedInstanceState == null){
			// This step is skipped on restore because the child fragment manager recreates the
			// pager from saved state, and a second replace would throw the restored one away. The
			// pager receives this dialog's own arguments.
			getChildFragmentManager().beginTransaction()
				.replace(R.id.mrsw_layout_container, FragmentViewerSettingsPager.createInstance(getArguments()), FragmentViewerSettingsPager.TAG)
				.commit();
		}

		return contentView;
	}

	@Override
	public void onDestroyDialog(View contentView){
		// Each subscreen is looked up by its tag, and only the one currently in the child manager
		// is refreshed.
		Fragment f;
		// 組方向の更新
		f = getChildFragmentManager().findFragmentByTag(FragmentCompositionSettings.TAG);
		if((f != null) && (f instanceof FragmentCompositionSettings)){
			((FragmentCompositionSettings)f).refreshDirectionText();
			((FragmentCompositionSettings)f).refreshColorTypeText();
		}
		// 話者リスト名の更新
		f = getChildFragmentManager().findFragmentByTag(FragmentSpeechSettings.TAG);
		if((f != null) && (f instanceof FragmentSpeechSettings)){
			((FragmentSpeechSettings)f).updateSpeakerName();
		}
	}

	public void onBackPressed(){
		// The depth of the child back stack decides what happens. A depth of 0 means the pager is
		// showing, so the dialog is dismissed. A depth of 1 means one subscreen is open, so the
		// root title and close icon are restored before popping back to the pager. A deeper stack
		// matches no case and nothing happens.
		switch(getChildFragmentManager().getBackStackEntryCount()){
			case 0:
				// フラグメントのバックスタックを保持していない場合
				dismissAllowingStateLoss();
				break;
			case 1:
				// フラグメントのバックスタックを保持している場合
				toolbar.setTitle(getString(R.string.mrsw_drawer_item_viewer_settings));
				toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
				getChildFragmentManager().popBackStack();
				break;
		}
	}

	//================================================================================
	// BaseDialog Listener
	//================================================================================
	@Override
	public void onCallbackDialog(Bundle data, int resultCode){
		// Any result other than RESULT_OK is ignored. A missing "action" key reads as 0, which
		// matches no case.
		if(resultCode == Activity.RESULT_OK){
			switch(data.getInt("action", 0)){
				case 22:{
					// 辞書のダウンロード
					showProgress();
					// The work starts only after the platform's medium animation time has passed
					// since showProgress, with the dialog's context even if it has closed by then.
					final Context context = getContext();
					contentView.postDelayed(new Runnable(){
						@Override
						public void run(){
							MrswSpeechSupporter.downloadDictionary(context, new MrswCallbacks.MrswTaskPreparedCallback(){
								@Override
								public void onPrepared(){
									// The toast uses the context captured before the delay. The
									// progress indicator stays up until onFinished runs.
									Toast.makeText(context, R.string.mrsw_message_common_success, Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onFinished(int result){
									// The progress indicator is dismissed whatever the result
									// value is, and that value is not read here.
									dismissProgress();
									if(MrswLibraryManager.getInstance().getIssueXmlLoader().getComposition().isEnabled()){
									}

									// 再度、辞書のダウンロード状態を判定して見映えを更新
									FragmentSpeechSettings f = isAdded() ? (FragmentSpeechSettings)getChildFragmentManager().findFragmentByTag(FragmentSpeechSettings.TAG) : null;
									if(f != null){
										f.updateDictionaryState();
									}
								}
							});
						}
					}, getResources().getInteger(android.R.integer.config_mediumAnimTime));
					break;
				}
				case 23:{
					// 辞書の削除
					showProgress();
					final Context context = getContext();
					contentView.postDelayed(new Runnable(){
						@Override
						public void run(){
							// This follows the same flow as the download case, but completion
							// comes through a single onFinish callback and no toast is shown.
							MrswSpeechSupporter.removeDictionary(context, new MrswSpeechSupporter.OnFinishListener(){
								@Override
								public void onFinish(){
									dismissProgress();
									if(MrswLibraryManager.getInstance().getIssueXmlLoader().getComposition().isEnabled()){
									}

									// 再度、辞書のダウンロード状態を判定して見映えを更新
									FragmentSpeechSettings f = isAdded() ? (FragmentSpeechSettings)getChildFragmentManager().findFragmentByTag(FragmentSpeechSettings.TAG) : null;
									if(f != null){
										f.updateDictionaryState();
									}
								}
							});
						}
					}, getResources().getInteger(android.R.integer.config_mediumAnimTime));
					break;
				}
				// 501 is the id that the composition subscreen's reset button passes to
				// showMessageDialogById. Here it triggers resetSettings on that subscreen when the
				// subscreen is attached.
				case 501:{
					// 組方向設定フラグメントを取得
					Fragment f = getChildFragmentManager().findFragmentByTag(FragmentCompositionSettings.TAG);
					if((f != null) && (f instanceof FragmentCompositionSettings)){
						((FragmentCompositionSettings)f).resetSettings();
					}
					break;
				}
			}
		}
	}

	@Override
	public void onCancelDialog(String content){}

	@Override
	public void onCancel(DialogInterface dialog){
		// Cancelling, unlike the dismiss used by onBackPressed, clears the flag that onStop passes
		// with the end log.
		super.onCancel(dialog);

		// MRSLogを送信しない
		shouldPostLog = false;
	}

	//================================================================================
	// Protected Method
	//================================================================================
	/**
	 * 呼び出し元へコールバックを返す。
	 * @param data 引数データ
	 */
	protected void sendViewerCallback(Bundle data){
		// Puts "type" 400 into the caller's own bundle, overwriting any value already there, and
		// forwards it as RESULT_OK. With no listener, nothing is sent and the bundle is left
		// unchanged.
		if(listener != null){
			data.putInt("type", 400);
			listener.onCallbackDialog(data, Activity.RESULT_OK);
		}
	}

	/**
	 * アクション212のコールバックを呼び出し元へ返す。
	 */
	protected void sendAction212Callback(){
		// Builds a new bundle holding type 400 and action 212 and sends it the same way
		// sendViewerCallback does.
		if(listener != null){
			Bundle data = new Bundle();
			data.putInt("type", 400);
			data.putInt("action", 212);
			listener.onCallbackDialog(data, Activity.RESULT_OK);
		}
	}

	/**
	 * 音声設定フラグメントを表示する。
	 */
	protected void showSpeechSettings(){
		// タイトルバーの更新
		toolbar.setTitle(getString(R.string.mrsw_viewer_settings_item_speech));
		// The subscreen is added to the child back stack under its tag. onBackPressed then sees a
		// depth of 1 and restores the root title and close icon.
		toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_back, R.color.mrsw_colorPrimary));
		// フラグメントの表示
		getChildFragmentManager().beginTransaction()
			.replace(R.id.mrsw_layout_container, FragmentSpeechSettings.createInstance(), FragmentSpeechSettings.TAG)
			.addToBackStack(FragmentSpeechSettings.TAG)
			.commit();
	}

	/**
	 * 組方向設定フラグメントを表示する。
	 */
	protected void showCompositionSettings(){
		// タイトルバーの更新
		toolbar.setTitle(getString(R.string.mrsw_composition_settings_title_text));
		// Same pattern as showSpeechSettings. This tag is the one that onDestroyDialog and the 501
		// action look up.
		toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_back, R.color.mrsw_colorPrimary));
		// フラグメントの表示
		getChildFragmentManager().beginTransaction()
			.replace(R.id.mrsw_layout_container, FragmentCompositionSettings.createInstance(), FragmentCompositionSettings.TAG)
			.addToBackStack(FragmentCompositionSettings.TAG)
			.commit();
	}
}
