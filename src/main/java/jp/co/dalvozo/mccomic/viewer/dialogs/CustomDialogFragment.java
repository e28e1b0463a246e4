/*
 * Builds one of five fixed dialogs, chosen by the "type" int in the fragment's arguments: an app
 * info panel, a license page shown in a WebView, a content metadata sheet, a key entry prompt, and
 * a remote content choice with three buttons. Most cases inflate a layout and set it on an
 * AlertDialog.Builder. Those with actions report back through the listener inherited from
 * BaseDialogFragment, each putting an event id under "eventId" in a new Bundle. Instances come
 * from createInstance so that the arguments read in onCreateDialog are present. Each of the five
 * dialogs can be cancelled and also closes on a touch outside it.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.dalvozo.common.utils.MrswKeyboardUtils;
import jp.co.dalvozo.mccomic.MCComicLibrary;
import jp.co.dalvozo.mccomic.parameters.MCOContentData;
import jp.co.dalvozo.mccomic.viewer.R;

public class CustomDialogFragment extends BaseDialogFragment
{
	/**
	 * Values expected under the "type" argument; any other value matches no case in
	 * onCreateDialog.
	 */
	public static final int DIALOG_TYPE_REMOTE = 0x0011;
	public static final int DIALOG_TYPE_INFO = 0x0021;
	public static final int DIALOG_TYPE_LICENSE = 0x0022;
	public static final int DIALOG_TYPE_CONTENT_DATA = 0x0031;
	public static final int DIALOG_TYPE_INPUT_KEY = 0x0041;
	
	private static final String LOG_TAG = CustomDialogFragment.class.getSimpleName();
	
	/**
	 * Holds the dialog built by the matching case so the method can return it after the switch.
	 */
	private AlertDialog dialog = null;
	
	/**
	 * onCreateDialog reads "type" from these arguments and, for the content data dialog, also
	 * "contentData".
	 */
	public static CustomDialogFragment createInstance(final Bundle args)
	{
		CustomDialogFragment fragment = new CustomDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Defaults to 0 when the key is absent, which matches none of the cases.
		int type = getArguments().getInt("type", 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		switch (type)
		{
			case DIALOG_TYPE_INFO:
			{
				// When the activity has a view with this id, inflate attaches the layout to it and
				// returns that parent; otherwise it returns the inflated layout itself.
				final ViewGroup parent = (ViewGroup)getActivity().findViewById(R.id.dialog_root);
				final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, parent);
				
				((TextView)rootView.findViewById(R.id.text_name)).setText(R.string.app_title);
				((TextView)rootView.findViewById(R.id.text_version)).setText(MCComicLibrary.getViewerVersion());
				((TextView)rootView.findViewById(R.id.text_copyright)).setText(MCComicLibrary.getViewerCopyright());
				
				// The license button does not open the license here; it asks the host to do it by
				// sending EVENT_SHOW_LICENSE.
				rootView.findViewById(R.id.button_license).setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								Bundle args = new Bundle();
								args.putInt("eventId", EVENT_SHOW_LICENSE);
								// Sent as a positive button press so the host can handle it on the
								// same path as other confirmations.
								listener.onCallbackDialog(args, DialogInterface.BUTTON_POSITIVE);
							}
						}
				);
								
				builder.setView(rootView);
				builder.setCancelable(true);
				
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			break;
			case DIALOG_TYPE_LICENSE:
			{
				final ViewGroup parent = (ViewGroup)getActivity().findViewById(R.id.dialog_root);
				final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_license, parent);
				WebView webView = (WebView)rootView.findViewById(R.id.widget_web_view);

				webView.getSettings().setAppCacheEnabled(true);
				// Loads the license page bundled in the app's assets folder.
				webView.loadUrl("file:///android_asset/help_license.html");
				// A scale of 1 percent starts the page at the smallest zoom the WebView allows.
				webView.setInitialScale(1);
				
				builder.setView(rootView);				
				builder.setCancelable(true);
				
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			break;
			case DIALOG_TYPE_CONTENT_DATA:
			{
				final ViewGroup parent = (ViewGroup)getActivity().findViewById(R.id.dialog_root);
				final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_contentdata, parent);
				
				// The metadata arrives serialized in the arguments; when it is missing, the layout
				// keeps its default texts.
				MCOContentData contentData = (MCOContentData)getArguments().getSerializable("contentData");
				// Each value is trimmed and given a leading space, and paired values are joined
				// with a slash, so "A " and "B" become " A / B"; trim is called on each getter
				// result, so those getters are expected to return non-null strings.
				if (contentData != null)
				{
					((TextView)rootView.findViewById(R.id.text_contentdata_title))
						.setText(String.format(" %s / %s",
								contentData.getTitle().trim(),
								contentData.getTitleRuby().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_title2))
						.setText(String.format(" %s", contentData.getTitle2().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_volume_number))
						.setText(String.format(" %s / %s",
								contentData.getVolume(),
								contentData.getNumber()));
					((TextView)rootView.findViewById(R.id.text_contentdata_publisher))
						.setText(String.format(" %s / %s",
								contentData.getPublisher().trim(),
								contentData.getPublisherRuby().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_author))
						.setText(String.format(" %s / %s",
								contentData.getAuthor().trim(),
								contentData.getAuthorRuby().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_keyword))
						.setText(String.format(" %s", contentData.getKeyword().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_genre))
						.setText(String.format(" %s / %s",
								contentData.getGenre1().trim(),
								contentData.getGenre2().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_rating))
						.setText(String.format(" %s", contentData.getRating().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_date))
						.setText(String.format(" %s", contentData.getCoverDate().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_description_details))
						.setText(String.format(" %s", contentData.getDescriptionDetails().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_description_notice))
						.setText(String.format(" %s", contentData.getDescriptionNotice().trim()));
					((TextView)rootView.findViewById(R.id.text_contentdata_uid))
						.setText(String.format(" %s", contentData.getUserId().trim()));
				}
	
				builder.setView(rootView);				
				builder.setCancelable(true);
				
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
			}
			break;
			case DIALOG_TYPE_INPUT_KEY:
			{
				final ViewGroup parent = (ViewGroup)getActivity().findViewById(R.id.dialog_root);
				final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_key, parent);
				
				// The field is read only when OK is pressed, so the text at that moment is what
				// gets sent.
				final EditText inputField = (EditText)rootView.findViewById(R.id.input_key);
				
				builder.setIcon(R.drawable.md_ic_lock);
				builder.setTitle(R.string.dialog_popup_input_key_title);
				builder.setView(rootView);				
				builder.setCancelable(true);
				
				// Sends EVENT_VERIFY_USER_KEY with the typed text under "inputKey"; no check
				// happens here, and an empty field sends an empty string.
				final OnClickListener listenerPositive = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String inputKey = inputField.getText().toString();
						
						Bundle args = new Bundle();
						args.putInt("eventId", EVENT_VERIFY_USER_KEY);
						args.putString("inputKey", inputKey);
						
						listener.onCallbackDialog(args, DialogInterface.BUTTON_POSITIVE);
					}
				};
				
				// Left empty because AlertDialog already dismisses itself after any button click.
				final OnClickListener listenerNegative = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				};
				
				builder.setPositiveButton(android.R.string.ok, listenerPositive);
				builder.setNegativeButton(android.R.string.cancel, listenerNegative);
				
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
	
				// Asks for the soft keyboard on the key field while the dialog is being created.
				MrswKeyboardUtils.show(getActivity(), inputField);
			}
			break;
			case DIALOG_TYPE_REMOTE:
			{
				builder.setTitle(R.string.sample_content_title);

				// Requests the progressive viewer through EVENT_SHOW_VIEWER_REMOTE.
				OnClickListener listenerProgresser = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						Bundle args = new Bundle();
						args.putInt("eventId", EVENT_SHOW_VIEWER_REMOTE);
						listener.onCallbackDialog(args, DialogInterface.BUTTON_POSITIVE);
					}
				};
				
				// Both this and the progressive handler report BUTTON_POSITIVE, so the host tells
				// them apart only by the event id.
				OnClickListener listenerDownload = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Bundle args = new Bundle();
						args.putInt("eventId", EVENT_DOWNLOAD_REMOTE);
						listener.onCallbackDialog(args, DialogInterface.BUTTON_POSITIVE);
					}
				};
				
				OnClickListener listenerCancel = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// cancel, unlike dismiss, also fires the cancel callbacks.
						dialog.cancel();
					}
				};
	
				// Only the positive button goes on the builder; the other two are set on the
				// created dialog so their slots can depend on the platform version.
				builder.setPositiveButton(R.string.dialog_remote_button_progressive, listenerProgresser);			
				
				builder.setCancelable(true);
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
	
				// From Lollipop onward, download takes the negative slot and cancel the neutral
				// slot; on older versions the two swap. The host is unaffected because the
				// handlers, not the slots, decide what it receives.
				if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
				{
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
							R.string.dialog_remote_button_download), listenerDownload);
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(
							R.string.dialog_remote_button_cancel), listenerCancel);
				}
				else
				{
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(
							R.string.dialog_remote_button_download), listenerDownload);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
							R.string.dialog_remote_button_cancel), listenerCancel);
				}
			}
			break;
		}

		return dialog;
	}
}
