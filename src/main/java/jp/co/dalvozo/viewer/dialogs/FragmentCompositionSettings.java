/*
 * Shows the text layout settings and writes each change straight into the shared preferences.
 * onViewCreated wires every control. The issue's composition permissions decide whether the
 * advanced switch works, whether the direction and ruby rows stay visible, and whether a
 * touch-absorbing mask view is shown. Selector and confirmation dialogs are opened through the
 * parent DialogViewerSettings, which calls back into refreshDirectionText, refreshColorTypeText
 * and resetSettings. Those methods use view fields assigned in onViewCreated, so they depend on it
 * having run.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.MrswPreferences;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;

public class FragmentCompositionSettings extends Fragment{
	/**
	 * タグ
	 */
	protected static final String TAG = FragmentCompositionSettings.class.getSimpleName();

	/**
	 * 組方向設定ダイアログフラグメントを生成する。
	 * @return 組方向設定ダイアログフラグメント
	 */
	public static FragmentCompositionSettings createInstance(){
		return new FragmentCompositionSettings();
	}

	//================================================================================
	// Field
	//================================================================================
	private MrswLibraryManager libraryManager;
	/**
	 * While visible, this view absorbs every touch. Its visibility follows the advanced switch,
	 * and it stays visible whenever composition is disabled.
	 */
	private View maskView = null;
	/**
	 * Stays null unless the issue allows the direction to be changed, which is why
	 * refreshDirectionText and resetSettings check it before use.
	 */
	private TextView directionText = null;
	/**
	 * Likewise stays null unless ruby visibility can be changed.
	 */
	private SwitchCompat rubySwitch = null;
	private SeekBar lineSpacingBar = null;
	private TextView lineSpacingText = null;
	private SeekBar charSpacingBar = null;
	private TextView charSpacingText = null;
	/**
	 * colorTypeText and the spacing fields are always assigned in onViewCreated and are read
	 * without null checks elsewhere.
	 */
	private TextView colorTypeText = null;

	//================================================================================
	// Protected Method
	//================================================================================
	/**
	 * 組方向のTextViewを更新する。
	 */
	protected void refreshDirectionText(){
		if(directionText != null){
			directionText.setText(libraryManager.getPreferences().getCompositionDirectionText(getContext()));
		}
	}

	/**
	 * ページ色空間のTextViewを更新する。
	 */
	protected void refreshColorTypeText(){
		// Requires onViewCreated to have run, since colorTypeText is assigned only there.
		colorTypeText.setText(libraryManager.getPreferences().getCompositionColorTypeText(getContext()));
	}

	/**
	 * 組方向設定の各値を初期化する。
	 */
	protected void resetSettings(){
		// 組方向データを初期化する
		libraryManager.getPreferences().unsetCompositionSettings();

		// 組方向の変更が可能な場合のみ更新
		if(directionText != null){
			// The preferences are cleared first, so each control below takes whatever value the
			// preferences report after the reset.
			directionText.setText(libraryManager.getPreferences().getCompositionDirectionText(getContext()));
		}
		// ルビの表示/非表示の変更が可能な場合のみ更新
		if(rubySwitch != null){
			// setChecked fires the ruby listener only when the state actually changes, and that
			// listener writes the value back through setCompositionRuby.
			rubySwitch.setChecked(libraryManager.getPreferences().isVisibleCompositionRuby());
		}
		// その他の値は必ず更新
		lineSpacingBar.setProgress(libraryManager.getPreferences().getCompositionLineSpacingValue());
		// On both bars, setProgress calls onProgressChanged only when the value changes. That call
		// stores the progress again and refreshes the matching label. A bar whose value is
		// unchanged gets no callback.
		charSpacingBar.setProgress(libraryManager.getPreferences().getCompositionCharSpacingValue());
		colorTypeText.setText(libraryManager.getPreferences().getCompositionColorTypeText(getContext()));
	}

	//==========================================================================================
	// Lifecycle Implements
	//==========================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// リソースの準備
		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// 画面の作成
		View rootView = inflater.inflate(R.layout.mrsw_dialog_composition_settings, container, false);

		// シークバーの最小値、最大値を表示
		((TextView)rootView.findViewById(R.id.mrsw_text_line_spacing_min)).setText(String.format("%s", MrswPreferences.getCompositionLineSpacingMinValue()));
		((TextView)rootView.findViewById(R.id.mrsw_text_line_spacing_max)).setText(String.format("%s", MrswPreferences.getCompositionLineSpacingMaxValue()));
		((TextView)rootView.findViewById(R.id.mrsw_text_char_spacing_min)).setText(String.format("%s", MrswPreferences.getCompositionCharSpacingMinValue()));
		((TextView)rootView.findViewById(R.id.mrsw_text_char_spacing_max)).setText(String.format("%s", MrswPreferences.getCompositionCharSpacingMaxValue()));

		// 画面マスク
		maskView = rootView.findViewById(R.id.mrsw_layout_mask);
		// Consuming every touch stops the controls behind the mask from reacting while it is
		// visible.
		maskView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				return true;	// falseで親イベントを受け取る
			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		// リソースの準備
		if(libraryManager == null){
			// libraryManager is normally set in onCreate. This lookup covers the case where it is
			// still null at this point.
			libraryManager = MrswLibraryManager.getInstance();
		}

		// 文字サイズの設定
		SeekBar seekBarFontSize = (SeekBar)view.findViewById(R.id.mrsw_seekbar_font_size);
		// The bar spans 0 to 8 and maps to character sizes 6 to 14 by an offset of 6. For example,
		// a stored size of 10 shows as progress 4, and progress 3 is saved as size 9. The SeekBar
		// clamps a stored size outside 6..14 to the nearest end.
		seekBarFontSize.setMax(8);
		seekBarFontSize.setProgress(libraryManager.getPreferences().getCharSize() - 6);
		seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				// The size is saved only when the drag ends, not on every progress step.
				libraryManager.getPreferences().setCharSize(seekBar.getProgress() + 6);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
		});

		// ここから先は許可設定を受ける
		MCFileIssueData.MrswComposition composition = libraryManager.getIssueXmlLoader().getComposition();

		// 詳細設定は必ず表示する
		final SwitchCompat advanceSwitch = (SwitchCompat)view.findViewById(R.id.mrsw_switch_advance);
		// The listener is attached after setChecked, so the initial state is not written back to
		// the preferences. Toggling afterwards stores the flag and hides or shows the mask.
		if(composition.isEnabled()){
			boolean checked = libraryManager.getPreferences().enabledCompositionSettings();
			advanceSwitch.setChecked(checked);
			advanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					libraryManager.getPreferences().setEnabledCompositionSettings(isChecked);
					if(isChecked){
						maskView.setVisibility(View.GONE);
					}else{
						maskView.setVisibility(View.VISIBLE);
					}
				}
			});
			if(checked){
				maskView.setVisibility(View.GONE);
			}else{
				maskView.setVisibility(View.VISIBLE);
			}
		}else{
			// No listener is attached in this branch, so the forced unchecked state is never saved
			// to the preferences.
			advanceSwitch.setEnabled(false);
			advanceSwitch.setChecked(false);
			maskView.setVisibility(View.VISIBLE);
		}

		// 組方向の変更が可能な時
		if(composition.isChangeableDirection()){
			// directionText is assigned only here, so it stays null whenever this branch is not
			// taken.
			directionText = (TextView)view.findViewById(R.id.mrsw_text_direction);

			// 現在設定されている組方向の値を表示
			directionText.setText(libraryManager.getPreferences().getCompositionDirectionText(getContext()));

			View.OnClickListener listener = new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// instanceof is false for a null parent, in which case the click does nothing.
					if(getParentFragment() instanceof DialogViewerSettings){
						((DialogViewerSettings)getParentFragment()).showSelectorDialog(611);
					}
				}
			};
			// 組方向設定ボタン押下時のイベントリスナーを設定
			view.findViewById(R.id.mrsw_layout_direction).setOnClickListener(listener);
		}else{
			// 設定をすべて非表示
			view.findViewById(R.id.mrsw_layout_expand_direction).setVisibility(View.GONE);
		}

		// ルビの表示/非表示の変更が可能な時
		if(composition.isChangeableRubyVisibility()){
			rubySwitch = (SwitchCompat)view.findViewById(R.id.mrsw_switch_ruby);
			// The initial state is set before the listener is attached, so opening the screen does
			// not rewrite the ruby preference.
			rubySwitch.setChecked(libraryManager.getPreferences().isVisibleCompositionRuby());
			rubySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					libraryManager.getPreferences().setCompositionRuby(isChecked);
				}
			});
		}else{
			view.findViewById(R.id.mrsw_layout_expand_ruby).setVisibility(View.GONE);
		}

		// 行組みの設定
		lineSpacingBar = (SeekBar)view.findViewById(R.id.mrsw_seekbar_line_spacing);
		// Progress 0 to 4 is stored as-is through setCompositionLineSpacing, while the label shows
		// getCompositionLineSpacing through the format string. setProgress runs before the
		// listener is attached, and this order matters because lineSpacingText is assigned only
		// further down. With the order swapped, a changed progress would write to a null label.
		lineSpacingBar.setMax(4);
		lineSpacingBar.setProgress(libraryManager.getPreferences().getCompositionLineSpacingValue());
		lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				libraryManager.getPreferences().setCompositionLineSpacing(progress);
				lineSpacingText.setText(getString(R.string.mrsw_composition_settings_format_ji, libraryManager.getPreferences().getCompositionLineSpacing()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});
		lineSpacingText = (TextView)view.findViewById(R.id.mrsw_text_line_spacing);
		lineSpacingText.setText(getString(R.string.mrsw_composition_settings_format_ji, libraryManager.getPreferences().getCompositionLineSpacing()));

		// 文字組みの設定
		charSpacingBar = (SeekBar)view.findViewById(R.id.mrsw_seekbar_char_spacing);
		// Uses the same 0 to 4 scheme and call order as the line spacing bar, and charSpacingText
		// is likewise assigned only after the listener.
		charSpacingBar.setMax(4);
		charSpacingBar.setProgress(libraryManager.getPreferences().getCompositionCharSpacingValue());
		charSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				libraryManager.getPreferences().setCompositionCharSpacing(progress);
				charSpacingText.setText(getString(R.string.mrsw_composition_settings_format_ji, libraryManager.getPreferences().getCompositionCharSpacing()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
		});
		charSpacingText = (TextView)view.findViewById(R.id.mrsw_text_char_spacing);
		charSpacingText.setText(getString(R.string.mrsw_composition_settings_format_ji, libraryManager.getPreferences().getCompositionCharSpacing()));

		// ページ色空間設定のイベント定義
		colorTypeText = (TextView)view.findViewById(R.id.mrsw_text_color_type);
		// Tapping the row asks the parent for selector 612. The parent's onDestroyDialog later
		// calls refreshColorTypeText to update this label.
		colorTypeText.setText(libraryManager.getPreferences().getCompositionColorTypeText(getContext()));
		view.findViewById(R.id.mrsw_layout_color_type).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(getParentFragment() instanceof DialogViewerSettings){
					((DialogViewerSettings)getParentFragment()).showSelectorDialog(612);
				}
			}
		});

		// 設定を初期化するボタンの動作制御
		((Button)view.findViewById(R.id.mrsw_button_reset)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Asks the parent to show message dialog 501.
				// DialogViewerSettings.onCallbackDialog responds to action 501 with a RESULT_OK
				// result by calling resetSettings on this fragment.
				if(getParentFragment() instanceof DialogViewerSettings){
					((DialogViewerSettings)getParentFragment()).showMessageDialogById(501);
				}
			}
		});
	}
}
