/*
 * Base activity shared by the viewer screens: it turns storage states and numeric error codes into
 * message dialogs, and shows progress, settings and custom dialogs through the support fragment
 * manager. Background work reports back by sending Message objects to an EventHandler, which
 * routes each message code to an overridable hook for download started or finished, cache cleared
 * or updated, or an event result. Message and custom dialogs are posted on uiHandler after the
 * short animation delay, so a subclass must assign uiHandler before calling them. Progress and
 * settings dialogs are shown at once.
 */
package jp.co.dalvozo.mccomic.viewer;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import jp.co.dalvozo.mccomic.viewer.dialogs.CustomDialogFragment;
import jp.co.dalvozo.mccomic.viewer.dialogs.MessageDialogFragment;
import jp.co.dalvozo.mccomic.viewer.dialogs.ProgressDialogFragment;
import jp.co.dalvozo.mccomic.viewer.dialogs.SettingsDialogFragment;

abstract class BaseActivity extends AppCompatActivity
{
	public static final int REQUEST_SHOW_VIEWER = 4097;
	public static final int REQUEST_SELECT_FILE = 4098;
	public static final int REQUEST_MASK = 65535;

	protected Handler uiHandler;

	protected ProgressDialogFragment progressDialog;

	public BaseActivity()
	{
		super();
		progressDialog = null;
	}

	/**
	 * Dispatches messages by their what code to the activity's hooks, and ignores codes not
	 * listed. It holds the activity only weakly, so a message that arrives after the activity has
	 * been collected is dropped instead of keeping the activity alive.
	 */
	protected static class EventHandler extends Handler
	{
		private WeakReference<BaseActivity> activityRef;

		public EventHandler(BaseActivity activity)
		{
			this.activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final BaseActivity activity = this.activityRef.get();
			if (activity != null)
			{
				switch (msg.what)
				{
					case 1:
						activity.onDownloadStarted();
						break;

					case 2:
						activity.onDownloadFinished();
						break;

					case 17:
						activity.onCacheCleared();
						break;

					case 18:
						activity.onCacheUpdated();
						break;

					case 19:
					{
						// Code 19 needs a Boolean in obj and the event id in arg1; the Boolean
						// becomes the error flag passed to onEventResult.
						Boolean result = (Boolean) msg.obj;
						activity.onEventResult(msg.arg1, result.booleanValue());
						break;
					}
				}
			}
		}
	}

	/**
	 * Maps the external storage state to 0 when mounted read-write, to one of -1001 to -1008 for
	 * each known unusable state, and to -1009 for any other state; showErrorCode turns these codes
	 * into messages.
	 */
	protected static int getStorageErrorCode()
	{
		int result;
		final String state = Environment.getExternalStorageState();

		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			result = 0;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			result = -1001;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_REMOVED))
		{
			result = -1002;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_SHARED))
		{
			result = -1003;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL))
		{
			result = -1004;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_CHECKING))
		{
			result = -1005;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_NOFS))
		{
			result = -1006;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE))
		{
			result = -1007;
		}
		else if (state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED))
		{
			result = -1008;
		}
		else
		{
			result = -1009;
		}

		return result;
	}

	/**
	 * Storage codes get a formatted message, known application and cancel codes get a string
	 * resource, and other codes fall to the default branch. When a resource id is set, it takes
	 * precedence over message in the final call.
	 */
	protected void showErrorCode(int errorCode, int eventId)
	{
		final String storageFormat = "%s\n設定を確認して、再起動してください";
		int messageResourceId = 0;
		String message = null;

		switch (errorCode)
		{
			case -1009:		message = String.format(storageFormat, "SDカードを利用することができません"); break;
			case -1001:		message = String.format(storageFormat, "SDカードが装着されていますが、読み取り専用・書き込み不可です"); break;
			case -1002:		message = String.format(storageFormat, "SDカードが装着されていません"); break;
			case -1003:		message = String.format(storageFormat, "SDカードが装着されていますが、USBストレージとしてPCなどにマウント中です"); break;
			case -1004:		message = String.format(storageFormat, "SDカードをアンマウントする前に、取り外されています"); break;
			case -1005:		message = String.format(storageFormat, "SDカードのチェック中です"); break;
			case -1006:		message = String.format(storageFormat, "SDカードは装着されていますがブランクであるか、またはサポートされていないファイルシステムを利用しています"); break;
			// Unmountable and unmounted storage share one message.
			case -1007:
			case -1008:		message = String.format(storageFormat, "SDカードをマウントすることができません"); break;
			case -20101:	messageResourceId = R.string.message_application_error_invalid_parameter; break;
			case -20102:	messageResourceId = R.string.message_application_error_not_initialize; break;
			case -20103:	messageResourceId = R.string.message_application_error_not_open_content; break;
			case -20104:	messageResourceId = R.string.message_application_error_invalid_content; break;
			case -20105:	messageResourceId = R.string.message_application_error_no_multiple_download; break;
			case -20106:	messageResourceId = R.string.message_application_error_storage_write_error; break;

			case -10001:	messageResourceId = R.string.message_application_cancel_not_connect_network; break;
			case -10002:	messageResourceId = R.string.message_application_cancel_loaded_regular_already; break;
			case -10003:	messageResourceId = R.string.message_application_cancel_nothing_loading_type_issue; break;
			case -10004:	messageResourceId = R.string.message_application_cancel_not_applicable_content; break;

			default:
				// Unknown negative codes show a generic text ending with the number, so -42 ends
				// in ":-42". A code of 0 leaves both the resource id and message unset, so the
				// dialog receives a null message.
				if (errorCode < 0)
				{
					message = "エラーが発生しました:" + errorCode;
				}
				else
				{
					// non-negative codes are passed through as a string resource id
					messageResourceId = errorCode;
				}
				break;
		}

		showMessageWithEventId(messageResourceId != 0 ? getString(messageResourceId) : message, eventId);
	}

	/**
	 * Puts type into args, changing the caller's Bundle if one is given. It shows the dialog after
	 * the short animation delay, tagged with the type as a string.
	 */
	protected void showCustomDialog(final int type, Bundle args)
	{
		final Bundle dialogArgs = args != null ? args : new Bundle();
		dialogArgs.putInt("type", type);

		uiHandler.postDelayed(
			new Runnable()
			{
				public void run()
				{
					final AppCompatActivity activity = BaseActivity.this;
					CustomDialogFragment dialog = CustomDialogFragment.createInstance(dialogArgs);
					dialog.show(activity.getSupportFragmentManager(), String.valueOf(type));
				}
			},
			getResources().getInteger(android.R.integer.config_shortAnimTime));
	}

	protected void onEventResult(int eventId, boolean error)
	{
	}

	/**
	 * Shows a yes/no message dialog built on a fresh Bundle.
	 */
	protected void showMessage(int eventId, String message)
	{
		showMessageWithArgs(eventId, message, new Bundle());
	}

	/**
	 * args must be non-null and is modified in place; the dialog cannot be dismissed by touching
	 * outside it.
	 */
	protected void showMessageWithArgs(int eventId, String message, final Bundle args)
	{
		args.putInt("eventId", eventId);
		args.putString("message", message);
		args.putInt("positiveResourceId", android.R.string.yes);
		args.putInt("negativeResourceId", android.R.string.no);
		args.putBoolean("canceledOnTouchOutside", false);

		showMessageDialog(args);
	}

	protected void showMessageDialog(final Bundle args)
	{
		uiHandler.postDelayed(
			new Runnable()
			{
				public void run()
				{
					final AppCompatActivity activity = BaseActivity.this;
					MessageDialogFragment dialog = MessageDialogFragment.createInstance(args);
					dialog.show(activity.getSupportFragmentManager(), MessageDialogFragment.TAG);
				}
			},
			getResources().getInteger(android.R.integer.config_shortAnimTime));
	}

	/**
	 * Builds a single OK-button dialog. An eventId of 0 means no event, so the key is left out of
	 * the arguments.
	 */
	protected void showMessageWithEventId(String message, int eventId)
	{
		Bundle args = new Bundle();
		if (eventId != 0){
			args.putInt("eventId", eventId);
		}
		args.putString("message", message);
		args.putInt("positiveResourceId", android.R.string.ok);
		args.putBoolean("canceledOnTouchOutside", false);
		
		showMessageDialog(args);
	}

	protected void showError(int errorCode)
	{
		showErrorCode(errorCode, 0);
	}

	/**
	 * Unlike the message dialogs, this one is shown immediately rather than posted, and the
	 * fragment is kept in progressDialog. Type 1 dialogs also carry a fixed event id.
	 */
	protected void showProgressDialog(final int type, String message)
	{
		final Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("message", message);

		if (type == 1)
		{
			args.putInt("eventId", 10243);
		}

		progressDialog = ProgressDialogFragment.createInstance(args);
		progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
	}

	protected void showSettingsDialog()
	{
		final SettingsDialogFragment dialog = SettingsDialogFragment.createInstance();
		dialog.show(getSupportFragmentManager(), SettingsDialogFragment.TAG);
	}

	/**
	 * These hooks and onEventResult do nothing by default; subclasses override the ones they need,
	 * and EventHandler calls them.
	 */
	protected void onDownloadStarted()
	{
	}

	protected void onDownloadFinished()
	{
	}

	protected void onCacheUpdated()
	{
	}

	protected void onCacheCleared()
	{
	}
}
