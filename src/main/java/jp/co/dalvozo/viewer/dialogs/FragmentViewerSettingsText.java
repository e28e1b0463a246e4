/*
 * Text settings page: picks what a text tap does (speech, pop-up or ignore). When the issue's
 * composition is enabled, it opens the voice and composition selectors. Otherwise it shows the
 * speech-dictionary row and a font-size slider. The composition flag picks the layout in
 * onCreateView and the branch in onViewCreated, so both decisions must agree. Preferences are
 * written directly, and actions go to the DialogViewerSettings found by tag in the activity's
 * fragment manager. updateSpeechViews is also called through the pager's refreshTextPage.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public class FragmentViewerSettingsText extends Fragment {
    protected static final String TAG = FragmentViewerSettingsText.class.getSimpleName();

    private MrswLibraryManager libraryManager;
    /**
     * Selects the layout and the branch taken in onViewCreated: true when the issue enables
     * composition.
     */
    private boolean compositionEnabled = false;

    /** [Speech]:音声辞書の状態テキスト */
    private TextView dictionaryText;
    /** [Speech]:音声辞書の状態アイコン */
    private ImageView dictionaryIcon;

    /**
     * クラスインスタンスを取得します。
     */
    public static FragmentViewerSettingsText createInstance() {
        FragmentViewerSettingsText instance = new FragmentViewerSettingsText();
        return instance;
    }

    /**
     * Returns early when speech is off or the dictionary views were never bound. They are never
     * bound on the composition layout, where they are not looked up. Example: non-system TTS with
     * no dictionary on the device shows the "download" text and download icon; with a dictionary
     * it shows "delete".
     */
    protected void updateSpeechViews() {
        if (!libraryManager.isEnabledSpeech() || dictionaryText == null || dictionaryIcon == null) return;

        if (MrswSpeechSupporter.isSystemTTSLanguage()) {
            // システム読み上げの場合：操作なし
        } else if (MrswSpeechSupporter.existsDictionary(getContext())) {
            // [Dictionary]：音声辞書：削除
            dictionaryText.setText(R.string.mrsw_speech_dictionary_delete);
            dictionaryIcon.setImageResource(R.drawable.mrsw_ic_delete);
        } else {
            // [Dictionary]：音声辞書：導入
            dictionaryText.setText(R.string.mrsw_speech_dictionary_download);
            dictionaryIcon.setImageResource(R.drawable.mrsw_ic_download);
        }

        // [Dictionary]：音声辞書のアイコン,テキストの色
        dictionaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.mrsw_colorPrimary));
        MrswColorUtils.setPrimaryColorFilter(getContext(), dictionaryIcon.getDrawable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libraryManager = MrswLibraryManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Decided before inflating because the two layouts differ. onViewCreated then looks up
        // views according to the same flag.
        if (libraryManager.getIssueXmlLoader().getComposition().isEnabled()) {
            // 縦組み：ON
            compositionEnabled = true;
        } else {
            // 縦組み：OFF
            compositionEnabled = false;
        }

        if (compositionEnabled) {
            return inflater.inflate(R.layout.mrsw_dialog_viewer_settings_text_with_composition, container, false);
        } else {
            return inflater.inflate(R.layout.mrsw_dialog_viewer_settings_text, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs only if libraryManager is still null at this point. It then fetches the manager and
        // recomputes compositionEnabled the same way onCreateView does.
        if (libraryManager == null) {
            libraryManager = MrswLibraryManager.getInstance();

            if (libraryManager.getIssueXmlLoader().getComposition().isEnabled()) {
                // 縦組み：ON
                compositionEnabled = true;
            } else {
                // 縦組み：OFF
                compositionEnabled = false;
            }
        }

        // [Event]：選択
        RadioButton eventRadioSpeech = (RadioButton) view.findViewById(R.id.mrsw_radio_text_event_speech);
        RadioButton eventRadioPopup = (RadioButton) view.findViewById(R.id.mrsw_radio_text_event_popup);
        RadioButton eventRadioIgnore = (RadioButton) view.findViewById(R.id.mrsw_radio_text_event_ignore);

        // Speechの利用可否による表示の制御
        if (libraryManager.isEnabledSpeech()) {
            // Speechが利用可能な場合：Speech選択の初期化/表示
            if (libraryManager.getPreferences().isTextEventSpeech()) {
                eventRadioSpeech.setChecked(true);
            }
        } else {
            // Speechが利用不可の場合：Pop-up設定の初期化/Speech設定の除外
            if (libraryManager.getPreferences().isTextEventSpeech()) {
                eventRadioPopup.setChecked(true);
            }
            eventRadioSpeech.setVisibility(View.GONE);
            view.findViewById(R.id.mrsw_layout_speech_offset).setVisibility(View.GONE);
            view.findViewById(R.id.mrsw_layout_speech).setVisibility(View.GONE);
            view.findViewById(R.id.mrsw_layout_speech_option).setVisibility(View.GONE);
        }

        // Initial radio state is set before any listener is attached, so setting it writes no
        // preference and sends no callback.
        if (libraryManager.getPreferences().isTextEventPopup()) {
            // Pop-up選択の初期化
            eventRadioPopup.setChecked(true);
        } else if (libraryManager.getPreferences().isTextEventIgnore()) {
            // 無視選択の初期化
            eventRadioIgnore.setChecked(true);
        }

        // Event[Speech]の選択をチェック
        eventRadioSpeech.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored text-event codes are 2 for speech, 1 for pop-up and 0 for ignore. Unlike
                // the other two radios, this one also reports unchecking: a change to false still
                // sends ACTION_SPEECH_CHANGE_ENABLED with enabled false.
                if (isChecked) {
                    libraryManager.getPreferences().setTextEvent(2);
                }
                Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);
                if (dialog != null && dialog instanceof DialogViewerSettings) {
                    DialogViewerSettings dialogViewerSettings = (DialogViewerSettings) dialog;
                    Bundle args = new Bundle();
                    args.putInt("action", MrswDialogConstants.ACTION_SPEECH_CHANGE_ENABLED);
                    args.putBoolean("enabled", isChecked);
                    dialogViewerSettings.sendViewerCallback(args);
                }
            }
        });
        // Event[Pop-up]の選択をチェック
        eventRadioPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    libraryManager.getPreferences().setTextEvent(1);
                }
            }
        });
        // Event[無視]の選択をチェック
        eventRadioIgnore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    libraryManager.getPreferences().setTextEvent(0);
                }
            }
        });

        // [Speech]:音声
        View speechLayout = view.findViewById(R.id.mrsw_layout_speech);
        // Tapping the row does one of the following. With composition enabled, it opens the voice
        // selector. With system TTS, it sends the OS TTS settings callback. Otherwise it shows a
        // confirm dialog to remove the dictionary when one exists, or to save it when none does.
        speechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);
                if (dialog != null && dialog instanceof DialogViewerSettings) {
                    DialogViewerSettings dialogViewerSettings = (DialogViewerSettings) dialog;
                    if (compositionEnabled) {
                        // 音声の選択
                        dialogViewerSettings.showSpeechSettings();
                    } else if (MrswSpeechSupporter.isSystemTTSLanguage()) {
                        // システム音声：端末システムの「Text-To-Speech」設定
                        dialogViewerSettings.sendAction212Callback();
                    } else {
                        // 非システム音声：音声辞書のダウンロード/削除用のダイアログ
                        int action;
                        if (MrswSpeechSupporter.existsDictionary(getContext())) {
                            // 音声辞書の削除
                            action = MrswDialogConstants.ACTION_SPEECH_CONFIRMED_REMOVE_DICTIONARY;
                        } else {
                            // 音声辞書のダウンロード
                            action = MrswDialogConstants.ACTION_SPEECH_CONFIRMED_SAVE_DICTIONARY;
                        }
                        dialogViewerSettings.showMessageDialogById(action);
                    }
                }
            }
        });

        // Only the non-composition branch binds dictionaryText and dictionaryIcon. On the
        // composition layout they stay null and updateSpeechViews returns at once.
        if (compositionEnabled) {
            // [Composition]:縦組み
            View compositionLayout = view.findViewById(R.id.mrsw_layout_composition);
            compositionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);
                    if (dialog != null && dialog instanceof DialogViewerSettings) {
                        DialogViewerSettings dialogViewerSettings = (DialogViewerSettings) dialog;

                        // 強制レイアウトの設定
                        dialogViewerSettings.showCompositionSettings();
                    }
                }
            });
        } else {
            // [Dictionary]：音声辞書：タイトル/アイコン
            dictionaryText = (TextView) speechLayout.findViewById(R.id.mrsw_text_speech_dictionary);
            dictionaryIcon = (ImageView) speechLayout.findViewById(R.id.mrsw_image_speech_dictionary);
            updateSpeechViews();

            // [Font]:文字サイズ
            SeekBar fontSizeSeekbar = (SeekBar) view.findViewById(R.id.mrsw_seekbar_font_size);
            // Slider 0..8 maps to character sizes 6..14 through an offset of 6. Example: a stored
            // size of 10 sets progress 4, and releasing at 8 saves 14.
            fontSizeSeekbar.setMax(8);
            fontSizeSeekbar.setProgress(libraryManager.getPreferences().getCharSize() - 6);
            fontSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Saved only when the drag ends, not on each step.
                    int charSize = seekBar.getProgress() + 6;
                    libraryManager.getPreferences().setCharSize(charSize);
                }
            });
        }
    }

}
